/*
 * Draws a week widget with three parts: a header naming the week and month, one day-header row for
 * each of 1 to 7 days, and a scrolling list filled by WeekWidgetService. buildViews picks the
 * layout for the configured day count and moves a calendar to the first shown day. It then has
 * HomeWorkUtils.buildWeekGrid fill the static dayGrid, adds the day rows through addDayRow, and
 * schedules a REFRESH alarm for just after midnight. That alarm, or an options change, reaches
 * onReceive, which reruns onUpdate for every instance and tells each list to reload.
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
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x4WeekScroll extends AppWidgetProvider {

	public static boolean transparent;
	public static boolean darkTheme;
	public static int textColor = 0xffffffff;
	public static String theme;
	/**
	 * Day count from preferences, read by buildViews. It selects the layout and sets how many
	 * times addDayRow is called.
	 */
	public static int numDays;

	/**
	 * Filled by buildWeekGrid for the shown days; addDayRow reads only element [i][0] of row i.
	 */
	public static DayEntry[][] dayGrid;

	/**
	 * Adds the header for day rowType, shown as the weekday name, a dash and the day of month.
	 * dayGrid must already hold at least rowType + 1 rows.
	 */
	private void addDayRow(Context context, RemoteViews remoteViews, int rowType) {
		RemoteViews rvDataDayRow = new RemoteViews(context.getPackageName(),
				LayoutRes.widgetWeekDayRow);
		// for each cell, fill in the data
		String weekDayHeader = HomeWorkUtils.getWeekdayString(context,
				dayGrid[rowType][0].weekDay)
				+ String.format("-%d", dayGrid[rowType][0].dayOfMonth);
		int iWeekDayCell = ResourceIds.weekDayText;
		rvDataDayRow.setTextViewText(iWeekDayCell, weekDayHeader + "");
		rvDataDayRow.setTextColor(iWeekDayCell, textColor);
		// show the weekday in red if today
		Calendar c = Calendar.getInstance();
		// Only the day of month is compared with today's; a match draws the weekday in red instead
		// of the theme colour.
		Integer today = Integer.valueOf(c.get(Calendar.DAY_OF_MONTH));
		if (today.intValue() == dayGrid[rowType][0].dayOfMonth) {
			rvDataDayRow.setTextColor(iWeekDayCell, 0xffff0000);
		}
		// add it into remoteviews
		remoteViews.addView(ResourceIds.weekDayList, rvDataDayRow);
	}

	private RemoteViews buildViews(Context context) {

		RemoteViews remoteViews;
		// get the preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		transparent = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		theme = prefs.getString("HW_PREF_THEME_WIDGET", "2");
		// how many days
		numDays = prefs.getInt("HW_PREF_NUMDAYS", 5);
		switch (numDays) {
		case 1:
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetWeek1);
			break;
		case 2:
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetWeek2);
			break;
		case 3:
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetWeek3);
			break;
		case 4:
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetWeek4);
			break;
		case 5:
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetWeek5);
			break;
		case 6:
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetWeek6);
			break;
		case 7:
			remoteViews = new RemoteViews(context.getPackageName(),
					LayoutRes.widgetWeek7);
			break;
		default:
			remoteViews = null;
		}
		remoteViews
				.removeAllViews(ResourceIds.weekHeader);
		remoteViews
				.removeAllViews(ResourceIds.weekDayList);
		// Theme "1" gives the light background with black text; any other value gives the dark one
		// with white text.
		if (theme.equalsIgnoreCase("1")) {
			darkTheme = true;
		} else {
			darkTheme = false;
		}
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
		HuiswerkDbHelper database = new HuiswerkDbHelper(context, false);
		// Holidays are loaded into SchoolDays only if they are not loaded yet, using the helper
		// opened just above.
		if (!SchoolDays.isLoaded())
			SchoolDays.loadHolidays(database);
		Calendar cal1 = Calendar.getInstance();
		int eersteDagVdWeek = database.loadFirstDayOfWeek(context);

		//
		// FIND THE FIRST DATE OF THE DESIRED LIST
		//
		// if first day of the week > current day, go forward or backward
		// until it fits
		int iDag = cal1.get(Calendar.DAY_OF_WEEK);
		// First day later in the week than today: move forward when the gap is at most 7 -
		// numDays, otherwise go back. With numDays 5, first day 2 (Monday) and today 1 (Sunday),
		// the gap 1 is at most 2, so the start moves forward one day.
		if (eersteDagVdWeek > iDag)
			if ((eersteDagVdWeek - iDag) <= (7 - numDays)) {
				// go fwd
				while (iDag != eersteDagVdWeek) {
					cal1.add(Calendar.DAY_OF_MONTH, 1);
					iDag = cal1.get(Calendar.DAY_OF_WEEK);
				}
			} else {
				// go back until iDag == eersteDagVdWeek
				while (iDag != eersteDagVdWeek) {
					cal1.add(Calendar.DAY_OF_MONTH, -1);
					iDag = cal1.get(Calendar.DAY_OF_WEEK);
				}
			}
		// if first day of the week < current day, go forward or backward
		// until it fits
		if (eersteDagVdWeek < iDag) {
			// First day earlier than today: move to the coming week when today is at or past the
			// last shown day, otherwise go back to this week's start. With first day 2 and numDays
			// 5, today 7 gives 5 >= 5 and moves forward two days; today 4 gives 2 and moves back
			// two days.
			if ((iDag - eersteDagVdWeek) >= numDays) {
				// go fwd
				while (iDag != eersteDagVdWeek) {
					cal1.add(Calendar.DAY_OF_MONTH, 1);
					iDag = cal1.get(Calendar.DAY_OF_WEEK);
				}
			} else {
				// go back until iDag == eersteDagVdWeek
				while (iDag != eersteDagVdWeek) {
					cal1.add(Calendar.DAY_OF_MONTH, -1);
					iDag = cal1.get(Calendar.DAY_OF_WEEK);
				}
			}
		}

		// OK, cal1 has eersteDagWeek as its first date
		Date d = new Date(cal1.get(Calendar.YEAR) - 1900,
				cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
		// The week number is the WEEK_OF_YEAR of the first shown day under the default locale's
		// Calendar, followed by that day's month name.
		String week = context.getString(StringResourceIds.weekLabel)
				+ String.format(" %d",
						Integer.valueOf(cal1.get(Calendar.WEEK_OF_YEAR)))
				+ HomeWorkUtils.formatDate(" (MMMM)", d);
		// header view
		RemoteViews rvHeader = new RemoteViews(context
				.getPackageName(), LayoutRes.widgetHeader);
		int iHeaderCell = ResourceIds.headerText;
		rvHeader.setImageViewResource(ResourceIds.headerIcon,
				DrawableIds.widgetIcon);
		rvHeader.setTextViewText(iHeaderCell, week + "");
		rvHeader.setTextColor(iHeaderCell, textColor);
		remoteViews.addView(ResourceIds.weekHeader, rvHeader);
		// Built after cal1 has moved to the first shown day. The database is closed right after,
		// so addDayRow works from dayGrid alone.
		dayGrid = HomeWorkUtils.buildWeekGrid(context, database, cal1);
		database.close();
		for (int i = 0; i < numDays; i++) {
			addDayRow(context, remoteViews, i);
		}

		// SCHEDULE AN ALARM TO TRIGGER THIS WIDGET LATER

		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Daily redraw via a REFRESH broadcast back to this provider. The action and request code
		// are the same each time, so AlarmManager.set replaces any earlier alarm rather than
		// adding one.
		Intent nextIntent = new Intent(context,
				HuisWerkWidget4x4WeekScroll.class);
		nextIntent.setAction("alsavia.huiswerk.HuisWerkWidget4x4WeekScroll.REFRESH");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				nextIntent, PendingIntent.FLAG_IMMUTABLE);

		Calendar tomorrow = Calendar.getInstance();
		Integer jaar = Integer.valueOf(tomorrow.get(Calendar.YEAR));
		Integer maand = Integer.valueOf(tomorrow.get(Calendar.MONTH));
		Integer dag = Integer
				.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH));
		// Today at 00:00:05 moved on one day, which is five seconds past the coming midnight. RTC
		// does not wake a sleeping device, so the broadcast may arrive later.
		tomorrow.set(jaar.intValue(), maand.intValue(), dag.intValue(), 0, 0, 5);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		mgr.set(AlarmManager.RTC, tomorrow.getTimeInMillis(), pendingIntent);

		return remoteViews;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("alsavia.huiswerk",
				"HuisWerkWidget4x4WeekScroll::onReceive() "
						+ intent.getAction().toString());
		// Only options changes and the REFRESH alarm are handled here; all other broadcasts,
		// including standard updates, go to the base provider. Options changes therefore never
		// reach onAppWidgetOptionsChanged.
		if (!AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent
				.getAction())
				&& !"alsavia.huiswerk.HuisWerkWidget4x4WeekScroll.REFRESH".equals(intent.getAction())) {
			super.onReceive(context, intent);
			return;
		}
		ComponentName thisWidget = new ComponentName(
				context.getApplicationContext(),
				HuisWerkWidget4x4WeekScroll.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context.getApplicationContext());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		// onUpdate rebuilds every instance and reschedules the alarm. The loop then makes each
		// instance's list fetch its items again from the service.
		onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			Log.d("alsavia.huiswerk",
					"HuisWerkWidget4x4WeekScroll: notifyAppWidgetViewDataChanged");
			AppWidgetManager.getInstance(context)
					.notifyAppWidgetViewDataChanged(appWidgetId,
							ResourceIds.weekList);
		}
	}

	/**
	 * Each instance gets its own buildViews result, its list bound to WeekWidgetService, and a tap
	 * handler on the day headers.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Get all ids
		for (int i = 0; i < appWidgetIds.length; i++) {
			// build the remoteviews
			RemoteViews remoteViews = buildViews(context);
			// add the collection service intent
			Intent serviceIntent = new Intent(context, WeekWidgetService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// The intent's own URI is set as its data so intents for different widget ids differ
			// there; extras alone do not make intents unequal under Intent.filterEquals.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			remoteViews.setRemoteAdapter(ResourceIds.weekList, serviceIntent);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Start screen for a tap: 0 menu, 1 homework, 3 day, 4 week, anything else the menu;
			// the default 4 opens the week screen.
			int iStartScherm = prefs.getInt(
					"HW_PREF_STARTSCHERM_4X4", 4);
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
			// attach an on-click listener to the day list
			remoteViews.setOnClickPendingIntent(ResourceIds.weekDayList,
					pendingIntent);
			// Tell the AppWidgetManager to perform an update on the current
			// app widget
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
