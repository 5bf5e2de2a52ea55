package alsavia.huiswerk.lib;

/**
 * Menu ids of the grade screens; each names its R entry.
 */
public abstract class MenuIds {
	public static final int editSave = R.menu.editsave;
	public static final int editWithDelete = R.menu.editwithdelete;
}
