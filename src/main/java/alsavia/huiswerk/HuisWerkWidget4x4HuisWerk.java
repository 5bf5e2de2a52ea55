/*
 * Drives a home-screen widget that lists up to seven unfinished homework entries from
 * HuiswerkDatabase, grouped under date headers, each row with a button that marks its entry done.
 * onUpdate and REFRESH broadcasts go to DoUpdate, which builds the view tree in buildUpdate and
 * pushes it to every instance of this provider. buildUpdate walks one shared cursor through seven
 * calls to buildRoosterLine, and each call takes the next unfinished entry. A done tap arrives as
 * a DONEn broadcast carrying the entry id, which onReceive marks finished before asking for a
 * widget refresh. Preferences choose the background, border and text colour, and what a tap on the
 * list body does.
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

public class HuisWerkWidget4x4HuisWerk extends AppWidgetProvider
{
	/**
	 * Action for a broadcast that rebuilds the widget; onReceive rebuilds only when at least one
	 * instance of this provider is placed.
	 */
	public static final String REFRESH = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK";

	// Widget Copied line: DUPLICATE THESE !
	public static final String DONE1 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK_1";
	public static final String DONE2 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK_2";
	public static final String DONE3 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK_3";
	public static final String DONE4 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK_4";
	public static final String DONE5 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK_5";
	public static final String DONE6 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK_6";
	public static final String DONE7 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK_7";

	/**
	 * Shared by onReceive, DoUpdate and the build helpers; each entry point assigns a fresh
	 * database here before the helpers use it.
	 */
	public static HuiswerkDatabase db;
	public static HuiswerkDatabase.HuiswerkCursor hwCursor;
	public static HuiswerkDatabase.HuiswerkDetailCursor hwC;
	public static Integer iDatum = 0;
	/**
	 * Date of the last header added; buildRoosterLine adds a header only when an entry's date is
	 * greater than this, and buildUpdate resets it to 0 so the first shown entry always gets one.
	 */
	public static Integer iVorigeDatum = 0;
	public static Calendar calRoosterDag;
	public static String strTheme;
	// Widget Copied line: DUPLICATE THESE !
	public static long hw_id1 = 0;
	public static long hw_id2 = 0;
	public static long hw_id3 = 0;
	public static long hw_id4 = 0;
	public static long hw_id5 = 0;
	public static long hw_id6 = 0;
	public static long hw_id7 = 0;

	public static boolean bTransparant = false;
	public static boolean bHideOld = false;
	public static boolean bThemeLight = false;
	/**
	 * Text colour for dates and descriptions, chosen in buildUpdate from the transparency and
	 * theme preferences.
	 */
	public static int iTextColor = 0xFFFFFFFF;

	@Override
	public void onReceive(Context ctxt, Intent intent)
	{
		// REFRESH is handled here and never reaches the base class, so it does not go through
		// onUpdate.
		if (REFRESH.equals(intent.getAction()))
		{
			AppWidgetManager mgr = AppWidgetManager.getInstance(ctxt);
			ComponentName cn = new ComponentName(ctxt.getPackageName(), HuisWerkWidget4x4HuisWerk.class.getName());
			int[] ids = mgr.getAppWidgetIds(cn);

			if (ids.length > 0)
			{
				DoUpdate(ctxt);
			}
		}
		else
		{
			// Opens its own database and publishes it in db so that SetHuiswerkAf can use it; it
			// is closed after the action has been dispatched.
			HuiswerkDatabase dbReceive = new HuiswerkDatabase(ctxt, false);
			db = dbReceive;

			// The row's entry id travels with the tap, so it is still known after the process restarts.
			long lTapId = intent.getLongExtra("hw_id", 0L);
			if (lTapId != 0L)
			{
				SetHuiswerkAf(lTapId);
			}

			// A DONEn action also marks the row's remembered id done (SetHuiswerkAf skips 0) and
			// refreshes the widgets; any other action, such as the standard update broadcast, goes
			// to the base class, which dispatches it to onUpdate.
			if (RefreshHuisWerk(ctxt, intent.getAction()))
			{
				HuisWerkMain.UpdateWidgets(ctxt);
			}
			else
			{
				super.onReceive(ctxt, intent);
			}
			dbReceive.close();
		}
	}

	/**
	 * Sets the entry's done flag to 1 only when the detail lookup returns exactly one row; an id
	 * of 0 does nothing.
	 */
	private void SetHuiswerkAf(long id)
	{
		if (id != 0L)
		{
			hwC = db.getHuiswerkDetails(id);

			if (hwC.getCount() == 1)
			{
				db.editHuiswerkKlaar(hwC.getColHuiswerkId(), 1L);
			}
			hwC.close();
		}
	}

	/**
	 * Returns true when strDone is one of the seven row actions, after marking that row's
	 * remembered entry done and clearing the slot; returns false for any other action, including
	 * null.
	 */
	private boolean RefreshHuisWerk(Context context, String strDone)
	{
		// Widget Copied line: DUPLICATE THESE !
		if (DONE1.equals(strDone))
		{
			SetHuiswerkAf(hw_id1);
			hw_id1 = 0;
		}
		else if (DONE2.equals(strDone))
		{
			SetHuiswerkAf(hw_id2);
			hw_id2 = 0;
		}
		else if (DONE3.equals(strDone))
		{
			SetHuiswerkAf(hw_id3);
			hw_id3 = 0;
		}
		else if (DONE4.equals(strDone))
		{
			SetHuiswerkAf(hw_id4);
			hw_id4 = 0;
		}
		else if (DONE5.equals(strDone))
		{
			SetHuiswerkAf(hw_id5);
			hw_id5 = 0;
		}
		else if (DONE6.equals(strDone))
		{
			SetHuiswerkAf(hw_id6);
			hw_id6 = 0;
		}
		else if (DONE7.equals(strDone))
		{
			SetHuiswerkAf(hw_id7);
			hw_id7 = 0;
		}
		else
		{
			return false;
		}
		return true;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		DoUpdate(context);
	}

	public void DoUpdate(Context ctxt)
	{
		HwUtl.init(ctxt);
		db = new HuiswerkDatabase(ctxt, false);
		int iDBVersion = db.getRelNotesVersionFirstTime();

		int relnotesVersion = 0;
		try
		{
			relnotesVersion = ctxt.getApplicationContext().getPackageManager().getPackageInfo(ctxt.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}

		RemoteViews updateViews = null;
		// When the release-notes version stored in the database is below the installed
		// versionCode, only the bare base layout is shown and no rows are built; if the package
		// lookup fails, versionCode stays 0 and rows are built for any non-negative stored
		// version.
		if (iDBVersion < relnotesVersion)
		{
			updateViews = new RemoteViews(ctxt.getPackageName(), R.layout.widgetbase);
		}
		else
		{
			db.Init(ctxt);
			updateViews = buildUpdate(ctxt);
		}
		db.close();

		ComponentName thisWidget = new ComponentName(ctxt, HuisWerkWidget4x4HuisWerk.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
		manager.updateAppWidget(thisWidget, updateViews);
	}

	private RemoteViews buildUpdate(Context context)
	{
		RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.widgetbase);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		bTransparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		bHideOld = prefs.getBoolean("HW_PREF_HIDEOLD", false);
		strTheme = prefs.getString("HW_PREF_THEME_WIDGET", "2");
		// Theme value "1" means light; any other value, including the default "2", means dark.
		if (strTheme.equalsIgnoreCase("1"))
		{
			bThemeLight = true;
		}
		else
		{
			bThemeLight = false;
		}

		calRoosterDag = Calendar.getInstance();
		// Encodes today as year*10000 + month*100 + day using the zero-based Calendar month, the
		// same layout buildRoosterLine decodes; for example year 2000, month index 4 and day 9
		// give 20000409.
		int iCurrDate = calRoosterDag.get(Calendar.YEAR) * 10000 + calRoosterDag.get(Calendar.MONTH) * 100 + calRoosterDag.get(Calendar.DATE);
		hwCursor = db.getHuiswerk(HuiswerkDatabase.HuiswerkCursor.SortBy.datum);

		// The skip stops at the first entry dated today or later, so it drops only the old entries
		// that come before it in the cursor's order.
		if (bHideOld)
		{
			while (!hwCursor.isAfterLast() && hwCursor.getColDatum() < iCurrDate)
			{
				hwCursor.moveToNext();
			}
		}

		// Clears rows from the previous build, since addView appends to the body.
		r.removeAllViews(R.id.llBody);

		// Transparent with the light theme shows the light border and white text, and with the
		// dark theme the dark border and black text; opaque light uses the white background, dark
		// border and black text, and opaque dark uses the gray background, light border and white
		// text.
		if (bTransparant)
		{
			if (bThemeLight)
			{
				r.setViewVisibility(R.id.llborderlight, View.VISIBLE);
				r.setViewVisibility(R.id.llborderdark, View.INVISIBLE);
				iTextColor = Color.WHITE;
			}
			else
			{
				r.setViewVisibility(R.id.llborderlight, View.INVISIBLE);
				r.setViewVisibility(R.id.llborderdark, View.VISIBLE);
				iTextColor = Color.BLACK;
			}
			r.setViewVisibility(R.id.backgroundtrans, View.VISIBLE);
			r.setViewVisibility(R.id.backgroundgray, View.INVISIBLE);
			r.setViewVisibility(R.id.backgroundwhite, View.INVISIBLE);
		}
		else
		{
			if (bThemeLight)
			{
				r.setViewVisibility(R.id.backgroundwhite, View.VISIBLE);
				r.setViewVisibility(R.id.llborderdark, View.VISIBLE);
				r.setViewVisibility(R.id.backgroundgray, View.INVISIBLE);
				r.setViewVisibility(R.id.llborderlight, View.INVISIBLE);
				iTextColor = Color.BLACK;
			}
			else
			{
				r.setViewVisibility(R.id.backgroundgray, View.VISIBLE);
				r.setViewVisibility(R.id.llborderlight, View.VISIBLE);
				r.setViewVisibility(R.id.backgroundwhite, View.INVISIBLE);
				r.setViewVisibility(R.id.llborderdark, View.INVISIBLE);
				iTextColor = Color.WHITE;
			}
			r.setViewVisibility(R.id.backgroundtrans, View.INVISIBLE);
		}

		// The seven calls below each take the next unfinished entry from hwCursor, filling rows
		// from top to bottom, and return 0 once it runs out.
		iVorigeDatum = 0;
		// Widget Copied line: DUPLICATE THESE !
		hw_id1 = buildRoosterLine(context, r, DONE1);
		hw_id2 = buildRoosterLine(context, r, DONE2);
		hw_id3 = buildRoosterLine(context, r, DONE3);
		hw_id4 = buildRoosterLine(context, r, DONE4);
		hw_id5 = buildRoosterLine(context, r, DONE5);
		hw_id6 = buildRoosterLine(context, r, DONE6);
		hw_id7 = buildRoosterLine(context, r, DONE7);

		hwCursor.close();

		// Row 1 is empty only when no unfinished entry was found, so the body is replaced by the
		// single no-homework message.
		if (hw_id1 == 0)
		{
			r.removeAllViews(R.id.llBody);
			RemoteViews rlinegeen = new RemoteViews(context.getPackageName(), R.layout.widgethuiswerkgeen);
			int id_geen = R.id.lblGeenHuiswerk;
			rlinegeen.setTextViewText(id_geen, new StringBuilder().append(context.getString(R.string.geenhuiswerkpopup)));
			r.addView(R.id.llBody, rlinegeen);
		}
		hwCursor.close();

		// Preference 5 makes a tap on the list refresh the widget; 0 to 4 open the main screen
		// with a matching start action, and any other value opens the menu. The default of 1 opens
		// the homework screen.
		int iPref = prefs.getInt("HW_PREF_STARTSCHERM_4X4HW", 1);
		if (iPref != 5)
		{
			Intent i = new Intent(context, HuisWerkMain.class);
			switch (iPref)
			{
				case 0:
					i.setAction("HW_PREF_STARTSCHERM_MENU");
					break;
				case 1:
					i.setAction("HW_PREF_STARTSCHERM_HUISWERK");
					break;
				case 2:
					i.setAction("HW_PREF_STARTSCHERM_TOETS");
					break;
				case 3:
					i.setAction("HW_PREF_STARTSCHERM_DAG");
					break;
				case 4:
					i.setAction("HW_PREF_STARTSCHERM_WEEK");
					break;
				default:
					i.setAction("HW_PREF_STARTSCHERM_MENU");
					break;
			}
			PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
			r.setOnClickPendingIntent(R.id.llBody, pi);
		}
		else
		{
			Intent intentSet = new Intent(context, HuisWerkWidget4x4HuisWerk.class);
			intentSet.setAction(HuisWerkWidget4x4HuisWerk.REFRESH);
			PendingIntent piSet = PendingIntent.getBroadcast(context, 0, intentSet, 0);
			r.setOnClickPendingIntent(R.id.llBody, piSet);
		}

		db.close();

		return r;
	}

	/**
	 * Adds one entry row to ra, preceded by a date header when the entry starts a new date, and
	 * returns the entry id; with no unfinished entry left, it adds an invisible placeholder row
	 * and returns 0, so the body always gets seven rows.
	 */
	private long buildRoosterLine(Context context, RemoteViews ra, String done)
	{
		RemoteViews rline = new RemoteViews(context.getPackageName(), R.layout.widgethuiswerkline);
		int id_done = R.id.imgDone;
		int id_vak = R.id.lblVak;
		int id_omschrijving = R.id.lblOmschrijving;
		int id_toets = R.id.imgToets;

		// Clears the test icon so that it appears only for test entries.
		rline.setImageViewResource(id_toets, 0);

		// Skips entries whose done flag is nonzero, so finished entries are never shown.
		while (!hwCursor.isAfterLast() && hwCursor.getColKlaar() != 0L)
		{
			hwCursor.moveToNext();
		}

		long hw_id;
		if (!hwCursor.isAfterLast())
		{
			// Decodes the stored date, so 20000409 gives year 2000, month index 4 and day 9; Date
			// takes years since 1900 and a zero-based month, which matches this layout.
			Integer iDatum = hwCursor.getColDatum();
			Integer iYear = iDatum / 10000;
			Integer iMonth = iDatum % 10000 / 100;
			Integer iDay = iDatum % 100;

			Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
			String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);

			// Grouping relies on date order: an entry with the same date as the previous one joins
			// that header's group.
			if (iDatum > iVorigeDatum)
			{
				iVorigeDatum = iDatum;
				RemoteViews rKop = new RemoteViews(context.getPackageName(), R.layout.widgethuiswerkkop);
				int id_datum = R.id.lblDatum;
				int id_count = R.id.lblTeller;
				rKop.setImageViewResource(R.id.widgetIcon, R.drawable.icon);
				rKop.setTextViewText(id_datum, new StringBuilder().append(strDatum));
				rKop.setTextColor(id_datum, iTextColor);
				// The header count is unfinished homework plus unfinished tests for that date, so
				// it can exceed the number of rows shown.
				int iGroupCount = db.getHuiswerkCountDateNietAf(iDatum);
				iGroupCount = iGroupCount + db.getToetsCountDateNietAf(iDatum);
				rKop.setTextViewText(id_count, new StringBuilder().append("(" + iGroupCount + ")"));
				ra.addView(R.id.llBody, rKop);
			}

			String strHoofdstuk = "";
			// Chapter and page get their prefix letter only when they are non-empty; otherwise
			// they add nothing to the label.
			if (hwCursor.getColHoofdstuk().length() > 0)
			{
				strHoofdstuk = HwUtl.getChapterLetter(context) + hwCursor.getColHoofdstuk();
			}

			String strPagina = "";
			if (hwCursor.getColPagina().length() > 0)
			{
				strPagina = HwUtl.getPageLetter(context) + hwCursor.getColPagina();
			}

			if (hwCursor.getColToets() > 0)
			{
				rline.setImageViewResource(id_toets, R.drawable.toets);
			}

			// Get begin time for this hw
			String strTijd = "";
			int iHWDatum = hwCursor.getColDatum();

			// A schedule change for this date and subject supplies the start time first; otherwise
			// the regular timetable is consulted for the timetable day that GetRoosterDagLong
			// returns for the entry's date, and with neither the time stays empty.
			HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwdvC = db.getRoosterWijzigingDatumVak(iDatum, hwCursor.getColVakId());
			if (rwdvC.getCount() > 0)
			{
				strTijd = HwUtl.Time2String(rwdvC.getColBegin());
			}
			else
			{
				Integer iHWYear = iHWDatum / 10000;
				Integer iHWMonth = iHWDatum % 10000 / 100;
				Integer iHWDay = iHWDatum % 100;

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, iHWYear);
				cal.set(Calendar.MONTH, iHWMonth);
				cal.set(Calendar.DATE, iHWDay);

				HuiswerkDatabase.RoosterCursorDagVak rdvC = null;
				rdvC = db.getRoosterDagVak(db.GetRoosterDagLong(context.getApplicationContext(), cal), hwCursor.getColVakId());
				if (rdvC.getCount() > 0)
				{
					strTijd = HwUtl.Time2String(rdvC.getColBegin());
				}
				rdvC.close();
			}
			rwdvC.close();

			rline.setTextViewText(id_vak, strTijd + " " + new StringBuilder().append(hwCursor.getColVakNaam()) + " " + strHoofdstuk + " " + strPagina);

			String strOmschrijving = hwCursor.getColOmschrijving();
			// Newlines become spaces so the description shows on one line.
			String str1LineOmschrijving = strOmschrijving.replace('\n', ' ');
			rline.setTextViewText(id_omschrijving, str1LineOmschrijving);
			rline.setTextColor(id_omschrijving, iTextColor);

			// Subject colours are looked up only when the database reports release-notes version
			// 16 or higher; otherwise the subject label keeps its layout colour.
			if (db.getRelNotesVersion() >= 16)
			{
				HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(hwCursor.getColVakId());
				if (viC.getCount() > 0)
				{
					rline.setTextColor(id_vak, viC.getColKleur());
				}
				viC.close();
			}

			hw_id = hwCursor.getColHuiswerkId();

			Intent refreshIntent = new Intent(context, HuisWerkWidget4x4HuisWerk.class);
			refreshIntent.setAction(done);
			refreshIntent.putExtra("hw_id", hw_id);
			// FLAG_UPDATE_CURRENT replaces the hw_id extra on the row's existing PendingIntent, so
			// a tap reports the entry shown in the latest build.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rline.setOnClickPendingIntent(id_done, pi);

			// Moves past the shown entry so that the next call starts after it.
			hwCursor.moveToNext();
		}
		else
		{
			hw_id = 0;
			rline.setViewVisibility(id_done, View.INVISIBLE);
			rline.setViewVisibility(id_vak, View.INVISIBLE);
			rline.setViewVisibility(id_omschrijving, View.INVISIBLE);
			rline.setViewVisibility(id_toets, View.INVISIBLE);
		}
		ra.addView(R.id.llBody, rline);
		return hw_id;
	}
}
