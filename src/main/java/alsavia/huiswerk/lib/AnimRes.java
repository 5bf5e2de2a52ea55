/*
 * Holds constants only and is read through its static fields; being abstract, it is not
 * instantiated itself.
 */
package alsavia.huiswerk.lib;

/**
 * Animation ids; each names its R entry.
 */
public abstract class AnimRes {
	public static final int adAnimation = R.anim.adanimation;
	public static final int adEnter = R.anim.adenter;
	public static final int fadeIn = R.anim.fadein;
	/**
	 * fade_in is a separate resource from the fadein behind fadeIn.
	 */
	public static final int fade_in = R.anim.fade_in;
	public static final int goalIn = R.anim.goalin;
	public static final int list_item_in = R.anim.list_item_in;
	public static final int rowIn = R.anim.row_in;
	public static final int slideIn = R.anim.slidein;
}
