package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Reminders, lesson notifications, silent mode and their re-arming, run as the app and
 * AlarmManager run HuisWerkAlarmReceiver. The clock is set by a time zone that puts "now" at a
 * chosen time of today, so the tests hold at any real hour.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	private Application app;
	private TimeZone zone;
	private long midnight;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notes;
	private long subject;
	private int period;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		midnight = -(System.currentTimeMillis() % 86400000L);
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		// ShadowAlarmManager keeps the zone it first sees and puts it back after each test, so it
		// must see the real one before the clock is set.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		at(700);
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// a new process: the receiver's cached settings and timetable are read again
		HuisWerkAlarmReceiver.bPrefsRead = false;
		HuisWerkAlarmReceiver.bRoosterLoaded = false;
		prefs().putInt("HW_PREF_APPMODE", 1).commit();
	}

	/** Wiskunde 8:30-9:20, Engels 9:25-10:15 (a 5 minute break), Wiskunde 10:45-11:35, in room B12. */
	private void seed() {
		subject = AppData.subject(app, "Wiskunde");
		period = AppData.period(app);
		AppData.lessonToday(app, period, subject, 1, 830, 920);
		AppData.lessonToday(app, period, AppData.subject(app, "Engels"), 2, 925, 1015);
		AppData.lessonToday(app, period, subject, 3, 1045, 1135);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Puts the local clock at HHMM of today. */
	private void at(int hhmm) {
		TimeZone.setDefault(new SimpleTimeZone((int) (midnight + (hhmm / 100 * 60 + hhmm % 100) * 60000L), "Test"));
	}

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/** HHMM of the alarm for the action, or -1 when none is armed. */
	private int armedAt(String action) {
		ShadowAlarmManager.ScheduledAlarm a = alarm(action);
		if (a == null)
			return -1;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(a.getTriggerAtMs());
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	/** The clock reaches the alarm and AlarmManager delivers it, as the system does. */
	private void fire(String action, int hhmm) throws Exception {
		ShadowAlarmManager.ScheduledAlarm a = alarm(action);
		assertNotNull(action, a);
		assertEquals(hhmm, armedAt(action));
		at(hhmm);
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
		a.operation.send();
		ShadowLooper.idleMainLooper();
	}

	private Notification note(int id) {
		return notes.getNotification(id);
	}

	/** The lesson and backup notifications carry a tag, so homework ids can't replace them. */
	private Notification fixedNote(int id) {
		return notes.getNotification("fixed", id);
	}

	private String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private long homeworkId() {
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		HuiswerkDbHelper.HuiswerkKlaarCursor c = db.getHuiswerkSortedKlaar(HuiswerkDbHelper.HuiswerkKlaarCursor.HuiswerkKlaarSortOrder.datum);
		long id = c.getId();
		c.close();
		db.close();
		return id;
	}

	@Test
	public void homeworkReminderShowsItemAndOpensHomeworkPage() throws Exception {
		seed();
		// the app's start makes the notification channel
		Robolectric.buildActivity(HuisWerkMain.class).setup();
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 1);
		EditHuiswerk edit = Robolectric.buildActivity(EditHuiswerk.class, new Intent(app, EditHuiswerk.class)
				.putExtra("_vakid", (int) subject).putExtra("_datum", AppData.date(due))).setup().get();
		((android.widget.EditText) edit.findViewById(R.id.Omschrijving)).setText("Opgaven 1 tot 5");
		edit.findViewById(R.id.Herinneren).performClick();
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
		ShadowLooper.idleMainLooper();
		// the default reminder: the day before the due date at 18:00
		fire(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY, 1800);
		Notification n = note((int) homeworkId());
		assertNotNull(n);
		assertEquals(HomeWorkUtils.CHANNEL_ID, n.getChannelId());
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(HomeWorkUtils.CHANNEL_ID));
		assertTrue(text(n), text(n).startsWith("Wiskunde (") && text(n).contains("Opgaven 1 tot 5"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HuisWerkMain.class.getName(), open.getComponent().getClassName());
		assertEquals("HW_PREF_STARTSCHERM_HUISWERK", open.getAction());
		// fired once: nothing is armed again for it
		assertNull(alarm(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY));
	}

	/** A reminder for homework item id at HHMM of today, as EditHuiswerk stores it. */
	private void remind(HuiswerkDbHelper db, long id, int hhmm) {
		Calendar c = Calendar.getInstance();
		db.insertNotify(id, c.get(Calendar.YEAR) * 100000000L + c.get(Calendar.MONTH) * 1000000L + c.get(Calendar.DAY_OF_MONTH) * 10000L + hhmm, 0);
	}

	@Test
	public void reminderSkipsDoneHomeworkAndDeletedItemAndOpensTestPage() throws Exception {
		seed();
		AppData.homework(app, subject, AppData.today(), false);
		AppData.homework(app, subject, AppData.today(), true);
		AppData.homework(app, subject, AppData.today(), false);
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		db.updateHuiswerkKlaar(1, 1);
		remind(db, 1, 1200);
		remind(db, 2, 1300);
		remind(db, 3, 1400);
		db.close();
		HomeWorkUtils.sendRefreshAlarmBroadcast(app);
		ShadowLooper.idleMainLooper();
		// the done homework at 12:00 is passed over; a test is reminded of however it is marked
		fire(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY, 1300);
		assertEquals(1, notes.size());
		assertEquals("HW_PREF_STARTSCHERM_TOETS", shadowOf(note(2).contentIntent).getSavedIntent().getAction());
		// the next one is armed; the user then deletes that homework item
		assertEquals(1400, armedAt(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY));
		EditHuiswerk edit = Robolectric.buildActivity(EditHuiswerk.class, new Intent(app, EditHuiswerk.class).putExtra("_id", 3)).setup().get();
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.menuDelete));
		ShadowLooper.idleMainLooper();
		fire(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY, 1400);
		assertEquals(1, notes.size());
		assertNull(alarm(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY));
	}

	@Test
	public void nextLessonNotificationShowsSubjectRoomAndTimes() throws Exception {
		seed();
		prefs().putBoolean("HW_PREF_NOTIFY_LESSON", true).putInt("HW_PREF_NOTIFY_LESSON_BEFORE", 10).commit();
		HomeWorkUtils.sendRefreshAlarmBroadcast(app);
		ShadowLooper.idleMainLooper();
		fire(HuisWerkAlarmReceiver.NEXTLESSON_NOTIFY, 820);
		Notification n = fixedNote(1);
		assertEquals(HomeWorkUtils.CHANNEL_ID, n.getChannelId());
		String t = text(n);
		String begin = HomeWorkUtils.formatTimeFromIntWithContext(app, 830);
		assertTrue(t, t.startsWith(begin + " -> B12|") && t.contains("Wiskunde") && t.contains(begin + " - " + HomeWorkUtils.formatTimeFromIntWithContext(app, 920)));
		// armed again for the next lesson, Engels at 9:25
		assertEquals(915, armedAt(HuisWerkAlarmReceiver.NEXTLESSON_NOTIFY));
		// switched off in the settings: the pending one is removed
		prefs().putBoolean("HW_PREF_NOTIFY_LESSON", false).commit();
		HomeWorkUtils.sendRefreshAlarmBroadcast(app);
		ShadowLooper.idleMainLooper();
		assertNull(alarm(HuisWerkAlarmReceiver.NEXTLESSON_NOTIFY));
	}

	@Test
	public void lessonEndNotification() throws Exception {
		seed();
		prefs().putBoolean("HW_PREF_NOTIFY_LESSON_END", true).putInt("HW_PREF_NOTIFY_LESSON_BEFORE_END", 3).commit();
		HomeWorkUtils.sendRefreshAlarmBroadcast(app);
		ShadowLooper.idleMainLooper();
		fire(HuisWerkAlarmReceiver.ENDLESSON_NOTIFY, 917);
		String t = text(fixedNote(2));
		assertTrue(t, t.startsWith(app.getString(R.string.lessonEndPrefix) + " " + app.getString(R.string.lessonEndSuffix) + "|")
				&& t.contains("Wiskunde") && t.endsWith(HomeWorkUtils.formatTimeFromIntWithContext(app, 920)));
		assertEquals(1012, armedAt(HuisWerkAlarmReceiver.ENDLESSON_NOTIFY));
	}

	@Test
	public void silentDuringLessonsRestoresSavedRingerMode() throws Exception {
		seed();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		prefs().putBoolean("HW_PREF_SILENTMODE", true).putBoolean("HW_PREF_SILENTUNDO", true)
				.putInt("HW_PREF_SILENTBEFORE", 5).putInt("HW_PREF_SILENTAFTER", 2).commit();
		// what the silent settings screen sends when it closes
		HuisWerkMain.requestPrefsAndRingerRefresh(app);
		ShadowLooper.idleMainLooper();
		// the 5 minute break is too short to restore in; the 30 minute one is not
		assertEquals(1017, armedAt(HuisWerkAlarmReceiver.RINGER_MODE_NORMAL));
		// daily check tomorrow at 01:00
		assertEquals(100, armedAt(HuisWerkAlarmReceiver.REFRESH_RINGER));
		// without notification-policy access the ringer stays and the access screen opens
		fire(HuisWerkAlarmReceiver.RINGER_MODE_SILENT, 825);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		notes.setNotificationPolicyAccessGranted(true);
		fire(HuisWerkAlarmReceiver.RINGER_MODE_SILENT, 920);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		fire(HuisWerkAlarmReceiver.RINGER_MODE_NORMAL, 1017);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(1040, armedAt(HuisWerkAlarmReceiver.RINGER_MODE_SILENT));
	}

	private void boot() {
		app.sendBroadcast(new Intent(HuisWerkAlarmReceiver.BOOT_COMPLETED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bootCompletedArmsEverythingAgain() {
		prefs().putBoolean("HW_PREF_NOTIFY_LESSON", true).putBoolean("HW_PREF_NOTIFY_LESSON_END", true)
				.putBoolean("HW_PREF_SILENTMODE", true).putBoolean("HW_PREF_SILENTUNDO", true).commit();
		// an empty database: only the nightly backup and the daily ringer check
		boot();
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(2300, armedAt(HuisWerkAlarmReceiver.HUISWERK_BACKUP));
		assertEquals(100, armedAt(HuisWerkAlarmReceiver.REFRESH_RINGER));
		seed();
		AppData.homework(app, subject, AppData.today(), false);
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		remind(db, 1, 1800);
		db.close();
		boot();
		assertEquals(1800, armedAt(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY));
		assertEquals(825, armedAt(HuisWerkAlarmReceiver.NEXTLESSON_NOTIFY));
		assertEquals(915, armedAt(HuisWerkAlarmReceiver.ENDLESSON_NOTIFY));
		assertEquals(830, armedAt(HuisWerkAlarmReceiver.RINGER_MODE_SILENT));
		assertEquals(920, armedAt(HuisWerkAlarmReceiver.RINGER_MODE_NORMAL));
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(HomeWorkUtils.CHANNEL_ID));
	}

	@Test
	public void changedDataAndSettingsRearmFromCurrentState() {
		seed();
		prefs().putBoolean("HW_PREF_NOTIFY_LESSON", true).putBoolean("HW_PREF_SILENTMODE", true).commit();
		boot();
		assertEquals(825, armedAt(HuisWerkAlarmReceiver.NEXTLESSON_NOTIFY));
		// the first lesson is cancelled, as the day view does it, which sends the refreshes
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		db.insertRoosterLes(period, -99, 1, 830, 920, subject, "", AppData.today(), "", "", "");
		db.close();
		HuisWerkMain.refreshAllWidgets(app);
		HuisWerkMain.requestPrefsAndRingerRefresh(app);
		ShadowLooper.idleMainLooper();
		assertEquals(920, armedAt(HuisWerkAlarmReceiver.NEXTLESSON_NOTIFY));
		assertEquals(925, armedAt(HuisWerkAlarmReceiver.RINGER_MODE_SILENT));
		// settings changed: FORCE_READ_PREFS makes the ringer refresh read them again
		prefs().putInt("HW_PREF_SILENTBEFORE", 10).commit();
		HuisWerkMain.requestPrefsAndRingerRefresh(app);
		ShadowLooper.idleMainLooper();
		assertEquals(915, armedAt(HuisWerkAlarmReceiver.RINGER_MODE_SILENT));
		prefs().putBoolean("HW_PREF_SILENTMODE", false).commit();
		HuisWerkMain.requestPrefsAndRingerRefresh(app);
		ShadowLooper.idleMainLooper();
		assertNull(alarm(HuisWerkAlarmReceiver.RINGER_MODE_SILENT));
		assertNull(alarm(HuisWerkAlarmReceiver.REFRESH_RINGER));
	}

	private File[] waitFor(File dir, int count) throws Exception {
		for (int i = 0; i < 100 && (dir.listFiles() == null || dir.listFiles().length < count); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		return dir.listFiles();
	}

	@Test
	public void nightlyDriveBackupUploadsChangedDatabaseOnly() throws Exception {
		seed();
		File drive = Files.createTempDirectory("drive").toFile();
		System.setProperty("drive.dir", drive.getPath());
		try {
			prefs().putBoolean("HW_PREF_BACKUP_DRIVE_AUTO", true).putString("HW_PREF_DRIVE_BACKUP_ACCOUNT", "leerling@example.org").commit();
			HomeWorkUtils.sendRefreshAlarmBroadcast(app);
			ShadowLooper.idleMainLooper();
			fire(HuisWerkAlarmReceiver.HUISWERK_BACKUP, 2300);
			File space = new File(drive, "leerling@example.org/drive");
			File[] files = waitFor(space, 2);
			assertEquals(2, files.length);
			String props = new String(Files.readAllBytes((files[0].getName().endsWith(".properties") ? files[0] : files[1]).toPath()));
			assertTrue(props, props.contains("HomeWork" + Calendar.getInstance().get(Calendar.YEAR) + "_"));
			// armed for tomorrow 23:00; the database has not changed since, so nothing is uploaded
			assertEquals(2300, armedAt(HuisWerkAlarmReceiver.HUISWERK_BACKUP));
			fire(HuisWerkAlarmReceiver.HUISWERK_BACKUP, 2300);
			assertEquals(2, waitFor(space, 3).length);
			// the database changes but Drive can't store the file: the user is told
			AppData.homework(app, subject, AppData.today(), false);
			deleteTree(space);
			Files.write(space.toPath(), new byte[1]);
			fire(HuisWerkAlarmReceiver.HUISWERK_BACKUP, 2300);
			for (int i = 0; i < 100 && notes.size() == 0; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(HomeWorkUtils.CHANNEL_ID, fixedNote(3).getChannelId());
			assertTrue(text(fixedNote(3)).startsWith(app.getString(R.string.backupFailedTitle)));
		} finally {
			System.clearProperty("drive.dir");
			deleteTree(drive);
		}
	}

	private static void deleteTree(File f) {
		File[] list = f.listFiles();
		if (list != null)
			for (File c : list)
				deleteTree(c);
		f.delete();
	}
}
