/*
 * Drives a home-screen widget that lists up to four unfinished homework items in date order, under
 * date headers that show how many open items fall on that date, and lets each item be marked done
 * from the widget. onReceive sends REFRESH broadcasts to DoUpdate and the four DONE actions to
 * RefreshHuisWerk, which marks the item whose id the last build stored in hw_id1 to hw_id4.
 * DoUpdate shows only the bare base layout until the stored release-notes version reaches the
 * installed versionCode, and otherwise calls buildUpdate. buildUpdate applies the theme
 * preferences, positions the shared static cursor hwCursor, and calls buildRoosterLine four times
 * in order, each call taking the next open row. All state lives in static fields shared between
 * calls.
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
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x2HuisWerk extends AppWidgetProvider {
	/**
	 * REFRESH rebuilds the widget, and each DONE action is bound to the done image of one of the
	 * four lines.
	 */
	public static final String REFRESH = "alsavia.huiswerk.huiswerkwidget.REFRESH4x2HUISWERK";
	public static final String DONE1 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x2HUISWERK_1";
    public static final String DONE2 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x2HUISWERK_2";
    public static final String DONE3 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x2HUISWERK_3";
    public static final String DONE4 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x2HUISWERK_4";

	public static Calendar calRoosterDag;
    /**
     * Reassigned by onReceive and DoUpdate, and read by every helper below, so it must be open
     * while they run.
     */
    public static HuiswerkDatabase db;
	public static Integer iDatum=0;
	/**
	 * Date of the last header added in the current build; buildUpdate resets it to 0 so the first
	 * shown item always gets a header.
	 */
	public static Integer iVorigeDatum=0;

    public static long hw_id1 = 0;
    public static long hw_id2 = 0;
    public static long hw_id3 = 0;
    public static long hw_id4 = 0;
    public static HuiswerkDatabase.HuiswerkDetailCursor hwC;
    /**
     * Read and advanced by buildRoosterLine, so its position carries from one line to the next.
     */
    public static HuiswerkDatabase.HuiswerkCursor hwCursor;
	public static boolean bTransparant = false;
	public static boolean bHideOld = false;
	public static boolean bThemeLight = false;
	/**
	 * Set by buildUpdate from the theme and read by buildRoosterLine for header and description
	 * text.
	 */
	public static int iTextColor = Color.WHITE;
	public static String strTheme;

	@Override
	public void onReceive(Context ctxt, Intent intent) {

		// A REFRESH rebuild happens only when at least one instance of this widget is placed.
		if (REFRESH.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctxt);
			ComponentName comp = new ComponentName(ctxt.getPackageName(), HuisWerkWidget4x2HuisWerk.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(comp);
			if (appWidgetIds.length > 0) {
				DoUpdate(ctxt);
			}
		} else {
            // Stored in the static field because SetHuiswerkAf reads db, not a parameter.
            HuiswerkDatabase dbReceive = new HuiswerkDatabase(ctxt, false);
            db = dbReceive;
			// Actions other than the four DONE ones, such as standard widget updates, go to the
			// base class, which dispatches them to onUpdate.
			if (!RefreshHuisWerk(ctxt, intent.getAction())) {
				super.onReceive(ctxt, intent);
			} else {
				// Update all widgets
				HuisWerkMain.UpdateWidgets(ctxt);
			}
			dbReceive.close();
		}
	}

	// ********************************************************************************
	// Haal het geselecteerde huiswerk weg
	// ********************************************************************************
	private void SetHuiswerkAf(long id) {
		if (id != 0) {
			hwC = db.getHuiswerkDetails(id);
			// Marks the item only when exactly one detail row matches, using the id read back from
			// that row.
			if (hwC.getCount() == 1) {
				db.editHuiswerkKlaar(hwC.getColHuiswerkId(), 1L);
			}
			hwC.close();
		}
	}

	// ********************************************************************************
	// Refresh is aangeklikt
	// ********************************************************************************
	private boolean RefreshHuisWerk(Context context, String strDone) {
		// Returns true only for the four DONE actions; clearing the slot id stops a second tap
		// before the next build from marking again.
		boolean bReturn = true;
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
		} else {
			bReturn = false;
		}
		return bReturn;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		DoUpdate(context);
	}

	public void DoUpdate(Context ctxt) {
		HwUtl.init(ctxt);
		db = new HuiswerkDatabase(ctxt, false);
        // Compared with the installed versionCode to tell whether the app has finished its
        // first-run initialisation.
        int RelNotesVersion = db.getRelNotesVersionFirstTime();
		int iPackageVersion = 0;
		try {
			iPackageVersion = ctxt.getApplicationContext().getPackageManager().getPackageInfo(ctxt.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure iPackageVersion stays 0.
			e.printStackTrace();
		}

		ComponentName thisWidget = new ComponentName(ctxt,
				HuisWerkWidget4x2HuisWerk.class);

		// Alleen updaten als de initialisatie is gedaan
		RemoteViews updateViews;
		// For example, a stored version of 15 with versionCode 16 pushes only the empty base
		// layout.
		if (RelNotesVersion < iPackageVersion) {
			updateViews = new RemoteViews(ctxt.getPackageName(),
					R.layout.widgetbase);
		} else {
			db.Init(ctxt);

			// Update info
			updateViews = buildUpdate(ctxt);
		}
        db.close();
		// Push update for this widget to the home screen
		AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
		// Pushes the same views to every instance of this provider.
		manager.updateAppWidget(thisWidget, updateViews);

	}

	private RemoteViews buildUpdate(Context context) {
		Intent intent;
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetbase);

		// Get preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		bTransparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		bHideOld = prefs.getBoolean("HW_PREF_HIDEOLD", false);
		strTheme = prefs.getString("HW_PREF_THEME_WIDGET", "2");
		// Theme "1" is light; any other value, including the default "2", is dark.
		if (strTheme.equalsIgnoreCase("1")) {
			bThemeLight = true;
		} else {
			bThemeLight = false;
		}

		calRoosterDag = Calendar.getInstance();
		// Packs the date as year*10000 + month*100 + day with Calendar's zero-based month, so
		// January of year Y, day 7 gives Y*10000+0+7; stored dates are compared in this same
		// packing.
		int iCurrDate = calRoosterDag.get(Calendar.YEAR) * 10000
				+ calRoosterDag.get(Calendar.MONTH) * 100
				+ calRoosterDag.get(Calendar.DAY_OF_MONTH);
		hwCursor = db.getHuiswerk(HuiswerkDatabase.HuiswerkCursor.SortBy.datum);
		// Relies on the date sort: the loop stops at the first row dated today or later.
		if (bHideOld) {
			while (!hwCursor.isAfterLast()
					&& hwCursor.getColDatum() < iCurrDate) {
				hwCursor.moveToNext();
			}
		}
		views.removeAllViews(R.id.llBody);

		// Background
		if (bTransparant) {
			// With a transparent background, the light theme uses the light border and white text,
			// and the dark theme uses the dark border and black text.
			if (bThemeLight) {
				views.setViewVisibility(R.id.llborderlight, LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.llborderdark,LinearLayout.INVISIBLE);
				iTextColor = Color.WHITE;
			} else {
				views.setViewVisibility(R.id.llborderlight,LinearLayout.INVISIBLE);
				views.setViewVisibility(R.id.llborderdark, LinearLayout.VISIBLE);
				iTextColor = Color.BLACK;
			}
			views.setViewVisibility(R.id.backgroundtrans,LinearLayout.VISIBLE);
			views.setViewVisibility(R.id.backgroundgray,LinearLayout.INVISIBLE);
			views.setViewVisibility(R.id.backgroundwhite,LinearLayout.INVISIBLE);
		} else {
			// With an opaque background, the light theme uses a white background and black text,
			// and the dark theme uses a gray background and white text.
			if (bThemeLight) {
				views.setViewVisibility(R.id.backgroundwhite,LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.llborderdark, LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.backgroundgray,LinearLayout.INVISIBLE);
				views.setViewVisibility(R.id.llborderlight,LinearLayout.INVISIBLE);
				iTextColor = Color.BLACK;
			} else {
				views.setViewVisibility(R.id.backgroundgray,LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.llborderlight,LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.backgroundwhite,LinearLayout.INVISIBLE);
				views.setViewVisibility(R.id.llborderdark,LinearLayout.INVISIBLE);
				iTextColor = Color.WHITE;
			}
			views.setViewVisibility(R.id.backgroundtrans,LinearLayout.INVISIBLE);
		}

		// Vul de lijnen met huiswerk
		iVorigeDatum = 0;
		// Order matters, because each call skips finished rows and takes one row from hwCursor; a
		// call returns 0 once the cursor is exhausted.
		hw_id1 = buildRoosterLine(context, views, DONE1);
		hw_id2 = buildRoosterLine(context, views, DONE2);
		hw_id3 = buildRoosterLine(context, views, DONE3);
		hw_id4 = buildRoosterLine(context, views, DONE4);
		hwCursor.close();
		// A zero first id means no open item was found, so the body is replaced by the no-homework
		// message.
		if (hw_id1 == 0) {
			views.removeAllViews(R.id.llBody);
			RemoteViews viewsGeen = new RemoteViews(context.getPackageName(), R.layout.widgethuiswerkgeen);
			int id_geen = R.id.lblGeenHuiswerk;
			viewsGeen.setTextViewText(id_geen, "" + context.getString(R.string.geenhuiswerkpopup));
			views.addView(R.id.llBody, viewsGeen);
		}
		hwCursor.close();

		// Default startup
		int iPref = prefs.getInt("HW_PREF_STARTSCHERM_4X2HW", 1);
		// Values 0 to 4 choose the start screen opened on tap, 5 makes a tap send REFRESH, and any
		// other value opens the menu.
		if (iPref != 5) {
			intent = new Intent(context, HuisWerkMain.class);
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
			// Refresh the widget on click
			Intent refrIntent = new Intent(context, HuisWerkWidget4x2HuisWerk.class);
			refrIntent.setAction(REFRESH);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					refrIntent, 0);
			views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
		}

		db.close();
		return views;
	}

	/**
	 * Adds one item line to viewsAll, with a date header before it when the date is new, and
	 * returns the item's id or 0 when none is left.
	 */
	private long buildRoosterLine(Context context, RemoteViews viewsAll, String done) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgethuiswerkline);
		String strVak;
		String strHoofdstuk;
		String strPagina;
		String strOmschrijving;
		String str1LineOmschrijving;
		String strDatum;
		long hw_id=0;

		int id_done = R.id.imgDone;
		int id_vak = R.id.lblVak;
		int id_omschrijving = R.id.lblOmschrijving;
		int id_datum = R.id.lblDatum;
		int id_toets = R.id.imgToets;
		int id_count = R.id.lblTeller;

		// Hoofdstuk en pagina
		strHoofdstuk = "";
		strPagina = "";
		views.setImageViewResource(id_toets, 0);

		// Skips rows whose done flag is set, so only unfinished items are shown.
		while (!hwCursor.isAfterLast()
				&& hwCursor.getColKlaar() != 0) {
			hwCursor.moveToNext();
		}

		if (!hwCursor.isAfterLast()) {
			// Decodes the packed date with /10000, %10000/100 and %100; the Date constructor takes
			// year minus 1900 and a zero-based month, which matches the packing.
			Integer iDatum = hwCursor.getColDatum();
			Integer iYear=iDatum/10000;
			Integer iMonth=(iDatum % 10000)/100;
			Integer iDay=iDatum%100;
			Date dtDatum =new Date(iYear-1900, iMonth, iDay);
			strDatum=HwUtl.formatDate("EEEE dd MMMM", dtDatum);
			// Items sharing a date get one header; the count adds open homework and open tests for
			// that date, so 2 homework items and 1 test show "(3)".
			if (iDatum > iVorigeDatum) {
				iVorigeDatum = iDatum;
				RemoteViews viewsKop = new RemoteViews(context.getPackageName(),
						R.layout.widgethuiswerkkop);
				viewsKop.setImageViewResource(R.id.widgetIcon, R.drawable.icon);
				// Datum
				viewsKop.setTextViewText(id_datum, strDatum + "");
				viewsKop.setTextColor(id_datum, iTextColor);
				int iGroupCount = db.getHuiswerkCountDateNietAf(iDatum);
				iGroupCount += db.getToetsCountDateNietAf(iDatum);
				viewsKop.setTextViewText(id_count, "(" + iGroupCount + ")");
				viewsAll.addView(R.id.llBody, viewsKop);
			}
			if (hwCursor.getColHoofdstuk().length() > 0) {
				strHoofdstuk = HwUtl.getChapterLetter(context)
						+ hwCursor.getColHoofdstuk();
			}
			if (hwCursor.getColPagina().length() > 0) {
				strPagina = HwUtl.getPageLetter(context)
						+ hwCursor.getColPagina();
			}
			if (hwCursor.getColToets() > 0) {
				views.setImageViewResource(id_toets, R.drawable.toets);
			}
            String strTijd="";
            int iHWDatum = hwCursor.getColDatum();
            // A timetable change for this date and subject gives the start time first; otherwise
            // the regular timetable day for the date is used, and with neither the time stays
            // empty.
            HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwdvC = db.getRoosterWijzigingDatumVak(iDatum, hwCursor.getColVakId());
            if (rwdvC.getCount() > 0) {
                strTijd = HwUtl.Time2String(rwdvC.getColBegin());
            } else {
                Integer iHWYear = iHWDatum / 10000;
                Integer iHWMonth = (iHWDatum % 10000) / 100;
                Integer iHWDay = iHWDatum % 100;
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, iHWYear);
                cal.set(Calendar.MONTH, iHWMonth);
                cal.set(Calendar.DAY_OF_MONTH, iHWDay);
                HuiswerkDatabase.RoosterCursorDagVak rdvC = db.getRoosterDagVak(db.GetRoosterDagLong(context.getApplicationContext(), cal), hwCursor.getColVakId());
                if (rdvC.getCount() > 0) {
                    strTijd = HwUtl.Time2String(rdvC.getColBegin());
                }
                rdvC.close();
            }
            rwdvC.close();
			strVak = strTijd + " " + hwCursor.getColVakNaam() + " "
					+ strHoofdstuk + " " + strPagina;

			views.setTextViewText(id_vak, strVak + "");
			strOmschrijving = hwCursor.getColOmschrijving();
			str1LineOmschrijving = strOmschrijving.replace('\n', ' ');
			views.setTextViewText(id_omschrijving, str1LineOmschrijving + "");
			views.setTextColor(id_omschrijving, iTextColor);
			// The subject colour is applied only when the release-notes version is 16 or higher.
			if (db.getRelNotesVersion() >= 16) {
				HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(hwCursor.getColVakId());
				if (viC.getCount() > 0) {
					views.setTextColor(id_vak, viC.getColKleur());
				}
				viC.close();
			}
			hw_id = hwCursor.getColHuiswerkId();
			Intent refreshIntent = new Intent(context, HuisWerkWidget4x2HuisWerk.class);
			refreshIntent.setAction(done);
			// All four lines use request code 0, but their actions differ, so each gets its own
			// PendingIntent.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
			views.setOnClickPendingIntent(id_done, pi);
			// Advances so the next call starts after this row.
			hwCursor.moveToNext();
		} else {
			// An empty line is still added below, with its contents hidden.
			views.setViewVisibility(id_done, LinearLayout.INVISIBLE);
			views.setViewVisibility(id_vak, LinearLayout.INVISIBLE);
			views.setViewVisibility(id_omschrijving, LinearLayout.INVISIBLE);
			views.setViewVisibility(id_toets, LinearLayout.INVISIBLE);
		}
		viewsAll.addView(R.id.llBody, views);
		return (hw_id);

	}

}
