/*
 * Holds R.layout ids as static constants for screens, dialogs and widgets. Some of the same
 * layouts also appear in LayoutIds; in those cases both classes hold equal values, so either
 * constant gives the same id.
 */
package alsavia.huiswerk.lib;

/**
 * Layout ids of the library's screens, dialogs and widgets; each names its R entry.
 */
public abstract class LayoutRes {
	/**
	 * TOOLBAR and toolbar both hold R.layout.toolbar, while toolbarLayout is the different file
	 * toolbarlayout.
	 */
	public static final int TOOLBAR = R.layout.toolbar;
	public static final int activityEdit = R.layout.activityedit;
	public static final int activityFoto = R.layout.activityfoto;
	/**
	 * Fields named after files with underscores keep that spelling: ad_fragment, vak_row,
	 * vakken_activity, view_logcat_activity and whats_new_activity.
	 */
	public static final int ad_fragment = R.layout.ad_fragment;
	public static final int cell = R.layout.cell;
	public static final int cijferRow = R.layout.cijferrow;
	public static final int cijferSetRow = R.layout.cijfersetrow;
	public static final int cijferSets = R.layout.cijfersets;
	public static final int cijferVakList = R.layout.cijfervaklist;
	public static final int colorPickerDialog = R.layout.colorpickerdialog;
	public static final int dateRow = R.layout.daterow;
	public static final int dayRow = R.layout.dayrow;
	public static final int editRoosterLayout = R.layout.editroosterlayout;
	public static final int editRoosterUur = R.layout.editroosteruur;
	public static final int editUren = R.layout.edituren;
	public static final int editVak = R.layout.editvak;
	public static final int editVakantie = R.layout.editvakantie;
	public static final int emptyRow = R.layout.emptyrow;
	/**
	 * This holds the same value as LayoutIds.homeworkRow.
	 */
	public static final int homeworkRow = R.layout.homeworkrow;
	public static final int layoutHeader = R.layout.layoutheader;
	/**
	 * Even and odd rows come in separate layouts here too: layoutRowEven and layoutRowOdd, and
	 * further down widgetRowEven and widgetRowOdd.
	 */
	public static final int layoutRowEven = R.layout.layoutroweven;
	public static final int layoutRowOdd = R.layout.layoutrowodd;
	public static final int layoutWidget = R.layout.layoutwidget;
	/**
	 * This holds the same value as LayoutIds.spinnerItem; spinnerItemLayout is the separate file
	 * spinneritemlayout.
	 */
	public static final int spinnerItem = R.layout.spinneritem;
	public static final int spinnerItemLayout = R.layout.spinneritemlayout;
	public static final int subjectDropdownItem = R.layout.subjectdropdownitem;
	public static final int toolbar = R.layout.toolbar;
	public static final int toolbarLayout = R.layout.toolbarlayout;
	public static final int vak_row = R.layout.vak_row;
	public static final int vakken_activity = R.layout.vakken_activity;
	public static final int verticalText = R.layout.verticaltext;
	public static final int view_logcat_activity = R.layout.view_logcat_activity;
	public static final int whats_new_activity = R.layout.whats_new_activity;
	/**
	 * widget1 to widget7 are seven separate layouts. The sizes widget4x1 and widget4x4 follow,
	 * while widget4x2 is held in LayoutIds.
	 */
	public static final int widget1 = R.layout.widget1;
	public static final int widget2 = R.layout.widget2;
	public static final int widget3 = R.layout.widget3;
	public static final int widget4 = R.layout.widget4;
	public static final int widget4x1 = R.layout.widget4x1;
	public static final int widget4x4 = R.layout.widget4x4;
	public static final int widget5 = R.layout.widget5;
	public static final int widget6 = R.layout.widget6;
	public static final int widget7 = R.layout.widget7;
	public static final int widgetHeader = R.layout.widgetheader;
	/**
	 * widgetHuiswerk and its date row, empty and row layouts are four separate files.
	 */
	public static final int widgetHuiswerk = R.layout.widgethuiswerk;
	public static final int widgetHuiswerkDateRow = R.layout.widgethuiswerkdaterow;
	public static final int widgetHuiswerkEmpty = R.layout.widgethuiswerkempty;
	public static final int widgetHuiswerkRow = R.layout.widgethuiswerkrow;
	public static final int widgetRowEven = R.layout.widgetroweven;
	public static final int widgetRowOdd = R.layout.widgetrowodd;
	/**
	 * widgetWeek1 to widgetWeek7 are likewise seven files, widgetweek1 to widgetweek7.
	 */
	public static final int widgetWeek1 = R.layout.widgetweek1;
	public static final int widgetWeek2 = R.layout.widgetweek2;
	public static final int widgetWeek3 = R.layout.widgetweek3;
	public static final int widgetWeek4 = R.layout.widgetweek4;
	public static final int widgetWeek5 = R.layout.widgetweek5;
	public static final int widgetWeek6 = R.layout.widgetweek6;
	public static final int widgetWeek7 = R.layout.widgetweek7;
	public static final int widgetWeekDayRow = R.layout.widgetweekdayrow;
}
