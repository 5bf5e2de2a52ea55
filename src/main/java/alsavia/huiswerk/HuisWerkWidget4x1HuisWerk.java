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
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x1HuisWerk extends AppWidgetProvider {

	public static Integer iDatum = 0;
	public static Integer iVorigeDatum = 0;

	public static HuiswerkDatabase db;
	public static HuiswerkDatabase.HuiswerkCursor hwCursor;
	public static HuiswerkDatabase.HuiswerkDetailCursor hwC;

	public static Calendar calRoosterDag;

	/**
	 * These ids outlive this instance because a new provider object handles each broadcast;
	 * DONE1/DONE2 need the ids of the lines last drawn.
	 */
	public static long hw_id1 = 0;
	public static long hw_id2 = 0;

	public static boolean bTransparant = false;
	public static boolean bHideOld = false;
	public static boolean bThemeLight = false;
	public static String strTheme;

	public static int iTextColor = 0xFFFFFFFF;

	public static final String REFRESH = "alsavia.huiswerk.huiswerkwidget.REFRESH4x1HUISWERK";
	public static final String DONE1 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x1HUISWERK_1";
	public static final String DONE2 = "alsavia.huiswerk.huiswerkwidget.REFRESH4x1HUISWERK_2";

	@Override
	public void onReceive(Context ctxt, Intent intent) {
		if (REFRESH.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(ctxt);
			ComponentName thisAppWidget = new ComponentName(
					ctxt.getPackageName(),
					HuisWerkWidget4x1HuisWerk.class.getName());
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);
			// Only rebuilds when at least one instance of this widget is placed.
			if (appWidgetIds.length > 0) {
				DoUpdate(ctxt);
			}
		} else {
			// Opened here because SetHuiswerkAf works on the static db.
			HuiswerkDatabase dbReceive = new HuiswerkDatabase(ctxt, false);
			db = dbReceive;
			// Only DONE actions return true; everything else, such as the update broadcast, goes
			// to the base class, which calls onUpdate.
			if (!RefreshHuisWerk(ctxt, intent.getAction()))
				super.onReceive(ctxt, intent);
			else
				HuisWerkMain.UpdateWidgets(ctxt); // update alle widgets

			dbReceive.close();
		}
	}

	private void SetHuiswerkAf(long iHuiswerkId) {
		// 0 means no item was shown on that line.
		if (iHuiswerkId != 0) {
			hwC = db.getHuiswerkDetails(iHuiswerkId);
			// Marks done only when exactly one record matches the id.
			if (hwC.getCount() == 1) {
				// halen we het record op en zetten af aan veld klaar
				db.editHuiswerkKlaar(hwC.getColHuiswerkId(), 1);
			}
			hwC.close();
		}
	}

	private boolean RefreshHuisWerk(Context ctx, String strDone) {
		boolean bDoRemains = false;

		if ((DONE1).equals(strDone)) {
			SetHuiswerkAf(hw_id1);
			bDoRemains = true;
			// Cleared so a second tap before the next rebuild marks nothing, since SetHuiswerkAf
			// ignores 0.
			hw_id1 = 0;
		} else if ((DONE2).equals(strDone)) {
			SetHuiswerkAf(hw_id2);
			bDoRemains = true;
			hw_id2 = 0;
		}

		return bDoRemains;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		DoUpdate(context);
	}

	public void DoUpdate(Context ctxt) {
		HwUtl.init(ctxt);

		db = new HuiswerkDatabase(ctxt, false);

		// versie van release notes opvragen
		int iRelNotesVersion = db.getRelNotesVersionFirstTime();
		// versie van package opvragen
		int iPackageVersion = 0;
		try {
			iPackageVersion = ctxt.getApplicationContext()
					.getPackageManager().getPackageInfo(ctxt
					.getApplicationContext().getApplicationInfo().packageName,
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		RemoteViews updateViews;
		// While the release-notes version is behind the installed version code, only the base
		// layout is shown.
		if (iRelNotesVersion < iPackageVersion) {
			// nieuwe versie: alleen de basislayout tonen
			updateViews = new RemoteViews(ctxt.getPackageName(),
					R.layout.widgetbase);
		} else {
			db.Init(ctxt);

			updateViews = buildUpdate(ctxt); // vul de widget met de cursor
		}

		db.close();

		// werk de widget bij
		ComponentName thisWidget = new ComponentName(ctxt,
				HuisWerkWidget4x1HuisWerk.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
		manager.updateAppWidget(thisWidget, updateViews);
	}

	private RemoteViews buildUpdate(Context context) {
		// maak een widget en zet de eerste layout in
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetbase);

		// haal preference op
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// lees preference
		bTransparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		bHideOld = prefs.getBoolean("HW_PREF_HIDEOLD", false);

		strTheme = prefs.getString("HW_PREF_THEME_WIDGET", "2");
		// Theme "1" is light; any other value, including the default "2", is dark.
		if (strTheme.equalsIgnoreCase("1"))
			bThemeLight = true;
		else
			bThemeLight = false;

		calRoosterDag = Calendar.getInstance();

		// Packs today as year*10000 + month*100 + day, using Calendar's zero-based month, so a
		// value ending in 1105 means month index 11 and day 5. Stored dates must use the same
		// packing for the compare below to hold.
		int iCurrDate = calRoosterDag.get(Calendar.YEAR) * 10000
				+ calRoosterDag.get(Calendar.MONTH) * 100
				+ calRoosterDag.get(Calendar.DAY_OF_MONTH);

		// daarna huiswerk opgevraagd
		hwCursor = db
				.getHuiswerk(alsavia.huiswerk.HuiswerkDatabase.HuiswerkCursor.SortBy.datum);

		// als hideold staat we 'onzichtbare' records overslaan
		if (bHideOld) {
			// Relies on the date sort: skips past entries until the first one dated today or
			// later.
			while ((hwCursor.isAfterLast() == false)
					&& (hwCursor.getColDatum() < iCurrDate))
				hwCursor.moveToNext();
		}

		views.removeAllViews(R.id.llBody);

		// zet background op gewenst thema
		if (bTransparant) {
			if (bThemeLight) {
				// 0 is View.VISIBLE and 4 is View.INVISIBLE; exactly one background and one border
				// are left visible.
				views.setViewVisibility(R.id.llborderlight, 0);
				views.setViewVisibility(R.id.llborderdark, 4);
				iTextColor = Color.WHITE;
			} else {
				views.setViewVisibility(R.id.llborderlight, 4);
				views.setViewVisibility(R.id.llborderdark, 0);
				iTextColor = Color.BLACK;
			}
			views.setViewVisibility(R.id.backgroundtrans, 0);
			views.setViewVisibility(R.id.backgroundgray, 4);
			views.setViewVisibility(R.id.backgroundwhite, 4);
		} else {
			if (bThemeLight) {
				views.setViewVisibility(R.id.backgroundwhite, 0);
				views.setViewVisibility(R.id.llborderdark, 0);
				views.setViewVisibility(R.id.backgroundgray, 4); // zet grijze
																	// achtergrond
																	// uit
				views.setViewVisibility(R.id.llborderlight, 4);
				iTextColor = Color.BLACK;
			} else {
				views.setViewVisibility(R.id.backgroundgray, 0);
				views.setViewVisibility(R.id.llborderlight, 0);
				views.setViewVisibility(R.id.backgroundwhite, 4); // zet witte
																	// achtergrond
																	// uit
				views.setViewVisibility(R.id.llborderdark, 4);
				iTextColor = Color.WHITE;
			}
			views.setViewVisibility(R.id.backgroundtrans, 4); // zet
																// transparant
																// achtergrond
																// uit
		}

		iVorigeDatum = 0;
		hw_id1 = buildRoosterLine(context, views, DONE1);
		hw_id2 = buildRoosterLine(context, views, DONE2);
		hwCursor.close();

		// No open item for the first line, so the body is replaced by the "none" message.
		if (hw_id1 == 0) {
			views.removeAllViews(R.id.llBody);
			RemoteViews viewsGeen = new RemoteViews(context.getPackageName(),
					R.layout.widgethuiswerkgeen);
			int id_geen = R.id.lblGeenHuiswerk;
			viewsGeen.setTextViewText(id_geen, "" + context.getString(R.string.geenhuiswerkpopup));
			views.addView(R.id.llBody, viewsGeen);
		}

		hwCursor.close();

		int iPref = prefs.getInt("HW_PREF_STARTSCHERM_4X1HW", 1);
		// Value 5 makes a tap refresh the widget instead of opening the app; other values pick the
		// start screen, unknown ones fall back to the menu.
		if (iPref != 5) {
			// bereidt het starten van een intent voor
			Intent intent = new Intent(context, HuisWerkMain.class);
			// bepaal waar heen te gaan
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
		} else {
			// registreer de refresh action
			Intent refrIntent = new Intent(context,
					HuisWerkWidget4x1HuisWerk.class);
			refrIntent.setAction(REFRESH);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, refrIntent, 0);
			views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
		}
		db.close();
		return views;
	}

	private long buildRoosterLine(Context context, RemoteViews views, String done) {
		RemoteViews views_line = new RemoteViews(context.getPackageName(),
				R.layout.widgethuiswerkline);
		long hw_id = 0;
		int id_done;
		int id_vak;
		int id_omschrijving;
		int id_toets;

		id_done = R.id.imgDone;
		id_vak = R.id.lblVak;
		id_omschrijving = R.id.lblOmschrijving;
		id_toets = R.id.imgToets;

		// Resource 0 clears the test icon so a reused line starts without one.
		views_line.setImageViewResource(id_toets, 0); // 0 is no icon

		// hoppen we naar de eerste record die nog niet af is
		while ((hwCursor.isAfterLast() == false)
				&& (hwCursor.getColKlaar() != 0))
			hwCursor.moveToNext();
		// als we cursor niet naast laatste staan
		if (hwCursor.isAfterLast() == false) {

			Integer iDatum = hwCursor.getColDatum(); // datum van huiswerk

			Integer iYear = iDatum / 10000;
			Integer iMonth = (iDatum % 10000) / 100;
			Integer iDay = (iDatum % 100);

			// The deprecated Date constructor takes year minus 1900 and a zero-based month, so the
			// stored month index is passed as it is.
			Date dtDatum = new Date(iYear - 1900, iMonth, iDay);

			// Die maken er een gleesbare datum van
			String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);
			String strHoofdstuk = "";
			String strPagina = "";

			// teken de datum indien anders dan vorige
			if (iDatum > iVorigeDatum) {
				iVorigeDatum = iDatum;
				// maak nieuwe datum lijn en vullen met datum
				RemoteViews views_kop = new RemoteViews(
						context.getPackageName(), R.layout.widgethuiswerkkop);
				int id_datum = R.id.lblDatum;
				int id_count = R.id.lblTeller;
				// plaats het goede icon
				views_kop.setImageViewResource(R.id.widgetIcon, R.drawable.icon);

				views_kop.setTextViewText(id_datum, "" + strDatum);
				views_kop.setTextColor(id_datum, iTextColor);

				// The header counter adds homework and tests not done on this date.
				int iGroupCount = db.getHuiswerkCountDateNietAf(iDatum);
				iGroupCount += db.getToetsCountDateNietAf(iDatum);
				views_kop.setTextViewText(id_count, ""
						+ ("(" + iGroupCount + ")"));

				views.addView(R.id.llBody, views_kop);
			}

			// maak een string met de hoofdstuk
			if (hwCursor.getColHoofdstuk().length() > 0)
				strHoofdstuk = HwUtl.getChapterLetter(context)
						+ hwCursor.getColHoofdstuk();
			if (hwCursor.getColPagina().length() > 0)
				strPagina = HwUtl.getPageLetter(context)
						+ hwCursor.getColPagina();

			// is het ook nog een toets dan zetten we het toets icoon
			if (hwCursor.getColToets() > 0)
				views_line.setImageViewResource(id_toets, (R.drawable.toets));

			// haal de begintijd van het uur op
			String strTijd = "";
			int iHWDatum = hwCursor.getColDatum();
			// haal de eerste wijziging op voor die dag en dat vak
			HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwdvC = db
					.getRoosterWijzigingDatumVak(iDatum,
							hwCursor.getColVakId());
			// ken de waarden toe
			if (rwdvC.getCount() > 0) {
				strTijd = HwUtl.Time2String(rwdvC.getColBegin());
			} else {
				// anders halen we vanuit het rooster de begin tijd op
				Integer iHWYear = iHWDatum / 10000;
				Integer iHWMonth = (iHWDatum % 10000) / 100;
				Integer iHWDay = (iHWDatum % 100);

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, iHWYear);
				// Calendar.MONTH is zero-based too, so the stored month index needs no adjustment.
				cal.set(Calendar.MONTH, iHWMonth);
				cal.set(Calendar.DAY_OF_MONTH, iHWDay);

				HuiswerkDatabase.RoosterCursorDagVak rdvC = db.getRoosterDagVak(
						db.GetRoosterDagLong(context.getApplicationContext(),
								cal), hwCursor.getColVakId());
				if (rdvC.getCount() > 0) {
					strTijd = HwUtl.Time2String(rdvC.getColBegin());
				}
				rdvC.close();
			}
			rwdvC.close();

			views_line.setTextViewText(id_vak, ""
					+ (strTijd + " " + hwCursor.getColVakNaam() + " "
							+ strHoofdstuk + " " + strPagina));

			String strOmschrijving = hwCursor.getColOmschrijving();
			// Newlines become spaces so the description stays on one line.
			String str1LineOmschrijving = strOmschrijving.replace('\n', ' ');
			views_line.setTextViewText(id_omschrijving, ""
					+ str1LineOmschrijving);

			// zet de text color op gewenste kleur
			views_line.setTextColor(id_omschrijving, iTextColor);

			// alleen bij relnotes 16 en hoger kunnen kleuren voor vakken
			// ingesteld zijn
			if (db.getRelNotesVersion() >= 16) {
				// nu halen we het vak op en kijken of deze een kleur heeft
				HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(hwCursor.getColVakId());
				if (viC.getCount() > 0) {
					views_line.setTextColor(id_vak, viC.getColKleur());
				}
				viC.close();
			}

			// geef het record ook aan voor de done button
			hw_id = hwCursor.getColHuiswerkId();

			// registreer deze er actie
			Intent refreshIntent = new Intent(context,
					HuisWerkWidget4x1HuisWerk.class);
			// DONE1 and DONE2 differ only by action, which keeps the two PendingIntents with
			// request code 0 apart.
			refreshIntent.setAction(done);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					refreshIntent, 0);
			views_line.setOnClickPendingIntent(id_done, pi);

			// nu naar de volgende lijn zodat we een dubbel niet tonen
			hwCursor.moveToNext();

		} else { // zet de velden onzichtbaar
			// 0 tells the caller no line was filled; hw_id1 == 0 triggers the "no homework" view.
			hw_id = 0;
			// zet de knoppen en texen weg
			views_line.setViewVisibility(id_done, 4);
			views_line.setViewVisibility(id_vak, 4);
			views_line.setViewVisibility(id_omschrijving, 4);
			views_line.setViewVisibility(id_toets, 4);
		}
		views.addView(R.id.llBody, views_line);

		return hw_id;
	}
}
