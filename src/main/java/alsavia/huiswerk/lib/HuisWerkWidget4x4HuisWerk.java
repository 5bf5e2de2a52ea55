/*
 * Draws a home-screen widget that lists up to ten open homework items under date headers and marks
 * an item done when it is tapped. updateWidget opens the database and compares its release code
 * with the app's version code. It then shows either the bare layout or a list that buildViews
 * fills through repeated addItemRows calls. State is shared through static fields: the database
 * helper, the open homework cursor, latestDate, and doneKeys, which maps each of the ten row slots
 * to the item id it shows. A tap returns through onReceive as a DONE_i broadcast carrying the item
 * id; the item is marked done and HuisWerkMain.refreshAllWidgets is called.
 */
package alsavia.huiswerk.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x4HuisWerk extends AppWidgetProvider {

	/**
	 * Shared by every method here. Each entry path assigns it before buildViews or releaseItem use
	 * it, and buildViews closes it when it is done.
	 */
	public static HuiswerkDbHelper database;
	public static Calendar calendar;
	public static String theme;
	public static Integer baseDate = 0;
	/**
	 * Date key of the last header row drawn. buildViews resets it to 0, and any real date key is
	 * larger, so the first item always gets a header.
	 */
	public static Integer latestDate = 0;
	public static boolean transparent = false;
	public static boolean hideOld = false;
	public static boolean darkTheme = false;
	/**
	 * Text colour chosen by buildViews from the theme: black on the light background, white on the
	 * dark one.
	 */
	public static int textColor = 0xffffffff;
	/**
	 * Item id shown in each of the ten row slots, where index i matches action DONE_i and 0 marks
	 * an empty slot. Being static, the values last only as long as the process.
	 */
	public static long[] doneKeys = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Opened by buildViews, advanced by addItemRows past skipped and drawn items, and closed once
	 * the row loop ends.
	 */
	public static HuiswerkDbHelper.HuiswerkCursor hwCursor;
	public static HuiswerkDbHelper.HuiswerkDetailCursor hwc1;


	/**
	 * Rebuilds the widget and pushes the result to every instance of this provider through the
	 * ComponentName form of updateAppWidget.
	 */
	public void updateWidget(Context context) {
		HomeWorkUtils.init(context);
		int iAppVersion = 0;
		RemoteViews remoteViews;
		database = new HuiswerkDbHelper(context, false);
		int iAndroidVersion = database.getOrInitRelCode();
		// If the package lookup fails, iAppVersion stays 0 and the check below builds the full
		// list unless the stored code is negative.
		try {
			PackageInfo pinfo;
			pinfo = context.getApplicationContext().getPackageManager()
					.getPackageInfo(
							context.getApplicationContext()
									.getApplicationInfo().packageName, 0);
			iAppVersion = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (iAndroidVersion < iAppVersion) {
			// database older than the app: show the bare layout
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetHuiswerk);
		} else {
			// get next homework
			database.ensureFirstDayLoaded(context);
			remoteViews = buildViews(context);
		}
		// Covers the bare-layout branch too; in the list branch buildViews has already closed the
		// helper.
		database.close();
		ComponentName thisWidget = new ComponentName(context,
				HuisWerkWidget4x4HuisWerk.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Refresh request: the widget is redrawn only when at least one instance is placed, so no
		// database work is done otherwise.
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.REFRESHHUISWERK".equals(intent.getAction())) {
			AppWidgetManager gm = AppWidgetManager.getInstance(context);
			int[] ids = gm.getAppWidgetIds(new ComponentName(context
					.getPackageName(), HuisWerkWidget4x4HuisWerk.class
					.getName()));
			if (ids.length > 0) {

				updateWidget(context);
			}
		} else {
			// For every other broadcast, this helper becomes the shared database for releaseItem
			// and is closed at the end of the branch.
			HuiswerkDbHelper receiveDatabase = new HuiswerkDbHelper(context, false);
			database = receiveDatabase;
			// The tapped row's id comes with the tap too, since the static ids are 0 after a restart.
			releaseItem(intent.getLongExtra("hw_id", 0));
			// True only for the ten DONE_i actions. In the normal case the id extra and the stored
			// slot name the same item, and marking it twice sets the same flag to 1. Other actions
			// carry no extra, so nothing is marked, and they go to the base provider, which routes
			// standard broadcasts such as updates to onUpdate.
			if (handleDoneAction(context, intent.getAction())) {
				// send change to homework main
				HuisWerkMain.refreshAllWidgets(context);
			} else {
				super.onReceive(context, intent);
			}
			receiveDatabase.close();
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		updateWidget(context);
	}

	/**
	 * Adds the next open item as one row, preceded by a date header when its date is new, and
	 * returns its id. It returns 0 once no open item is left, and buildViews stops adding rows at
	 * that 0. Needs hwCursor positioned and latestDate reset by buildViews first.
	 */
	private long addItemRows(Context context, RemoteViews remoteViews,
			String doneAction) {
		int iCellHomework = 0;
		int iCellTitle = 0;
		int iCellInfo = 0;
		RemoteViews newRows;

		newRows = new RemoteViews(context.getPackageName(),
				LayoutRes.widgetHuiswerkRow);
		iCellHomework = ResourceIds.rowHomework;
		iCellTitle = ResourceIds.rowTitle;
		iCellInfo = ResourceIds.rowInfo;
		int iCellImage = ResourceIds.rowImage;
		newRows.setImageViewResource(iCellImage, 0);
		// skip items that are already done
		while (!hwCursor.isAfterLast()
				&& hwCursor.getKlaar() != 0)
			hwCursor.moveToNext();
		if (!hwCursor.isAfterLast()) {
			Integer huiswerkDatum;
			huiswerkDatum = hwCursor.getDatum();
			// Date keys are year * 10000 + month * 100 + day, with the month counted from 0 as
			// Calendar.MONTH gives it. The Date constructor also takes a 0-based month and a year
			// offset by 1900.
			Integer huiswerkJaar = Integer.valueOf(huiswerkDatum
					.intValue() / 10000);
			Integer huiswerkMaand = Integer
					.valueOf((huiswerkDatum
							.intValue() % 10000) / 100);
			Integer huiswerkDag = Integer
					.valueOf(huiswerkDatum.intValue()
							% 100);
			// fill in date
			String s1 = "EEEE dd MMMM";
			Date d1 = new Date(huiswerkJaar - 1900,
					huiswerkMaand, huiswerkDag);
			String formatters = HomeWorkUtils.formatDate(s1, d1);
			// A header is added only when the key grows past latestDate. With the cursor in
			// ascending date order, each date therefore gets one header above its first item. The
			// count beside it adds open homework and open tests for that date.
			if (huiswerkDatum > latestDate) {
				latestDate = huiswerkDatum;
				// make new date row
				RemoteViews dateRow = new RemoteViews(context.getPackageName(), LayoutRes.widgetHuiswerkDateRow);
				int iCellDate = ResourceIds.dateText;
				int iCellDateCount = ResourceIds.dateCount;
				dateRow.setImageViewResource(ResourceIds.headerIcon, DrawableIds.widgetIcon);
				dateRow.setTextViewText(iCellDate, formatters + "");
				dateRow.setTextColor(iCellDate, textColor);
				int iHwCount = database.countOpenHomework(huiswerkDatum)
						+ database.countTestsOpen(huiswerkDatum);
				dateRow.setTextViewText(iCellDateCount, "(" + iHwCount + ")");
				remoteViews.addView(ResourceIds.homeworkList, dateRow);
			}
			String pagina = "";
			String hoofdstuk = "";
			// Chapter and page get their label prefix only when they are non-empty; empty ones
			// still leave their separating spaces in the title.
			if (hwCursor.getHoofdstuk().length() > 0)
				hoofdstuk = HomeWorkUtils.getChapterLabel(context)
						+ hwCursor.getHoofdstuk();
			if (hwCursor.getPagina().length() > 0)
				pagina = HomeWorkUtils.getPageLabel(context)
						+ hwCursor.getPagina();
			// Items with a positive test value show the photo icon; the others keep the empty
			// image set above.
			if (hwCursor.getToets() > 0) {
				newRows.setImageViewResource(iCellImage, DrawableIds.fotoIcon);
			}
			int iDatum = hwCursor.getDatum();
			// The start time comes from this subject's lesson on the item's date. If there is
			// none, the subject's lesson for that date's day cycle is tried, and with no match the
			// time stays empty.
			HuiswerkDbHelper.RoosterLesCursor vnc = database
					.getRoosterLesForCellDatum(huiswerkDatum,
							hwCursor.getVakId());

			String sTijd = "";
			if (vnc.getCount() > 0) {
				sTijd = HomeWorkUtils.formatTimeFromInt(vnc.getBegin());
			} else {
				Integer jaar = Integer.valueOf(iDatum / 10000);
				Integer maand = Integer
						.valueOf((iDatum % 10000) / 100);
				Integer iDag = Integer.valueOf(iDatum % 100);

				Calendar cal1 = Calendar.getInstance();
				cal1.set(Calendar.YEAR, jaar.intValue());
				cal1.set(Calendar.MONTH, maand.intValue());
				cal1.set(Calendar.DAY_OF_MONTH, iDag.intValue());
				int dagCyclus = database.getLessonDayCycle(context.getApplicationContext(),
						iDatum);
				HuiswerkDbHelper.RoosterLesCursor vnc2 = database.getRoosterLesByVak(iDatum,
						dagCyclus,
						hwCursor.getVakId());
				if (vnc2.getCount() > 0) {
					sTijd = HomeWorkUtils.formatTimeFromInt(vnc2.getBegin());
				}
				vnc2.close();
			}
			vnc.close();
			newRows.setTextViewText(iCellTitle, sTijd
					+ " "
					+ hwCursor.getNaam() + " "
					+ hoofdstuk + " " + pagina);
			String s = hwCursor.getOmschrijving().replace('\n', ' ');
			newRows.setTextViewText(iCellInfo, s + "");
			newRows.setTextColor(iCellInfo, textColor);
			// The subject colour for the title is read only when the release code is 16 or higher;
			// otherwise the title keeps the layout's colour.
			if (database.getRelCode() >= 16) {
				HuiswerkDbHelper.VakInfoNewCursor vC = database
						.getVakInfoNew(hwCursor.getVakId());
				if (vC.getCount() > 0)
					newRows.setTextColor(iCellTitle, vC
							.getKleur().intValue());
				vC.close();
			}
			// Read before moveToNext below, so both the returned id and the tap extra belong to
			// this row's item.
			long key = hwCursor.getId();
			Intent intent = new Intent(context,
					HuisWerkWidget4x4HuisWerk.class);
			intent.setAction(doneAction);
			intent.putExtra("hw_id", key);
			// Each row's intent differs only by its DONE_i action. Actions take part in intent
			// matching, so the ten PendingIntents stay distinct even with request code 0. The
			// clicked item is found through doneKeys and through the intent's id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context, 0, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			newRows.setOnClickPendingIntent(iCellHomework,
					pendingIntent);
			remoteViews.addView(ResourceIds.homeworkList, newRows);
			hwCursor.moveToNext();
			return key;
		}

		newRows.setViewVisibility(iCellHomework,
				View.INVISIBLE);
		newRows.setViewVisibility(iCellTitle, View.INVISIBLE);
		newRows.setViewVisibility(iCellInfo, View.INVISIBLE);
		newRows.setViewVisibility(iCellImage, View.INVISIBLE);
		return 0;
	}

	/**
	 * Marks done the item held in the slot named by a DONE_0 to DONE_9 action and clears that
	 * slot, so a repeated broadcast for the slot finds 0 until the next redraw. Returns whether
	 * the action was one of these ten.
	 */
	private boolean handleDoneAction(Context context, String sAction) {
		boolean result = false;
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_0".equals(sAction)) {
			releaseItem(doneKeys[0]);
			doneKeys[0] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_1".equals(sAction)) {
			releaseItem(doneKeys[1]);
			doneKeys[1] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_2".equals(sAction)) {
			releaseItem(doneKeys[2]);
			doneKeys[2] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_3".equals(sAction)) {
			releaseItem(doneKeys[3]);
			doneKeys[3] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_4".equals(sAction)) {
			releaseItem(doneKeys[4]);
			doneKeys[4] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_5".equals(sAction)) {
			releaseItem(doneKeys[5]);
			doneKeys[5] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_6".equals(sAction)) {
			releaseItem(doneKeys[6]);
			doneKeys[6] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_7".equals(sAction)) {
			releaseItem(doneKeys[7]);
			doneKeys[7] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_8".equals(sAction)) {
			releaseItem(doneKeys[8]);
			doneKeys[8] = 0;
			result = true;
		}
		if ("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_9".equals(sAction)) {
			releaseItem(doneKeys[9]);
			doneKeys[9] = 0;
			result = true;
		}
		return result;
	}

	/**
	 * Marks one item done through the shared database, which must already be assigned. A value of
	 * 0 is ignored, and the flag is set only when the lookup returns exactly one row, so an
	 * unknown id changes nothing.
	 */
	private void releaseItem(long val) {
		if (val != 0) {
			// we have the key: only if one item with this key
			hwc1 = database.getHuiswerkDetail(val);
			if (hwc1.getCount() == 1) {
				database.updateHuiswerkKlaar(hwc1.getId(), 1);
			}
			hwc1.close();
		}
	}

	/**
	 * Builds the list layout from the preferences and the shared database, and closes the database
	 * before returning; callers must not use it afterwards.
	 */
	private RemoteViews buildViews(Context context) {
		RemoteViews remoteViews = new RemoteViews(context
				.getPackageName(), LayoutRes.widgetHuiswerk);

		// get the preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		transparent = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		hideOld = prefs.getBoolean("HW_PREF_HIDEOLD", false);
		theme = prefs.getString("HW_PREF_THEME_WIDGET", "2");
		// Theme "1" shows the light background and frame with black text; any other value,
		// including the default "2", shows the dark ones with white text.
		if (theme.equalsIgnoreCase("1")) {
			darkTheme = true;
		} else {
			darkTheme = false;
		}
		remoteViews.removeAllViews(ResourceIds.homeworkList);
		if (darkTheme) {
			int iBackGround = ResourceIds.backgroundLight;
			remoteViews.setViewVisibility(iBackGround, View.VISIBLE);
			remoteViews.setViewVisibility(ResourceIds.frameLight,
					View.VISIBLE);
			remoteViews.setViewVisibility(ResourceIds.backgroundDark,
					View.INVISIBLE);
			remoteViews.setViewVisibility(ResourceIds.frameDark,
					View.INVISIBLE);
			textColor = 0xff000000;
			int iTrans = HomeWorkUtils.getTransparencyAlpha(context);
			int iRGB = 0xff;
			// Only the alpha from the transparency setting varies. The background is white here
			// and grey 34,34,34 in the other branch, where an alpha of 128 gives 0x80222222.
			remoteViews.setInt(iBackGround, "setBackgroundColor", Color.argb(
					iTrans, iRGB, iRGB, iRGB));
		} else {
			int iBackGround = ResourceIds.backgroundDark;
			remoteViews.setViewVisibility(iBackGround, View.VISIBLE);
			remoteViews.setViewVisibility(ResourceIds.frameDark,
					View.VISIBLE);
			remoteViews.setViewVisibility(ResourceIds.backgroundLight,
					View.INVISIBLE);
			remoteViews.setViewVisibility(ResourceIds.frameLight,
					View.INVISIBLE);
			textColor = 0xffffffff;
			int iTrans = HomeWorkUtils.getTransparencyAlpha(context);
			int iRGB = 34;
			remoteViews.setInt(iBackGround, "setBackgroundColor", Color.argb(
					iTrans, iRGB, iRGB, iRGB));
		}
		// hide the background image
		remoteViews.setViewVisibility(ResourceIds.backgroundImage,
				View.INVISIBLE);
		calendar = Calendar.getInstance();
		// today as a date key
		int minDate = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH)
				* 100 + calendar.get(Calendar.DAY_OF_MONTH);
		// get the list of homework
		hwCursor = database
				.getHomeworkSorted(HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder.datum);
		// With the hide-old preference on, items dated before today are passed over before any row
		// is drawn.
		if (hideOld) {
			while (!hwCursor.isAfterLast() && hwCursor.getDatum() < minDate)
				hwCursor.moveToNext();
		}
		// reset the last date shown
		latestDate = 0;
		String doneAction;
		int i = 0;
		// max 10 records per page
		for (i = 0; i < 10; i++) {
			doneAction = "alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.DONE_"
					+ String.valueOf(i);
			doneKeys[i] = addItemRows(context, remoteViews, doneAction);
			if (doneKeys[i] == 0)
				break;
		}
		hwCursor.close();
		// i is 0 only when the first addItemRows call found no open item, so the list shows the
		// no-homework message instead.
		if (i == 0) {
			// no homework: add message
			remoteViews.removeAllViews(ResourceIds.homeworkList);
			RemoteViews newRows = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetHuiswerkEmpty);
			newRows.setTextViewText(ResourceIds.emptyText, context
					.getString(StringResourceIds.noHomework)
					+ "");
			remoteViews.addView(ResourceIds.homeworkList, newRows);
		}
		// Start screen for a tap on the list: 0 menu, 1 homework (the default), 3 day, 4 week; 2
		// and any other value open the menu.
		int iStartScherm = prefs.getInt("HW_PREF_STARTSCHERM_4X4HW", 1);
		Intent stdintent = new Intent(context, HuisWerkMain.class);
		switch (iStartScherm) {
		case 0:
			stdintent.setAction("HW_PREF_STARTSCHERM_MENU");
			break;
		case 1:
			stdintent.setAction("HW_PREF_STARTSCHERM_HUISWERK");
			break;
		case 3:
			stdintent.setAction("HW_PREF_STARTSCHERM_DAG");
			break;
		case 4:
			stdintent.setAction("HW_PREF_STARTSCHERM_WEEK");
			break;
		default:
			stdintent.setAction("HW_PREF_STARTSCHERM_MENU");
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				stdintent, PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(ResourceIds.homeworkList,
				pendingIntent);

		database.close();
		return remoteViews;
	}

}
