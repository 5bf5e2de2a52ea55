/*
 * Drives the app's settings screens under Robolectric the way a user does. Each test opens the
 * main screen, picks Instellingen from the drawer and clicks an entry to get the intent for a
 * sub-screen. It then clicks switches, picks list entries, types into text fields and presses
 * dialog buttons. It checks what lands in the default SharedPreferences, the summaries shown,
 * restarts, broadcasts and the alarm receiver's static fields. Those preferences and the statics
 * of HomeWorkUtils, HuisWerkAlarmReceiver and HuiswerkDbHelper outlive a test, so the @After
 * method resets them.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screens, opened from Instellingen and driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit builds a new instance for each test, so these fields are read after Robolectric has
	 * set up that test's application.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** The receiver, the lesson numbering and the calendar keep static copies: back to defaults. */
	@After
	public void resetStatics() {
		// Order matters: the preferences are cleared first, so that init and ForceReadPrefs below
		// copy the cleared (default) values into their statics.
		prefs.edit().clear().commit();
		HomeWorkUtils.init(app);
		new HuisWerkAlarmReceiver().ForceReadPrefs(app);
		// Set after ForceReadPrefs, so the next receiver call reads the preferences again, as a
		// new process would.
		HuisWerkAlarmReceiver.bPrefsRead = false;
		HuiswerkDbHelper.calendarId = -1;
	}

	/** Instellingen from the drawer (entry 10), then the entry with the given key. */
	private Intent fromSettings(String key) {
		// Stored before the main screen is built; performItemClick position 9 is zero-based, so it
		// is the drawer's tenth entry.
		prefs.edit().putInt("HW_PREF_APPMODE", 1).commit();
		HuisWerkMain main = Robolectric.buildActivity(HuisWerkMain.class).setup().get();
		((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, 9, 0);
		// Lets the work the click posted to the main looper run, so the started activity is
		// recorded before it is read.
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(main).getNextStartedActivity();
		Instellingen top = Robolectric.buildActivity(Instellingen.class, settings).setup().get();
		click(top, key);
		// The intent the top screen started for the entry; null if the click started nothing, and
		// open then fails on getComponent.
		return shadowOf(top).getNextStartedActivity();
	}

	private <T extends Activity> ActivityController<T> open(Class<T> cls, String key) {
		Intent intent = fromSettings(key);
		// Checks that the entry leads to the expected screen before building it from the same
		// intent a real launch would get.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static void click(PreferenceActivity a, String key) {
		Preference p = a.findPreference(key);
		ListView list = a.getListView();
		// Rows are matched by identity with the Preference object, since list positions need not
		// follow the order of keys.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == p) {
				list.performItemClick(null, i, 0);
				ShadowLooper.idleMainLooper();
				return;
			}
		// Reached when the key's preference is not among the adapter's rows, for example when it
		// is hidden on that screen.
		throw new AssertionError("not shown: " + key);
	}

	private static void pick(PreferenceActivity a, String key, int entry) {
		click(a, key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Types into the preference's field key by key, so its input filter sees each chunk. */
	private static String type(PreferenceActivity a, String key, String... chunks) {
		click(a, key);
		EditText field = ((EditTextPreference) a.findPreference(key)).getEditText();
		// Each append goes through the field's input filters with that chunk as its source, so a
		// filter that refuses a chunk drops all of it: "1", "5", "x" gives "15".
		field.setText("");
		for (String chunk : chunks)
			field.append(chunk);
		// Read before OK is pressed, so the caller sees the text after filtering, which is also
		// what gets stored.
		String typed = field.getText().toString();
		button(DialogInterface.BUTTON_POSITIVE);
		return typed;
	}

	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String summary(PreferenceActivity a, String key) {
		return a.findPreference(key).getSummary().toString();
	}

	private static View find(View v, Class<?> cls) {
		// Depth-first in child order; returns the first view of the class found, or null when
		// there is none.
		if (cls.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void assertRestarted(Activity a, Class<?> cls) {
		// A restart shows as the screen finishing while starting a new instance of the given
		// class.
		assertTrue(a.isFinishing());
		assertEquals(cls.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void generalSettingsStoreWhatTheAppReadsAndRestartOnThemeColourAndLanguage() {
		InstellingenAlgemeen a = open(InstellingenAlgemeen.class, "HW_SETTINGS_GENERAL").get();
		pick(a, "HW_PREF_STARTSCHERM_STRING", 3);
		pick(a, "HW_PREF_APPMODE_STRING", 1);
		type(a, "HW_PREF_SCHOOL_URL", "www.school.nl");
		click(a, "HW_PREF_USE_OLD_MENU");
		click(a, "HW_PREF_USE_OLD_MENU");
		// The stored int differs from the picked index: entry 3 stores 4, and entry 1 of the app
		// mode stores 2.
		assertEquals(4, prefs.getInt("HW_PREF_STARTSCHERM", 0));
		assertEquals("Startscherm [Week]", summary(a, "HW_PREF_STARTSCHERM_STRING"));
		assertEquals(2, prefs.getInt("HW_PREF_APPMODE", 0));
		assertEquals("www.school.nl", summary(a, "HW_PREF_SCHOOL_URL"));
		// After the two clicks on the old-menu switch the side-menu flag is stored false; the
		// default of true in getInt shows it was written.
		assertFalse(prefs.getBoolean("HW_PREF_SIDEMENU_OPEN", true));
		// None of the changes so far restarts the screen; the language below does.
		assertFalse(a.isFinishing());

		pick(a, "HW_PREF_LANGUAGE_STRING", 1);
		assertEquals("nl", prefs.getString("HW_PREF_LANGUAGE", ""));
		assertRestarted(a, InstellingenAlgemeen.class);

		// The dark theme: the restarted screen is built on it.
		a = Robolectric.buildActivity(InstellingenAlgemeen.class).setup().get();
		pick(a, "HW_PREF_THEME", 1);
		assertRestarted(a, InstellingenAlgemeen.class);
		a = Robolectric.buildActivity(InstellingenAlgemeen.class).setup().get();
		TypedValue light = new TypedValue();
		// isLightTheme resolves to a boolean whose data is 0 when false, so 0 means the dark theme
		// is in use.
		a.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
		assertEquals(0, light.data);

		// A colour from the picker (its top-left corner is white) becomes the title bar colour.
		click(a, "HW_PREF_ACTIONBAR_COLOR");
		Dialog picker = ShadowDialog.getLatestDialog();
		// MotionEvent.obtain(downTime 0, eventTime 0, ACTION_DOWN, x 0, y 0, metaState 0) presses
		// the picker box at its top-left corner.
		picker.findViewById(ResourceIds.colorPickerBox).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.WHITE, prefs.getInt("HW_PREF_ACTIONBAR_COLOR", 0));
		assertRestarted(a, InstellingenAlgemeen.class);
		a = Robolectric.buildActivity(InstellingenAlgemeen.class).setup().get();
		// The toolbar is found by walking the window's views by class.
		Toolbar bar = (Toolbar) find(a.getWindow().getDecorView(), Toolbar.class);
		assertEquals(Color.WHITE, ((ColorDrawable) bar.getBackground()).getColor());
	}

	@Test
	public void settingsScreenRestartsWhenASubScreenChangedTheThemeAndPushesTheChangesOnLeaving() {
		ActivityController<InstellingenRooster> rooster = open(InstellingenRooster.class, "HW_SETTINGS_SCHEDULE");
		pick(rooster.get(), "HW_PREF_FIRSTLESSON_STRING", 0);
		ActivityController<Instellingen> top = Robolectric.buildActivity(Instellingen.class).setup();
		// Earlier broadcasts are dropped, so the list below holds only what pausing the top screen
		// sends.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		top.pause();
		ShadowLooper.idleMainLooper();
		// HomeWorkUtils.init picks up the first lesson "0": lesson 1 is shown as 0.
		assertEquals("0", HomeWorkUtils.formatLessonNumber(1, false));
		List<String> sent = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			sent.add(i.getAction());
		assertTrue(sent.toString(), sent.contains("alsavia.huiswerk.FORCE_READ_PREFS"));
		assertTrue(sent.contains("alsavia.huiswerk.REFRESH_RINGER"));
		assertTrue(sent.contains("alsavia.huiswerk.REFRESH_ALARM"));
		assertTrue(sent.contains("alsavia.huiswerk.HuisWerkWidget4x1.REFRESH"));
		assertTrue(sent.contains("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK"));

		// Resuming without a theme change keeps the screen open.
		top.resume();
		assertFalse(top.get().isFinishing());
		// The theme is changed behind the screen's back; the next pause and resume must notice it
		// and restart.
		prefs.edit().putString("HW_PREF_THEME", "3").commit();
		top.pause().resume();
		assertRestarted(top.get(), Instellingen.class);
	}

	@Test
	public void scheduleSettingsStoreIntsTakeDigitsOnlyAndAskForNotificationAndExactAlarms() {
		ActivityController<InstellingenRooster> c = open(InstellingenRooster.class, "HW_SETTINGS_SCHEDULE");
		InstellingenRooster a = c.get();
		pick(a, "HW_PREF_FSDOW_STRING", 0);
		pick(a, "HW_PREF_NUMDAYS_STRING", 1);
		pick(a, "HW_PREF_NUMHOURS_STRING", 2);
		// Picked entries 0, 1 and 2 store 1, 6 and 8.
		assertEquals(1, prefs.getInt("HW_PREF_FSDOW", 0));
		assertEquals(6, prefs.getInt("HW_PREF_NUMDAYS", 0));
		assertEquals(8, prefs.getInt("HW_PREF_NUMHOURS", 0));
		assertTrue(summary(a, "HW_PREF_FSDOW_STRING").endsWith("[" + HomeWorkUtils.getDayName(1) + "]"));

		// A chunk with a letter is refused whole; an empty field counts as 0 minutes.
		assertEquals("15", type(a, "HW_PREF_NOTIFY_LESSON_BEFORE_STRING", "1", "5", "x"));
		assertEquals(15, prefs.getInt("HW_PREF_NOTIFY_LESSON_BEFORE", 0));
		assertEquals("", type(a, "HW_PREF_NOTIFY_LESSON_BEFORE_END_STRING", "1a"));
		// The default of 5 in getInt shows that the empty field was written as 0, not left unset.
		assertEquals(0, prefs.getInt("HW_PREF_NOTIFY_LESSON_BEFORE_END", 5));
		assertTrue(summary(a, "HW_PREF_NOTIFY_LESSON_BEFORE_END_STRING").endsWith("[0]"));

		click(a, "HW_PREF_NOTIFY_LESSON");
		assertTrue(prefs.getBoolean("HW_PREF_NOTIFY_LESSON", false));
		// Turning on lesson notifications asks for the POST_NOTIFICATIONS permission first.
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// Older started activities are cleared, so the next one read is the exact-alarm request
		// from the second switch.
		shadowOf(a).clearNextStartedActivities();
		click(a, "HW_PREF_NOTIFY_LESSON_END");
		Intent exact = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, exact.getAction());
		assertEquals(Uri.parse("package:" + app.getPackageName()), exact.getData());

		// Leaving stores the week settings in the database too.
		c.pause();
		// The preference is overwritten, and restorePreferences then brings back the 6 that
		// pausing saved in the database.
		prefs.edit().putInt("HW_PREF_NUMDAYS", 5).commit();
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		db.restorePreferences(app);
		db.close();
		assertEquals(6, prefs.getInt("HW_PREF_NUMDAYS", 0));
	}

	@Test
	public void silentSettingsAskForPolicyAccessAndReachTheRingerReceiver() {
		ActivityController<InstellingenStil> c = open(InstellingenStil.class, "HW_SETTINGS_SILENT");
		InstellingenStil a = c.get();
		// The silent screen opens with a dialog; its positive button leads to the
		// notification-policy access settings.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		click(a, "HW_PREF_SILENTMODE");
		click(a, "HW_PREF_SILENTVIBRATE");
		click(a, "HW_PREF_SILENTUNDO");
		// A leading minus is accepted, giving a negative number of minutes.
		assertEquals("-5", type(a, "HW_PREF_SILENTBEFORE_STRING", "-5"));
		assertEquals("", type(a, "HW_PREF_SILENTAFTER_STRING", "3a"));
		// The break takes no leading zero.
		assertEquals("12", type(a, "HW_PREF_SILENTBREAK_STRING", "0", "1", "2"));
		assertTrue(summary(a, "HW_PREF_SILENTBREAK_STRING").endsWith("[12]"));

		c.pause();
		// Pausing sends the refresh; idling delivers it to the receiver, which copies the settings
		// into the statics checked below.
		ShadowLooper.idleMainLooper();
		assertTrue(HuisWerkAlarmReceiver.bSilentMode);
		assertTrue(HuisWerkAlarmReceiver.bSilentVibrate);
		assertTrue(HuisWerkAlarmReceiver.bSilentUndo);
		assertEquals(-5, HuisWerkAlarmReceiver.iSilentBefore);
		// The refused "3a" left the field empty, which is read as 0.
		assertEquals(0, HuisWerkAlarmReceiver.iSilentAfter);
		assertEquals(12, HuisWerkAlarmReceiver.iSilentBreak);
	}

	@Test
	public void widgetSettingsStoreStartPagesThemeAndTransparency() {
		InstellingenWidgets a = open(InstellingenWidgets.class, "HW_SETTINGS_WIDGETS").get();
		pick(a, "HW_PREF_STARTSCHERM_4X1_STRING", 0);
		pick(a, "HW_PREF_STARTSCHERM_2X4HW_STRING", 2);
		pick(a, "HW_PREF_THEME_WIDGET", 1);
		click(a, "HW_PREF_TRANSPARANT");
		click(a, "HW_PREF_AUTOUPDATE");
		click(a, "HW_PREF_HIDEOLD");
		// The getInt defaults differ from the expected values, so each check shows the value was
		// written.
		assertEquals(0, prefs.getInt("HW_PREF_STARTSCHERM_4X1", 4));
		assertEquals(3, prefs.getInt("HW_PREF_STARTSCHERM_2X4HW", 1));
		assertEquals("Startscherm [Dag]", summary(a, "HW_PREF_STARTSCHERM_2X4HW_STRING"));
		assertEquals("1", prefs.getString("HW_PREF_THEME_WIDGET", ""));
		assertTrue(prefs.getBoolean("HW_PREF_TRANSPARANT", false));
		assertFalse(prefs.getBoolean("HW_PREF_AUTOUPDATE", true));
		assertTrue(prefs.getBoolean("HW_PREF_HIDEOLD", false));

		// Eight steps right on the level's seek bar: 40 percent, so the widgets paint at alpha 153.
		ListView list = a.getListView();
		int row = 0;
		while (list.getAdapter().getItem(row) != a.findPreference("HW_PREF_TRANSPARANT_LEVEL"))
			row++;
		// A fresh row view is built from the adapter to reach its seek bar; key events change that
		// bar's progress.
		SeekBar level = (SeekBar) find(list.getAdapter().getView(row, null, list), SeekBar.class);
		for (int i = 0; i < 8; i++)
			level.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(40, prefs.getInt("HW_PREF_TRANSPARANT_LEVEL", 0));
		// 153 matches 255 × (100 − 40) / 100, the share left opaque at 40 percent transparency.
		assertEquals(153, HomeWorkUtils.getTransparencyAlpha(app));
	}

	private static int events(Context app) {
		// Counts every row in the provider's events table, across all calendars.
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void yesAndWait() throws InterruptedException {
		button(DialogInterface.BUTTON_POSITIVE);
		// The latest dialog after yes is the progress dialog of the sync work.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls at most 500 × 10 ms, about 5 seconds, idling the main looper so the work's posts
		// back to it can run and close the dialog.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void calendarSyncCopiesAllItemsToTheChosenCalendarAndRemovesThem() throws Exception {
		// Registered only here, so only this test has a calendar provider.
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		long subject = AppData.seed(app, "Wiskunde");
		AppData.homework(app, subject, AppData.today(), true);
		InstellingenGoogle a = open(InstellingenGoogle.class, "HW_SETTINGS_GOOGLE").get();
		String[] calendar = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
		// Opening the screen asks for both calendar permissions; index 1 is WRITE_CALENDAR.
		assertEquals(calendar[1], shadowOf(a).getLastRequestedPermission().requestedPermissions[1]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(calendar);
		// Request code 1 with results 0, which is PackageManager.PERMISSION_GRANTED for both.
		a.onRequestPermissionsResult(1, calendar, new int[] {0, 0});
		assertEquals("NO CALENDAR SELECTED!", summary(a, "HW_PREF_CALENDARSELECT"));

		pick(a, "HW_PREF_CALENDARSELECT", 0);
		assertEquals("Agenda [Telefoon]", summary(a, "HW_PREF_CALENDARSELECT"));
		type(a, "HW_PREF_CALENDAR_SUFFIX", "School");
		click(a, "HW_PREF_SYNCHOMEWORK");
		click(a, "HW_PREF_SYNCEXAMS");
		click(a, "HW_PREF_GOOGLESYNC");
		yesAndWait();
		// While sync is on, the calendar can't be changed.
		assertFalse(a.findPreference("HW_PREF_CALENDARSELECT").isEnabled());
		assertEquals(2, events(app));
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		c.moveToFirst();
		// The event title ends with the subject and the typed suffix in brackets.
		assertTrue(c.getString(c.getColumnIndex("title")).endsWith("Wiskunde [School]"));
		c.close();

		// Saving a homework item writes its event.
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		// All events are removed first, so the count after saving holds only what the save wrote.
		db.deleteAllCalendarEvents();
		HuiswerkDbHelper.HuiswerkCursor item = db.getHomeworkSorted(HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder.datum);
		// The extras are put as int because the editor reads them that way.
		Intent edit = new Intent(app, EditHuiswerk.class).putExtra("_id", (int) item.getId())
				.putExtra("_vakid", (int) subject).putExtra("_datum", AppData.today());
		item.close();
		db.close();
		assertEquals(0, events(app));
		EditHuiswerk editor = Robolectric.buildActivity(EditHuiswerk.class, edit).setup().get();
		editor.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
		assertEquals(1, events(app));

		// Turning sync off and confirming removes the copied events again.
		click(a, "HW_PREF_GOOGLESYNC");
		yesAndWait();
		assertEquals(0, events(app));
	}

	@Test
	public void calendarSettingsCloseWhenCalendarAccessIsRefused() {
		InstellingenGoogle a = open(InstellingenGoogle.class, "HW_SETTINGS_GOOGLE").get();
		// Results of -1 are PERMISSION_DENIED, and the screen closes.
		a.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[] {-1, -1});
		assertTrue(a.isFinishing());
	}

	@Test
	public void backupAndSyncScreensKeepTheirSwitchesOnlyWithAnAccount() {
		InstellingenBackup backup = open(InstellingenBackup.class, "HW_SETTINGS_BACKUP").get();
		// Without an account the automatic backup switch is disabled and stored off.
		assertFalse(backup.findPreference("HW_PREF_BACKUP_DRIVE_AUTO").isEnabled());
		assertFalse(prefs.getBoolean("HW_PREF_BACKUP_DRIVE_AUTO", true));

		prefs.edit().putString("HW_PREF_DRIVE_BACKUP_ACCOUNT", "leerling@example.com")
				.putString("HW_PREF_DRIVE_ACCOUNT", "leerling@example.com").putBoolean("HW_PREF_CLOUD_SYNC", true).commit();
		backup = open(InstellingenBackup.class, "HW_SETTINGS_BACKUP").get();
		assertEquals("leerling@example.com", summary(backup, "HW_PREF_DRIVE_BACKUP_ACCOUNT"));
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		click(backup, "HW_PREF_BACKUP_DRIVE_AUTO");
		assertTrue(prefs.getBoolean("HW_PREF_BACKUP_DRIVE_AUTO", false));
		// While automatic backup is on, the account can't be changed.
		assertFalse(backup.findPreference("HW_PREF_DRIVE_BACKUP_ACCOUNT").isEnabled());
		// Turning it on sends REFRESH_ALARM first, so the nightly backup alarm is armed again.
		assertEquals("alsavia.huiswerk.REFRESH_ALARM", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		InstellingenSync sync = open(InstellingenSync.class, "HW_SETTINGS_SYNC").get();
		// The account field stays locked while cloud sync is on; turning sync off unlocks it.
		assertFalse(sync.findPreference("HW_PREF_DRIVE_ACCOUNT").isEnabled());
		click(sync, "HW_PREF_CLOUD_SYNC");
		assertFalse(prefs.getBoolean("HW_PREF_CLOUD_SYNC", true));
		assertTrue(sync.findPreference("HW_PREF_DRIVE_ACCOUNT").isEnabled());
		assertNotNull(summary(sync, "HW_PREF_DRIVE_ACCOUNT"));
	}
}
