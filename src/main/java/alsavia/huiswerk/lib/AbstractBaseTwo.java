/*
 * Declares an empty abstract base class with no fields or methods.
 */
package alsavia.huiswerk.lib;

public abstract class AbstractBaseTwo {
}
