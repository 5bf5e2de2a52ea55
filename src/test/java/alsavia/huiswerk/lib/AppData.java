package alsavia.huiswerk.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

import org.robolectric.Robolectric;

/**
 * Test data put in through the app's own database helper: a subject, a weekly timetable period
 * around today with a lesson today, and a homework item due today. Dates are packed as the app
 * packs them: year * 10000 + month (from 0) * 100 + day.
 */
final class AppData {
	static int date(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	static int today() {
		return date(Calendar.getInstance());
	}

	/** A subject with its colour, the way the subject list's "add" makes one. */
	static long subject(Context ctx, String name) {
		return HomeWorkUtils.createSubject(ctx, name);
	}

	/** A weekly period from a year back to a year ahead, at priority 1, with all seven days shown. */
	static int period(Context ctx) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("HW_PREF_NUMDAYS", 7).commit();
		HuiswerkDbHelper db = new HuiswerkDbHelper(ctx);
		db.insertRoosterNaam("Rooster", today() - 10000, today() + 10000, 0, "", 0, 0, 1, 1);
		HuiswerkDbHelper.RoosterNaamCursor c = db.getRoosterNamen();
		int id = c.getId();
		c.close();
		db.close();
		return id;
	}

	/** A lesson of the subject in the given hour on today's weekday. */
	static void lessonToday(Context ctx, int period, long subject, int hour, int begin, int end) {
		HuiswerkDbHelper db = new HuiswerkDbHelper(ctx);
		db.insertRoosterLes(period, Calendar.getInstance().get(Calendar.DAY_OF_WEEK), hour, begin, end, subject, "B12", 0, "De Vries", "devries@school.nl", "0612345678");
		db.close();
	}

	static void homework(Context ctx, long subject, int due, boolean test) {
		HuiswerkDbHelper db = new HuiswerkDbHelper(ctx);
		db.insertHuiswerk(subject, "3", "45", "Opgaven 1 tot 5", 0, test ? 1 : 0, due);
		db.close();
	}

	/** The set the README's start uses with -Dseed=NAME: one subject, its lesson today, homework. */
	static long seed(Context ctx, String name) {
		long subject = subject(ctx, name);
		lessonToday(ctx, period(ctx), subject, 1, 830, 920);
		homework(ctx, subject, today(), false);
		return subject;
	}

	/** A file as another app's documents (a picker, the Drive app) hand it out: a content URI with its name and size. */
	static Uri document(Context ctx, File f) throws IOException {
		Robolectric.setupContentProvider(Documents.class, "documents");
		Uri uri = new Uri.Builder().scheme("content").authority("documents").path(f.getAbsolutePath()).build();
		shadowOf(ctx.getContentResolver()).registerInputStream(uri, new FileInputStream(f));
		return uri;
	}

	public static class Documents extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			File f = new File(uri.getPath());
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[] {f.getName(), f.length()});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "application/octet-stream";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
