package alsavia.huiswerk.lib;

/**
 * Color ids of the library; each names its R entry.
 */
public abstract class ColorRes {
	public static final int defaultColor = R.color.defaultColor;
}
