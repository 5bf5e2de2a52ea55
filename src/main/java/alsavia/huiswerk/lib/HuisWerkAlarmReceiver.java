/*
 * Broadcast receiver that keeps a chain of exact alarms running for a school timetable and
 * homework app. It drives reminders before a lesson starts or ends, homework and test reminders, a
 * nightly Google Drive backup, and switching the ringer to silent or vibrate around lessons.
 * onReceive dispatches on the intent action, and most alarm handlers do their work and then call
 * the matching Schedule method. That method looks up the next due item through HuiswerkDbHelper
 * and arms a new alarm for the same action. The ringer logic shares static state across receiver
 * instances: preferences cached by ReadPrefs and today's lessons cached in roosterData by
 * LoadRoosterData. Clock times are packed as HHMM, and dates as year*10000 + month*100 + day with
 * the zero-based month that Calendar.MONTH gives.
 */
package alsavia.huiswerk.lib;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * For broadcasts addressed to this class, Android creates a fresh instance per broadcast. Instance
 * fields such as mDriveServiceHelper and myReceiveContext therefore last only for one onReceive
 * call plus any asynchronous callbacks it started, while the static fields persist for the life of
 * the process.
 */
public class HuisWerkAlarmReceiver extends BroadcastReceiver {

	// intent actions
	public static final String NEXTLESSON_NOTIFY = "alsavia.huiswerk.NEXTLESSON_NOTIFY";
	/**
	 * Every PendingIntent built here uses request code 0 and this class as target, so alarms are
	 * told apart only by action. Setting an alarm with FLAG_UPDATE_CURRENT replaces the pending
	 * alarm of the same action instead of adding a second one.
	 */
	public static final String ENDLESSON_NOTIFY = "alsavia.huiswerk.ENDLESSON_NOTIFY";
	public static final String HOMEWORK_NOTIFY = "alsavia.huiswerk.NOTIFY_HOMEWORK";
	public static final String HUISWERK_BACKUP = "alsavia.huiswerk.NOTIFY_BACKUP";
	public static final String RINGER_MODE_SILENT = "alsavia.huiswerk.RINGER_MODE_SILENT";
	public static final String RINGER_MODE_NORMAL = 
			"alsavia.huiswerk.RINGER_MODE_NORMAL";
	public static final String REFRESH_ALARM = "alsavia.huiswerk.REFRESH_ALARM";
	public static final String REFRESH_RINGER = "alsavia.huiswerk.REFRESH_RINGER";
	/**
	 * System broadcast sent after the device has started; alarms set through AlarmManager do not
	 * survive a reboot, so this action re-arms all of them.
	 */
	public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	// other intent actions
	public static final String FORCE_READ_PREFS = "alsavia.huiswerk.FORCE_READ_PREFS";
	/**
	 * Developer actions: DO_LOOP vibrates and re-arms itself while bLoop is true, DO_VIBRATE gives
	 * one long vibration.
	 */
	public static final String DO_LOOP = "alsavia.huiswerk.repair_db";
	public static final String DO_VIBRATE = "alsavia.huiswerk.repair_db2";

	// set once the preferences have been read
	static boolean bPrefsRead = false;
	// when true, the DO_LOOP action vibrates and reschedules itself every 10 seconds
	public static boolean bLoop = false;

	// context of the last received broadcast, used when a Drive backup fails
	private Context myReceiveContext;

	private static final String LOG_TAG = "HuisWerkAlarmReceiver";
	/**
	 * Created anew by each CreateDriveBackup call and used only for the upload that call starts.
	 */
	private DriveBackupService mDriveServiceHelper;
	private static String DRIVE_BACKUP_FOLDER_NAME = "HomeWork Backup";

	/**
	 * Starts an asynchronous upload of the backup to the Google Drive account chosen in settings,
	 * and does nothing when the stored account name is empty. The result arrives later through the
	 * task listeners, after MakeBackup has already stored the new backup timestamp. That is why
	 * the failure listener removes HW_PREF_BACKUP_DRIVE_LAST again, so the next run sees a
	 * difference and retries.
	 */
	private void CreateDriveBackup(Context context) {
		Log.e(LOG_TAG, "CreateDriveBackup");
		String accountName =HomeWorkUtils.getDriveBackupAccount(context);

		if (accountName.length() > 0) {
			// The credential requests only the drive.file OAuth scope and is bound to the stored
			// account name with the standard com.google account type.
			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
					context,
					Collections.singleton("https://www.googleapis.com/auth/drive.file"));
			credential.setSelectedAccount(new Account(accountName, "com.google"));
			String applicationName =
					context.getString(StringResourceIds.appName);

			// The Drive client uses the Android-compatible HTTP transport and Gson for JSON; the
			// application name comes from the app's string resources.
			Drive googleDriveService =
					new Drive.Builder(
							AndroidHttp.newCompatibleTransport(),
							new GsonFactory(),
							credential)
							.setApplicationName(applicationName)
							.build();

			mDriveServiceHelper = new DriveBackupService(googleDriveService);

			String fileName;

			// The file name carries the local date and time to the minute, with a one-based month
			// here: on 5 March 2024 at 09:07 it becomes HomeWork2024_03_05-0907.backup.
			Calendar cal1 =Calendar.getInstance();
			int _year = cal1.get(Calendar.YEAR);
			int _month = cal1.get(Calendar.MONTH)+1;
			int _day=cal1.get(Calendar.DAY_OF_MONTH);

			int _hour = cal1.get(Calendar.HOUR_OF_DAY);
			int _minute = cal1.get(Calendar.MINUTE);
			fileName = String.format("HomeWork%d_%02d_%02d-%02d%02d.backup", _year,_month,_day,_hour,_minute);

			// Create the backup file on Drive
			mDriveServiceHelper.createBackupFile(null, context, fileName)
					.addOnSuccessListener(fileId ->
							Log.e(LOG_TAG, "Auto Drive backup: " + fileId))
					.addOnFailureListener(exception ->
					{
						// Clearing the stored timestamp makes the next MakeBackup treat the
						// database as changed. The failure notice uses myReceiveContext, which is
						// the context of the broadcast last received by this instance.
						Log.e(LOG_TAG, "Couldn't create file.", exception);
						PreferenceManager.getDefaultSharedPreferences(context).edit()
								.remove("HW_PREF_BACKUP_DRIVE_LAST").apply();
						NotifyBackupFailed(myReceiveContext, "Error while making Drive Backup");
					});
		}
	}

	/**
	 * Notification ids used together with FIXED_NOTIFICATION_TAG. Homework reminders are posted
	 * without a tag under the homework id, and Android identifies a notification by tag plus id,
	 * so these three never collide with them even when a homework id is 1, 2 or 3.
	 */
	private static final int ID_LESSON_START = 1;
	private static final int ID_LESSON_END = 2;
	private static final int ID_BACKUP_FAILED = 3;
	private static final String FIXED_NOTIFICATION_TAG = "fixed";

	/**
	 * Returns the begin time, as HHMM, of the first lesson in today's cached roosterData whose
	 * silent window (begin minus iSilentBefore minutes) has not yet started, or HW_INVALID_TIME
	 * when none is left. It needs LoadRoosterData and ReadPrefs to have run. Example: at 08:20
	 * (500 minutes) with a lesson at 0830 (510) and iSilentBefore 5, 500 < 505, so 830 is
	 * returned; at 08:26 that lesson is passed over.
	 */
	public int FindLessonBegin(Context context) {
		Calendar cal =Calendar.getInstance();

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);

		int now = hour*60+min;

		// now find first lesson beginTime after this time
		for (int loop = 0; loop < CONST_MAXLESSON; loop++) {
			LessonSlot myLes = roosterData[loop];
			if (myLes.hasLesson) {
				int begin = myLes.beginTime;
				// HHMM is turned into minutes since midnight so times compare correctly: 1345
				// becomes 13*60 + 45 = 825.
				int minutes = (begin / 100) * 60 + (begin % 100);
				if (now < minutes - iSilentBefore) {
					return myLes.beginTime;
				}
			}
		}
		return HW_INVALID_TIME;
	}

	/**
	 * Returns the end time, as HHMM, of the block of lessons that contains the first lesson not
	 * yet ended, or HW_INVALID_TIME when every lesson today has ended. Following lessons join the
	 * block while the break before them is too short to be worth restoring the ringer. Slots are
	 * scanned in lesson-number order.
	 */
	public int FindLessonEnd(Context context) {
		Calendar cal =Calendar.getInstance();

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);

		int now = hour*60+min;

		int newEnd = HW_INVALID_TIME;

		// now find the end of the first lesson that has not ended yet
		for (int loop = 0; loop < CONST_MAXLESSON; loop++) {
			LessonSlot myLes = roosterData[loop];
			if (myLes.hasLesson) {
				int end = myLes.endTime;
				int minutes = (end / 100) * 60 + (end % 100);
				if (now < minutes) {
					// found un-ended lesson, extend it with following lessons
					// while the break in between is too short
					int curEnd = (end / 100) * 60 + (end % 100);
					// find next lesson
					for (int inside = loop+1; inside < CONST_MAXLESSON; inside++) {
						LessonSlot nextLesson = roosterData[inside];
						if (nextLesson.hasLesson) {
							int nextBegin = nextLesson.beginTime;
							int nextBegin2 = (nextBegin / 100) * 60 + (nextBegin % 100);
							// check waiting time
							if (nextBegin2 - curEnd >= iSilentBreak && nextBegin2 - curEnd - iSilentAfter - iSilentBefore > 0) {
								return end;
							}
							end = nextLesson.endTime;
							curEnd = (end / 100) * 60 + (end % 100);
						}
					}
					// No later break is long enough, so the block runs to the end of the last
					// lesson of the day.
					return end;
				}
			}
		}
		return newEnd;
	}

	/**
	 * One lesson hour of the cached day timetable. beginTime and endTime are HHMM and are 0 for an
	 * empty slot; indexTag and holiday hold the same value in every slot of one load.
	 */
	private class LessonSlot {
		public int lessonNumber;
		public int beginTime;
		public int endTime;
		// date of the day the slot belongs to
		public int indexTag;
		public boolean hasLesson;
		// marks lessons taken from the day changes
		public boolean temporary;
		// marks if this day is a holiday day
		public boolean holiday;

		LessonSlot(int pLessonNumber
				,int pBeginTime
				,int pEndTime
				,int pIndexTag
				,boolean pHasLesson
				,boolean pTemporary
				,boolean pHoliday) {
			lessonNumber = pLessonNumber;
			beginTime = pBeginTime;
			endTime = pEndTime;
			indexTag = pIndexTag;
			hasLesson = pHasLesson;
			temporary = pTemporary;
			holiday = pHoliday;
		}
	}

	/**
	 * Sentinel returned by FindLessonBegin and FindLessonEnd when no lesson qualifies; read as
	 * HHMM it would be hour 33, which no real time has.
	 */
	static final int HW_INVALID_TIME = 3333;

	// m_id is the primary key of the rooster_les entry
	public void SendNextLessonNotification(Context context, Intent intent) {
		// Posts the lesson-start reminder for the rooster_les row whose id came in the _id extra.
		// When no row matches, which includes a missing extra read as 0, nothing is shown, but the
		// cursor and helper are still closed. The title is the start time and room, and the body
		// lists subject, room and time span.
		Log.e("++++++++++++++++++++++++++"," SendNextLessonNotification 1" );
		int lNotificationId = DrawableIds.lessonIcon;
		
		long m_id = intent.getLongExtra("_id", 0);
		
		String message="";
		
		HuiswerkDbHelper db = new HuiswerkDbHelper(context);
		HuiswerkDbHelper.RoosterLesCursor myCursor = db.getRoosterLesById(m_id);
		if(myCursor.getCount()>0) {
			Log.e("++++++++++++++++++++++++++"," SendNextLessonNotification 2" );
			int beginTime = myCursor.getBegin();
			int endTime = myCursor.getEinde();
			// als geen vaknaam dan klassencode
			String subjectName = myCursor.getNaam();
			if (subjectName.length() == 0) {
				subjectName = myCursor.getKort();
			}
			String room = myCursor.getLokaal();
			int lessonDate = myCursor.getDatum();
			// if no room is known, try to get it from the lesson
			// of the cycle day of that date
			if (room.length() == 0 && lessonDate > 0) {
				// Unpacks the stored date with its zero-based month: 20240215 gives year 2024,
				// month index 2 and day 15.
				int dYear = lessonDate / 10000;
				int dMonth = (lessonDate % 10000) / 100;
				int dDay = lessonDate % 100;
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, dYear);
				c.set(Calendar.MONTH, dMonth);
				c.set(Calendar.DATE, dDay);
				// determine which cycle day we have
				int indexDay = db.getLessonDayCycle(context, lessonDate);
				// get the room from that cycle day
				HuiswerkDbHelper.RoosterLesCursor substituteCursor = 
						db.getRoosterLesForDayUur(lessonDate, indexDay, myCursor.getUur());
				// If the cycle day has no lesson in that hour, the room stays empty and the title
				// shows only the time.
				if (substituteCursor.getCount() > 0) {
					room = substituteCursor.getLokaal();
				}
				substituteCursor.close();
			}
			// The title reads as start time, an arrow, then the room, with the time formatted by
			// HomeWorkUtils.
			message = HomeWorkUtils.formatTimeFromIntWithContext(context, beginTime) + " -> " + room;
			String contentText = context.getString(StringResourceIds.subjectLabel) + ": ";
			contentText += subjectName;
			contentText += "\n";
			contentText += context.getString(StringResourceIds.roomLabel);
			contentText += ": ";
			contentText += room;
			contentText += "\n";
			contentText += HomeWorkUtils.formatTimeFromIntWithContext(context, beginTime);
			contentText += " - ";
			contentText += HomeWorkUtils.formatTimeFromIntWithContext(context, endTime);
			
	        NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Tapping opens HuisWerkMain. FLAG_IMMUTABLE is required because apps targeting
			// Android 12 or later must declare the mutability of each PendingIntent.
			Intent launchIntent = new Intent(context, HuisWerkMain.class);
			launchIntent.setAction("action");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
			
	        // Create the notification
			androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, HomeWorkUtils.CHANNEL_ID);
			builder.setSmallIcon(lNotificationId);
			builder.setTicker("Ticker");
			builder.setContentTitle(message);
			builder.setContentText(contentText);
			builder.setContentIntent(contentIntent);
			// With auto cancel the notification disappears once it is tapped.
			builder.setAutoCancel(true);
			Notification n = builder.build();
			// Fixed tag plus ID_LESSON_START means each new start reminder replaces the previous
			// one instead of stacking up.
			notificationManager.notify(FIXED_NOTIFICATION_TAG, ID_LESSON_START, n);
			Log.e("++++++++++++++++++++++++++"," SendNextLessonNotification 3" );
		}
		myCursor.close();
		db.close();
	}

	/**
	 * Same flow as the lesson-start reminder, but for the end of the lesson in the _id extra. It
	 * titles the notification with the two lesson-end strings and shows the subject and end time.
	 * It is posted under ID_LESSON_END, so it replaces the previous end reminder but not a start
	 * reminder.
	 */
	public void SendEndLessonNotification(Context context, Intent intent) {
		int lNotificationId = DrawableIds.lessonIcon;
		
		long m_id = intent.getLongExtra("_id", 0);
		
		String message="";
		
		HuiswerkDbHelper db = new HuiswerkDbHelper(context);
		HuiswerkDbHelper.RoosterLesCursor myCursor = db.getRoosterLesById(m_id);
		if(myCursor.getCount()>0) {
			int endTime = myCursor.getEinde();
			// als geen vaknaam dan klassencode
			String subjectName = myCursor.getNaam();
			if (subjectName.length() == 0) {
				subjectName = myCursor.getKort();
			}
			
			message = context.getString(StringResourceIds.lessonEndPrefix) + " ";
			message += context.getString(StringResourceIds.lessonEndSuffix);
			
			String contentText = context.getString(StringResourceIds.subjectLabel) + ": ";
			contentText += subjectName;
			contentText += "\n";
			contentText += " --> ";
			contentText += HomeWorkUtils.formatTimeFromIntWithContext(context, endTime);
			
	        NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent launchIntent = new Intent(context, HuisWerkMain.class);
			launchIntent.setAction("action");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
			
	        // Create the notification
			androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, HomeWorkUtils.CHANNEL_ID);
			builder.setSmallIcon(lNotificationId);
			builder.setTicker("Ticker");
			builder.setContentTitle(message);
			builder.setContentText(contentText);
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			Notification n = builder.build();
			notificationManager.notify(FIXED_NOTIFICATION_TAG, ID_LESSON_END, n);
		}
		myCursor.close();
		db.close();
	}

    /**
     * Posts a failed-backup notice with the given message as body. DEFAULT_ALL adds the default
     * sound, vibration and lights, which the lesson reminders do not request. The framework
     * Notification.Builder with a channel id exists from API level 26.
     */
    public void NotifyBackupFailed(Context context, String message) {
        int lNotificationId = DrawableIds.homeworkIcon;
        String title = context.getString(StringResourceIds.backupFailedTitle);

        NotificationManager notificationManager = (NotificationManager) context
		    .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, HuisWerkMain.class), PendingIntent.FLAG_IMMUTABLE);

        // Create the notification
        Notification.Builder builder = new Notification.Builder(context, HomeWorkUtils.CHANNEL_ID);
        builder.setSmallIcon(lNotificationId);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification n = builder.build();
        // Shares the fixed tag with the lesson reminders, so a later failure replaces an earlier
        // failure notice.
        notificationManager.notify(FIXED_NOTIFICATION_TAG, ID_BACKUP_FAILED, n);
    }

	/**
	 * Shows the reminder for the homework whose id came in the _hwid extra. Finished tasks get no
	 * notification unless they are tests. The launch action and icon differ between tests and
	 * other tasks.
	 */
	public void SendHomeWorkNotification(Context context, Intent intent) {
		
		String sOpenTasksLabel = context.getString(StringResourceIds.openTasksLabel);

		HuiswerkDbHelper db = new HuiswerkDbHelper(context);

		long lHuiswerkID = intent.getLongExtra("_hwid", 0);
		
		// The notify entry is deleted before any check, so it is gone even when the task is
		// missing or finished and no notification is posted.
		db.deleteNotify(lHuiswerkID);
		
		String action = "";
		// get detail homework data
		HuiswerkDbHelper.HuiswerkDetailCursor taskDetailCursor = db.getHuiswerkDetail(lHuiswerkID);
		
		// if homeworks cannot be obtained don't create notification
		if (taskDetailCursor.getCount() == 0) {
			taskDetailCursor.close();
			db.close();
			return;
		}
		
		// if task is not a test and it is completed then don't create notification
		if (taskDetailCursor.getKlaar()!=0 && taskDetailCursor.getToets()==0) {
			taskDetailCursor.close();
			db.close();
			return;
		}
		
		String message = taskDetailCursor.getNaam();
		
		
		int lNotificationId;
		if(taskDetailCursor.getToets()!=0)
		{
			lNotificationId = DrawableIds.testIcon;
			action = "HW_PREF_STARTSCHERM_TOETS";
		}
		else
		{
			lNotificationId = DrawableIds.homeworkIcon;
			action = "HW_PREF_STARTSCHERM_HUISWERK";
		}
		String title = taskDetailCursor.getNaam() + " (";
		// The title is the task name plus the due date. Datum 20240215 unpacks to 2024, 2 and 15.
		// The deprecated Date constructor takes years since 1900 and a zero-based month, so
		// Date(124, 2, 15) is 15 March 2024, printed with the pattern EE dd MMMM.
		Integer _year = taskDetailCursor.getDatum() / 10000;
		Integer _month = (taskDetailCursor.getDatum() % 10000) / 100;
		Integer _day = taskDetailCursor.getDatum() % 100;
		
		String formatString = "EE dd MMMM";
		title += HomeWorkUtils.formatDate(formatString, new Date((_year - 1900),_month,_day));
		title += ")";
		// The body joins chapter, page and description, each only when non-empty and each followed
		// by a space; all three empty give an empty body.
		String contentText = "";
		if (taskDetailCursor.getHoofdstuk().length() > 0) {
			contentText += HomeWorkUtils.getChapterLabel(context);
			contentText += taskDetailCursor.getHoofdstuk();
			contentText += " ";
		}
		if (taskDetailCursor.getPagina().length() > 0) {
			contentText += HomeWorkUtils.getPageLabel(context);
			contentText += taskDetailCursor.getPagina();
			contentText += " ";
		}
		if (taskDetailCursor.getOmschrijving().length() > 0) {
			contentText += taskDetailCursor.getOmschrijving();
			contentText += " ";
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent launchIntent = new Intent(context, HuisWerkMain.class);
		// The launch intent's action differs for tests and other tasks and is passed on to
		// HuisWerkMain.
		launchIntent.setAction(action);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
		
        // Create the notification
		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, HomeWorkUtils.CHANNEL_ID);
		builder.setSmallIcon(lNotificationId);
		builder.setTicker(message);
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		Notification n = builder.build();
		// Posted without a tag under the homework id cast to int, so each homework keeps its own
		// notification and a repeat for the same id replaces it.
		notificationManager.notify((int)lHuiswerkID, n);

        taskDetailCursor.close();
        db.close();
	}

	/**
	 * Runs the automatic Drive backup when HW_PREF_BACKUP_DRIVE_AUTO is on and the database
	 * modification time differs from the stored HW_PREF_BACKUP_DRIVE_LAST. The comparison is for
	 * equality, so any different time, earlier or later, counts as a change. The stored value
	 * defaults to 0 when no backup has been recorded.
	 */
	public void MakeBackup(Context context) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean backupToDrive = prefs.getBoolean("HW_PREF_BACKUP_DRIVE_AUTO", false);
        if (!backupToDrive)
        {
            return;
        }

        HuiswerkDbHelper db = new HuiswerkDbHelper(context);
        db.close();

        long dbTimestamp = db.getDatabaseLastModified();
        long lastBackup = prefs.getLong("HW_PREF_BACKUP_DRIVE_LAST", 0);

        // check if changes have been made
        if (dbTimestamp==lastBackup)
        {
            return;
        }

        try
        {
            // CreateDriveBackup only starts the upload. An exception thrown while building the
            // client or starting the task lands in the catch before the timestamp is stored, so
            // the next run tries again.
            CreateDriveBackup(context);
            SharedPreferences.Editor editor = prefs.edit();
            // The timestamp is stored once the upload has been started. A failed upload clears
            // it again in the listener in CreateDriveBackup.
            editor.putLong("HW_PREF_BACKUP_DRIVE_LAST", dbTimestamp);
            // commit writes synchronously before returning, unlike apply.
            editor.commit();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
	}

    /**
     * Arms the HUISWERK_BACKUP alarm for the next BACKUP_HOUR:BACKUP_MINUTE in local time. The
     * pending intent is the same each time, so it replaces any earlier backup alarm.
     */
    public void ScheduleNewBackup(Context context) {
        Calendar calEnd =Calendar.getInstance();
        int hour = calEnd.get(Calendar.HOUR_OF_DAY);
        int minute = calEnd.get(Calendar.MINUTE);
        // With 23:00: at 22:59 the alarm is set for today at 23:00; at 23:15 both tests pass, so
        // it moves to tomorrow. At exactly 23:00, the moment the alarm fires, it also moves to
        // tomorrow, so the backup handler never re-arms for the same minute.
        if (hour >= BACKUP_HOUR && minute >= BACKUP_MINUTE)
        {
            // backup time of today is over, schedule for tomorrow
            calEnd.add(Calendar.DAY_OF_YEAR, 1);
        }
        calEnd.set(Calendar.HOUR_OF_DAY, BACKUP_HOUR);
        calEnd.set(Calendar.MINUTE, BACKUP_MINUTE);
        calEnd.set(Calendar.SECOND, 0);
        long alarmTime = calEnd.getTimeInMillis();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
        intent.setAction(HUISWERK_BACKUP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Log text shows day/month and time with a one-based month, for example 6/3 23:00.
        String reportText = String.format("%d/%d %02d:%02d",
                calEnd.get(Calendar.DAY_OF_MONTH),
                calEnd.get(Calendar.MONTH)+1,
                calEnd.get(Calendar.HOUR_OF_DAY),
                calEnd.get(Calendar.MINUTE));
        Log.e(LOG_TAG, "Scheduling backup at " + reportText);
		// setExactAndAllowWhileIdle fires at the exact time even while the device is in Doze.
		am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

    }

	/**
	 * Arms the ENDLESSON_NOTIFY alarm timeBeforeEnd minutes before the end of the next lesson that
	 * has not ended by then, or cancels it when the setting is off. Today's regular lessons are
	 * checked against per-hour changes (getRoosterLesForRoosterCell) and against changed lessons
	 * of the whole day (getRoosterLesForRoosterDay). A day mark of -99 means cancelled. If nothing
	 * fits today, up to 200 following non-holiday days are searched. The chosen row id travels in
	 * the _id extra.
	 */
	public void ScheduleEndLessonNotification(Context context) {
		Log.e("++++++++++++++++++++++++++", " ScheduleEndLessonNotification " );
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean lEnableNotification = prefs.getBoolean("HW_PREF_NOTIFY_LESSON_END", false);
		
		// Lead time in minutes, 5 when the preference was never set.
		int timeBeforeEnd = prefs.getInt("HW_PREF_NOTIFY_LESSON_BEFORE_END", 5);
		
		if(!lEnableNotification) {
			// remove alarm if one is set
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
			intent.setAction(ENDLESSON_NOTIFY);
			// A PendingIntent matching the one used when arming, with the same action and target,
			// is what AlarmManager.cancel needs to remove the pending end-lesson alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
	        am.cancel(pendingIntent);
	        Log.e("++++++++++++++++++++++++++", " 0 Cancel" );
	        return;
		}
		// get first next class
		HuiswerkDbHelper db = new HuiswerkDbHelper(context);
		
		// The clock is moved forward by the lead time, so lessons ending too soon for the reminder
		// to be useful are skipped. At 10:37 with 5 minutes, hour becomes 1042, and a lesson
		// ending at 1040 is passed over.
		Calendar cal =Calendar.getInstance();
		cal.add(Calendar.MINUTE, timeBeforeEnd);
		
		int hour = cal.get(Calendar.HOUR_OF_DAY)*100+cal.get(Calendar.MINUTE);

        boolean bRoosterDataFound=false;
        // Determine if rooster data exist
        AbstractCursor roosterList = db.getRoosterNamen();
        // Without any timetable names no search is done, no alarm is set, and any alarm set before
        // stays.
        if(roosterList.getCount()>0)
        {
        	bRoosterDataFound = true;
        }
        roosterList.close();
        
        int yearDate;
        long subjectId;
	    
		if(bRoosterDataFound) {
			// Uses the shifted calendar, so just before midnight the lead time can roll the date
			// over to tomorrow. 15 March 2024 packs as 2024*10000 + 2*100 + 15 = 20240215 with the
			// zero-based month.
			yearDate = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			int endTime;
			
			if(!SchoolDays.isHoliday(cal))
			{
				subjectId = 0;
				// 9999 is above any HHMM, so any real end time wins the earlier-ending test below.
				endTime = 9999;
				boolean found = false;
				HuiswerkDbHelper.RoosterLesCursor myCursor = db.getRoosterLesForDay(yearDate);
				if(myCursor.getCount()>0) {
					// check if current lesson has already ended
					while(!myCursor.isAfterLast())
					{
						int end = myCursor.getEinde();
						// Lessons ending at or before the shifted time have passed for this
						// reminder and are skipped.
						if (hour>=end) {
							myCursor.moveToNext();
							continue;
						}
						subjectId = myCursor.getId();
						endTime = myCursor.getEinde();
						Log.e("++++++++++++++++++++++++++", " found today lesson: "+subjectId );
						// check if there is a changed lesson for this lesson hour
						HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterCell(yearDate, myCursor.getUur());
						String message;
						if (changedLessonCursor.getCount() > 0) {
							Log.e("++++++++++++++++++++++++++", " it has a temp change on it einde: "+changedLessonCursor.getEinde() );
							Log.e("++++++++++++++++++++++++++", " it has a temp change on it getColDag: "+changedLessonCursor.getDag() );
							// A change for this hour that is cancelled or has already ended drops
							// the whole hour, and the scan moves to the next regular lesson.
							// Otherwise the changed lesson replaces the regular one.
							if(changedLessonCursor.getDag()==-99 || hour>=changedLessonCursor.getEinde()) {
								Log.e("++++++++++++++++++++++++++", " it is cancelled or already started" );
								myCursor.moveToNext();
								changedLessonCursor.close();
								continue;
							}
						    subjectId = changedLessonCursor.getId();
						    endTime=changedLessonCursor.getEinde();
						    changedLessonCursor.close();
							message = " it has a temp change on it: "+subjectId;
						} else {
							changedLessonCursor.close();
							message = " found today lesson, stop searching today";
						}
						Log.e("++++++++++++++++++++++++++", message );
						found = true;
						break;
					}
				}
				// Lessons skipped because of a change were already copied into subjectId and
				// endTime, so an unsuccessful scan resets both here.
				if (!found) {
					subjectId = 0;
					endTime = 9999;
				}
				myCursor.close();

				// check for temporary lessons on this day that end earlier
				HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterDay(yearDate);
				// A changed lesson of this day replaces the pick when it ends after the shifted
				// time, is not cancelled and ends before the current pick; the scan stops at the
				// first such row in cursor order.
				if (changedLessonCursor.getCount() > 0) {
					while (!changedLessonCursor.isAfterLast()) {
						if (
							// uur moet later gebeuren
							hour < changedLessonCursor.getEinde()
							// is niet meer afgelast
							&& changedLessonCursor.getDag() != -99
							&& changedLessonCursor.getEinde() < endTime) {
							subjectId = changedLessonCursor.getId();
							endTime = changedLessonCursor.getEinde();
							Log.e("++++++++++++++++++++++++++", " found temporary lesson: "+subjectId );
							break;
						}
						changedLessonCursor.moveToNext();
					}
				}
				changedLessonCursor.close();
			} else {
				// van vandaag geen les
				subjectId = 0;
				endTime = 9999;
			}
			// Starting from the shifted date, up to 200 later days are tried, with holidays
			// skipped. On future days there is no time-of-day test, so the first usable lesson of
			// the day qualifies.
			if(subjectId == 0) {
				// if no lesson, search lesson in the future
				for (int loop = 0; loop < 200; loop++) { // ongeveer
															// 200 dagen
															// kijken
					cal.add(Calendar.DAY_OF_MONTH, 1);
					if(!SchoolDays.isHoliday(cal)) {
						// yearDate is only updated on school days, so after the loop it holds the
						// date of the day where a lesson was found.
						yearDate = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

						HuiswerkDbHelper.RoosterLesCursor myCursor = db.getRoosterLesForDay(yearDate);
						if(myCursor.getCount()>0) {
							while(!myCursor.isAfterLast())
							{
								subjectId = myCursor.getId();
								endTime = myCursor.getEinde();
								Log.e("++++++++++++++++++++++++++", " found lesson: "+subjectId );
								// check if there is a changed lesson for this lesson hour
								HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterCell(yearDate, myCursor.getUur());
								// No change for this hour, so the regular lesson is kept.
								if (changedLessonCursor.getCount() <= 0) {
									changedLessonCursor.close();
									break;
								}
								// A change that is not cancelled replaces the regular lesson. A
								// cancelled one resets the pick and the scan moves to the next
								// hour of that day.
								if(changedLessonCursor.getDag()!=-99) {
								    subjectId = changedLessonCursor.getId();
								    endTime=changedLessonCursor.getEinde();
									changedLessonCursor.close();
									Log.e("++++++++++++++++++++++++++", " it has a temp change on it: "+subjectId );
									break;
								}
								Log.e("++++++++++++++++++++++++++", " it is cancelled or already started" );
								myCursor.moveToNext();
								changedLessonCursor.close();
								subjectId = 0;
								endTime = 9999;
							}
						}
						myCursor.close();
						
						// check for temporary lessons on this day that end earlier
						HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterDay(yearDate);
						if (changedLessonCursor.getCount() > 0) {
							while (!changedLessonCursor.isAfterLast()) {
								// Same earlier-ending override as for today, without the
								// time-of-day test.
								if (
									// is niet meer afgelast
									changedLessonCursor.getDag() != -99
										&& changedLessonCursor.getEinde() < endTime) {
									subjectId = changedLessonCursor.getId();
									endTime = changedLessonCursor.getEinde();
									Log.e("++++++++++++++++++++++++++", " found temporary lesson: "+subjectId );
									break;
								}
								changedLessonCursor.moveToNext();
							}
						}
						changedLessonCursor.close();
					}
					
					// subjectId stays 0 on a holiday or a day without usable lessons, so the
					// search goes on to the next day.
					if(subjectId != 0) {
						Log.e("++++++++++++++++++++++++++", " found lesson, stop searching in future" );
						break;
					}
				}
			}
		} else {
			subjectId = 0;
			yearDate = 0;
		}
		
		// Only a positive row id arms an alarm. When nothing is found within 200 days, nothing is
		// set and any existing end-lesson alarm is left in place.
		if (subjectId > 0) {
			int year = yearDate/10000;
			int month = (yearDate%10000)/100;
			int date = yearDate%100;
			
			Log.e("++++++++++++++++++++++++++", " 1 "+subjectId );
			// eind tijd bepalen van de les
			int lessonHour;
			int lessonMinute;
			// The end time is read again from the chosen row; if that row is missing, 00:00 is
			// used.
			HuiswerkDbHelper.RoosterLesCursor lesCursor = db.getRoosterLesById(subjectId);
			if(lesCursor.getCount()>0) {
				int einde = lesCursor.getEinde();
				lessonHour = einde / 100;
				lessonMinute = einde % 100;
			} else {
				lessonHour = 0;
				lessonMinute = 0;
			}
			lesCursor.close();
			
			Log.e("++++++++++++++++++++++++++", " 2 "+yearDate );
			Log.e("++++++++++++++++++++++++++", " 3 "+lessonHour+" "+lessonMinute );
			
			// The packed date is unpacked with its zero-based month, which is what Calendar.MONTH
			// expects, so no correction is applied.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, date);
			cal.set(Calendar.HOUR_OF_DAY, lessonHour);
			cal.set(Calendar.MINUTE, lessonMinute);
			cal.set(Calendar.SECOND, 0);
			
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
			intent.setAction(ENDLESSON_NOTIFY);
			intent.removeExtra("_id");
			intent.putExtra("_id", subjectId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        long alarmTime = cal.getTimeInMillis();
	        // The lead time is subtracted in milliseconds: a lesson ending 10:45 with 5 minutes
	        // gives an alarm at 10:40.
	        alarmTime -= (60*1000)*timeBeforeEnd;
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		} 
		db.close();
	}
	
	/**
	 * Mirror of ScheduleEndLessonNotification using begin times. It arms NEXTLESSON_NOTIFY
	 * timeBeforeNext minutes before the next lesson that has not begun by the shifted time, with
	 * the same change, cancellation and 200-day search rules. The row id goes in the _id extra for
	 * SendNextLessonNotification.
	 */
	public void ScheduleNextLessonNotification(Context context) {
		Log.e("++++++++++++++++++++++++++", " ScheduleNextLessonNotification " );
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean lEnableNotification = prefs.getBoolean("HW_PREF_NOTIFY_LESSON", false);
		
		int timeBeforeNext = prefs.getInt("HW_PREF_NOTIFY_LESSON_BEFORE", 5);
		
		if(!lEnableNotification) {
			// remove alarm if one is set
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
			intent.setAction(NEXTLESSON_NOTIFY);
			// The cancel path builds the same action and target as the arming path, so
			// AlarmManager.cancel matches and removes the pending start reminder.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
	        am.cancel(pendingIntent);
	        Log.e("++++++++++++++++++++++++++", " 0 Cancel" );
	        return;
		}
		// get first next class
		HuiswerkDbHelper db = new HuiswerkDbHelper(context);
		
		Calendar cal =Calendar.getInstance();
		// At 08:27 with 5 minutes, hour becomes 0832, so a lesson beginning 0830 counts as started
		// and the next lesson is chosen.
		cal.add(Calendar.MINUTE, timeBeforeNext);
		
		int hour = cal.get(Calendar.HOUR_OF_DAY)*100+cal.get(Calendar.MINUTE);

        boolean bRoosterDataFound=false;
        // Determine if rooster data exist
        AbstractCursor roosterList = db.getRoosterNamen();
        if(roosterList.getCount()>0)
        {
        	bRoosterDataFound = true;
        }
        roosterList.close();
        
        int yearDate;
        long subjectId;
	    
		if(bRoosterDataFound) {
			yearDate = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			int beginTime;
			
			if(!SchoolDays.isHoliday(cal))
			{
				subjectId = 0;
				beginTime = 9999;
				boolean found = false;
				HuiswerkDbHelper.RoosterLesCursor myCursor = db.getRoosterLesForDay(yearDate);
				if(myCursor.getCount()>0) {
					// check if current lesson has already started
					while(!myCursor.isAfterLast())
					{
						int begin = myCursor.getBegin();
						// Lessons beginning at or before the shifted time are skipped.
						if (hour>=begin) {
							myCursor.moveToNext();
							continue;
						}
						subjectId = myCursor.getId();
						beginTime = myCursor.getBegin();
						Log.e("++++++++++++++++++++++++++", " found today lesson: "+subjectId );
						// check if there is a changed lesson for this lesson hour
						HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterCell(yearDate, myCursor.getUur());
						String message;
						if (changedLessonCursor.getCount() > 0) {
							Log.e("++++++++++++++++++++++++++", " it has a temp change on it begin: "+changedLessonCursor.getBegin() );
							Log.e("++++++++++++++++++++++++++", " it has a temp change on it getColDag: "+changedLessonCursor.getDag() );
							// The change for this hour replaces the regular lesson unless it is
							// cancelled or begins at or before the shifted time; in that case the
							// hour is dropped.
							if(changedLessonCursor.getDag()==-99 || hour>=changedLessonCursor.getBegin()) {
								Log.e("++++++++++++++++++++++++++", " it is cancelled or already started" );
								myCursor.moveToNext();
								changedLessonCursor.close();
								continue;
							}
						    subjectId = changedLessonCursor.getId();
						    beginTime=changedLessonCursor.getBegin();
						    changedLessonCursor.close();
							message = " it has a temp change on it: "+subjectId;
						} else {
							changedLessonCursor.close();
							message = " found today lesson, stop searching today";
						}
						Log.e("++++++++++++++++++++++++++", message );
						found = true;
						break;
					}
				}
				// Skipped lessons left their id and begin time behind, so an unsuccessful scan
				// clears both here.
				if (!found) {
					subjectId = 0;
					beginTime = 9999;
				}
				myCursor.close();

				// check for temporary lessons on this day that begin earlier
				HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterDay(yearDate);
				// A not-cancelled changed lesson that begins after the shifted time and before the
				// current pick takes over; the first such row in cursor order wins.
				if (changedLessonCursor.getCount() > 0) {
					while (!changedLessonCursor.isAfterLast()) {
						if (
							// uur moet later gebeuren
							hour < changedLessonCursor.getBegin()
							// is niet meer afgelast
							&& changedLessonCursor.getDag() != -99
							&& changedLessonCursor.getBegin() < beginTime) {
							subjectId = changedLessonCursor.getId();
							beginTime = changedLessonCursor.getBegin();
							Log.e("++++++++++++++++++++++++++", " found temporary lesson: "+subjectId );
							break;
						}
						changedLessonCursor.moveToNext();
					}
				}
				changedLessonCursor.close();
			} else {
				// van vandaag geen les
				subjectId = 0;
				beginTime = 9999;
			}
			// When nothing fits today, up to 200 later non-holiday days are searched, taking the
			// first usable lesson of each day.
			if(subjectId == 0) {
				// if no lesson, search lesson in the future
				for (int loop = 0; loop < 200; loop++) { // ongeveer
															// 200 dagen
															// kijken
					cal.add(Calendar.DAY_OF_MONTH, 1);
					if(!SchoolDays.isHoliday(cal)) {
						yearDate = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

						HuiswerkDbHelper.RoosterLesCursor myCursor = db.getRoosterLesForDay(yearDate);
						if(myCursor.getCount()>0) {
							while(!myCursor.isAfterLast())
							{
								subjectId = myCursor.getId();
								beginTime = myCursor.getBegin();
								Log.e("++++++++++++++++++++++++++", " found lesson: "+subjectId );
								// check if there is a changed lesson for this lesson hour
								HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterCell(yearDate, myCursor.getUur());
								if (changedLessonCursor.getCount() <= 0) {
									changedLessonCursor.close();
									break;
								}
								if(changedLessonCursor.getDag()!=-99) {
								    subjectId = changedLessonCursor.getId();
								    beginTime=changedLessonCursor.getBegin();
									changedLessonCursor.close();
									Log.e("++++++++++++++++++++++++++", " it has a temp change on it: "+subjectId );
									break;
								}
								Log.e("++++++++++++++++++++++++++", " it is cancelled or already started" );
								myCursor.moveToNext();
								changedLessonCursor.close();
								subjectId = 0;
								beginTime = 9999;
							}
						}
						myCursor.close();
						
						// check for temporary lessons on this day that begin earlier
						HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = db.getRoosterLesForRoosterDay(yearDate);
						if (changedLessonCursor.getCount() > 0) {
							while (!changedLessonCursor.isAfterLast()) {
								if (
									// is niet meer afgelast
									changedLessonCursor.getDag() != -99
										&& changedLessonCursor.getBegin() < beginTime) {
									subjectId = changedLessonCursor.getId();
									beginTime = changedLessonCursor.getBegin();
									Log.e("++++++++++++++++++++++++++", " found temporary lesson: "+subjectId );
									break;
								}
								changedLessonCursor.moveToNext();
							}
						}
						changedLessonCursor.close();
					}
					
					if(subjectId != 0) {
						Log.e("++++++++++++++++++++++++++", " found lesson, stop searching in future" );
						break;
					}
				}
			}
		} else {
			subjectId = 0;
			yearDate = 0;
		}
		
		// Nothing is scheduled when no lesson was found, and any earlier start-reminder alarm
		// stays as it was.
		if (subjectId > 0) {
			int year = yearDate/10000;
			int month = (yearDate%10000)/100;
			int date = yearDate%100;
			
			Log.e("++++++++++++++++++++++++++", " 1 "+subjectId );
			// begin tijd bepalen van de les
			int lessonHour;
			int lessonMinute;
			HuiswerkDbHelper.RoosterLesCursor lesCursor = db.getRoosterLesById(subjectId);
			if(lesCursor.getCount()>0) {
				int begin = lesCursor.getBegin();
				lessonHour = begin / 100;
				lessonMinute = begin % 100;
			} else {
				lessonHour = 0;
				lessonMinute = 0;
			}
			lesCursor.close();
			
			Log.e("++++++++++++++++++++++++++", " 2 "+yearDate );
			Log.e("++++++++++++++++++++++++++", " 3 "+lessonHour+" "+lessonMinute );
			
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, date);
			cal.set(Calendar.HOUR_OF_DAY, lessonHour);
			cal.set(Calendar.MINUTE, lessonMinute);
			cal.set(Calendar.SECOND, 0);
			
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
			intent.setAction(NEXTLESSON_NOTIFY);
			intent.removeExtra("_id");
			intent.putExtra("_id", subjectId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        long alarmTime = cal.getTimeInMillis();
	        // A lesson beginning 08:30 with 5 minutes lead gives an alarm at 08:25 on that
	        // lesson's date.
	        alarmTime -= (60*1000)*timeBeforeNext;
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		} 
		db.close();
	}
	
	// time of the daily backup
	private int BACKUP_HOUR = 23;
	private int BACKUP_MINUTE = 0;

	/**
	 * Size of roosterData. Lesson numbers from the database must lie in 1..20, or the slot index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static final int CONST_MAXLESSON = 20;

	// silent settings
	static boolean bSilentMode;
	/**
	 * Cached silent preferences, filled by ReadPrefs: whether to vibrate instead of silencing,
	 * whether to restore the ringer after a block, and whether to give a short vibration when
	 * switching.
	 */
	static boolean bSilentVibrate;
	static boolean bSilentUndo;
	static boolean bSilentOnOff;
	/**
	 * Minutes the ringer goes silent before a lesson begins, and minutes after a block ends before
	 * it is restored.
	 */
	static int iSilentBefore;
	static int iSilentAfter;
	/**
	 * Minimum break, in minutes, that ends a silent block in FindLessonEnd; the default is 5 both
	 * here and in ReadPrefs.
	 */
	static int iSilentBreak = 5;

	/**
	 * Both caches live in static fields and last as long as the process; a new process starts with
	 * the flag false and loads again on first use.
	 */
	static boolean bRoosterLoaded = false;
	// lessons of today, indexed by lesson number - 1
	static LessonSlot[] roosterData;

	// forces reread of preferences
	public void ForceReadPrefs(Context context) {
		// Clearing the flag first lets ReadPrefs get past its guard and read every value again.
		bPrefsRead = false;
		ReadPrefs(context);
	}
	
	// read all preferences for this receiver
	public void ReadPrefs(Context context) {
		// if already read, just return
		if (bPrefsRead) {
			return;
		}
		// Once set, later calls keep the values read now until ForceReadPrefs clears the flag.
		bPrefsRead = true;
		SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(context);
		bSilentMode = prefs.getBoolean("HW_PREF_SILENTMODE", false);
		bSilentVibrate = prefs.getBoolean("HW_PREF_SILENTVIBRATE", false);
		bSilentUndo = prefs.getBoolean("HW_PREF_SILENTUNDO", false);
		bSilentOnOff = prefs.getBoolean("HW_PREF_SILENTONOFF", false);
		// Both default to 0, so without settings the ringer switches exactly at lesson begin and
		// block end.
		iSilentBefore = prefs.getInt("HW_PREF_SILENTBEFORE", 0);
		iSilentAfter = prefs.getInt("HW_PREF_SILENTAFTER", 0);
		iSilentBreak = prefs.getInt("HW_PREF_SILENTBREAK", 5);
	}

	// forces reread of rooster data
	public void ForceLoadRoosterData(Context context) {
		bRoosterLoaded = false;
		LoadRoosterData(context);
	}
	
	// make sure rooster data is filled
	public void LoadRoosterData(Context context) {
		// Loads only when not already loaded. The cached day stays the one of the first load until
		// ForceLoadRoosterData runs, which ScheduleDailyRingerCheck does.
		if (bRoosterLoaded) {
			// only read once during uninterrupted operation
			return;
		}
		bRoosterLoaded = true;
		// A fresh array of CONST_MAXLESSON empty slots is built on each load, so lessons removed
		// from the database do not linger.
		roosterData = new LessonSlot[CONST_MAXLESSON];
		Calendar cal =Calendar.getInstance();

		
		int year10 = cal.get(Calendar.YEAR)*10000;
        int month10 = cal.get(Calendar.MONTH)*100;
        int day = cal.get(Calendar.DATE);
        // Same packed date format as the schedulers, with the zero-based month from
        // Calendar.MONTH.
        int yearDate = year10 + month10 + day;
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		
		HuiswerkDbHelper myDbHelper = 
				new HuiswerkDbHelper(context);
		// make sure the holiday data is loaded
		if (!SchoolDays.isLoaded()) {
			SchoolDays.loadHolidays(myDbHelper);
		}
		// On a holiday every slot keeps hasLesson false and holiday true. FindLessonBegin and
		// FindLessonEnd then find nothing, and ScheduleRingerSilent stops at its holiday check.
		boolean holiday = SchoolDays.isHoliday(cal);
		// fill roosterData
		for (int loop = 0; loop < CONST_MAXLESSON; loop++) {
			roosterData[loop] = new LessonSlot(
					loop+1
					,0 // beginTime
					,0 // endTime
					,yearDate
					,false // hasLesson
					,false // temporary
					,holiday);
		}
		if(!holiday)
		{
			// regular lessons of this day first, temporary lessons are added later
			HuiswerkDbHelper.RoosterLesCursor myCursor = myDbHelper.getRoosterLesForDay(yearDate);
			while(!myCursor.isAfterLast())
			{
				// The slot index is the lesson number minus 1, so lesson 1 goes into slot 0.
				int lesson=myCursor.getUur();
				roosterData[lesson-1].lessonNumber = lesson;
				roosterData[lesson-1].beginTime = myCursor.getBegin();
				roosterData[lesson-1].endTime = myCursor.getEinde();
				roosterData[lesson-1].hasLesson = true;
				roosterData[lesson-1].temporary = false;
				myCursor.moveToNext();
			}
			myCursor.close();
	
			// Handle temporary lessons
			HuiswerkDbHelper.RoosterLesCursor changedLessonCursor = 
					myDbHelper.getRoosterLesForRoosterDay(yearDate);
			// Changed lessons are applied after the regular ones, so they overwrite the slot of
			// the same hour.
			while (!changedLessonCursor.isAfterLast()) {
				int lesson=changedLessonCursor.getUur();
				roosterData[lesson-1].temporary = true;
				roosterData[lesson-1].hasLesson = true;
				// also add temporary lessons
				roosterData[lesson-1].lessonNumber = lesson;
				roosterData[lesson-1].beginTime = changedLessonCursor.getBegin();
				roosterData[lesson-1].endTime = changedLessonCursor.getEinde();
				// test if this lesson has been cancelled
				if (changedLessonCursor.getDag() == -99) {
					// if day mark for this lesson is -99 the lesson has been cancelled
					roosterData[lesson-1].temporary = false;
					// A cancelled hour is emptied, so the ringer logic treats it as free time and
					// a break can form around it.
					roosterData[lesson-1].hasLesson = false;
					roosterData[lesson-1].beginTime = 0;
					roosterData[lesson-1].endTime = 0;
				}
				changedLessonCursor.moveToNext();
			}
			changedLessonCursor.close();
		}
		myDbHelper.close();
	}

	// switch the ringer to silent or vibrate, remembering the current mode
	public void SetRingerModeSilent(Context context) {
		// Switches to vibrate when bSilentVibrate is set, otherwise to silent. If the ringer is
		// already in the target mode it returns at once, so a mode set by an earlier call is not
		// saved over the user's original mode.
		ReadPrefs(context);
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(bSilentVibrate)
		{
			if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)
			{
				return;
			}
			// is changed, save the original
			int oldRingerMode = audioManager.getRingerMode();

			// The current mode is handed to HomeWorkUtils.setRingerMode before switching.
			// SetRingerModeNormal restores whatever HomeWorkUtils.getRingerMode returns.
			HomeWorkUtils.setRingerMode(context, oldRingerMode);
			if(bSilentOnOff) {
				Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				// The pattern {0, 800} gives one 800 ms vibration with no delay; -1 means it is
				// not repeated.
				myVibrator.vibrate(new long[]{0,800}, -1);
			}

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// If the notification policy access is not granted for this package,
			// open the settings to grant the permission
			if (!notificationManager.isNotificationPolicyAccessGranted()) {
				// Changing the ringer mode can require Do Not Disturb access on recent Android
				// versions. Without it, the settings screen opens and the mode is left unchanged,
				// although the original mode has already been saved. FLAG_ACTIVITY_NEW_TASK is
				// needed to start an activity from a receiver's context.
				Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}
		}
		else
		{
			// Silent branch: the same steps as the vibrate branch, with RINGER_MODE_SILENT as the
			// target.
			if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT)
			{
				return;
			}
			// is changed, save the original
			int oldRingerMode = audioManager.getRingerMode();

			HomeWorkUtils.setRingerMode(context, oldRingerMode);
			if(bSilentOnOff) {
				Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				myVibrator.vibrate(new long[]{0,800}, -1);
			}

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// If the notification policy access is not granted for this package,
			// open the settings to grant the permission
			if (!notificationManager.isNotificationPolicyAccessGranted()) {
				Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
		}
	}

	/**
	 * Restores the saved ringer mode when it differs from the current one. ReadPrefs is called so
	 * that bSilentOnOff is known.
	 */
	public void SetRingerModeNormal(Context context) {
		ReadPrefs(context);

		// reset to the saved ringer mode only if different from it
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int newMode = HomeWorkUtils.getRingerMode(context);
		if(audioManager.getRingerMode()!=newMode)
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// If the notification policy access is not granted for this package,
			// open the settings to grant the permission
			if (!notificationManager.isNotificationPolicyAccessGranted()) {
				Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				audioManager.setRingerMode(newMode);
			}
			if(bSilentOnOff) {
				Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				// Two 300 ms pulses separated by 100 ms, so restoring feels different from the
				// single pulse given when silencing.
				myVibrator.vibrate(new long[]{0,300,100,300}, -1);
			}
		}
	}

	// schedule switching to silent before the next lesson
	public void ScheduleRingerSilent(Context context) {
		// Re-arms the RINGER_MODE_SILENT alarm for iSilentBefore minutes before the next lesson of
		// today. The existing alarm is cancelled first in every case, so with silent mode off, on
		// a holiday, or with no lesson left, none remains set.
		ReadPrefs(context);
		LoadRoosterData(context);
		
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
		intent.setAction(RINGER_MODE_SILENT);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);

        // unregister any alarm already scheduled
        am.cancel(pendingIntent);

		if (!bSilentMode) {
			return;
		}

		// Every slot carries the same holiday flag, so slot 0 stands for the whole day.
		if(roosterData[0].holiday)
		{
			// on holiday switch off silent
			return;
		}
		// get lesson time for next lesson
		final int newBegin = FindLessonBegin(context);
		if(newBegin != HW_INVALID_TIME)
		{
			int hour = newBegin/100;
			int minute = newBegin%100;
			// The alarm date is today, because FindLessonBegin only looks at today's cached
			// lessons. Begin 0830 with iSilentBefore 10 gives 08:20 today.
			Calendar calEnd =Calendar.getInstance();
			calEnd.set(Calendar.HOUR_OF_DAY, hour);
			calEnd.set(Calendar.MINUTE, minute);
			calEnd.set(Calendar.SECOND, 0);
			calEnd.add(Calendar.MINUTE, iSilentBefore*-1);
			intent = new Intent(context, HuisWerkAlarmReceiver.class);
			intent.setAction(RINGER_MODE_SILENT);
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        long alarmTime = calEnd.getTimeInMillis();
	        String reportText = String.format("%d/%d %02d:%02d", 
	        		calEnd.get(Calendar.DAY_OF_MONTH),
	        		calEnd.get(Calendar.MONTH)+1,
	        		calEnd.get(Calendar.HOUR_OF_DAY),
	        		calEnd.get(Calendar.MINUTE));
	        Log.e(LOG_TAG, "Scheduling ringer silent at " + reportText);
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		}
	}

	/**
	 * Only with both silent mode and undo on does it arm RINGER_MODE_NORMAL, at the end of the
	 * current lesson block plus iSilentAfter minutes; otherwise it cancels that alarm. When no
	 * lesson is left today, nothing new is scheduled.
	 */
	public void ScheduleRingerNormal(Context context) {
		ReadPrefs(context);
		LoadRoosterData(context);
		
		// silent mode with undo selected return original ringer mode
		if (bSilentMode && bSilentUndo) {
			// get end time of the current block of lessons
			final int newEnd = FindLessonEnd(context);
			if(newEnd != HW_INVALID_TIME)
			{
				int hour = newEnd/100;
				int minute = newEnd%100;
				Calendar calEnd =Calendar.getInstance();
				calEnd.set(Calendar.HOUR_OF_DAY, hour);
				calEnd.set(Calendar.MINUTE, minute);
				calEnd.set(Calendar.SECOND, 0);
				// A block ending at 1215 with iSilentAfter 3 gives an alarm at 12:18 today.
				calEnd.add(Calendar.MINUTE, iSilentAfter);

				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
				intent.setAction(RINGER_MODE_NORMAL);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		        long alarmTime = calEnd.getTimeInMillis();
		        String reportText = String.format("%d/%d %02d:%02d", 
		        		calEnd.get(Calendar.DAY_OF_MONTH),
		        		calEnd.get(Calendar.MONTH)+1,
		        		calEnd.get(Calendar.HOUR_OF_DAY),
		        		calEnd.get(Calendar.MINUTE));
		        Log.e(LOG_TAG, "Scheduling ringer normal at " + reportText);
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
			}
		} else {
			AlarmManager am =  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
			intent.setAction(RINGER_MODE_NORMAL);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			
	        // unregister any alarm already scheduled
	        am.cancel(pendingIntent);
		}
	}

	/**
	 * Reloads today's timetable and re-arms both ringer alarms. While silent mode is on, it also
	 * arms REFRESH_RINGER for 01:00 tomorrow, so each new day's lessons get loaded. With silent
	 * mode off, that daily alarm is cancelled. ReadPrefs reads only if not yet read, while
	 * ForceLoadRoosterData always reloads.
	 */
	public void ScheduleDailyRingerCheck(Context context) {
		ReadPrefs(context);
		ForceLoadRoosterData(context);
		
		ScheduleRingerSilent(context);
		ScheduleRingerNormal(context);
		
        if(bSilentMode) {
        	Calendar calNow =Calendar.getInstance();
        	Calendar calEnd =Calendar.getInstance();
        	// Adding a day and then setting the time gives tomorrow 01:00:00; at 14:20 on the 31st
        	// it rolls over to 01:00 on the 1st of the next month.
        	calEnd.add(Calendar.DAY_OF_MONTH, 1);
        	calEnd.set(Calendar.HOUR_OF_DAY, 1);
        	calEnd.set(Calendar.MINUTE, 0);
        	calEnd.set(Calendar.SECOND, 0);
	        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
	        intent.setAction(REFRESH_RINGER);
	        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(), pIntent);
        }
        else
        {
	        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
	        intent.setAction(REFRESH_RINGER);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
			intent,
			PendingIntent.FLAG_CANCEL_CURRENT
					| PendingIntent.FLAG_IMMUTABLE);
	        am.cancel(pendingIntent);
        }
	}

	/**
	 * Dispatches on the intent action. Most alarm actions do their work and then schedule the next
	 * alarm of the same kind, which keeps each chain going. An action that matches none of the
	 * branches is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Stored for the Drive backup failure listener, which can run after this call has
		// returned.
		myReceiveContext = context;

		if (DO_LOOP.equals(intent.getAction())) {
			// When bLoop is false, no new DO_LOOP alarm is set, so the loop ends at its next
			// firing.
			if(bLoop) {
				Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				myVibrator.vibrate(new long[]{0,2000}, -1);
				
		    	Calendar calEnd =Calendar.getInstance();
		    	long dateTime = calEnd.getTimeInMillis();
		    	// The next DO_LOOP alarm is set 10000 ms, that is 10 seconds, from now.
		    	dateTime += 10000;
		        calEnd.setTimeInMillis(dateTime);
		        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		        Intent intent1 = new Intent(context, HuisWerkAlarmReceiver.class);
		        intent1.setAction(DO_LOOP);
		        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent1, 
		            PendingIntent.FLAG_IMMUTABLE);
		        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(), pIntent);
			}
		} else if (DO_VIBRATE.equals(intent.getAction())) {
			Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			// One vibration of 60 seconds, not repeated.
			myVibrator.vibrate(new long[]{0,60000}, -1);
		} else if (HUISWERK_BACKUP.equals(intent.getAction())) {
			// The backup runs first, then the alarm for the next day's backup is armed.
			MakeBackup(context);
			ScheduleNewBackup(context);
		} else if (FORCE_READ_PREFS.equals(intent.getAction())) {
			ForceReadPrefs(context);
		} else if (HOMEWORK_NOTIFY.equals(intent.getAction())) {
			SendHomeWorkNotification(context, intent);
			// Sending deletes this entry's notify row before the rescheduling looks for the next
			// due reminder.
			ScheduleHomeWorkNotification(context);
		} else if (NEXTLESSON_NOTIFY.equals(intent.getAction())) {
			SendNextLessonNotification(context, intent);
			ScheduleNextLessonNotification(context);
		} else if (ENDLESSON_NOTIFY.equals(intent.getAction())) {
			SendEndLessonNotification(context, intent);
			ScheduleEndLessonNotification(context);
		} else if (REFRESH_ALARM.equals(intent.getAction())) {
			// Re-arms all alarm chains except the ringer ones.
			ScheduleHomeWorkNotification(context);
			ScheduleNextLessonNotification(context);
			ScheduleEndLessonNotification(context);
			ScheduleNewBackup(context);
		} else if (BOOT_COMPLETED.equals(intent.getAction())) {
            // The database is migrated before any scheduler below queries it.
            HuiswerkDbHelper db = new HuiswerkDbHelper(context, false);
            db.migrateDatabase(context);
            db.close();

            // On Android 8 and later, notifications are only shown on an existing channel, so the
            // channel is created before any reminder can fire.
            HomeWorkUtils.createNotificationChannel(context);

            ScheduleHomeWorkNotification(context);
            ScheduleNextLessonNotification(context);
            ScheduleEndLessonNotification(context);
            ScheduleDailyRingerCheck(context);
            ScheduleNewBackup(context);
        } else if (RINGER_MODE_SILENT.equals(intent.getAction())) {
			SetRingerModeSilent(context);
			// After silencing, the next silent alarm and the matching restore alarm are both
			// armed.
			ScheduleRingerSilent(context);
			ScheduleRingerNormal(context);
		} else if (RINGER_MODE_NORMAL.equals(intent.getAction())) {
			SetRingerModeNormal(context);
			// After restoring, only the next silent alarm is armed; the restore alarm is armed
			// again when that one fires.
			ScheduleRingerSilent(context);
		} else if (REFRESH_RINGER.equals(intent.getAction())) {
			ScheduleDailyRingerCheck(context);
		}
	}

	// Query for homework to be notified, order by notification time
	public void ScheduleHomeWorkNotification(Context context) {
		// Arms HOMEWORK_NOTIFY for the first notify row, in cursor order, that is not in the past
		// and whose homework exists and is either unfinished or a test. If none qualifies, no
		// alarm is set and any pending one stays.
		HuiswerkDbHelper db = new HuiswerkDbHelper(context);

		Calendar cal = Calendar.getInstance();
		// Packs now as year, month, day, hour and minute, with a zero-based month. 15 March 2024
		// at 14:30 gives 2024*10^8 + 2*10^6 + 15*10^4 + 14*100 + 30 = 202402151430. The L suffixes
		// keep the sum in long, because 2024*10^8 exceeds the int range.
		long currentNotifyTime = cal.get(Calendar.YEAR) * 100000000L
				+ cal.get(Calendar.MONTH) * 1000000L
				+ cal.get(Calendar.DAY_OF_MONTH) * 10000L
				+ cal.get(Calendar.HOUR_OF_DAY) * 100L
				+ cal.get(Calendar.MINUTE);

		HuiswerkDbHelper.NotifyCursor myNotifyCursor = null;
		try {
			myNotifyCursor = db.getAllNotify();
		} catch (SQLException e) {
			// no data base found
			Log.e("Error getting homework notifications", e.toString());
			return;
		}

		// find first notification after now
		while (!myNotifyCursor.isAfterLast()) {
			// if notification is before now -> skip
			if (myNotifyCursor.getDatumtijd() < currentNotifyTime) {
				myNotifyCursor.moveToNext();
				continue;
			}

			// get detail homework data...
			HuiswerkDbHelper.HuiswerkDetailCursor taskDetailCursor = db
					.getHuiswerkDetail(myNotifyCursor.getId());

			// if homeworks cannot be obtained don't setAlarm in the loop
			if (taskDetailCursor.getCount() == 0) {
				taskDetailCursor.close();
				myNotifyCursor.moveToNext();
				continue;
			}

			// only real notification for earliest homework upcoming or test
			if (taskDetailCursor.getKlaar() == 0
					|| taskDetailCursor.getToets() == 1) {
				taskDetailCursor.close();
				break;
			}
			taskDetailCursor.close();
			myNotifyCursor.moveToNext();
			continue;
		}

		// The cursor is still on a row only when the loop stopped on a match.
		if (!myNotifyCursor.isAfterLast()) {
			// determine alarm time
			int _year = (int) (myNotifyCursor.getDatumtijd() / 100000000L);
			int _month = (int) ((myNotifyCursor.getDatumtijd() % 100000000L) / 1000000L);
			int _day = (int) ((myNotifyCursor.getDatumtijd() % 1000000L) / 10000L);
			int _time = (int) (myNotifyCursor.getDatumtijd() % 10000L);
			int _hour = (_time / 100);
			int _minute = (_time % 100);

			Calendar calEnd = Calendar.getInstance();
			calEnd.set(Calendar.YEAR, _year);
			// The stored month is zero-based like Calendar.MONTH, so it is set without correction.
			calEnd.set(Calendar.MONTH, _month);
			calEnd.set(Calendar.DATE, _day);
			calEnd.set(Calendar.HOUR_OF_DAY, _hour);
			calEnd.set(Calendar.MINUTE, _minute);
			calEnd.set(Calendar.SECOND, 0);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, HuisWerkAlarmReceiver.class);
			intent.setAction(HOMEWORK_NOTIFY);
			intent.removeExtra("_hwid");
			intent.putExtra("_hwid", myNotifyCursor.getId());
			// The request code and action match earlier homework alarms, so this replaces any
			// pending one, and FLAG_UPDATE_CURRENT refreshes its _hwid extra.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(),	pendingIntent);
		}

		// The cursor and helper are closed whether or not an alarm was set.
		myNotifyCursor.close();
		db.close();
	}
}
