/*
 * Fills a home-screen widget with up to seven unfinished homework rows, read in date order from
 * HuiswerkDatabase, and lets the user tick a row off. DoUpdate opens the database and calls
 * buildUpdate, which sets the theme and background and then calls buildRoosterLine seven times.
 * Those calls share one static cursor, so each row takes the next unfinished item and adds a date
 * header when the date changes. Each row's done button fires a DONE broadcast, and onReceive maps
 * it back to the homework id that the last build stored in the matching static hw_id field. The
 * item is marked finished and all widgets are asked to refresh.
 */
package alsavia.huiswerk;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

/**
 * Static fields carry state between onUpdate, onReceive and the helper methods, because a new
 * provider instance may handle each broadcast.
 */
public class HuisWerkWidget2x4HuisWerk extends AppWidgetProvider {

    /**
     * Broadcast action for a manual refresh, used only when the start-screen preference is 5.
     */
    public static final String REFRESH = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK";
    /**
     * DONE1..DONE7 must stay distinct: every done button uses request code 0, and PendingIntents
     * are told apart by action, so equal actions would make all buttons share one intent.
     */
    public static final String DONE1 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_1";
    public static final String DONE2 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_2";
    public static final String DONE3 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_3";
    public static final String DONE4 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_4";
    public static final String DONE5 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_5";
    public static final String DONE6 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_6";
    public static final String DONE7 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_7";

    public static Calendar        calRoosterDag;
    public static HuiswerkDatabase db;
    public static String          strTheme;
    /**
     * Dates are stored as year*10000 + month*100 + day, with the month counted from 0 as in
     * Calendar. iVorigeDatum holds the date of the last header written.
     */
    public static Integer iDatum = 0;
    public static Integer iVorigeDatum = 0;
    /**
     * Homework id shown in each of the seven rows, or 0 for an empty row. Written by buildUpdate
     * and read once by RefreshHuisWerk.
     */
    public static long            hw_id1 = 0;
    public static long            hw_id2 = 0;
    public static long            hw_id3 = 0;
    public static long            hw_id4 = 0;
    public static long            hw_id5 = 0;
    public static long            hw_id6 = 0;
    public static long            hw_id7 = 0;
    public static boolean         bTransparant = false;
    public static boolean         bHideOld = false;
    public static boolean         bThemeLight = false;
    public static int             iTextColor = Color.WHITE;
    /**
     * Cursor over all homework sorted by date. buildUpdate positions it and each buildRoosterLine
     * call advances it.
     */
    public static HuiswerkDatabase.HuiswerkCursor hwCursor;
    public static HuiswerkDatabase.HuiswerkDetailCursor hwC;

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        // A refresh broadcast rebuilds the widget only when at least one instance of this provider
        // is placed.
        if (REFRESH.equals(intent.getAction())) {
            // Get all ids
            AppWidgetManager widgetManager = AppWidgetManager
                    .getInstance(ctxt);
            ComponentName thisWidget = new ComponentName(
                    ctxt.getPackageName(),
                    HuisWerkWidget2x4HuisWerk.class.getName());
            int[] appWidgetIds = widgetManager
                    .getAppWidgetIds(thisWidget);
            if (appWidgetIds.length > 0) {
                DoUpdate(ctxt);
            }
        } else {
            // The static db is pointed at a freshly opened database because SetHuiswerkAf reads
            // the field, not a parameter.
            HuiswerkDatabase dbReceive = new HuiswerkDatabase(ctxt, false);
            db = dbReceive;
            // Actions other than DONE1..DONE7 go to AppWidgetProvider, which dispatches the
            // standard widget callbacks such as onUpdate. A handled DONE action instead asks
            // HuisWerkMain to redraw the widgets so the finished row disappears.
            if (!RefreshHuisWerk(ctxt, intent.getAction())) {
                super.onReceive(ctxt, intent);
            } else {
                HuisWerkMain.UpdateWidgets(ctxt);
            }
            dbReceive.close();
        }
    }

    /**
     * An id of 0 marks an empty row, so a button press on it changes nothing.
     */
    private void SetHuiswerkAf(long id) {
        if(id != 0) {
            hwC = db.getHuiswerkDetails(id);
            // The item is marked finished only when exactly one detail row matches; zero or
            // several matches leave the database untouched.
            if (hwC.getCount() == 1) {
                db.editHuiswerkKlaar(hwC.getColHuiswerkId(), 1L);
            }
            hwC.close();
        }
    }

    /**
     * Returns false for any action that is not a DONE action. After use, the slot's id is reset to
     * 0, so a second broadcast for the same slot does nothing until the next rebuild.
     */
    private boolean RefreshHuisWerk(Context context,
            String strDone) {
        boolean bGevonden = true;
        if (DONE1.equals(strDone)) {
            SetHuiswerkAf(hw_id1);
            hw_id1 = 0;
        } else if (DONE2.equals(strDone)) {
            SetHuiswerkAf(hw_id2);
            hw_id2 = 0;
        } else if (DONE3.equals(strDone)) {
            SetHuiswerkAf(hw_id3);
            hw_id3 = 0;
        } else if (DONE4.equals(strDone)) {
            SetHuiswerkAf(hw_id4);
            hw_id4 = 0;
        } else if (DONE5.equals(strDone)) {
            SetHuiswerkAf(hw_id5);
            hw_id5 = 0;
        } else if (DONE6.equals(strDone)) {
            SetHuiswerkAf(hw_id6);
            hw_id6 = 0;
        } else if (DONE7.equals(strDone)) {
            SetHuiswerkAf(hw_id7);
            hw_id7 = 0;
        } else {
            bGevonden = false;
        }
        return bGevonden;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DoUpdate(context);
    }

    /**
     * HwUtl is initialised first because buildRoosterLine uses it for date formatting and letter
     * prefixes.
     */
    public void DoUpdate(Context ctxt) {
        HwUtl.init(ctxt);
        RemoteViews updateViews;

        // open database
        db = new HuiswerkDatabase(ctxt, false);
        // When the release-notes version recorded in the database is older than the installed
        // versionCode, the widget shows only the bare base layout and db.Init is skipped. If the
        // package lookup fails, versionCodeCurrent stays 0 for this comparison.
        int iVersionFirst = db.getRelNotesVersionFirstTime();
        int versionCodeCurrent = 0;

        try {
        	versionCodeCurrent = ctxt.getApplicationContext().getPackageManager().getPackageInfo(ctxt.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        if (iVersionFirst < versionCodeCurrent) {
            updateViews = new RemoteViews(ctxt.getPackageName(), R.layout.widgetbase);
        } else {
            // initialize database if necessary
            db.Init(ctxt);
            updateViews = buildUpdate(ctxt);
        }

        // close database
        db.close();

        // update all widgets
        ComponentName thisWidget = new ComponentName(ctxt, HuisWerkWidget2x4HuisWerk.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
        manager.updateAppWidget(thisWidget, updateViews);
    }

    /**
     * Requires db to be open. Applies the theme, writes seven rows or a placeholder, and attaches
     * the click action to the body.
     */
    private RemoteViews buildUpdate(Context context) {
        // Build the widget update for today
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widgetbase);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        bTransparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
        bHideOld = prefs.getBoolean("HW_PREF_HIDEOLD", false);

        // Theme "1" is light and any other value, including the default "2", is dark.
        strTheme = prefs.getString("HW_PREF_THEME_WIDGET", "2");
        if (strTheme.equalsIgnoreCase("1")) {
            bThemeLight = true;
        } else {
            bThemeLight = false;
        }

        calRoosterDag = Calendar.getInstance();

        // iCurrDate uses the same encoding as stored dates, with a 0-based month. For example,
        // year Y, month index 5 and day 12 give Y*10000 + 512.
        int iCurrDate = calRoosterDag.get(Calendar.YEAR) * 10000 + calRoosterDag.get(Calendar.MONTH) * 100 + calRoosterDag.get(Calendar.DATE);
        // Haal alle huiswerken op, gesorteerd op datum
        hwCursor = db.getHuiswerk(HuiswerkDatabase.HuiswerkCursor.SortBy.datum);

        // With hide-old on, the cursor skips every row dated before today, so the rows start at
        // today or later.
        if(bHideOld) {
            while (!hwCursor.isAfterLast()) {
                if (hwCursor.getColDatum() >= iCurrDate) {
                    break;
                }
                hwCursor.moveToNext();
            }
        }

        // The body is cleared first, because the rows below are appended with addView.
        views.removeAllViews(R.id.llBody);

        // In transparent mode, light theme pairs the light border with white text and dark theme
        // pairs the dark border with black text; opaque mode reverses the text colours to match a
        // white or gray background.
        if (bTransparant) {
            if (bThemeLight) {
                views.setViewVisibility(R.id.llborderlight, View.VISIBLE);
                views.setViewVisibility(R.id.llborderdark, View.INVISIBLE);
                iTextColor = Color.WHITE;
            } else {
                views.setViewVisibility(R.id.llborderlight, View.INVISIBLE);
                views.setViewVisibility(R.id.llborderdark, View.VISIBLE);
                iTextColor = Color.BLACK;
            }
            views.setViewVisibility(R.id.backgroundtrans, View.VISIBLE);
            views.setViewVisibility(R.id.backgroundgray, View.INVISIBLE);
            views.setViewVisibility(R.id.backgroundwhite, View.INVISIBLE);
        } else {
            if (bThemeLight) {
                views.setViewVisibility(R.id.backgroundwhite, View.VISIBLE);
                views.setViewVisibility(R.id.llborderdark, View.VISIBLE);
                views.setViewVisibility(R.id.backgroundgray, View.INVISIBLE);
                views.setViewVisibility(R.id.llborderlight, View.INVISIBLE);
                iTextColor = Color.BLACK;
            } else {
                views.setViewVisibility(R.id.backgroundgray, View.VISIBLE);
                views.setViewVisibility(R.id.llborderlight, View.VISIBLE);
                views.setViewVisibility(R.id.backgroundwhite, View.INVISIBLE);
                views.setViewVisibility(R.id.llborderdark, View.INVISIBLE);
                iTextColor = Color.WHITE;
            }

            views.setViewVisibility(R.id.backgroundtrans, View.INVISIBLE);
        }

        // Reset so that the first row always gets a date header.
        iVorigeDatum = 0;

        // Call order matters: each call takes the next unfinished row from the shared cursor, so
        // slot 1 holds the earliest item.
        hw_id1 = buildRoosterLine(context, views, DONE1);
        hw_id2 = buildRoosterLine(context, views, DONE2);
        hw_id3 = buildRoosterLine(context, views, DONE3);
        hw_id4 = buildRoosterLine(context, views, DONE4);
        hw_id5 = buildRoosterLine(context, views, DONE5);
        hw_id6 = buildRoosterLine(context, views, DONE6);
        hw_id7 = buildRoosterLine(context, views, DONE7);

        hwCursor.close();

        // Slot 1 is empty only when no unfinished row was found, so the seven blank rows are
        // replaced by the no-homework message.
        if (hw_id1 == 0) {
            views.removeAllViews(R.id.llBody);
            RemoteViews viewsGeen = new RemoteViews(context.getPackageName(),
                    R.layout.widgethuiswerkgeen);
            viewsGeen.setTextViewText(R.id.lblGeenHuiswerk,
                    context.getString(R.string.geenhuiswerkpopup) + "");
            views.addView(R.id.llBody, viewsGeen);
        }

        hwCursor.close();

        // Preference values 0 to 4 open HuisWerkMain with a matching action, and unknown values
        // fall back to the menu. Value 5 makes a tap refresh the widget instead.
        int iPref = prefs.getInt("HW_PREF_STARTSCHERM_2X4HW", 1);
        if (iPref != 5) {
            Intent intent = new Intent(context, HuisWerkMain.class);
            switch (iPref) {
                case 0:
                    intent.setAction("HW_PREF_STARTSCHERM_MENU");
                    break;
                case 1:
                    intent.setAction("HW_PREF_STARTSCHERM_HUISWERK");
                    break;
                case 2:
                    intent.setAction("HW_PREF_STARTSCHERM_TOETS");
                    break;
                case 3:
                    intent.setAction("HW_PREF_STARTSCHERM_DAG");
                    break;
                case 4:
                    intent.setAction("HW_PREF_STARTSCHERM_WEEK");
                    break;
                default:
                    intent.setAction("HW_PREF_STARTSCHERM_MENU");
                    break;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
        } else {
            // now add the event that is generated when you click on the widget
            // create intent
            Intent refrIntent = new Intent(context,
                    HuisWerkWidget2x4HuisWerk.class);

            // and set the refresh action
            refrIntent.setAction(REFRESH);

            // now create the pending intent and add it to the onclick
            // listener of the widget
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refrIntent, 0);
            views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
        }

        db.close();

        return views;
    }

    /**
     * Appends one homework row, and a date header if needed, to viewsAll. Returns the homework id,
     * or 0 when the cursor is exhausted, in which case the row is still added but with its
     * controls hidden.
     */
    private long buildRoosterLine(Context context, RemoteViews viewsAll, String done) {
        long hw_id;
        // Huiswerkregel
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widgethuiswerkline);
        views.setImageViewResource(R.id.imgToets, 0);

        // Zoek eerste niet klaar huiswerk
        while (!hwCursor.isAfterLast()) {
            // Rows already finished are skipped, because only open work gets a slot.
            if (hwCursor.getColKlaar() == 0) {
                break;
            }
            hwCursor.moveToNext();
        }

        // Toon huiswerk
        if (!hwCursor.isAfterLast()) {
            // Datum
            Integer iDatum = hwCursor.getColDatum();
            // Splits the stored date. For example, Y*10000 + 512 gives year Y, month index 5 and
            // day 12, and the index goes unchanged into Date and Calendar.
            Integer iYear = iDatum / 10000;
            Integer iMonth = (iDatum % 10000) / 100;
            Integer iDay = (iDatum % 100);
            Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
            String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);
            // Because the cursor is sorted by date, a strictly later date means a new group, so
            // each date gets one header.
            if (iDatum > iVorigeDatum) {
                // Bewaar vorige datum
                iVorigeDatum = iDatum;
                RemoteViews viewsKop = new RemoteViews(context.getPackageName(),
                        R.layout.widgethuiswerkkop);
                viewsKop.setImageViewResource(R.id.widgetIcon, R.drawable.icon);
                viewsKop.setTextViewText(R.id.lblDatum,
                        strDatum + "");
                viewsKop.setTextColor(R.id.lblDatum, iTextColor);
                // The header count adds the open homework and the open tests for that date, so it
                // can exceed the number of rows shown.
                int iGroupCount = db.getHuiswerkCountDateNietAf(iDatum);
                iGroupCount = iGroupCount + db.getToetsCountDateNietAf(iDatum);
                viewsKop.setTextViewText(R.id.lblTeller,
                        "(" + iGroupCount + ")" + "");
                viewsAll.addView(R.id.llBody, viewsKop);
            }
            String strHoofdstuk = "";
            // Chapter and page are prefixed with locale letters from HwUtl and left out when
            // empty.
            if (hwCursor.getColHoofdstuk().length() > 0) {
                strHoofdstuk = String.valueOf(HwUtl.getChapterLetter(context))
                        + hwCursor.getColHoofdstuk() + "";
            }
            String strPagina = "";
            if (hwCursor.getColPagina().length() > 0) {
                strPagina = String.valueOf(HwUtl.getPageLetter(context))
                        + hwCursor.getColPagina() + "";
            }

            // A positive test flag adds the test icon; otherwise the image cleared at the start of
            // this method stays empty.
            if (hwCursor.getColToets() > 0) {
                views.setImageViewResource(R.id.imgToets, R.drawable.toets);
            }

            // Zoek tijdstip
            int iHWDatum = hwCursor.getColDatum();
            // A schedule change for this date and subject is looked up first; the regular
            // timetable for that weekday is used only when there is none.
            HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwC = db.getRoosterWijzigingDatumVak(iDatum, hwCursor.getColVakId());
            if(rwC.getCount() > 0) {
                HwUtl.Time2String(rwC.getColBegin());
            } else {
                Integer iHWYear = iHWDatum / 10000;
                Integer iHWMonth = (iHWDatum % 10000) / 100;
                Integer iHWDay = (iHWDatum % 100);
                // datum van het huiswerk
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, iHWYear);
                cal.set(Calendar.MONTH, iHWMonth);
                cal.set(Calendar.DAY_OF_MONTH, iHWDay);
                HuiswerkDatabase.RoosterCursorDagVak rvC = db.getRoosterDagVak(db.GetRoosterDagLong(context.getApplicationContext(), cal), hwCursor.getColVakId());
                if (rvC.getCount() > 0) {
                    HwUtl.Time2String(rvC.getColBegin());
                }
                rvC.close();
            }
            rwC.close();

            views.setTextViewText(R.id.lblVak, hwCursor.getColVakNaam() + " "
                    + strHoofdstuk + " " + strPagina + "");
            String strOmschrijving = hwCursor.getColOmschrijving();
            // Newlines are flattened so a multi-line description stays on one widget line.
            String str1LineOmschrijving = strOmschrijving.replace('\n', ' ');
            views.setTextViewText(R.id.lblOmschrijving,
                    str1LineOmschrijving + "");
            views.setTextColor(R.id.lblOmschrijving, iTextColor);

            // Subject colours are read only when the recorded release-notes version is at least
            // 16.
            if (db.getRelNotesVersion() >= 16) {
                HuiswerkDatabase.VakInfoCursor viC;
                viC = db.getVakInfo(hwCursor.getColVakId());
                if (viC.getCount() > 0) {
                    views.setTextColor(R.id.lblVak, viC.getColKleur().intValue());
                }
                viC.close();
            }

            hw_id = hwCursor.getColHuiswerkId();
            // Set action for click
            Intent refreshIntent = new Intent(context, HuisWerkWidget2x4HuisWerk.class);
            refreshIntent.setAction(done);
            // The distinct action per slot keeps this PendingIntent apart from the other rows'
            // intents, even with request code 0.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
            views.setOnClickPendingIntent(R.id.imgDone, pi);

            hwCursor.moveToNext();
        } else {
            // An empty row still takes up space but hides its button, labels and icon.
            hw_id = 0;
            // Lege regel
            views.setViewVisibility(R.id.imgDone, View.INVISIBLE);
            views.setViewVisibility(R.id.lblVak, View.INVISIBLE);
            views.setViewVisibility(R.id.lblOmschrijving, View.INVISIBLE);
            views.setViewVisibility(R.id.imgToets, View.INVISIBLE);
        }

        // Every call adds one row view, so the body always holds seven rows plus any headers.
        viewsAll.addView(R.id.llBody, views);

        return hw_id;
    }

}
