/*
 * Mirrors view and menu-item ids from R.id as constants set when the class loads, so screens can
 * look up their widgets and menu entries through ViewIds. Names are sorted as text, numbers
 * included, which puts the numbered tile ids out of numeric order.
 */
package alsavia.huiswerk.lib;

/**
 * View and menu item ids of the menu tiles and the grade screens; each names its R entry.
 */
public abstract class ViewIds {
	public static final int courseSpinner = R.id.courseSpinner;
	public static final int dateButton = R.id.dateButton;
	public static final int descriptionEdit = R.id.descriptionEdit;
	public static final int dragLayer = R.id.dragLayer;
	public static final int gradeEdit = R.id.gradeEdit;
	public static final int gradeSetSpinner = R.id.gradeSetSpinner;
	/**
	 * menuBackground, menuDelete and menuSave carry no number and sit among the tile ids only
	 * because of the sort.
	 */
	public static final int menuBackground = R.id.menuBackground;
	public static final int menuDelete = R.id.menuDelete;
	/**
	 * The twelve numbered tiles each have a menuIcon, a menuOption and a menuText id with the same
	 * number; sorting as text puts 10, 11 and 12 between 1 and 2, so the ids for tile 2 follow
	 * those for tile 12.
	 */
	public static final int menuIcon1 = R.id.menuIcon1;
	public static final int menuIcon10 = R.id.menuIcon10;
	public static final int menuIcon11 = R.id.menuIcon11;
	public static final int menuIcon12 = R.id.menuIcon12;
	public static final int menuIcon2 = R.id.menuIcon2;
	public static final int menuIcon3 = R.id.menuIcon3;
	public static final int menuIcon4 = R.id.menuIcon4;
	public static final int menuIcon5 = R.id.menuIcon5;
	public static final int menuIcon6 = R.id.menuIcon6;
	public static final int menuIcon7 = R.id.menuIcon7;
	public static final int menuIcon8 = R.id.menuIcon8;
	public static final int menuIcon9 = R.id.menuIcon9;
	public static final int menuOption1 = R.id.menuOption1;
	public static final int menuOption10 = R.id.menuOption10;
	public static final int menuOption11 = R.id.menuOption11;
	public static final int menuOption12 = R.id.menuOption12;
	public static final int menuOption2 = R.id.menuOption2;
	public static final int menuOption3 = R.id.menuOption3;
	public static final int menuOption4 = R.id.menuOption4;
	public static final int menuOption5 = R.id.menuOption5;
	public static final int menuOption6 = R.id.menuOption6;
	public static final int menuOption7 = R.id.menuOption7;
	public static final int menuOption8 = R.id.menuOption8;
	public static final int menuOption9 = R.id.menuOption9;
	public static final int menuSave = R.id.menuSave;
	public static final int menuText1 = R.id.menuText1;
	public static final int menuText10 = R.id.menuText10;
	public static final int menuText11 = R.id.menuText11;
	public static final int menuText12 = R.id.menuText12;
	public static final int menuText2 = R.id.menuText2;
	public static final int menuText3 = R.id.menuText3;
	public static final int menuText4 = R.id.menuText4;
	public static final int menuText5 = R.id.menuText5;
	public static final int menuText6 = R.id.menuText6;
	public static final int menuText7 = R.id.menuText7;
	public static final int menuText8 = R.id.menuText8;
	public static final int menuText9 = R.id.menuText9;
	public static final int scrollView = R.id.scrollView;
	public static final int titleText = R.id.titleText;
	public static final int weightEdit = R.id.weightEdit;
}
