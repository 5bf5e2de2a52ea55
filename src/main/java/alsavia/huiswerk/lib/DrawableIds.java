/*
 * Copies drawable ids from the generated R class into named constants, so icons are picked through
 * this abstract holder instead of through R. Nothing here is computed.
 */
package alsavia.huiswerk.lib;

/**
 * Drawable ids of icons, menu tiles and widgets; each names its R entry.
 */
public abstract class DrawableIds {
	public static final int attachmentIcon = R.drawable.attachmenticon;
	public static final int dateHeaderIcon = R.drawable.dateheadericon;
	public static final int dateIcon = R.drawable.dateicon;
	public static final int drawableLogo = R.drawable.drawablelogo;
	/**
	 * drawableNotDone and iconNotDone are two distinct files, drawablenotdone and iconnotdone.
	 */
	public static final int drawableNotDone = R.drawable.drawablenotdone;
	public static final int drawableNote = R.drawable.drawablenote;
	/**
	 * flagIcon and iconFlag are two resources, flagicon and iconflag. The same goes for
	 * homeworkIcon and iconHomework, and for testIcon and iconTest, so swapping one for its twin
	 * changes the picture.
	 */
	public static final int flagIcon = R.drawable.flagicon;
	public static final int fotoIcon = R.drawable.fotoicon;
	public static final int homeworkIcon = R.drawable.homeworkicon;
	public static final int iconFlag = R.drawable.iconflag;
	public static final int iconHeader = R.drawable.iconheader;
	public static final int iconHomework = R.drawable.iconhomework;
	public static final int iconHomeworkDone = R.drawable.iconhomeworkdone;
	public static final int iconNotDone = R.drawable.iconnotdone;
	public static final int iconTest = R.drawable.icontest;
	public static final int iconTestDone = R.drawable.icontestdone;
	public static final int indicatorIcon = R.drawable.indicatoricon;
	public static final int lessonIcon = R.drawable.lessonicon;
	/**
	 * Several menu tile names differ from their files: menuBackupRestore is menu_backup,
	 * menuRoosterWijzigingen is menu_wijzigingen, menuSchool is menu_schoolurl, menuVakantie is
	 * menu_vakanties, menuVakkenModeTwo is menu_vakkenmetlocaties and menuWhatsNew is menu_info.
	 * Search by the R name when a file is renamed.
	 */
	public static final int menuBackupRestore = R.drawable.menu_backup;
	public static final int menuCijfers = R.drawable.menu_cijfers;
	public static final int menuHandleiding = R.drawable.menu_handleiding;
	public static final int menuHuiswerk = R.drawable.menu_huiswerk;
	public static final int menuInstellingen = R.drawable.menu_instellingen;
	/**
	 * menuOptionHighlight and menuOptionSelected are not part of the menu_ set; they are the
	 * separate drawables menuoptionhighlight and menuoptionselected.
	 */
	public static final int menuOptionHighlight = R.drawable.menuoptionhighlight;
	public static final int menuOptionSelected = R.drawable.menuoptionselected;
	public static final int menuRoosterWijzigingen = R.drawable.menu_wijzigingen;
	public static final int menuRoosters = R.drawable.menu_roosters;
	public static final int menuSchool = R.drawable.menu_schoolurl;
	public static final int menuUren = R.drawable.menu_uren;
	public static final int menuVakantie = R.drawable.menu_vakanties;
	public static final int menuVakken = R.drawable.menu_vakken;
	public static final int menuVakkenModeTwo = R.drawable.menu_vakkenmetlocaties;
	public static final int menuWhatsNew = R.drawable.menu_info;
	public static final int noteIcon = R.drawable.noteicon;
	public static final int reminderIcon = R.drawable.remindericon;
	public static final int shortcutIcon = R.drawable.shortcuticon;
	public static final int testIcon = R.drawable.testicon;
	public static final int todayIcon = R.drawable.todayicon;
	public static final int widgetIcon = R.drawable.widgeticon;
}
