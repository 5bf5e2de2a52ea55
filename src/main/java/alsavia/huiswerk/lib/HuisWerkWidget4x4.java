/*
 * Renders a home-screen widget that lists one school day's lessons, read from the timetable
 * database, with homework and note icons per lesson. onUpdate and a custom REFRESH broadcast both
 * go through doUpdate, which opens the database helper and either pushes an empty layout or calls
 * buildUpdate. buildUpdate picks the day and first lesson hour to show, fills a 21-entry slot
 * table, then adds a header row and calls addRow until every hour is used. The methods share state
 * through static fields (cal, slots, slotIndex, slotCount, textColor, mDbHelper), so buildUpdate
 * must set these before addRow runs. With auto-update on, an alarm at the end of the first shown
 * lesson sends REFRESH to rebuild the widget.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.AbstractCursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x4 extends AppWidgetProvider {

    /**
     * Date as year*10000 + zero-based Calendar month*100 + day, so 15 March 2024 becomes 20240215;
     * the header decoding later relies on this zero-based month.
     */
    public static Integer dateKey = 0;
    public static String themeWidget;
    public static int textColor = Color.WHITE;

    public static boolean autoUpdate = false;
    public AlarmManager mAlarmManager;
    /**
     * Current time of day as hour*100 + minute, e.g. 14:35 becomes 1435, compared directly with
     * lesson end times in the same form.
     */
    public static Integer timeKey = 0;
    /**
     * Holds the chosen day; addRow then sets its hour and minute to a lesson end time, which
     * buildUpdate uses as the alarm moment.
     */
    public static Calendar cal;

    /**
     * Created in doUpdate and closed there after buildUpdate returns, so it is only usable during
     * one doUpdate call.
     */
    public static HuiswerkDbHelper mDbHelper;

    /**
     * Regular lessons (cLesDag), extra lessons (cLes) and homework rows for the day being searched
     * or rendered; each is closed before it is reassigned.
     */
    public static HuiswerkDbHelper.RoosterLesCursor cLes;
    public static HuiswerkDbHelper.RoosterLesCursor cLesDag;
    public static HuiswerkDbHelper.HuiswerkToetsCursor cHuiswerk;

    /**
     * One lesson hour in the widget; the array index equals the lesson hour, and present is false
     * for hours without a lesson.
     */
    public class Slot {
        public boolean present;
        public boolean fromExtra;
        public int index;
        public int startTime;
        public int endTime;
        public String subject;
        public String description;
        public boolean allDone;
        public boolean hasNote;
        public int color;
        public long id;
        public boolean holiday;

        Slot(boolean present, boolean fromExtra, int index, int startTime, int endTime, String subject,
             String description, boolean allDone, boolean hasNote, int color, long id, boolean holiday) {
            this.present = present;
            this.fromExtra = fromExtra;
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
            this.subject = subject;
            this.description = description;
            this.allDone = allDone;
            this.hasNote = hasNote;
            this.color = color;
            this.id = id;
            this.holiday = holiday;
        }
    }

    /**
     * Indexed 0 to 20 by lesson hour; buildUpdate rebuilds it on every update.
     */
    public static Slot[] slots;
    /**
     * Next hour addRow will look at; buildUpdate sets it to the first hour to show, and once it
     * passes 20 no more rows are added.
     */
    public static Integer slotIndex = 0;
    public static boolean transparent = false;
    public static boolean darkTheme = false;
    /**
     * Number of lesson rows added so far; buildUpdate resets it to 0, and addRow uses its parity
     * to alternate row layouts.
     */
    public static int slotCount = 0;

    /**
     * Adds at most one row: from slotIndex it skips hours with no lesson, renders the first
     * present one, then moves slotIndex past it. If no hour up to 20 has a lesson, slotIndex ends
     * at 21 and nothing is added.
     */
    @SuppressWarnings("deprecation")
    private void addRow(Context context, RemoteViews rv) {
        RemoteViews rowViews;

        // Even and odd rows use separate layouts, so row 0 is even, row 1 odd, and so on.
        if ((slotCount % 2) == 0) {
            rowViews = new RemoteViews(context.getPackageName(), LayoutRes.widgetRowEven);
        } else {
            rowViews = new RemoteViews(context.getPackageName(), LayoutRes.widgetRowOdd);
        }

        rowViews.setTextViewText(ResourceIds.rowSlot, "");
        rowViews.setTextViewText(ResourceIds.rowTime, "");
        rowViews.setTextViewText(ResourceIds.rowSubject, "");
        rowViews.setImageViewResource(ResourceIds.rowNotDoneIcon, 0);
        rowViews.setImageViewResource(ResourceIds.rowNoteIcon, 0);
        rowViews.setTextViewText(ResourceIds.rowDescription, "");

        // The slotIndex check comes first, so slots[21] is never read once the end of the array is
        // reached.
        while ((slotIndex <= 20) && (!slots[slotIndex].present)) {
            slotIndex++;
        }

        if (slotIndex <= 20) {
            if (slots[slotIndex].present) {
                int startTime = slots[slotIndex].startTime;
                int endTime = slots[slotIndex].endTime;

                // Moves cal to this lesson's end time on the chosen day, e.g. endTime 1045 gives
                // 10:45:00; after the first row this is the moment the refresh alarm is set for.
                cal.set(Calendar.HOUR_OF_DAY, endTime / 100);
                cal.set(Calendar.MINUTE, endTime % 100);
                cal.set(Calendar.SECOND, 0);

                String s = HomeWorkUtils.formatLessonNumber(slots[slotIndex].index, slots[slotIndex].fromExtra);
                rowViews.setTextViewText(ResourceIds.rowSlot, s);
                rowViews.setTextColor(ResourceIds.rowSlot, textColor);

                s = HomeWorkUtils.formatTimeLocalized(context, startTime) + "/" + HomeWorkUtils.formatTimeLocalized(context, endTime);
                rowViews.setTextViewText(ResourceIds.rowTime, s);
                rowViews.setTextColor(ResourceIds.rowTime, textColor);

                // A holiday slot shows a holiday text and a smiley in the plain text colour
                // instead of the subject, room and icons.
                if (!slots[slotIndex].holiday) {
                    rowViews.setTextViewText(ResourceIds.rowSubject, slots[slotIndex].subject);
                    rowViews.setTextColor(ResourceIds.rowSubject, slots[slotIndex].color);

                    rowViews.setTextViewText(ResourceIds.rowDescription, slots[slotIndex].description);
                    rowViews.setTextColor(ResourceIds.rowDescription, textColor);

                    // The not-done icon appears when at least one homework item for this lesson is
                    // not marked done; the note icon appears when any item is flagged as a test.
                    if (!slots[slotIndex].allDone) {
                        rowViews.setImageViewResource(ResourceIds.rowNotDoneIcon, DrawableIds.drawableNotDone);
                    }

                    if (slots[slotIndex].hasNote) {
                        rowViews.setImageViewResource(ResourceIds.rowNoteIcon, DrawableIds.drawableNote);
                    }

                } else {
                    rowViews.setTextViewText(ResourceIds.rowSubject, context.getString(StringResourceIds.stringHoliday));
                    rowViews.setTextColor(ResourceIds.rowSubject, textColor);

                    rowViews.setTextViewText(ResourceIds.rowDescription, ":-)");
                    rowViews.setTextColor(ResourceIds.rowDescription, textColor);
                }

            }

            // Only runs when a present hour was found, so slotIndex and slotCount move forward
            // together with each added row.
            slotIndex++;
            rv.addView(ResourceIds.widgetList, rowViews);

            slotCount++;
        }
    }

    /**
     * First finds which day to show and from which hour: the first non-holiday day within 200 days
     * that has lessons. For today it starts at the earliest lesson still running; for a later day
     * it starts at hour 1. It then fills the slot table, sets theme colours, and adds the header
     * and lesson rows. Finally it schedules the next refresh and sets the click action.
     */
    private RemoteViews buildUpdate(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutRes.widget4x4);

        Log.e("HUISWERK", "buildUpdate");

        final SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        autoUpdate = settings.getBoolean("HW_PREF_AUTOUPDATE", true);
        transparent = settings.getBoolean("HW_PREF_TRANSPARANT", false);

        themeWidget = settings.getString("HW_PREF_THEME_WIDGET", "2");
        // Only theme value "1" selects the dark layout; the default "2" and any other value give
        // the light one.
        darkTheme = themeWidget.equalsIgnoreCase("1");

        // Holidays are loaded once so that SchoolDays.isHoliday below can skip non-school days.
        if (!SchoolDays.isLoaded()) {
            SchoolDays.loadHolidays(mDbHelper);
        }

        slots = new Slot[21];
        // 20 is the highest hour, so any lesson found today with a lower hour replaces it as the
        // starting point.
        slotIndex = 20;

        cal = Calendar.getInstance();
        timeKey = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
        boolean currentFound = false;

        AbstractCursor cRoosterNamen = mDbHelper.getRoosterNamen();
        // The search only runs if at least one timetable name exists; otherwise currentFound stays
        // false and the fallback below shows today from hour 1.
        if (cRoosterNamen.getCount() > 0) {
            // Controleer eerst de komende 200 dagen of er lessen zijn
            for (int i = 0; i < 200; i++) {
                if (!SchoolDays.isHoliday(cal)) {
                    dateKey = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

                    cLesDag = mDbHelper.getRoosterLesForDay(dateKey);
                    cLes = mDbHelper.getRoosterLesForRoosterDay(dateKey);
                    if (cLes.getCount() > 0 || cLesDag.getCount() > 0) {
                        // For a day after today (i != 0), every lesson is still ahead, so the list
                        // simply starts at hour 1 and the search stops.
                        if (i != 0) {
                            // Altijd slot 01
                            slotIndex = 1;
                            currentFound = true;
                            cLesDag.close();
                            cLes.close();
                            break;
                        } else {
                            // Vandaag, bepaal actuele slot en
                            // bepaal eerstvolgende slot

                            if (cLesDag.getCount() > 0) {
                                // Moves through today's regular lessons until the first one whose
                                // end time is after now, and takes its hour as the start; if every
                                // lesson has ended, the loop stops at the last row without a
                                // match.
                                while (!currentFound) {
                                    // Controleer de lessen vandaag
                                    if (timeKey < cLesDag.getEinde()) {
                                        if (cLesDag.getUur() < slotIndex) {
                                            // Vroegste les
                                            slotIndex = cLesDag.getUur();
                                        }
                                        currentFound = true;
                                    } else {
                                        if (!cLesDag.isLast()) {
                                            cLesDag.moveToNext();
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }

                            // Extra lessons are checked the same way, and slotIndex keeps the
                            // lower of the two hours, e.g. regular hour 4 and extra hour 3 give 3.
                            if (cLes.getCount() > 0) {
                                // Controleer ook de extralessen vandaag
                                boolean bFound = false;
                                while (!bFound) {
                                    // Controleer de lessen vandaag
                                    if (timeKey < cLes.getEinde()) {
                                        if (cLes.getUur() < slotIndex) {
                                            // Vroegste les
                                            slotIndex = cLes.getUur();
                                        }
                                        bFound = true;
                                    } else {
                                        if (!cLes.isLast()) {
                                            cLes.moveToNext();
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                if (bFound) {
                                    currentFound = true;
                                }
                            }
                            // Both cursors are closed before the break because the closing calls
                            // after this block are skipped by it.
                            if (currentFound) {
                                cLesDag.close();
                                cLes.close();
                                break;
                            }
                        }
                    }
                    // Reached when the day had no lessons, or when all of today's lessons have
                    // already ended, so the search moves on to tomorrow.
                    cLesDag.close();
                    cLes.close();
                }

                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        cRoosterNamen.close();

        // Als er geen lessen in de komende 200 dagen zijn gevonden, start
        // dan op slot 01
        if (!currentFound) {
            // Fallback: cal and dateKey go back to today, so the widget shows today from hour 1
            // even though nothing was found.
            slotIndex = 1;

            cal = Calendar.getInstance();
            dateKey = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        }

        for (int i = 0; i < 21; i++) {
            // Defaults are no lesson, all done, no note, white colour; hours that no cursor fills
            // keep these values and addRow skips them.
            slots[i] = new Slot(false, false, 0, 0, 0, "", "", true, false, Color.WHITE, 0L, false);
        }

        // Lessen vandaag ...
        if (!SchoolDays.isHoliday(cal)) {

            // The cursor is read from its current row until isAfterLast; getUur is used directly
            // as the array index, so hours must stay within 0 to 20.
            cLesDag = mDbHelper.getRoosterLesForDay(dateKey);
            while (!cLesDag.isAfterLast()) {
                int idx = cLesDag.getUur();

                slots[idx].present = true;
                slots[idx].index = idx;
                slots[idx].startTime = cLesDag.getBegin();
                slots[idx].endTime = cLesDag.getEinde();
                slots[idx].subject = cLesDag.getNaam();
                slots[idx].id = cLesDag.getVakId();
                slots[idx].description = cLesDag.getLokaal();

                // Het uur is klaar als het bij alle lessen aangemerkt is als klaar ...
                cHuiswerk = mDbHelper.getHuiswerkByDatumVak(dateKey, cLesDag.getVakId());
                // A lesson counts as done only if every homework item for that date and subject
                // has klaar == 1; any item with toets == 1 sets the note flag.
                if (cHuiswerk.getCount() > 0) {
                    while (!cHuiswerk.isAfterLast()) {
                        if (cHuiswerk.getKlaar() != 1) {
                            slots[idx].allDone = false;
                        }
                        if (cHuiswerk.getToets() == 1) {
                            slots[idx].hasNote = true;
                        }
                        cHuiswerk.moveToNext();
                    }
                }
                cHuiswerk.close();

                cLesDag.moveToNext();
            }

            cLesDag.close();

            // Extralessen vandaag ...
            cLes = mDbHelper.getRoosterLesForRoosterDay(dateKey);
            // An extra lesson in the same hour overwrites the regular one and marks the slot
            // fromExtra, which changes how its number is formatted.
            while (!cLes.isAfterLast()) {
                int idx = cLes.getUur();

                slots[idx].present = true;
                slots[idx].fromExtra = true;
                slots[idx].index = idx;
                slots[idx].startTime = cLes.getBegin();
                slots[idx].endTime = cLes.getEinde();
                slots[idx].subject = cLes.getNaam();
                slots[idx].id = cLes.getVakId();
                slots[idx].description = cLes.getLokaal();
                // These flags are reset so that homework for the regular subject in this hour does
                // not carry over to the extra lesson.
                slots[idx].allDone = true;
                slots[idx].hasNote = false;

                // A day value of -99 marks this extra entry as a holiday, which addRow shows as
                // holiday text.
                if (cLes.getDag() == -99) {
                    slots[idx].holiday = true;
                }


                // Het uur is klaar als het bij alle lessen aangemerkt is als klaar ...
                cHuiswerk = mDbHelper.getHuiswerkByDatumVak(dateKey, cLes.getVakId());
                if (cHuiswerk.getCount() > 0) {
                    while (!cHuiswerk.isAfterLast()) {
                        if (cHuiswerk.getKlaar() != 1) {
                            slots[idx].allDone = false;
                        }
                        if (cHuiswerk.getToets() == 1) {
                            slots[idx].hasNote = true;
                        }
                        cHuiswerk.moveToNext();
                    }
                }
                cHuiswerk.close();

                cLes.moveToNext();
            }

            cLes.close();

            // Bepaal de vakkleuren
            for (int i = 0; i < 21; i++) {
                // Subject colours are only looked up when the database release code is at least
                // 16; below that, or when a slot has no subject id, the colour stays white.
                if (slots[i].id > 0 && mDbHelper.getRelCode() >= 16) {
                    HuiswerkDbHelper.VakInfoNewCursor cvi = mDbHelper.getVakInfoNew(slots[i].id);
                    if (cvi.getCount() > 0) {
                        slots[i].color = cvi.getKleur();
                    }
                    cvi.close();
                }
            }
        }

        // Weekdag
        String huiswerkDatum = "";

        // Reverses the dateKey encoding: 20240215 gives year 2024, month 2 and day 15, and because
        // Date also counts months from zero this is 15 March 2024.
        int iJaar = dateKey / 10000;
        int iMaand = (dateKey % 10000) / 100;
        int iDag = dateKey % 100;

        String format = "EEEE d MMMM";

        Date lDate = new Date(iJaar - 1900, iMaand, iDag);
        huiswerkDatum = HomeWorkUtils.formatDate(format, lDate);

        // Toon de datum van het zoeken resultaat
        rv.removeAllViews(ResourceIds.widgetList);

        // Bepaal de widget achtergrond
        slotCount = 0;
        int alpha;
        int col;

        // The dark theme shows the alternate background in white (255) with black text; the other
        // theme shows the default background in dark grey (34) with white text. Both use the
        // configured transparency alpha. textColor must be set here, before the header and rows
        // read it.
        if (darkTheme) {
            rv.setViewVisibility(ResourceIds.backgroundAlt, View.VISIBLE);
            rv.setViewVisibility(ResourceIds.overlayAlt, View.VISIBLE);
            rv.setViewVisibility(ResourceIds.backgroundDefault, View.INVISIBLE);
            rv.setViewVisibility(ResourceIds.overlayDefault, View.INVISIBLE);
            textColor = Color.BLACK;
            alpha = HomeWorkUtils.getTransparencyAlpha(context);
            col = 255;

            rv.setInt(ResourceIds.backgroundAlt, "setBackgroundColor", Color.argb(alpha, col, col, col));
        } else {
            rv.setViewVisibility(ResourceIds.backgroundDefault, View.VISIBLE);
            rv.setViewVisibility(ResourceIds.overlayDefault, View.VISIBLE);
            rv.setViewVisibility(ResourceIds.backgroundAlt, View.INVISIBLE);
            rv.setViewVisibility(ResourceIds.overlayAlt, View.INVISIBLE);
            textColor = Color.WHITE;
            alpha = HomeWorkUtils.getTransparencyAlpha(context);
            col = 34;

            rv.setInt(ResourceIds.backgroundDefault, "setBackgroundColor", Color.argb(alpha, col, col, col));
        }

        rv.setViewVisibility(ResourceIds.hiddenPanel, View.INVISIBLE);

        // The header with logo and formatted date is added before any lesson row, so it is always
        // the first entry in the list.
        RemoteViews datum = new RemoteViews(context.getPackageName(), LayoutRes.widgetHeader);
        datum.setImageViewResource(ResourceIds.headerLogo, DrawableIds.drawableLogo);
        datum.setTextViewText(ResourceIds.headerDate, huiswerkDatum);
        datum.setTextColor(ResourceIds.headerDate, textColor);
        rv.addView(ResourceIds.widgetList, datum);

        // Lessen
        addRow(context, rv);

        if (autoUpdate) {
            Log.e("HUISWERK", "bAutoUpdate == true");

            // Only the first row has been added at this point, so cal holds that lesson's end
            // time. A slotIndex of 21 means no hours remain and no alarm is needed.
            if (slotIndex <= 20) {
                // Alleen updaten als er nog niet alle lessen geweest zijn.
                Calendar calNow = Calendar.getInstance();
                // An end time that has already passed, as on a fallback day whose lessons are
                // over, schedules nothing.
                if (cal.after(calNow)) {
                    mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, HuisWerkWidget4x4.class);
                    intent.setAction("alsavia.huiswerk.HuisWerkWidget4x4.REFRESH");
                    // Request code 0 and the same intent give the same PendingIntent each time, so
                    // every new alarm replaces the previous one. RTC does not wake a sleeping
                    // device; the refresh runs when it next wakes.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    mAlarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
                    Log.e("HUISWERK", "AlarmManager: " + cal.toString());
                }
            }
        }

        // Vul de huidige dag verder aan
        while (slotIndex <= 20) {
            addRow(context, rv);
        }

        // Bepaal welke activity opgestart moet worden bij click op widget ...
        int startscherm = settings.getInt("HW_PREF_STARTSCHERM_4X4", 4);
        Intent startIntent = new Intent(context, HuisWerkMain.class);
        switch (startscherm) {
            case 0:
                startIntent.setAction("HW_PREF_STARTSCHERM_MENU");
                break;
            case 1:
                startIntent.setAction("HW_PREF_STARTSCHERM_HUISWERK");
                break;
            case 2:
                startIntent.setAction("HW_PREF_STARTSCHERM_MENU");
                break;
            case 3:
                startIntent.setAction("HW_PREF_STARTSCHERM_DAG");
                break;
            case 4:
                startIntent.setAction("HW_PREF_STARTSCHERM_WEEK");
                break;
            default:
                startIntent.setAction("HW_PREF_STARTSCHERM_MENU");
                break;
        }

        // The click is attached to the whole list container, so a tap anywhere on the rows opens
        // the main activity with the chosen action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(ResourceIds.widgetList, pendingIntent);

        return rv;
    }

    /**
     * Common entry point for system updates and alarm refreshes; it fills mDbHelper before
     * buildUpdate uses it and closes it afterwards.
     */
    public void doUpdate(Context context) {
        Log.e("HUISWERK", "DoUpdate");

        HomeWorkUtils.init(context);
        mDbHelper = new HuiswerkDbHelper(context, false);

        RemoteViews rv;

        // If the stored release code is lower than the installed versionCode, only the bare layout
        // is shown without reading lesson data. If the package lookup fails, versionCode stays 0
        // and the full build runs for any non-negative stored code.
        int currentRelCode = mDbHelper.getOrInitRelCode();
        int versionCode = 0;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            String pkg = context.getApplicationContext().getApplicationInfo().packageName;
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            versionCode = pi.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (currentRelCode < versionCode) {
            rv = new RemoteViews(context.getPackageName(), LayoutRes.widget4x4);
        } else {
            mDbHelper.ensureFirstDayLoaded(context);
            rv = buildUpdate(context);
        }
        mDbHelper.close();

        ComponentName cn = new ComponentName(context, HuisWerkWidget4x4.class);
        // Updating by component name sends the same views to every placed instance of this widget.
        AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("HUISWERK", "onReceive");

        // The REFRESH action comes from the alarm set in buildUpdate. Since the alarm can fire
        // after all widgets are removed, the rebuild only runs while at least one instance exists.
        if ("alsavia.huiswerk.HuisWerkWidget4x4.REFRESH".equals(intent.getAction())) {

            Log.e("HUISWERK", "REFRESH");

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context.getPackageName(), HuisWerkWidget4x4.class.getName());
            if (mgr.getAppWidgetIds(cn).length > 0) {
                doUpdate(context);
            }
        } else {
            // Standard widget broadcasts are passed to AppWidgetProvider, which dispatches them to
            // onUpdate and the other callbacks.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The given ids are not used; doUpdate refreshes all instances at once.
        doUpdate(context);
    }

}
