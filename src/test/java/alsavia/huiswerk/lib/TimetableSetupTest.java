/*
 * Robolectric tests that drive the timetable screens as a user would: they start an activity,
 * click views or pick items in the dialog a click opens, then check the database through
 * HuiswerkDbHelper and the intents that were started. setUp registers the calendar provider, sets
 * the app-mode preference, seeds one subject through AppData.seed and keeps the id of the first
 * stored period. The assertions show the seed includes one lesson in that period, today in hour 1,
 * beginning at 830, in room B12, with teacher De Vries. Each test starts its own activities, and
 * the helper opened in setUp is closed in tearDown.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The timetable set-up jobs: periods, one period, the week grid, one lesson, lesson hours. */
@RunWith(RobolectricTestRunner.class)
public class TimetableSetupTest {
	private android.app.Application app;
	private HuiswerkDbHelper db;
	/**
	 * Id returned by AppData.seed, compared with the subject ids stored on lessons.
	 */
	private long subject;
	/**
	 * Id of the first row getRoosterNamen returns, read once in setUp; the tests pass it as the
	 * _roosterid or _id extra and compare it with the extras the screens send.
	 */
	private int period;
	/** Today's weekday (Calendar numbering), the day of the seeded lesson in hour 1. */
	private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registers the calendar provider under the com.android.calendar authority, so code in
		// this run that queries that authority finds a provider.
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		// commit writes the preference at once, so it is stored before AppData.seed runs and
		// before any activity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("HW_PREF_APPMODE", 1).commit();
		subject = AppData.seed(app, "Wiskunde");
		db = new HuiswerkDbHelper(app);
		HuiswerkDbHelper.RoosterNaamCursor c = db.getRoosterNamen();
		// Only the cursor's first row is read, which is the single period the seed creates; the
		// cursor is closed straight after.
		period = c.getId();
		c.close();
	}

	@After
	public void tearDown() {
		// Closes the helper opened in setUp; helpers opened inside the tests are closed where they
		// are used.
		db.close();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate and resume, so the activity's views are laid out
		// when it returns.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs work the activity posted to the main looper, such as filling lists, before the test
		// reads its views.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private Intent extras(Class<?> cls, Object... kv) {
		// kv alternates String keys and Integer values: extras(X, "_id", 5) gives one int extra
		// _id = 5. An odd count or a non-Integer value fails with an exception, so only int extras
		// are passed this way.
		Intent i = new Intent(app, cls);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra((String) kv[k], (Integer) kv[k + 1]);
		return i;
	}

	/** The drawer entry at this position of the main screen, clicked as a user would. */
	private Intent drawer(int position) {
		HuisWerkMain main = start(HuisWerkMain.class, new Intent(app, HuisWerkMain.class));
		ListView menu = main.findViewById(R.id.menu_list);
		menu.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		// The main activity's shadow records the intent the click started; the result is null if
		// the click started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the context menu of a view the way a tap or long press does, and picks its item. */
	private void contextItem(int item) {
		// Idles first so the dialog opened by the preceding click is shown and is the latest one.
		ShadowLooper.idleMainLooper();
		// clickOnItem takes the item's index in the dialog's list, so each test's index names one
		// menu entry, for example 2 for delete in the periods list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the row count and closes the cursor, so callers can pass a fresh query inline.
	 */
	private int count(HuiswerkDbHelper.RoosterLesCursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	private View rosterRow(Roosters r, int index) {
		ListView list = r.findViewById(R.id.rooster_list);
		// getChildAt counts only the laid-out rows, so index equals the list position while the
		// list starts scrolled to the top, as it does here.
		return list.getChildAt(index).findViewById(R.id.rooster_item);
	}

	/**
	 * Row 0's menu leads to the week grid (item 0) and the period editor (item 1), and deletes
	 * (item 2). The add menu item opens the editor without _id, which marks a new period. Deleting
	 * removes the period, its lessons and its list row.
	 */
	@Test
	public void periodsListOpensWeekEditsAddsAndDeletesWithLessons() {
		Intent started = drawer(4);
		assertEquals(Roosters.class.getName(), started.getComponent().getClassName());
		Roosters r = start(Roosters.class, started);
		View row = rosterRow(r, 0);
		assertEquals("Rooster", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
		// The priority button shows the period's lesson count, which is 1 from the seeded lesson.
		assertEquals(app.getString(R.string.lessonCountLabel) + " 1", ((Button) row.findViewById(R.id.button_priority)).getText().toString());

		row.performClick();
		contextItem(0);
		// getNextStartedActivity also consumes the intent, so each following call sees only the
		// next start.
		Intent week = shadowOf(r).getNextStartedActivity();
		assertEquals(EditRoosterWeek.class.getName(), week.getComponent().getClassName());
		assertEquals(period, week.getIntExtra("_roosterid", -1));
		row.performClick();
		contextItem(1);
		Intent edit = shadowOf(r).getNextStartedActivity();
		assertEquals(EditRooster.class.getName(), edit.getComponent().getClassName());
		assertEquals(period, edit.getIntExtra("_id", -1));
		r.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		Intent add = shadowOf(r).getNextStartedActivity();
		assertEquals(EditRooster.class.getName(), add.getComponent().getClassName());
		assertFalse(add.hasExtra("_id"));

		row.performClick();
		contextItem(2);
		// After the delete no period is left, because the seed made just the one.
		HuiswerkDbHelper.RoosterNaamCursor left = db.getRoosterNamen();
		assertEquals(0, left.getCount());
		left.close();
		assertEquals(0, count(db.getRoosterLesForRooster(period)));
		assertEquals(0, ((ListView) r.findViewById(R.id.rooster_list)).getAdapter().getCount());
	}

	/**
	 * Item 3 marks the source period, item 4 on another period copies the marked one's lessons
	 * into it, and item 2 of the priority button's menu stores prio 3.
	 */
	@Test
	public void markedPeriodsLessonsCopyIntoAnotherAndPriorityIsSet() {
		// The second period sorts after the seeded one, so it becomes list row 1.
		db.insertRoosterNaam("Rooster 2", AppData.today(), AppData.today() + 10000, 0, "", 0, 0, 0, 2);
		Roosters r = start(Roosters.class, new Intent(app, Roosters.class));
		View source = rosterRow(r, 0);
		View target = rosterRow(r, 1);
		// The row's tag holds its period id as an Integer, used below to query the copy.
		int targetId = (Integer) target.getTag();
		source.performClick();
		contextItem(3);
		source.performClick();
		// Once marked, the source's own menu has four entries, while the target's menu reaches
		// item 4, so it has at least five.
		assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		ShadowDialog.getLatestDialog().dismiss();
		target.performClick();
		contextItem(4);
		// The row is looked up again because the list was refilled after the copy.
		assertEquals(app.getString(R.string.lessonCountLabel) + " 1", ((TextView) rosterRow(r, 1).findViewById(R.id.button_priority)).getText().toString());
		HuiswerkDbHelper.RoosterLesCursor copied = db.getRoosterLesForRooster(targetId);
		assertEquals(1, copied.getCount());
		// The copy keeps the weekday, hour, begin time, subject and teacher of the seeded lesson.
		assertEquals(today, copied.getDag());
		assertEquals(1, copied.getUur());
		assertEquals(830, copied.getBegin());
		assertEquals(subject, copied.getVakId());
		assertEquals("De Vries", copied.getLeraar());
		copied.close();

		rosterRow(r, 1).findViewById(R.id.button_priority).performClick();
		contextItem(2);
		HuiswerkDbHelper.RoosterNaamCursor c = db.getRoosterNaam(targetId);
		assertEquals(3, c.getPrio());
		c.close();
	}

	@Test
	public void newPeriodTakesNameDatesTypeAndOnlyTheOrderDigitsItsTypeAllows() {
		EditRooster e = start(EditRooster.class, new Intent(app, EditRooster.class));
		((EditText) e.findViewById(R.id.roosterNameEdit)).setText("Tweeweeks");
		((Spinner) e.findViewById(R.id.roosterTypeSpinner)).setSelection(1);
		ShadowLooper.idleMainLooper();
		// The order field turns visible only after the spinner change has been handled, which is
		// why the looper is idled before this.
		EditText order = e.findViewById(R.id.roosterValueEdit);
		assertEquals(View.VISIBLE, order.getVisibility());
		// Text goes in through the field's Editable, so any filter or watcher on it applies. After
		// "3" and then "21" the field reads 1221, not the typed 321.
		order.getText().append("3");
		order.getText().append("21");
		assertEquals("1221", order.getText().toString());
		((EditText) e.findViewById(R.id.roosterHoursEdit)).getText().append("0");
		e.findViewById(R.id.roosterStartButton).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 8, 1);
		// The positive button applies the picked date; the assertions below show the same value
		// stored as both begin and end.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Saving finishes the screen, and the new period comes last in getRoosterNamen, which is
		// why the cursor moves to the last row.
		e.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
		assertTrue(e.isFinishing());
		HuiswerkDbHelper.RoosterNaamCursor c = db.getRoosterNamen();
		c.moveToLast();
		assertEquals("Tweeweeks", c.getNaam());
		assertEquals(20260801, c.getRoosterbegin());
		assertEquals(20260801, c.getRoostereinde());
		assertEquals(1, c.getType());
		assertEquals("1221", c.getVolgorde());
		assertEquals(9, c.getPrio());
		c.close();
	}

	@Test
	public void editedPeriodKeepsItsRowAndStoresRotation() {
		EditRooster e = start(EditRooster.class, extras(EditRooster.class, "_id", period));
		EditText name = e.findViewById(R.id.roosterNameEdit);
		assertEquals("Rooster", name.getText().toString());
		name.setText("Rooster B");
		((Spinner) e.findViewById(R.id.roosterTypeSpinner)).setSelection(5);
		ShadowLooper.idleMainLooper();
		Spinner count = e.findViewById(R.id.roosterCountSpinner);
		assertEquals(View.VISIBLE, count.getVisibility());
		count.setSelection(4);
		ShadowLooper.idleMainLooper();
		e.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
		HuiswerkDbHelper.RoosterNaamCursor c = db.getRoosterNamen();
		assertEquals(1, c.getCount());
		assertEquals("Rooster B", c.getNaam());
		assertEquals(2, c.getType());
		assertEquals(5, c.getDagenroterend());
		assertEquals(AppData.today() - 10000, c.getRoosterbegin());
		c.close();
	}

	/** The grid position of a weekday (Calendar numbering) and hour, weeks starting on Monday. */
	private static int cell(int day, int hour) {
		// Row 0 of the seven-column grid holds positions 0 to 6, so hour h starts at 7h. Monday
		// (2) maps to column 0 and Sunday (1) to column 6: cell(2, 1) = 7 and cell(1, 1) = 13.
		return 7 * hour + (day + 5) % 7;
	}

	private void longPress(GridView grid, int position) {
		// getChildAt takes an index among the laid-out children, so the first visible position is
		// subtracted from the adapter position.
		grid.showContextMenuForChild(grid.getChildAt(position - grid.getFirstVisiblePosition()));
	}

	/**
	 * The hour-1 cell shows the seeded lesson. A tap on an empty cell opens the lesson editor with
	 * that cell's day, hour, week 1 and the period. Item 0 copies from a filled cell and pastes
	 * into an empty one, and item 2 cuts.
	 */
	@Test
	public void weekGridOpensCellsAndCopiesPastesAndCutsLessons() {
		EditRoosterWeek w = start(EditRoosterWeek.class, extras(EditRoosterWeek.class, "_roosterid", period));
		// Opening the grid shows the editing tip as a toast.
		assertEquals(app.getString(R.string.rooster_edit_tip), ShadowToast.getTextOfLatestToast());
		GridView grid = w.findViewById(R.id.ere_grid);
		View lesson = grid.getChildAt(cell(today, 1));
		assertEquals(HomeWorkUtils.formatTimeFromInt(830), ((TextView) lesson.findViewById(R.id.erc_starttime)).getText().toString());
		assertEquals("B12", ((TextView) lesson.findViewById(R.id.erc_room)).getText().toString());

		grid.performItemClick(null, cell(today, 2), 0);
		Intent open = shadowOf(w).getNextStartedActivity();
		assertEquals(EditRoosterUur.class.getName(), open.getComponent().getClassName());
		assertEquals(today, open.getIntExtra("_dag", -1));
		assertEquals(2, open.getIntExtra("_uur", -1));
		assertEquals(1, open.getIntExtra("_week", -1));
		assertEquals(period, open.getIntExtra("_roosterid", -1));
		assertEquals(0, open.getIntExtra("_rotating", -1));

		longPress(grid, cell(today, 1));
		contextItem(0);
		longPress(grid, cell(today, 3));
		contextItem(0);
		HuiswerkDbHelper.RoosterLesCursor pasted = db.getRoosterLesForDayUurCell(period, today, 3);
		assertEquals(subject, pasted.getVakId());
		// The pasted lesson begins at 1030, not the copied 830, so a paste takes the target hour's
		// begin time while keeping the subject and teacher.
		assertEquals(1030, pasted.getBegin());
		assertEquals("De Vries", pasted.getLeraar());
		pasted.close();
		longPress(grid, cell(today, 1));
		contextItem(2);
		assertEquals(0, count(db.getRoosterLesForDayUurCell(period, today, 1)));
		// After the cut only the pasted lesson in hour 3 is left.
		assertEquals(1, count(db.getRoosterLesForRooster(period)));
	}

	/**
	 * Type 1 with order "12" gives a two-week rotation; week 2 lessons are stored with the weekday
	 * plus 7.
	 */
	@Test
	public void alternatingWeeksGridNavigatesToTheSecondWeek() {
		db.updateRoosterNaam(period, "Rooster", AppData.today() - 10000, AppData.today() + 10000, 1, "12", 0, 0, 0, 1);
		// today + 7 puts this lesson on today's weekday in week 2, hour 2, so it shows only after
		// moving to the second week.
		db.insertRoosterLes(period, today + 7, 2, 920, 1010, subject, "C3", 0, "", "", "");
		EditRoosterWeek w = start(EditRoosterWeek.class, extras(EditRoosterWeek.class, "_roosterid", period));
		TextView label = w.findViewById(R.id.ere_weeklabel);
		assertEquals("Week 1", label.getText().toString());
		// The previous button is hidden on the first week and the next button on the last, so the
		// label cannot go past Week 1 or Week 2.
		assertEquals(View.INVISIBLE, w.findViewById(R.id.ere_prevbutton).getVisibility());
		w.findViewById(R.id.ere_nextbutton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Week 2", label.getText().toString());
		assertEquals(View.INVISIBLE, w.findViewById(R.id.ere_nextbutton).getVisibility());
		GridView grid = w.findViewById(R.id.ere_grid);
		assertEquals("C3", ((TextView) grid.getChildAt(cell(today, 2)).findViewById(R.id.erc_room)).getText().toString());
		grid.performItemClick(null, cell(today, 2), 0);
		// A cell tapped in week 2 passes _week 2 to the lesson editor.
		assertEquals(2, shadowOf(w).getNextStartedActivity().getIntExtra("_week", -1));
		w.findViewById(R.id.ere_prevbutton).performClick();
		assertEquals("Week 1", label.getText().toString());
		// a period opened again from the list starts on its first week, wherever the last one was left
		w.findViewById(R.id.ere_nextbutton).performClick();
		// A fresh activity is started after the grid was left on week 2.
		w = start(EditRoosterWeek.class, extras(EditRoosterWeek.class, "_roosterid", period));
		assertEquals("Week 1", ((TextView) w.findViewById(R.id.ere_weeklabel)).getText().toString());
	}

	/**
	 * Opens the lesson editor for today's weekday and the given hour, in week 1 of the period, not
	 * rotating.
	 */
	private EditRoosterUur lesson(int hour) {
		return start(EditRoosterUur.class, extras(EditRoosterUur.class, "_roosterid", period, "_week", 1, "_dag", today, "_uur", hour, "_rotating", 0));
	}

	/**
	 * Saving without a subject shows a toast and stores nothing. A subject picked from the popup
	 * list and a changed end time are stored. Reopening the same hour shows the stored row, and
	 * delete removes it.
	 */
	@Test
	public void newLessonNeedsASubjectTakesOneFromTheListAndDeletes() {
		EditRoosterUur e = lesson(3);
		// A new hour 3 takes its default begin and end times, 1030 and 1120, from the lesson
		// hours.
		assertEquals(HomeWorkUtils.formatTimeFromInt(1030), ((Button) e.findViewById(R.id.startTimeButton)).getText().toString());
		assertEquals(HomeWorkUtils.formatTimeFromInt(1120), ((Button) e.findViewById(R.id.endTimeButton)).getText().toString());
		e.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
		assertEquals(app.getString(R.string.subjectRequired), ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		assertEquals(0, count(db.getRoosterLesForDayUurCell(period, today, 3)));

		e.findViewById(R.id.subjectButton).performClick();
		ShadowLooper.idleMainLooper();
		// Item 0 of the subject popup is the only seeded subject, Wiskunde.
		shadowOf(app).getLatestListPopupWindow().performItemClick(0);
		assertEquals("Wiskunde", ((AutoCompleteTextView) e.findViewById(R.id.subjectInput)).getText().toString());
		((EditText) e.findViewById(R.id.homeworkInput)).setText("A1");
		e.findViewById(R.id.endTimeButton).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picked 11:25 is stored as hour × 100 + minutes, 1125.
		picker.updateTime(11, 25);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		e.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
		assertTrue(e.isFinishing());
		HuiswerkDbHelper.RoosterLesCursor c = db.getRoosterLesForDayUurCell(period, today, 3);
		assertEquals(subject, c.getVakId());
		assertEquals(1030, c.getBegin());
		assertEquals(1125, c.getEinde());
		// The text typed into homeworkInput is stored as the lesson's getLokaal value.
		assertEquals("A1", c.getLokaal());
		c.close();

		e = lesson(3);
		assertEquals("A1", ((EditText) e.findViewById(R.id.homeworkInput)).getText().toString());
		e.onOptionsItemSelected(new RoboMenuItem(R.id.actionDelete));
		assertTrue(e.isFinishing());
		assertEquals(0, count(db.getRoosterLesForDayUurCell(period, today, 3)));
	}

	@Test
	public void storedLessonOpensItsSubjectAndANewNameCreatesOne() {
		EditRoosterUur e = lesson(1);
		AutoCompleteTextView name = e.findViewById(R.id.subjectInput);
		assertEquals("Wiskunde", name.getText().toString());
		assertEquals("De Vries", ((EditText) e.findViewById(R.id.teacherInput)).getText().toString());
		name.performLongClick();
		Intent vak = shadowOf(e).getNextStartedActivity();
		assertEquals(EditVak.class.getName(), vak.getComponent().getClassName());
		assertEquals(subject, vak.getLongExtra("_id", -1));

		name.setText("Biologie");
		e.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
		HuiswerkDbHelper.RoosterLesCursor c = db.getRoosterLesForRooster(period);
		// The lesson row is updated, not duplicated, so the period still has one lesson.
		assertEquals(1, c.getCount());
		assertEquals("Biologie", c.getNaam());
		assertTrue(c.getVakId() != subject);
		assertEquals("B12", c.getLokaal());
		assertEquals(830, c.getBegin());
		c.close();
	}

	@Test
	public void lessonHoursStoreAtOnceAndConfirmCopiesThemIntoThePeriod() {
		Intent started = drawer(6);
		assertEquals(EditUren.class.getName(), started.getComponent().getClassName());
		EditUren e = start(EditUren.class, started);
		e.findViewById(R.id.startTime1).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HuiswerkDbHelper.LesUurCursor hour = db.getLesUur(1);
		assertEquals(815, hour.getStart());
		// Only the start changed: hour 1's stop stays 920.
		assertEquals(920, hour.getStop());
		hour.close();
		assertEquals(HomeWorkUtils.formatTimeFromInt(815), ((Button) e.findViewById(R.id.startTime1)).getText().toString());
		HuiswerkDbHelper.RoosterLesCursor les = db.getRoosterLesForRooster(period);
		// Before the confirm the period's lesson still begins at 830.
		assertEquals(830, les.getBegin());
		les.close();

		// Clears earlier broadcasts, so the checks below see only what the confirm sent.
		shadowOf(app).clearBroadcastIntents();
		e.findViewById(R.id.confirmButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		les = db.getRoosterLesForRooster(period);
		// The confirm copies both the begin and end of hour 1 into the lesson and leaves its
		// teacher as it was.
		assertEquals(815, les.getBegin());
		assertEquals(920, les.getEinde());
		assertEquals("De Vries", les.getLeraar());
		les.close();
		java.util.List<String> sent = new java.util.ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sent.add(i.getAction());
		// Both actions must be among the broadcasts sent, in any order.
		assertTrue(sent.contains("alsavia.huiswerk.HuisWerkWidget4x1.REFRESH"));
		assertTrue(sent.contains("alsavia.huiswerk.REFRESH_RINGER"));
	}
}
