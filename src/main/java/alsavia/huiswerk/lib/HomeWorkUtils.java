/*
 * Static helpers for the homework app. They read and write default SharedPreferences keys such as
 * theme, sync switches, Drive account, grade set and ringer mode, and they format times, dates,
 * grades and lesson numbers and derive colours. They also assemble a week of lesson cells from the
 * database through HuiswerkDbHelper. Date integers here are year*10000 + zero-based month*100 +
 * day, as produced by getTodayDate and loadWeekData and decoded by formatDateLong. init fills two
 * static fields that formatHourMinute and formatLessonNumber depend on, and buildWeekGrid must
 * fill a grid before loadWeekData writes into it.
 */
package alsavia.huiswerk.lib;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.AbstractCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class HomeWorkUtils {
	/**
	 * Null until init runs; formatHourMinute checks it and falls back to a plain "h:mm" string
	 * while it is null.
	 */
	private static Context appContext;
	/**
	 * Cached copy of the first-lesson preference, refreshed only by init; when it is "0",
	 * formatLessonNumber shows every lesson one lower.
	 */
	private static String firstLessonPref="1";
	/**
	 * Channel id passed to createNotificationChannel.
	 */
	public static String CHANNEL_ID="HW_channel_01";

	/**
	 * Picks, among schedules whose begin..end range includes date, the one with the lowest
	 * positive priority below 99 and returns its id, or -1 if none qualifies. Because the test is
	 * strict, the first row in cursor order wins a tie. For example, with covering rows of
	 * priority 3 and 1 the priority-1 row's id is returned, while a row with priority 0 is never
	 * chosen.
	 */
	public static int findPeriodId(Context ctx, int date) {
		int minPeriod = 99;
		int result = -1;
		HuiswerkDbHelper hh = new HuiswerkDbHelper(ctx);
		HuiswerkDbHelper.RoosterNaamCursor rnc = hh.getRoosterNamen();
		// The scan starts at the cursor's current position without moving it first.
		while (!rnc.isAfterLast()) {
			if (rnc.getRoosterbegin() <= date && rnc.getRoostereinde() >= date) {
				if (rnc.getPrio() > 0 && rnc.getPrio() < minPeriod) {
					minPeriod = rnc.getPrio();
					result = rnc.getId();
				}
			}
			rnc.moveToNext();
		}
		rnc.close();
		hh.close();
		return result;
	}

	/**
	 * Each sync switch is a separate boolean key that defaults to false when never set.
	 */
	public static boolean isCloudSyncEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("HW_PREF_CLOUD_SYNC", false);
	}

	public static boolean isGoogleSyncEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("HW_PREF_GOOGLESYNC", false);
	}

	public static boolean isExamSyncEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("HW_PREF_SYNCEXAMS", false);
	}

	public static boolean isHomeworkSyncEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("HW_PREF_SYNCHOMEWORK", false);
	}

	/**
	 * Stores ctx as given and reads the first-lesson string once, so later changes to that
	 * preference take effect only after init is called again.
	 */
	public static void init(Context ctx) {
		appContext = ctx;
        firstLessonPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString("HW_PREF_FIRSTLESSON_STRING", "1");
	}

	/**
	 * True only when the theme preference is "2"; the default "1" and every other value give
	 * false.
	 */
	public static boolean isSecondTheme(Context ctx) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString("HW_PREF_THEME", "1");
		return (mTheme.compareToIgnoreCase("2") == 0);
	}

	public static boolean isTtsDisabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HW_PREF_DISABLE_TTS", false);
	}

	/**
	 * Adds a subject with a unique short name and returns its id. name must be non-empty, because
	 * a one-character name takes substring(0, 1). The new subject's colour is the most recently
	 * used colour preference, or the default action bar colour resource when none is stored.
	 */
	public static long createSubject(Context ctx, String name) {
		HuiswerkDbHelper hh = new HuiswerkDbHelper(ctx);
		String abbrev;
		if (name.length() > 1) {
			// lengthen the abbreviation until no existing subject uses it
			int len = 2;
			// For example, "Dutch" starts as "Du"; if "Du" exists it becomes "Dut", then "Dutc",
			// matched case-insensitively against existing short names.
			String firstTwo = name.substring(0, 2);
			HuiswerkDbHelper.VakCursor vc = hh.getVakkenSorted(HuiswerkDbHelper.VakCursor.VakSortOrder.naam);
			abbrev = firstTwo;
			while (!vc.isAfterLast()) {
				if (vc.getKort().compareToIgnoreCase(abbrev) == 0) {
					len++;
					if (name.length() >= len) {
						abbrev = name.substring(0, len);
						vc.close();
						// Reopening the cursor restarts the scan, so the longer abbreviation is
						// checked against every subject, including those already passed.
						vc = hh.getVakkenSorted(HuiswerkDbHelper.VakCursor.VakSortOrder.naam);
						continue;
					}
					// Once the name has no more characters, the first two plus "2" is used, and
					// that value is not checked against existing subjects.
					abbrev = firstTwo + "2";
					break;
				}
				vc.moveToNext();
			}
			vc.close();
		} else {
			abbrev = name.substring(0, 1);
		}
		hh.insertVak(name, abbrev);
		// The id is read back by looking the subject up by name right after inserting it.
		HuiswerkDbHelper.VakDetailCursor vak = hh.getVakByNaam(name);
		long id = vak.getId();
		vak.close();
		int color = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("HW_PREF_RECENT_COLOR", ctx.getResources().getColor(R.color.default_actionbar_color));
		hh.insertVakInfoNew(id, color, "", "", "");
		hh.close();
		return (id);
	}

	public static boolean isProFlavor(Context ctx) {
		// True when the package name does not contain "pro", and false when it contains "pro" or
		// "editouch".
		boolean result = !ctx.getPackageName().contains("pro");
		// exclude editouch
		if (ctx.getPackageName().contains("editouch")) {
			result = false;
		}
		return result;
	}
	/**
	 * Same test as isProFlavor but matching ".pro" and ".editouch", so a package such as
	 * "x.improve" gives false in isProFlavor and true here.
	 */
	public static boolean isProFlavorStrict(Context ctx) {
		boolean result = !ctx.getPackageName().contains(".pro");
		// exclude editouch
		if (ctx.getPackageName().contains(".editouch")) {
			result = false;
		}
		return result;
	}

	public static int getThemeTextColor(Context ctx) {
		// Themes "2" and "3" give white text; "1" and any unknown value give black.
		String theme = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString("HW_PREF_THEME", "1");
		if (theme.equalsIgnoreCase("1"))
			return (Color.BLACK);
		if (theme.equalsIgnoreCase("2"))
			return (Color.WHITE);
		if (theme.equalsIgnoreCase("3"))
			return (Color.WHITE);
		return (Color.BLACK);
	}

	/**
	 * Maps the theme preference to a style and applies it with setTheme, which affects only views
	 * inflated afterwards.
	 */
	public static void applyTheme(Context ctx) {
		int mTheme = 0;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		String strTheme = sharedPref.getString("HW_PREF_THEME", "1");
		// A stored "0" is rewritten to "1" with commit, which writes synchronously, together with
		// the background settings, so later calls take the normal path.
		if (strTheme.equalsIgnoreCase("0")) {
			// reset an obsolete theme setting
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("HW_PREF_THEME", "1");
			editor.putBoolean("HW_PREF_USE_BACKGROUND", false);
			editor.putInt("HW_PREF_BACKGROUND", 0xffcccc77);
			editor.commit();
			strTheme = "1";

		}

		if (strTheme.equalsIgnoreCase("1"))
			mTheme = R.style.MyThemeWhiteActionBar;
		else if (strTheme.equalsIgnoreCase("2"))
			mTheme = R.style.MyThemeInvisibleActionBar;
		else if (strTheme.equalsIgnoreCase("3"))
			mTheme = R.style.MyThemeBlack;
		else
			mTheme = R.style.MyThemeWhiteActionBar;
		ctx.setTheme(mTheme);
	}

	public static int getActionBarColor(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		int colorDefault = ctx.getResources().getColor(R.color.default_actionbar_color);
		int color = sharedPref.getInt("HW_PREF_ACTIONBAR_COLOR", colorDefault);
		return (color);
	}

	/**
	 * The bottom colour of a lesson cell's gradient: orig with its HSV value lowered by 0.08,
	 * floored at 0, the same step getDarkerActionBarColor takes.
	 */
	public final static int getDarkerColor(int orig) {
		float hsv[] = new float[3];
		Color.colorToHSV(orig, hsv);
		// The value channel drops by 0.08, so 0.5 becomes 0.42 and 0.05 becomes 0; hue and
		// saturation are kept.
		if (hsv[2] > 0.08)
			hsv[2] = hsv[2] - (float) 0.08;
		else
			hsv[2] = (float) 0.00;
		return (Color.HSVToColor(hsv));
	}

	public static void setCurrentGradeSetId(Context ctx, int id) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// commit writes synchronously, so getCurrentGradeSetId sees the new id at once.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putInt("HW_PREF_CUR_CIJFERSET", id);
		editor.commit();
	}

	/**
	 * Returns the stored grade set id when that set still exists. Otherwise it returns the id of
	 * the last row from getCijferSets. If there are no sets at all, it returns -1 or the stale
	 * stored id. The fallback is not written back to preferences.
	 */
	public static int getCurrentGradeSetId(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		int id = sharedPref.getInt("HW_PREF_CUR_CIJFERSET", -1);
		if (id == -1) {
			HuiswerkDbHelper hh = new HuiswerkDbHelper(ctx);
			HuiswerkDbHelper.CijferSetCursor c = hh.getCijferSets();
			if (c.getCount() > 0) {
				c.moveToLast();
				id = (int) c.getId();
			}
			c.close();
			hh.close();
		} else {
			HuiswerkDbHelper hh = new HuiswerkDbHelper(ctx);
			AbstractCursor c = hh.getCijferSet(id);
			// A stored id whose set has been deleted yields an empty cursor here, which triggers
			// the same last-row fallback as the unset case.
			if (c.getCount() == 0) {
				HuiswerkDbHelper.CijferSetCursor c2 = hh.getCijferSets();
				if (c2.getCount() > 0) {
					c2.moveToLast();
					id = (int) c2.getId();
				}
				c2.close();
			}
			c.close();
			hh.close();
		}
		return id;
	}

	public static int getTransparencyAlpha(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		int level = sharedPref.getInt("HW_PREF_TRANSPARANT_LEVEL", 0);
		// The preference is a percentage from 0 to 100 mapped to an alpha from 255 to 0. For
		// example, level 40 gives 255 - round(102) = 153, and the default 0 gives fully opaque
		// 255.
		return (255 - Math.round(level / 100.0f * 255.0f));
	}

	public static boolean hasCalendarPermissions(Context ctx) {
		boolean hasReadPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
		boolean hasWritePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
		// Calendar access counts only when both read and write are granted.
		return (hasReadPermission && hasWritePermission);
	}

	public static boolean hasNotificationPermission(Context ctx) {
		// Any result other than PERMISSION_DENIED counts as granted.
		return (ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED);
	}

	public static void requestNotificationPermission(Activity act) {
		if (!hasNotificationPermission(act)) {
			// The answer arrives in the activity's onRequestPermissionsResult with request code
			// 123; nothing is asked when permission is already held.
			ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 123);
		}
	}

	public static boolean isAnimationsEnabled(Context context) {
		// Animations default to on when the preference was never set.
		return (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HW_PREF_ANIMATIONS", true));
	}

	/**
	 * Returns the "backup" folder under the app-specific external files directory, creating it one
	 * level deep if absent. It returns null when that storage is unavailable.
	 */
	public static String getBackupDir(Context ctx) {
		File dir = ctx.getExternalFilesDir(null);
		if (dir != null) {
			File subDir = new File(dir.getAbsolutePath(), "backup");
			if (!subDir.exists())
				subDir.mkdir();
			return (subDir.getPath());
		}
		return (null);
	}

	public static String getShareDir(Context ctx) {
		File dir = ctx.getExternalFilesDir(null);
		// Same layout as getBackupDir, but with a "share" subfolder and no null branch.
		File subDir = new File(dir.getAbsolutePath(), "share");
		if (!subDir.exists())
			subDir.mkdir();
		return (subDir.getPath());

	}

	// today as yyyy*10000 + month*100 + day, month zero based
	public static int getTodayDate() {
		Calendar today = Calendar.getInstance();
		int dow = today.get(Calendar.DAY_OF_WEEK);
		int day = today.get(Calendar.DATE);
		int month = today.get(Calendar.MONTH);
		int year = today.get(Calendar.YEAR);
		// For example, year Y with month index 11 and day 31 gives Y*10000 + 1131; the month is
		// not shifted to one-based.
		return (year * 10000 + month * 100 + day);
	}

	public static String formatTimeFromInt(int tijd) {
		// tijd is hours*100 + minutes, so 1345 splits into 13 and 45 before being formatted by
		// formatHourMinute.
		return (formatHourMinute((int) (tijd / 100), (int) (tijd % 100)));
	}

	public static String formatTimeFromIntWithContext(Context ctx,int tijd) {
		return (formatTimeWithContext(ctx,(int) (tijd / 100), (int) (tijd % 100)));
	}

	/**
	 * Chooses between 24-hour and 12-hour output by formatting a sample 13:00 with the device time
	 * format and checking for "13". On a 12-hour device, 1430 becomes "2:30" without an AM/PM
	 * marker; on a 24-hour device it stays "14:30". Hours below 13, including 0, are never
	 * changed.
	 */
	public static String formatTimeLocalized(Context ctx, int tijd) {
		int h = (int) (tijd / 100);
		int m = (int) (tijd % 100);
		String result = "";
		Date d = new Date();
		d.setHours(13);
		d.setMinutes(0);
		String check = DateFormat.getTimeFormat(ctx.getApplicationContext()).format(d);
		if (check.indexOf("13") >= 0)
			result = String.format("%d:%02d", h, m);
		else {
			if (h >= 13)
				h -= 12;
			result = String.format("%d:%02d", h, m);
		}
		return (result);
	}



	public final static String formatHourMinute(int hour, int minute) {
		// After init, output follows the device's time format; before init, 8 and 5 give "8:05".
		if (appContext != null) {
			return (formatTimeWithContext(appContext,hour,minute));
		} else {
			return (String.format("%d:%02d", hour, minute));
		}
	}
	public final static String formatTimeWithContext(Context ctx,int hour,int minute){
		// A null context yields an empty string rather than a time.
		if (ctx != null) {
			Date d=new Date();
			d.setHours(hour);
			d.setMinutes(minute);
			return (DateFormat.getTimeFormat(ctx).format(d));
		} else {
			return("");
		}
	}

	public final static String formatDate(String format, Date date) {
		String result = "";
		Date check = new Date(0, 0, 0);
		// Formats a fixed sample date's full weekday name with SimpleDateFormat; when that name
		// renders as the string "1", the Android DateFormat formats the real date instead.
		String checkDay = new SimpleDateFormat("EEEE").format(check);
		if (checkDay.compareTo("1") == 0) {
			result = (String) DateFormat.format(format, date);
		} else {
			result = new SimpleDateFormat(format).format(date);
		}
		return (result);
	}

	public final static String formatDateLong(int date) {
		// Decodes the packed date, so Y*10000 + 1131 gives year Y, month index 11 and day 31; the
		// zero-based month goes straight into the Date constructor.
		Integer year = date / 10000;
		Integer month = ((date % 10000) / 100);
		Integer day = date % 100;
		Date d = new Date(year - 1900, month, day);
		// Abbreviated weekday, two-digit day, full month name and four-digit year.
		return (formatDate("EE dd MMMM yyyy", d));
	}

	public final static String formatDateShort(int date) {
		Integer year = date / 10000;
		Integer month = ((date % 10000) / 100);
		Integer day = date % 100;
		Date d = new Date(year - 1900, month, day);
		// Same decoding as formatDateLong, but without the year in the pattern.
		return (formatDate("EE dd MMMM", d));
	}

	/**
	 * Drive account and backup settings default to an empty string when unset; commit in the
	 * setters writes synchronously.
	 */
	public static String getDriveAccount(Context ctx) {
		return (PreferenceManager.getDefaultSharedPreferences(ctx).getString("HW_PREF_DRIVE_ACCOUNT", ""));
	}

	public static void setDriveAccount(Context ctx, String account) {
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		sp.putString("HW_PREF_DRIVE_ACCOUNT", account);
		sp.commit();
	}

	public static String getDriveBackupAccount(Context ctx) {
		return (PreferenceManager.getDefaultSharedPreferences(ctx).getString("HW_PREF_DRIVE_BACKUP_ACCOUNT", ""));
	}

	public static String getDriveBackupFolderId(Context ctx) {
		return (PreferenceManager.getDefaultSharedPreferences(ctx).getString("HW_PREF_DRIVE_BACKUP_FOLDERID", ""));
	}

	public static void setDriveBackupAccount(Context ctx, String account) {
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		sp.putString("HW_PREF_DRIVE_BACKUP_ACCOUNT", account);
		sp.commit();
	}

	/**
	 * Tests whether day, numbered 1 to 7, falls inside the school week. The week starts at the
	 * first-day preference (default 2) and runs HW_PREF_NUMDAYS days (default 5), wrapping from 7
	 * back to 1. With the defaults, days 2 to 6 give true and 7 gives false; a start of 6 with 5
	 * days covers 6, 7, 1, 2 and 3.
	 */
	public static boolean isWeekStartDay(Context ctx, long day) {
		boolean result = false;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		int nrOfDays = sharedPref.getInt("HW_PREF_NUMDAYS", 5);
		int curDay = sharedPref.getInt("HW_PREF_FSDOW", 2);
		for (int day2 = 0; day2 < nrOfDays; day2++) {
			if (day == curDay) {
				result = true;
				break;
			}
			if (curDay == 7)
				curDay = 1;
			else
				curDay++;
		}

		return (result);
	}

	/**
	 * Darkens the stored action bar colour by the same 0.08 value step as getDarkerColor;
	 * applyActionBarStyle uses it for the status bar.
	 */
	public final static int getDarkerActionBarColor(Context ctx) {
		int orig = getActionBarColor(ctx);
		float hsv[] = new float[3];
		int darker = orig;
		Color.colorToHSV(orig, hsv);

		if (hsv[2] > 0.08)
			hsv[2] = hsv[2] - (float) 0.08;
		else
			hsv[2] = (float) 0.00;

		darker = Color.HSVToColor(hsv);
		return (darker);
	}

	public final static int lightenColor(int orig) {
		float hsv[] = new float[3];
		int lighter = orig;
		Color.colorToHSV(orig, hsv);

		// The value rises by 0.2 below 0.8 and is set to 1.0 otherwise, so 0.7 becomes 0.9, 0.79
		// becomes 0.99 and 0.85 becomes 1.0.
		if (hsv[2] < 0.8)
			hsv[2] = (float) (hsv[2] + 0.20);
		else
			hsv[2] = (float) 1.00;

		lighter = Color.HSVToColor(hsv);
		return (lighter);
	}

	public static String formatLessonNumber(int lessonNumber, boolean withAstrix) {
		String format = "%d";
		if (withAstrix) {
			format = "*" + format;
		}
		int useLesson=lessonNumber;
		// With the "0" setting, lesson 1 shows as "0", or "*0" with the asterisk; this relies on
		// init having loaded the preference.
		if (firstLessonPref.compareToIgnoreCase("0") == 0) {
			useLesson--;
		}
		return (String.format(format, useLesson));
	}

	public static void createNotificationChannel(Context ctx){
		// NotificationChannel only exists on API 26+
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		int importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "HomeWork", importance);
		mChannel.setDescription("HomeWork Notifications");
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.RED);
		mChannel.enableVibration(true);

		// Registering a channel whose CHANNEL_ID already exists is allowed, so this can run on
		// every start.
		mNotificationManager.createNotificationChannel(mChannel);
	}
	/**
	 * A custom label is cut to its first three characters, so "Chapter" gives "Cha:". An empty
	 * setting uses the full resource string instead. Either way a colon is appended.
	 */
	public static String getChapterLabel(Context ctx){
		String result="";
		SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		String chapterTxt=s.getString("HW_PREF_CHAPTER_STRING","");
		if (chapterTxt.length()==0)
			chapterTxt=ctx.getString(R.string.set_chapter_title);
		else{
			if (chapterTxt.length()>=3)
				chapterTxt=chapterTxt.substring(0,3);
		}
		// The compound assignment appends the colon to chapterTxt and stores the same string in
		// result.
		result = chapterTxt += ":";
		return(result);
	}
	/**
	 * Like getChapterLabel, but the custom text is kept whole and a different resource string
	 * serves as the default.
	 */
	public static String getChapterLabelWithColon(Context ctx){
		String result="";
		SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		String chapterTxt=s.getString("HW_PREF_CHAPTER_STRING","");
		if (chapterTxt.length()==0)
			chapterTxt=ctx.getString(R.string.show_chapter);
		result = chapterTxt + ":";
		return(result);
	}
	/**
	 * Page counterpart of getChapterLabel: three-character truncation of a custom label and a
	 * resource default when empty.
	 */
	public static String getPageLabel(Context ctx){
		String result="";
		SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		String pageTxt=s.getString("HW_PREF_PAGE_STRING","");
		if (pageTxt.length()==0)
			pageTxt=ctx.getString(R.string.set_page_title);
		else{
			if (pageTxt.length()>=3)
				pageTxt=pageTxt.substring(0,3);
		}
		result = pageTxt += ":";
		return(result);
	}
	/**
	 * Page counterpart of getChapterLabelWithColon, with no truncation.
	 */
	public static String getPageLabelWithColon(Context ctx){
		String result="";
		SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		String pageTxt=s.getString("HW_PREF_PAGE_STRING","");
		if (pageTxt.length()==0)
			pageTxt=ctx.getString(R.string.show_page);
		result = pageTxt + ":";
		return(result);
	}
	/**
	 * Picks text colour by background brightness: value above 0.5 gives black, below 0.25 gives
	 * white, and 0.25 to 0.5 gives light grey, so a value of 0.3 gives LTGRAY.
	 */
	public static int getContrastTextColor(int back) {
		int contrast = android.graphics.Color.BLACK;
		float hsv[] = new float[3];
		android.graphics.Color.colorToHSV(back, hsv);

		if (hsv[2] > 0.5)
			contrast = android.graphics.Color.BLACK;
		else
			if (hsv[2] < 0.25)
				contrast = android.graphics.Color.WHITE;
			else
				contrast = android.graphics.Color.LTGRAY;

		return contrast;
	}

	/**
	 * The activity must already have a support action bar; the bar gets the stored colour and the
	 * status bar the darker variant.
	 */
	public static void applyActionBarStyle(AppCompatActivity actBar){
		int color=HomeWorkUtils.getActionBarColor(actBar);
		int colorDarker=HomeWorkUtils.getDarkerActionBarColor(actBar);
		actBar.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		actBar.getWindow().setStatusBarColor(colorDarker);
	}

	/**
	 * Dumps the current logcat buffer with timestamps and wraps it in begin and end marker lines,
	 * ending every log line with "\r\n". An empty log yields only the two markers. On any
	 * exception, the exception message is returned instead of the log.
	 */
	public static String readLogcat(Context ctx) {
		Log.e("hwdev.homework","GetLogCat() begin: ");
		String result="";
		try {
			Process process = Runtime.getRuntime().exec("logcat -d -v time");
			Log.e("hwdev.homework","SaveLogCat() logcat started ");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			Log.e("hwdev.homework","SaveLogCat() reading input stream begin ");
			StringBuilder log=new StringBuilder();
			String line = "----------begin logcat------------------------\r\n";
			// Each pass appends the pending text, which is the header or "\r\n", and then the next
			// line, so the separator is written only after a further read has started.
			while (true) {
				log.append(line);
				line = bufferedReader.readLine();
				if (line==null) break;
				log.append(line);
				line = "\r\n";
			}
			line="----------end logcat------------------------";
			log.append(line);
			result=log.toString();
			bufferedReader.close();
			process.destroy();
		} catch (Exception e) {
			Log.e("hwdev.homework","GetLogCat() exception: "+e.getMessage());
			result=e.getMessage();
		}
		return(result);
	}

	/**
	 * Writes the log text to a timestamped file in the app-specific external files directory and
	 * offers it through a share chooser. It reaches the file through a FileProvider URI, whose
	 * authority comes from a string resource. Any failure is only logged.
	 */
	public static void emailLogcat(Context ctx){
		Log.e("hwdev.homework","SaveLogCat() begin: ");
		try {
			String logcat=readLogcat(ctx);
			Log.e("hwdev.homework","SaveLogCat() reading input stream done ");
			// The yyyyMMddHHmmss stamp keeps file names unique per second and sorted by time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String stm=sdf.format(new Date());

			File f = new File(ctx.getExternalFilesDir(null), "logcat_"+stm+".txt");

			Writer output = new BufferedWriter(new FileWriter(f));
			try {
				output.write(logcat);
			} finally {
				output.close();
			}
			Log.e("hwdev.homework","SaveLogCat() file saved: "+f.getAbsolutePath());

			Uri fUri = FileProvider.getUriForFile(ctx, ctx.getString(R.string.file_provider_url), f);

			Intent iShare= new Intent(Intent.ACTION_SEND);
			iShare.setDataAndType(fUri, "*/*");
			iShare.putExtra(Intent.EXTRA_SUBJECT, "HomeWork Error-log");
			iShare.putExtra(android.content.Intent.EXTRA_STREAM, fUri);
			iShare.putExtra(Intent.EXTRA_EMAIL, new String[] {"logcat@hwdev.example"});

			ctx.startActivity(Intent.createChooser(iShare, ""));

		} catch (Exception e) {
			Log.e("hwdev.homework","SaveLogCat() exception: "+e.getMessage());
		}

	}
	/**
	 * Day numbers follow Calendar.DAY_OF_WEEK, with 1 as Sunday and 7 as Saturday; any other value
	 * gives an empty string.
	 */
	public static String getWeekdayString(Context ctx,int day){
		String result="";
		int id=0;
		switch (day){
			case 1: id=R.string.sunday; break;
			case 2: id=R.string.monday; break;
			case 3: id=R.string.tuesday; break;
			case 4: id=R.string.wednesday; break;
			case 5: id=R.string.thursday; break;
			case 6: id=R.string.friday; break;
			case 7: id=R.string.saturday; break;
		}
		if (id>0)
			result=ctx.getString(id);
		return(result);
	}
	public static int getRingerMode(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// RINGER_MODE_NORMAL is returned until a mode has been stored.
		return (sharedPref.getInt("HW_PREF_RINGERMODE",AudioManager.RINGER_MODE_NORMAL));
	}
	public static void setRingerMode(Context context,int mode) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("HW_PREF_RINGERMODE", mode);
		editor.commit();
	}
	public static long getLastDriveSync(Context ctx) {
		// 0 when no sync time has been stored.
		return (PreferenceManager.getDefaultSharedPreferences(ctx).getLong("HW_PREF_LAST_DRIVE_SYNC", 0));
	}

	public static void setLastDriveSync(Context ctx, long date) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putLong("HW_PREF_LAST_DRIVE_SYNC", date);
		editor.commit();
	}

	public static String getDayName(int date) {
		String result = "";
		// Day 0 of January 1900 falls on a Sunday, so date values 1 to 7 produce Sunday to
		// Saturday, the same numbering as getWeekdayString.
		Date d = new Date(0, 0, (date - 1));
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		result = sdf.format(d);
		// When SimpleDateFormat renders the day as its bare number, the Android DateFormat formats
		// it instead.
		if (result.compareTo(String.format("%d", date)) == 0) {
			result = (String) DateFormat.format("EEEE", d);
		}
		return (result);
	}
	public static File getAppFile(String filename) {
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, "hwdev.huiswerk");
		if (!dir.exists())
			dir.mkdir();
		// Only the last name component is kept, so "/a/b/x.db" maps to x.db inside the
		// "hwdev.huiswerk" folder at the external storage root.
		File file = new File(filename);
		filename = file.getName();
		return (new File(dir, filename));
	}
	/**
	 * grade is in hundredths; 745 gives "7.45", 750 gives "7.5" and 800 gives "8". Trailing zeros
	 * are dropped by checking multiples of 10 and 100.
	 */
	public static String formatGrade(int grade) {
		double gd = (double) ((double) grade / (double) 100);
		String result = String.format("%.2f", gd);
		if (grade % 10 == 0)
			result = String.format("%.1f", gd);
		if (grade % 100 == 0)
			result = String.format("%.0f", gd);
		// Locales that use a decimal comma are forced to a dot.
		result = result.replaceAll(",", ".");

		return (result);
	}
	/**
	 * Rounds a hundredths grade for display. Above 2000 it is a whole number, so 2345 gives "23";
	 * multiples of 100 are whole and multiples of 10 keep one decimal. Other grades above 600 are
	 * rounded to one decimal, so 763 gives "7.6"; the rest keep two, so 545 gives "5.45".
	 */
	public static String formatGradeRounded(int grade) {
		String result="";
		double gd = (double) ((double) grade / (double) 100);
		double gdr= Math.round(gd)/1.0;
		result = String.format("%.0f", gdr);
		if (grade > 2000) {
			result = String.format("%.0f", gdr);
		} else {
			if (grade % 100 == 0)
				result = String.format("%.0f", gdr);
			else {
				if (grade % 10 == 0) {
					gdr = Math.round(gd * 10) / 10.0;
					result = String.format("%.1f", gdr);
				} else {
					if (grade > 600) {
						gdr = Math.round(gd * 10) / 10.0;
						result = String.format("%.1f", gdr);
					} else {
						gdr = Math.round(gd * 100.0) / 100.0;
						result = String.format("%.2f", gdr);
					}
				}
			}
		}
		result = result.replaceAll(",", ".");

		return (result);
	}

	/**
	 * Builds a 7-by-20 grid of empty lesson cells, one row per day from today on. Only the first
	 * HW_PREF_NUMDAYS rows are filled, and the remaining rows stay null. today is advanced by one
	 * day for all seven rows, so the caller's Calendar ends a week later and needs resetting
	 * before it is passed to loadWeekData.
	 */
	public static DayEntry[][] buildWeekGrid(Context ctx, HuiswerkDbHelper hh, Calendar today) {
		DayEntry[][] day = new DayEntry[7][20];
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		final int nrOfDays = sharedPref.getInt("HW_PREF_NUMDAYS", 5);
		for (int d = 0; d < 7; d++) {
			if (d < nrOfDays) {
				int dow=today.get(Calendar.DAY_OF_WEEK);
				int day2 = today.get(Calendar.DATE);
				// month2 is one-based for display, while roosterDag keeps the zero-based month so
				// it matches the database date keys.
				int month2 = today.get(Calendar.MONTH) + 1;
				Integer roosterDag = today.get(Calendar.YEAR) * 10000 + today.get(Calendar.MONTH) * 100 + today.get(Calendar.DATE);
				boolean holiday=SchoolDays.isHoliday(today);
				String holidayDescr="";
				if (holiday)
					holidayDescr=SchoolDays.getHolidayName(today);
				// lessen op deze dag bouwen
				for (int lesUur = 0; lesUur < 20; lesUur++) {
					// Each hour's default start and stop come from the lesson-hour table, indexed
					// from 1.
					HuiswerkDbHelper.LesUurCursor l = hh.getLesUur(lesUur + 1);
					DayEntry de=new DayEntry(false,
							false,
							holiday,
							holidayDescr,
							month2,
							day2,
							dow,
							(lesUur+1),
							l.getStart(),
							l.getStop(),
							"",
							"",
							"",
							0,
							roosterDag,
							0,
							true,
							false,
							0,
							0xff444444,
							"",
							"",
							"",
							false
							);
					day[d][lesUur]=de;
					l.close();
				}
			}
			today.add(Calendar.DATE, 1);
		}

		return (day);
	}
	public static  void sendRefreshAlarmBroadcast(Context ctx) {
		// An explicit broadcast to HuisWerkAlarmReceiver with the refresh action.
		Intent intent = new Intent(ctx, HuisWerkAlarmReceiver.class);
		intent.setAction("alsavia.huiswerk.REFRESH_ALARM");
		ctx.sendBroadcast(intent);
	}

	/**
	 * Fills the cells that buildWeekGrid created for the first HW_PREF_NUMDAYS days, advancing
	 * today by that many days. Holidays load nothing and keep the grid defaults. Regular lessons
	 * are written first and day-specific lessons afterwards into the same cells, so a day-specific
	 * lesson replaces the regular one in its hour. Every lesson hour must lie between 1 and 20 to
	 * index the grid.
	 */
	public static DayEntry[][] loadWeekData(Context ctx, HuiswerkDbHelper hh, Calendar today, DayEntry[][] day) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		final int nrOfDays = sharedPref.getInt("HW_PREF_NUMDAYS", 5);
		for (int d = 0; d < nrOfDays; d++) {
			int dow=today.get(Calendar.DAY_OF_WEEK);
			int day2 = today.get(Calendar.DATE);
			int month = today.get(Calendar.MONTH);
			int year = today.get(Calendar.YEAR);
			// The key uses the zero-based month, matching getTodayDate.
			Integer roosterDag = year * 10000 + month * 100 + day2;
			boolean holiday=SchoolDays.isHoliday(today);
			String holidayDescr="";
			if (holiday)
				holidayDescr=SchoolDays.getHolidayName(today);

			if (!holiday) {
				// normale les wijzigingen
				HuiswerkDbHelper.RoosterLesCursor rlc = hh.getRoosterLesForDay(roosterDag);
				while (!rlc.isAfterLast()) {
					int lesnummer = rlc.getUur();
					int index = lesnummer - 1;
					day[d][index].hasLesson = true;
					day[d][index].color = -1;
					day[d][index].hour = (int) lesnummer;
					day[d][index].changed = false;
					day[d][index].startTime = rlc.getBegin();
					day[d][index].endTime = rlc.getEinde();
					day[d][index].subjectName = rlc.getNaam();
					day[d][index].subjectShort = rlc.getKort();
					day[d][index].subjectId = (int) rlc.getVakId();
					// roosterles has no description or remark column; the lesson editors put their
					// description text in lokaal.
					day[d][index].omschrijving = rlc.getLokaal();
					day[d][index].room = rlc.getLokaal();
					day[d][index].teacher = rlc.getLeraar();
					day[d][index].email = rlc.getEmail();
					day[d][index].phone = rlc.getPhone();
					day[d][index].opmerking = "";
					HuiswerkDbHelper.HuiswerkToetsCursor htc = hh.getHuiswerkByDatumVak(roosterDag, rlc.getVakId());
					if (htc.getCount() > 0) {
						while (!htc.isAfterLast()) {
							// Only the first homework row sets id, text, chapter and page; done
							// follows the last row, and isTest becomes true if any row is a test.
							if (day[d][index].homeworkId == 0) {
								day[d][index].homeworkId = (int) htc.getId();
								day[d][index].huiswerkTekst = htc.getOmschrijving();
								day[d][index].hoofdstuk = htc.getHoofdstuk();
								day[d][index].pagina = htc.getPagina();
							}
							day[d][index].done = htc.getKlaar() == 1;
							if (htc.getToets() == 1)
								day[d][index].isTest = true;
							htc.moveToNext();
						}
					}
					htc.close();
					rlc.moveToNext();
				}
				rlc.close();
				// dagspecifieke lesuren
				rlc = hh.getRoosterLesForRoosterDay(roosterDag);
				while (!rlc.isAfterLast()) {
					int index = rlc.getUur() - 1;
					day[d][index].hasLesson = true;
					// This colour is replaced in the colour pass below whenever the subject has
					// stored info.
					day[d][index].color = 0xffcccccc;
					day[d][index].hour = (int) rlc.getUur();
					day[d][index].changed = true;
					day[d][index].startTime = rlc.getBegin();
					day[d][index].endTime = rlc.getEinde();
					day[d][index].changeId = (int) rlc.getId();
					day[d][index].subjectId = (int) rlc.getVakId();
					day[d][index].done = true;
					day[d][index].isTest = false;
					// Clearing the homework fields first ensures the following lookup takes this
					// lesson's own first homework row rather than one left over from a regular
					// lesson.
					day[d][index].homeworkId = 0;
					day[d][index].huiswerkTekst = "";
					day[d][index].hoofdstuk = "";
					day[d][index].pagina = "";
					day[d][index].subjectName = rlc.getNaam();
					day[d][index].subjectShort = rlc.getKort();
					// An empty room leaves the description from the regular lesson in place.
					if (rlc.getLokaal().length() > 0) {
						day[d][index].omschrijving = rlc.getLokaal();
					}
					day[d][index].room = rlc.getLokaal();
					day[d][index].teacher = rlc.getLeraar();
					day[d][index].email = rlc.getEmail();
					day[d][index].phone = rlc.getPhone();
					day[d][index].opmerking = "";
					// A day value of -99 marks the lesson as cancelled; the flag is never cleared
					// here.
					if (rlc.getDag()==-99){
						day[d][index].cancelled = true;
					}
					HuiswerkDbHelper.HuiswerkToetsCursor htc = hh.getHuiswerkByDatumVak(roosterDag, rlc.getVakId());
					if (htc.getCount() > 0) {
						while (!htc.isAfterLast()) {
							if (day[d][index].homeworkId == 0) {
								day[d][index].homeworkId = (int) htc.getId();
								day[d][index].huiswerkTekst = htc.getOmschrijving();
								day[d][index].hoofdstuk = htc.getHoofdstuk();
								day[d][index].pagina = htc.getPagina();
							}
							day[d][index].done = htc.getKlaar() == 1;
							if (htc.getToets() == 1)
								day[d][index].isTest = true;
							htc.moveToNext();
						}
					}
					htc.close();
					rlc.moveToNext();
				}
				rlc.close();
				// kleuren vernieuwen
				for (int lesUur = 0; lesUur < 20; lesUur++) {
					int vakId = day[d][lesUur].subjectId;
					// Empty cells have subjectId 0 and are skipped. Teacher, phone and email are
					// filled from the subject's info only where the lesson left them empty.
					if (vakId>0) {
						HuiswerkDbHelper.VakInfoNewCursor c2 = hh.getVakInfoNew(vakId);
						if (c2.getCount() > 0) {
							day[d][lesUur].color = c2.getKleur();
							// vakinfonew keeps no room or remark, only teacher, phone and email.
							if (day[d][lesUur].room.length() == 0)
								day[d][lesUur].room = "";
							if (day[d][lesUur].teacher.length() == 0)
								day[d][lesUur].teacher = c2.getLeraar();
							if (day[d][lesUur].phone.length() == 0)
								day[d][lesUur].phone = c2.getPhone();
							if (day[d][lesUur].email.length() == 0)
								day[d][lesUur].email = c2.getEmail();
							if (day[d][lesUur].opmerking.length() == 0)
								day[d][lesUur].opmerking = "";
						}
						c2.close();
					}
				}
			}
			today.add(Calendar.DATE, 1);
		}
		return (day);
	}

}
