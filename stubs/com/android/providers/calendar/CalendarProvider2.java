package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the phone's calendar provider (authority "com.android.calendar", the provider behind
 * android.provider.CalendarContract), which belongs to the phone and is not part of the app. It
 * keeps the calendars, events and reminders tables in its own SQLite database, with the
 * CalendarContract column names the app reads and writes, and starts with one writable local
 * calendar. It serves query, insert, update and delete on /calendars, /events and /reminders, with
 * or without a trailing row id. Register it in the manifest (or in a test) under that authority.
 */
public class CalendarProvider2 extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";

	private static final String[] TABLES = {"calendars", "events", "reminders"};
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(AUTHORITY, TABLES[i], 2 * i);
			MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	private SQLiteOpenHelper helper;

	private static class CalendarDatabase extends SQLiteOpenHelper {
		CalendarDatabase(Context context) {
			super(context, "calendar_standin.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, "
					+ "name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, visible INTEGER DEFAULT 1, "
					+ "sync_events INTEGER DEFAULT 1, ownerAccount TEXT)");
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT, "
					+ "description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER DEFAULT 0, "
					+ "hasAlarm INTEGER DEFAULT 0, hasAttendeeData INTEGER DEFAULT 0, eventColor INTEGER, deleted INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, minutes INTEGER, method INTEGER)");
			// The phone's own calendar: a local account, owner access (700) so events can be written.
			ContentValues cal = new ContentValues();
			cal.put("account_name", "Telefoon");
			cal.put("account_type", "LOCAL");
			cal.put("name", "Agenda");
			cal.put("calendar_displayName", "Agenda");
			cal.put("calendar_color", 0xff1565c0);
			cal.put("calendar_access_level", 700);
			cal.put("ownerAccount", "Telefoon");
			db.insert("calendars", null, cal);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new CalendarDatabase(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown calendar URI " + uri);
		}
		return code;
	}

	/** Adds "_id = ?" for a URI that ends in a row id. */
	private static String where(Uri uri, int code, String selection) {
		return code % 2 == 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	private static String[] whereArgs(Uri uri, int code, String[] selectionArgs) {
		return code % 2 == 1 ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}) : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		Cursor c = helper.getReadableDatabase().query(TABLES[code / 2], projection, where(uri, code, selection),
				whereArgs(uri, code, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		int code = match(uri);
		return (code % 2 == 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + TABLES[code / 2];
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		if (code % 2 == 1) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow(TABLES[code / 2], null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		int count = helper.getWritableDatabase().update(TABLES[code / 2], values, where(uri, code, selection), whereArgs(uri, code, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = TABLES[code / 2];
		String sel = where(uri, code, selection);
		String[] args = whereArgs(uri, code, selectionArgs);
		if (table.equals("events")) {
			// An event takes its reminders with it, as on the phone.
			db.delete("reminders", "event_id IN (SELECT _id FROM events" + (sel == null ? "" : " WHERE " + sel) + ")", args);
		}
		int count = db.delete(table, sel, args);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
