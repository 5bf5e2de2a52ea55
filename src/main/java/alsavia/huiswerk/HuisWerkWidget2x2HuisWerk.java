/*
 * Keeps a home-screen widget that lists up to four open homework items, grouped under date
 * headers, and lets each item be ticked off from the widget. onUpdate and refresh broadcasts go
 * through DoUpdate, which either shows the bare base layout or calls buildUpdate. buildUpdate
 * reads the display preferences, places the shared hwCursor and then calls buildRoosterLine four
 * times; each call consumes rows from that cursor and returns the row id it showed. Those ids are
 * kept in static slot fields, so a later done click for a slot can mark that row finished before
 * the widgets are redrawn.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget2x2HuisWerk extends AppWidgetProvider {
	/**
	 * Static and shared by every method: DoUpdate and onReceive each open a new instance here, so
	 * whichever ran last is the one closed.
	 */
	public static HuiswerkDatabase db;
	public static Calendar calRoosterDag;
	/**
	 * Not read anywhere: buildRoosterLine declares a local with the same name.
	 */
	public static Integer iDatum = 0;
	/**
	 * Encoded date of the last header added, so consecutive lines on one day share a single
	 * header; buildUpdate resets it to 0 so the first line always gets one.
	 */
	public static Integer iVorigeDatum = 0;

	/**
	 * Row id shown in each of the four slots, 0 when the slot is empty; RefreshHuisWerk reads them
	 * on a done click.
	 */
	public static long hw_id1 = 0;
	public static long hw_id2 = 0;
	public static long hw_id3 = 0;
	public static long hw_id4 = 0;

	public static boolean bTransparant = false;
	public static boolean bHideOld = false;
	public static boolean bThemeLight = false;
	public static int iTextColor = android.graphics.Color.WHITE;
	public static String strTheme;

	public static final String REFRESH = "alsavia.huiswerk.huiswerkwidget.REFRESH2x2HUISWERK";

	/**
	 * Equal to REFRESH plus "_1" to "_4", the actions buildUpdate passes to buildRoosterLine, so
	 * each line's click arrives here with its slot's action.
	 */
	public static final String DONE1 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x2HUISWERK_1";
	public static final String DONE2 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x2HUISWERK_2";
	public static final String DONE3 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x2HUISWERK_3";
	public static final String DONE4 = "alsavia.huiswerk.huiswerkwidget.REFRESH2x2HUISWERK_4";

	private static final String EXTRA_HW_ID = "alsavia.huiswerk.huiswerkwidget.HW_ID";

	public static HuiswerkDatabase.HuiswerkDetailCursor hwC;

	/**
	 * Positioned by buildUpdate and then advanced row by row by the four buildRoosterLine calls,
	 * so their order decides which slot shows which row.
	 */
	public static HuiswerkDatabase.HuiswerkCursor hwCursor;

	@Override
	public void onReceive(Context ctxt, Intent intent) {
		// a refresh intent rebuilds the widget directly when instances exist;
		// other intents may be a "done" click on one of the homework lines
		if (REFRESH.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(ctxt);
			ComponentName thisAppWidget = new ComponentName(
					ctxt.getPackageName(),
					HuisWerkWidget2x2HuisWerk.class.getName());
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);
			if (appWidgetIds.length > 0)
				DoUpdate(ctxt);

		} else {
			db = new HuiswerkDatabase(ctxt, false);
			// Kept locally because super.onReceive can dispatch to onUpdate, whose DoUpdate
			// replaces the static db with another instance; this one still has to be closed.
			HuiswerkDatabase dbOntvangst = db;
			// the row id also travels in the click intent, since static ids are lost when the process ends
			SetHuiswerkAf(intent.getLongExtra(EXTRA_HW_ID, 0));
			// Plain widget broadcasts carry no row id (the extra defaults to 0), so they are
			// passed to the base class, which dispatches them to onUpdate and the other callbacks.
			if (RefreshHuisWerk(ctxt, intent.getAction()) == false) {
				super.onReceive(ctxt, intent);
			} else {
				HuisWerkMain.UpdateWidgets(ctxt);
			}

			dbOntvangst.close();
		}
	}

	/**
	 * Marks a row finished only when the detail lookup finds exactly one row; id 0 means an empty
	 * slot and is ignored.
	 */
	private void SetHuiswerkAf(long id) {
		if (id != 0) {
			hwC = db.getHuiswerkDetails(id);
			if (hwC.getCount() == 1) {
				db.editHuiswerkKlaar(hwC.getColHuiswerkId(), 1);
			}
			hwC.close();
		}

	}

	/**
	 * Returns true only for the four done actions; the slot id is reset to 0 afterwards so a
	 * repeat click on that slot marks nothing more. Marking the same row again through the extra
	 * only writes the same value.
	 */
	private boolean RefreshHuisWerk(Context context, String strDone) {
		boolean bRet = true;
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
			bRet = false;
		}

		return bRet;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		DoUpdate(context);
	}

	public void DoUpdate(Context ctxt) {

		HwUtl.init(ctxt);

		db = new HuiswerkDatabase(ctxt, false);

		// If the package version cannot be read it stays 0, and the widget is then built normally
		// as long as the stored release-notes version is not negative.
		int RelNotesVersion = db.getRelNotesVersionFirstTime();
		int iPackageVersion = 0;
		try {
			iPackageVersion = ctxt.getApplicationContext().getPackageManager()
					.getPackageInfo(ctxt.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		RemoteViews updateViews;

		// show the empty base layout until the app has been started after an update
		if (RelNotesVersion < iPackageVersion) {
			updateViews = new RemoteViews(ctxt.getPackageName(), R.layout.widgetbase);
		} else {
			db.Init(ctxt);
		
			updateViews = buildUpdate(ctxt);
		}

		db.close();

		ComponentName thisWidget = new ComponentName(ctxt, HuisWerkWidget2x2HuisWerk.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
		// Sends one set of views to the provider's component, so every placed instance of this
		// widget shows the same content.
		manager.updateAppWidget(thisWidget, updateViews);
	}

	private RemoteViews buildUpdate(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetbase);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		 bTransparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		 bHideOld = prefs.getBoolean("HW_PREF_HIDEOLD", false);
		// "1" selects the light theme; any other value, including the default "2", gives the dark
		// one.
		strTheme = prefs.getString("HW_PREF_THEME_WIDGET", "2"); //Light: 1, Dark: 2
		if (strTheme.equalsIgnoreCase("1"))
			bThemeLight = true;
		else
			bThemeLight = false;

		calRoosterDag = Calendar.getInstance();
		// Dates are encoded as year*10000 + month*100 + day, with Calendar's zero-based month:
		// month index 2, day 15 adds 215 to year*10000. Stored homework dates are decoded the same
		// way in buildRoosterLine.
		int iCurrDate = calRoosterDag.get(Calendar.YEAR) * 10000
				+ calRoosterDag.get(Calendar.MONTH) * 100
				+ calRoosterDag.get(Calendar.DAY_OF_MONTH);

		hwCursor = db.getHuiswerk(HuiswerkDatabase.HuiswerkCursor.SortBy.datum);

		// Skips rows dated before today. Stopping at the first current row relies on the cursor
		// being sorted by date.
		if (bHideOld == true) {
			while ((hwCursor.isAfterLast() == false)
					&& (hwCursor.getColDatum() < iCurrDate)) {
				hwCursor.moveToNext();
			}
		}
		
		views.removeAllViews(R.id.llBody);
		
		// On a transparent background the light theme uses white text with the light border. On an
		// opaque light background the text is black on white.
		if (bTransparant) {
			if (bThemeLight) {
				views.setViewVisibility(R.id.llborderlight, View.VISIBLE);
				views.setViewVisibility(R.id.llborderdark, View.INVISIBLE);
				iTextColor = android.graphics.Color.WHITE;
			} else {
				views.setViewVisibility(R.id.llborderlight, View.INVISIBLE);
				views.setViewVisibility(R.id.llborderdark, View.VISIBLE);
				iTextColor = android.graphics.Color.BLACK;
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
				iTextColor = android.graphics.Color.BLACK;
			} else {
				views.setViewVisibility(R.id.backgroundgray, View.VISIBLE);
				views.setViewVisibility(R.id.llborderlight, View.VISIBLE);
				views.setViewVisibility(R.id.backgroundwhite, View.INVISIBLE);
				views.setViewVisibility(R.id.llborderdark, View.INVISIBLE);
				iTextColor = android.graphics.Color.WHITE;
			}
			views.setViewVisibility(R.id.backgroundtrans, View.INVISIBLE);
		}
		iVorigeDatum = 0;

		hw_id1 = buildRoosterLine(context, views, REFRESH + "_1");
		hw_id2 = buildRoosterLine(context, views, REFRESH + "_2");
		hw_id3 = buildRoosterLine(context, views, REFRESH + "_3");
		hw_id4 = buildRoosterLine(context, views, REFRESH + "_4");

		hwCursor.close();

		// The first slot is empty only when no open homework remains, so the lines and any header
		// are replaced by the "no homework" message.
		if (hw_id1 == 0) {
			views.removeAllViews(R.id.llBody);
			RemoteViews viewsGeen = new RemoteViews(context.getPackageName(),
					R.layout.widgethuiswerkgeen);
			viewsGeen.setTextViewText(R.id.lblGeenHuiswerk, context.getString(R.string.geenhuiswerkpopup)
					+ "");
			views.addView(R.id.llBody, viewsGeen);
		}

		hwCursor.close();

		int iPref = prefs.getInt("HW_PREF_STARTSCHERM_2X2HW", 1);

		// Preference value 5 makes a tap on the body rebuild the widget. Values 0 to 4 open the
		// main screen on a chosen start page, and any other value falls back to the menu.
		if (iPref == 5) {
			Intent intent = new Intent(context, HuisWerkWidget2x2HuisWerk.class);
			intent.setAction(REFRESH);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
		} else {
			Intent intent = new Intent(context, alsavia.huiswerk.HuisWerkMain.class);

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

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
		}

		db.close();

		return views;
	}

	/**
	 * Fills one slot: skips finished rows, adds a date header when the date changes, adds the line
	 * and moves the cursor past it. Returns the shown row id, or 0 when the cursor is exhausted.
	 */
	private long buildRoosterLine(Context context, RemoteViews viewsAll,
			String done) {
		long hw_id;
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgethuiswerkline);

		int id_done = R.id.imgDone;
		int id_vak = R.id.lblVak;
		int id_omschrijving = R.id.lblOmschrijving;
		int id_toets = R.id.imgToets;
		views.setImageViewResource(id_toets, 0);

		// skip homework that is already finished
		while ((hwCursor.isAfterLast() == false)
				&& (hwCursor.getColKlaar() != 0)) {
			hwCursor.moveToNext();

		}

		if (hwCursor.isAfterLast() == false) {

			Integer iDatum = hwCursor.getColDatum();
			Integer iYear = iDatum / 10000;
			Integer iMonth = (iDatum % 10000) / 100;
			Integer iDay = iDatum % 100;

			// The deprecated Date constructor also takes year minus 1900 and a zero-based month,
			// which matches how dates are encoded.
			Date dtDatum = new Date(iYear - 1900, iMonth, iDay);

			String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);

			// Headers appear only when the date increases, which works because rows come in date
			// order; the count includes all open homework and tests on that day, not just the
			// lines shown.
			if (iDatum > iVorigeDatum) {
				iVorigeDatum = iDatum;

				RemoteViews viewsKop = new RemoteViews(context.getPackageName(),
						R.layout.widgethuiswerkkop);
				int id_datum = R.id.lblDatum;
				int id_count = R.id.lblTeller;
				viewsKop.setImageViewResource(R.id.widgetIcon, R.drawable.icon);
				viewsKop.setTextViewText(id_datum, strDatum + "");
				viewsKop.setTextColor(id_datum, iTextColor);
				int iGroupCount = db.getHuiswerkCountDateNietAf(iDatum);
				iGroupCount += db.getToetsCountDateNietAf(iDatum);
				viewsKop.setTextViewText(id_count, "(" + iGroupCount + ")" + "");
				viewsAll.addView(R.id.llBody, viewsKop);
			}

			String strHoofdstuk = "";
			if (hwCursor.getColHoofdstuk().length() > 0)
				strHoofdstuk = HwUtl.getChapterLetter(context) + hwCursor.getColHoofdstuk();

			String strPagina = "";
			if (hwCursor.getColPagina().length() > 0)
				strPagina = HwUtl.getPageLetter(context) + hwCursor.getColPagina();

			if (hwCursor.getColToets() > 0) {
				views.setImageViewResource(id_toets, R.drawable.toets);
			}

			int iHWDatum = hwCursor.getColDatum();
			HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwdvC = db
					.getRoosterWijzigingDatumVak(
							iDatum,
							hwCursor.getColVakId());
			if (rwdvC.getCount() > 0) {
				HwUtl.Time2String(rwdvC.getColBegin());
			} else {
				Integer iHWYear = iHWDatum / 10000;
				Integer iHWMonth = (iHWDatum % 10000) / 100;
				Integer iHWDay = iHWDatum % 100;
				// Builds a Calendar for the homework's day so the regular timetable day can be
				// found when no timetable change exists for that date and subject.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, iHWYear);
				cal.set(Calendar.MONTH, iHWMonth);
				cal.set(Calendar.DATE, iHWDay);

				HuiswerkDatabase.RoosterCursorDagVak rdvC = db.getRoosterDagVak(
						db.GetRoosterDagLong(context.getApplicationContext(),
								cal), hwCursor.getColVakId());

				if (rdvC.getCount() > 0) {
					HwUtl.Time2String(rdvC.getColBegin());
				}

				rdvC.close();
			}
			rwdvC.close();
			views.setTextViewText(id_vak, hwCursor.getColVakNaam() + " "
					+ strHoofdstuk + " " + strPagina + "");

			String strOmschrijving = hwCursor.getColOmschrijving();
			String str1LineOmschrijving = strOmschrijving.replace('\n', ' ');
			views.setTextViewText(id_omschrijving, str1LineOmschrijving + "");
			views.setTextColor(id_omschrijving, iTextColor);

			// Subject colours are only read when the stored release-notes version is at least 16.
			if (db.getRelNotesVersion() >= 16) {
				HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(hwCursor.getColVakId());
				if (viC.getCount() > 0) {
					views.setTextColor(id_vak, viC.getColKleur());
				}
				viC.close();
			}

			hw_id = hwCursor.getColHuiswerkId();

			Intent refreshIntent = new Intent(context, HuisWerkWidget2x2HuisWerk.class);
			refreshIntent.setAction(done);
			refreshIntent.putExtra(EXTRA_HW_ID, hw_id);
			// Request code 0 is shared, but each slot has its own action, so the four
			// PendingIntents stay distinct and FLAG_UPDATE_CURRENT only replaces this slot's row
			// id extra.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(id_done, pi);

			hwCursor.moveToNext();
		} else {
			hw_id = 0;
			// An empty slot still adds its line with every child hidden.
			views.setViewVisibility(id_done, View.INVISIBLE);
			views.setViewVisibility(id_vak, View.INVISIBLE);
			views.setViewVisibility(id_omschrijving, View.INVISIBLE);
			views.setViewVisibility(id_toets, View.INVISIBLE);
		}

		viewsAll.addView(R.id.llBody, views);

		return hw_id;

	}
}
