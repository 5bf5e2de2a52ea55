/*
 * Holds R.layout ids as static constants that are read only by name; nothing is computed and the
 * class itself is abstract.
 */
package alsavia.huiswerk.lib;

/**
 * Layout ids of the lists, rows and fragments; each names its R entry.
 */
public abstract class LayoutIds {
	/**
	 * This is not the view id IdRes.dateHeader, which has the same name.
	 */
	public static final int dateHeader = R.layout.dateheader;
	public static final int dayHeader = R.layout.dayheader;
	public static final int dialogContact = R.layout.dialogcontact;
	public static final int editCijfer = R.layout.editcijfer;
	public static final int editCijferGewenst = R.layout.editcijfergewenst;
	public static final int fragmentWeek = R.layout.fragmentweek;
	public static final int homeworkList = R.layout.homeworklist;
	public static final int homeworkListItem = R.layout.homeworklistitem;
	/**
	 * LayoutRes.homeworkRow names the same R.layout.homeworkrow, so both constants hold one value.
	 */
	public static final int homeworkRow = R.layout.homeworkrow;
	public static final int huiswerkList = R.layout.huiswerklist;
	public static final int huiswerkRow = R.layout.huiswerkrow;
	public static final int menuFragment = R.layout.menufragment;
	public static final int noRecords = R.layout.norecords;
	/**
	 * The even and odd slot rows are two layouts, slotroweven and slotrowodd.
	 */
	public static final int slotRowEven = R.layout.slotroweven;
	public static final int slotRowOdd = R.layout.slotrowodd;
	/**
	 * This is the same R entry as LayoutRes.spinnerItem.
	 */
	public static final int spinnerItem = R.layout.spinneritem;
	public static final int weekDayHeader = R.layout.weekdayheader;
	public static final int weekFreeSlot = R.layout.weekfreeslot;
	public static final int weekLesson = R.layout.weeklesson;
	public static final int weekTextColumn = R.layout.weektextcolumn;
	public static final int widget = R.layout.widget;
	/**
	 * widget4x2 exists only here; LayoutRes holds the widget4x1 and widget4x4 sizes.
	 */
	public static final int widget4x2 = R.layout.widget4x2;
}
