/*
 * Drives the subject, holiday and grade screens with taps and menu clicks, then checks the
 * database and the intents the screens start. setUp presets the app mode, seeds the subject
 * Wiskunde (its id kept in wi) and opens a database helper, which the tests use to arrange rows
 * and read results directly. tearDown closes that helper. Each screen is built through start(),
 * which also lays it out at 480x800 so list rows exist. Grades and weights are stored in
 * hundredths: "8,7" is saved as 870 and "0,5" as 50. Dates are ints built by AppData.date.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

/** The subject, holiday and grade screens, each started the way the app starts it and driven by taps. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsHolidaysGradesTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private HuiswerkDbHelper db;
	private long wi;

	@Before
	public void setUp() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("HW_PREF_APPMODE", 1).commit();
		wi = AppData.seed(app, "Wiskunde");
		db = new HuiswerkDbHelper(app);
	}

	@After
	public void tearDown() {
		db.close();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Idling after setup runs posted work such as list loading, and the layout then creates
		// list children for getChildAt.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		layout(a.getWindow().getDecorView());
		return a;
	}

	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The intent the drawer entry at this position fires from the main screen. */
	private Intent drawer(int position) {
		// Every call builds a fresh main screen, so each test gets the intent of one drawer tap
		// only. The item click passes a null view and relies on the position alone.
		HuisWerkMain main = start(HuisWerkMain.class, new Intent(app, HuisWerkMain.class));
		ListView menu = main.findViewById(R.id.menu_list);
		menu.performItemClick(null, position, 0);
		// Reads and removes the oldest intent not yet taken from the activity's queue of started
		// intents, so repeated calls step through the intents in order.
		return shadowOf(main).getNextStartedActivity();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog dialog() {
		// The cast assumes the latest dialog is an AlertDialog. Date pickers are read through
		// pick() instead.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position, int id) {
		// The root is laid out again first, so rows added since the last layout exist. getChildAt
		// counts only the rows on screen, so this matches the list position only while the list is
		// not scrolled.
		layout(list.getRootView());
		return list.getChildAt(position).findViewById(id);
	}

	/** A long press opens the row's context menu; the item at index is chosen. */
	private static void contextItem(View row, int index) {
		// The context menu is expected to be the latest dialog once the long press has been
		// handled.
		row.performLongClick();
		ShadowLooper.idleMainLooper();
		shadowOf(dialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	private int colour(long subject) {
		HuiswerkDbHelper.VakInfoNewCursor c = db.getVakInfoNew(subject);
		// Gives 0 when the subject has no colour row.
		int k = c.getCount() > 0 ? c.getKleur() : 0;
		c.close();
		return k;
	}

	private int date(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so large offsets give real dates.
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return AppData.date(c);
	}

	private static void pick(int date) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The year is date / 10000, the month is the middle two digits and the day the last two.
		// For example 1234567 splits into 123, 45 and 67. The month goes to updateDate unchanged,
		// so it must already be in the picker's 0-based month numbering.
		d.updateDate(date / 10000, date % 10000 / 100, date % 100);
		ok(d);
	}

	private long subject(String name, int colour, String teacher, String phone, String email) {
		long id = AppData.subject(app, name);
		db.updateVakInfo(id, colour, teacher, phone, email);
		return id;
	}

	private int gradeSet(String name) {
		// Assumes that the last row returned by getCijferSets is the set just inserted.
		db.insertCijferSet(name);
		HuiswerkDbHelper.CijferSetCursor c = db.getCijferSets();
		c.moveToLast();
		int id = (int) c.getId();
		c.close();
		return id;
	}

	private int count(HuiswerkDbHelper.CijferListCursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void subjectListSortsColoursAndOffersEditAddAndContextMenu() {
		// Duits sorts before Wiskunde, so row 0 is Duits and row 1 is the seeded subject.
		subject("Duits", Color.GREEN, "Jansen", "0611", "jansen@school.nl");
		Intent open = drawer(5);
		assertEquals(Vakken.class.getName(), open.getComponent().getClassName());
		Vakken v = start(Vakken.class, open);
		ListView list = v.findViewById(ResourceIds.vakkenList);
		assertEquals("Duits (Du)", text(list.getChildAt(0), ResourceIds.vakNaam));
		assertEquals("Jansen", text(list.getChildAt(0), ResourceIds.vakDocent));
		// The row background is a GradientDrawable whose first colour is the subject's colour.
		assertEquals(Color.GREEN, ((GradientDrawable) row(list, 0, ResourceIds.vakRowLayout).getBackground()).getColors()[0]);
		row(list, 1, ResourceIds.vakRowLayout).performClick();
		Intent edit = next(v);
		assertEquals(EditVak.class.getName(), edit.getComponent().getClassName());
		// Editing an existing subject passes its id as "_id". Adding one, checked at the end,
		// passes none.
		assertEquals(wi, edit.getLongExtra("_id", 0));
		// Copy Duits' colour, paste it on Wiskunde.
		contextItem(row(list, 0, ResourceIds.vakRowLayout), 0);
		// Pasting onto row 1 writes the copied colour into Wiskunde's row in the database.
		contextItem(row(list, 1, ResourceIds.vakRowLayout), 1);
		assertEquals(Color.GREEN, colour(wi));
		// Duits now offers copy, paste, call, mail.
		contextItem(row(list, 0, ResourceIds.vakRowLayout), 2);
		// Item 2 of Duits' menu dials its phone, item 3 mails it. The dial intent is started
		// directly.
		Intent dial = next(v);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0611", dial.getDataString());
		contextItem(row(list, 0, ResourceIds.vakRowLayout), 3);
		// The mail intent arrives wrapped, as the EXTRA_INTENT of the intent that was started.
		Intent mail = next(v).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("jansen@school.nl", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		menu(v, ResourceIds.addVak);
		Intent add = next(v);
		assertFalse(add.hasExtra("_id"));
	}

	@Test
	public void editSubjectSavesWithPickedColourAndRefusesToDeleteASubjectInUse() {
		EditVak e = start(EditVak.class, new Intent(app, EditVak.class));
		type(e, ResourceIds.nameEdit, "Duits");
		type(e, ResourceIds.codeEdit, "Du");
		type(e, ResourceIds.noteEdit, "Jansen");
		type(e, ResourceIds.infoEdit, "0611");
		type(e, ResourceIds.extraEdit, "jansen@school.nl");
		e.findViewById(ResourceIds.colorButton).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog picker = dialog();
		// The left edge of the box has no saturation: white at the top.
		picker.findViewById(ResourceIds.colorPickerBox).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Confirming the picker stores the colour as the recent colour preference, which the check
		// at the end of this test depends on.
		ok(picker);
		assertEquals(Color.WHITE, PreferenceManager.getDefaultSharedPreferences(app).getInt("HW_PREF_RECENT_COLOR", 0));
		menu(e, ResourceIds.menuSave);
		// A successful save finishes the editor.
		assertTrue(e.isFinishing());
		HuiswerkDbHelper.VakDetailCursor c = db.getVakByNaam("Duits");
		long du = c.getId();
		c.close();
		assertEquals(Color.WHITE, colour(du));
		HuiswerkDbHelper.VakInfoNewCursor info = db.getVakInfoNew(du);
		// The teacher, phone and mail fields come from the note, info and extra edits typed above.
		assertEquals("Jansen 0611 jansen@school.nl", info.getLeraar() + " " + info.getPhone() + " " + info.getEmail());
		info.close();

		// A subject with lessons stays, with a message.
		e = start(EditVak.class, new Intent(app, EditVak.class).putExtra("_id", wi));
		// Opening with an "_id" fills the form from that subject.
		assertEquals("Wiskunde", ((EditText) e.findViewById(ResourceIds.nameEdit)).getText().toString());
		// Wiskunde has lessons from the seed, so the delete is refused with a toast and its row
		// stays.
		menu(e, ResourceIds.menuDelete);
		assertEquals(app.getString(R.string.subjectInUse), ShadowToast.getTextOfLatestToast());
		c = db.getVak(wi);
		assertEquals(1, c.getCount());
		c.close();

		// One without lessons goes, with its colour row.
		e = start(EditVak.class, new Intent(app, EditVak.class).putExtra("_id", du));
		// Duits has no lessons, so both its subject row and its colour row are removed.
		menu(e, ResourceIds.menuDelete);
		c = db.getVak(du);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(0, db.getVakInfoNew(du).getCount());
		// A new subject starts with the colour picked last.
		e = start(EditVak.class, new Intent(app, EditVak.class));
		// A new subject's colour button starts with the colour stored as recent.
		assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) e.findViewById(ResourceIds.colorButton).getBackground()).getColor());
	}

	@Test
	public void holidayListAddsEditsAndDeletesHolidays() {
		Intent open = drawer(7);
		assertEquals(VakantieList.class.getName(), open.getComponent().getClassName());
		VakantieList list = start(VakantieList.class, open);
		// The add entry sits in the bottom panel, which the show/hide button has to reveal first.
		list.findViewById(R.id.ibShowHide).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, list.findViewById(R.id.llBottom).getVisibility());
		list.findViewById(R.id.lblNieuw).performClick();
		Intent add = next(list);
		// A "_begin" of 0 marks a new holiday. An existing one is opened by its start date.
		assertEquals(0, add.getIntExtra("_begin", -1));
		EditVakantie e = start(EditVakantie.class, add);
		e.findViewById(ResourceIds.startDateButton).performClick();
		pick(date(1));
		// The end date button is only used after the end date check box is ticked.
		e.findViewById(ResourceIds.endDateCheckBox).performClick();
		e.findViewById(ResourceIds.endDateButton).performClick();
		pick(date(3));
		type(e, ResourceIds.nameEdit, "Kerstvakantie");
		// Clearing first leaves only the broadcasts sent by this save.
		shadowOf(app).clearBroadcastIntents();
		menu(e, ResourceIds.menuSave);
		assertTrue(e.isFinishing());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		// Tomorrow to three days on is one holiday, so the day two days on carries its name.
		assertEquals("Kerstvakantie", SchoolDays.getHolidayName(day));
		List<String> sent = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sent.add(i.getAction());
		// Saving a holiday sends the alarm, widget and ringer refresh broadcasts.
		assertTrue(sent.contains("alsavia.huiswerk.REFRESH_ALARM"));
		assertTrue(sent.contains("alsavia.huiswerk.HuisWerkWidget4x1.REFRESH"));
		assertTrue(sent.contains("alsavia.huiswerk.REFRESH_RINGER"));

		list = start(VakantieList.class, open);
		ListView rows = list.getListView();
		assertEquals("Kerstvakantie", text(rows.getChildAt(0), R.id.lblNaam));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent edit = next(list);
		// The edit intent carries the holiday's start date as "_begin", which acts as its key.
		assertEquals(date(1), edit.getIntExtra("_begin", 0));
		e = start(EditVakantie.class, edit);
		assertTrue(((android.widget.CheckBox) e.findViewById(ResourceIds.endDateCheckBox)).isChecked());
		// An end date equal to the start makes a one-day holiday (end 0).
		e.findViewById(ResourceIds.endDateButton).performClick();
		// Start and end are both tomorrow, so the end is stored as 0 and the day two days on stops
		// being a holiday.
		pick(date(1));
		menu(e, ResourceIds.menuSave);
		HuiswerkDbHelper.VakantieDatumCursor h = db.getVakantie(date(1));
		assertEquals(0, h.getDatumeinde());
		h.close();
		assertFalse(SchoolDays.isHoliday(day));
		// Another start date moves the holiday; none stays behind at the old date.
		e = start(EditVakantie.class, edit);
		// Moving the start date changes the key, so the update must not leave a second row behind.
		e.findViewById(ResourceIds.startDateButton).performClick();
		pick(date(2));
		menu(e, ResourceIds.menuSave);
		assertEquals(1, db.getVakanties().getCount());
		assertEquals(0, db.getVakantie(date(1)).getCount());
		// "_begin" follows the new start date so that the next editor opens the moved holiday.
		edit.putExtra("_begin", date(2));

		e = start(EditVakantie.class, edit);
		// After the delete no holiday rows remain, and tomorrow is checked to be no holiday.
		menu(e, ResourceIds.menuDelete);
		assertEquals(0, db.getVakanties().getCount());
		day.add(Calendar.DAY_OF_MONTH, -1);
		assertFalse(SchoolDays.isHoliday(day));
	}

	@Test
	public void dayViewAndLessonDayButtonsSkipHolidays() {
		// A holiday today and one a week on, both saved through the holiday screen.
		for (int days : new int[] { 0, 7 }) {
			// Each pass adds a new one-day holiday: "_begin" 0 and no end date.
			EditVakantie e = start(EditVakantie.class, new Intent(app, EditVakantie.class).putExtra("_begin", 0));
			e.findViewById(ResourceIds.startDateButton).performClick();
			pick(date(days));
			type(e, ResourceIds.nameEdit, "Vrij");
			menu(e, ResourceIds.menuSave);
		}
		// The day view for today shows the holiday name instead of Wiskunde's lesson.
		HuisWerkMain main = start(HuisWerkMain.class, new Intent(app, HuisWerkMain.class).setAction("HW_PREF_STARTSCHERM_DAG"));
		StringBuilder shown = new StringBuilder();
		collect(main.getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.toString().contains("Vrij"));
		assertFalse(shown.toString(), shown.toString().contains("Wiskunde"));

		// Wiskunde has a lesson on this weekday each week: the next lesson day skips next week.
		EditHuiswerk hw = start(EditHuiswerk.class, new Intent(app, EditHuiswerk.class).putExtra("_vakid", (int) wi).putExtra("_datum", date(-7)));
		// Starting a week back, the next lesson day would be today, then a week on. Both are
		// holidays, so it lands 14 days from today.
		hw.findViewById(R.id.NextDayButton).performClick();
		ShadowLooper.idleMainLooper();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 14);
		// The date text must contain that day of the month between spaces.
		assertTrue(text(hw.getWindow().getDecorView(), R.id.Datum).contains(" " + c.get(Calendar.DAY_OF_MONTH) + " "));
	}

	private static void collect(View v, StringBuilder out) {
		// Texts of visible views are appended with no separator, so the checks look for
		// substrings.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			out.append(((TextView) v).getText());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void gradeSetsAddRenameOpenAndDeleteTheEmptyOnes() {
		// Drawer position 2 opens the grade set list.
		Intent open = drawer(2);
		assertEquals(CijferSets.class.getName(), open.getComponent().getClassName());
		CijferSets sets = start(CijferSets.class, open);
		for (String name : new String[] { "Periode 1", "Periode 2", "Periode 3" }) {
			// Each add dialog holds one EditText as its custom view, and confirming creates a set
			// with that name.
			menu(sets, ResourceIds.menuAdd);
			((EditText) shadowOf(dialog()).getView()).setText(name);
			ok(dialog());
		}
		ListView list = sets.findViewById(ResourceIds.list);
		assertEquals(3, list.getCount());
		// A long press opens the rename dialog prefilled with the set's name. The first set has id
		// 1.
		row(list, 0, ResourceIds.rowLayout).performLongClick();
		ShadowLooper.idleMainLooper();
		EditText name = (EditText) shadowOf(dialog()).getView();
		assertEquals("Periode 1", name.getText().toString());
		name.setText("Rapport 1");
		ok(dialog());
		HuiswerkDbHelper.CijferSetCursor renamed = db.getCijferSet(1);
		assertEquals("Rapport 1", renamed.getName());
		renamed.close();
		// Tapping row 1 opens the grade list of set 2.
		row(list, 1, ResourceIds.rowLayout).performClick();
		Intent grades = next(sets);
		assertEquals(CijferList.class.getName(), grades.getComponent().getClassName());
		assertEquals(2L, grades.getLongExtra("_id", 0));

		// Set 3 gets a grade, so the delete menu removes only the empty sets 1 and 2.
		db.insertCijfer(3, wi, "SO", AppData.today(), 700, 100);
		menu(sets, ResourceIds.menuDelete);
		assertEquals(1, list.getCount());
		assertEquals(3L, db.getCijferSets().getId());
		// With no grades left, one set is still kept.
		db.deleteCijfersForSet(3);
		// An unnamed set is added, then the delete runs again with every set empty.
		menu(sets, ResourceIds.menuAdd);
		ok(dialog());
		menu(sets, ResourceIds.menuDelete);
		assertEquals(1, list.getCount());
	}

	/** Set 1 with Wiskunde 7.5 x2, 5 x1 and 1 x0 (weight 0 counts for nothing), Duits 8 x1. */
	private long grades() {
		// In a fresh database this set is set 1, which the inserts below use.
		gradeSet("Rapport 1");
		long du = AppData.subject(app, "Duits");
		// Wiskunde: 750 at weight 200, 500 at 100 and 100 at weight 0. Duits: 800 at weight 100.
		db.insertCijfer(1, wi, "Toets H1", AppData.today(), 750, 200);
		db.insertCijfer(1, wi, "SO", AppData.today(), 500, 100);
		db.insertCijfer(1, wi, "Oefen", AppData.today(), 100, 0);
		db.insertCijfer(1, du, "Woorden", AppData.today(), 800, 100);
		return du;
	}

	@Test
	public void gradesOfASetShowWeightedAveragesShareAndDeleteAll() {
		grades();
		CijferList list = start(CijferList.class, new Intent(app, CijferList.class).putExtra("_id", 1L));
		assertEquals("Rapport 1", list.getTitle().toString());
		// Duits 8 and Wiskunde 6.67 average to 7.3.
		assertEquals("( " + app.getString(R.string.average) + ":  7.3 )", text(list.getWindow().getDecorView(), R.id.average));
		ListView rows = list.findViewById(R.id.cijferlist);
		assertEquals("Wiskunde", text(rows.getChildAt(1), R.id.vak));
		// All three grades are listed, the weight-0 one included, each followed by a space.
		assertEquals("7.5 5 1 ", text(rows.getChildAt(1), R.id.cijfers));
		// The row average is weighted: (750*200 + 500*100 + 100*0) / 300 = 666.67, shown as 6.7.
		assertEquals("6.7", text(rows.getChildAt(1), R.id.row_average));

		// Adding from this screen passes the set id as "_setid".
		menu(list, R.id.menu_add);
		Intent add = next(list);
		assertEquals(1, add.getIntExtra("_setid", 0));
		menu(list, R.id.menu_share);
		String report = next(list).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains(". . . 7.5 (2x) Toets H1"));
		// The share text lists grades with their weight, ends each subject with its average, and
		// leaves out grades of weight 0.
		assertTrue(report, report.contains(". 6.7\n"));
		assertFalse(report, report.contains("Oefen"));
		// Tapping Wiskunde's row opens its grades, with the subject and the set passed as ints.
		row(rows, 1, R.id.row).performClick();
		Intent subject = next(list);
		assertEquals(CijferVakList.class.getName(), subject.getComponent().getClassName());
		assertEquals(wi, subject.getIntExtra("_vakid", 0));
		assertEquals(1, subject.getIntExtra("_setid", 0));

		menu(list, R.id.menu_delete);
		// Deleting all asks first. After OK the list and the set's rows are empty and the average
		// shows 0.
		ok(dialog());
		assertEquals(0, rows.getCount());
		assertEquals(0, db.getCijferVakList(1).getCount());
		assertEquals("( " + app.getString(R.string.average) + ":  0 )", text(list.getWindow().getDecorView(), R.id.average));
	}

	@Test
	public void gradesOfASubjectShowAverageTargetAndGradeNeeded() {
		long du = grades();
		Intent open = new Intent(app, CijferVakList.class).putExtra("_setid", 1).putExtra("_vakid", (int) wi);
		CijferVakList list = start(CijferVakList.class, open);
		View root = list.getWindow().getDecorView();
		// Only Wiskunde's grades count here: 6.67 shown as 6.7.
		assertEquals("( " + app.getString(R.string.average) + ":  6.7 )", text(root, ResourceIds.averageText));
		// Default target 6.0 x1: ((300 + 100) * 600 - 200000) / 100 = 400.
		assertEquals(app.getString(R.string.goal) + " 6", text(root, ResourceIds.goalText));
		assertEquals("(1x)", text(root, ResourceIds.goalFactorText));
		// 400 hundredths is shown as 4.
		assertEquals("4", text(root, ResourceIds.neededText));

		root.findViewById(ResourceIds.goalLayout).performClick();
		Intent target = next(list);
		assertEquals(EditCijferGewenst.class.getName(), target.getComponent().getClassName());
		HuiswerkDbHelper.MarkWantedCursor m = db.getMarkWanted(1, wi);
		// The target row is found by set and subject, and its id opens the target editor.
		assertEquals(m.getId(), target.getIntExtra("_id", 0));
		// A target already reached needs nothing more (never below 0).
		db.updateMarkWanted(m.getId(), 400, 100);
		// With target 400 x1: ((300 + 100) * 400 - 200000) / 100 = -400, shown as 0.
		m.close();
		list = start(CijferVakList.class, open);
		root = list.getWindow().getDecorView();
		assertEquals("0", text(root, ResourceIds.neededText));

		ListView rows = list.findViewById(ResourceIds.list);
		// Row 0 is the grade with weight 200, shown as "(2x)".
		assertEquals("(2x)", text(rows.getChildAt(0), ResourceIds.factorText));
		row(rows, 0, ResourceIds.rowLayout).performClick();
		Intent edit = next(list);
		assertTrue(edit.getIntExtra("_id", 0) > 0);
		menu(list, ResourceIds.menuAdd);
		// Adding from a subject's grade list passes that subject as "_vakid".
		assertEquals(wi, next(list).getIntExtra("_vakid", 0));
		menu(list, ResourceIds.menuShare);
		String report = next(list).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains(app.getString(R.string.averageGrade) + ": 6.7\n"));
		assertTrue(report, report.contains(". . . 5 SO"));
		// Deleting all clears this subject's grades in set 1.
		menu(list, ResourceIds.menuDelete);
		ok(dialog());
		assertEquals(0, rows.getCount());
		assertEquals(0, count(db.getCijfersForSetVak(1, wi)));
		// with no grades left there is no average, and the whole target 4.0 x1 is needed
		assertEquals("", text(root, ResourceIds.averageText));
		assertEquals("4", text(root, ResourceIds.neededText));
		// Duits' grade in the same set is left alone.
		assertEquals(1, count(db.getCijfersForSetVak(1, du)));
	}

	@Test
	public void editGradeChecksSubjectAndNumbersAndTakesACommaAsDecimalPoint() {
		int set = gradeSet("Rapport 1");
		// "_vakid" 0 leaves no subject chosen, so the first save stops with a toast and the screen
		// stays open.
		EditCijfer e = start(EditCijfer.class, new Intent(app, EditCijfer.class).putExtra("_id", 0).putExtra("_setid", set).putExtra("_vakid", 0));
		type(e, ViewIds.gradeEdit, "7,5");
		menu(e, ViewIds.menuSave);
		assertEquals(app.getString(R.string.noCourseSelected), ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		((Spinner) e.findViewById(ViewIds.courseSpinner)).setSelection(1);
		// Position 1 of the spinner is Wiskunde, as the saved row checked below shows. Each pair
		// is rejected: an empty or lone-dot grade or weight, and a value with two commas.
		for (String[] wrong : new String[][] { { "", "1" }, { ".", "1" }, { "7", "" }, { "7", "." }, { "7,5,1", "1" }, { "7", "0,5,1" } }) {
			type(e, ViewIds.gradeEdit, wrong[0]);
			type(e, ViewIds.weightEdit, wrong[1]);
			menu(e, ViewIds.menuSave);
			assertFalse(e.isFinishing());
		}
		assertEquals(0, count(db.getCijfersForSetVak(set, wi)));
		// A comma counts as the decimal point: "8,7" is saved as 870 and "0,5" as 50.
		type(e, ViewIds.gradeEdit, "8,7");
		type(e, ViewIds.weightEdit, "0,5");
		type(e, ViewIds.descriptionEdit, "Toets H2");
		menu(e, ViewIds.menuSave);
		assertTrue(e.isFinishing());
		HuiswerkDbHelper.CijferListCursor c = db.getCijfersForSetVak(set, wi);
		assertEquals(870, c.getCijfer());
		assertEquals(50, c.getFactor());
		assertEquals(AppData.today(), c.getDatum());
		long id = c.getId();
		c.close();
		// Saving a grade makes its set the current grade set.
		assertEquals(set, HomeWorkUtils.getCurrentGradeSetId(app));

		e = start(EditCijfer.class, new Intent(app, EditCijfer.class).putExtra("_id", (int) id));
		// An existing grade is shown with a dot as the decimal point, and its subject is
		// preselected.
		assertEquals("8.7", ((EditText) e.findViewById(ViewIds.gradeEdit)).getText().toString());
		assertEquals("Wiskunde", ((CourseItem) ((Spinner) e.findViewById(ViewIds.courseSpinner)).getSelectedItem()).name);
		type(e, ViewIds.gradeEdit, "9");
		menu(e, ViewIds.menuSave);
		assertEquals(900, db.getCijfer(id).getCijfer());
		// Recreated, as when the screen turns, the editor still changes this grade.
		e = Robolectric.buildActivity(EditCijfer.class, new Intent(app, EditCijfer.class).putExtra("_id", (int) id)).setup().recreate().get();
		// The recreated editor must still update this grade rather than insert a new one, which
		// the count of 1 below confirms.
		ShadowLooper.idleMainLooper();
		type(e, ViewIds.gradeEdit, "9,5");
		menu(e, ViewIds.menuSave);
		assertEquals(950, db.getCijfer(id).getCijfer());
		assertEquals(1, count(db.getCijfersForSetVak(set, wi)));
		e = start(EditCijfer.class, new Intent(app, EditCijfer.class).putExtra("_id", (int) id));
		// Deleting from the editor removes the grade's row.
		menu(e, ViewIds.menuDelete);
		assertEquals(0, db.getCijfer(id).getCount());
	}

	@Test
	public void targetGradeIsStoredWithTheSameChecks() {
		int set = gradeSet("Rapport 1");
		// The target is stored in hundredths: 600 at weight 100 is shown as "6".
		db.insertMarkWanted(set, wi, 600, 100);
		HuiswerkDbHelper.MarkWantedCursor m = db.getMarkWanted(set, wi);
		int id = (int) m.getId();
		m.close();
		EditCijferGewenst e = start(EditCijferGewenst.class, new Intent(app, EditCijferGewenst.class).putExtra("_id", id));
		assertEquals("Wiskunde", text(e.getWindow().getDecorView(), ViewIds.titleText));
		assertEquals("6", ((EditText) e.findViewById(ViewIds.gradeEdit)).getText().toString());
		// Each of the four saves below has an empty grade, a lone-dot weight, or a value with two
		// commas. None of them may finish the screen.
		type(e, ViewIds.gradeEdit, "");
		menu(e, ViewIds.menuSave);
		type(e, ViewIds.gradeEdit, "7");
		type(e, ViewIds.weightEdit, ".");
		menu(e, ViewIds.menuSave);
		type(e, ViewIds.weightEdit, "2,5,0");
		menu(e, ViewIds.menuSave);
		type(e, ViewIds.gradeEdit, "6,5,1");
		type(e, ViewIds.weightEdit, "2");
		menu(e, ViewIds.menuSave);
		assertFalse(e.isFinishing());
		type(e, ViewIds.gradeEdit, "6,5");
		type(e, ViewIds.weightEdit, "2");
		// A valid pair is saved in hundredths: "6,5" as 650 and "2" as 200.
		menu(e, ViewIds.menuSave);
		assertTrue(e.isFinishing());
		m = db.getMarkWantedById(id);
		assertEquals(650, m.getMark());
		assertEquals(200, m.getFactor());
		m.close();
	}
}
