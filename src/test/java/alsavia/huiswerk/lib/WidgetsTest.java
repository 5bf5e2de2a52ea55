/*
 * Robolectric tests that place each home-screen widget through a shadowed AppWidgetManager and
 * read the views its RemoteViews produce. Between these checks they fire scheduled AlarmManager
 * alarms, send broadcasts and click views. setUp stores two subjects, one period, a Wiskunde
 * lesson in today's hour 1 and homework for yesterday, today and tomorrow. The Launcher shadow
 * sends provider-wide updates to every widget id placed for that provider, so getViewFor(id) shows
 * the latest render. Each test calls openApp before placing a widget and compares the widget texts
 * built by texts() with dates formatted in the default locale.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The nine home-screen widgets, with Robolectric's AppWidgetManager as the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.Launcher.class)
public class WidgetsTest {
	/**
	 * Host part: the launcher's widget service applies an update sent for a provider to every widget
	 * placed of it; Robolectric's AppWidgetManager takes updates by widget id only.
	 */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		/**
		 * getAppWidgetIds(provider) lists the ids createWidget made for that provider; with none
		 * placed, the update reaches no widget.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Context app;
	private SharedPreferences prefs;
	/**
	 * Shadow of the application's AppWidgetManager; createWidget places widgets on it and
	 * getViewFor(id) returns each widget's current view.
	 */
	private ShadowAppWidgetManager host;
	private int period;
	private long engels, wiskunde;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit stores the app mode before the seeding calls below run.
		prefs.edit().putInt("HW_PREF_APPMODE", 1).commit();
		host = shadowOf(AppWidgetManager.getInstance(app));
		wiskunde = AppData.subject(app, "Wiskunde");
		engels = AppData.subject(app, "Engels");
		period = AppData.period(app);
		// Today's hour 1 is over at any time of day.
		lesson(0, wiskunde, 1, 0, 0);
		// Yesterday's open Wiskunde homework comes first in the homework lists, and the done tests
		// mark it done. The final argument is true only for tomorrow's item, the one the MARK
		// checks count.
		AppData.homework(app, wiskunde, day(-1), false);
		AppData.homework(app, engels, AppData.today(), false);
		AppData.homework(app, engels, day(1), true);
	}

	/** The user opens the app: its start moves the database's release code up to the installed version. */
	private void openApp() {
		// setup() runs the main activity through create and resume, where the start-up work
		// described above is done.
		Robolectric.buildActivity(HuisWerkMain.class).setup();
		ShadowLooper.idleMainLooper();
	}

	private static Calendar cal(int offset) {
		// Keeps the current time of day and only moves the date by offset days, so offset -1 is
		// yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static int day(int offset) {
		// The date as AppData's int form, the form homework is stored and looked up by.
		return AppData.date(cal(offset));
	}

	private static String date(int offset, String format) {
		// Uses the default locale, matching how the widgets write their day names.
		return new SimpleDateFormat(format).format(cal(offset).getTime());
	}

	/** A weekly lesson on the weekday of today + offset. */
	private void lesson(int offset, long vak, int hour, int begin, int end) {
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		// Stores the weekday, not a date, so lesson(1, …) lands on tomorrow's weekday and repeats
		// each week. All lessons go into room B12.
		db.insertRoosterLes(period, cal(offset).get(Calendar.DAY_OF_WEEK), hour, begin, end, vak, "B12", 0, "", "", "");
		db.close();
	}

	private long homework(int date, long vak) {
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		// Returns the id of the cursor's current row; with several items on one date and subject,
		// as in the hide test, that is the first.
		HuiswerkDbHelper.HuiswerkToetsCursor c = db.getHuiswerkByDatumVak(date, vak);
		long id = c.getId();
		c.close();
		db.close();
		return id;
	}

	private long done(long homework) {
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		HuiswerkDbHelper.HuiswerkDetailCursor c = db.getHuiswerkDetail(homework);
		// klaar is 1 once the homework is done, as the done tests compare.
		long klaar = c.getKlaar();
		c.close();
		db.close();
		return klaar;
	}

	private void setDone(long homework, int klaar) {
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		db.updateHuiswerkKlaar(homework, klaar);
		db.close();
	}

	/** Places a widget as the launcher does: its provider info's initial layout, then APPWIDGET_UPDATE. */
	private int place(Class<? extends AppWidgetProvider> cls) throws Exception {
		// The provider's meta-data XML is the one a launcher reads when it places the widget.
		XmlResourceParser info = app.getPackageManager().getReceiverInfo(new ComponentName(app, cls), PackageManager.GET_META_DATA)
				.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		while (info.next() != XmlResourceParser.START_TAG)
			;
		// The first start tag is the provider element, whose initialLayout resource id becomes the
		// widget's first view before the provider's update replaces its contents.
		int id = host.createWidget(cls, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
		// Runs work the provider posted while updating, so the view holds the final render.
		ShadowLooper.idleMainLooper();
		return id;
	}

	private static String texts(View v) {
		// Hidden or gone views add nothing, along with everything under them.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		// Children are visited in order, depth first, so visible TextViews "2" and "Engels" give
		// "2|Engels|". An empty TextView adds nothing, not even a separator.
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private String texts(int widget) {
		return texts(host.getViewFor(widget));
	}

	/**
	 * Fails with a ClassCastException when the id names a view that is not an ImageView.
	 */
	private static boolean icon(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable() != null;
	}

	private View row(int widget, int list, int index) {
		// The index counts the children of the list container; the tests read row 0 as the heading
		// and the lessons from row 1.
		return ((ViewGroup) host.getViewFor(widget).findViewById(list)).getChildAt(index);
	}

	/** The colour of the widget's visible plain background. */
	private int background(int widget) {
		// Only the root's direct children are checked; the first visible one with a plain colour
		// background wins.
		ViewGroup root = (ViewGroup) host.getViewFor(widget);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i).getVisibility() == View.VISIBLE && root.getChildAt(i).getBackground() instanceof ColorDrawable)
				return ((ColorDrawable) root.getChildAt(i).getBackground()).getColor();
		// 0 is fully transparent black, so a widget without such a child fails every colour
		// assertion.
		return 0;
	}

	private Intent tap(int widget, int id) {
		host.getViewFor(widget).findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// The click is outside any activity, so the started intent is read from the application's
		// shadow; it is null when the click started nothing.
		return shadowOf((android.app.Application) app).getNextStartedActivity();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		// Returns the first scheduled alarm whose PendingIntent carries the action, or null, which
		// makes the caller's triggerAtTime read throw.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Idling runs the update the alarm's broadcast starts before the test reads the views.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
	}

	private static long at(int offset, int hour, int minute, int second) {
		Calendar c = cal(offset);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		// The milliseconds are not cleared, so times are compared in whole seconds: at(1, 9, 20,
		// 0) is tomorrow 9:20:00.
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Preference value 3 makes the row tap open the day page. The refresh alarm is set at the
	 * current lesson's end, 23:59. Firing it redraws the widget from the database.
	 */
	@Test
	public void lessonWidget4x1ShowsTheLessonNowRefreshesAtItsEndAndOpensTheChosenPage() throws Exception {
		// Ending at 2359, the Engels lesson in hour 2 is current at any time of day, and hour 1
		// has ended, so Wiskunde is not shown.
		lesson(0, engels, 2, 0, 2359);
		openApp();
		prefs.edit().putInt("HW_PREF_STARTSCHERM_4X1", 3).commit();
		int id = place(HuisWerkWidget4x1.class);
		String shown = texts(id);
		assertTrue(shown, shown.startsWith(date(0, "EEEE d MMMM") + "|2|") && shown.contains("|Engels|B12|"));
		assertFalse(shown, shown.contains("Wiskunde"));
		View lesson = row(id, ResourceIds.widgetRows, 1);
		// Today's Engels homework is still open, so the row shows the not-done icon.
		assertTrue(icon(lesson, ResourceIds.iconNotDone));
		assertFalse(icon(lesson, ResourceIds.iconImportant));

		ShadowAlarmManager.ScheduledAlarm end = alarm("alsavia.huiswerk.HuisWerkWidget4x1.REFRESH");
		assertEquals(at(0, 23, 59, 0), end.triggerAtTime / 1000);
		// Marking the homework done alone does not change the widget; only the fired alarm redraws
		// it without the icon.
		setDone(homework(AppData.today(), engels), 1);
		fire(end);
		assertFalse(icon(row(id, ResourceIds.widgetRows, 1), ResourceIds.iconNotDone));

		Intent start = tap(id, ResourceIds.widgetRows);
		assertEquals(HuisWerkMain.class.getName(), start.getComponent().getClassName());
		assertEquals("HW_PREF_STARTSCHERM_DAG", start.getAction());
	}

	/**
	 * Today's remaining lessons are listed in hour order after the date. Both rows carry a note
	 * icon, and the reminder icon shows only on Wiskunde, whose homework today was stored with
	 * true. Preference value 1 opens the homework page.
	 */
	@Test
	public void lessonWidget4x2ShowsTheRestOfTodayWithHomeworkAndTestMarks() throws Exception {
		lesson(0, engels, 2, 0, 2359);
		lesson(0, wiskunde, 3, 0, 2359);
		AppData.homework(app, wiskunde, AppData.today(), true);
		openApp();
		prefs.edit().putInt("HW_PREF_STARTSCHERM_4X2", 1).commit();
		int id = place(HuisWerkWidget4x2.class);
		String shown = texts(id);
		assertTrue(shown, shown.startsWith(date(0, "EEEE d MMMM") + "|2|"));
		assertTrue(shown, shown.contains("|Engels|B12|3|") && shown.endsWith("|Wiskunde|B12|"));
		View eng = row(id, ResourceIds.slotContainer, 1), wis = row(id, ResourceIds.slotContainer, 2);
		assertTrue(icon(eng, ResourceIds.slotNoteIcon));
		assertFalse(icon(eng, ResourceIds.slotReminderIcon));
		assertTrue(icon(wis, ResourceIds.slotNoteIcon));
		assertTrue(icon(wis, ResourceIds.slotReminderIcon));
		assertEquals("HW_PREF_STARTSCHERM_HUISWERK", tap(id, ResourceIds.slotContainer).getAction());
	}

	/**
	 * With today's hour 1 over and no other lesson today, the widget moves to tomorrow. It shows
	 * that lesson's hour, times, subject and room, and refreshes at its end, 9:20 tomorrow. With
	 * no page preference set, a tap opens the week page.
	 */
	@Test
	public void lessonWidget4x4ShowsTheNextSchoolDayOnceTodaysLessonsAreOver() throws Exception {
		lesson(1, engels, 3, 830, 920);
		openApp();
		int id = place(HuisWerkWidget4x4.class);
		assertEquals(date(1, "EEEE d MMMM") + "|3|8:30/9:20|Engels|B12|", texts(id));
		View eng = row(id, ResourceIds.widgetList, 1);
		assertTrue(icon(eng, ResourceIds.rowNotDoneIcon));
		assertTrue(icon(eng, ResourceIds.rowNoteIcon));
		assertEquals(at(1, 9, 20, 0), alarm("alsavia.huiswerk.HuisWerkWidget4x4.REFRESH").triggerAtTime / 1000);
		assertEquals("HW_PREF_STARTSCHERM_WEEK", tap(id, ResourceIds.widgetList).getAction());
	}

	/**
	 * The day strip starts at seven days. The midnight alarm fires five seconds after midnight and
	 * the options-changed broadcast is sent; each one redraws with the day count stored in
	 * HW_PREF_NUMDAYS at that moment.
	 */
	@Test
	public void weekWidgetScrollsTheWeekTimetableAndRefreshesAfterMidnightAndOnOptionsChange() throws Exception {
		lesson(0, engels, 2, 0, 2359);
		openApp();
		int id = place(HuisWerkWidget4x4WeekScroll.class);
		View widget = host.getViewFor(id);
		assertEquals(7, ((ViewGroup) widget.findViewById(ResourceIds.weekDayList)).getChildCount());
		String shown = texts(widget);
		String today = HomeWorkUtils.getWeekdayString(app, cal(0).get(Calendar.DAY_OF_WEEK)) + "-" + cal(0).get(Calendar.DAY_OF_MONTH);
		assertTrue(shown, shown.startsWith(app.getString(StringResourceIds.weekLabel) + " ") && shown.contains("|" + today + "|"));

		// The launcher binds the list's service and loads the grid, as for a new collection.
		AbsListView list = widget.findViewById(ResourceIds.weekList);
		// The adapter the RemoteViews set up carries the intent of the service that fills the week
		// grid.
		Intent service = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
		RemoteViewsService.RemoteViewsFactory grid = Robolectric.buildService(WeekWidgetService.class, service).create().get().onGetViewFactory(service);
		grid.onCreate();
		grid.onDataSetChanged();
		// The grid holds one item, the week, whose texts include both lessons of today's weekday.
		assertEquals(1, grid.getCount());
		String week = texts(grid.getViewAt(0).apply(app, list));
		assertTrue(week, week.contains("|Wi|B12|") && week.contains("|En|B12|"));

		ShadowAlarmManager.ScheduledAlarm midnight = alarm("alsavia.huiswerk.HuisWerkWidget4x4WeekScroll.REFRESH");
		assertEquals(at(1, 0, 0, 5), midnight.triggerAtTime / 1000);
		// Changed before the alarm fires, so the redraw picks it up and shows 5 days.
		prefs.edit().putInt("HW_PREF_NUMDAYS", 5).commit();
		fire(midnight);
		assertEquals(5, ((ViewGroup) host.getViewFor(id).findViewById(ResourceIds.weekDayList)).getChildCount());

		prefs.edit().putInt("HW_PREF_NUMDAYS", 3).commit();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, HuisWerkWidget4x4WeekScroll.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		ShadowLooper.idleMainLooper();
		assertEquals(3, ((ViewGroup) host.getViewFor(id).findViewById(ResourceIds.weekDayList)).getChildCount());
		assertEquals("HW_PREF_STARTSCHERM_WEEK", tap(id, ResourceIds.weekDayList).getAction());
	}

	/**
	 * The five homework-list widgets; DONE and MARK below hold one entry for each, at the same
	 * index.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends AppWidgetProvider>[] LISTS = new Class[] { HuisWerkWidget4x1HuisWerk.class,
			HuisWerkWidget4x2HuisWerk.class, HuisWerkWidget4x4HuisWerk.class, HuisWerkWidget2x2HuisWerk.class, HuisWerkWidget2x4HuisWerk.class };
	/** Each list's done mark, and its image that marks a test. */
	private static final int[] DONE = { ResourceIds.doneButton, IdRes.doneButton, ResourceIds.rowHomework, R.id.widgetRow, R.id.widgetRow };
	private static final int[] MARK = { ResourceIds.indicatorImage, IdRes.rowImage, ResourceIds.rowImage, R.id.rowIcon, R.id.rowIcon };

	/** How many shown images of this id have a picture. */
	private static int marks(View v, int id) {
		// Images are counted wherever the walk reaches them, but it does not enter groups that are
		// hidden or gone.
		int n = v instanceof ImageView && v.getId() == id && ((ImageView) v).getDrawable() != null ? 1 : 0;
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += marks(((ViewGroup) v).getChildAt(i), id);
		return n;
	}

	/** The rows' ids kept in static fields are 0 again, as after the process was ended. */
	private static void forgetRowIds(Class<?> widget) throws Exception {
		// getFields sees only public fields, the inherited ones included. A long field is set to 0
		// and a long[] field is zero-filled in place.
		for (java.lang.reflect.Field f : widget.getFields())
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == long.class)
				f.setLong(null, 0);
			else if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == long[].class)
				java.util.Arrays.fill((long[]) f.get(null), 0);
	}

	/**
	 * For each list, yesterday's open homework heads the list with its date, a count of 1 and its
	 * text, and one test mark is shown. Tapping the done mark stores it done and drops it, after
	 * which the list starts with today. setDone(old, 0) restores the item for the next widget.
	 */
	@Test
	public void homeworkListsShowOpenHomeworkAndTestsAndATappedDoneMarkSetsItDone() throws Exception {
		openApp();
		long old = homework(day(-1), wiskunde);
		for (int i = 0; i < LISTS.length; i++) {
			int id = place(LISTS[i]);
			String shown = texts(id);
			assertTrue(LISTS[i].getSimpleName() + shown, shown.startsWith(date(-1, "EEEE dd MMMM") + "|(1)|")
					&& shown.contains("Wiskunde Hfd:3 Blz:45|Opgaven 1 tot 5|"));
			assertTrue(shown, shown.contains("|" + date(0, "EEEE dd MMMM") + "|(1)|") && shown.contains("|" + date(1, "EEEE dd MMMM") + "|(1)|"));
			assertEquals(1, marks(host.getViewFor(id), MARK[i]));
			// With the static row ids cleared, the tap must work from what the rendered view
			// itself carries.
			forgetRowIds(LISTS[i]);
			tap(id, DONE[i]);
			assertEquals(1, done(old));
			shown = texts(id);
			assertTrue(shown, shown.startsWith(date(0, "EEEE dd MMMM") + "|(1)|") && !shown.contains("Wiskunde"));
			setDone(old, 0);
		}
	}

	@Test
	public void homeworkListsHidePastItemsWhenAskedStopAtTheirRowCountAndSayWhenNothingIsOpen() throws Exception {
		// Ten more items two days ahead make the open total 12: today 1, tomorrow 1 and the day
		// after 10.
		for (int i = 0; i < 10; i++)
			AppData.homework(app, wiskunde, day(2), false);
		// With old items hidden, yesterday's homework is left out, so every list starts with
		// today.
		prefs.edit().putBoolean("HW_PREF_HIDEOLD", true).commit();
		openApp();
		// The most rows each list shows, in LISTS order, all fewer than 12. Splitting on "Opgaven"
		// counts the shown items: n occurrences give n + 1 pieces.
		int[] rows = { 10, 10, 10, 4, 7 }, ids = new int[LISTS.length];
		for (int i = 0; i < LISTS.length; i++) {
			String shown = texts(ids[i] = place(LISTS[i]));
			assertTrue(shown, shown.startsWith(date(0, "EEEE dd MMMM") + "|(1)|"));
			assertEquals(LISTS[i].getSimpleName(), rows[i], shown.split("Opgaven").length - 1);
		}
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		HuiswerkDbHelper.HuiswerkCursor all = db.getHomeworkSorted(HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder.datum);
		// The sorted cursor is walked from its current row to the end, marking each item done.
		for (; !all.isAfterLast(); all.moveToNext())
			db.updateHuiswerkKlaar(all.getId(), 1);
		all.close();
		db.close();
		// Redraws every placed widget at once, with no alarm involved.
		HuisWerkMain.refreshAllWidgets(app);
		ShadowLooper.idleMainLooper();
		// With nothing open, the first three lists show one message and the last two another, each
		// as the only visible text.
		for (int i = 0; i < LISTS.length; i++)
			assertEquals(app.getString(i < 3 ? StringResourceIds.noHomework : R.string.NO_TODO_MSG) + "|", texts(ids[i]));
	}

	@Test
	public void everyWidgetFollowsTheWidgetThemeAndTransparencyAndRedrawsWhenTheSettingsAreLeft() throws Exception {
		// The widget theme setting drives all nine widgets, and leaving the settings screen
		// redraws them.
		lesson(0, engels, 2, 0, 2359);
		// An old transparent setting becomes the light theme at the app's start.
		prefs.edit().putBoolean("HW_PREF_TRANSPARANT", true).putInt("HW_PREF_TRANSPARANT_LEVEL", 40).commit();
		openApp();
		@SuppressWarnings("unchecked")
		Class<? extends AppWidgetProvider>[] all = new Class[] { HuisWerkWidget4x1.class, HuisWerkWidget4x2.class, HuisWerkWidget4x4.class,
				HuisWerkWidget4x4WeekScroll.class, LISTS[0], LISTS[1], LISTS[2], LISTS[3], LISTS[4] };
		int[] ids = new int[all.length];
		for (int i = 0; i < all.length; i++) {
			ids[i] = place(all[i]);
			// Alpha 153 is 255 × 0.6, which is 1 − 40/100, the stored transparency level; the
			// light theme gives the white colour.
			assertEquals(all[i].getSimpleName(), Color.argb(153, 255, 255, 255), background(ids[i]));
		}
		// setup() resumes the widget settings screen, so pausing it below counts as leaving it.
		ActivityController<InstellingenWidgets> settings = Robolectric.buildActivity(InstellingenWidgets.class).setup();
		ListPreference theme = (ListPreference) settings.get().findPreference("HW_PREF_THEME_WIDGET");
		// The list's choice: the change listener, then the stored value.
		assertTrue(theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "2"));
		// setValue does not call the change listener, which is why the listener was called by hand
		// first, as a list choice does.
		theme.setValue("2");
		// Pausing the settings screen redraws the widgets; the idle runs the posted updates.
		settings.pause();
		ShadowLooper.idleMainLooper();
		// Theme "2" gives the dark colour 34, 34, 34 with the same alpha of 153.
		for (int i = 0; i < all.length; i++)
			assertEquals(all[i].getSimpleName(), Color.argb(153, 34, 34, 34), background(ids[i]));
	}
}
