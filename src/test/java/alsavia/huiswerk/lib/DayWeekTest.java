/*
 * Drives the app in Robolectric from its day and week pages the way a user would, by tapping
 * cells, buttons, menu entries and dialogs, then checks the screen, the intents it started and the
 * timetable rows stored in the database. Each test stores its data through AppData and the
 * database helper before the activity starts, because the pages read that data when they are
 * built. The start helper then idles the main looper so posted work has run before any assertion.
 * Other helpers find the visible fragment, look up cells by Integer tag and flatten view trees
 * into text. The changes helper reads back a lesson row's dag value: -99 after a cancel, -1 for a
 * one-off change, and 0 when nothing is stored.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Day and week views, lesson actions and one-off timetable changes, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DayWeekTest {
	private Context app;
	private HuiswerkDbHelper db;
	/**
	 * Today's date in AppData's int form and today's Calendar weekday, both read once per test
	 * instance, since JUnit builds a new instance for each test; tests use them to place timetable
	 * rows and the first day of the week on today.
	 */
	private final int today = AppData.today();
	private final int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The app-mode preference is written before the helper or any activity exists, so every
		// screen sees it from its first read.
		prefs("HW_PREF_APPMODE", 1);
		db = new HuiswerkDbHelper(app);
	}

	@After
	public void tearDown() {
		// Each test opens its own helper in setUp, so closing it here keeps one open connection
		// per test.
		db.close();
	}

	private int period() {
		// Returns the id of the timetable whose range covers today; lesson and change rows
		// inserted here attach to it.
		return HomeWorkUtils.findPeriodId(app, today);
	}

	private void prefs(String name, int value) {
		// commit writes synchronously, so the value is stored before the next activity reads
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(name, value).commit();
	}

	private static int date(int days) {
		// Returns the int form of the date that many days from today; day returns the same day as
		// a Calendar for formatting and date pickers.
		return AppData.date(day(days));
	}

	private static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	/** The day page's heading shows the date of the given day from today. */
	private static void showsDay(HuisWerkMain main, int days) {
		String label = ((TextView) page(main).getView().findViewById(R.id.TextViewDate)).getText().toString();
		// The heading may carry more text after the date, so only its start is compared, using the
		// same leading space and pattern the heading uses.
		assertTrue(label, label.startsWith(HomeWorkUtils.formatDate(" EEEE dd MMMM", day(days).getTime())));
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, and lets the shadow clock move on by up to one
		// second so that short delayed posts run too.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static HuisWerkMain start(String page) {
		// The intent action picks the start page ("DAG" or "WEEK"), and setup runs the activity
		// through create, start and resume before the looper is idled.
		HuisWerkMain main = Robolectric.buildActivity(HuisWerkMain.class, new Intent("HW_PREF_STARTSCHERM_" + page)).setup().get();
		idle();
		return main;
	}

	private static Fragment page(HuisWerkMain main) {
		// Returns the fragment whose user-visible hint is set, which is the page on screen. It
		// returns null when there is none, and callers dereference the result at once.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint())
				return f;
		return null;
	}

	private static View cell(HuisWerkMain main, int tag) {
		// findViewWithTag matches with equals, so the int is boxed and only matches Integer tags.
		// These tests use 0 for today's first hour and 1 for its second hour, and in the week view
		// 101 for the next day's second hour.
		return page(main).getView().findViewWithTag(tag);
	}

	private static String texts(View v) {
		// A TextView gives its text followed by "|" whether or not it is visible, but a group's
		// children count only while the group is VISIBLE. So "K|e|r|s|t|" means each letter sits
		// in its own TextView.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** Taps a cell as a user does and returns its context menu's entries. */
	private static ListView menu(HuisWerkMain main, int tag) {
		cell(main, tag).performClick();
		// The tap only posts the menu dialog, so the looper must run before the latest dialog is
		// the menu.
		ShadowLooper.idleMainLooper();
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	/** Picks the context menu entry of a cell whose title starts with the text. */
	private static void choose(HuisWerkMain main, int tag, String text) {
		ListView list = menu(main, tag);
		// Entries are matched by prefix because their titles can carry extra text after the label,
		// and the first match wins; when nothing matches, the test fails with the missing text.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().startsWith(text)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		fail("no entry " + text);
	}

	private Intent started(HuisWerkMain main, Class<?> cls) {
		// getNextStartedActivity takes intents off a queue, so successive calls check the launches
		// in the order they happened.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private int changes(int date, int hour) {
		HuiswerkDbHelper.RoosterLesCursor c = db.getRoosterLesForCell(hour, date);
		// Returns 0 both when no row exists for the hour and date and when the stored dag is 0,
		// and closes the cursor either way.
		int dag = c.getCount() > 0 ? (int) c.getDag() : 0;
		c.close();
		return dag;
	}

	@Test
	public void dayViewShowsTheLessonWithHomeworkAndMovesByButtonsTodayAndDatePicker() {
		long vak = AppData.seed(app, "Wiskunde");
		AppData.homework(app, vak, today, true);
		HuisWerkMain main = start("DAG");
		String shown = texts(page(main).getView());
		// The seeded lesson's subject, room, teacher and homework text, plus its start and end
		// times formatted the way the page formats them.
		for (String s : new String[] { "Wiskunde", "B12", "De Vries", "Opgaven 1 tot 5", HomeWorkUtils.formatTimeFromInt(830), HomeWorkUtils.formatTimeFromInt(920) })
			assertTrue(s + " in " + shown, shown.contains(s));
		HuiswerkDbHelper.VakInfoNewCursor info = db.getVakInfoNew(vak);
		// The cell's gradient background must start with the subject's stored colour.
		assertEquals((int) info.getKleur(), ((GradientDrawable) cell(main, 0).getBackground()).getColors()[0]);
		info.close();
		ImageView flag = cell(main, 0).findViewById(R.id.imageViewFlagIcon);
		assertEquals(R.drawable.green_flag, shadowOf(flag.getDrawable()).getCreatedFromResId());

		// Forward moves the day page to tomorrow, a tap on the date heading goes back to today,
		// and the calendar menu's picker jumps 10 days ahead.
		page(main).getView().findViewById(R.id.fwdButton).performClick();
		idle();
		showsDay(main, 1);
		page(main).getView().findViewById(R.id.TextViewDate).performClick();
		idle();
		showsDay(main, 0);
		pickDate(main, R.id.cal, 10);
		showsDay(main, 10);
	}

	/** Picks the day the given number of days from today in the date picker the menu option opens. */
	private static void pickDate(HuisWerkMain main, int option, int days) {
		shadowOf(main).clickMenuItem(option);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = day(days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private int count(View v, Object tag) {
		// Counts v itself and every descendant whose tag equals the given one, whether or not it
		// is visible.
		int n = tag.equals(v.getTag()) ? 1 : 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += count(((ViewGroup) v).getChildAt(i), tag);
		return n;
	}

	@Test
	public void dayViewShowsTheSetNumberOfHoursWithBreaksOnlyWhenProportional() {
		AppData.seed(app, "Wiskunde");
		// Hour 2 runs 920 to 1010 and hour 3 starts at 1100, which leaves a gap after hour 2. With
		// HW_PREF_NUMHOURS at 3, tag 2 (the third hour) is built and tag 3 is not, and the
		// proportional layout adds one view tagged 99.
		db.updateLesuren(2, 920, 1010);
		db.updateLesuren(3, 1100, 1150);
		prefs("HW_PREF_NUMHOURS", 3);
		View day = page(start("DAG")).getView();
		assertEquals(1, count(day, 2));
		assertEquals(0, count(day, 3));
		assertEquals(1, count(day, 99));
		// With proportional layout off, the same three hours are shown but no view tagged 99
		// appears.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HW_PREF_PROPORTIONAL", false).commit();
		day = page(start("DAG")).getView();
		assertEquals(1, count(day, 2));
		assertEquals(0, count(day, 99));
	}

	@Test
	public void holidayShowsItsNameInsteadOfLessonsInDayAndWeek() {
		AppData.seed(app, "Wiskunde");
		// A holiday covering only today replaces the lesson cells, so no cell tagged 0 exists.
		db.insertVakantie(today, today, "Kerst");
		HuisWerkMain main = start("DAG");
		assertTrue(texts(page(main).getView()).contains("K|e|r|s|t|"));
		assertNull(cell(main, 0));
		// The week is made to start today so that the holiday falls inside the week page.
		prefs("HW_PREF_FSDOW", weekday);
		main = start("WEEK");
		assertTrue(texts(cell(main, 99)).contains("K|e|r|s|t|"));
		assertNull(cell(main, 0));
	}

	@Test
	public void rotatingTimetableShowsItsWeekAndItsLessonsAndEditsThatWeek() {
		// Seven days from today make the week page cover the whole rotation week that the lesson
		// is placed in.
		prefs("HW_PREF_NUMDAYS", 7);
		prefs("HW_PREF_FSDOW", weekday);
		long vak = AppData.subject(app, "Wiskunde");
		// week order "22": every week is the second week, whose lessons are on day numbers 8..14
		db.insertRoosterNaam("Rooster", today - 10000, today + 10000, 1, "22", 0, 0, 1, 1);
		HuiswerkDbHelper.RoosterNaamCursor period = db.getRoosterNamen();
		int id = period.getId();
		period.close();
		db.insertRoosterLes(id, weekday + 7, 1, 830, 920, vak, "B12", 0, "De Vries", "", "");
		HuisWerkMain main = start("WEEK");
		// The week page's header names week 2 of the rotation.
		assertTrue(texts(page(main).getView()).contains(" #2|"));
		assertTrue(texts(cell(main, 0)).contains("B12"));
		main = start("DAG");
		assertTrue(texts(cell(main, 0)).contains("Wiskunde"));
		choose(main, 0, main.getString(R.string.edit_lesson));
		Intent edit = started(main, EditRoosterUur.class);
		// Editing the lesson from the day view passes the rotation week, the plain weekday and the
		// timetable id, not the stored day number weekday + 7.
		assertEquals(2, edit.getIntExtra("_week", 0));
		assertEquals(weekday, edit.getIntExtra("_dag", 0));
		assertEquals(id, edit.getIntExtra("_roosterid", 0));
	}

	@Test
	public void weekViewShowsTheSetDaysFromTheFirstDayWithChangesAndCancelledLessonsMarked() {
		long vak = AppData.seed(app, "Wiskunde");
		long engels = AppData.subject(app, "Engels");
		// The week starts today and shows two days, so the heading for a third day stays GONE.
		prefs("HW_PREF_FSDOW", weekday);
		prefs("HW_PREF_NUMDAYS", 2);
		// A one-off change (dag -1) for tomorrow's second hour with another subject, and a cancel
		// (dag -99) of today's first hour.
		db.insertRoosterLes(period(), -1, 2, 1000, 1050, engels, "C7", date(1), "Jansen", "", "");
		db.insertRoosterLes(period(), -99, 1, 830, 920, vak, "B12", today, "", "", "");
		HuisWerkMain main = start("WEEK");
		View week = page(main).getView();
		assertEquals(today, firstDay(main));
		assertEquals(View.GONE, week.findViewById(ResourceIds.dayHeader3).getVisibility());
		// The cancelled cell leads with the cancelled label, and the changed cell leads with "*"
		// and the start of the subject name.
		assertTrue(texts(cell(main, 0)).startsWith(main.getString(StringResourceIds.cancelled) + "|:-)|"));
		assertTrue(texts(cell(main, 101)).startsWith("*En|C7|"));
		// Next moves the first shown day 7 days on, the title returns to today, and the goto-date
		// picker sets the first day to day 14.
		week.findViewById(ResourceIds.btnNext).performClick();
		idle();
		assertEquals(date(7), firstDay(main));
		page(main).getView().findViewById(ResourceIds.titleText).performClick();
		idle();
		assertEquals(today, firstDay(main));
		pickDate(main, ResourceIds.actionGotoDate, 14);
		assertEquals(date(14), firstDay(main));
		// a day's heading opens that day in the day view
		page(main).getView().findViewById(ResourceIds.dayHeader2).findViewById(ResourceIds.dayHeaderLayout).performClick();
		idle();
		assertTrue(page(main) instanceof HuisWerkDayFragment);
		// The second heading of a week that starts on day 14 is day 15.
		showsDay(main, 15);
	}

	private static Object firstDay(HuisWerkMain main) {
		// The first day heading's layout carries that day's date int as its tag, which the tests
		// compare with today and date(n).
		return page(main).getView().findViewById(ResourceIds.dayHeader1).findViewById(ResourceIds.dayHeaderLayout).getTag();
	}

	@Test
	public void dayLessonMenuEditsHomeworkMarksItDoneCancelsAndRestoresAddsChangesEditsAndCalls() {
		long vak = AppData.seed(app, "Wiskunde");
		HuisWerkMain main = start("DAG");
		choose(main, 0, main.getString(R.string.edit_homework));
		// The seeded homework is the first row, so the editor opens with _id 1.
		assertEquals(1, started(main, EditHuiswerk.class).getIntExtra("_id", 0));
		// The done entry's title is the homework label and the finished label joined by a space,
		// and picking it sets klaar to 1.
		choose(main, 0, main.getString(R.string.homework_label) + " " + main.getString(R.string.finished_label));
		HuiswerkDbHelper.HuiswerkToetsCursor hw = db.getHuiswerkByDatumVak(today, vak);
		assertEquals(1, hw.getKlaar());
		hw.close();
		choose(main, 0, main.getString(R.string.cancel_lesson));
		// Cancelling stores a row with dag -99 for today's first hour, and the cell then shows the
		// cancelled text; restoring removes it again.
		assertEquals(-99, changes(today, 1));
		assertTrue(texts(cell(main, 0)).contains(main.getString(R.string.lesson_cancelled)));
		choose(main, 0, main.getString(R.string.restore_lesson));
		assertEquals(0, changes(today, 1));
		choose(main, 0, main.getString(R.string.add_rooster_change));
		Intent change = started(main, EditRoosterWijzigingen.class);
		// A new change is opened for this cell's date and hour.
		assertEquals(today, change.getIntExtra("_datum", 0));
		assertEquals(1, change.getIntExtra("_uur", 0));
		choose(main, 0, main.getString(R.string.edit_lesson));
		assertEquals(weekday, started(main, EditRoosterUur.class).getIntExtra("_dag", 0));
		choose(main, 0, main.getString(R.string.call_phone));
		// The call dialog's dial button starts ACTION_DIAL with a tel: Uri for the teacher's
		// number.
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButton3).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0612345678", call.getDataString());
		// an empty hour only offers a change or the regular lesson
		assertEquals(2, menu(main, 1).getCount());
	}

	@Test
	public void weekLessonMenuAddsHomeworkCancelsAndSendsWhatsAppAndMail() {
		long vak = AppData.subject(app, "Wiskunde");
		// Only the subject and a lesson today are stored, with no seeded homework, so the menu
		// offers to add homework.
		AppData.lessonToday(app, AppData.period(app), vak, 1, 830, 920);
		prefs("HW_PREF_FSDOW", weekday);
		HuisWerkMain main = start("WEEK");
		choose(main, 0, main.getString(StringResourceIds.addHomework));
		Intent add = started(main, EditHuiswerk.class);
		// The add-homework editor receives the lesson's subject id and today's date.
		assertEquals(vak, add.getIntExtra("_vakid", 0));
		assertEquals(today, add.getIntExtra("_datum", 0));
		choose(main, 0, main.getString(StringResourceIds.cancelLesson));
		assertEquals(-99, changes(today, 1));
		choose(main, 0, main.getString(StringResourceIds.restoreLesson));
		assertEquals(0, changes(today, 1));
		choose(main, 0, main.getString(StringResourceIds.phonePrefix));
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.btnWhatsapp).performClick();
		// WhatsApp and mail are both sent inside a chooser, so the real intent is read from
		// EXTRA_INTENT.
		Intent wa = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", wa.getPackage());
		assertEquals("smsto:0612345678", wa.getDataString());
		choose(main, 0, main.getString(StringResourceIds.emailPrefix));
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("devries@school.nl", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		// The mail subject names both the subject and the room.
		assertTrue(subject, subject.contains("Wiskunde") && subject.contains("B12"));
	}

	private RoosterWijzigingen changesList() {
		HuisWerkMain main = start("WEEK");
		ListView drawer = main.findViewById(R.id.menu_list);
		// Drawer entry 1 only starts the changes list, so the test builds that activity itself
		// from the started intent.
		drawer.performItemClick(null, 1, 1);
		RoosterWijzigingen list = Robolectric.buildActivity(RoosterWijzigingen.class, started(main, RoosterWijzigingen.class)).setup().get();
		idle();
		return list;
	}

	@Test
	public void changesListShowsNewAndOldValuesAndOpensTheEditor() {
		long vak = AppData.seed(app, "Wiskunde");
		// A change of today's first hour that keeps the subject but sets room C7 in place of the
		// seeded B12.
		db.insertRoosterLes(period(), -1, 1, 830, 920, vak, "C7", today, "", "", "");
		RoosterWijzigingen list = changesList();
		ListView rows = list.findViewById(R.id.rooster_list);
		assertEquals(1, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// A row shows the old value, "->", then the new one.
		assertTrue(texts(row), texts(row).contains("B12 -> C7|"));
		row.findViewById(R.id.rosterwijzigingen_item_subject).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(EditRoosterWijzigingen.class.getName(), edit.getComponent().getClassName());
		// A tap on a row's subject opens the editor on that change's id, while the add menu passes
		// _id 0 for a new change.
		assertTrue(edit.getIntExtra("_id", 0) > 0);
		shadowOf(list).clickMenuItem(R.id.menu_add);
		assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("_id", -1));
	}

	@Test
	public void editChangeRefusesWithoutSubjectThenSavesReopensAndDeletes() {
		AppData.seed(app, "Wiskunde");
		// A new change is opened for tomorrow's second hour, with no subject chosen.
		Intent add = new Intent(app, EditRoosterWijzigingen.class).putExtra("_datum", date(1)).putExtra("_uur", 2);
		EditRoosterWijzigingen edit = Robolectric.buildActivity(EditRoosterWijzigingen.class, add).setup().get();
		idle();
		// Saving without a subject shows the select-course toast and keeps the editor open.
		shadowOf(edit).clickMenuItem(ResourceIds.menuSave);
		assertEquals(edit.getString(StringResourceIds.selectCourse), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// the last entry, "new subject", opens the subject editor; the subject made there can be chosen
		Spinner courses = edit.findViewById(ResourceIds.courseSpinner);
		courses.setSelection(courses.getCount() - 1);
		idle();
		Intent newSubject = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(EditVak.class.getName(), newSubject.getComponent().getClassName());
		long vak = AppData.subject(app, "Aardrijkskunde");
		// The result is cancelled, but the subject stored meanwhile is still offered in the
		// spinner afterwards.
		shadowOf(edit).receiveResult(newSubject, Activity.RESULT_CANCELED, null);
		courses.setSelection(1);
		idle();
		assertEquals("Aardrijkskunde", ((CourseItem) courses.getSelectedItem()).name);
		((TextView) edit.findViewById(ResourceIds.descriptionEdit)).setText("C7");
		((TextView) edit.findViewById(ResourceIds.roomEdit)).setText("Jansen");
		shadowOf(edit).clickMenuItem(ResourceIds.menuSave);
		// A save finishes the editor, stores a dag -1 row for that cell and broadcasts
		// REFRESH_RINGER.
		assertTrue(edit.isFinishing());
		assertEquals(-1, changes(date(1), 2));
		boolean ringer = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			ringer |= "alsavia.huiswerk.REFRESH_RINGER".equals(sent.getAction());
		assertTrue(ringer);
		HuiswerkDbHelper.RoosterLesCursor row = db.getRoosterLesForCell(2, date(1));
		assertEquals("C7", row.getLokaal());
		assertEquals("Jansen", row.getLeraar());
		assertEquals(vak, row.getVakId());
		// The stored row is reopened by its id; the hour spinner is then disabled, and delete
		// removes the row.
		Intent open = new Intent(app, EditRoosterWijzigingen.class).putExtra("_id", (int) row.getId());
		row.close();
		edit = Robolectric.buildActivity(EditRoosterWijzigingen.class, open).setup().get();
		idle();
		assertEquals("C7", ((TextView) edit.findViewById(ResourceIds.descriptionEdit)).getText().toString());
		assertFalse(edit.findViewById(ResourceIds.hourSpinner).isEnabled());
		shadowOf(edit).clickMenuItem(ResourceIds.menuDelete);
		assertEquals(0, changes(date(1), 2));
	}

	@Test
	public void deletePastChangesAsksAndRemovesOnlyChangesUpToToday() {
		long vak = AppData.seed(app, "Wiskunde");
		// Changes for yesterday, today and tomorrow, all in the second hour.
		for (int d = -1; d <= 1; d++)
			db.insertRoosterLes(period(), -1, 2, 1000, 1050, vak, "C7", date(d), "", "", "");
		RoosterWijzigingen list = changesList();
		ListView rows = list.findViewById(R.id.rooster_list);
		shadowOf(list).clickMenuItem(R.id.menu_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, rows.getCount());
		shadowOf(list).clickMenuItem(R.id.menu_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, rows.getCount());
		assertEquals(-1, changes(date(1), 2));
	}

	@Test
	public void switchingFromDayToWeekLeavesNoDayPageBehind() {
		AppData.seed(app, "Wiskunde");
		HuisWerkMain main = start("DAG");
		// Two forward taps make the day pager create more day pages before the switch.
		for (int i = 0; i < 2; i++) {
			page(main).getView().findViewById(R.id.fwdButton).performClick();
			idle();
		}
		// After switching to the week entry, every fragment left in the manager must be a week
		// fragment.
		main.getSupportActionBar().setSelectedNavigationItem(main.weekRowId);
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			assertTrue(f.toString(), f instanceof HuisWerkWeekFragment);
	}
}
