/*
 * Drives the backup, export, restore, Drive and sync screens the way a user and the system would,
 * then checks the database, preferences, broadcasts and files they leave behind. Each test starts
 * from one seeded subject with a lesson and homework today, the release code written by
 * migrateDatabase, and an emptied FileProvider path cache. Activities a screen starts for a result
 * are answered by helpers: fileDialog runs the real FileDialog, signIn echoes the request, and
 * pick hands back a content URI. Work that finishes off the main thread is awaited with until,
 * which polls while idling the main looper.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Backup to and restore from a file, export, opening a backup from another app, Google
 * Drive (on the stand-ins in stubs/, whose Drive is a folder in the app's files), the bundled
 * backups, the automatic Drive backup and cloud sync, driven as the user and the system drive
 * BackupRestore, FileDialog, InstellingenBackup and InstellingenSync.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private Application app;
	/**
	 * Folder from HomeWorkUtils.getBackupDir; backup() writes here and the tests expect FileDialog
	 * to list these files by name, such as thuis.backup.
	 */
	private java.io.File dir;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps its folders per authority for the process; each test has new folders
		java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is read with get(null), so it is a static field; setAccessible lets reflection
		// read it whatever its access modifier.
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		app = RuntimeEnvironment.getApplication();
		// After the seed, subjects() counts 1; tests that add Engels expect 2 until a restore
		// brings the count back to 1.
		AppData.seed(app, "Wiskunde");
		// the app's start writes the release code (relnotes) that a restore checks
		new HuiswerkDbHelper(app).migrateDatabase(app);
		dir = new java.io.File(HomeWorkUtils.getBackupDir(app));
	}

	private BackupRestore open(Intent intent) {
		BackupRestore a = Robolectric.buildActivity(BackupRestore.class, intent).setup().get();
		// setup() runs create, start and resume; idling then runs work the screen posted while
		// opening, so the returned activity has settled.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Runs the FileDialog the screen asked for: types a name and saves, or taps a listed file. */
	private Intent fileDialog(IntentForResult req, String name, String pick) {
		// A new FileDialog is built from the screen's request intent, so it sees the same extras
		// the screen set.
		FileDialog fd = Robolectric.buildActivity(FileDialog.class, req.intent).setup().get();
		if (name != null) {
			((EditText) fd.findViewById(R.id.fileDialogName)).setText(name);
			fd.findViewById(R.id.fileDialogSave).performClick();
		} else {
			ListView list = fd.findViewById(R.id.fileDialogList);
			// Every row whose item equals pick is clicked, with the position also passed as id; if
			// no row matches, nothing is clicked and the result is null.
			for (int i = 0; i < list.getCount(); i++)
				if (list.getItemAtPosition(i).equals(pick))
					list.performItemClick(null, i, i);
		}
		// The dialog only finishes on an accepted choice; a null return means it stayed open, as
		// with a blank name.
		return fd.isFinishing() ? shadowOf(fd).getResultIntent() : null;
	}

	/** Clicks a button and answers the FileDialog it opens. */
	private void viaFileDialog(BackupRestore a, int button, String name, String pick) {
		// The request has to be read after the click that starts it; RESULT_OK is delivered even
		// when fileDialog returns null.
		a.findViewById(button).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, fileDialog(req, name, pick));
		ShadowLooper.idleMainLooper();
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		// ok keeps the value of the last check; after at most 300 rounds of a 10 ms sleep, about
		// three seconds, the loop gives up. The sleep lets background threads advance and idling
		// runs the callbacks they post to the main thread.
		for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test when the condition never held within those rounds.
		assertTrue(ok);
	}

	/** The dialog with this title, once it shows. */
	private static AlertDialog dialog(String title) throws InterruptedException {
		// The latest dialog is fetched afresh on each poll since a newer one may replace it;
		// String.valueOf turns a missing title into the text null, so the compare never throws.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling runs the work the button's listener posted before the caller checks results.
		ShadowLooper.idleMainLooper();
	}

	private void confirmRestore() throws InterruptedException {
		// Every restore in these tests first shows this warning, titled with the app name and
		// holding restoreWarning; the positive button goes ahead.
		AlertDialog warning = dialog(app.getString(R.string.app_name));
		assertEquals(app.getString(R.string.restoreWarning), message(warning));
		click(warning, AlertDialog.BUTTON_POSITIVE);
	}

	private int subjects() {
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		// Counts all subject rows; the name order has no effect on the count.
		int n = db.getVakkenSorted(HuiswerkDbHelper.VakCursor.VakSortOrder.naam).getCount();
		db.close();
		return n;
	}

	/** A backup the way "Backup maken" writes one: preferences stored in the database, then copied. */
	private java.io.File backup(String name) throws Exception {
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		// Storing preferences first puts the current settings into the copy, so a later restore
		// brings them back along with the data.
		db.storePreferences(app);
		db.backupDatabase(new java.io.File(dir, name).getPath());
		return new java.io.File(dir, name);
	}

	/** The sign-in screen of the stand-in hands its intent back as the result. */
	private static void signIn(Activity a) {
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The request intent itself comes back as the result data; afterwards the tests find the
		// same test account signed in every time.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, req.intent);
		ShadowLooper.idleMainLooper();
	}

	/** The picker (here the Drive's or the phone's documents) answers a file as a document. */
	private Uri pick(Activity a, java.io.File f) throws Exception {
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// Fails unless the screen asked for a document with ACTION_OPEN_DOCUMENT.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, req.intent.getAction());
		// The file is served as a content URI whose query gives its name and size and whose stream
		// is the file's bytes.
		Uri uri = AppData.document(app, f);
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return uri;
	}

	/** The names of the files on the signed-in account's Drive, and the file of one of them. */
	private List<String> drive(String space) throws Exception {
		List<String> names = new ArrayList<>();
		// Files sit under drive, then the Drive backup account, then space, in the app's files; a
		// missing folder gives null and so an empty list.
		java.io.File[] files = new java.io.File(app.getFilesDir(), "drive/" + HomeWorkUtils.getDriveBackupAccount(app) + "/" + space).listFiles();
		for (java.io.File f : files == null ? new java.io.File[0] : files) {
			if (!f.getName().endsWith(".properties"))
				continue;
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
			// Each .properties file describes one Drive file, e.g. the backup folder reads
			// HomeWork Backup in root.
			names.add(p.getProperty("name") + " in " + p.getProperty("parents"));
		}
		// Sorted so a listing can be compared as a fixed string whatever order the folder returns.
		Collections.sort(names);
		return names;
	}

	private static void clickPref(PreferenceActivity pa, String key) {
		PreferenceScreen ps = pa.getPreferenceScreen();
		// Taps the row whose preference key matches through the screen's own item-click path; an
		// unknown key taps nothing.
		for (int i = 0; i < ps.getRootAdapter().getCount(); i++)
			if (key.equals(((android.preference.Preference) ps.getRootAdapter().getItem(i)).getKey()))
				ps.onItemClick(pa.getListView(), null, i, 0);
		ShadowLooper.idleMainLooper();
	}

	private android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void backupToFileAsksANameAndWritesTheDatabaseWithItsSettings() throws Exception {
		BackupRestore a = open(new Intent());
		// Despite its id, this button opens the file dialog that asks a name for a new backup.
		a.findViewById(R.id.localRestoreButton).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// no name typed: the dialog stays and says so
		assertNull(fileDialog(req, " ", null));
		// thuis is saved as thuis.backup in dir; the info dialog shows that path, which the test
		// then opens read-only as SQLite.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, fileDialog(req, "thuis", null));
		ShadowLooper.idleMainLooper();
		AlertDialog info = dialog(app.getString(R.string.info));
		assertEquals(new java.io.File(dir, "thuis.backup").getPath(), message(info));
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(message(info), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(1, db.rawQuery("SELECT * FROM vakken WHERE naam = 'Wiskunde'", null).getCount());
			assertEquals(4, db.rawQuery("SELECT * FROM preferences", null).getCount());
		}
	}

	@Test
	public void restoreFromFileReplacesTheDataAndABadFileIsRolledBack() throws Exception {
		backup("thuis.backup");
		// A second subject and a changed setting mark the state a restore has to replace.
		AppData.subject(app, "Engels");
		prefs().edit().putInt("HW_PREF_NUMHOURS", 6).commit();
		BackupRestore a = open(new Intent());
		// "No" leaves everything as it is
		viaFileDialog(a, R.id.importButton, null, "thuis.backup");
		click(dialog(app.getString(R.string.app_name)), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, subjects());
		viaFileDialog(a, R.id.importButton, null, "thuis.backup");
		confirmRestore();
		dialog(app.getString(R.string.info));
		assertEquals(1, subjects());
		// 10 is the value stored when the backup was written, undoing the 6 set afterwards.
		assertEquals(10, prefs().getInt("HW_PREF_NUMHOURS", 0));
		// A successful restore sends the REFRESH_RINGER broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "alsavia.huiswerk.REFRESH_RINGER".equals(i.getAction())));
		// a file that is no backup: the data stays and the error is shown
		AppData.subject(app, "Engels");
		// Plain text, not SQLite; the restore reports illegal db version and leaves both subjects
		// in place.
		Files.write(new java.io.File(dir, "kapot.backup").toPath(), "geen database".getBytes());
		viaFileDialog(a, R.id.importButton, null, "kapot.backup");
		confirmRestore();
		assertEquals("illegal db version (<0)", message(dialog(app.getString(R.string.error))));
		assertEquals(2, subjects());
	}

	@Test
	public void exportSharesTheChosenBackupWithATextSummary() throws Exception {
		backup("thuis.backup");
		BackupRestore a = open(new Intent());
		viaFileDialog(a, R.id.exportButton, null, "thuis.backup");
		Intent[] chooser = new Intent[1];
		// A one-slot array lets the lambda keep the intent; each poll pops the next started
		// activity until a chooser shows up.
		until(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The backup is shared through the FileProvider authority under the backup path, not as a
		// plain file.
		assertEquals("content://alsavia.huiswerk.fileprovider/backup/thuis.backup", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The summary carries the seeded subject, its homework text and today's lesson with room
		// and teacher from AppData.
		assertTrue(text, text.contains("Wiskunde \n") && text.contains("Opgaven 1 tot 5"));
		assertTrue(text, text.contains("B12 Wiskunde (De Vries)"));
	}

	@Test
	public void openingAFileFromAnotherAppRestoresABackupAndRefusesOtherFiles() throws Exception {
		java.io.File notes = new java.io.File(dir, "notities.txt");
		Files.write(notes.toPath(), "x".getBytes());
		BackupRestore a = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes)));
		AlertDialog refused = dialog(app.getString(R.string.app_name));
		assertEquals(app.getString(R.string.notBackupFile), message(refused));
		click(refused, AlertDialog.BUTTON_POSITIVE);
		// Pressing the positive button on the refusal closes the screen.
		assertTrue(a.isFinishing());
		// a .backup file with a space in its name (a file URI, which encodes the space)
		Uri week = Uri.fromFile(backup("Week 51.backup"));
		AppData.subject(app, "Engels");
		open(new Intent(Intent.ACTION_VIEW, week));
		confirmRestore();
		dialog(app.getString(R.string.info));
		assertEquals(1, subjects());
		// a .backup file shared by another app (a content URI)
		Uri uri = FileProvider.getUriForFile(app, app.getString(R.string.fileProviderAuthority), backup("thuis.backup"));
		// Registering the stream lets the content resolver serve the backup's bytes for the
		// FileProvider URI.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(new java.io.File(dir, "thuis.backup")));
		AppData.subject(app, "Engels");
		open(new Intent(Intent.ACTION_VIEW, uri));
		confirmRestore();
		dialog(app.getString(R.string.info));
		assertEquals(1, subjects());
	}

	@Test
	public void driveSignInBackupShareRestoreAndSignOut() throws Exception {
		BackupRestore a = open(new Intent());
		a.findViewById(R.id.backupButton).performClick();
		// The backup button asks for a Drive account first; only after sign-in does the name
		// dialog show and the account button appear.
		signIn(a);
		// the name dialog: ".backup" is added to the name typed
		AlertDialog name = dialog(app.getString(R.string.backupNameTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.accountButton).getVisibility());
		((EditText) shadowOf(name).getView()).setText("Proefwerkweek");
		click(name, AlertDialog.BUTTON_POSITIVE);
		// .backup is appended to the typed name.
		assertEquals("Proefwerkweek.backup", message(dialog(app.getString(R.string.info))));
		String folder = HomeWorkUtils.getDriveBackupFolderId(app);
		// The first Drive backup also creates a HomeWork Backup folder in root and stores the file
		// in it by folder id.
		assertEquals("[HomeWork Backup in root, Proefwerkweek.backup in " + folder + "]", drive("drive").toString());
		// share a local backup to the Drive
		java.io.File local = backup("thuis.backup");
		a.findViewById(R.id.shareButton).performClick();
		pick(a, local);
		// Sharing finishes in the background, so the test waits until the file appears, and a
		// shared backup lands in root rather than in the backup folder.
		until(() -> {
			try {
				return drive("drive").contains("thuis.backup in root");
			} catch (Exception e) {
				return false;
			}
		});
		// restore the backup from the Drive
		AppData.subject(app, "Engels");
		java.io.File onDrive = null;
		// The Drive folder keeps each file's data in a file without a dot next to its .properties;
		// the one whose size equals the local backup is the shared copy.
		for (java.io.File f : new java.io.File(app.getFilesDir(), "drive/leerling@gmail.com/drive").listFiles())
			if (Files.size(f.toPath()) == local.length() && !f.getName().contains("."))
				onDrive = f;
		a.findViewById(R.id.restoreButton).performClick();
		pick(a, onDrive);
		confirmRestore();
		dialog(app.getString(R.string.info));
		assertEquals(1, subjects());
		// sign out: the account goes and a new sign-in starts, which is cancelled here
		a.findViewById(R.id.accountButton).performClick();
		ShadowLooper.idleMainLooper();
		// Signing out hides the account button and starts a new sign-in.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.accountButton).getVisibility());
		IntentForResult again = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		// Cancelling that sign-in leaves no dialog showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void driveFailuresShowTheirErrors() throws Exception {
		BackupRestore a = open(new Intent());
		// a sign-in that names no account
		a.findViewById(R.id.backupButton).performClick();
		// A sign-in result that names no account makes the screen show a connection-failure toast.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect with Google Drive"));
		// the Drive can't store files
		a.findViewById(R.id.backupButton).performClick();
		signIn(a);
		java.io.File space = new java.io.File(app.getFilesDir(), "drive/leerling@gmail.com/drive");
		// Waits until sign-in has put something into the Drive folder, then swaps the folder for a
		// one-byte file so nothing can be created in it.
		until(() -> space.list() != null && space.list().length > 0);
		for (java.io.File f : space.listFiles())
			f.delete();
		space.delete();
		Files.write(space.toPath(), new byte[1]);
		// The name dialog is confirmed without typing a name.
		click(dialog(app.getString(R.string.backupNameTitle)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(message(dialog(app.getString(R.string.error))).startsWith("Cannot create"));
		a.findViewById(R.id.shareButton).performClick();
		pick(a, backup("thuis.backup"));
		// Sharing reports the same create failure in a dialog titled SHARE FAILED.
		assertTrue(message(dialog("SHARE FAILED")).startsWith("Cannot create"));
	}

	@Test
	public void bundledBackupsArriveWhenTheScreenOpensAndRestore() throws Exception {
		BackupRestore a = open(new Intent());
		// Opening the screen alone has put the bundled Reset.backup into the backup folder.
		assertTrue(new java.io.File(dir, "Reset.backup").exists());
		viaFileDialog(a, R.id.importButton, null, "Demo.backup");
		confirmRestore();
		dialog(app.getString(R.string.info));
		// The demo data holds five subjects and marks the day checked below as a holiday.
		assertEquals(5, subjects());
		Calendar christmas = Calendar.getInstance();
		christmas.set(2026, Calendar.DECEMBER, 28);
		assertTrue(SchoolDays.isHoliday(christmas));
		viaFileDialog(a, R.id.importButton, null, "Reset.backup");
		confirmRestore();
		dialog(app.getString(R.string.info));
		// Reset leaves no subjects at all.
		assertEquals(0, subjects());
	}

	@Test
	public void backupSettingsSignInBacksUpAtOnceAndTheNightlyBackupUsesThatAccount() throws Exception {
		InstellingenBackup ib = Robolectric.buildActivity(InstellingenBackup.class).setup().get();
		CheckBoxPreference auto = (CheckBoxPreference) ib.findPreference("HW_PREF_BACKUP_DRIVE_AUTO");
		// Automatic backup can't be switched on before an account is chosen.
		assertFalse(auto.isEnabled());
		// a cancelled sign-in changes nothing
		clickPref(ib, "HW_PREF_DRIVE_BACKUP_ACCOUNT");
		shadowOf(ib).receiveResult(shadowOf(ib).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in leaves the backup account empty.
		assertEquals("", HomeWorkUtils.getDriveBackupAccount(app));
		clickPref(ib, "HW_PREF_DRIVE_BACKUP_ACCOUNT");
		signIn(ib);
		assertEquals("leerling@gmail.com", ib.findPreference("HW_PREF_DRIVE_BACKUP_ACCOUNT").getSummary());
		// Signing in backs up at once: one file in root named HomeWork followed by a date and four
		// digits of time.
		until(() -> {
			try {
				return drive("drive").toString().matches("\\[HomeWork\\d{4}_\\d\\d_\\d\\d-\\d{4}\\.backup in root]");
			} catch (Exception e) {
				return false;
			}
		});
		clickPref(ib, "HW_PREF_BACKUP_DRIVE_AUTO");
		assertTrue(prefs().getBoolean("HW_PREF_BACKUP_DRIVE_AUTO", false));
		// With automatic backup on, the account can no longer be changed.
		assertFalse(ib.findPreference("HW_PREF_DRIVE_BACKUP_ACCOUNT").isEnabled());
		// the data changes; the nightly alarm backs it up to the same account
		Thread.sleep(1100);
		AppData.subject(app, "Engels");
		// The nightly alarm's broadcast is sent straight to the receiver; success is a second file
		// on the same account's Drive.
		app.sendBroadcast(new Intent(HuisWerkAlarmReceiver.HUISWERK_BACKUP).setClass(app, HuisWerkAlarmReceiver.class));
		until(() -> {
			try {
				return drive("drive").size() == 2;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void syncSettingsSignInLookForTheSyncFileAndTakeInASyncedDatabase() throws Exception {
		InstellingenSync is = Robolectric.buildActivity(InstellingenSync.class).setup().get();
		// Sync stays disabled until a Drive account is chosen.
		assertFalse(is.findPreference("HW_PREF_CLOUD_SYNC").isEnabled());
		clickPref(is, "HW_PREF_DRIVE_ACCOUNT");
		signIn(is);
		assertEquals("leerling@gmail.com", HomeWorkUtils.getDriveAccount(app));
		assertTrue(is.findPreference("HW_PREF_CLOUD_SYNC").isEnabled());
		// another device's sync file in the Drive's app folder
		SyncHelper.getDriveService2(app).files().create(new File().setName("FlexR.sync").setMimeType("flexr/sync").setParents(Collections.singletonList("appDataFolder")),
				new InputStreamContent("flexr/sync", new ByteArrayInputStream(new byte[] {1}))).execute();
		clickPref(is, "HW_PREF_CLOUD_SYNC");
		// The lookup logs under the HwSync tag once it finds the file.
		until(() -> ShadowLog.getLogsForTag("HwSync").stream().anyMatch(l -> l.msg.startsWith("DoFindSyncFile() found FlexR.sync")));
		// once the lookup has reached the Drive, sync is on and the account is locked
		until(() -> prefs().getBoolean("HW_PREF_CLOUD_SYNC", false));
		assertFalse(is.findPreference("HW_PREF_DRIVE_ACCOUNT").isEnabled());
		// a synced database put where restoreSyncDb takes it in
		HuiswerkDbHelper db = new HuiswerkDbHelper(app);
		try (InputStream in = app.getAssets().open("Demo.backup")) {
			Files.copy(in, new java.io.File(db.getTempPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		db.close();
		// With the flag set, the database opened by subjects() takes in the temp copy, so the
		// count becomes the demo's five subjects.
		HuiswerkDbHelper.restoreRequested = true;
		assertEquals(5, subjects());
		// Taking in the synced database records a last sync time, which a newly built settings
		// screen shows in its summary.
		assertTrue(HomeWorkUtils.getLastDriveSync(app) > 0);
		is = Robolectric.buildActivity(InstellingenSync.class).setup().get();
		assertTrue(is.findPreference("HW_PREF_CLOUD_SYNC").getSummary().toString().startsWith(app.getString(R.string.LAST_SYNC_LABEL)));
	}
}
