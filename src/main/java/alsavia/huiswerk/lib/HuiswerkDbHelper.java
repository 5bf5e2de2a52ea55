package alsavia.huiswerk.lib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extends SQLiteOpenHelper for the database named huiswerk at schema version 12. The first
 * getReadableDatabase or getWritableDatabase call creates the file through onCreate or steps it up
 * through onUpgrade, and the helper then keeps that one connection open until close() is called.
 */
public class HuiswerkDbHelper extends SQLiteOpenHelper {
	/**
	 * Used for shared preferences, string resources, the content resolver and the package manager,
	 * and handed to the nested helpers that restoreSyncDb constructs.
	 */
	private final Context context;

	/**
	 * Runs each non-blank entry as its own execSQL call, because execSQL takes one statement at a
	 * time. Callers split their scripts on newlines, so each statement of a script must fit on one
	 * line. A failing statement throws SQLException and the remaining entries are not run.
	 */
	private void execStatements(SQLiteDatabase db, String[] statements) {
		for (String statement : statements) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	/**
	 * Read and cleared by the first constructor: when true, the next HuiswerkDbHelper(Context)
	 * replaces the live database with the synced copy before it returns.
	 */
	public static boolean restoreRequested;

	/**
	 * The super call only records name and version and does not open the file; opening happens on
	 * the first getReadableDatabase or getWritableDatabase.
	 */
	public HuiswerkDbHelper(Context context) {
		super(context, "huiswerk", null, 12);
		this.context = context;
		// With write-ahead logging off, committed data lives in the main database file, which is
		// the single file that backupDatabase and copyStreamToDatabase copy.
		setWriteAheadLoggingEnabled(false);

		// restore a synced database if requested
		if (restoreRequested) {
			// The flag is cleared before restoreSyncDb runs, because restoreSyncDb constructs
			// several helpers with this same constructor; with the flag still set, each of them
			// would start the restore again.
			restoreRequested = false;
			restoreSyncDb();
		}

		// The static flag makes the first day of the week load from preferences once per process,
		// shared by every helper; ensureFirstDayLoaded does the same check.
		if (!HuiswerkDbHelper.firstDayLoaded) {
			loadFirstDayOfWeek(context);
			HuiswerkDbHelper.firstDayLoaded = true;
		}
	}

	/**
	 * Replaces the live database with the synced copy at getTempPath(), in this order. First the
	 * live file is copied to getBackupPath(). Then the temp file overwrites the live file, and the
	 * new file is opened and its release code and subjects are read as a check. If the copy fails
	 * or that check throws, the backup is copied back and the method returns. Only after a passing check are
	 * preferences, the last sync time and holidays taken from the new database and widgets
	 * refreshed.
	 */
	private void restoreSyncDb() {
		Log.e("HwSync", "RestoreSyncDb begin");
		// create backup of existing database
		try {
			Log.e("HwSync", "make rescue backup");
			// A separate helper is used because backupDatabase closes the helper it runs on. A
			// failure here is only logged and the copy below still goes ahead.
			HuiswerkDbHelper myhsrh = new HuiswerkDbHelper(context);
			String dbBack = myhsrh.getBackupPath();
			myhsrh.backupDatabase(dbBack);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("HwSync", "WriteDbRest failed " + e1.getMessage());
		}

		// copy the new database to the huiswerk database
		boolean copied = false;
		try {
			Log.e("HwSync", "Restore temporary sync db to real db");
			HuiswerkDbHelper myhsrh = new HuiswerkDbHelper(context);
			// getTempPath is the live database path plus -temp, so the synced file must already be
			// in place next to the live database.
			String dbTemp = myhsrh.getTempPath();
			// restoreDatabase throws FileNotFoundException before the live file is touched when
			// the temp file is missing, which leaves copied false.
			myhsrh.restoreDatabase(dbTemp);
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// check if new database is ok
		try {
			// A failed copy takes the rescue restore below as well.
			if (!copied)
				throw new IOException("Sync db not copied");
			Log.e("HwSync", "open db ");
			// A fresh helper opens the copied file; opening runs onUpgrade when the file carries
			// an older schema version, and a file SQLite cannot read throws here and lands in the
			// catch below.
			HuiswerkDbHelper h = new HuiswerkDbHelper(context);
			Log.e("HwSync", "get db version");
			// Reading relnotes and then the subject list is the actual check: either query throws
			// an SQLiteException when its table is missing from the copied file.
			Log.e("HwSync", "db version: " + h.getRelCodeOrDefault());
			VakCursor csVak;
			csVak = h.getVakkenSorted(VakCursor.VakSortOrder.naam);
			if (csVak != null) {
				Log.e("HwSync", "nr subjects: " + csVak.getCount());
				csVak.moveToFirst();
				csVak.close();
			}
			h.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("HwSync", "Sync db not OK ");
			// restore rescue backup
			try {
				Log.e("HwSync", "restore rescue backup");
				HuiswerkDbHelper myhsrh = new HuiswerkDbHelper(context);
				String dbBack = myhsrh.getBackupPath();
				// Copies beforelastsync.backup back over the live file; a failure here is printed
				// and the method still returns without touching preferences or widgets.
				myhsrh.restoreDatabase(dbBack);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.e("HwSync", "RestoreSyncDb end");
			return;
		}

		HuiswerkDbHelper h;
		// This helper opens the restored database, so the preferences, modification time and
		// holidays read below come from the synced copy.
		h = new HuiswerkDbHelper(context);

		// Writes the preference rows stored inside the restored database back into the default
		// shared preferences.
		h.restorePreferences(context.getApplicationContext());

		// The restored file's modification time, in milliseconds since the epoch, is stored as the
		// last sync time.
		HomeWorkUtils.setLastDriveSync(context, h.getDatabaseLastModified());

		// Holidays are loaded from the restored database through SchoolDays.loadHolidays before
		// the helper is closed.
		SchoolDays.loadHolidays(h);

		// Closed before the widget refresh, so later code opens its own helper on the restored
		// file.
		h.close();

		Log.e("HwSync", "Set LastSyncedTimestamp: " + HomeWorkUtils.getLastDriveSync(context));

		// refresh widget and notification
		HuisWerkMain.refreshAllWidgets(context);
		// Widgets and the preference and ringer refresh are requested only on the success path,
		// after the restored data is in place.
		HuisWerkMain.requestPrefsAndRingerRefresh(context);

		HomeWorkUtils.isGoogleSyncEnabled(context);
		Log.e("HwSync", "RestoreSyncDb end");

	}

	// ------------------------------------------------------
	// -- DB Backup --
	// ------------------------------------------------------

	public void backupDatabase(String fileName) throws IOException {
		// Copies the live database file byte for byte to fileName, overwriting any file there.
		// getDatabasePath opens the database to learn its path, and close() then releases that
		// connection so nothing writes to the file during the copy; the next query on this helper
		// reopens it. Both streams are closed in finally blocks, so a failed read or write still
		// releases them.
		Log.e("HOMEWORK", "backupDataBase");
		String dbPath = this.getDatabasePath();
		String dbBack = fileName;

		close();
		File newdb = new File(dbPath);
		// The modification time is read only for the log line below.
		Date lastModified = new Date(newdb.lastModified());
		Log.e("AAA", lastModified.toLocaleString());
		FileInputStream inStream = new FileInputStream(dbPath);
		try {
			OutputStream myOutput = new FileOutputStream(dbBack);
			try {
				// Transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the file, which ends the loop; each pass writes
				// only the length bytes that were filled, so the last partial buffer is copied
				// exactly.
				while ((length = inStream.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myOutput.flush();
			} finally {
				myOutput.close();
			}
		} finally {
			inStream.close();
		}
	}

	/**
	 * Returns the huiswerkboek row whose _id equals j. The _id is supplied by the caller in
	 * insertHuiswerkBoek rather than generated, so this lookup uses the id chosen at insert time.
	 */
	public HuiswerkBoekCursor getHuiswerkBoek(long j) {
		String sqlQuery = String.format(Locale.US, "SELECT _id, boek FROM huiswerkboek WHERE _id = %d ", j);

		SQLiteDatabase db = this.getReadableDatabase();

		HuiswerkBoekCursor cs = (HuiswerkBoekCursor) db.rawQueryWithFactory(new HuiswerkBoekCursor.HuiswerkBoekCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	// Update Preferences

	public void storePreferences(Context context) {
		// Replaces the preferences table with a snapshot of four shared preferences, so they
		// travel inside a copied database and restorePreferences can put them back. Missing
		// preferences are stored with the defaults 2, 5, 10 and "1". The three ints go in ivalue
		// with an empty strvalue, and the string goes in strvalue with ivalue 0. The delete and
		// the four inserts are separate statements without a transaction.
		deletePreferences();
		// Write new preferences locally
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		insertPreference("HW_PREF_FSDOW", "", prefs.getInt("HW_PREF_FSDOW", 2));
		insertPreference("HW_PREF_NUMDAYS", "", prefs.getInt("HW_PREF_NUMDAYS", 5));
		insertPreference("HW_PREF_NUMHOURS", "", prefs.getInt("HW_PREF_NUMHOURS", 10));
		insertPreference("HW_PREF_FIRSTLESSON_STRING", prefs.getString("HW_PREF_FIRSTLESSON_STRING", "1"), 0);

	}

	/**
	 * Removes every stored preference row; a failure is logged, and the inserts that follow in
	 * storePreferences then add to whatever rows remain.
	 */
	public void deletePreferences() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM preferences");
		} catch (SQLException e) {
			Log.e("Error deleting preferences", e.toString());
		}
	}

	/**
	 * sortOrder.toString() is pasted into ORDER BY; with the only enum value this gives ORDER BY
	 * datum, a huiswerk column that the SELECT itself does not return.
	 */
	public HuiswerkKlaarCursor getHuiswerkSortedKlaar(HuiswerkKlaarCursor.HuiswerkKlaarSortOrder sortOrder) {
		String sqlQuery = "SELECT huiswerk._id as _id, vak_id, klaar FROM huiswerk ORDER BY " + sortOrder.toString();
		SQLiteDatabase db = this.getReadableDatabase();
		HuiswerkKlaarCursor c = (HuiswerkKlaarCursor) db.rawQueryWithFactory(new HuiswerkKlaarCursor.HuiswerkKlaarCursorFactory(), sqlQuery, null, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * Stores the calendar event id of one homework row; -1 is written when an event is removed,
	 * and -1 is the value the sync code tests for when asking whether a row has an event.
	 */
	public void updateHuiswerkEventId(long id, long eventid) {
		String sql = String.format(Locale.US, "UPDATE huiswerk SET eventid = %d WHERE _id = %d ", eventid, id);
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("alsavia.huiswerk Error writing new eventid to huiswerk", e.toString());
		}
	}

	/**
	 * Deletes one grade row by _id. The id is quoted ('%d'), and SQLite applies numeric affinity
	 * to the quoted literal when comparing it with the integer _id column, so '12' matches 12.
	 */
	public void deleteCijfer(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM cijfers WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleteing cijfer", e.toString());
		}
	}

	/**
	 * Counts homework (toets 0) that is not klaar on one date. count(*) yields exactly one row, so
	 * getCount is 1 and the number itself is read from column 0; an empty cursor would leave the
	 * result at 0. deactivate and close release the cursor before returning.
	 */
	public int countOpenHomework(int datum) {
		String sql2Query = String.format(Locale.US, "SELECT count(*) FROM huiswerk WHERE klaar = 0 AND toets = 0 AND datum = %d", datum);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = db.rawQuery(sql2Query, null);

		int totaal = cs.getCount();
		int open = 0;
		if (totaal > 0) {
			cs.moveToFirst();
			open = cs.getInt(0);
		}
		cs.deactivate();
		cs.close();
		return open;
	}

	/**
	 * Writes relCode into relnotes row _id 1. When that row does not exist the UPDATE changes
	 * nothing and raises no error; getOrInitRelCode creates the row when the table is empty.
	 */
	public void updateRelNotes(int relCode) {
		String sql = String.format(Locale.US, "UPDATE relnotes SET relcode = '%d' WHERE _id = 1 ", relCode);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating relnotes", e.toString());
		}
	}

	/**
	 * Removes every grade of one set; grades in other sets are untouched, and the cijferset row
	 * itself is removed separately by deleteCijferSet.
	 */
	public void deleteCijfersForSet(long rowId) {
		String sql = "DELETE FROM cijfers WHERE setid = " + rowId;

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting all cijfers", e.toString());
		}
	}

	/**
	 * Joins huiswerk with vakken so the subject name comes along. A homework whose vak_id has no
	 * vakken row is not returned, and callers then see getCount() of 0. eventid is selected
	 * because updateHuiswerk, updateHuiswerkKlaar and deleteHuiswerk read it from this cursor.
	 */
	public HuiswerkDetailCursor getHuiswerkDetail(long itemid) {
		String sqlQuery = "SELECT huiswerk._id as _id, vak_id, naam, kort, hoofdstuk, pagina, omschrijving, klaar, toets, datum, eventid  FROM huiswerk, vakken WHERE vak_id = vakken._id AND huiswerk._id = " + itemid;

		SQLiteDatabase db = this.getReadableDatabase();

		HuiswerkDetailCursor cs = (HuiswerkDetailCursor) db.rawQueryWithFactory(new HuiswerkDetailCursor.HuiswerkDetailCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Sets the priority of one timetable; getRoosterNamen lists the timetables in ascending order
	 * of this prio.
	 */
	public void updateRoosterNaamPrio(long rowId, int prio) {
		String sql = String.format(Locale.US, "UPDATE roosternaam SET prio = '%d' WHERE _id = '%d' ", prio, rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new prio for roosternaam", e.toString());
		}
	}

	/**
	 * Removes the grades of one subject within one set, leaving that subject's grades in other
	 * sets.
	 */
	public void deleteCijfersForVak(long setId, long vakId) {
		String sql = String.format(Locale.US, "DELETE FROM cijfers WHERE setid = '%d' AND vak_id = '%d' ", setId, vakId);
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting cijfers for a vak", e.toString());
		}
	}

	/**
	 * Returns the stored photo path for a homework id; deleteHuiswerk reads it to remove the file
	 * before the row.
	 */
	public FotoCursor getHuiswerkFoto(long rowId) {
		String sqlQuery = String.format(Locale.US, "SELECT _id, foto FROM huiswerkfoto WHERE _id = %d ", rowId);

		SQLiteDatabase db = this.getReadableDatabase();

		FotoCursor cs = (FotoCursor) db.rawQueryWithFactory(new FotoCursor.FotoCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Base content URI of the calendar provider once detected; empty until getCalendarBaseUri
	 * succeeds, after which every later call in the process reuses it.
	 */
	public static String calendarBaseUri = "";
	/**
	 * -1 means no calendar is chosen; saveCalendarEvent, saveHuiswerkEvent, insertNoId and
	 * deleteCalendarEvent skip the provider while getCalendarId returns -1.
	 */
	public static int calendarId = -1;
	/**
	 * Optional text appended in brackets to event titles: subject "Math" with suffix "A" gives
	 * "Math [A]" before the homework or test label is put in front.
	 */
	public static String calendarSuffix = "";
	/**
	 * Account name written into events only when the provider uses the _sync_account column names.
	 */
	public static String calendarAccount = "";
	/**
	 * Default account type: getCalendars keeps it for calendar rows without an account type
	 * column, and saveHuiswerkEvent writes it into events for providers with the _sync_account
	 * column names.
	 */
	public static String calendarAccountType = "com.google";

	/**
	 * These six column names start with the names of current calendar providers. When the provider
	 * exposes _sync_account_type, initCalendarColumns2 swaps the account name, account type,
	 * display name and access level names for the older ones, clears eventColorColumn, and leaves
	 * visibleColumn as it is.
	 */
	public static String accountNameColumn = "account_name";
	public static String accountTypeColumn = "account_type";
	public static String displayNameColumn = "calendar_displayName";
	/**
	 * An empty value means the provider gets no event color; saveHuiswerkEvent checks its length
	 * before putting a color into the event.
	 */
	public static String eventColorColumn = "eventColor";
	public static String visibleColumn = "visible";
	public static String accessLevelColumn = "calendar_access_level";

	/**
	 * Copies the calendar choice from shared preferences into the static fields.
	 * HW_PREF_CALENDARSELECT is stored as a string and parsed with Integer.parseInt, which throws
	 * NumberFormatException for a value that is not a number; a missing key gives -1. Missing
	 * account and suffix keys give empty strings.
	 */
	public void loadCalendarSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String setting1 = "-1";
		setting1 = prefs.getString("HW_PREF_CALENDARSELECT", setting1);
		String setting2 = "";
		setting2 = prefs.getString("HW_PREF_CALENDARACCOUNT", setting2);
		String setting3 = "";
		setting3 = prefs.getString("HW_PREF_CALENDAR_SUFFIX", setting3);

		HuiswerkDbHelper.calendarId = Integer.parseInt(setting1);
		HuiswerkDbHelper.calendarAccount = setting2;
		HuiswerkDbHelper.calendarSuffix = setting3;

		Log.e("----------------> HuisWerk CALENDAR Google Used account name = ", " " + HuiswerkDbHelper.calendarAccount);
		Log.e("----------------> HuisWerk CALENDAR Google Used calendar id = ", String.format(Locale.US, " %d", HuiswerkDbHelper.calendarId));
		Log.e("----------------> HuisWerk CALENDAR Google Used calendar suffix = ", String.format(Locale.US, " %s", HuiswerkDbHelper.calendarSuffix));
	}

	/**
	 * Determines the base URI of the calendar content provider
	 * @return the base URI, or null when no calendar provider is found
	 */
	private String getCalendarBaseUri() {
		// A non-empty cached value skips the provider probes below.
		if (HuiswerkDbHelper.calendarBaseUri.length() > 0) {
			return HuiswerkDbHelper.calendarBaseUri;
		}

		Uri uri = Uri.parse("content://calendar/calendars");
		try {
			Cursor managedCursor = context.getContentResolver().query(uri, null, null, null, null);
			if (managedCursor != null) {
				managedCursor.close();
				HuiswerkDbHelper.calendarBaseUri = "content://calendar";
				return HuiswerkDbHelper.calendarBaseUri;
			}

			uri = Uri.parse("content://com.android.calendar/calendars");
			managedCursor = context.getContentResolver().query(uri, null, null, null, null);
			if (managedCursor != null) {
				managedCursor.close();
				HuiswerkDbHelper.calendarBaseUri = "content://com.android.calendar";
				return HuiswerkDbHelper.calendarBaseUri;
			}
		} catch (Exception e) {
			// no usable calendar content provider
		}

		// Nothing is cached on failure, so the next call probes both authorities again.
		return null;
	}

	/**
	 * Queries the provider's calendars table to find out which column naming it uses and rewrites
	 * the static column-name fields for older providers. With no provider, no calendar rows or a
	 * failed query, the names are left as they are. Within this class the switch goes one way
	 * only: no method sets the newer names back.
	 */
	private void initCalendarColumns2() {
		ContentResolver cr = context.getContentResolver();
		Uri GoogleLookupURI = Uri.parse(getCalendarBaseUri() + "/calendars");

		Cursor cq = null;
		try {
			cq = cr.query(GoogleLookupURI, null, null, null, null);
		} catch (Exception e2) {
			Log.e("alsavia.huiswerk Calendar initCalendarColumns() query Exception", e2.toString());
		}

		// A provider that returns no calendar rows is handled like a missing provider, so column
		// detection needs at least one calendar row.
		if (cq == null || cq.getCount() <= 0) {
			// no calendar
			Log.e("----------------> HuisWerk CALENDAR = ", "NO Calendar found on device");
			if (cq != null) {
				cq.close();
			}
		} else {

			cq.moveToFirst();

			// older providers use the _sync_account column names
			for (int i = 0; i < cq.getColumnCount(); i++) {
				String tempColumnName = cq.getColumnName(i);

				if (tempColumnName.compareToIgnoreCase("_sync_account_type") == 0) {
					HuiswerkDbHelper.accountNameColumn = "_sync_account";
					HuiswerkDbHelper.accountTypeColumn = "_sync_account_type";
					HuiswerkDbHelper.displayNameColumn = "displayName";
					HuiswerkDbHelper.accessLevelColumn = "access_level";
					HuiswerkDbHelper.eventColorColumn = "";
					break;
				}
			}
			cq.close();
		}

		Log.e("----------------> HuisWerk CALENDAR Calendar account_name column = ", " " + HuiswerkDbHelper.accountNameColumn);
		Log.e("----------------> HuisWerk CALENDAR Calendar account_type column = ", " " + HuiswerkDbHelper.accountTypeColumn);
		Log.e("----------------> HuisWerk CALENDAR Calendar displayName column = ", " " + HuiswerkDbHelper.displayNameColumn);
	}

	/**
	 * Reads the reminder row for one id; deleteHuiswerk passes a homework id to deleteNotify, so
	 * reminder rows share their _id with the homework row they belong to.
	 */
	public NotifyDatumCursor getNotify(long id) {
		String sqlQuery = "SELECT _id, datumtijd, gedaan FROM huiswerknotify WHERE _id = " + id;

		SQLiteDatabase db = this.getReadableDatabase();

		NotifyDatumCursor cs = (NotifyDatumCursor) db.rawQueryWithFactory(new NotifyDatumCursor.NotifyDatumCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Deletes one huiswerkboek row by its caller-chosen _id; no error is raised when no row
	 * matches.
	 */
	public void deleteHuiswerkBoek(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM huiswerkboek WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting huiswerkbook", e.toString());
		}
	}

	/**
	 * Returns every reminder ordered by datumtijd, earliest first.
	 */
	public NotifyCursor getAllNotify() {
		String sqlQuery = "SELECT _id, datumtijd, gedaan FROM huiswerknotify ORDER BY datumtijd";

		SQLiteDatabase db = this.getReadableDatabase();

		NotifyCursor c = (NotifyCursor) db.rawQueryWithFactory(new NotifyCursor.NotifyCursorFactory(), sqlQuery, null, null);

		c.moveToFirst();
		return c;
	}

	/**
	 * Deletes only the photo row; deleteHuiswerk removes the file itself before calling this.
	 */
	public void deleteHuiswerkFoto(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM huiswerkfoto WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting huiswerkfoto", e.toString());
		}
	}

	/**
	 * Returns all homework and tests of one subject on one date, joined to vakken for naam and
	 * kort. Unlike getHuiswerkDetail it does not select eventid, which HuiswerkToetsCursor does
	 * not read.
	 */
	public HuiswerkToetsCursor getHuiswerkByDatumVak(long datum, long vakId) {
		// Haal alle huiswerk informatie op voor een bepaalde dag
		String sqlQuery = String.format(Locale.US, "SELECT huiswerk._id as _id, vak_id, naam, kort, hoofdstuk, pagina, omschrijving, klaar, toets, datum FROM huiswerk, vakken WHERE vak_id = vakken._id AND datum = %d AND vak_id = %d ", datum, vakId);

		SQLiteDatabase db = this.getReadableDatabase();
		HuiswerkToetsCursor cs = (HuiswerkToetsCursor) db.rawQueryWithFactory(new HuiswerkToetsCursor.HuiswerkToetsCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Removes the reminder row with that id; deleteHuiswerk calls it with the homework id whether
	 * or not a reminder exists.
	 */
	public void deleteNotify(long rowId) {
		// Verwijder een notify
		String sql = String.format(Locale.US, "DELETE FROM huiswerknotify WHERE _id = '%d' ", rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleteing huiswerknotify", e.toString());
		}
	}

	/**
	 * Looks up the start and stop of lesson hour uur. These are hhmm numbers: migrateDatabase
	 * copies them into roosterles begin and einde, and saveHuiswerkEvent splits 830 into 830 / 100
	 * = 8 hours and 830 % 100 = 30 minutes.
	 */
	public LesUurCursor getLesUur(long itemid) {
		String sqlQuery = String.format(Locale.US, "SELECT uur, start, stop FROM lesuren WHERE uur = %d ", itemid);

		SQLiteDatabase db = this.getReadableDatabase();

		LesUurCursor cs = (LesUurCursor) db.rawQueryWithFactory(new LesUurCursor.LesUurCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Deletes one lesson row by _id; the same SQL is run by deleteRoosterWijziging.
	 */
	public void deleteRoosterLes(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM roosterles WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting rooster", e.toString());
		}
	}

	/**
	 * Reads the older rooster table; migrateDatabase walks it when copying lessons into
	 * roosterles.
	 */
	public RoosterCursor getAllRoosterLes() {
		String sqlQuery = "SELECT _id, dag, uur, vak_id, lokaal, datum FROM rooster";

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterCursor cs = (RoosterCursor) db.rawQueryWithFactory(new RoosterCursor.RoosterCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Deletes every lesson of one timetable by roosterid; the roosternaam row itself stays until
	 * deleteRoosterNaam removes it.
	 */
	public void deleteRooster(long roosternaamId) {
		String sql = String.format(Locale.US, "DELETE FROM roosterles WHERE roosterid = %d ", roosternaamId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting complete rooster", e.toString());
		}
	}

	/**
	 * Returns every stored preference row for restorePreferences to walk, in the table's natural
	 * order.
	 */
	public PreferenceCursor getAllPreferences() {
		String sqlQuery = "SELECT _id, key, strvalue, ivalue FROM preferences";

		SQLiteDatabase db = this.getReadableDatabase();

		PreferenceCursor c = (PreferenceCursor) db.rawQueryWithFactory(new PreferenceCursor.PreferenceCursorFactory(), sqlQuery, null, null);

		c.moveToFirst();
		return c;
	}

	/**
	 * Adds roosterles.leraar with default ''. ALTER TABLE fails when the column already exists;
	 * the error is logged and the transaction ends without setTransactionSuccessful, so nothing is
	 * committed. createAllTables relies on this to run the add-column steps on a database that
	 * already has some of them.
	 */
	public void addLeraarColumn() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE roosterles ADD COLUMN leraar TEXT DEFAULT '';");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("error adding column to roosterles", e.toString());
		}
		db.endTransaction();
	}

	/**
	 * Removes the timetable row only; its roosterles rows keep their roosterid and no longer
	 * belong to any listed timetable.
	 */
	public void deleteRoosterNaam(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM roosternaam WHERE _id = '%d' ", rowId);
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting roosternaam ", e.toString());
		}
	}

	/**
	 * Returns the relcode when relnotes holds exactly one row and 0 otherwise; unlike
	 * getOrInitRelCode it never creates a row.
	 */
	public int getRelCode() {
		int relCode = 0;
		String sqlQuery = "SELECT _id, relcode FROM relnotes ";

		SQLiteDatabase db = this.getReadableDatabase();

		RelNotesCursor cs = (RelNotesCursor) db.rawQueryWithFactory(new RelNotesCursor.RelNotesCursorFactory(), sqlQuery, null, null);

		if (cs.getCount() == 1) {
			cs.moveToFirst();
			relCode = cs.getRelcode();
		} else {
			relCode = 0;
		}
		cs.close();
		return relCode;
	}

	/**
	 * Adds roosterles.email with default ''; an existing column makes the ALTER fail, which is
	 * logged and not committed.
	 */
	public void addEmailColumn() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE roosterles ADD COLUMN email TEXT DEFAULT '';");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("error adding column to roosterles", e.toString());
		}
		db.endTransaction();
	}

	/**
	 * Runs the same DELETE as deleteRoosterLes: both remove a single roosterles row by _id.
	 */
	public void deleteRoosterWijziging(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM roosterles WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting Rooster wijziging", e.toString());
		}
	}

	/**
	 * Reads the release code stored in relnotes, inserting row _id 1 with relcode 0 when the table
	 * is empty. A new row reads back as 0, which migrateDatabase treats as a database without
	 * history and skips its conversions. The first cursor is closed before the insert, and the
	 * table is read a second time so the returned value reflects the insert.
	 */
	public int getOrInitRelCode() {
		int relCode = 0;
		String sqlQuery = "SELECT _id, relcode FROM relnotes ";

		SQLiteDatabase db = this.getReadableDatabase();

		RelNotesCursor cs = (RelNotesCursor) db.rawQueryWithFactory(new RelNotesCursor.RelNotesCursorFactory(), sqlQuery, null, null);

		int totaal = cs.getCount();
		cs.close();
		if (totaal == 0) // Empty table create an entry
		{
			// Initialise table with new record
			String insertRelCode;

			insertRelCode = "INSERT INTO relnotes (_id, relcode) VALUES (1, 0 );";

			try {
				this.getWritableDatabase().execSQL(insertRelCode);
			} catch (SQLException e) {
				Log.e("Error writing relnotes", e.toString());
			}
		}

		// now read the notes again
		cs = (RelNotesCursor) db.rawQueryWithFactory(new RelNotesCursor.RelNotesCursorFactory(), sqlQuery, null, null);

		if (cs.getCount() == 1) {
			cs.moveToFirst();
			relCode = cs.getRelcode();
		} else {
			relCode = 0;
		}
		cs.close();
		// Closes the helper's connection; the next getReadableDatabase or getWritableDatabase on
		// this helper opens it again.
		db.close();
		return relCode;
	}

	/**
	 * Adds roosterles.phone with default ''; an existing column makes the ALTER fail, which is
	 * logged and not committed.
	 */
	public void addPhoneColumn() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE roosterles ADD COLUMN phone TEXT DEFAULT '';");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("error adding column to roosterles", e.toString());
		}
		db.endTransaction();
	}

	/**
	 * Deletes only the subject row. Homework, lessons and grades that point at it stay in their
	 * tables, and queries that join on vak_id = vakken._id stop returning them.
	 */
	public void deleteVak(long rowId) {
		// Verwijder een vak
		String sql = String.format(Locale.US, "DELETE FROM vakken WHERE _id = '%d' ", rowId);
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleteing vak", e.toString());
		}
	}

	/**
	 * Resolves the timetable for datum through HomeWorkUtils.findPeriodId, whose result is used as
	 * the roosternaam id, and returns the regular lesson of that timetable at day number day and
	 * hour uur.
	 */
	public RoosterLesCursor getRoosterLesForDayUur(int datum, int day, int uur) {
		int roosterid;

		roosterid = HomeWorkUtils.findPeriodId(context, datum);
		return this.getRoosterLesForDayUurCell(roosterid, day, uur);

	}

	/**
	 * Adds roosternaam.active with default 0, so existing timetables start inactive;
	 * activateTimetable later sets 1 for the one named in preferences.
	 */
	public void addActiveColumn() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE roosternaam ADD COLUMN active INTEGER DEFAULT 0;");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("error adding column active to roosternaam", e.toString());
		}
		db.endTransaction();
	}

	/**
	 * Deletes the vakinfonew row whose _id is the subject id, dropping that subject's color and
	 * contact details.
	 */
	public void deleteVakInfo(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM vakinfonew WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting vakinfonew", e.toString());
		}
	}

	/**
	 * Returns the regular lessons (datum 0) of one timetable with subject names, sorted by day
	 * number and then by hour.
	 */
	public RoosterLesCursor getRoosterLesForRooster(int roosterid) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone FROM roosterles, vakken WHERE roosterid = %d AND vak_id = vakken._id AND datum = 0 ORDER BY dag,uur ", roosterid);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates cijfergewenst keyed by vakid. An existing table makes the CREATE fail, which is
	 * logged; finally ends the transaction unmarked, so nothing is committed.
	 */
	public void createCijferGewenstTable() {
		String sql = "CREATE TABLE cijfergewenst (vakid INTEGER PRIMARY KEY, cijfer INTEGER, factor INTEGER)";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table cijfergewenst", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Holidays are keyed by datumbegin, so this removes the holiday that starts on that date.
	 */
	public void deleteVakantie(long datumbegin) {
		String sql = String.format(Locale.US, "DELETE FROM vakantie WHERE datumbegin = '%d' ", datumbegin);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleteing vakantie", e.toString());
		}
	}

	/**
	 * Returns the regular lessons of one timetable on one day number, ordered by hour;
	 * getRoosterLesForDay passes day 0 for dates without lessons.
	 */
	public RoosterLesCursor getRoosterLesByDag(long roosternaamId, long dag) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone FROM roosterles, vakken WHERE roosterid = %d AND vak_id = vakken._id AND dag = %d AND datum = 0 ORDER BY uur ", roosternaamId, dag);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates cijfers with an autoincrement _id; on an existing table the CREATE fails, is logged,
	 * and finally ends the transaction unmarked.
	 */
	public void createCijfersTable() {
		String sql = "CREATE TABLE cijfers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, vak_id INTEGER, description TEXT, datum INTEGER, cijfer INTEGER, factor INTEGER );";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table cijfers", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rewrites every column of one grade. description goes through sqlEscapeString, which wraps it
	 * in single quotes and doubles embedded quotes, so It's becomes 'It''s' and the %s slot needs
	 * no quotes of its own.
	 */
	public void updateCijfer(long rowId, long setid, long vak_id, String description, long datum, long cijfer, long factor) {
		String sql = String.format(Locale.US, "UPDATE cijfers " + "SET setid = '%d', " + "vak_id = '%d', " + " description = %s, " + " datum = '%d', " + " cijfer = '%d', " + " factor = '%d' " + "WHERE _id = '%d' ", setid, vak_id, DatabaseUtils.sqlEscapeString(description), datum, cijfer, factor, rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating cijfer", e.toString());
		}
	}

	/**
	 * Finds the regular lessons of one subject on day number dag in the timetable picked for
	 * datum, earliest begin first; saveHuiswerkEvent takes its times from the first row.
	 */
	public RoosterLesCursor getRoosterLesByVak(int datum, long dag, long vakId) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone FROM roosterles, vakken WHERE roosterid = %d AND vak_id = vakken._id AND dag = %d AND vak_id = %d AND datum = 0 ORDER BY begin", HomeWorkUtils.findPeriodId(context, datum), dag, vakId);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates huiswerknotify without AUTOINCREMENT; insertNotify supplies the _id, which is the
	 * homework id.
	 */
	public void createHuiswerkNotifyTable() {
		String sql = "CREATE TABLE huiswerknotify ( _id INTEGER PRIMARY KEY, datumtijd INTEGER, gedaan INTEGER);";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table huiswerknotify", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Updates the wanted mark and its factor for one markwanted row by _id.
	 */
	public void updateMarkWanted(long rowId, long mark, long factor) {
		String sql = String.format(Locale.US, "UPDATE markwanted SET mark = '%d',  factor = '%d' WHERE _id = '%d' ", mark, factor, rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating cijfergewenst", e.toString());
		}
	}

	/**
	 * Maps a date to its timetable and that timetable's day number, then lists that day's regular
	 * lessons. When findPeriodId gives a negative id, the cycle lookup is skipped and day 0 is
	 * queried with that id.
	 */
	public RoosterLesCursor getRoosterLesForDay(int datum) {
		int roosterid = HomeWorkUtils.findPeriodId(context, datum);
		if (roosterid >= 0) {
			return getRoosterLesByDag(roosterid, getLessonDayCycle(context, datum));
		}
		return getRoosterLesByDag(roosterid, 0);
	}

	/**
	 * Creates huiswerkfoto whose _id is supplied by insertHuiswerkFoto; an existing table makes
	 * the CREATE fail, logged and not committed.
	 */
	public void createHuiswerkFotoTable() {
		String sql = "CREATE TABLE huiswerkfoto ( _id INTEGER PRIMARY KEY, foto TEXT);";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table huiswerkfoto", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Renames one grade set; the name is escaped and quoted by sqlEscapeString.
	 */
	public void updateCijferSet(long rowId, String name) {
		String sql = String.format(Locale.US, "UPDATE cijferset SET name = %s WHERE _id = '%d' ", DatabaseUtils.sqlEscapeString(name), rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating cijferset", e.toString());
		}
	}

	/**
	 * Returns one lesson by its roosterles _id, joined to vakken; the SQL is the same as in
	 * getRoosterLesByIdFull, and a lesson whose subject is gone comes back empty.
	 */
	public RoosterLesCursor getRoosterLesById(long roosterid) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone FROM roosterles, vakken WHERE vak_id = vakken._id AND roosterles._id = %d", roosterid);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates the table that storePreferences fills; on an existing table the CREATE fails, is
	 * logged, and the transaction ends without being marked successful.
	 */
	public void createPreferencesTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, strvalue TEXT, ivalue INTEGER);");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("error creating table preferences to huiswerk", e.toString());
		}
		db.endTransaction();
	}

	/**
	 * Calendar work comes before the row write, so the final event id goes into the same UPDATE.
	 * The id is read from the existing row, or is -1 when the row is missing. If sync is off for
	 * this kind of item (test or homework), or the item is done, an existing event is deleted and
	 * -1 stored, as updateHuiswerkKlaar does. Otherwise the event is created or updated. With
	 * calendar sync off entirely, the stored id is written back unchanged. klaar is not part of
	 * this UPDATE.
	 */
	public void updateHuiswerk(long rowId, long vakId, String hoofdstuk, String pagina, String omschrijving, long klaar, long toets, long datum) {
		// The detail query joins vakken, so a homework whose subject row is gone also gives a
		// count of 0 here, and eventid starts as -1, which leads to a new event on save.
		HuiswerkDetailCursor cs = getHuiswerkDetail(rowId);
		long eventid;
		if (cs.getCount() == 1) {
			eventid = cs.getEventid();
		} else {
			eventid = -1;
		}
		cs.close();

		// Check if sync to google is needed
		if (HomeWorkUtils.isGoogleSyncEnabled(context)) {
			if (toets != 0) {
				if (!HomeWorkUtils.isExamSyncEnabled(context) || klaar != 0) {
					if (eventid != -1) {
						deleteCalendarEvent(eventid);
						updateHuiswerkEventId(rowId, -1);
						eventid = -1;
					}
				} else {
					eventid = saveCalendarEvent(eventid, vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
				}
			} else if (!HomeWorkUtils.isHomeworkSyncEnabled(context) || klaar != 0) {
				if (eventid != -1) {
					deleteCalendarEvent(eventid);
					updateHuiswerkEventId(rowId, -1);
					eventid = -1;
				}
			} else {
				eventid = saveCalendarEvent(eventid, vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
			}
		}

		// The three text fields are escaped and quoted by sqlEscapeString, so their %s slots carry
		// no quotes; numbers are formatted with Locale.US so they are written with ASCII digits.
		String sql = String.format(Locale.US, "UPDATE huiswerk SET vak_id = '%d', hoofdstuk = %s,  pagina = %s,  omschrijving = %s,  toets = '%d',  datum = '%d',  eventid = '%d' WHERE _id = '%d' ", vakId, DatabaseUtils.sqlEscapeString(hoofdstuk), DatabaseUtils.sqlEscapeString(pagina), DatabaseUtils.sqlEscapeString(omschrijving), toets, datum, eventid, rowId);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new huiswerk", e.toString());
		}
	}

	/**
	 * Lists every timetable in ascending prio; the cursor needs the active and prio columns, which
	 * RoosterNaamCursor reads.
	 */
	public RoosterNaamCursor getRoosterNamen() {
		String sqlQuery = "SELECT _id, naam, roosterbegin, roostereinde, type, volgorde, negeervakantie, dagenroterend, active, prio FROM roosternaam ORDER BY prio";

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterNaamCursor cs = (RoosterNaamCursor) db.rawQueryWithFactory(new RoosterNaamCursor.RoosterNaamCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates roosterles without roosterid, leraar, email and phone; addRoosterIdColumn and the
	 * add-column methods add those, in the order createAllTables calls them.
	 */
	public void createRoosterLesTable() {
		String sql = "CREATE TABLE roosterles ( _id INTEGER PRIMARY KEY AUTOINCREMENT, dag INTEGER, uur INTEGER, begin INTEGER, einde INTEGER, vak_id INTEGER, lokaal TEXT, datum INTEGER);";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table roosterles", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the text of one huiswerkboek row; an unknown id changes nothing.
	 */
	public void updateHuiswerkBoek(long rowId, String boek) {
		String sql = String.format(Locale.US, "UPDATE huiswerkboek SET boek = %s WHERE _id = '%d' ", DatabaseUtils.sqlEscapeString(boek), rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new huiswerkbook", e.toString());
		}
	}

	/**
	 * Returns one timetable by _id. An unknown id, such as -1 from findPeriodId, gives an empty
	 * cursor, and getLessonDayCycle and getRotationIndex then fall back to their defaults.
	 */
	public RoosterNaamCursor getRoosterNaam(long rowId) {
		String sqlQuery = "SELECT _id, naam, roosterbegin, roostereinde, type, volgorde, negeervakantie, dagenroterend, active, prio FROM roosternaam WHERE _id = " + rowId;

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterNaamCursor cs = (RoosterNaamCursor) db.rawQueryWithFactory(new RoosterNaamCursor.RoosterNaamCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates roosternaam without the active column, which addActiveColumn adds afterwards in
	 * createAllTables.
	 */
	public void createRoosterNaamTable() {
		String sql = "CREATE TABLE roosternaam (_id INTEGER PRIMARY KEY AUTOINCREMENT, naam TEXT, roosterbegin INTEGER, roostereinde INTEGER, type INTEGER, volgorde TEXT, negeervakantie INTEGER, dagenroterend INTEGER)";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table roosternaam", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the stored photo path of one homework id; the old file is not touched here.
	 */
	public void updateHuiswerkFoto(long rowId, String foto) {
		String sql = String.format(Locale.US, "UPDATE huiswerkfoto SET foto = %s WHERE _id = '%d' ", DatabaseUtils.sqlEscapeString(foto), rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new huiswerkfoto", e.toString());
		}
	}

	/**
	 * Returns the regular lesson (datum 0) of one timetable at one day number and hour, which is
	 * the lookup getRoosterLesForDayUur delegates to.
	 */
	public RoosterLesCursor getRoosterLesForDayUurCell(long roosternaamId, int day, int uur) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone " + "FROM roosterles, vakken " + "WHERE roosterid = %d AND vak_id = vakken._id AND dag = %d AND uur = %d AND datum = 0 ", roosternaamId, day, uur);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	// Initialise Lesuren

	public Boolean createLesurenTable() {
		// Creates lesuren and fills hours 1 to 20 with default start and stop times in hhmm form,
		// for example hour 3 from 1030 to 1120. The CREATE and the inserts share one transaction,
		// so on an existing table the CREATE throws before any insert, nothing is committed and
		// the method returns false. It returns true only after all 21 statements succeed.
		Boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE lesuren (uur INTEGER PRIMARY KEY , start INTEGER, stop INTEGER);");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (1, 830, 920 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (2, 920, 1010 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (3, 1030, 1120 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (4, 1120, 1210 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (5, 1240, 1330 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (6, 1330, 1420 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (7, 1430, 1520 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (8, 1520, 1610 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (9, 1610, 1700 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (10, 1700, 1750 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (11, 1750, 1800 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (12, 1800, 1810 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (13, 1810, 1820 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (14, 1820, 1830 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (15, 1830, 1840 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (16, 1840, 1850 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (17, 1850, 1900 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (18, 1900, 1910 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (19, 1910, 1920 );");
			db.execSQL("INSERT INTO lesuren (uur, start, stop) VALUES (20, 1920, 1930 );");
			db.setTransactionSuccessful();
			result = true;
		} catch (SQLException e) {
			Log.e("Lesuren table already exists, no problem", e.toString());
		}
		db.endTransaction();
		return result;
	}

	/**
	 * Writes klaar first and then brings the calendar in line: a done item loses its event and an
	 * open item gets one created or updated. The event is touched only when sync is enabled for
	 * the item's kind, so with that kind's sync off an existing event and its id stay as they are.
	 * The other event fields are read back from the row just written through getHuiswerkDetail.
	 */
	public void updateHuiswerkKlaar(long rowId, long klaar) {
		// Write changed value for klaar to huiswerk table
		String sql = String.format(Locale.US, "UPDATE huiswerk SET klaar = '%d' WHERE _id = '%d' ", klaar, rowId);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new huiswerk", e.toString());
		}

		// Check if sync to google is needed
		if (HomeWorkUtils.isGoogleSyncEnabled(context)) {
			HuiswerkDetailCursor cs = getHuiswerkDetail(rowId);
			if (cs.getCount() > 0) {
				long toets = cs.getToets();
				long eventid = cs.getEventid();
				long vakId = cs.getVakId();
				String hoofdstuk = cs.getHoofdstuk();
				String pagina = cs.getPagina();
				String omschrijving = cs.getOmschrijving();
				long datum = cs.getDatum();
				cs.close();
				if (klaar != 0) // done: remove event
				{
					if (toets != 0) // test
					{
						if (HomeWorkUtils.isExamSyncEnabled(context) && (eventid != -1)) {
							deleteCalendarEvent(eventid);
							updateHuiswerkEventId(rowId, -1);
						}
					} else {
						if (HomeWorkUtils.isHomeworkSyncEnabled(context) && (eventid != -1)) {
							deleteCalendarEvent(eventid);
							updateHuiswerkEventId(rowId, -1);
						}
					}
				} else // not done: add event
				{
					if (toets != 0) // test
					{
						if (HomeWorkUtils.isExamSyncEnabled(context)) {
							eventid = saveCalendarEvent(eventid, vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
							// A failed save returns -1, and the previously stored id is then left
							// in the row unchanged.
							if (eventid != -1) {
								// write event id to database
								updateHuiswerkEventId(rowId, eventid);
							}
						}
					} else {
						if (HomeWorkUtils.isHomeworkSyncEnabled(context)) {
							eventid = saveCalendarEvent(eventid, vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
							if (eventid != -1) {
								// write event id to database
								updateHuiswerkEventId(rowId, eventid);
							}
						}
					}
				}
			} else {
				// No matching row, for example an unknown id or a homework whose subject is gone,
				// skips all calendar work.
				cs.close();
			}
		}
	}

	/**
	 * Returns the regular lessons of one subject across all timetables, since there is no
	 * roosterid filter.
	 */
	public RoosterLesCursor getRoosterLesForVak(long vakid) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone " + "FROM roosterles, vakken " + "WHERE vak_id = vakken._id AND vak_id = %d AND datum = 0 ", vakid);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates vakinfonew, whose _id equals the subject id; migrateDatabase fills it from the older
	 * vakinfo table.
	 */
	public void createVakInfoNewTable() {
		String sql = "CREATE TABLE vakinfonew ( _id INTEGER PRIMARY KEY, kleur INTEGER, leraar TEXT, email TEXT, phone TEXT);";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table vakinfonew", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets the reminder time and the gedaan flag of one reminder row.
	 */
	public void updateNotify(long rowId, long datumtijd, long gedaan) {
		String sql = String.format(Locale.US, "UPDATE huiswerknotify SET datumtijd = %d, " + " gedaan = %d " + "WHERE _id = %d ", datumtijd, gedaan, rowId);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating huiswerknotify", e.toString());
		}
	}

	/**
	 * Creates the older vakinfo table, which getVakInfoAll reads during migration.
	 */
	public void createVakInfoTable() {
		String sql = "CREATE TABLE vakinfo ( _id INTEGER PRIMARY KEY, kleur INTEGER, leraar TEXT, contact TEXT, lokaal);";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table vakinfo", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the lessons at hour uur with datum set to this exact date, in the timetable picked
	 * for that date.
	 */
	public RoosterLesCursor getRoosterLesForCell(long uur, int datum) {
		int roosterid;

		roosterid = HomeWorkUtils.findPeriodId(context, datum);
		return this.getRoosterLesForRoosterUurDatum(roosterid, uur, datum);

	}

	/**
	 * Changes the start and stop times of one lesson hour; hours not present in lesuren are not
	 * created.
	 */
	public void updateLesuren(long uur, long start, long stop) {
		String sql = String.format(Locale.US, "UPDATE lesuren SET start = '%d', stop = '%d' WHERE uur = '%d' ", start, stop, uur);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new lesuren", e.toString());
		}
	}

	/**
	 * Filters on timetable, hour and datum; with datum 0 it returns the regular lessons at that
	 * hour on every day number.
	 */
	public RoosterLesCursor getRoosterLesForRoosterUurDatum(long roosternaamId, long uur, long datum) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone " + "FROM roosterles, vakken " + "WHERE roosterid = %d AND vak_id = vakken._id AND uur = %d AND datum = %d ", roosternaamId, uur, datum);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Adds huiswerk.eventid with default -1, so existing rows start without a calendar event; an
	 * existing column makes the ALTER fail and nothing is committed.
	 */
	public void addEventIdColumn() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE huiswerk ADD COLUMN eventid INTEGER DEFAULT -1;");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("error adding column eventid to huiswerk", e.toString());
		}
		db.endTransaction();
	}

	/**
	 * datumbegin is the primary key, so at most one holiday can start on a given date and
	 * insertVakantie fails for a duplicate.
	 */
	public void createVakantieTable() {
		String sql = "CREATE TABLE vakantie (datumbegin INTEGER PRIMARY KEY , datumeinde INTEGER, naam TEXT);";

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating table vakantie", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rewrites every lesson field except roosterid, so a lesson stays in its timetable; text
	 * fields are escaped by sqlEscapeString.
	 */
	public void updateRoosterLes(long rowId, long dag, long uur, long begin, long einde, long vakid, String lokaal, long datum, String leraar, String email, String phone) {
		String sql = String.format(Locale.US, "UPDATE roosterles " + "SET  dag = '%d', " + " uur = '%d', " + " begin = '%d', " + " einde = '%d', " + " vak_id = '%d', " + " lokaal = %s, " + " datum = '%d', " + " leraar = %s, " + " email = %s, " + " phone = %s " + "WHERE _id = '%d' ", dag, uur, begin, einde, vakid, DatabaseUtils.sqlEscapeString(lokaal), datum, DatabaseUtils.sqlEscapeString(leraar), DatabaseUtils.sqlEscapeString(email), DatabaseUtils.sqlEscapeString(phone), rowId);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating roosterles", e.toString());
		}
	}

	/**
	 * Returns every lesson of one timetable with datum > 0, including dates already past, sorted
	 * by date and then hour.
	 */
	public RoosterLesCursor getRoosterLesFuture(int roosterid) {
		// Haal toekomstige lessen informatie op
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone " + "FROM roosterles, vakken " + "WHERE roosterid = %d AND vak_id = vakken._id AND datum > 0 " + "ORDER BY datum,uur", roosterid);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Makes sure at least one timetable exists and gives lessons without one a home. It reads the
	 * first roosternaam id; when the table is empty it inserts a default row from preferences and
	 * reads again. Lessons with roosterid -1 are then moved to that timetable.
	 */
	public void initRoosterNaamTable() {
		Cursor c = null;
		int firstRosterId = -1;

		Log.e("alsavia.huiswerk Initialising roosternaam Table... ", " ");
		SQLiteDatabase db = this.getWritableDatabase();
		// Get the first timetable id
		String sqlQuery = String.format(Locale.US, "SELECT _id FROM roosternaam");
		try {
			c = db.rawQuery(sqlQuery, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				firstRosterId = c.getInt(0);
			} else {
				Log.e("Error, no rooster found in table", "roosternaam");
				firstRosterId = -1;
			}
		} catch (SQLException e) {
			Log.e("Error initialising new roosternaam", e.toString());
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (SQLException e) {
				Log.e("Error getting first id from roosternaam", e.toString());
			}
		}

		// Only an empty roosternaam table gets the default row, built from the timetable
		// preferences with the shown defaults for missing keys.
		if (firstRosterId == -1) {
			// Insert with defaults
			String insertRow;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int timetableFirstDate = prefs.getInt("HW_PREF_TIMETABLEFIRSTDATE", 20160001);
			int timetableType = prefs.getInt("HW_PREF_TIMETABLETYPE", 0);
			String volgorde = prefs.getString("HW_PREF_VOLGORDE_STRING", "121212");
			boolean negeerVakantie = prefs.getBoolean("HW_PREF_IGNORE_HOLIDAYS", false);
			int ignoreVacation = 0;
			if (negeerVakantie) {
				// The preference is a boolean while negeervakantie is an integer column, so true
				// is stored as 1 and false as 0.
				ignoreVacation = 1;
			}
			int daysRotating = prefs.getInt("HW_PREF_NUMDAYSROTATING", 8);

			Log.e("Adding roosternaam 2016-01 in table ", "roosternaam");

			insertRow = String.format(Locale.US, "INSERT INTO roosternaam (_id, naam, roosterbegin, roostereinde, type, volgorde, negeervakantie, dagenroterend) " + "VALUES ( " + "            NULL, %s, %d, %d, %d, %s, %d, %d)", DatabaseUtils.sqlEscapeString("2016-01"), timetableFirstDate, 20161131, timetableType, DatabaseUtils.sqlEscapeString(volgorde), ignoreVacation, daysRotating);

			try {
				db.execSQL(insertRow);
			} catch (SQLException e) {
				Log.e("Adding roosternaam 2015-01 in table roosternaam", e.toString());
			}
			// Now get first Id of roosterNaam again
			try {
				c = db.rawQuery(sqlQuery, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					firstRosterId = c.getInt(0);
				} else {
					Log.e("Error adding records in table", "roosternaam");
				}
			} catch (SQLException e) {
				Log.e("Error initialising table roosternaam", e.toString());
			} finally {
				try {
					if (c != null) {
						c.close();
					}
				} catch (SQLException e) {
					Log.e("Error getting first id from roosternaam", e.toString());
				}
			}
		}

		// Lessons still carrying roosterid -1, the default that addRoosterIdColumn gives, are
		// moved to the timetable found above.
		if (firstRosterId != -1) {
			Log.e("Adding orphin records in table ", "roosternaam");
			// Assign lessons without a timetable to the first timetable
			String updateRow = String.format(Locale.US, "UPDATE roosterles SET roosterid = '%d' where roosterid = '%d' ", firstRosterId, -1);

			try {
				db.execSQL(updateRow);
			} catch (SQLException e) {
				Log.e("Error updating roosterles", e.toString());
			}
		}
	}

	/**
	 * Rewrites every field of one timetable, including active and prio; naam and volgorde are
	 * escaped by sqlEscapeString.
	 */
	public void updateRoosterNaam(long rowId, String naam, int roosterbegin, int roostereinde, int type, String volgorde, int negeervakantie, int dagenroterend, int active, int prio) {
		// Write changed value for RoosterNaam
		String sql = String.format(Locale.US, "UPDATE roosternaam " + "SET  naam = %s, " + " roosterbegin = '%d', " + " roostereinde = '%d', " + " type = '%d', " + " volgorde = %s, " + " negeervakantie = '%d', " + " dagenroterend = '%d', " + " active = '%d', " + " prio = '%d' " + "WHERE _id = '%d' ", DatabaseUtils.sqlEscapeString(naam), roosterbegin, roostereinde, type, DatabaseUtils.sqlEscapeString(volgorde), negeervakantie, dagenroterend, active, prio, rowId);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating roosternaam", e.toString());
		}

	}

	/**
	 * Returns the lessons with datum set to this exact date in the timetable picked for that date,
	 * ordered by hour.
	 */
	public RoosterLesCursor getRoosterLesForRoosterDay(int datum) {
		int roosterid;

		roosterid = HomeWorkUtils.findPeriodId(context, datum);
		return this.getRoosterLesForRoosterDatum(roosterid, datum);
	}

	/**
	 * Reads HW_PREF_FSDOW into the static firstDayOfWeek and returns it. The value is compared
	 * with Calendar.DAY_OF_WEEK elsewhere, and 0 is replaced by 2, which is Calendar.MONDAY.
	 * getRotationIndex overwrites the same static from preferences on each call.
	 */
	public int loadFirstDayOfWeek(Context context) {
		HuiswerkDbHelper.firstDayOfWeek = PreferenceManager.getDefaultSharedPreferences(context).getInt("HW_PREF_FSDOW", 2);
		if (HuiswerkDbHelper.firstDayOfWeek == 0) {
			// init firstDayOfWeek to monday
			HuiswerkDbHelper.firstDayOfWeek = 2;
		}

		return HuiswerkDbHelper.firstDayOfWeek;
	}

	/**
	 * Starts at 1, Calendar.SUNDAY, until loadFirstDayOfWeek or getRotationIndex sets it; shared
	 * by all instances.
	 */
	private static int firstDayOfWeek = 1;
	/**
	 * Set once per process after the first load, by the constructor or ensureFirstDayLoaded.
	 */
	private static boolean firstDayLoaded;

	/**
	 * Renames a subject and its short name; both are escaped and quoted by sqlEscapeString.
	 */
	public void updateVak(long rowId, String naam, String kort) {
		String sql = String.format(Locale.US, "UPDATE vakken " + "SET naam = %s, " + " kort = %s " + "WHERE _id = '%d' ", DatabaseUtils.sqlEscapeString(naam), DatabaseUtils.sqlEscapeString(kort), rowId);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new vak", e.toString());
		}
	}

	/**
	 * Returns the lessons with datum set to this exact date in one timetable, ordered by hour.
	 */
	public RoosterLesCursor getRoosterLesForRoosterDatum(long roosternaamId, long datum) {
		// Haal alle rooster informatie op voor een bepaalde dag
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone " + "FROM roosterles, vakken " + "WHERE roosterid = %d AND vak_id = vakken._id AND datum = %d " + "ORDER BY uur", roosternaamId, datum);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Get the timetable day for a date, depending on the type of the timetable.
	 *
	 * @param context
	 * @param datum date as year * 10000 + month * 100 + day
	 * @return the timetable day, or 0 when there are no lessons on that date
	 */
	public int getLessonDayCycle(Context context, int datum) {
		// The month goes straight into Calendar.MONTH, which counts from 0, and today below is
		// rebuilt the same way, so this code reads datum with a 0-based month: 20150210 is 10
		// March 2015. Calendar.getInstance keeps the current time of day, which does not change
		// the day fields read below.
		int year = datum / 10000;
		int month = (datum % 10000) / 100;
		int day = datum % 100;

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);

		// DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		ensureFirstDayLoaded(context);

		// read from database or default values
		int startDate;
		int endDate;
		int timetableType;
		int rotateDays;
		int rotationOffset = 0;

		// The timetable picked for the date supplies its range, type and cycle length; without a
		// row the defaults are an 8-day cycle and an empty range.
		int rosterid = HomeWorkUtils.findPeriodId(context, datum);
		RoosterNaamCursor ps = getRoosterNaam(rosterid);
		if (ps.getCount() > 0) {
			startDate = ps.getRoosterbegin();
			endDate = ps.getRoostereinde();
			timetableType = ps.getType();
			rotateDays = ps.getDagenroterend();
		} else {
			rotateDays = 8;
			startDate = 0;
			endDate = 0;
			timetableType = 0;
		}
		ps.close();

		// check date in between
		int today = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

		// Dates before the timetable start or after its end have no lessons. With no timetable row
		// the end is 0, so every date returns 0 here.
		if (today < startDate)
			return 0;
		if (today > endDate)
			return 0;

		// normal week timetable
		if (timetableType == 0) {
			// A plain week timetable uses the Calendar weekday itself as the day number, when
			// HomeWorkUtils.isWeekStartDay accepts that weekday.
			if (HomeWorkUtils.isWeekStartDay(context, dayOfWeek)) {
				return dayOfWeek;
			}
			return 0;
		}

		// rotating week timetables
		if ((timetableType == 1) || (timetableType == 3) || (timetableType == 4) || (timetableType == 5)) {
			// Rotating week timetables shift the weekday by 7 per rotation week: Tuesday (3) in
			// the week with index 1 gives 3 + 1 * 7 = 10.
			if (!HomeWorkUtils.isWeekStartDay(context, dayOfWeek)) {
				return 0;
			}
			rotationOffset = getRotationIndex(context, cal);
			if (rotationOffset < 0) {
				return 0;
			}
			return dayOfWeek + (rotationOffset * 7);
		}

		// rotating days timetable: count the school days since the start date
		if (timetableType == 2) {
			int limitStart;
			int daysOffset;

			// Saturdays and Sundays never get a cycle day.
			if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
				return 0;
			}

			// Get the first date of the timetable.
			Calendar firstSelectedDate = Calendar.getInstance();
			// With startDate 0, firstSelectedDate keeps the current date.
			if (startDate > 0) {
				int sYear = startDate / 10000;
				int sMonth = (startDate % 10000) / 100;
				int sDay = startDate % 100;
				firstSelectedDate.set(Calendar.YEAR, sYear);
				firstSelectedDate.set(Calendar.MONTH, sMonth);
				firstSelectedDate.set(Calendar.DAY_OF_MONTH, sDay);
			}

			int startDayOfYear = firstSelectedDate.get(Calendar.DAY_OF_YEAR);
			int startWeekDay = firstSelectedDate.get(Calendar.DAY_OF_WEEK);

			// number of days between the start date and the selected date
			int selectedYear = cal.get(Calendar.YEAR);
			int firstYear = startDate / 10000;
			if (selectedYear == firstYear) {
				// The offset counts both ends, so a date equal to the start date gives 1 and
				// earlier dates give 0 or less and return 0.
				daysOffset = cal.get(Calendar.DAY_OF_YEAR) - startDayOfYear + 1;
				if (daysOffset < 1)
					return 0;
			} else if (selectedYear > firstYear) {
				// for the beginning year get the number of days to the end of that year
				Calendar calMaximum = Calendar.getInstance();
				calMaximum.set(Calendar.YEAR, firstYear);
				// Days left in the first year including the start day, plus every full year
				// between, plus the day of year in the selected year. Starting on day 364 of a
				// 365-day year, 2 January of the next year gives 365 - 364 + 1 + 2 = 4.
				int totalDays = calMaximum.getActualMaximum(Calendar.DAY_OF_YEAR) - startDayOfYear + 1;
				// add number of days for a full year in the difference
				for (int i = firstYear + 1; i < selectedYear; i++) {
					calMaximum.set(Calendar.YEAR, i);
					totalDays += calMaximum.getActualMaximum(Calendar.DAY_OF_YEAR);
				}
				// then add the current year day offset
				daysOffset = totalDays + cal.get(Calendar.DAY_OF_YEAR);
			} else
				return 0;

			// correct for the weekday of the start date
			switch (startWeekDay) {
				// The correction shifts the count to a Monday start, so the blocks of 7 below each
				// hold 5 school days. A Wednesday start with the following Monday gives daysOffset
				// 6, which is over 3, so 5 is taken off leaving 1 and limitStart is 3: 3 + 0 + 1 =
				// 4, for Wednesday, Thursday, Friday and Monday. Monday and Tuesday take the
				// default branch with no correction.
				case Calendar.SUNDAY:
					// A Sunday start drops the Sunday, so the count runs from the Monday after it.
					daysOffset--;
					limitStart = 0;
					break;
				case Calendar.WEDNESDAY:
					if (daysOffset > 3) {
						daysOffset -= 5;
						limitStart = 3;
					} else {
						limitStart = 0;
					}
					break;
				case Calendar.THURSDAY:
					if (daysOffset > 2) {
						daysOffset -= 4;
						limitStart = 2;
					} else {
						limitStart = 0;
					}
					break;
				case Calendar.FRIDAY:
					if (daysOffset > 1) {
						daysOffset -= 3;
						limitStart = 1;
					} else {
						limitStart = 0;
					}
					break;
				case Calendar.SATURDAY:
					// A Saturday start drops Saturday and Sunday, so the count runs from the
					// Monday after it.
					daysOffset -= 2;
					limitStart = 0;
					break;
				default:
					limitStart = 0;
					break;
			}

			// count working days only, then subtract the holidays
			int schoolDays = (daysOffset > 0 ? limitStart + ((daysOffset / 7) * 5 + daysOffset % 7) : limitStart) - SchoolDays.countSchoolDays(cal, startDate);
			// With rotateDays 8, school day 8 gives 8 % 8 = 0, which is returned as day 8 below,
			// and school day 9 gives 1.
			int cycleDay = schoolDays % rotateDays;

			if (schoolDays == 0)
				return 0;
			if (cycleDay == 0)
				return rotateDays;
			return cycleDay;
		}

		// Timetable types other than 0 to 5 have no day number.
		return 0;
	}

	/**
	 * Rewrites color and contact details of one subject; the arguments come in the order leraar,
	 * phone, email, which the SQL follows.
	 */
	public void updateVakInfo(long rowId, long kleur, String leraar, String phone, String email) {
		String sql = String.format(Locale.US, "UPDATE vakinfonew SET kleur = '%d', leraar = %s, phone = %s, email = %s WHERE _id = '%d' ", kleur, DatabaseUtils.sqlEscapeString(leraar), DatabaseUtils.sqlEscapeString(phone), DatabaseUtils.sqlEscapeString(email), rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new vakinfo", e.toString());
		}
	}

	/**
	 * Returns the lesson with this exact date at hour uur in the timetable picked for that date.
	 */
	public RoosterLesCursor getRoosterLesForRoosterCell(int datum, int uur) {
		int roosterid;

		roosterid = HomeWorkUtils.findPeriodId(context, datum);
		return this.getRoosterLesForDatumUur(roosterid, datum, uur);

	}

	/**
	 * Get the index of the week in the week order of a rotating timetable.
	 *
	 * @param context
	 * @param calendarDate the date to look up
	 * @return the week index, or -1 when the date is not in a rotating timetable
	 */
	public int getRotationIndex(Context context, Calendar calendarDate) {
		// The week count starts at the timetable's start date and is taken at the first day of
		// each week. Unless negeervakantie is set, the value from SchoolDays.countSpannedDays is
		// subtracted before the count indexes the volgorde string.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		int numDays = prefs.getInt("HW_PREF_NUMDAYS", 5);
		// Overwrites the shared static with the stored preference on every call; 0 is replaced by
		// Calendar.MONDAY below.
		HuiswerkDbHelper.firstDayOfWeek = prefs.getInt("HW_PREF_FSDOW", 2);

		// Built with the 0-based month, the same encoding getLessonDayCycle uses, so it compares
		// directly with the timetable range.
		int datum1 = calendarDate.get(Calendar.YEAR) * 10000 + calendarDate.get(Calendar.MONTH) * 100 + calendarDate.get(Calendar.DAY_OF_MONTH);

		// read from database or default values
		int startDate = 0;
		int endDate = 0;
		String weekOrder = "";
		int timeTable = 0;
		boolean negeerVakantie = false;

		int rosterid = HomeWorkUtils.findPeriodId(context, datum1);
		RoosterNaamCursor ps = getRoosterNaam(rosterid);
		if (ps.getCount() > 0) {
			startDate = ps.getRoosterbegin();
			endDate = ps.getRoostereinde();
			weekOrder = ps.getVolgorde();
			timeTable = ps.getType();
			int negeerVacationId = ps.getNegeervakantie();
			negeerVakantie = negeerVacationId > 0 ? true : false;
		}
		ps.close();

		// Only the rotating week types 1, 3, 4 and 5 have a week index; type 0, type 2 and the
		// missing-row default return -1.
		if ((timeTable != 1) && (timeTable != 3) && (timeTable != 4) && (timeTable != 5))
			return -1;

		// if the week order is not set return -1
		if (weekOrder.length() == 0)
			return -1;

		// check date in between
		if (datum1 < startDate)
			return -1;
		if (datum1 > endDate)
			return -1;

		Calendar curDate = (Calendar) calendarDate.clone();
		// Rotate weekstart to correct day
		if (HuiswerkDbHelper.firstDayOfWeek == 0) {
			// init firstDayOfWeek to monday
			HuiswerkDbHelper.firstDayOfWeek = Calendar.MONDAY;
		}
		// Walks back to the first day of the week so the week number is that of the week start;
		// with firstDayOfWeek 2, Monday, a Sunday goes back six days.
		while (curDate.get(Calendar.DAY_OF_WEEK) != HuiswerkDbHelper.firstDayOfWeek) {
			curDate.add(Calendar.DAY_OF_MONTH, -1);
		}
		// WEEK_OF_YEAR follows the Calendar's locale rules for the first week of a year.
		int curWeek = curDate.get(Calendar.WEEK_OF_YEAR);

		Calendar firstSelectedDate = Calendar.getInstance();
		// Set the first date for calculation, if not used set to current date
		if (startDate > 0) {
			int year = startDate / 10000;
			int month = (startDate % 10000) / 100;
			int day = startDate % 100;
			firstSelectedDate.set(Calendar.YEAR, year);
			firstSelectedDate.set(Calendar.MONTH, month);
			firstSelectedDate.set(Calendar.DAY_OF_MONTH, day);
		}
		int startWeek = firstSelectedDate.get(Calendar.WEEK_OF_YEAR);
		int startMonth = firstSelectedDate.get(Calendar.MONTH);

		// A start date in January can still belong to the last week of the previous year
		if ((startWeek >= 52) && (startMonth == 0)) {
			// A January start date that Calendar puts in week 52 or 53 of the previous year counts
			// as week 0, so a date in week 2 of that year gives 2 weeks.
			startWeek = 0;
		}

		int selectedYear = calendarDate.get(Calendar.YEAR);
		int firstYear = startDate / 10000;
		int weeks = 0;
		if (selectedYear == firstYear)
			weeks = curWeek - startWeek;

		else if (selectedYear > firstYear) {
			Calendar calMaximum = Calendar.getInstance();
			calMaximum.set(Calendar.YEAR, firstYear);
			int actualMaximum = calMaximum.getActualMaximum(Calendar.WEEK_OF_YEAR);
			// Across years: the weeks left in the first year, plus the week count of every year
			// between, plus the week number of the selected date.
			weeks = actualMaximum - startWeek;
			for (int i = firstYear + 1; i < selectedYear; i++) {
				calMaximum.set(Calendar.YEAR, i);
				actualMaximum = calMaximum.getActualMaximum(Calendar.WEEK_OF_YEAR);
				weeks += actualMaximum;
			}
			weeks += curWeek;

		} else
			return -1;

		int selectedWeek = 0;
		if (negeerVakantie == false) {
			// With holidays counted, the value from SchoolDays.countSpannedDays for the span is
			// subtracted from the week count.
			selectedWeek = weeks - SchoolDays.countSpannedDays(calendarDate, startDate, HuiswerkDbHelper.firstDayOfWeek, numDays);
		} else {
			selectedWeek = weeks;
		}

		// The modulo makes the order repeat: volgorde "121212" with selectedWeek 7 gives index 7 %
		// 6 = 1. A negative selectedWeek gives a negative remainder in Java, which fails the range
		// check and returns -1.
		int selectedIndex = selectedWeek % weekOrder.length();

		// '1' maps to 0, '0' maps to 9
		if (selectedIndex >= 0 && selectedIndex < weekOrder.length()) {
			// Subtracting the code of the character '1' turns digit characters into week indices,
			// so '3' gives 2; characters other than digits give values outside 0 to 9 and are
			// returned as they are.
			int rotIdx = weekOrder.charAt(selectedIndex) - 0x31;
			if (rotIdx == -1) {
				rotIdx = 9;
			}
			return rotIdx;
		}
		return -1;
	}

	/**
	 * Holidays are keyed by their begin date, so this updates end and name only; moving the begin
	 * date takes deleteVakantie and insertVakantie.
	 */
	public void updateVakantie(long datumbegin, long datumeinde, String naam) {
		String sql = String.format(Locale.US, "UPDATE vakantie SET datumeinde = %d, " + " naam = %s WHERE datumbegin = %d ", datumeinde, DatabaseUtils.sqlEscapeString(naam), datumbegin);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error updating vakantie", e.toString());
		}
	}

	/**
	 * Returns the lessons with datum set to this exact date at one hour in one timetable.
	 */
	public RoosterLesCursor getRoosterLesForDatumUur(long roosterid, long datum, int uur) {
		// Haal alle rooster informatie op voor een bepaalde dag
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone " + "FROM roosterles, vakken " + "WHERE roosterid = %d AND vak_id = vakken._id AND datum = %d and uur = %d", roosterid, datum, uur);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Brings a database up to the full schema by running every create and add-column step. Each
	 * step catches its own SQLException, so existing tables and columns only log a message and the
	 * sequence goes on. The order matters: tables are created before columns are added to them,
	 * and initRoosterNaamTable runs after addRoosterIdColumn and addActiveColumn because it reads
	 * roosternaam and updates roosterid.
	 */
	public void createAllTables() {

		createVakInfoTable();

		createVakInfoNewTable();

		createRoosterLesTable();
		addLeraarColumn();
		addEmailColumn();
		addPhoneColumn();

		createHuiswerkNotifyTable();

		createVakantieTable();

		createCijfersTable();

		createPreferencesTable();

		addEventIdColumn();

		createRoosterNaamTable();
		addRoosterIdColumn();

		addActiveColumn();
		initRoosterNaamTable();

		createCijferGewenstTable();
	}

	/**
	 * Loads the first day of the week once per process; getLessonDayCycle calls this before it
	 * asks HomeWorkUtils about weekdays.
	 */
	public void ensureFirstDayLoaded(Context context) {
		if (!HuiswerkDbHelper.firstDayLoaded) {
			loadFirstDayOfWeek(context);
			HuiswerkDbHelper.firstDayLoaded = true;
		}
	}

	/**
	 * Returns the lessons of one subject with datum set to this exact date in the timetable picked
	 * for that date; saveHuiswerkEvent tries this before the regular lessons.
	 */
	public RoosterLesCursor getRoosterLesForCellDatum(int datum, long vakId) {
		int roosterid;

		roosterid = HomeWorkUtils.findPeriodId(context, datum);
		return this.getRoosterLesForDatumVak(roosterid, datum, vakId);
	}

	/**
	 * Walks every homework and test row and removes each linked calendar event, resetting eventid
	 * to -1. getHomeworkSorted joins vakken, so rows whose subject is gone are not visited.
	 * deleteCalendarEvent does nothing while no calendar is chosen, but the id is reset anyway.
	 */
	public void deleteAllCalendarEvents() {
		HuiswerkCursor cs = getHomeworkSorted(HuiswerkCursor.HuiswerkSortOrder.datum);

		while (!cs.isAfterLast()) {
			if (cs.getEventid() != -1) {
				deleteCalendarEvent(cs.getEventid());
				updateHuiswerkEventId(cs.getId(), -1);
			}
			cs.moveToNext();
		}
		cs.close();
	}

	/**
	 * Lists the provider's calendars with id, display name and account name. initCalendarColumns2
	 * runs first so the static column names match this provider before the columns are matched by
	 * name below. A null cursor gives an empty list.
	 */
	public List getCalendars() {
		List<CalendarInfo> calendarList = new ArrayList<CalendarInfo>();
		initCalendarColumns2();
		Cursor managedCursor = context.getContentResolver().query(Uri.parse(getCalendarBaseUri() + "/calendars"), null, null, null, null);

		if (managedCursor != null) {
			managedCursor.moveToFirst();
			while (managedCursor.isAfterLast() == false) {
				String temp_id = "";
				String temp_displayname = "";
				String temp_accountName = "";
				// Per-row defaults: the account type falls back to calendarAccountType and the
				// access level to 700 when the provider has no such column.
				String temp_accountType = HuiswerkDbHelper.calendarAccountType;
				int temp_access = 700;

				for (int i = 0; i < managedCursor.getColumnCount(); i++) {
					String temp_columnName = managedCursor.getColumnName(i);
					String temp_value = managedCursor.getString(i);

					if (temp_columnName.compareToIgnoreCase("_id") == 0) {
						temp_id = temp_value;
					}
					if (temp_columnName.compareToIgnoreCase(HuiswerkDbHelper.displayNameColumn) == 0) {
						temp_displayname = temp_value;
					}
					if (temp_columnName.compareToIgnoreCase(HuiswerkDbHelper.accountNameColumn) == 0) {
						temp_accountName = temp_value;
					}
					if (temp_columnName.compareToIgnoreCase(HuiswerkDbHelper.accountTypeColumn) == 0) {
						temp_accountType = temp_value;
					}
					if (temp_columnName.compareToIgnoreCase(HuiswerkDbHelper.accessLevelColumn) == 0) {
						temp_access = managedCursor.getInt(i);
					}

					if (temp_columnName.compareToIgnoreCase(HuiswerkDbHelper.visibleColumn) == 0) {
						managedCursor.getInt(i);
					}
				}
				// only use calendars where we can write
				if (temp_access >= 500) {
					// Calendars without an access-level column keep the default 700 and are
					// listed.
					Log.e("HOMEWORK", "add calendar " + temp_id + " " + temp_displayname + " " + temp_accountName + " " + temp_accountType);
					calendarList.add(new CalendarInfo(temp_id, temp_displayname, temp_accountName));
				}
				managedCursor.moveToNext();
			}
			managedCursor.close();
		}
		return calendarList;
	}

	/**
	 * Returns the lessons of one subject with datum set to this exact date in one timetable,
	 * ordered by hour.
	 */
	public RoosterLesCursor getRoosterLesForDatumVak(long roosternaamId, long datum, long vakId) {
		// Haal alle rooster informatie op voor een bepaalde dag
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone " + "FROM roosterles, vakken " + "WHERE roosterid = %d AND vak_id = vakken._id AND datum = %d AND vak_id = %d " + "ORDER BY uur", roosternaamId, datum, vakId);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Returns the cached id while it is not -1. Otherwise it looks for the preference with "xxxx"
	 * as default, which only appears when the key is missing; a present key is parsed by
	 * loadCalendarSettings. A stored "-1" keeps the id at -1, so the preference is read again on
	 * the next call.
	 */
	public int getCalendarId() {
		if (HuiswerkDbHelper.calendarId != -1) {
			return HuiswerkDbHelper.calendarId;
		}

		// load Google Calendar Info from Preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String setting1 = "xxxx";
		setting1 = prefs.getString("HW_PREF_CALENDARSELECT", setting1);
		String setting2 = "";
		setting2 = prefs.getString("HW_PREF_CALENDARACCOUNT", setting2);
		String setting3 = "";
		setting3 = prefs.getString("HW_PREF_CALENDAR_SUFFIX", setting3);

		if (setting1.compareTo("xxxx") == 0) {
			HuiswerkDbHelper.calendarId = -1;
			HuiswerkDbHelper.calendarAccount = "";
		} else {
			loadCalendarSettings();
		}

		Log.e("----------------> HuisWerk CALENDAR Google Used account name = ", " " + HuiswerkDbHelper.calendarAccount);
		Log.e("----------------> HuisWerk CALENDAR Google Used calendar id = ", String.format(Locale.US, " %d", HuiswerkDbHelper.calendarId));

		return HuiswerkDbHelper.calendarId;
	}

	/**
	 * Returns one lesson by roosterles _id joined to vakken; the SQL is the same as in
	 * getRoosterLesById.
	 */
	public RoosterLesCursor getRoosterLesByIdFull(long roosterid) {
		String sqlQuery = String.format(Locale.US, "SELECT roosterles._id as _id, roosterid, dag, uur, datum, begin, einde, vak_id, naam, kort, lokaal, datum, leraar, email, phone FROM roosterles, vakken WHERE vak_id = vakken._id AND roosterles._id = %d", roosterid);

		SQLiteDatabase db = this.getReadableDatabase();

		RoosterLesCursor cs = (RoosterLesCursor) db.rawQueryWithFactory(new RoosterLesCursor.RoosterLesCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Passes evtid through to saveHuiswerkEvent, so -1 asks for a new event and any other id for
	 * an update; without a chosen calendar it returns -1 without contacting the provider.
	 */
	public long saveCalendarEvent(long evtid, long vakId, String hoofdstuk, String pagina, String omschrijving, long klaar, long toets, long datum) {
		if (getCalendarId() != -1) {
			if (evtid != -1) {
				return saveHuiswerkEvent(evtid, vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
			}
			return saveHuiswerkEvent(-1, vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
		}
		return -1;
	}

	/**
	 * Deletes the event at the base URI plus /events/id. Provider exceptions, such as a missing
	 * permission, are logged and swallowed, so callers go on to reset their stored eventid.
	 */
	public void deleteCalendarEvent(long eventid) {
		if (getCalendarId() != -1 && eventid != -1) {
			Uri uri = ContentUris.withAppendedId(Uri.parse(getCalendarBaseUri() + "/events"), eventid);
			try {
				context.getContentResolver().delete(uri, null, null);
			} catch (Exception e) {
				Log.e("alsavia.huiswerk Calendar delete Exception", e.toString());
			}
		}
	}

	/**
	 * Builds and writes one calendar event for a homework or test and returns its provider id, or
	 * -1. The time slot comes from the subject's lesson on that date: first a lesson with that
	 * exact date, else the regular lesson on the date's timetable day. Without a lesson the event
	 * is all-day in UTC. Afterwards every reminder of the event is deleted, matching hasAlarm 0.
	 */
	public long saveHuiswerkEvent(long evtid, long vakId, String hoofdstuk, String pagina, String omschrijving, long klaar, long toets, long datum) {
		if (getCalendarId() == -1) {
			return -1;
		}
		VakDetailCursor dbCursorVak = getVak(vakId);
		String vakNaam = "";
		// vakNaam stays empty when the subject row is gone, so the title then carries only the
		// label and suffix.
		if (dbCursorVak.getCount() == 1) {
			vakNaam = dbCursorVak.getNaam();
		}

		dbCursorVak.close();

		// calculate start and end time
		int begin = 0; // default whole day
		int einde = 0;

		// A lesson with this exact date for the subject wins over the regular timetable.
		RoosterLesCursor cs = getRoosterLesForCellDatum((int) datum, vakId);
		if (cs.getCount() > 0) {
			begin = cs.getBegin();
			einde = cs.getEinde();
		} else {
			// check for fill in by vakId
			Integer year = (int) datum / 10000;
			Integer month = ((int) datum % 10000) / 100;
			Integer day = (int) datum % 100;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);

			// Day number of the date in its timetable; 0 when the date has no lessons, and
			// getRoosterLesByVak then looks for rows with dag 0.
			int datum2 = getLessonDayCycle(context, (int) datum);

			RoosterLesCursor cs2 = getRoosterLesByVak((int) datum, datum2, vakId);
			if (cs2.getCount() > 0) {
				begin = cs2.getBegin();
				einde = cs2.getEinde();
			}
			cs2.close();
		}
		cs.close();

		Calendar cal = Calendar.getInstance();
		int year = (int) datum / 10000;
		int month = ((int) datum % 10000) / 100;
		int day = (int) datum % 100;

		// begin and einde are hhmm numbers: 1030 gives 10 hours and 30 minutes.
		int begin_hours = (int) begin / 100;
		int begin_min = begin % 100;

		// For all-day events the calendar is switched to UTC before the fields are set, so dtstart
		// is midnight UTC of that date, which is how the calendar provider expects all-day events.
		if (begin == 0 && einde == 0) {
			// full day (set start date to midnight in UTC)
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		// year, the 0-based month and day go straight into Calendar, matching the datum encoding
		// used elsewhere in this class.
		cal.set(year, month, day, begin_hours, begin_min);
		cal.set(Calendar.SECOND, 0);

		long startInMillis = cal.getTimeInMillis();
		long endInMillis = startInMillis;

		// An end before the begin is raised to the begin, giving a zero-length event rather than
		// one that ends before it starts.
		if (einde < begin)
			einde = begin;

		int einde_hours = (int) einde / 100;
		int einde_min = einde % 100;

		// Only hour and minute change, so the end lies on the same day as the start; with both
		// times 0 the event starts and ends at midnight UTC.
		cal.set(Calendar.HOUR_OF_DAY, einde_hours);
		cal.set(Calendar.MINUTE, einde_min);

		endInMillis = cal.getTimeInMillis();

		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		// calendar_id, dtstart, dtend and eventTimezone are the fields the provider needs to
		// accept a single event.
		cv.put("calendar_id", getCalendarId());
		cv.put("hasAlarm", 0);
		cv.put("hasAttendeeData", 1);
		cv.put("dtstart", startInMillis);
		cv.put("dtend", endInMillis);

		if (begin == 0 && einde == 0) {
			// full day (setEventTimezone to UTC)
			cv.put("eventTimezone", "UTC");
			cv.put("allDay", 1);
		} else {
			cv.put("eventTimezone", Time.getCurrentTimezone());
		}

		// Title: the subject name, the suffix in brackets when set, and a label from the string
		// resources in front; with suffix "A" a test for "Math" reads the test label, a colon, two
		// spaces and "Math [A]".
		String temp1 = vakNaam;
		if (HuiswerkDbHelper.calendarSuffix.length() > 0) {
			temp1 += " [" + HuiswerkDbHelper.calendarSuffix + "]";
		}
		if (toets != 0) {
			temp1 = context.getString(StringIds.calendarTitleTest) + ":  " + temp1;
		} else {
			temp1 = context.getString(StringIds.calendarTitleHomework) + ":  " + temp1;
		}
		cv.put("title", temp1);

		// The description starts as the full title and gets chapter, page and free text on new
		// lines; all three strings must be non-null, since length() is called on each.
		if (hoofdstuk.length() > 0) {
			temp1 += "\n" + HomeWorkUtils.getChapterLabelWithColon(context) + " " + hoofdstuk;
		}
		if (pagina.length() > 0) {
			temp1 += "\n" + HomeWorkUtils.getPageLabelWithColon(context) + " " + pagina;
		}
		if (omschrijving.length() > 0) {
			temp1 += "\n" + omschrijving;
		}

		// Get the subject color
		VakInfoNewCursor cursor = getVakInfoNew(vakId);
		if (cursor.getCount() > 0) {
			int currentKleur;
			currentKleur = cursor.getKleur();
			// A stored kleur of 0xffffffff is written as 0xff000000 instead.
			if (currentKleur == 0xffffffff) {
				currentKleur = 0xff000000;
			}
			// Providers with the older column names have eventColorColumn cleared and get no
			// color.
			if (eventColorColumn.length() > 0) {
				cv.put(eventColorColumn, currentKleur);
			}
		}
		cursor.close();

		cv.put("description", temp1);

		// Only providers with the _sync_account column names get the account name and type inside
		// the event.
		if (HuiswerkDbHelper.accountNameColumn.compareToIgnoreCase("_sync_account") == 0) {
			cv.put(HuiswerkDbHelper.accountNameColumn, HuiswerkDbHelper.calendarAccount);
			cv.put(HuiswerkDbHelper.accountTypeColumn, HuiswerkDbHelper.calendarAccountType);
		}

		Uri uri;
		if (evtid == -1) {
			// insert to calendar
			uri = Uri.parse(getCalendarBaseUri() + "/events");
			try {
				uri = cr.insert(uri, cv);
				// The new id is the last path segment of the returned content URI, so events/57
				// gives 57. A null URI from insert throws NullPointerException inside the try, and
				// the id becomes -1.
				evtid = Long.parseLong(uri.getLastPathSegment());
			} catch (Exception e) {
				Log.e("alsavia.huiswerk Calendar insert Exception", e.toString());
				evtid = -1;
			}
		} else {
			// update to calendar
			uri = ContentUris.withAppendedId(Uri.parse(getCalendarBaseUri() + "/events"), evtid);
			boolean succesfull = true;
			try {
				int updates = 0;
				// update returns the number of rows changed; 0 means no event with that id exists,
				// and a new event with a new id is inserted below.
				updates = cr.update(uri, cv, null, null);
				if (updates != 0) {
					succesfull = true;
				} else {
					succesfull = false;
				}
			} catch (Exception e) {
				Log.e("alsavia.huiswerk Calendar update Exception", e.toString());
				succesfull = false;
			}
			// insert when the event could not be updated
			if (!succesfull) {
				uri = Uri.parse(getCalendarBaseUri() + "/events");
				try {
					uri = cr.insert(uri, cv);
					evtid = Long.parseLong(uri.getLastPathSegment());
				} catch (Exception e) {
					Log.e("alsavia.huiswerk Calendar insert Exception", e.toString());
					evtid = -1;
				}
			}
		}

		// Reminders are deleted by event_id with a bound selection argument, after both the insert
		// and the update path.
		if (evtid != -1) {
			// Delete the reminders of the event
			uri = Uri.parse(getCalendarBaseUri() + "/reminders");
			try {
				cr.delete(uri, String.format(Locale.US, "%s=?", "event_id"), new String[]{String.valueOf(evtid)});
			} catch (Exception e) {
				Log.e("alsavia.huiswerk Calendar delete Exception", e.toString());
			}
		}
		return evtid;
	}

	/**
	 * Counts rows with toets exactly 1 and klaar 0 on one date; count(*) gives one row, read from
	 * column 0.
	 */
	public int countTestsOpen(int datum) {
		String sql2Query = String.format(Locale.US, "SELECT count(*) FROM huiswerk WHERE klaar = 0 AND toets = 1 AND datum = %d", datum);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = db.rawQuery(sql2Query, null);

		int totaal = cs.getCount();
		int open = 0;
		if (totaal > 0) {
			cs.moveToFirst();
			open = cs.getInt(0);
		}
		cs.deactivate();
		cs.close();
		return open;
	}

	/**
	 * Runs updateHuiswerk for every homework and test row with its own stored values, so events
	 * are created, updated or removed to match the current sync settings. Rows whose subject is
	 * gone are skipped by the join in getHomeworkSorted.
	 */
	public void syncAllHuiswerk() {
		HuiswerkCursor cs = getHomeworkSorted(HuiswerkCursor.HuiswerkSortOrder.datum);

		while (!cs.isAfterLast()) {
			updateHuiswerk(cs.getId(), cs.getVakId(), cs.getHoofdstuk(), cs.getPagina(), cs.getOmschrijving(), cs.getKlaar(), cs.getToets(), cs.getDatum());
			cs.moveToNext();
		}
		cs.close();
	}

	// get cijfer by description vakid and datum

	public CijferIdCursor getCijferByDescription(long vakid, long datum, String description) {
		// Matches subject, date and description exactly, the description compared as an escaped
		// literal; it can be used to find a grade that already exists before inserting one.
		String sqlQuery = String.format(Locale.US, "SELECT _id, setid, vak_id, description, datum, cijfer, factor " + "FROM cijfers " + "WHERE vak_id = %d AND datum = %d AND description = %s ", vakid, datum, DatabaseUtils.sqlEscapeString(description));

		SQLiteDatabase db = this.getReadableDatabase();

		CijferIdCursor cs = (CijferIdCursor) db.rawQueryWithFactory(new CijferIdCursor.CijferIdCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Returns one subject by _id; an unknown id gives an empty cursor, which saveHuiswerkEvent
	 * checks with getCount.
	 */
	public VakDetailCursor getVak(long Id) {
		String sqlQuery = "SELECT _id, naam, kort " + "FROM vakken " + "WHERE _id = " + Id;

		SQLiteDatabase db = this.getReadableDatabase();

		VakDetailCursor cs = (VakDetailCursor) db.rawQueryWithFactory(new VakDetailCursor.VakDetailCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Brings data stored by earlier app versions up to the current one, using the code in relnotes
	 * as the stored version. It returns false only when the stored code is above this app's
	 * version code, after lowering it; otherwise it returns true. A stored code of 0 skips every
	 * conversion.
	 */
	public boolean migrateDatabase(Context context) {
		int relCode = getOrInitRelCode();

		int versionCode;
		try {
			// A NameNotFoundException leaves versionCode 0, so any stored code above 0 then takes
			// the branch below: relCode 5 with versionCode 0 writes 0 and returns false.
			versionCode = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = 0;
		}
		if (relCode > versionCode) {
			// update the release code in the database
			updateRelNotes(versionCode);
			return false;
		}

		// Each block runs when the stored code is below its threshold, so an old database passes
		// through every later block in order; relCode 30 runs the blocks for 32, 33, 46, 47 and
		// 48.
		if (relCode < 18 && relCode > 0) {
			createVakInfoNewTable();
			VakInfoCursor cursor = getVakInfoAll();
			while (cursor.isAfterLast() == false) {
				// Copies each old color into vakinfonew under the same subject id, with empty
				// teacher, phone and email.
				insertVakInfoNew(cursor.getId(), cursor.getKleur(), "", "", "");
				cursor.moveToNext();
			}
			cursor.close();
		}

		if (relCode < 24 && relCode > 0) {
			VakInfoNewKleurCursor cs = getVakInfoNewAll();
			while (cs.isAfterLast() == false) {
				// Keeps each color and resets teacher, phone and email to empty strings.
				updateVakInfo(cs.getId(), cs.getKleur(), "", "", "");
				cs.moveToNext();
			}
			cs.close();
		}

		if (relCode < 25 && relCode > 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefEditor = prefs.edit();

			int fixedIndex = 0;

			// Resets the start screen preference to index 0.
			prefEditor.putInt("HW_PREF_STARTSCHERM", fixedIndex);

			prefEditor.commit();

			createHuiswerkFotoTable();
		}

		if (relCode < 28 && relCode > 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefEditor = prefs.edit();

			int fixedIndex = 0;

			// Resets the timetable type preference to 0, the plain week timetable in
			// getLessonDayCycle.
			prefEditor.putInt("HW_PREF_TIMETABLETYPE", fixedIndex);

			prefEditor.commit();
		}

		if (relCode < 30 && relCode > 0) {
			// Creates roosterles and copies each row of the older rooster table into it, taking
			// begin and end times from lesuren by hour.
			createRoosterLesTable();

			RoosterCursor c = getAllRoosterLes();

			while (c.isAfterLast() == false) {
				LesUurCursor ls = getLesUur(c.getUur());

				// Copied lessons get roosterid -1, which initRoosterNaamTable later replaces with
				// a real timetable id.
				insertRoosterLes(-1, c.getDag(), c.getUur(), ls.getStart(), ls.getStop(), c.getVakId(), c.getLokaal(), c.getDatum(), "", "", "");

				ls.close();
				c.moveToNext();
			}
			c.close();
		}

		if (relCode < 32 && relCode > 0) {
			// creeer lesuren tabel
			createLesurenTable();
		}

		if (relCode < 33 && relCode > 0) {
			// creeer vakantie tabel
			createVakantieTable();
		}

		if (relCode < 46 && relCode > 0) {
			createHuiswerkNotifyTable();
		}

		// check firstday of week

		if (relCode < 47 && relCode > 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A stored first day of 0 is replaced by 2, Calendar.MONDAY, the same rule
			// loadFirstDayOfWeek applies when reading.
			int firstDayOfWeek = prefs.getInt("HW_PREF_FSDOW", 2);
			if (firstDayOfWeek == 0) {
				SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putInt("HW_PREF_FSDOW", 2);
				prefEditor.commit();
			}
		}

		if (relCode < 48 && relCode > 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int timetableType;
			timetableType = prefs.getInt("HW_PREF_TIMETABLETYPE", 0);

			int rotFirstDate;
			// The old rotation start date becomes the timetable start date.
			rotFirstDate = prefs.getInt("HW_PREF_ROTATEFIRSTDATE", 20110003);

			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putInt("HW_PREF_TIMETABLEFIRSTDATE", rotFirstDate);
			int volgorde = 0;
			volgorde = prefs.getInt("HW_PREF_VOLGORDE", volgorde);
			// The old integer week order becomes a volgorde string: 1 gives "212121" and anything
			// else "121212".
			if (volgorde == 1) {
				prefEditor.putString("HW_PREF_VOLGORDE_STRING", "212121");
			} else {
				prefEditor.putString("HW_PREF_VOLGORDE_STRING", "121212");
			}

			if (timetableType == 1) {
				prefEditor.putInt("HW_PREF_TIMETABLEFIRSTDATE", 20110003);
			}

			prefEditor.commit();
		}

		// Every upgrade records the new version code first; createAllTables then adds whatever
		// tables and columns are still missing, each step logging its own failure. For relCode 0
		// only the code is written.
		if (relCode < versionCode) {
			updateRelNotes(versionCode);
			if (relCode > 0) {
				try {
					Log.e("############################### HOMEWORK APP: ", "AddMissingTablesAndColumns()");
					createAllTables();
				} catch (Exception e1) {
					Log.e("Error repairing db", e1.toString());
				}
			}
		}
		return true;
	}

	/**
	 * Returns one grade by _id with all its fields, read through CijferCursor.
	 */
	public CijferCursor getCijfer(long rowId) {
		String sqlQuery = "SELECT _id, setid, vak_id, description, datum, cijfer, factor " + "FROM cijfers " + "WHERE _id = " + rowId;

		SQLiteDatabase db = this.getReadableDatabase();
		CijferCursor cs = (CijferCursor) db.rawQueryWithFactory(new CijferCursor.CijferCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();

		return cs;
	}

	/**
	 * The name comparison is case-insensitive through COLLATE NOCASE; more than one subject can
	 * match, and the cursor is placed on the first.
	 */
	public VakDetailCursor getVakByNaam(String naam) {
		String sqlQuery = String.format("SELECT _id, naam, kort " + "FROM vakken " + "WHERE naam = %s COLLATE NOCASE", DatabaseUtils.sqlEscapeString(naam));

		SQLiteDatabase db = this.getReadableDatabase();

		VakDetailCursor cs = (VakDetailCursor) db.rawQueryWithFactory(new VakDetailCursor.VakDetailCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * _id is NULL so SQLite generates it; the description is escaped by sqlEscapeString.
	 */
	public void insertCijfer(long setid, long vakId, String description, long datum, long cijfer, long factor) {

		String sql = String.format(Locale.US, "INSERT INTO cijfers (_id, setid, vak_id, description, datum, cijfer, factor) " + "VALUES ( " + "              NULL, '%d', '%d',   %s,    %d,     %d,    '%d')", setid, vakId, DatabaseUtils.sqlEscapeString(description), datum, cijfer, factor);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new cijfer", e.toString());
		}
	}

	/**
	 * Returns the wanted mark rows for one subject in one set.
	 */
	public MarkWantedCursor getMarkWanted(long setId, long subject_id) {
		String sqlQuery = String.format(Locale.US, "SELECT _id, subjectid, mark, factor, setid " + "FROM markwanted " + "WHERE subjectid = %d AND setid = %d", subject_id, setId);

		SQLiteDatabase db = this.getReadableDatabase();

		MarkWantedCursor cs = (MarkWantedCursor) db.rawQueryWithFactory(new MarkWantedCursor.MarkWantedCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();

		return cs;
	}

	// Read vakinfo color settings by vakid

	public VakInfoNewCursor getVakInfoNew(long vakid) {
		// vakinfonew _id is the subject id; saveHuiswerkEvent reads the color from here, and an
		// absent row leaves the event without a color.
		String sql = String.format(Locale.US, "SELECT _id, kleur, leraar, phone, email " + "FROM vakinfonew " + "WHERE _id = %d ", vakid);

		SQLiteDatabase db = this.getReadableDatabase();
		VakInfoNewCursor cs = (VakInfoNewCursor) db.rawQueryWithFactory(new VakInfoNewCursor.VakInfoNewCursorFactory(), sql, null, null);

		cs.moveToFirst();

		return cs;
	}

	public void insertMarkWanted(long setId, long subjectid, long mark, long factor) {

		// The values follow the column order subjectid, mark, factor, setid, even though the
		// parameters start with setId.
		String sql = String.format(Locale.US, "INSERT INTO markwanted (_id, subjectid, mark, factor, setid) VALUES ( " + "NULL, '%d',   '%d',    '%d',    '%d')", subjectid, mark, factor, setId);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new cijfergewenst", e.toString());
		}
	}

	/**
	 * Returns one wanted mark row by its own _id.
	 */
	public MarkWantedCursor getMarkWantedById(int mark_wanted_id) {
		String sqlQuery = String.format(Locale.US, "SELECT _id, subjectid, mark, factor, setid FROM markwanted WHERE _id = %d", mark_wanted_id);

		SQLiteDatabase db = this.getReadableDatabase();

		MarkWantedCursor cs = (MarkWantedCursor) db.rawQueryWithFactory(new MarkWantedCursor.MarkWantedCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();

		return cs;
	}

	/**
	 * Returns every vakinfonew row; migrateDatabase walks it to reset the contact fields.
	 */
	public VakInfoNewKleurCursor getVakInfoNewAll() {
		String sql = "SELECT _id, kleur, leraar, phone, email " + "FROM vakinfonew ";

		SQLiteDatabase db = this.getReadableDatabase();
		VakInfoNewKleurCursor cs = (VakInfoNewKleurCursor) db.rawQueryWithFactory(new VakInfoNewKleurCursor.VakInfoNewKleurCursorFactory(), sql, null, null);

		cs.moveToFirst();

		return cs;
	}

	/**
	 * Adds a named grade set with a generated _id.
	 */
	public void insertCijferSet(String set) {

		String sql = String.format(Locale.US, "INSERT INTO cijferset (_id, name) " + "VALUES ( " + "              NULL, %s)", DatabaseUtils.sqlEscapeString(set));

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new cijferset", e.toString());
		}
	}

	/**
	 * Removes only the set row; its grades keep their setid until deleteCijfersForSet removes
	 * them.
	 */
	public void deleteCijferSet(long rowId) {
		String sql = String.format(Locale.US, "DELETE FROM cijferset WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting cijferset", e.toString());
		}
	}

	/**
	 * GROUP BY vak_id gives one row per subject that has grades in the set, sorted by subject
	 * name; _id comes from one of the grouped grade rows.
	 */
	public CijferVakCursor getCijferVakList(long setId) {
		// Haal cijferoverzicht van een bepaald vak op voor een set
		String sqlQuery = String.format(Locale.US, "SELECT cijfers._id as _id, setid, vak_id, naam " + "FROM cijfers, vakken " + "WHERE setid = %d AND cijfers.vak_id = vakken._id " + "GROUP BY vak_id " + "ORDER BY naam", setId);

		SQLiteDatabase db = this.getReadableDatabase();

		CijferVakCursor cs = (CijferVakCursor) db.rawQueryWithFactory(new CijferVakCursor.CijferVakCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	// Read vakinfo (old)

	public VakInfoCursor getVakInfoAll() {
		// Reads the older vakinfo colors, used by migrateDatabase to fill vakinfonew.
		String sql = "SELECT _id, kleur " + "FROM vakinfo ";

		SQLiteDatabase db = this.getReadableDatabase();
		VakInfoCursor cs = (VakInfoCursor) db.rawQueryWithFactory(new VakInfoCursor.VakInfoCursorFactory(), sql, null, null);

		cs.moveToFirst();

		return cs;
	}

	/**
	 * Creates a calendar event for a homework that has no row yet and returns the event id, or -1
	 * while no calendar is chosen.
	 */
	public long insertNoId(long vakid, String hoofdstuk, String pagina, String omschrijving, long klaar, long toets, long datum) {
		if (getCalendarId() != -1) {
			return saveHuiswerkEvent(-1, vakid, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
		}

		return -1;
	}

	/**
	 * Returns all grades of one subject in one set, ordered by date.
	 */
	public CijferListCursor getCijfersForSetVak(long setId, long vakId) {
		// Haal cijferoverzicht voor een bepaald vak op
		String sqlQuery = String.format(Locale.US, "SELECT _id, setid, vak_id, description, datum, cijfer, factor " + "FROM cijfers " + "WHERE setid = %d AND vak_id = %d " + "ORDER BY datum", setId, vakId);

		SQLiteDatabase db = this.getReadableDatabase();

		CijferListCursor cs = (CijferListCursor) db.rawQueryWithFactory(new CijferListCursor.CijferListCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Returns the holiday starting on datumbegin; an unknown date gives an empty cursor.
	 */
	public VakantieDatumCursor getVakantie(long datumbegin) {
		// Haal de vakantie op
		String sqlQuery = "SELECT datumbegin, datumeinde, naam " + "FROM vakantie " + "WHERE datumbegin = " + datumbegin;

		SQLiteDatabase db = this.getReadableDatabase();

		VakantieDatumCursor cs = (VakantieDatumCursor) db.rawQueryWithFactory(new VakantieDatumCursor.VakantieDatumCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * Creates the calendar event before the INSERT, so the new row carries its event id from the
	 * start. A vakId of -99 never gets an event, and the other rows only when sync is on for their
	 * kind.
	 */
	public void insertHuiswerk(long vakId, String hoofdstuk, String pagina, String omschrijving, long klaar, long toets, long datum) {
		long eventid = -1;
		if (vakId != -99) {
			// only save in calendar if its real homework
			if (HomeWorkUtils.isGoogleSyncEnabled(context)) {
				if (toets != 0) {
					if (HomeWorkUtils.isExamSyncEnabled(context)) {
						eventid = insertNoId(vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
					}
				} else {
					if (HomeWorkUtils.isHomeworkSyncEnabled(context)) {
						eventid = insertNoId(vakId, hoofdstuk, pagina, omschrijving, klaar, toets, datum);
					}
				}
			}
		}

		String sql = String.format(Locale.US, "INSERT INTO huiswerk (_id, vak_id, hoofdstuk, pagina, omschrijving, klaar, toets, datum, eventid) " + "VALUES ( " + "              NULL, '%d',   %s,    %s,     %s,    '%d',    '%d',   '%d', '%d')", vakId, DatabaseUtils.sqlEscapeString(hoofdstuk), DatabaseUtils.sqlEscapeString(pagina), DatabaseUtils.sqlEscapeString(omschrijving), klaar, toets, datum, eventid);

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new job", e.toString());
		}
	}

	/**
	 * Removes a homework or test together with its calendar event, its reminder row, its photo
	 * file and its photo row. The row is read before it is deleted, because the event id is
	 * needed; the event goes only while sync is on for that kind. The reminder and photo rows are
	 * looked up by the homework's own id.
	 */
	public void deleteHuiswerk(long rowId) {
		if (HomeWorkUtils.isGoogleSyncEnabled(context)) {
			HuiswerkDetailCursor cs = getHuiswerkDetail(rowId);
			if (cs.getCount() == 1 && (cs.getToets() != 0 ? HomeWorkUtils.isExamSyncEnabled(context) : HomeWorkUtils.isHomeworkSyncEnabled(context))) {
				deleteCalendarEvent(cs.getEventid());
			}
			cs.close();
		}

		String sql = String.format(Locale.US, "DELETE FROM huiswerk WHERE _id = '%d' ", rowId);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error deleting huiswerk", e.toString());
		}

		deleteNotify(rowId);

		// remove the photo file and its record
		FotoCursor fotoCursor = getHuiswerkFoto(rowId);
		if (fotoCursor.getCount() > 0) {
			// getFoto holds a file path; the file is removed before its row, while the path is
			// still known.
			File file = new File(fotoCursor.getFoto());
			if (file.exists()) {
				file.delete();
			}
			deleteHuiswerkFoto(rowId);
		}
		fotoCursor.close();
	}

	/**
	 * Returns one grade set by _id.
	 */
	public CijferSetCursor getCijferSet(long rowId) {
		String sqlQuery = "SELECT _id, name FROM cijferset WHERE _id = " + rowId;

		SQLiteDatabase db = this.getReadableDatabase();
		CijferSetCursor cs = (CijferSetCursor) db.rawQueryWithFactory(new CijferSetCursor.CijferSetCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();

		return cs;
	}

	/**
	 * datumbegin is aliased to _id, so VakantieListCursor.getId returns the holiday's start date,
	 * ordered earliest first.
	 */
	public VakantieListCursor getVakanties() {
		// Haal de vakanties op
		String sqlQuery = "SELECT datumbegin as _id, datumeinde, naam " + "FROM vakantie " + "ORDER BY datumbegin";

		SQLiteDatabase db = this.getReadableDatabase();

		VakantieListCursor cs = (VakantieListCursor) db.rawQueryWithFactory(new VakantieListCursor.VakantieListCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();
		return cs;
	}

	/**
	 * The _id is supplied by the caller; a second insert with the same id breaks the primary key
	 * and is logged.
	 */
	public void insertHuiswerkBoek(long rowId, String boek) {
		String sql = String.format(Locale.US, "INSERT INTO huiswerkboek (_id, boek) " +
				"VALUES ( '%d'," +
				" %s)", rowId, DatabaseUtils.sqlEscapeString(boek));
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new huiswerkbook", e.toString());
		}
	}

	/**
	 * Returns every grade set in the table's natural order.
	 */
	public CijferSetCursor getCijferSets() {
		String sqlQuery = "SELECT _id, name FROM cijferset ";

		SQLiteDatabase db = this.getReadableDatabase();
		CijferSetCursor cs = (CijferSetCursor) db.rawQueryWithFactory(new CijferSetCursor.CijferSetCursorFactory(), sqlQuery, null, null);

		cs.moveToFirst();

		return cs;
	}

	/**
	 * ORDER BY takes the enum's name; restoreSyncDb also runs this query to check a restored
	 * database.
	 */
	public VakCursor getVakkenSorted(VakCursor.VakSortOrder sortOrder) {
		// Haal alle vakken op
		String sqlQuery = "SELECT _id, naam, kort " + "FROM vakken " + "ORDER BY " + sortOrder.toString();

		SQLiteDatabase db = this.getReadableDatabase();

		VakCursor cs = (VakCursor) db.rawQueryWithFactory(new VakCursor.VakCursorFactory(), sqlQuery, null, null);
		cs.moveToFirst();
		return cs;
	}

	/**
	 * The _id is supplied by the caller; deleteHuiswerk looks photos up by homework id, and a
	 * duplicate id is logged as a failed insert.
	 */
	public void insertHuiswerkFoto(long rowId, String Foto) {
		String sql = String.format(Locale.US, "INSERT INTO huiswerkfoto (_id, foto) " +
				"VALUES ( '%d'," +
				" %s)", rowId, DatabaseUtils.sqlEscapeString(Foto));
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new huiswerkfoto", e.toString());
		}
	}

	/**
	 * Opens the database to learn its path, then returns File.lastModified in milliseconds since
	 * the epoch.
	 */
	public long getDatabaseLastModified() {
		String dbPath = this.getDatabasePath();

		File newdb = new File(dbPath);
		return newdb.lastModified();
	}

	/**
	 * Returns -1 when relnotes does not hold exactly one row, which tells a missing row apart from
	 * a stored 0.
	 */
	public int getRelCodeOrDefault() {
		int relCode = -1;
		String sqlQuery = "SELECT _id, relcode FROM relnotes ";

		SQLiteDatabase db = this.getReadableDatabase();

		RelNotesCursor cs = (RelNotesCursor) db.rawQueryWithFactory(new RelNotesCursor.RelNotesCursorFactory(), sqlQuery, null, null);

		if (cs.getCount() == 1) {
			cs.moveToFirst();
			relCode = cs.getRelcode();
		} else {
			relCode = -1;
		}
		cs.close();
		return relCode;
	}

	/**
	 * The _id is supplied by the caller and matches the homework id; a second reminder for the
	 * same id breaks the primary key and is logged.
	 */
	public void insertNotify(long rowId, long datumTijd, long gedaan) {
		String sql = String.format(Locale.US, "INSERT INTO huiswerknotify (_id, datumtijd, gedaan) " +
				"VALUES ( %d, %d, %d)", rowId, datumTijd, gedaan);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new huiswerknotify", e.toString());
		}
	}

	/**
	 * Opening the database here can run onCreate or onUpgrade when the file is new or older.
	 */
	public String getDatabasePath() {

		SQLiteDatabase l_db = getReadableDatabase();
		return l_db.getPath();
	}

	/**
	 * Takes the database as a parameter because it runs from onUpgrade, where calling
	 * getWritableDatabase again would throw IllegalStateException for a recursive open. Marks the
	 * timetable named in HW_PREF_TIMETABLE as active; -1 leaves all timetables as they are.
	 */
	public void activateTimetable(SQLiteDatabase db) {
		Log.e("alsavia.huiswerk activeren TimeTable... ", " ");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int timetableid = -1;
		timetableid = prefs.getInt("HW_PREF_TIMETABLE", timetableid);

		if (timetableid != -1) {
			String sql = String.format(Locale.US, "UPDATE roosternaam SET active = 1 WHERE _id = '%d' ", timetableid);

			try {
				db.execSQL(sql);
				Log.e("alsavia.huiswerk activeren TimeTable... gelukt", " ");
			} catch (SQLException e) {
				Log.e("Error activating timetable", e.toString());
			}
		} else {
			Log.e("alsavia.huiswerk activeren TimeTable... nog niet geset in preferences", " ");
		}
	}

	/**
	 * _id is left out so SQLite generates it; key and strvalue are escaped by sqlEscapeString.
	 */
	public void insertPreference(String key, String strvalue, long ivalue) {

		String sql = String.format(Locale.US, "INSERT INTO preferences (key, strvalue, ivalue) " + "VALUES ( %s, %s, %d)", DatabaseUtils.sqlEscapeString(key), DatabaseUtils.sqlEscapeString(strvalue), ivalue);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new preference", e.toString());
		}
	}

	/**
	 * Outside the app's database directory, on external storage, so the backup survives a
	 * replacement of the live file.
	 */
	public String getBackupPath() {
		return Environment.getExternalStorageDirectory() + "/alsavia.huiswerk/beforelastsync.backup";
	}

	/**
	 * Adds roosterles.roosterid with default -1, marking existing lessons as belonging to no
	 * timetable until initRoosterNaamTable assigns them.
	 */
	public void addRoosterIdColumn() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE roosterles ADD COLUMN roosterid INTEGER DEFAULT -1;");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("error adding column roosterid to roosterles", e.toString());
		}
		db.endTransaction();

	}

	/**
	 * _id is NULL so SQLite generates it; the text fields are escaped by sqlEscapeString.
	 */
	public void insertRoosterLes(long rosterid, long dag, long uur, long begin, long einde, long vakid, String lokaal, long datum, String leraar, String email, String phone) {

		String sql = String.format(Locale.US, "INSERT INTO roosterles (_id, roosterid, dag, uur, begin, einde, vak_id, lokaal, datum, leraar, email, phone) " + "VALUES ( " + "            NULL, '%d','%d','%d','%d','%d','%d', %s, '%d', %s, %s, %s)", rosterid, dag, uur, begin, einde, vakid, DatabaseUtils.sqlEscapeString(lokaal), datum, DatabaseUtils.sqlEscapeString(leraar), DatabaseUtils.sqlEscapeString(email), DatabaseUtils.sqlEscapeString(phone));

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new rooster", e.toString());
		}
	}

	/**
	 * Live database path plus -tempbackup; opening the database is needed to learn the path.
	 */
	public String getTempBackupPath() {
		SQLiteDatabase l_db = getReadableDatabase();
		return l_db.getPath().concat("-tempbackup");
	}

	/**
	 * Always inserts a timetable named "2013-01x" from the timetable preferences and moves lessons
	 * with roosterid -1 to it. The new row is found again by name because its id is generated, and
	 * with several such rows the first returned is used. The database comes in as a parameter
	 * because onUpgrade calls this.
	 */
	public void initRoosterNaam2013(SQLiteDatabase db) {
		Log.e("alsavia.huiswerk Initialising roosternaam Table... ", " ");
		String sql;

		// Insert with defaults
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int timetableFirstDate = prefs.getInt("HW_PREF_TIMETABLEFIRSTDATE", 20130001);
		int timetableType = prefs.getInt("HW_PREF_TIMETABLETYPE", 0);
		String volgorde = prefs.getString("HW_PREF_VOLGORDE_STRING", "121212");
		boolean negeerVakantie = prefs.getBoolean("HW_PREF_IGNORE_HOLIDAYS", false);
		int ignoreVacation = 0;
		if (negeerVakantie) {
			ignoreVacation = 1;
		}
		int daysRotating = prefs.getInt("HW_PREF_NUMDAYSROTATING", 8);

		sql = String.format(Locale.US, "INSERT INTO roosternaam (_id, naam, roosterbegin, roostereinde, type, volgorde, negeervakantie, dagenroterend) " + "VALUES ( " + "            NULL, %s, %d, %d, %d, %s, %d, %d)", DatabaseUtils.sqlEscapeString("2013-01x"), timetableFirstDate, 20151131, timetableType, DatabaseUtils.sqlEscapeString(volgorde), ignoreVacation, daysRotating);
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error initialising new roosternaam", e.toString());
		}

		Cursor c2 = null;
		int firstRosterId = -1;
		try {
			sql = String.format(Locale.US, "SELECT _id FROM roosternaam WHERE naam = '%s' ", "2013-01x");
			c2 = db.rawQuery(sql, null);
			if (c2.getCount() > 0) {
				c2.moveToFirst();
				firstRosterId = c2.getInt(0);
			} else {
				Log.e("Error no records in table", "roosternaam");
				firstRosterId = -1;
			}
		} finally {
			try {
				if (c2 != null) {
					c2.close();
				}
			} catch (SQLException e) {
				Log.e("Error getting first id from roosternaam", e.toString());
			}
		}

		if (firstRosterId != -1) {
			// Assign lessons without a timetable to the new timetable
			String updateRow = String.format(Locale.US, "UPDATE roosterles SET roosterid = '%d' where roosterid = '%d' ", firstRosterId, -1);

			try {
				db.execSQL(updateRow);
			} catch (SQLException e) {
				Log.e("Error updating roosterles", e.toString());
			}
		}
	}

	/**
	 * _id is NULL so SQLite generates it; naam and volgorde are escaped by sqlEscapeString.
	 */
	public void insertRoosterNaam(String naam, int roosterbegin, int roostereinde, int type, String volgorde, int negeervakantie, int dagenroterend, int active, int prio) {

		String sql = String.format(Locale.US, "INSERT INTO roosternaam (_id, naam, roosterbegin, roostereinde, type, volgorde, negeervakantie, dagenroterend, active, prio) " + "VALUES ( " + "" + "            NULL, %s,'%d','%d','%d',%s,'%d','%d','%d','%d')", DatabaseUtils.sqlEscapeString(naam), roosterbegin, roostereinde, type, DatabaseUtils.sqlEscapeString(volgorde), negeervakantie, dagenroterend, active, prio);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new roosternaam", e.toString());
		}
	}

	/**
	 * Live database path plus -temp; restoreSyncDb copies the file found here over the live
	 * database.
	 */
	public String getTempPath() {
		SQLiteDatabase l_db = getReadableDatabase();
		return l_db.getPath().concat("-temp");
	}

	/**
	 * Gives every active timetable prio 1; takes the database as a parameter because onUpgrade
	 * calls it.
	 */
	public void setTimetablePrio(SQLiteDatabase db) {
		Log.e("alsavia.huiswerk TimeTable Prio... ", " ");
		String sql = "UPDATE roosternaam SET prio = 1 WHERE active = 1 ";

		try {
			db.execSQL(sql);
			Log.e("alsavia.huiswerk TimeTable prio 1 ... gelukt", " ");
		} catch (SQLException e4) {
			Log.e("Error activating timetable", e4.toString());
		}
	}

	/**
	 * _id is NULL so SQLite generates it; both names are escaped by sqlEscapeString.
	 */
	public void insertVak(String naam, String korteNaam) {

		String sql = String.format(Locale.US, "INSERT INTO vakken (_id, naam, kort) " + "VALUES ( " + "         NULL, %s,  %s)", DatabaseUtils.sqlEscapeString(naam), DatabaseUtils.sqlEscapeString(korteNaam));

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new vak", e.toString());
		}
	}

	/**
	 * Returns homework only (toets 0) joined to vakken, sorted by datum; all false keeps only rows
	 * not yet klaar.
	 */
	public HuiswerkCursor getHomework(HuiswerkCursor.HuiswerkSortOrder sortOrder, boolean all) {
		// Haal alle huiswerken op
		String sqlQuery = "SELECT huiswerk._id as _id, vak_id, naam, kort, hoofdstuk, pagina, omschrijving, klaar, toets, datum, eventid " + "FROM huiswerk, vakken " + "WHERE vak_id = vakken._id" + " AND toets = 0";
		if (!all) {
			sqlQuery += " AND klaar = 0";
		}
		sqlQuery += " ORDER BY datum";

		SQLiteDatabase db = this.getReadableDatabase();

		HuiswerkCursor cs = (HuiswerkCursor) db.rawQueryWithFactory(new HuiswerkCursor.HuiswerkCursorFactory(), sqlQuery, null, null);
		cs.moveToFirst();
		return cs;
	}

	/**
	 * Searches homework for the text in subject name, chapter, page or description. The pattern is
	 * wrapped in % and escaped, so "blad" matches any value containing it; a % or _ typed in the
	 * search still acts as a LIKE wildcard, and LIKE ignores case for ASCII letters.
	 */
	public HuiswerkCursor searchHomework(HuiswerkCursor.HuiswerkSortOrder sortOrder, boolean checked, String search) {
		String sqlQuery = "SELECT huiswerk._id as _id, vak_id, naam, kort, hoofdstuk, pagina, omschrijving, klaar, toets, datum, eventid " + "FROM huiswerk, vakken " + "WHERE vak_id = vakken._id" + " AND toets = 0";
		// Include closed homeworks
		if (!checked) {
			sqlQuery += " AND klaar = 0";
		}
		String pattern = DatabaseUtils.sqlEscapeString("%" + search + "%");
		sqlQuery = sqlQuery + " AND (naam LIKE " + pattern + " OR hoofdstuk LIKE " + pattern + " OR pagina LIKE " + pattern + " OR omschrijving LIKE " + pattern + ") ";
		sqlQuery += " ORDER BY datum";

		SQLiteDatabase db = this.getReadableDatabase();
		HuiswerkCursor cs = (HuiswerkCursor) db.rawQueryWithFactory(new HuiswerkCursor.HuiswerkCursorFactory(), sqlQuery, null, null);
		cs.moveToFirst();
		return cs;
	}

	/**
	 * Returns tests only (toets 1) joined to vakken, sorted by datum; all false keeps only rows
	 * not yet klaar.
	 */
	public HuiswerkCursor getTestHomework(HuiswerkCursor.HuiswerkSortOrder sortOrder, boolean all) {
		// Haal alle huiswerken op
		String sqlQuery = "SELECT huiswerk._id as _id, vak_id, naam, kort, hoofdstuk, pagina, omschrijving, klaar, toets, datum, eventid " + "FROM huiswerk, vakken " + "WHERE vak_id = vakken._id" + " AND toets = 1";
		if (!all) {
			sqlQuery += " AND klaar = 0";
		}
		sqlQuery += " ORDER BY datum";

		SQLiteDatabase db = this.getReadableDatabase();

		HuiswerkCursor cs = (HuiswerkCursor) db.rawQueryWithFactory(new HuiswerkCursor.HuiswerkCursorFactory(), sqlQuery, null, null);
		cs.moveToFirst();
		return cs;
	}

	/**
	 * Copies the file at filePath over the live database through copyStreamToDatabase; a missing
	 * file throws FileNotFoundException before the live file is touched.
	 */
	public void restoreDatabase(String filePath) throws IOException {
		getDatabasePath();
		copyStreamToDatabase(new FileInputStream(filePath));
	}

	/**
	 * The _id is the subject id supplied by the caller; a second row for the same subject breaks
	 * the primary key and is logged.
	 */
	public void insertVakInfoNew(long rowId, long kleur, String leraar, String phone, String email) {
		String sql = String.format(Locale.US, "INSERT INTO vakinfonew (_id, kleur, leraar, phone, email) " + "VALUES ( '%d',  '%d',  %s,  %s,  %s)", rowId, kleur, DatabaseUtils.sqlEscapeString(leraar), DatabaseUtils.sqlEscapeString(phone), DatabaseUtils.sqlEscapeString(email));

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new vakinfo", e.toString());
		}
	}

	/**
	 * Same search as searchHomework, restricted to tests (toets 1).
	 */
	public HuiswerkCursor searchTests(HuiswerkCursor.HuiswerkSortOrder sortOrder, boolean checked, String search) {
		String sqlQuery = "SELECT huiswerk._id as _id, vak_id, naam, kort, hoofdstuk, pagina, omschrijving, klaar, toets, datum, eventid " + "FROM huiswerk, vakken " + "WHERE vak_id = vakken._id" + " AND toets = 1";
		// Include closed homeworks
		if (!checked) {
			sqlQuery += " AND klaar = 0";
		}
		String pattern = DatabaseUtils.sqlEscapeString("%" + search + "%");
		sqlQuery = sqlQuery + " AND (naam LIKE " + pattern + " OR hoofdstuk LIKE " + pattern + " OR pagina LIKE " + pattern + " OR omschrijving LIKE " + pattern + ") ";
		sqlQuery += " ORDER BY datum";

		SQLiteDatabase db = this.getReadableDatabase();
		HuiswerkCursor cs = (HuiswerkCursor) db.rawQueryWithFactory(new HuiswerkCursor.HuiswerkCursorFactory(), sqlQuery, null, null);
		cs.moveToFirst();
		return cs;
	}

	/**
	 * Overwrites the live database file with the stream's bytes. getDatabasePath learns the path,
	 * and close() releases the connection before the file is replaced; the next call on this
	 * helper opens the new content.
	 */
	public void copyStreamToDatabase(InputStream inStream) throws IOException {
		String dbPath = this.getDatabasePath();

		close();

		OutputStream myOutput = new FileOutputStream(dbPath);

		// Transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = inStream.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		inStream.close();
	}

	/**
	 * datumbegin is the primary key, so a second holiday with the same start date fails and is
	 * logged.
	 */
	public void insertVakantie(long datumbegin, long datumeinde, String naam) {
		String sql = String.format(Locale.US, "INSERT INTO vakantie (datumbegin, datumeinde, naam) " + "VALUES ( %d, %d, %s)", datumbegin, datumeinde, DatabaseUtils.sqlEscapeString(naam));
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("Error writing new vakantie", e.toString());
		}
	}

	/**
	 * Returns both homework and tests joined to vakken; ORDER BY takes the enum's name, which is
	 * datum.
	 */
	public HuiswerkCursor getHomeworkSorted(HuiswerkCursor.HuiswerkSortOrder sortOrder) {
		// Haal alle huiswerken op
		String sqlQuery = "SELECT huiswerk._id as _id, vak_id, naam, kort, hoofdstuk, pagina, omschrijving, klaar, toets, datum, eventid " + "FROM huiswerk, vakken " + "WHERE vak_id = vakken._id " + "ORDER BY " + sortOrder.toString();

		SQLiteDatabase db = this.getReadableDatabase();

		HuiswerkCursor cs = (HuiswerkCursor) db.rawQueryWithFactory(new HuiswerkCursor.HuiswerkCursorFactory(), sqlQuery, null, null);
		cs.moveToFirst();
		return cs;
	}

	public void restorePreferences(Context context) {
		// Write the stored preferences back to the shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Writes the preference rows stored in the database back into shared preferences. Keys are
		// matched case-insensitively, the three ints are cast from ivalue and the first lesson
		// comes from strvalue; any other key is ignored.
		SharedPreferences.Editor prefEditor = prefs.edit();

		int key;
		long value;
		String value2;

		PreferenceCursor pcs = getAllPreferences();

		while (pcs.isAfterLast() == false) {
			if (pcs.getKey().equalsIgnoreCase("HW_PREF_FSDOW")) {
				value = pcs.getIvalue();
				key = (int) value;
				prefEditor.putInt("HW_PREF_FSDOW", key);
			}

			if (pcs.getKey().equalsIgnoreCase("HW_PREF_NUMDAYS")) {
				value = pcs.getIvalue();
				key = (int) value;
				prefEditor.putInt("HW_PREF_NUMDAYS", key);
			}

			if (pcs.getKey().equalsIgnoreCase("HW_PREF_NUMHOURS")) {
				value = pcs.getIvalue();
				key = (int) value;
				prefEditor.putInt("HW_PREF_NUMHOURS", key);
			}

			if (pcs.getKey().equalsIgnoreCase("HW_PREF_FIRSTLESSON_STRING")) {
				// Write the first lesson to preferences
				value2 = pcs.getStrvalue();
				prefEditor.putString("HW_PREF_FIRSTLESSON_STRING", value2);
			}

			pcs.moveToNext();
		}
		pcs.close();
		// commit writes synchronously, so the preferences are stored before restoreSyncDb goes on
		// to refresh widgets.
		prefEditor.commit();
	}

	/**
	 * Builds a helper without the restore check, the first-day load or the write-ahead-logging
	 * setting of the other constructor.
	 */
	public HuiswerkDbHelper(Context context, boolean blah) {
		super(context, "huiswerk", null, 12);
		this.context = context;
	}

	/**
	 * Builds the whole schema from the dbCreate string resource, one statement per line.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = context.getString(StringIds.dbCreate);
		String[] statements = sql.split("\n");

		// use transaction to improve speed
		db.beginTransaction();
		try {
			execStatements(db, statements);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// On failure the transaction is not marked successful, so the statements of this
			// script are rolled back; the error is only logged.
			Log.e("Error creating tables and debug data", e.toString());

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds nothing to the base class behaviour.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Steps the schema up from oldVersion by running one newline-separated script per version,
	 * each in its own transaction. Steps 6, 7 and 10 also run initRoosterNaam2013,
	 * activateTimetable and setTimetablePrio on the same database object.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("alsavia.huiswerk", "--------------------------Upgrading database from version " + oldVersion + " to " + newVersion);
		String sql;
		String[] statements;
		// Steps are cumulative: a database at version 8 runs the blocks for 9, 10, 11 and 12 in
		// order.
		if (oldVersion < 4) {
			sql = context.getString(StringIds.dbUpgrade4);
			statements = sql.split("\n");

			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "4");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e0) {
				// Marking the transaction successful in the catch keeps the statements that ran
				// before the failing one, and the later steps still run.
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e0.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "4");
				db.endTransaction();
			}
		}

		if (oldVersion < 5) {
			sql = context.getString(StringIds.dbUpgrade5);
			statements = sql.split("\n");
			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "5");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "5");
				db.endTransaction();
			}
		}

		if (oldVersion < 6) {
			sql = context.getString(StringIds.dbUpgrade6);
			statements = sql.split("\n");
			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "6");
				execStatements(db, statements);
				// Runs inside this step's transaction, so its insert and update commit or roll
				// back with the script.
				initRoosterNaam2013(db);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "6");
				db.endTransaction();
			}
		}

		if (oldVersion < 7) {
			sql = context.getString(StringIds.dbUpgrade7);
			statements = sql.split("\n");

			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "7");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "7");
				db.endTransaction();
			}

			try {
				// Runs after the step's transaction has ended, with the database passed in.
				activateTimetable(db);
			} catch (SQLException e) {
				Log.e("alsavia.huiswerk Error setting current active timetable in database: ", e.toString());
			}
		}

		if (oldVersion < 8) {
			sql = context.getString(StringIds.dbUpgrade8);
			statements = sql.split("\n");

			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "8");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "8");
				db.endTransaction();
			}
		}

		if (oldVersion < 9) {
			sql = context.getString(StringIds.dbUpgrade9);
			statements = sql.split("\n");

			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "9");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "9");
				db.endTransaction();
			}
		}

		if (oldVersion < 10) {
			sql = context.getString(StringIds.dbUpgrade10);
			statements = sql.split("\n");

			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "10");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "10");
				db.endTransaction();
			}
			try {
				// Runs after the step's transaction has ended and gives the active timetables prio
				// 1.
				setTimetablePrio(db);
			} catch (SQLException e) {
				Log.e("alsavia.huiswerk Error setting current active timetable in database: ", e.toString());
			}
		}

		if (oldVersion < 11) {
			sql = context.getString(StringIds.dbUpgrade11);
			statements = sql.split("\n");

			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "11");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.setTransactionSuccessful();
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "11");
				db.endTransaction();
			}
		}

		if (oldVersion < 12) {
			sql = context.getString(StringIds.dbUpgrade12);
			statements = sql.split("\n");

			db.beginTransaction();
			try {
				Log.e("alsavia.huiswerk upgrading Database to version ", "12");
				execStatements(db, statements);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				// This step does not mark success in its catch, so a failure rolls back all of its
				// statements.
				Log.e("alsavia.huiswerk Error upgrading database: ", e.toString());

			} finally {
				Log.e("alsavia.huiswerk Successfully upgraded database to version: ", "12");
				db.endTransaction();
			}
		}
	}

	/**
	 * Typed view over a cijferset query. Like the other cursor classes below, each getter looks
	 * its column up by name, and getColumnIndexOrThrow throws IllegalArgumentException when the
	 * query did not select that column.
	 */
	public static class CijferSetCursor extends SQLiteCursor {
		private CijferSetCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		public String getName() {
			return getString(getColumnIndexOrThrow("name"));
		}

		/**
		 * Handed to rawQueryWithFactory so the cursor comes back as this subclass; the casts in
		 * the query methods rely on it.
		 */
		private static class CijferSetCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new CijferSetCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getHuiswerkBoek, reading the book text.
	 */
	public static class HuiswerkBoekCursor extends SQLiteCursor {
		private HuiswerkBoekCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getBoek() {
			return getString(getColumnIndexOrThrow("boek"));
		}

		private static class HuiswerkBoekCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new HuiswerkBoekCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getAllPreferences; restorePreferences reads key, ivalue and strvalue from it.
	 */
	public static class PreferenceCursor extends SQLiteCursor {
		private PreferenceCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getKey() {
			return getString(getColumnIndexOrThrow("key"));
		}

		public long getIvalue() {
			return getLong(getColumnIndexOrThrow("ivalue"));
		}

		public String getStrvalue() {
			return getString(getColumnIndexOrThrow("strvalue"));
		}

		private static class PreferenceCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new PreferenceCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getMarkWanted and getMarkWantedById.
	 */
	public static class MarkWantedCursor extends SQLiteCursor {
		private MarkWantedCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getSubjectid() {
			return getLong(getColumnIndexOrThrow("subjectid"));
		}

		public int getMark() {
			return getInt(getColumnIndexOrThrow("mark"));
		}

		public int getFactor() {
			return getInt(getColumnIndexOrThrow("factor"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		private static class MarkWantedCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new MarkWantedCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getCijfer; it has no _id getter, since the caller already knows the id.
	 */
	public static class CijferCursor extends SQLiteCursor {
		private CijferCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getDescription() {
			return getString(getColumnIndexOrThrow("description"));
		}

		public long getSetid() {
			return getLong(getColumnIndexOrThrow("setid"));
		}

		public long getVakId() {
			return getLong(getColumnIndexOrThrow("vak_id"));
		}

		public int getCijfer() {
			return getInt(getColumnIndexOrThrow("cijfer"));
		}

		public int getDatum() {
			return getInt(getColumnIndexOrThrow("datum"));
		}

		public int getFactor() {
			return getInt(getColumnIndexOrThrow("factor"));
		}

		private static class CijferCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
									SQLiteQuery query) {
				return new CijferCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getCijfersForSetVak, one row per grade.
	 */
	public static class CijferListCursor extends SQLiteCursor {
		private CijferListCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		public String getDescription() {
			return getString(getColumnIndexOrThrow("description"));
		}

		public long getVakId() {
			return getLong(getColumnIndexOrThrow("vak_id"));
		}

		public int getCijfer() {
			return getInt(getColumnIndexOrThrow("cijfer"));
		}

		public int getDatum() {
			return getInt(getColumnIndexOrThrow("datum"));
		}

		public int getFactor() {
			return getInt(getColumnIndexOrThrow("factor"));
		}

		private static class CijferListCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new CijferListCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getCijferByDescription; only the grade id is read.
	 */
	public static class CijferIdCursor extends SQLiteCursor {
		private CijferIdCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		private static class CijferIdCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new CijferIdCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getCijferVakList, one row per subject in a set.
	 */
	public static class CijferVakCursor extends SQLiteCursor {
		private CijferVakCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getVakId() {
			return getLong(getColumnIndexOrThrow("vak_id"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		private static class CijferVakCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
									SQLiteQuery query) {
				return new CijferVakCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor over the older rooster table, read by migrateDatabase.
	 */
	public static class RoosterCursor extends SQLiteCursor {
		private RoosterCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getUur() {
			return getInt(getColumnIndexOrThrow("uur"));
		}

		public long getVakId() {
			return getLong(getColumnIndexOrThrow("vak_id"));
		}

		public long getDag() {
			return getLong(getColumnIndexOrThrow("dag"));
		}

		public int getDatum() {
			return getInt(getColumnIndexOrThrow("datum"));
		}

		public String getLokaal() {
			return getString(getColumnIndexOrThrow("lokaal"));
		}

		private static class RoosterCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new RoosterCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getHuiswerkFoto; getFoto returns the file path.
	 */
	public static class FotoCursor extends SQLiteCursor {
		private FotoCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getFoto() {
			return getString(getColumnIndexOrThrow("foto"));
		}

		private static class FotoCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new FotoCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getVakInfoNew with color and contact details.
	 */
	public static class VakInfoNewCursor extends SQLiteCursor {
		private VakInfoNewCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getPhone() {
			return getString(getColumnIndexOrThrow("phone"));
		}

		public String getEmail() {
			return getString(getColumnIndexOrThrow("email"));
		}

		/**
		 * getInt is boxed into an Integer here.
		 */
		public Integer getKleur() {
			return getInt(getColumnIndexOrThrow("kleur"));
		}

		public String getLeraar() {
			return getString(getColumnIndexOrThrow("leraar"));
		}

		private static class VakInfoNewCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new VakInfoNewCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getVakInfoNewAll; only id and color are read.
	 */
	public static class VakInfoNewKleurCursor extends SQLiteCursor {
		private VakInfoNewKleurCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public Integer getKleur() {
			return getInt(getColumnIndexOrThrow("kleur"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		private static class VakInfoNewKleurCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new VakInfoNewKleurCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getVakInfoAll over the older vakinfo table.
	 */
	public static class VakInfoCursor extends SQLiteCursor {
		private VakInfoCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
							  SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public Integer getKleur() {
			return getInt(getColumnIndexOrThrow("kleur"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		private static class VakInfoCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
									SQLiteQuery query) {
				return new VakInfoCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getLesUur with start and stop in hhmm form.
	 */
	public static class LesUurCursor extends SQLiteCursor {
		private LesUurCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getStart() {
			return getInt(getColumnIndexOrThrow("start"));
		}

		public int getStop() {
			return getInt(getColumnIndexOrThrow("stop"));
		}

		private static class LesUurCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new LesUurCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getRoosterNamen and getRoosterNaam; getActive and getPrio need the active and
	 * prio columns, which both queries select.
	 */
	public static class RoosterNaamCursor extends SQLiteCursor {
		private RoosterNaamCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		public int getNegeervakantie() {
			return getInt(getColumnIndexOrThrow("negeervakantie"));
		}

		public int getPrio() {
			return getInt(getColumnIndexOrThrow("prio"));
		}

		public int getRoosterbegin() {
			return getInt(getColumnIndexOrThrow("roosterbegin"));
		}

		public int getRoostereinde() {
			return getInt(getColumnIndexOrThrow("roostereinde"));
		}

		public int getType() {
			return getInt(getColumnIndexOrThrow("type"));
		}

		public String getVolgorde() {
			return getString(getColumnIndexOrThrow("volgorde"));
		}

		public int getActive() {
			return getInt(getColumnIndexOrThrow("active"));
		}

		public int getDagenroterend() {
			return getInt(getColumnIndexOrThrow("dagenroterend"));
		}

		public int getId() {
			return getInt(getColumnIndexOrThrow("_id"));
		}

		private static class RoosterNaamCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new RoosterNaamCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getVakanties, where getId returns datumbegin through the _id alias.
	 */
	public static class VakantieListCursor extends SQLiteCursor {
		private VakantieListCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getId() {
			return getInt(getColumnIndexOrThrow("_id"));
		}

		public int getDatumeinde() {
			return getInt(getColumnIndexOrThrow("datumeinde"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		private static class VakantieListCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new VakantieListCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor over relnotes for the release-code methods.
	 */
	public static class RelNotesCursor extends SQLiteCursor {
		private RelNotesCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getRelcode() {
			return getInt(getColumnIndexOrThrow("relcode"));
		}

		private static class RelNotesCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new RelNotesCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for every roosterles query joined to vakken; all of them select the same columns, so
	 * each getter works on each of them.
	 */
	public static class RoosterLesCursor extends SQLiteCursor {
		private RoosterLesCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getEinde() {
			return getInt(getColumnIndexOrThrow("einde"));
		}

		public String getEmail() {
			return getString(getColumnIndexOrThrow("email"));
		}

		public String getLeraar() {
			return getString(getColumnIndexOrThrow("leraar"));
		}

		public String getLokaal() {
			return getString(getColumnIndexOrThrow("lokaal"));
		}

		public String getPhone() {
			return getString(getColumnIndexOrThrow("phone"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		public int getUur() {
			return getInt(getColumnIndexOrThrow("uur"));
		}

		public long getVakId() {
			return getLong(getColumnIndexOrThrow("vak_id"));
		}

		public String getKort() {
			return getString(getColumnIndexOrThrow("kort"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		public int getBegin() {
			return getInt(getColumnIndexOrThrow("begin"));
		}

		public long getDag() {
			return getLong(getColumnIndexOrThrow("dag"));
		}

		public int getDatum() {
			return getInt(getColumnIndexOrThrow("datum"));
		}

		private static class RoosterLesCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new RoosterLesCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for the homework lists, searches and getHomeworkSorted, which all select the same
	 * eleven columns.
	 */
	public static class HuiswerkCursor extends SQLiteCursor {
		private HuiswerkCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		public long getKlaar() {
			return getLong(getColumnIndexOrThrow("klaar"));
		}

		public String getOmschrijving() {
			return getString(getColumnIndexOrThrow("omschrijving"));
		}

		public String getPagina() {
			return getString(getColumnIndexOrThrow("pagina"));
		}

		public long getToets() {
			return getLong(getColumnIndexOrThrow("toets"));
		}

		public int getVakId() {
			return getInt(getColumnIndexOrThrow("vak_id"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		public int getDatum() {
			return getInt(getColumnIndexOrThrow("datum"));
		}

		public long getEventid() {
			return getLong(getColumnIndexOrThrow("eventid"));
		}

		public String getHoofdstuk() {
			return getString(getColumnIndexOrThrow("hoofdstuk"));
		}

		private static class HuiswerkCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new HuiswerkCursor(db, driver, editTable, query);
			}
		}

		/**
		 * The constant's name is pasted into ORDER BY by getHomeworkSorted.
		 */
		public enum HuiswerkSortOrder {
			datum
		}
	}

	/**
	 * Cursor for getHuiswerkSortedKlaar with id, subject and klaar only.
	 */
	public static class HuiswerkKlaarCursor extends SQLiteCursor {
		private HuiswerkKlaarCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		public long getKlaar() {
			return getLong(getColumnIndexOrThrow("klaar"));
		}

		public long getVakId() {
			return getLong(getColumnIndexOrThrow("vak_id"));
		}

		private static class HuiswerkKlaarCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new HuiswerkKlaarCursor(db, driver, editTable, query);
			}
		}

		/**
		 * The constant's name is pasted into ORDER BY by getHuiswerkSortedKlaar.
		 */
		public enum HuiswerkKlaarSortOrder {
			datum
		}
	}

	/**
	 * Cursor for getHuiswerkByDatumVak, which does not select eventid.
	 */
	public static class HuiswerkToetsCursor extends SQLiteCursor {
		private HuiswerkToetsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getOmschrijving() {
			return getString(getColumnIndexOrThrow("omschrijving"));
		}

		public String getPagina() {
			return getString(getColumnIndexOrThrow("pagina"));
		}

		public long getToets() {
			return getLong(getColumnIndexOrThrow("toets"));
		}

		public String getHoofdstuk() {
			return getString(getColumnIndexOrThrow("hoofdstuk"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		public long getKlaar() {
			return getLong(getColumnIndexOrThrow("klaar"));
		}

		private static class HuiswerkToetsCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new HuiswerkToetsCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getHuiswerkDetail, whose eventid getter the calendar sync depends on.
	 */
	public static class HuiswerkDetailCursor extends SQLiteCursor {
		private HuiswerkDetailCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		public long getKlaar() {
			return getLong(getColumnIndexOrThrow("klaar"));
		}

		public String getOmschrijving() {
			return getString(getColumnIndexOrThrow("omschrijving"));
		}

		public String getPagina() {
			return getString(getColumnIndexOrThrow("pagina"));
		}

		public long getToets() {
			return getLong(getColumnIndexOrThrow("toets"));
		}

		public long getVakId() {
			return getLong(getColumnIndexOrThrow("vak_id"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		public int getDatum() {
			return getInt(getColumnIndexOrThrow("datum"));
		}

		public long getEventid() {
			return getLong(getColumnIndexOrThrow("eventid"));
		}

		public String getHoofdstuk() {
			return getString(getColumnIndexOrThrow("hoofdstuk"));
		}

		private static class HuiswerkDetailCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new HuiswerkDetailCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getVakkenSorted.
	 */
	public static class VakCursor extends SQLiteCursor {
		private VakCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getKort() {
			return getString(getColumnIndexOrThrow("kort"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		private static class VakCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new VakCursor(db, driver, editTable, query);
			}
		}

		/**
		 * The constant's name is pasted into ORDER BY by getVakkenSorted.
		 */
		public enum VakSortOrder {
			naam
		}
	}

	/**
	 * Cursor for getVak and getVakByNaam.
	 */
	public static class VakDetailCursor extends SQLiteCursor {
		private VakDetailCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getKort() {
			return getString(getColumnIndexOrThrow("kort"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		private static class VakDetailCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new VakDetailCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getAllNotify.
	 */
	public static class NotifyCursor extends SQLiteCursor {
		private NotifyCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getDatumtijd() {
			return getLong(getColumnIndexOrThrow("datumtijd"));
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}

		private static class NotifyCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new NotifyCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getNotify; only the reminder time is read.
	 */
	public static class NotifyDatumCursor extends SQLiteCursor {
		private NotifyDatumCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getDatumtijd() {
			return getLong(getColumnIndexOrThrow("datumtijd"));
		}

		private static class NotifyDatumCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new NotifyDatumCursor(db, driver, editTable, query);
			}
		}
	}

	/**
	 * Cursor for getVakantie; the begin date is the key the caller passed in.
	 */
	public static class VakantieDatumCursor extends SQLiteCursor {
		private VakantieDatumCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getDatumeinde() {
			return getInt(getColumnIndexOrThrow("datumeinde"));
		}

		public String getNaam() {
			return getString(getColumnIndexOrThrow("naam"));
		}

		private static class VakantieDatumCursorFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new VakantieDatumCursor(db, driver, editTable, query);
			}
		}
	}

}
