/*
 * Tests the homework and test editor, the homework page, the test page and the shortcut activity
 * under Robolectric, working from stored rows through the screens and back to the database. setUp
 * registers a calendar content provider, stores one subject and a timetable, loads the static
 * holiday list and clears FileProvider's static root cache, so each test starts with fresh state.
 * The item helper inserts homework rows directly, and the main, edit and list helpers open screens
 * and wait for their asynchronous lists and file copies to settle. Tests then tap views, answer
 * dialogs and call onOptionsItemSelected with RoboMenuItem, and check toasts, started intents,
 * broadcasts, files, calendar events and rows.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkCursor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Homework and tests: the editor, the homework page, the test page and the shortcut. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
	/**
	 * Intent actions that make the main activity open on the homework page or on the test page.
	 */
	private static final String HUISWERK = "HW_PREF_STARTSCHERM_HUISWERK", TOETS = "HW_PREF_STARTSCHERM_TOETS";
	/**
	 * The FileProvider authority whose content Uris the editor and lists hand to cameras and
	 * viewers.
	 */
	private static final String AUTHORITY = "alsavia.huiswerk.fileprovider";
	private Context app;
	private HuiswerkDbHelper db;
	private long vak;
	private int period;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registers the calendar provider under com.android.calendar, so the event queries and any
		// inserts from calendar sync resolve inside the test.
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("HW_PREF_APPMODE", 1).commit();
		// The subject and timetable are stored before the helper field is set, and their ids are
		// kept for the tests.
		vak = AppData.subject(app, "Wiskunde");
		period = AppData.period(app);
		db = new HuiswerkDbHelper(app);
		// the holidays live in a static list, which HuisWerkMain loads at the app's start
		SchoolDays.loadHolidays(db);
		// FileProvider keeps its roots in a static cache, and each test has its own storage folders
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** A lesson of the subject going on all day, today. */
	private void lessonNow() {
		// The first hour runs from 0 to 2359 today, so the lesson counts as going on at any time
		// the test runs.
		AppData.lessonToday(app, period, vak, 1, 0, 2359);
	}

	private static Calendar cal(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static int day(int offset) {
		return AppData.date(cal(offset));
	}

	private static String label(int offset) {
		// Returns the date text as the editor shows it, with weekday, day and month name.
		return new SimpleDateFormat("EEE dd MMMM").format(cal(offset).getTime());
	}

	private long item(long subject, String description, int done, int test, int date) {
		db.insertHuiswerk(subject, "", "", description, 0, test, date);
		// The insert's return value is not used, so the new row's id is taken as the highest _id,
		// which holds as long as rows are added one at a time.
		long id = DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT max(_id) FROM huiswerk", null);
		// Done is set with a separate update after the insert.
		db.updateHuiswerkKlaar(id, done);
		return id;
	}

	private long rows() {
		return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "huiswerk");
	}

	private HuisWerkMain main(String action) {
		HuisWerkMain m = Robolectric.buildActivity(HuisWerkMain.class, new Intent(action)).setup().get();
		ShadowLooper.idleMainLooper();
		return m;
	}

	private static Fragment page(HuisWerkMain m) {
		// Returns the first fragment the manager holds, which is the start page chosen by the
		// intent action.
		return m.getSupportFragmentManager().getFragments().get(0);
	}

	/** The list once its search filter has delivered n rows, laid out. */
	private static ListView list(Activity a, int id, int n) throws InterruptedException {
		ListView lv = a.findViewById(id);
		// A list filled by a filter has its count change on another thread, so the helper waits
		// and then asserts, failing with the real count if the wait ran out.
		waitFor(() -> lv.getCount() == n);
		assertEquals(n, lv.getCount());
		// A ListView has no child rows until it is measured and laid out, and getChildAt(0)
		// returns null without this step; 480 by 800 gives room for every row these tests create.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/** Waits for work on other threads (list filters, copies of picked files) to reach the screen. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks up to 200 times, 10 ms apart, which is about two seconds, and idles the main
		// looper each time so posted results land. It returns quietly on timeout and leaves the
		// failure to the caller's assertion.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The next screen the activity started, which must be of this class. */
	private static Intent next(Activity a, Class<?> screen) {
		// Takes the next started intent off the queue and fails unless it targets the given
		// activity class.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a row's colour column, which opens its context menu, and picks the entry with this title. */
	private static void choose(View column, String title) {
		column.performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(title)) {
				// The click goes to position i with id 0.
				menu.getListView().performItemClick(null, i, 0);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no context menu entry " + title);
	}

	private static void answer(int button) {
		// The looper runs first so the dialog is showing, and again after the click so the
		// answer's work has finished.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static EditHuiswerk edit(Intent intent) {
		EditHuiswerk e = Robolectric.buildActivity(EditHuiswerk.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return e;
	}

	private static void save(EditHuiswerk e) {
		// The save handler is called directly with a RoboMenuItem, without inflating or tapping
		// the options menu.
		e.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
		ShadowLooper.idleMainLooper();
	}

	private boolean widgetsRefreshed() {
		// Looks through every broadcast the application has sent during the test for the widget's
		// homework refresh action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.REFRESHHUISWERK".equals(i.getAction()))
				return true;
		return false;
	}

	@Test
	public void drawerEntryOneAddsHomeworkForTheLessonGoingOnNow() {
		lessonNow();
		HuisWerkMain m = main(HUISWERK);
		((ListView) m.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		EditHuiswerk e = edit(shadowOf(m).getNextStartedActivity());
		assertEquals("Wiskunde", text(e, R.id.Vak));
		// The subject is that of the lesson going on now, and the date is that lesson's next turn
		// one week on.
		assertEquals(label(7), text(e, R.id.Datum));
		((EditText) e.findViewById(R.id.Hoofdstuk)).setText("4");
		((EditText) e.findViewById(R.id.Omschrijving)).setText("Som 1 tot 9");
		save(e);
		assertTrue(e.isFinishing());
		assertTrue(widgetsRefreshed());
		String toast = ShadowToast.getTextOfLatestToast().toString();
		// The confirmation toast starts with "Huiswerk" and names the subject and the description.
		assertTrue(toast, toast.startsWith("Huiswerk") && toast.contains("Wiskunde") && toast.contains("Som 1 tot 9"));
		HuiswerkCursor c = db.searchHomework(HuiswerkCursor.HuiswerkSortOrder.datum, true, "");
		assertEquals(1, c.getCount());
		assertEquals(vak, c.getVakId());
		assertEquals("4", c.getHoofdstuk());
		assertEquals(day(7), c.getDatum());
		c.close();
	}

	@Test
	public void withNoSubjectChosenSaveWarnsAndTheListOffersToAddOne() {
		HuisWerkMain m = main(HUISWERK);
		((ListView) m.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		EditHuiswerk e = edit(shadowOf(m).getNextStartedActivity());
		assertEquals("", text(e, R.id.Vak));
		save(e);
		// With no lesson going on, the subject is empty; save then warns, keeps the editor open
		// and stores nothing.
		assertEquals(str(R.string.selectSubjectTest), ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		assertEquals(0, rows());
		e.findViewById(R.id.VakDrop).performClick();
		AutoCompleteTextView subjects = e.findViewById(R.id.Vak);
		int last = subjects.getAdapter().getCount() - 1;
		// The dropdown's last entry is the add-subject text, and picking it starts EditVak.
		assertEquals(str(R.string.addSubjectTest), subjects.getAdapter().getItem(last).toString());
		subjects.getOnItemClickListener().onItemClick(null, null, last, last);
		next(e, EditVak.class);
	}

	@Test
	public void lessonDayButtonsJumpOverHolidays() {
		lessonNow();
		// A one-day holiday on next week's lesson day.
		db.insertVakantie(day(7), day(7), "Studiedag");
		// The main activity reloads the static holiday list at its start, so the holiday inserted
		// after setUp becomes visible to the editor.
		main(HUISWERK);
		// as a lesson's context menu in the day or week view opens it
		ActivityController<EditHuiswerk> controller = Robolectric.buildActivity(EditHuiswerk.class,
				new Intent(app, EditHuiswerk.class).putExtra("_vakid", (int) vak).putExtra("_datum", day(0))).setup();
		EditHuiswerk e = controller.get();
		assertEquals(label(0), text(e, R.id.Datum));
		e.findViewById(R.id.NextDayButton).performClick();
		// Next skips day 7, the holiday, and lands on the lesson at day 14. Two Prev taps go 14 to
		// 0 (skipping 7 again) and then to -7.
		assertEquals(label(14), text(e, R.id.Datum));
		e.findViewById(R.id.PrevDayButton).performClick();
		e.findViewById(R.id.PrevDayButton).performClick();
		assertEquals(label(-7), text(e, R.id.Datum));
		// a date from the picker stays when the screen comes back (from the camera, say)
		e.findViewById(R.id.Datum).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = cal(3);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		answer(DatePickerDialog.BUTTON_POSITIVE);
		// A picked date of day 3 moves the reminder date to the day before it.
		assertEquals(label(2), text(e, R.id.DatumHerinneren));
		// Stopping and restarting the activity keeps both the picked date and the reminder date.
		controller.pause().stop().restart().start().resume();
		assertEquals(label(3), text(e, R.id.Datum));
		assertEquals(label(2), text(e, R.id.DatumHerinneren));
	}

	@Test
	public void editorRecreatedWhileAtTheCameraKeepsItsReminderAndTakesThePhoto() throws Exception {
		long id = item(vak, "Leren", 0, 0, day(7));
		int dayBefore = day(6);
		// Equals dayBefore × 10000 + 1800, so the time is written after the date int as the hours
		// and minutes digits (the reminder test shows 7:05 stored as 705). For example, 12345678
		// becomes 123456780000 + 1800 = 123456781800.
		long key = (dayBefore / 10000) * 100000000L + (dayBefore % 10000) * 10000L + 1800;
		db.insertNotify(id, key, 0);
		ActivityController<EditHuiswerk> controller = Robolectric.buildActivity(EditHuiswerk.class,
				new Intent(app, EditHuiswerk.class).putExtra("_id", (int) id)).setup();
		controller.get().findViewById(R.id.PictureCaptureButton).performClick();
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		// The chooser's first initial intent is the camera intent, and its EXTRA_OUTPUT Uri is
		// where the photo is to be written.
		Uri shot = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the system ends the screen while the camera is open, and builds it again for the result
		EditHuiswerk e = controller.recreate().get();
		// After the rebuild the editor still shows the item's date and its stored reminder date.
		assertEquals(label(7), text(e, R.id.Datum));
		assertEquals(label(6), text(e, R.id.DatumHerinneren));
		// Request code 1 with RESULT_OK counts as the camera's photo being done, and the photo
		// button appears.
		e.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, e.findViewById(R.id.photoViewButton).getVisibility());
		save(e);
		// Saving keeps the reminder key unchanged and stores the photo's path in the app folder
		// under the Uri's last segment.
		assertEquals(key, db.getNotify(id).getDatumtijd());
		assertEquals(HomeWorkUtils.getAppFile(shot.getLastPathSegment()).getAbsolutePath(), db.getHuiswerkFoto(id).getFoto());
	}

	@Test
	public void savingADoneItemKeepsItsEventOutOfTheCalendar() {
		lessonNow();
		// Calendar sync for homework is turned on with calendar "1" selected, so saves write to
		// the events table.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HW_PREF_GOOGLESYNC", true)
				.putBoolean("HW_PREF_SYNCHOMEWORK", true).putString("HW_PREF_CALENDARSELECT", "1").commit();
		Uri events = Uri.parse("content://com.android.calendar/events");
		long id = item(vak, "Leren", 1, 0, day(1));
		// The item stored as done has no event, either after insert or after a save through the
		// editor.
		assertEquals(0, app.getContentResolver().query(events, null, null, null, null).getCount());
		save(edit(new Intent(app, EditHuiswerk.class).putExtra("_id", (int) id)));
		assertEquals(0, app.getContentResolver().query(events, null, null, null, null).getCount());
		// a new item opened next is not done, and gets its event
		save(edit(new Intent(app, EditHuiswerk.class)));
		// A new item saved from an empty editor is not done and adds one event.
		assertEquals(1, app.getContentResolver().query(events, null, null, null, null).getCount());
	}

	@Test
	public void cameraPhotoAndPickedFileOpenAgainFromEditorAndList() throws Exception {
		lessonNow();
		EditHuiswerk e = edit(new Intent(app, EditHuiswerk.class));
		e.findViewById(R.id.PictureCaptureButton).performClick();
		Intent chooser = shadowOf(e).getNextStartedActivity();
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes through a FileProvider Uri of the app's authority.
		assertEquals(AUTHORITY, shot.getAuthority());
		// A result with null data on the chooser counts as a camera photo, and viewing it opens
		// the same Uri.
		shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, null);
		e.findViewById(R.id.photoViewButton).performClick();
		Intent view = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(shot, view.getData());
		// a file from the picker is copied into the app's storage
		File pdf = new File(app.getFilesDir(), "boek.pdf");
		Files.write(pdf.toPath(), new byte[] {1, 2, 3});
		Uri picked = AppData.document(app, pdf);
		e.findViewById(R.id.BookAttachButton).performClick();
		// The picker's result carries the document Uri, and the file is then copied into the app's
		// folder off the main thread, which is why the test waits.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> e.findViewById(R.id.bookViewButton).getVisibility() == View.VISIBLE);
		assertTrue(HomeWorkUtils.getAppFile("boek.pdf").exists());
		save(e);
		HuisWerkMain m = main(HUISWERK);
		ListView lv = list(m, R.id.homeworkListView, 1);
		lv.getChildAt(0).findViewById(R.id.fotoButton).performClick();
		// Both attachments open from the list row: the photo by its camera Uri, the book as
		// application/pdf through the FileProvider.
		assertEquals(shot, shadowOf(m).getNextStartedActivity().getData());
		lv.getChildAt(0).findViewById(R.id.boekButton).performClick();
		view = shadowOf(m).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		assertEquals(FileProvider.getUriForFile(app, AUTHORITY, HomeWorkUtils.getAppFile("boek.pdf")), view.getData());
	}

	@Test
	public void clearHidesAPickedPhotoAndUpDiscardsAnUnsavedCameraPhoto() throws Exception {
		lessonNow();
		File jpg = new File(app.getFilesDir(), "foto.jpg");
		Files.write(jpg.toPath(), new byte[] {1, 2, 3});
		EditHuiswerk e = edit(new Intent(app, EditHuiswerk.class));
		e.findViewById(R.id.PictureCaptureButton).performClick();
		// A picked photo given as a file Uri is copied into the app's folder.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		waitFor(() -> e.findViewById(R.id.photoViewButton).getVisibility() == View.VISIBLE);
		assertTrue(HomeWorkUtils.getAppFile("foto.jpg").exists());
		// Clear hides the photo button again.
		e.findViewById(R.id.PictureClearButton).performClick();
		assertEquals(View.GONE, e.findViewById(R.id.photoViewButton).getVisibility());
		e.findViewById(R.id.PictureCaptureButton).performClick();
		Intent chooser = shadowOf(e).getNextStartedActivity();
		Uri shot = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes the photo through the Uri, into the app's folder
		File photo = HomeWorkUtils.getAppFile(shot.getLastPathSegment());
		// The test writes the file itself where the camera would, so its removal can be checked.
		Files.write(photo.toPath(), new byte[] {1});
		shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, null);
		// Going up without saving deletes the new camera photo but not the source of the copied
		// photo, and stores no row.
		e.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(e.isFinishing());
		assertFalse(photo.exists());
		assertTrue(jpg.exists());
		assertEquals(0, rows());
	}

	@Test
	public void reminderIsStoredChangedAndDeleted() {
		lessonNow();
		EditHuiswerk e = edit(new Intent(app, EditHuiswerk.class));
		// Checking the reminder enables the time field and proposes the day before the due date.
		e.findViewById(R.id.Herinneren).performClick();
		assertTrue(e.findViewById(R.id.TijdHerinneren).isEnabled());
		assertEquals(label(6), text(e, R.id.DatumHerinneren));
		save(e);
		long id = 1; // the first row
		int dayBefore = day(6);
		// dayBefore × 10000, with the time added after it: 1800 by default, 705 after 7:05 is
		// picked.
		long key = (dayBefore / 10000) * 100000000L + (dayBefore % 10000) * 10000L;
		assertEquals(key + 1800, db.getNotify(id).getDatumtijd());
		e = edit(new Intent(app, EditHuiswerk.class).putExtra("_id", 1));
		assertTrue(((CheckBox) e.findViewById(R.id.Herinneren)).isChecked());
		e.findViewById(R.id.TijdHerinneren).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 5);
		answer(TimePickerDialog.BUTTON_POSITIVE);
		save(e);
		assertEquals(key + 705, db.getNotify(id).getDatumtijd());
		e = edit(new Intent(app, EditHuiswerk.class).putExtra("_id", 1));
		// Unchecking the reminder and saving removes the stored reminder.
		e.findViewById(R.id.Herinneren).performClick();
		save(e);
		assertEquals(0, db.getNotify(id).getCount());
	}

	@Test
	public void contextMenuEditLoadsTheItemAndDeleteTakesReminderPhotoAndEventAlong() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HW_PREF_GOOGLESYNC", true)
				.putBoolean("HW_PREF_SYNCHOMEWORK", true).putString("HW_PREF_CALENDARSELECT", "1").commit();
		long id = item(vak, "Leren", 0, 0, day(1));
		// A reminder, a photo file with its row, and (through sync) one calendar event belong to
		// the item.
		db.insertNotify(id, 202001011800L, 0);
		File photo = HomeWorkUtils.getAppFile("HW_1.jpg");
		Files.write(photo.toPath(), new byte[] {1});
		db.insertHuiswerkFoto(id, photo.getAbsolutePath());
		Uri events = Uri.parse("content://com.android.calendar/events");
		assertEquals(1, app.getContentResolver().query(events, null, null, null, null).getCount());
		HuisWerkMain m = main(HUISWERK);
		ListView lv = list(m, R.id.homeworkListView, 1);
		// The menu entry's title is two strings joined by a space; it opens the editor with the
		// item loaded.
		choose(lv.getChildAt(0).findViewById(R.id.colorColumn), str(R.string.menuPrefix) + " " + str(R.string.menuAdd));
		EditHuiswerk e = edit(shadowOf(m).getNextStartedActivity());
		assertEquals("Leren", text(e, R.id.Omschrijving));
		assertEquals("Wiskunde", text(e, R.id.Vak));
		assertEquals(View.VISIBLE, e.findViewById(R.id.photoViewButton).getVisibility());
		// Delete removes the row, its reminder row, its photo row and file, and its calendar
		// event.
		e.onOptionsItemSelected(new RoboMenuItem(R.id.menuDelete));
		assertTrue(e.isFinishing());
		assertEquals(0, rows());
		assertEquals(0, db.getNotify(id).getCount());
		assertEquals(0, db.getHuiswerkFoto(id).getCount());
		assertFalse(photo.exists());
		assertEquals(0, app.getContentResolver().query(events, null, null, null, null).getCount());
	}

	@Test
	public void doneToggleAndContextMenuMarkDoneAndUndone() throws Exception {
		long first = item(vak, "Lezen", 0, 0, day(0));
		long second = item(vak, "Schrijven", 0, 0, day(1));
		HuisWerkMain m = main(HUISWERK);
		ListView lv = list(m, R.id.homeworkListView, 2);
		// Tapping the first row's check box marks it done and refreshes the widgets.
		lv.getChildAt(0).findViewById(R.id.doneCheck).performClick();
		assertEquals(1, db.getHuiswerkDetail(first).getKlaar());
		assertTrue(widgetsRefreshed());
		// The list is fetched again after each toggle, because the rows are rebuilt before the
		// check box state is read.
		lv = list(m, R.id.homeworkListView, 2);
		assertTrue(((CheckBox) lv.getChildAt(0).findViewById(R.id.doneCheck)).isChecked());
		lv.getChildAt(0).findViewById(R.id.doneCheck).performClick();
		assertEquals(0, db.getHuiswerkDetail(first).getKlaar());
		lv = list(m, R.id.homeworkListView, 2);
		// The second row is marked done through its context menu.
		choose(lv.getChildAt(1).findViewById(R.id.colorColumn), str(R.string.menuAdd) + " " + str(R.string.markDone));
		assertEquals(1, db.getHuiswerkDetail(second).getKlaar());
	}

	@Test
	public void homeworkPageShowsRowsSearchesAndTogglesDone() throws Exception {
		AppData.lessonToday(app, period, vak, 1, 830, 920);
		item(vak, "Gisteren", 0, 0, day(-1));
		long today = item(vak, "Lezen", 0, 0, day(0));
		// Of the four items, the test is not shown on the homework page, so 3 rows remain, in date
		// order: yesterday, today, done tomorrow.
		item(vak, "Af", 1, 0, day(1));
		item(vak, "Toets", 0, 1, day(0));
		db.insertNotify(today, 202001011800L, 0);
		HuisWerkMain m = main(HUISWERK);
		ListView lv = list(m, R.id.homeworkListView, 3);
		View row = lv.getChildAt(1);
		assertEquals("Lezen", text(row, R.id.descriptionText));
		// Today's row shows the today section, the lesson's start time and its stored reminder.
		assertEquals(View.VISIBLE, row.findViewById(R.id.todayLayout).getVisibility());
		assertTrue(text(row, R.id.lessonTimeText).contains("8:30"));
		assertTrue(text(row, R.id.notifyText).contains("2020"));
		((EditText) m.findViewById(R.id.searchText)).setText("lez");
		assertEquals("Lezen", text(list(m, R.id.homeworkListView, 1).getChildAt(0), R.id.descriptionText));
		((EditText) m.findViewById(R.id.searchText)).setText("");
		list(m, R.id.homeworkListView, 3);
		// Hiding done items drops the done row to 2 and stores false in HW_PREF_SHOWDONEHUISWERK.
		page(m).onOptionsItemSelected(new RoboMenuItem(R.id.menuToggleDone));
		list(m, R.id.homeworkListView, 2);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("HW_PREF_SHOWDONEHUISWERK", true));
		page(m).onOptionsItemSelected(new RoboMenuItem(R.id.menuAddHomework));
		// Adding from the homework page opens the editor with _toets false.
		assertFalse(next(m, EditHuiswerk.class).getBooleanExtra("_toets", true));
	}

	@Test
	public void testPageListsTestsSearchesEntersGradesAndMarksDone() throws Exception {
		long test = item(vak, "Hoofdstuk 3", 0, 1, day(2));
		item(vak, "Repetitie", 0, 1, day(3));
		// A grade is stored for the second test only, with its subject, description and date.
		db.insertCijfer(1, vak, "Repetitie", day(3), 750, 100);
		db.insertHuiswerkFoto(test, HomeWorkUtils.getAppFile("HW_2.jpg").getAbsolutePath());
		db.insertHuiswerkBoek(test, "samenvatting.docx");
		HuisWerkMain m = main(TOETS);
		ListView lv = list(m, R.id.listView, 2);
		assertEquals(View.VISIBLE, m.findViewById(R.id.searchField).getVisibility());
		lv.getChildAt(0).findViewById(R.id.photoButton).performClick();
		Intent photo = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, photo.getAction());
		assertEquals(FileProvider.getUriForFile(app, AUTHORITY, HomeWorkUtils.getAppFile("HW_2.jpg")), photo.getData());
		lv.getChildAt(0).findViewById(R.id.bookButton).performClick();
		Intent book = shadowOf(m).getNextStartedActivity();
		assertEquals(FileProvider.getUriForFile(app, AUTHORITY, HomeWorkUtils.getAppFile("samenvatting.docx")), book.getData());
		// The book intent grants read permission on the FileProvider Uri.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, book.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.testIcon).getVisibility());
		// The first test has no grade, so enter-grade opens a new grade with the test's subject,
		// date and description; on the second test it opens the stored grade with _id 1.
		choose(lv.getChildAt(0).findViewById(R.id.listItemGradient), str(R.string.enterGrade));
		Intent grade = next(m, EditCijfer.class);
		assertEquals((int) vak, grade.getIntExtra("_vakid", 0));
		assertEquals(day(2), grade.getIntExtra("_datum", 0));
		assertEquals("Hoofdstuk 3", grade.getStringExtra("_omschrijving"));
		choose(lv.getChildAt(1).findViewById(R.id.listItemGradient), str(R.string.enterGrade));
		assertEquals(1, shadowOf(m).getNextStartedActivity().getIntExtra("_id", 0));
		// The test-done entry sets klaar to 1.
		choose(lv.getChildAt(0).findViewById(R.id.listItemGradient), str(R.string.test) + " " + str(R.string.done));
		assertEquals(1, db.getHuiswerkDetail(test).getKlaar());
		((EditText) m.findViewById(R.id.searchField)).setText("repet");
		list(m, R.id.listView, 1);
		page(m).onOptionsItemSelected(new RoboMenuItem(R.id.addTest));
		EditHuiswerk e = edit(next(m, EditHuiswerk.class));
		// A test added from the test page opens with Toets checked and the grade button shown,
		// which starts EditCijfer.
		assertTrue(((CheckBox) e.findViewById(R.id.Toets)).isChecked());
		assertEquals(View.VISIBLE, e.findViewById(R.id.CijferButton).getVisibility());
		e.findViewById(R.id.CijferButton).performClick();
		next(e, EditCijfer.class);
	}

	@Test
	public void removeDoneOnBothPagesDeletesDoneItemsAndItemsWithoutSubject() throws Exception {
		long gone = AppData.subject(app, "Oud");
		item(vak, "Open", 0, 0, day(0));
		item(vak, "Klaar", 1, 0, day(0));
		item(gone, "Wees", 0, 0, day(0));
		item(vak, "Toets open", 0, 1, day(0));
		item(vak, "Toets klaar", 1, 1, day(0));
		// Deleting the subject leaves "Wees" as an item without a subject, which the homework list
		// does not show; the list shows only Open and Klaar.
		db.deleteVak(gone);
		HuisWerkMain m = main(HUISWERK);
		list(m, R.id.homeworkListView, 2);
		page(m).onOptionsItemSelected(new RoboMenuItem(R.id.menuRemoveDone));
		answer(AlertDialog.BUTTON_NEGATIVE);
		// The negative answer keeps all 5 rows.
		assertEquals(5, rows());
		page(m).onOptionsItemSelected(new RoboMenuItem(R.id.menuRemoveDone));
		answer(AlertDialog.BUTTON_POSITIVE);
		// The positive answer deletes Klaar, Wees and Toets klaar, leaving Open and Toets open in
		// the table and only Open in the list.
		assertEquals(2, rows());
		assertEquals("Open", text(list(m, R.id.homeworkListView, 1).getChildAt(0), R.id.descriptionText));
		// A fresh done test makes the test page list 2 rows; its delete-done takes it away and
		// leaves 2 rows in the table and 1 test in the list.
		item(vak, "Toets klaar", 1, 1, day(0));
		m = main(TOETS);
		list(m, R.id.listView, 2);
		page(m).onOptionsItemSelected(new RoboMenuItem(R.id.deleteDone));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows());
		list(m, R.id.listView, 1);
	}

	@Test
	public void shortcutAnswersTheLauncherWithIntentNameAndIcon() {
		Activity a = Robolectric.buildActivity(EditHuiswerkShortcut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		// The shortcut activity finishes at once with RESULT_OK, handing back the editor intent,
		// the shortcut name and the icon resource.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(EditHuiswerk.class.getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(str(R.string.shortcutName), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(DrawableIds.shortcutIcon), icon.resourceName);
	}
}
