/*
 * Declares an empty abstract class with no members.
 */
package alsavia.huiswerk.lib;

public abstract class Placeholder {
}
