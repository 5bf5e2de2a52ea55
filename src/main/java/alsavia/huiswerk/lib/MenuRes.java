/*
 * Holds R.menu ids as static constants. editsave and editwithdelete sit in MenuIds rather than
 * here, so menu ids are spread over two holders.
 */
package alsavia.huiswerk.lib;

/**
 * Menu ids; each names its R entry.
 */
public abstract class MenuRes {
	public static final int cijferSets = R.menu.cijfersets;
	public static final int cijferVakList = R.menu.cijfervaklist;
	/**
	 * Six files cover done shown and done hidden, each in a plain, a NoSpeech and a Speaking form.
	 */
	public static final int doneHidden = R.menu.donehidden;
	public static final int doneHiddenNoSpeech = R.menu.donehiddennospeech;
	public static final int doneHiddenSpeaking = R.menu.donehiddenspeaking;
	public static final int doneShown = R.menu.doneshown;
	public static final int doneShownNoSpeech = R.menu.doneshownnospeech;
	public static final int doneShownSpeaking = R.menu.doneshownspeaking;
	public static final int editRoosterMenu = R.menu.editroostermenu;
	public static final int lessonMenu = R.menu.lessonmenu;
	public static final int lessonMenuDefault = R.menu.lessonmenudefault;
	public static final int menuEdit = R.menu.menuedit;
	/**
	 * The menuHideDone and menuShowDone sets likewise come as NoTts, Tts and TtsActive files,
	 * distinct from the done menus above.
	 */
	public static final int menuHideDoneNoTts = R.menu.menuhidedonenotts;
	public static final int menuHideDoneTts = R.menu.menuhidedonetts;
	public static final int menuHideDoneTtsActive = R.menu.menuhidedonettsactive;
	public static final int menuNew = R.menu.menunew;
	public static final int menuNewItem = R.menu.menunewitem;
	public static final int menuShowDoneNoTts = R.menu.menushowdonenotts;
	public static final int menuShowDoneTts = R.menu.menushowdonetts;
	public static final int menuShowDoneTtsActive = R.menu.menushowdonettsactive;
	/**
	 * This is menuwithdelete, not the editwithdelete behind MenuIds.editWithDelete.
	 */
	public static final int menuWithDelete = R.menu.menuwithdelete;
	public static final int menu_vakken = R.menu.menu_vakken;
	/**
	 * menu_vakken_old is its own file, separate from menu_vakken.
	 */
	public static final int menu_vakken_old = R.menu.menu_vakken_old;
	public static final int menu_view_logcat = R.menu.menu_view_logcat;
	public static final int weekMenu = R.menu.weekmenu;
}
