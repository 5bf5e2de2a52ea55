/*
 * Holds three fixed integer constants as public static fields.
 */
package alsavia.huiswerk.lib;

public abstract class ResourceIdTable {
	public static final int tableIdA = 2131755013;
	public static final int tableIdB = 2131755014;
	public static final int tableIdC = 2131755015;
}
