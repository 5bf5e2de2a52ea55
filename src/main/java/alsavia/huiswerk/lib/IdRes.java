/*
 * Gathers view and menu item ids behind plain constants so callers use these names instead of
 * R.id. Every field carries the same name as its R.id entry, which makes a layout id and its
 * constant easy to match.
 */
package alsavia.huiswerk.lib;

/**
 * View and menu item ids of the homework list and its widget; each names its R entry.
 */
public abstract class IdRes {
	public static final int adView = R.id.adView;
	public static final int backgroundDark = R.id.backgroundDark;
	public static final int backgroundLight = R.id.backgroundLight;
	public static final int boekButton = R.id.boekButton;
	public static final int chapterLabel = R.id.chapterLabel;
	public static final int chapterText = R.id.chapterText;
	public static final int colorColumn = R.id.colorColumn;
	public static final int contentList = R.id.contentList;
	public static final int countText = R.id.countText;
	/**
	 * dateHeader here is a view id. LayoutIds.dateHeader has the same name but is the layout
	 * R.layout.dateheader, so the holder class decides which one is meant.
	 */
	public static final int dateHeader = R.id.dateHeader;
	public static final int dateTitle = R.id.dateTitle;
	public static final int descriptionText = R.id.descriptionText;
	public static final int doneButton = R.id.doneButton;
	public static final int doneCheck = R.id.doneCheck;
	public static final int emptyView = R.id.emptyView;
	public static final int extraView = R.id.extraView;
	public static final int fotoButton = R.id.fotoButton;
	public static final int fullVersionLayout = R.id.fullVersionLayout;
	public static final int headerImage = R.id.headerImage;
	public static final int homeworkListView = R.id.homeworkListView;
	public static final int lessonTimeText = R.id.lessonTimeText;
	public static final int listLayout = R.id.listLayout;
	/**
	 * These are ids of menu items. Android gives menu items and views ids from the same R.id
	 * space, so both sit in this one holder.
	 */
	public static final int menuAddHomework = R.id.menuAddHomework;
	public static final int menuRemoveDone = R.id.menuRemoveDone;
	public static final int menuSpeak = R.id.menuSpeak;
	public static final int menuToggleDone = R.id.menuToggleDone;
	public static final int messageText = R.id.messageText;
	public static final int notifyLabel = R.id.notifyLabel;
	public static final int notifyText = R.id.notifyText;
	/**
	 * overlayDark and overlayLight are separate ids, as are backgroundDark and backgroundLight.
	 */
	public static final int overlayDark = R.id.overlayDark;
	public static final int overlayLight = R.id.overlayLight;
	/**
	 * Each label and text pair (chapter, notify, page) consists of two separate ids.
	 */
	public static final int pageLabel = R.id.pageLabel;
	public static final int pageText = R.id.pageText;
	public static final int promoLayout = R.id.promoLayout;
	public static final int rowImage = R.id.rowImage;
	public static final int searchText = R.id.searchText;
	public static final int subjectText = R.id.subjectText;
	public static final int testMarker = R.id.testMarker;
	public static final int todayLayout = R.id.todayLayout;
}
