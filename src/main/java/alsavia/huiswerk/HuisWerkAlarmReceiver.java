package alsavia.huiswerk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkAlarmReceiver extends BroadcastReceiver {

    public static final String HOMEWORK_NOTIFY     = "alsavia.huiswerk.NOTIFY_HOMEWORK";
    public  static final String RINGER_MODE_SILENT  = "alsavia.huiswerk.RINGER_MODE_SILENT";
    public  static final String RINGER_MODE_NORMAL  = "alsavia.huiswerk.RINGER_MODE_NORMAL";
    public  static final String REFRESH_RINGER      = "alsavia.huiswerk.REFRESH_RINGER";
    public  static final String REFRESH_ALARM      = "alsavia.huiswerk.REFRESH_ALARM";
    public  static final String FORCE_READ_PREFS = "alsavia.huiswerk.FORCE_READ_PREFS";
    public  static final String BOOT_COMPLETED  = "android.intent.action.BOOT_COMPLETED";
    /**
     * Sentinel for "no time found". 3333 can never be a real HHMM value because hour 33 does not
     * exist.
     */
    static final int HW_INVALID_TIME = 3333;

    /**
     * These are static because a new receiver instance is created for every broadcast. The cache
     * lives as long as the process; after that it is loaded again on first use.
     */
    static boolean bRoosterLoaded = false;
    static LesUur []roosterData;
    static boolean bPrefsRead = false;
    static boolean bSilentMode = false;
    static boolean bSilentVibrate = false;
    static boolean bSilentUndo = false;
    static boolean bSilentOnOff = false;
    static int iSilentBefore = 0;
    static int iSilentAfter = 0;
    static int iSilentBreak = 5;

    @Override
    public void onReceive(Context ctxt, Intent intent) {

    	// Only refreshes the cached settings. Nothing is rescheduled here.
    	if (FORCE_READ_PREFS.equals(intent.getAction())) {
    	    ForceReadPrefs(ctxt);
    	}
    	else
        if (HOMEWORK_NOTIFY.equals(intent.getAction())) {
            SendHomeWorkNotification(ctxt, intent);
            // after sending the notification, schedule the next one
            ScheduleHomeWorkNotification(ctxt);
            
        } else 
        if (REFRESH_ALARM.equals(intent.getAction())) {
        	ScheduleHomeWorkNotification(ctxt);
        } else 
        if (BOOT_COMPLETED.equals(intent.getAction())) {

            // do any initialising itself...
            HuiswerkDatabase db = new HuiswerkDatabase(ctxt, false);
            db.UpgradeDatabase(ctxt);
            db.close();

            // Alarms set through AlarmManager do not survive a reboot, so both schedules are
            // rebuilt here. The database upgrade runs first because scheduling reads it.
            ScheduleHomeWorkNotification(ctxt);          
            
	    	// setup the daily ringer check
	    	ScheduleDailyRingerCheck(ctxt);
            
        } else 
        if (RINGER_MODE_SILENT.equals(intent.getAction())) {
	    	
			// set the ringer mode to silent
        	SetRingerModeSilent(ctxt);
	    	
			// schedule the next silent call and a call to set Ringer mode back to normal
        	ScheduleRingerSilent(ctxt);
	    	// Silent has just been set, so the normal alarm is planned for the end of the current
	    	// lesson block.
	    	ScheduleRingerNormal(ctxt);

        } else 
        if (RINGER_MODE_NORMAL.equals(intent.getAction())) {
	    	
			// set Ringer mode back to normal
        	SetRingerModeNormal(ctxt);
	    	
        	// reschedule the silent scheduler
        	ScheduleRingerSilent(ctxt);

        } else 
        if (REFRESH_RINGER.equals(intent.getAction())) {
	    	
			// refresh the daily ringer check
        	ScheduleDailyRingerCheck(ctxt);

        } 
    }

    public void SetRingerModeSilent(Context ctxt) {

    	// Read the preferences
    	ReadPrefs(ctxt);

    	// get the audio service
        AudioManager am =	(AudioManager)ctxt.getSystemService(Context.AUDIO_SERVICE);

        // now switch ringer to silent
        // dont do anythign if we already are in vibrate mode
        if (bSilentVibrate) { // if we want to vibrate during lessons...

	
			// The mode is changed and the vibration given only when the mode actually differs. A
			// repeated alarm therefore does not buzz again.
			if (am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {

				// vibrate if so set
				if (bSilentOnOff) {
					Vibrator v = (Vibrator) ctxt.getSystemService(Context.VIBRATOR_SERVICE);
					// Pattern is no delay, then 800 ms on. The -1 means it is played once and not
					// repeated.
					long[] milliseconds = { 0, 800};
					v.vibrate(milliseconds, -1);
				}

				// set the mode to vibrate
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}

        } else {  //	else we want to go to total silence...
        	
	        // dont do anythign if we already are in soundless mode
	        if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
	
	    		// vibrate if so set
	    		if (bSilentOnOff) {
	    			Vibrator v = (Vibrator) ctxt.getSystemService(Context.VIBRATOR_SERVICE);
	    			long[] milliseconds = { 0, 800};
	    			v.vibrate(milliseconds, -1);
	    		}
	        	
	        	// set the mode to soundless
	    		// now actually set the change.
	        	am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	        }
        }
        
    }

    public void SetRingerModeNormal(Context ctxt) {
    	
    	// Read the preferences
    	ReadPrefs(ctxt);

    	// get the audio service
        AudioManager am =	(AudioManager)ctxt.getSystemService(Context.AUDIO_SERVICE);

        // dont do anythign if we already are in normal mode
        if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        	
    		// set the mode
        	am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        	// vibrate if so set
    		if (bSilentOnOff) {
    			Vibrator v = (Vibrator) ctxt.getSystemService(Context.VIBRATOR_SERVICE);
    			// Two 300 ms pulses with a 100 ms pause, so returning to normal feels different
    			// from the single silent pulse.
    			long[] milliseconds = { 0, 300, 100, 300};
    			v.vibrate(milliseconds, -1);
    		}
        }
    }

    public void SendHomeWorkNotification(Context ctxt, Intent intent) {

        // Get notification text from string resource
        String title = ctxt.getString(R.string.rooster_menu_huiswerk);
        CharSequence text = "";

        int icon;
        long hwId;
        int hwDatum;
        String hwVakNaam;
    	String prefAction;

    	HuiswerkDatabase db = new HuiswerkDatabase(ctxt);

        // Retreive the parameters from the message data provided 
        // delete the notification so it can be reupdated
        hwId = intent.getLongExtra("_hwid", 0);
        // The row is deleted before the next one is scheduled. The check below skips only times
        // strictly before the current minute, so a row for this minute would otherwise be picked
        // again and fire in a loop.
        db.deleteHuiswerkNotification(hwId);

        HuiswerkDatabase.HuiswerkDetailCursor hwdC = db.getHuiswerkDetails(hwId);
        
        // check if the link is still available, else forget it(deleted by users)
        if (hwdC.getCount() == 0) {
        	hwdC.close();
        	db.close();
        	return;	
        }

        // if claer and not a test dont send it
        if ((hwdC.getColKlaar() != 0) && (hwdC.getColToets() == 0)) {
        	hwdC.close();
        	db.close();
        	return;	
        }
        
 
        // Retreive the parameters from the message data provided 
         hwVakNaam = hwdC.getColVakNaam();
        
        // set the title based n the type
        if (hwdC.getColToets() != 0) {
        	icon = R.drawable.toets;
        	prefAction = "HW_PREF_STARTSCHERM_TOETS";
            title = hwVakNaam + " (";
        } else {
            icon = R.drawable.huiswerk;
           	prefAction = "HW_PREF_STARTSCHERM_HUISWERK";
           	title = hwVakNaam + " (";

        }

        // add the datum info 
        hwDatum = hwdC.getColDatum();
        Integer iYear = hwDatum/10000;
        Integer iMonth = (hwDatum % 10000)/100;
        Integer iDay = hwDatum % 100;
        // hwDatum packs the date as year*10000 + month*100 + day with a zero-based month, e.g.
        // 20120214 gives 2012, 2, 14. The Date constructor takes a 1900-based year and a
        // zero-based month, so the month digits go in unchanged.
        Date dtDatum = new Date(iYear -1900,iMonth,iDay);
		String strDatum = HwUtl.formatDate("EE dd MMMM", dtDatum);
        title += strDatum + ")";

        
        // set the text (line of type of huiswerk
        if (hwdC.getColHoofdstuk().length() > 0) {
        	text = (String) text + HwUtl.getChapterLetter(ctxt);
        	text = (String) text + hwdC.getColHoofdstuk();
        	text = (String) text + " ";
        }
        if (hwdC.getColPagina().length() > 0) {
        	text = (String) text + HwUtl.getPageLetter(ctxt);
        	text = (String) text + hwdC.getColPagina();
        	text = (String) text + " ";
        }
        if (hwdC.getColOmschrijving().length() > 0) {
        	text = (String) text + hwdC.getColOmschrijving();
        	text = (String) text + " ";
        }

        // Get a reference to the NotificationManager:
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) ctxt.getSystemService(ns);


        // Instantiate the Notification:
        long when = System.currentTimeMillis();
        Notification notifyDetails = new Notification(icon, hwVakNaam, when);

        // attach defaults for sound vibration led
        notifyDetails.defaults =  Notification.DEFAULT_ALL;

        // make sure notification is cleared after being
        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // Define the notification's message and PendingIntent:
        Context context = ctxt;
        Intent notifyIntent = new Intent(ctxt, HuisWerkMain.class);
		notifyIntent.setAction(prefAction);
        // PendingIntents match on action, not extras. Because of that, the toets and huiswerk
        // start screens travel in the action and get separate PendingIntents.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);

        // And finally, we pass it to the NotificationManager:
        // This Nofitcation appears in the Status Bar: Detailed info Icon, message, time and pending intept
        notifyDetails.setLatestEventInfo(context, title, text, pIntent);
        // The homework id is the notification id, so a repeat notification for the same item
        // replaces the earlier one.
        mNotificationManager.notify((int)hwId, notifyDetails);

        hwdC.close();

        db.close();

    }

	public void ScheduleHomeWorkNotification(Context ctxt) {

    	HuiswerkDatabase db = new HuiswerkDatabase(ctxt);

        // get the calendar (with default values)
        // the month is stored zero based
        Calendar cal = Calendar.getInstance();
     	// Packs now as yyyyMMddHHmm with a zero-based month: 14 March 2012 10:05 is 2012*10^8 +
     	// 2*10^6 + 14*10^4 + 10*100 + 5 = 201202141005. This needs a long because it exceeds the
     	// int range. The comparison below only works if notification rows use the same packing.
     	long lCurrentDatumtijd = cal.get(Calendar.YEAR) * 100000000L +
								cal.get(Calendar.MONTH) * 1000000L + 
								cal.get(Calendar.DAY_OF_MONTH) * 10000L + 
								cal.get(Calendar.HOUR_OF_DAY) * 100L + 
								cal.get(Calendar.MINUTE);

        // the cursor that holds all notification 
        HuiswerkDatabase.HuiswerkNotificationCursor hwnC;

        // On a query failure nothing is scheduled. The next REFRESH_ALARM, boot or notification
        // retries.
        try {
        	// get the next notification
	        hwnC = db.getHuiswerkNotifications();		
		} catch (SQLException ex) { 
        	// dont know what to do with sql exceptions but dont 
        	// want to crash the app, perhaps somebody can handle it
            Log.e("Error getting homework notifications", ex.toString());
            db.close();
          	return;
 		} 

        // now loop through the notifications to get the next one(first one after current time line)
        while (hwnC.isAfterLast() == false) {

        	// check if notification is before current datetime... just skip it, we dont want to create one for the past
        	if (hwnC.getColDatumTijd() < lCurrentDatumtijd) {
        		hwnC.moveToNext();
        		continue;	
        	}

        	// now get the details, we will create or remvoe the details if it should or shouldnt be included in the notification list
            HuiswerkDatabase.HuiswerkDetailCursor hwdC = db.getHuiswerkDetails(hwnC.getColId());

            // check if the link is still available, else forget it(deleted by users)
            if (hwdC.getCount() == 0) {
            	hwdC.close();
	        	hwnC.moveToNext();
            	continue;	
            }

            // if claer and not a test dont store it
            if ((hwdC.getColKlaar() != 0) && (hwdC.getColToets() != 1)) {
            	hwdC.close();
	        	hwnC.moveToNext();
            	continue;	
            }
            
           
            // seems ok then
        	hwdC.close();

            // this is the one we are interested in
            // now calculate the alarm time.
            int iYear = (int)(hwnC.getColDatumTijd() / 100000000L);
            int iMonth = (int)((hwnC.getColDatumTijd() % 100000000L) / 1000000L);
            int iDay = (int)((hwnC.getColDatumTijd() % 1000000L) / 10000L);
            int iNotificationTijd = (int)(hwnC.getColDatumTijd() % 10000L);
            int iHour = iNotificationTijd / 100;
            int iMinute = iNotificationTijd % 100;

            // set the alarm time
        	cal.set(Calendar.YEAR,  iYear );
	    	// Calendar.MONTH is zero-based as well, so the stored month is set unchanged.
	    	cal.set(Calendar.MONTH, iMonth);
	    	cal.set(Calendar.DAY_OF_MONTH, iDay);
	    	cal.set(Calendar.HOUR_OF_DAY, iHour);
	    	cal.set(Calendar.MINUTE, iMinute);
	    	cal.set(Calendar.SECOND, 00);  // just for visual purpose

	    	// get the alarm manager to schedule the pending intent
	    	AlarmManager am =	(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);		

	    	// create the intent to the receiver 
	    	Intent hwIntent = new Intent(ctxt, HuisWerkAlarmReceiver.class);

	    	// set the type we are scheduling for
	    	hwIntent.setAction(HuisWerkAlarmReceiver.HOMEWORK_NOTIFY);

	    	// add the id
	    	hwIntent.removeExtra("_hwid");
	    	hwIntent.putExtra("_hwid", hwnC.getColId());

	    	// Request code 0 with the same component and action always matches the same
	    	// PendingIntent, because extras are not part of the match. Only one homework alarm can
	    	// exist, and FLAG_UPDATE_CURRENT puts the new _hwid into it, so each call replaces the
	    	// previous alarm.
	    	PendingIntent pendIntent = PendingIntent.getBroadcast(ctxt,	0 , hwIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    	// then schedule a wakeup call for the selected time
	    	long when = cal.getTimeInMillis();
	    	am.set(AlarmManager.RTC_WAKEUP,  when, pendIntent);

            // now only schedule one... the first one in the list
            break;

        } 

        hwnC.close();
        db.close();

	}
    
    public void ScheduleRingerSilent(Context ctxt) {

    	// Read the preferences
    	ReadPrefs(ctxt);
    	LoadRoosterData(ctxt);
    	
    	// get the alarm manager to cancel
    	AlarmManager am =	(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);		

    	// create the intent to the receiver 
    	Intent hwIntent1 = new Intent(ctxt, HuisWerkAlarmReceiver.class);

    	// set the type we are scheduling for
    	hwIntent1.setAction(RINGER_MODE_SILENT);

    	// Any pending silent alarm is cancelled first. Whatever the outcome below, at most the
    	// newly set one remains.
    	PendingIntent pendIntent1 = PendingIntent.getBroadcast(ctxt,	0 , hwIntent1,  PendingIntent.FLAG_CANCEL_CURRENT);

    	// then cancel any existing alarm
      	am.cancel(pendIntent1);

      	// check if we need set silent mode
    	if (!bSilentMode) {
    		Log.e("     HUISWERK "+"Silent mode not set in settings "," ");

    	} else { // Silent mode set so schedule
    		
    		// Every slot carries the same vakantie flag from LoadRoosterData, so slot 0 speaks for
    		// the whole day.
    		if (roosterData[0].vakantie) {
    			Log.e("     HUISWERK "+"Silent mode not set during holidays "," ");

    		} else { // Not a holiday so schedule
    			

    			int  iScheduleTime = FindLessonBegin(ctxt);

    			if (iScheduleTime != HW_INVALID_TIME) {

    				// determine the hours and minutes from the scheduled time
    				int iHour = iScheduleTime /100;
    				int iMinute = iScheduleTime %100;

    				// now set te call launch specific hour / minute
    				Calendar cal = Calendar.getInstance();
    				// Only hour and minute are set, so the alarm is for today. FindLessonBegin
    				// only returns a begin whose lead time is still ahead.
    				cal.set(Calendar.HOUR_OF_DAY, iHour);
    				cal.set(Calendar.MINUTE, iMinute);
    				cal.set(Calendar.SECOND, 00);  // just for visual purpose

    				// add the before delay.
    				cal.add(Calendar.MINUTE, iSilentBefore * -1);

    				// just for logging pourpose, check if scheduled time is proper future
    				Log.e("     HUISWERK "+"Scheduling RINGER_MODE_SILENT at ", String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));

    				// create the intent to the receiver 
    				Intent hwIntent = new Intent(ctxt, HuisWerkAlarmReceiver.class);

    				// set the type we are scheduling for
    				hwIntent.setAction(RINGER_MODE_SILENT);

    				PendingIntent pendIntent = PendingIntent.getBroadcast(ctxt,	0 , hwIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

    				// then schedule a wakeup call for the selected time
    				long when = cal.getTimeInMillis();
    				am.set(AlarmManager.RTC_WAKEUP,  when, pendIntent);

    			}
    		}
    	}
    }
    
    public void ScheduleRingerNormal(Context ctxt) {

    	// Read the preferences
    	ReadPrefs(ctxt);
    	LoadRoosterData(ctxt);
    	
      	// check the silent mode and undo
    	if (!bSilentMode || !bSilentUndo) {

    		Log.e("     HUISWERK "+"Silent mode undo not set in settings "," ");

        	// get the alarm manager to cancel
    		AlarmManager am =	(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);		

    		// create the intent to the receiver 
    		Intent hwIntent = new Intent(ctxt, HuisWerkAlarmReceiver.class);

    		// set the type we are scheduling for
    		hwIntent.setAction(RINGER_MODE_NORMAL);

    		PendingIntent pendIntent = PendingIntent.getBroadcast(ctxt,	0 , hwIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

    		// then cancel any existing alarm
    		am.cancel(pendIntent);

    	} else { // Silent mode set so schedule

    		int  iScheduleTime;

    		iScheduleTime = FindLessonEnd(ctxt);
    		
    		if (iScheduleTime != HW_INVALID_TIME) {

    			// determine the hours and minutes from the scheduled time
    			int iHour = iScheduleTime /100;
    			int iMinute = iScheduleTime %100;

    			// now set te call launch specific hour / minute
    			Calendar cal = Calendar.getInstance();
    			cal.set(Calendar.HOUR_OF_DAY, iHour);
    			cal.set(Calendar.MINUTE, iMinute);
    			cal.set(Calendar.SECOND, 00);  // just for visual purpose

    			// add the after delay.
    			cal.add(Calendar.MINUTE, iSilentAfter);

    			// just for logging pourpose, check if scheduled time is proper future
    			Log.e("     HUISWERK "+"Scheduling RINGER_MODE_NORMAL at ", String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));

    			// get the alarm manager to schedule the pending intent
    			AlarmManager am =	(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);		

    			// create the intent to the receiver 
    			Intent hwIntent = new Intent(ctxt, HuisWerkAlarmReceiver.class);

    			// set the type we are scheduling for
    			hwIntent.setAction(RINGER_MODE_NORMAL);

    			PendingIntent pendIntent = PendingIntent.getBroadcast(ctxt,	0 , hwIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

    			// then schedule a wakeup call for the selected time
    			long when = cal.getTimeInMillis();
    			am.set(AlarmManager.RTC_WAKEUP,  when, pendIntent);

    		}

    	}

    }

    /**
     * Returns the HHMM begin of the first lesson whose begin minus iSilentBefore is still after
     * now, or HW_INVALID_TIME. Example: at 08:10 (490 min), a lesson at 0830 (510 min) with 5
     * before qualifies because 490 < 505.
     */
    public int FindLessonBegin(Context ctxt) {
    	
		int iBeginTime;
		int iScheduleTime = HW_INVALID_TIME;

		Calendar cal = Calendar.getInstance();

		int iCurrMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		
		for (int iuur = 0; iuur < 20; iuur++) {
			
			// continue if not a lesson
			if (!roosterData[iuur].les) continue;


			iBeginTime = roosterData[iuur].begin;
			int iBeginMinutes = (iBeginTime / 100) * 60 + (iBeginTime % 100);
			
			if (iCurrMinutes < (iBeginMinutes - iSilentBefore)) {
				iScheduleTime  = iBeginTime;
				break;
			}

		}
		
		return iScheduleTime;
    }

    /**
     * Returns the HHMM end of the lesson block that contains or follows now. Following lessons are
     * merged into the block while the gap to the next begin is below iSilentBreak, or not longer
     * than iSilentAfter + iSilentBefore. Example with break 5 and before/after 5: lessons
     * 0830-0920, 0920-1010 and 1030-1120 have gaps of 0 and 20 minutes, so 1010 is returned. If no
     * gap qualifies, the end of the last lesson is returned.
     */
    public int FindLessonEnd(Context ctxt) {
    	
		int iBeginTime;
		int iEndTime;
		int iTimeMinutes;
		int iEndMinutes;
		int iBeginMinutes;
		int iScheduleTime = HW_INVALID_TIME;

		Calendar cal = Calendar.getInstance();
		
		int iCurrMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		
		for (int iuur = 0; iuur < 20; iuur++) {
			
			// continue if not a lesson
			if (!roosterData[iuur].les) continue;

			iEndTime = roosterData[iuur].einde;
			iEndMinutes = (iEndTime / 100) * 60 + (iEndTime % 100);
			if (iCurrMinutes < iEndMinutes) {

				iScheduleTime = roosterData[iuur].einde;

				iTimeMinutes = (iScheduleTime / 100) * 60 + (iScheduleTime % 100);
				
				// follow the next lessons until a break long enough is found
				for (iuur++; iuur < 20; iuur++) {

					// continue if not a lesson
					if (!roosterData[iuur].les) continue;
					
					iBeginTime = roosterData[iuur].begin;
					iBeginMinutes = (iBeginTime / 100) * 60 + (iBeginTime % 100);

					if ((iBeginMinutes - iTimeMinutes) >= iSilentBreak) {
						if ((iSilentAfter + iSilentBefore) < (iBeginMinutes - iTimeMinutes)) {
							return iScheduleTime;
						}
					}
					iScheduleTime = roosterData[iuur].einde;
					iTimeMinutes = (iScheduleTime / 100) * 60 + (iScheduleTime % 100);
				}

			}

		}

		return iScheduleTime;
    }

    
    /**
     * Runs daily. The timetable is reloaded because the cached one belongs to the day it was
     * loaded, and the ringer alarms are rebuilt from it.
     */
    public void ScheduleDailyRingerCheck(Context ctxt) {

    	// read the preferences
    	ReadPrefs(ctxt);

    	// force the function to reread the schoolrooster data
    	ForceLoadRoosterData(ctxt);

    	// schedule the next nextday if the ringermode is still in its mode
    	ScheduleRingerSilent(ctxt);
    	ScheduleRingerNormal(ctxt);
        
    	
        // check if still in "silent" mode, when we found or didnt find another appointment
        if (bSilentMode) {
        	// schedule the next check

	    	// determine the hours and minutes from the scheduled time
	    	int iHour = 1;
	    	int iMinute = 0;

	    	// just for logging pourpose, check if scheduled time is proper future
	    	Calendar cal = Calendar.getInstance();
	    	Log.e("     HUISWERK "+"Scheduling REFRESH_RINGER at tomorrow ", String.format("%02d:%02d", iHour, iMinute));

	    	// now set te call launch specific hour / minute
	    	cal = Calendar.getInstance();

	    	// Determine the delta between now and the final time
	    	// set the dates
	    	cal.add(Calendar.DAY_OF_MONTH,1);
	    	cal.set(Calendar.HOUR_OF_DAY, iHour);
	    	cal.set(Calendar.MINUTE, iMinute);
	    	cal.set(Calendar.SECOND, 00);  // just for visual purpose

	    	// get the alarm manager to schedule the pending intent
	    	AlarmManager am =	(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);		

	    	// create the intent to the receiver 
	    	Intent hwIntent = new Intent(ctxt, HuisWerkAlarmReceiver.class);

	    	// set the type we are scheduling for
	    	hwIntent.setAction(REFRESH_RINGER);

	    	PendingIntent pendIntent = PendingIntent.getBroadcast(ctxt,	0 , hwIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

	    	// then schedule a wakeup call for the selected time
	    	long when = cal.getTimeInMillis();

	    	am.set(AlarmManager.RTC_WAKEUP,  when, pendIntent);
	    	
        } else {
        	// cancel new one, if silent mode not on (anymore).
        	Log.e("     HUISWERK "+"Silent mode not set, cancelling REFRESH_RINGER "," ");

        	// get the alarm manager to cancel
	    	AlarmManager am =	(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);		

	    	// create the intent to the receiver 
	    	Intent hwIntent = new Intent(ctxt, HuisWerkAlarmReceiver.class);

	    	// set the type we are scheduling for
	    	hwIntent.setAction(REFRESH_RINGER);

	    	// With silent mode off, the pending daily check is cancelled and the chain stops until
	    	// REFRESH_RINGER or boot starts it again.
	    	PendingIntent pendIntent = PendingIntent.getBroadcast(ctxt,	0 , hwIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

	    	// then cancel any existing alarm
	      	am.cancel(pendIntent);
        }

    }

    public void ForceReadPrefs(Context ctxt) {
    	// convince readprefs function to read them again !
    	bPrefsRead = false;
    	ReadPrefs(ctxt);
    }
    
    /**
     * Settings are read once per process and cached in the statics. ForceReadPrefs clears the flag
     * to pick up changes.
     */
    public void ReadPrefs(Context ctxt) {
    	
    	if (bPrefsRead) {
    		// already read
    		return;

    	} else {
    		Log.e("     HUISWERK "+"Reading Preferences ", String.format("Package = %s", ctxt.getPackageName()));
    	}

    	bPrefsRead = true;
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);

        bSilentMode = prefs.getBoolean("HW_PREF_SILENTMODE", false);
        bSilentVibrate = prefs.getBoolean("HW_PREF_SILENTVIBRATE", false);
        bSilentUndo = prefs.getBoolean("HW_PREF_SILENTUNDO", false);
        bSilentOnOff = prefs.getBoolean("HW_PREF_SILENTONOFF", false);
        iSilentBefore = prefs.getInt("HW_PREF_SILENTBEFORE", 0);
        iSilentAfter = prefs.getInt("HW_PREF_SILENTAFTER", 0);
        iSilentBreak = prefs.getInt("HW_PREF_SILENTBREAK", 5);

    }

    public void ForceLoadRoosterData(Context ctxt) {

    	 bRoosterLoaded = false;
    	 LoadRoosterData(ctxt);

    }
    /**
     * The timetable is loaded once and kept. Only ForceLoadRoosterData (the daily check) refreshes
     * it, so silent and normal alarms use the day of the last load.
     */
    public void LoadRoosterData(Context ctxt) {

    	if (bRoosterLoaded) {
    		return;

    	} else {
    		bRoosterLoaded = true;
    		roosterData = new LesUur[20];
    	}
    		
		HuiswerkDatabase.RoosterWijzigingCursorDatum roosterWijzC;
		HuiswerkDatabase.RoosterCursorNu roosterC;


        // the month is stored zero based
        Calendar cal = Calendar.getInstance();
     	// Same packing as the homework dates: 14 March 2012 gives 20120214, with a zero-based
     	// month.
     	int iCurrDatum = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
     	int iCurrTime = cal.get(Calendar.HOUR_OF_DAY) * 100 +  cal.get(Calendar.MINUTE);
     	
		HuiswerkDatabase db = new HuiswerkDatabase(ctxt);

		// first check if it is a holiday then we dont neen the wijzgingen
		if (!VakantieDagen.IsInitialised()) VakantieDagen.LaadVakantieDagen(db);
		boolean bVakantie = VakantieDagen.IsVakantieDag(cal);

		// set them all to not having a lesson, we overwrite the ones that are
    	 for (int iuur =0; iuur < 20; iuur++) {
        	// Twenty slots, slot index = uur - 1, so uur values from the database must lie in
        	// 1..20. Every slot starts as "no lesson" and carries the holiday flag.
        	roosterData[iuur] = new LesUur(iuur+1, 0, 0, iCurrDatum, false, false, bVakantie);
        }

        // no need to read the lessons anymore then.
		// we still need to set the vakantietype
    	if (bVakantie) {
    		db.close();
    		return;
    	}

		// get the regular roosterdata
        long lDagNr = db.GetRoosterDagLong(ctxt, cal);

        roosterC = db.getRoosterNu(lDagNr);
        // process the reults
        while (roosterC.isAfterLast() == false) {

        	// get the relevant details
        	int iUur = roosterC.getColUur();

        	// fill in the details
        	roosterData[iUur-1].uur = iUur;
        	roosterData[iUur-1].begin = roosterC.getColBegin();
        	roosterData[iUur-1].einde = roosterC.getColEinde();
        	roosterData[iUur-1].les = true;
        	roosterData[iUur-1].tmp = false;
            
        // and forward to the next one
    	roosterC.moveToNext();
    } 
        roosterC.close();

        // now loop also through the wijzigingen to get all the wijzigingen for today
        roosterWijzC = db.getRoosterWijzigingDatum(iCurrDatum);

        // process the reults
        while (roosterWijzC.isAfterLast() == false) {

        	// get the relevant details
        	int iUur = roosterWijzC.getColUur();

        	// fill in the details
        	roosterData[iUur-1].tmp = true;
        	roosterData[iUur-1].les = true;
        	
        	roosterData[iUur-1].uur = iUur;
        	roosterData[iUur-1].begin = roosterWijzC.getColBegin();
        	roosterData[iUur-1].einde = roosterWijzC.getColEinde();

        	// special indication for rooster wijzigingen, set the day to -99 then it is a day off
        	if (roosterWijzC.getColDag() == -99) {
            	roosterData[iUur-1].tmp = false;
            	roosterData[iUur-1].les = false;
            	roosterData[iUur-1].begin = 0;
            	roosterData[iUur-1].einde = 0;
        	}

        	// and forward to the next one
        	roosterWijzC.moveToNext();

        }
        roosterWijzC.close();


        db.close();

    }
    
    /**
     * One timetable hour. begin and einde are HHMM ints (0830 is 8:30), and tmp marks an hour that
     * comes from a change.
     */
    private class LesUur {
    	
        public int uur;
        public int begin;
        public int einde;
        public int datum;
        public boolean les;
        public boolean tmp;
        public boolean vakantie;

        LesUur(int uur, int begin, int einde, int datum, boolean les, boolean tmp, boolean vakantie) {
        	this.uur = uur;
        	this.begin = begin;
        	this.einde = einde;
        	this.datum = datum;
        	this.les = les;
        	this.tmp = tmp;
        	this.vakantie = vakantie;
        }
    }
}
