package alsavia.huiswerk.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Calendar;

/**
 * Factory class that builds the 4x4 widget: one row per day,
 * with a cell for every hour between the first and last hour
 * that has a lesson. The week starts at the configured first
 * day of the week.
 */
class HomeworkWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * These fields are static, so every factory instance shares the grid last loaded by
	 * onDataSetChanged.
	 */
	public static Calendar selectedDay;
	public static HuiswerkDbHelper database;
	public static DayEntry[][] cells;
	public static int numHours;
	public static int numDays;
	public static int firstHour, lastHour;
	private Context context = null;
	private int appWidgetId;

	private void loadData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		numDays = preferences.getInt("HW_PREF_NUMDAYS", 5);
		numHours = preferences.getInt("HW_PREF_NUMHOURS", 10);

		database = new HuiswerkDbHelper(context, false);
		if (!SchoolDays.isLoaded()) {
			SchoolDays.loadHolidays(database);
		}
		selectedDay = Calendar.getInstance();
		int newFirstDay = database.loadFirstDayOfWeek(context);
		database.close();
		int currentDay = selectedDay.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs 1 (Sunday) to 7. If today lies within the numDays days starting at this
		// week's first day, the grid steps back to that first day. Otherwise it jumps forward to
		// next week's first day. With numDays 5 and Monday first, Wednesday goes back 2 days and
		// Saturday goes forward 2.
		if (newFirstDay > currentDay) {
			// move forward when this leads to shorter or
			// equal jump otherwise backwards
			if (newFirstDay - currentDay <= (7 - numDays)) {
				while (currentDay != newFirstDay) {
					selectedDay.add(Calendar.DAY_OF_MONTH, 1);
					currentDay = selectedDay.get(Calendar.DAY_OF_WEEK); 
				}
			} else {
				while (currentDay != newFirstDay) {
					selectedDay.add(Calendar.DAY_OF_MONTH, -1);
					currentDay = selectedDay.get(Calendar.DAY_OF_WEEK); 
				}
			}
		}
		// Both loops end on newFirstDay, so at most one of these two blocks moves the day.
		if (newFirstDay < currentDay) {
			// move forward when this leads to shorter or
			// equal jump otherwise backwards
			if ((currentDay - newFirstDay) >= numDays) {
				while (currentDay != newFirstDay) {
					selectedDay.add(Calendar.DAY_OF_MONTH, 1);
					currentDay = selectedDay.get(Calendar.DAY_OF_WEEK); 
				}
			} else {
				while (currentDay != newFirstDay) {
					selectedDay.add(Calendar.DAY_OF_MONTH, -1);
					currentDay = selectedDay.get(Calendar.DAY_OF_WEEK); 
				}
			}
		}
		Calendar firstDay = (Calendar) selectedDay.clone();
		// cells is indexed [day][hour] and must span at least numDays by numHours.
		cells = HomeWorkUtils.buildWeekGrid(context, database, firstDay);

		Calendar dayDate = (Calendar) selectedDay.clone();
		cells = HomeWorkUtils.loadWeekData(context, database, dayDate, cells);

		// now find the first and last hour that have a lesson
		firstHour = numHours;
		for (int j = 0; j < numDays; j++) {
			for (int i = 0; i < numHours; i++) {
				if (cells[j][i].hasLesson) {
					if (i < firstHour) {
						firstHour = i;
					}
				}
			}
		}
		lastHour = 0;
		for (int j = 0; j < numDays; j++) {
			for (int i = 0; i < numHours; i++) {
				if (cells[j][i].hasLesson) {
					if (i > lastHour) {
						lastHour = i;
					}
				}
			}
		}
	}

	/**
	 * Add a new row to the layout for drawing one day
	 * @param context the app context
	 * @param widget the widget layout that we manipulate
	 * @param day the day to build the row for
	 */
	private void buildDayRow(Context context, RemoteViews widget, int day) {
		// we start with 1 view that will contain the next cell views
		RemoteViews row = new RemoteViews(context.getPackageName(), LayoutRes.dayRow);
		widget.addView(ResourceIds.widgetDays, row);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomeworkWidgetFactory.this.context);
		// Value 2 and unknown values open the menu, the same as 0.
		final int startScherm = preferences.getInt("HW_PREF_STARTSCHERM_4X4", 4);
		Intent clickIntent = new Intent(HomeworkWidgetFactory.this.context, HuisWerkMain.class);
		switch (startScherm) {
		case 0:
			clickIntent.setAction("HW_PREF_STARTSCHERM_MENU");
			break;
		case 1:
			clickIntent.setAction("HW_PREF_STARTSCHERM_HUISWERK");
			break;
		case 3:
			clickIntent.setAction("HW_PREF_STARTSCHERM_DAG");
			break;
		case 4:
			clickIntent.setAction("HW_PREF_STARTSCHERM_WEEK");
			break;
		default:
			clickIntent.setAction("HW_PREF_STARTSCHERM_MENU");
			break;
		}
		// Every row uses request code 0 with the same intent, so all rows share one PendingIntent.
		// FLAG_IMMUTABLE is required by recent Android versions.
		PendingIntent pi = PendingIntent.getActivity(HomeworkWidgetFactory.this.context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE);
		row.setOnClickPendingIntent(ResourceIds.dayRowCells, pi);  

		// A row flagged by its first cell shows the day name as letters instead of lessons.
		if (cells[day][0].hasDayText) {
			buildVerticalText(context, row, day);
		} else {
			for (int hour = firstHour; hour <= HomeworkWidgetFactory.lastHour; hour++) {
				buildCell(context, row, day, hour);
			}
		}
	}

	/**
	 * Add a new cell to the row, the cell will display when needed,
	 * otherwise it is collapsed automatically by the layout mechanism.
	 * @param context the app context
	 * @param row the day row layout that we manipulate
	 * @param day the day to build the cell for
	 * @param hour the hour to build the row for
	 */
	private void buildCell(Context context, RemoteViews row, int day, int hour) {
		RemoteViews cell = new RemoteViews(context.getPackageName(), LayoutRes.cell);
		int lwColor = ResourceIds.cellColor;
		int lwMark = ResourceIds.cellMark;
		int lwTimeStart = ResourceIds.cellTimeStart;
		int lwSubject = ResourceIds.cellSubject;
		int lwGrade= ResourceIds.cellGrade;
		int lwTimeEnd= ResourceIds.cellTimeEnd;

		// set defaults
		cell.setTextViewText(lwTimeStart, "");
		cell.setTextViewText(lwSubject, "");
		cell.setTextViewText(lwGrade, "");
		cell.setTextViewText(lwTimeEnd, "");
		cell.setImageViewResource(lwMark, 0);
		DayEntry cellDay = cells[day][hour];
		if (cellDay.hasLesson) {
			// Vacation cells always use black text on white.
			int txtColor = 0xFF000000;
			if (!cellDay.isVacation) txtColor = HomeWorkUtils.getContrastTextColor(cellDay.color);
			cell.setInt(lwColor, "setBackgroundColor", cells[day][hour].color);
			cellDay = cells[day][hour];
			int majorHour = cellDay.startTime;
			int majorEndHour = cellDay.endTime;
			String br = HomeWorkUtils.formatTimeLocalized(context, majorHour);
			cell.setTextViewText(lwTimeStart, new StringBuilder().append(br));
			cell.setTextColor(lwTimeStart, txtColor);
			br = HomeWorkUtils.formatTimeLocalized(context, majorEndHour);
			cell.setTextViewText(lwTimeEnd, new StringBuilder().append(br));
			cell.setTextColor(lwTimeEnd, txtColor);
			cellDay = cells[day][hour];
			if (!cellDay.isVacation) {
				if (cells[day][hour].changed) {
					cell.setTextViewText(lwSubject, "*" + cells[day][hour].subjectShort);
				} else {
					cell.setTextViewText(lwSubject, new StringBuilder().append(cells[day][hour].subjectShort));
				}
				cell.setTextColor(lwSubject, txtColor);
				cell.setTextViewText(lwGrade, new StringBuilder().append(cells[day][hour].room));
				cell.setTextColor(lwGrade, txtColor);
				if (!cells[day][hour].done) {
					cell.setImageViewResource(lwMark, DrawableIds.homeworkIcon);
				}
				// Set after the homework icon, so a test replaces it.
				if (cells[day][hour].isTest) {
					cell.setImageViewResource(lwMark, DrawableIds.testIcon);
				}
			} else {
				cell.setInt(lwColor, "setBackgroundColor", 0xFFFFFFFF);
				cell.setTextViewText(lwSubject, context.getString(StringResourceIds.holiday));
				cell.setTextColor(lwSubject, 0xFF000000);
				cell.setTextViewText(lwGrade, ":-)");
				cell.setTextColor(lwGrade, 0xFF000000);
				cell.setTextColor(lwTimeStart, 0xFF000000);
				cell.setTextColor(lwTimeEnd, 0xFF000000);
			}
		}
		row.addView(ResourceIds.dayRowCells, cell);
	}

	/**
	 * Write the day name vertically into the row, one letter per view.
	 */
	private void buildVerticalText(Context context, RemoteViews row, int day) {
		// Adds one view for each character of the day name, stacked down the row.
		for(int j = 0; j < cells[day][0].dayText.length(); j++) {
			RemoteViews cell = new RemoteViews(context.getPackageName(), LayoutRes.verticalText);
			int lwDayName = ResourceIds.verticalTextLetter;
			cell.setTextViewText(lwDayName, cells[day][0].dayText.substring(j, j + 1));
			cell.setTextColor(lwDayName, 0xFFFF0000);
			row.addView(ResourceIds.dayRowCells, cell);
		}
	}

	public HomeworkWidgetFactory(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getCount()
	 */
	@Override
	public int getCount() {
		// The whole grid is a single item.
		return 1;
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getLoadingView()
	 */
	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getViewAt(int)
	 */
	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = null;
		// For numDays outside 1..7 no layout matches.
		if (HomeworkWidgetFactory.numDays == 7) {
			rv = new RemoteViews(context.getPackageName(), LayoutRes.widget7);
		}
		if (HomeworkWidgetFactory.numDays == 6) {
			rv = new RemoteViews(context.getPackageName(), LayoutRes.widget6);
		}
		if (HomeworkWidgetFactory.numDays == 5) {
			rv = new RemoteViews(context.getPackageName(), LayoutRes.widget5);
		}
		if (HomeworkWidgetFactory.numDays == 4) {
			rv = new RemoteViews(context.getPackageName(), LayoutRes.widget4);
		}
		if (HomeworkWidgetFactory.numDays == 3) {
			rv = new RemoteViews(context.getPackageName(), LayoutRes.widget3);
		}
		if (HomeworkWidgetFactory.numDays == 2) {
			rv = new RemoteViews(context.getPackageName(), LayoutRes.widget2);
		}
		if (HomeworkWidgetFactory.numDays == 1) {
			rv = new RemoteViews(context.getPackageName(), LayoutRes.widget1);
		}

		// fill the widget
		for (int j = 0; j < HomeworkWidgetFactory.numDays; j++) {
			buildDayRow(context, rv, j);
		}
		return rv;
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#onCreate()
	 */
	@Override
	public void onCreate() {
	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#onDataSetChanged()
	 */
	@Override
	public void onDataSetChanged() {
		// load the data into the main grid
		loadData();

	}

	/* (non-Javadoc)
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#onDestroy()
	 */
	@Override
	public void onDestroy() {
	}

}
