/*
 * Renders a home-screen widget that lists the next school day's lessons and tests, with their
 * times, subjects and homework markers. onUpdate, or a refresh broadcast from the alarm it
 * schedules, calls refreshWidget, which opens the database into the shared static db and then
 * calls buildViews. buildViews searches up to 200 days ahead for the first day with lessons still
 * to come, fills a 21-entry slot table from the schedule and test queries, and then draws rows via
 * addSlotViews. The static fields carry state between these steps: firstSlot is the read position
 * that addSlotViews advances, and calendar ends up holding the time of the next refresh.
 */
package alsavia.huiswerk.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.AbstractCursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x2 extends AppWidgetProvider
{
    /**
     * Shared helper set by refreshWidget and closed again once the views are built; buildViews and
     * addSlotViews only work while it is open.
     */
    public static HuiswerkDbHelper db;
    /**
     * Holds the day being shown; addSlotViews also overwrites its time of day with a slot's end
     * time, which then becomes the refresh alarm time.
     */
    public static Calendar calendar;

    /**
     * Rows for the day's scheduled lessons, read by lesson number, begin/end times in HHMM form,
     * subject, subject id and room.
     */
    public static HuiswerkDbHelper.RoosterLesCursor homeworkCursor;
    public static HuiswerkDbHelper.RoosterLesCursor testCursor;
    public static HuiswerkDbHelper.HuiswerkToetsCursor noteCursor;

    /**
     * Chosen day encoded as year*10000 + zero-based month*100 + day of month, as used for the
     * database queries.
     */
    public static Integer currentDate = 0;
    /**
     * Time of day as HHMM, e.g. 14:35 is 1435, so it compares directly with lesson end times.
     */
    public static Integer currentTime = 0;
    /**
     * Index into slots of the next entry addSlotViews will look at; also used during the day
     * search as the lowest lesson number still to come.
     */
    public static Integer firstSlot = 0;
    public static boolean autoUpdate = false;
    public static boolean transparent = false;
    public static boolean darkTheme = false;
    public static int textColor = Color.WHITE;
    /**
     * One entry per lesson number 0 to 20, indexed by that number.
     */
    public static Slot[] slots;
    public static String themeSetting;

    /**
     * Rows added so far; its parity picks the even or odd row layout.
     */
    public static int slotCount = 0;

    public AlarmManager alarmManager;

    /**
     * Adds at most one row: it skips inactive slots starting at firstSlot, draws the first active
     * one, and leaves firstSlot just past it. If no active slot remains up to index 20, nothing is
     * added and slotCount is unchanged.
     */
    private void addSlotViews(Context context, RemoteViews views)
    {
        RemoteViews rvSlot;

        // Alternates two row layouts, so rows 0, 2, 4 use the even layout and rows 1, 3 the odd
        // one.
        if ((slotCount % 2) == 0)
        {
            rvSlot = new RemoteViews(context.getPackageName(),
                    LayoutIds.slotRowEven);
        }
        else
        {
            rvSlot = new RemoteViews(context.getPackageName(),
                    LayoutIds.slotRowOdd);
        }

        // Clear views
        rvSlot.setTextViewText(ResourceIds.slotTitle, "");
        // Clearing every field first matters because a no-homework row sets only some of them.
        rvSlot.setTextViewText(ResourceIds.slotTimes, "");
        rvSlot.setTextViewText(ResourceIds.slotSubject, "");
        rvSlot.setTextViewText(ResourceIds.slotDescription, "");
        // Resource 0 clears any icon, so rows without notes or reminders show no icon.
        rvSlot.setImageViewResource(ResourceIds.slotNoteIcon, 0);
        rvSlot.setImageViewResource(ResourceIds.slotReminderIcon, 0);

        // The bound check comes first so slots[21] is never read once the scan passes the last
        // entry.
        while ((firstSlot <= 20) && (!slots[firstSlot].active))
        {
            firstSlot++;
        }

        if (firstSlot <= 20)
        {
            if (slots[firstSlot].active)
            {
                // Lesuur / afsprakenblok
                int iStart = slots[firstSlot].startTime;
                int iEind = slots[firstSlot].endTime;
                // End time 1545 splits into hour 15 and minute 45; calendar then points at the
                // moment this lesson ends.
                calendar.set(Calendar.HOUR_OF_DAY, (iEind / 100));
                calendar.set(Calendar.MINUTE, (iEind % 100));
                calendar.set(Calendar.SECOND, 0);
                // Lesuurnummer
                String sSlotTitel = HomeWorkUtils.formatLessonNumber(slots[firstSlot].index, slots[firstSlot].fromTests);
                rvSlot.setTextViewText(ResourceIds.slotTitle, sSlotTitel);
                rvSlot.setTextColor(ResourceIds.slotTitle, textColor);
                // Tijdsduur
                String sTijden = HomeWorkUtils.formatTimeLocalized(context, iStart);
                sTijden += "/";
                sTijden += HomeWorkUtils.formatTimeLocalized(context, iEind);
                rvSlot.setTextViewText(ResourceIds.slotTimes, sTijden);
                rvSlot.setTextColor(ResourceIds.slotTimes, textColor);
                // A test row marked as having no homework shows a fixed message instead of its
                // subject and room.
                if (!slots[firstSlot].noHomework)
                {
                    // Lesnaam
                    rvSlot.setTextViewText(ResourceIds.slotSubject, slots[firstSlot].subject);
                    // Subject text uses the slot's own colour, which is the subject colour from
                    // the database or white.
                    rvSlot.setTextColor(ResourceIds.slotSubject, slots[firstSlot].color);
                    // Huiswerktekst
                    rvSlot.setTextViewText(ResourceIds.slotDescription, slots[firstSlot].description);
                    rvSlot.setTextColor(ResourceIds.slotDescription, textColor);
                    // Opmerking
                    if (!slots[firstSlot].noNotes)
                    {
                        rvSlot.setImageViewResource(ResourceIds.slotNoteIcon, DrawableIds.noteIcon);
                    }
                    // Herinnering
                    if (slots[firstSlot].hasReminder)
                    {
                        rvSlot.setImageViewResource(ResourceIds.slotReminderIcon, DrawableIds.reminderIcon);
                    }
                }
                else
                {
                    // Geen huiswerk
                    rvSlot.setTextViewText(ResourceIds.slotSubject, context
                            .getString(StringResourceIds.noHomework));
                    rvSlot.setTextColor(ResourceIds.slotSubject, textColor);
                    rvSlot.setTextViewText(ResourceIds.slotDescription, ":-)");
                    rvSlot.setTextColor(ResourceIds.slotDescription, textColor);
                }
            }
            // Advances past the drawn slot so the next call continues with the following lesson
            // number.
            firstSlot++;
            views.addView(ResourceIds.slotContainer, rvSlot);
            slotCount++;
        }
    }

    /**
     * Builds the whole widget from the database in db and the default preferences. It first picks
     * the day and starting lesson, then fills slots for that day, then draws the header, the first
     * row, the refresh alarm and the remaining rows in that order.
     */
    private RemoteViews buildViews(Context context)
    {
        boolean bFound = false;
        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget4x2);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Check if autoupdating is required
        autoUpdate = sp.getBoolean("HW_PREF_AUTOUPDATE", true);

        // Check if background should be transparent
        transparent = sp.getBoolean("HW_PREF_TRANSPARANT", false);

        // Get theme setting
        themeSetting = sp.getString("HW_PREF_THEME_WIDGET", "2");
        // Only the value "1" selects darkTheme; the default "2" and any other value leave it off.
        if (themeSetting.equalsIgnoreCase("1"))
        {
            darkTheme = true;
        }
        else
        {
            darkTheme = false;
        }

        // Holidays must be loaded before isHoliday is used in the day search below.
        if (!SchoolDays.isLoaded())
        {
            // SchoolDays nog niet geinitialiseerd
            SchoolDays.loadHolidays(db);
        }

        slots = new Slot[21];

        // Starts at the highest index so any lesson found today with a lower number replaces it.
        firstSlot = 20;
        calendar = Calendar.getInstance();
        currentTime = (calendar.get(Calendar.HOUR_OF_DAY) * 100) + calendar.get(Calendar.MINUTE);
        AbstractCursor dbRoosterNamenCursor = db.getRoosterNamen();

        // With no schedule names at all, the search is skipped and the fallback below shows today
        // from lesson 1.
        if (dbRoosterNamenCursor.getCount() > 0)
        {
            // Looks at most 200 days ahead; calendar is moved one day forward at the end of every
            // pass, holidays included.
            for (int i = 0; i < 200; i++)
            {
                if (SchoolDays.isHoliday(calendar))
                {
                    // Today is a holiday
                }
                else
                {
                    // Not holiday - check for classes
                    currentDate =
                            ((calendar.get(Calendar.YEAR) * 10000)
                                    + (calendar.get(Calendar.MONTH) * 100) + calendar
                                            .get(Calendar.DAY_OF_MONTH));
                    homeworkCursor = db.getRoosterLesForDay(currentDate);
                    testCursor = db.getRoosterLesForRoosterDay(currentDate);

                    // A day counts only if either query returns rows; empty days fall through to
                    // the next day.
                    if ((testCursor.getCount() > 0) || (homeworkCursor.getCount() > 0))
                    {
                        // Get first index of first class of day
                        if (i != 0)
                        {
                            // Future date so first class
                            firstSlot = 1;
                            bFound = true;
                            homeworkCursor.close();
                            testCursor.close();
                            break;
                        }
                        else
                        {
                            if (homeworkCursor.getCount() > 0)
                            {
                                // Reads from the cursor's current row onward until a lesson ends
                                // after currentTime, taking its lesson number if it is lower than
                                // firstSlot. When the last row has also ended, nothing is taken
                                // and the loop breaks.
                                while (!bFound)
                                {
                                    if (currentTime < homeworkCursor.getEinde())
                                    {
                                        if (homeworkCursor.getUur() < firstSlot)
                                        {
                                            firstSlot = homeworkCursor.getUur();
                                        }
                                        bFound = true;
                                    }
                                    else
                                    {
                                        if (!homeworkCursor.isLast())
                                        {
                                            homeworkCursor.moveToNext();
                                        }
                                        else
                                        {
                                            break;
                                        }
                                    }
                                }
                            }

                            // Tests are checked separately because a test can fall in an earlier
                            // lesson than the next homework row, lowering firstSlot further.
                            if (testCursor.getCount() > 0)
                            {
                                // Test later today?
                                boolean eFound = false;
                                while (!eFound)
                                {
                                    if (currentTime < testCursor.getEinde())
                                    {
                                        if (testCursor.getUur() < firstSlot)
                                        {
                                            firstSlot = testCursor.getUur();
                                        }
                                        eFound = true;
                                    }
                                    else
                                    {
                                        if (!testCursor.isLast())
                                        {
                                            testCursor.moveToNext();
                                        }
                                        else
                                        {
                                            break;
                                        }
                                    }
                                }

                                if (eFound)
                                {
                                    bFound = true;
                                }
                            }

                            // If every lesson today has already ended, the cursors are closed
                            // below and the search moves on to tomorrow.
                            if (bFound)
                            {
                                homeworkCursor.close();
                                testCursor.close();
                                break;
                            }
                        }
                    }

                    homeworkCursor.close();
                    testCursor.close();
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        dbRoosterNamenCursor.close();

        // With no match, today is shown from lesson 1; calendar is reset because the search left
        // it about 200 days ahead.
        if (!bFound)
        {
            firstSlot = 1;
            calendar = Calendar.getInstance();
            currentDate =
                    ((calendar.get(Calendar.YEAR) * 10000) + (calendar.get(Calendar.MONTH) * 100) + calendar
                            .get(Calendar.DAY_OF_MONTH));
        }

        for (int i = 0; i < 21; i++)
        {
            // Every slot starts inactive, with no notes, no reminder, white colour and link id 0.
            slots[i] = new Slot(false, false, 0, 0, 0, "", "", true, false, Color.WHITE, 0L, false);
        }

        // For a found day this checks the day that was found; in the fallback it checks today.
        if (SchoolDays.isHoliday(calendar))
        {
            // Today is a holiday, do nothing
        }
        else
        {
            homeworkCursor = db.getRoosterLesForDay(currentDate);

            while (!homeworkCursor.isAfterLast())
            {
                // The lesson number is used directly as the array index, so it must lie between 0
                // and 20.
                int lesnr = homeworkCursor.getUur();
                slots[lesnr].active = true;
                slots[lesnr].index = lesnr;
                slots[lesnr].startTime = homeworkCursor.getBegin();
                slots[lesnr].endTime = homeworkCursor.getEinde();
                slots[lesnr].subject = homeworkCursor.getNaam();
                slots[lesnr].linkId = homeworkCursor.getVakId();
                slots[lesnr].description = homeworkCursor.getLokaal();

                // Check Voor icoontjes
                noteCursor =
                        db.getHuiswerkByDatumVak(currentDate, homeworkCursor.getVakId());
                if (noteCursor.getCount() > 0)
                {
                    // Any homework row with klaar not equal to 1 shows the note icon, and any row
                    // with toets equal to 1 shows the reminder icon.
                    while (!noteCursor.isAfterLast())
                    {
                        if (noteCursor.getKlaar() != 1L)
                        {
                            slots[lesnr].noNotes = false;
                        }
                        if (noteCursor.getToets() == 1L)
                        {
                            slots[lesnr].hasReminder = true;
                        }
                        noteCursor.moveToNext();
                    }
                }
                noteCursor.close();
                homeworkCursor.moveToNext();
            }

            homeworkCursor.close();

            // Bekijk ook de toetsen
            testCursor = db.getRoosterLesForRoosterDay(currentDate);

            // Tests fill the same slot table after lessons, so a test with the same lesson number
            // overwrites that slot. Its note and reminder flags are reset before being worked out
            // again from the homework rows.
            while (!testCursor.isAfterLast())
            {
                int lesnr = testCursor.getUur();
                slots[lesnr].active = true;
                slots[lesnr].fromTests = true;
                slots[lesnr].index = lesnr;
                slots[lesnr].startTime = testCursor.getBegin();
                slots[lesnr].endTime = testCursor.getEinde();
                slots[lesnr].subject = testCursor.getNaam();
                slots[lesnr].linkId = testCursor.getVakId();
                slots[lesnr].description = testCursor.getLokaal();
                slots[lesnr].noNotes = true;
                slots[lesnr].hasReminder = false;

                // A day value of -99 marks the entry as having no homework.
                if (testCursor.getDag() == -99L)
                {
                    slots[lesnr].noHomework = true;
                }

                // Check Voor icoontjes
                noteCursor =
                        db.getHuiswerkByDatumVak(currentDate, testCursor.getVakId());
                if (noteCursor.getCount() > 0)
                {
                    while (!noteCursor.isAfterLast())
                    {
                        if (noteCursor.getKlaar() != 1L)
                        {
                            slots[lesnr].noNotes = false;
                        }
                        if (noteCursor.getToets() == 1L)
                        {
                            slots[lesnr].hasReminder = true;
                        }
                        noteCursor.moveToNext();
                    }
                }
                noteCursor.close();
                testCursor.moveToNext();
            }

            testCursor.close();

            // Take the subject colour from the database
            for (int i = 0; i < 21; i++)
            {
                // Colour is read only when the slot is linked to a subject (id above 0) and the
                // stored release code is at least 16; otherwise it stays white.
                if ((slots[i].linkId > 0) && (db.getRelCode() >= 16))
                {
                    HuiswerkDbHelper.VakInfoNewCursor dbVakInfoNew = db.getVakInfoNew(slots[i].linkId);
                    if (dbVakInfoNew.getCount() > 0)
                    {
                        slots[i].color = dbVakInfoNew.getKleur();
                    }
                    dbVakInfoNew.close();
                }
            }
        }

        // Datumtekst
        Integer year = currentDate / 10000;
        // Reverses the encoding: for year Y, month 2, day 15 the value is Y*10000 + 215, giving
        // maand 215 / 100 = 2 and dag 15. The month stays zero-based, matching the Date
        // constructor.
        Integer maand = (currentDate % 10000) / 100;
        Integer dag = (currentDate % 100);
        String datumTekst;
        Date datum = new Date(year - 1900, maand, dag);
        datumTekst = HomeWorkUtils.formatDate("EEEE d MMMM", datum);
        // Clear the container
        views.removeAllViews(ResourceIds.slotContainer);

        // Reset so the first row uses the even layout.
        slotCount = 0;

        // Set the background colour
        if (darkTheme)
        {
            // With darkTheme set, the light background and frame are shown and text is black;
            // otherwise the dark ones are shown with white text. The background alpha comes from
            // the transparency setting.
            views.setViewVisibility(ResourceIds.backgroundLight, View.VISIBLE);
            views.setViewVisibility(ResourceIds.lightThemeFrame, View.VISIBLE);
            views.setViewVisibility(ResourceIds.backgroundDark, View.INVISIBLE);
            views.setViewVisibility(ResourceIds.darkThemeFrame, View.INVISIBLE);
            textColor = Color.BLACK;
            views.setInt(ResourceIds.backgroundLight, "setBackgroundColor", Color.argb(HomeWorkUtils.getTransparencyAlpha(context), 255, 255, 255));
        }
        else
        {
            views.setViewVisibility(ResourceIds.backgroundDark, View.VISIBLE);
            views.setViewVisibility(ResourceIds.darkThemeFrame, View.VISIBLE);
            views.setViewVisibility(ResourceIds.backgroundLight, View.INVISIBLE);
            views.setViewVisibility(ResourceIds.lightThemeFrame, View.INVISIBLE);
            textColor = Color.WHITE;
            views.setInt(ResourceIds.backgroundDark, "setBackgroundColor", Color.argb(HomeWorkUtils.getTransparencyAlpha(context), 34, 34, 34));
        }
        // Reset the message view (instead of gone state)
        views.setViewVisibility(ResourceIds.messageView, View.INVISIBLE);
        // Add days text
        RemoteViews rvToday = new RemoteViews(context.getPackageName(), LayoutIds.dayHeader);
        rvToday.setImageViewResource(ResourceIds.dayIcon, DrawableIds.todayIcon);
        rvToday.setTextViewText(ResourceIds.dayText, datumTekst);
        rvToday.setTextColor(ResourceIds.dayText, textColor);
        views.addView(ResourceIds.slotContainer, rvToday);
        // Add the first class
        addSlotViews(context, views);

        // Set the auto renew
        if (autoUpdate)
        {
            // Create an Intent to broadcast to the app
            if (firstSlot <= 20)
            {
                // The alarm is set only if the first drawn slot's end time is still in the future.
                // When no slot was drawn, calendar is not at a slot end and firstSlot is past 20,
                // so no alarm is set.
                Calendar nu = Calendar.getInstance();
                if (calendar.after(nu))
                {
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent refreshIntent =
                            new Intent(context, HuisWerkWidget4x2.class);
                    refreshIntent.setAction(HuisWerkWidget4x2.REFRESH_ACTION);

                    PendingIntent refreshPendingIntent =
                            PendingIntent.getBroadcast(context,
                                    0,
                                    refreshIntent,
                                    PendingIntent.FLAG_IMMUTABLE);
                    // RTC alarms do not wake the device. Setting an alarm with an equal
                    // PendingIntent replaces the earlier one, so one pending refresh is kept.
                    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
                            refreshPendingIntent);
                }
            }

        }

        // Add class text
        while (firstSlot < 20)
        {
            addSlotViews(context, views);
        }

        // Determine the Action for the onClick event
        Intent mainAct;
        // Values 0, 1, 3 and 4 each pick a start screen; 2 and any other value open the menu, and
        // the default 4 opens the week view.
        int prefHomeScreen = sp.getInt("HW_PREF_STARTSCHERM_4X2", 4);
        mainAct = new Intent(context, HuisWerkMain.class);
        switch (prefHomeScreen)
        {
        case 0:
            mainAct.setAction("HW_PREF_STARTSCHERM_MENU");
            break;
        case 1:
            mainAct.setAction("HW_PREF_STARTSCHERM_HUISWERK");
            break;
        case 3:
            mainAct.setAction("HW_PREF_STARTSCHERM_DAG");
            break;
        case 4:
            mainAct.setAction("HW_PREF_STARTSCHERM_WEEK");
            break;
        default:
            mainAct.setAction("HW_PREF_STARTSCHERM_MENU");
            break;
        }
        PendingIntent piMainStart =
                PendingIntent.getActivity(context, 0, mainAct, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(ResourceIds.slotContainer, piMainStart);

        return views;
    }

    /**
     * Opens the database, compares its release code with the app's version code and pushes either
     * a bare layout or the full build to every instance of this widget. The database is closed
     * before the update.
     */
    public void refreshWidget(Context context)
    {
        HomeWorkUtils.init(context);
        db = new HuiswerkDbHelper(context, false);
        int iRelCode = db.getOrInitRelCode();
        int iPackageVersion = 0;
        try
        {
            // If the package lookup fails, the version stays 0, so the full build still runs
            // unless the release code is negative.
            iPackageVersion =
                    context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        Log.e("-----------------------", "RelNotesVersion =" + iRelCode + " iPackageVersion=" + iPackageVersion);
        RemoteViews views;

        // A release code below the installed version code means the release data has not been
        // brought up to date yet, so only the empty layout is shown.
        if (iRelCode < iPackageVersion)
        {
            // New release: show the widget layout without filling it
            views = new RemoteViews(context.getPackageName(), LayoutIds.widget4x2);
        }
        else
        {
            // Runs before buildViews, whose queries depend on the first day being loaded.
            db.ensureFirstDayLoaded(context);
            views = buildViews(context);
        }

        db.close();

        // Update all installed instances of widget
        ComponentName thisWidget = new ComponentName(context, HuisWerkWidget4x2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every instance gets the same views, since the content does not depend on the widget id.
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    static final String REFRESH_ACTION = "alsavia.huiswerk.HuisWerkWidget4x2.REFRESH";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Refresh broadcasts come from the alarm set in buildViews. They rebuild the widget only
        // if at least one instance is still placed, so an alarm that fires after removal does no
        // work.
        if (REFRESH_ACTION.equals(intent.getAction()))
        {
            // Start the call to update the UI/widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName =
                    new ComponentName(context.getPackageName(), HuisWerkWidget4x2.class.getName());
            int[] ai = appWidgetManager.getAppWidgetIds(componentName);
            if (ai.length > 0)
            {
                refreshWidget(context);
            }

        }
        else
        {
            // All other broadcasts go to the standard provider handling, which dispatches them to
            // onUpdate and the other callbacks.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // The ids are ignored because refreshWidget updates all instances at once.
        refreshWidget(context);
    }

    /**
     * One lesson position in the day table, built by buildViews and drawn by addSlotViews.
     * startTime and endTime are HHMM values, noNotes is true when no unfinished homework exists,
     * and noHomework marks a test entry with day value -99.
     */
    public class Slot
    {
        public boolean active;
        public boolean fromTests;
        public int index;
        public int startTime;
        public int endTime;
        public String subject;
        public String description;
        public boolean noNotes;
        public boolean hasReminder;
        public int color;
        public long linkId;
        public boolean noHomework;

        /**
         * Copies each argument into the field of the same name in the same order, so callers must
         * pass the twelve values in declaration order.
         */
        Slot(boolean active, boolean fromTests, int index, int startTime, int endTime, String subject, String description,
                boolean noNotes, boolean hasReminder, int color, long linkId, boolean noHomework)
        {
            this.active = active;
            this.fromTests = fromTests;
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
            this.subject = subject;
            this.description = description;
            this.noNotes = noNotes;
            this.hasReminder = hasReminder;
            this.color = color;
            this.linkId = linkId;
            this.noHomework = noHomework;
        }
    }
}
