package alsavia.huiswerk.lib;

/**
 * Color ids of the library; each names its R entry.
 */
public abstract class ColorRes {
	public static final int TOOLBAR_TITLE = R.color.TOOLBAR_TITLE;
	public static final int defaultColor = R.color.defaultColor;
	public static final int toolbarText = R.color.toolbarText;
	public static final int toolbarTitleColor = R.color.toolbarTitleColor;
	public static final int toolbar_title_text = R.color.toolbar_title_text;
}
