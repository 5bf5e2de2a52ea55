/*
 * Builds the content of a home-screen widget that lists the lessons of the next school day still
 * to come, with flags for open homework and tests. refreshWidget opens the database and checks the
 * stored release code against the installed version code. It then either shows the bare layout or
 * calls buildViews. buildViews scans forward from today for the first non-holiday day with lessons
 * left and fills 21 hour slots from two lesson cursors and the homework per subject. It adds a
 * header and one addRow call per filled slot, then sets an RTC alarm whose REFRESH broadcast
 * reaches onReceive and rebuilds the widget. buildViews and addRow share their state through the
 * static fields, above all iFirst, calendar, slots and iRow.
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
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

/**
 * The static fields are written by buildViews and read or advanced by addRow, so one build must
 * finish before another starts.
 */
public class HuisWerkWidget4x1 extends AppWidgetProvider {
	public static HuiswerkDbHelper database;
	public static Calendar calendar;
	public static HuiswerkDbHelper.RoosterLesCursor huidigDag;
	public static HuiswerkDbHelper.RoosterLesCursor huidigRooster;
	public static HuiswerkDbHelper.HuiswerkToetsCursor vakDag;

	/**
	 * Indexed directly by the lesson hour from getUur, so every stored hour must lie in 0 to 20.
	 */
	public static LessonSlot slots[];
	public static String sTheme;
	public static Integer iRoosterDag = 0;
	/**
	 * Current time as hours*100+minutes; 9:05 gives 905, which is compared with lesson end times
	 * in the same form.
	 */
	public static Integer iNu = 0;
	/**
	 * Next slot index for addRow to render; any value above 20 means no rows are left.
	 */
	public static Integer iFirst = 0;
	public static boolean bAutoupdate = false;
	public static boolean bTransparant = false;
	public static boolean bDark = false;
	public static int iTextColor = Color.WHITE;
	/**
	 * Row counter; its parity picks the even or odd row layout, so rows alternate.
	 */
	public static int iRow = 0;

	/**
	 * Inner, non-static class, so instances need an enclosing widget instance, which buildViews
	 * provides.
	 */
	public class LessonSlot {
		public boolean bFilled;
		public boolean bToets;
		public int iSlot;
		/**
		 * Begin and end times use the same hours*100+minutes form as iNu.
		 */
		public int iBegin;
		public int iEinde;
		public String sVak;
		public String sOmschrijving;
		public boolean bAllDone;
		public boolean bImportant;
		public int iColor;
		public long lVakId;
		public boolean bVrij;

		LessonSlot(boolean bFilledP, boolean bToetsP, int iSlotP, int iBeginP,
				int iEindeP, String sVakP, String sOmschrijvingP, boolean bAllDoneP,
				boolean bImportantP, int iColorP, long lVakIdP,
				boolean bVrijP) {
			bFilled = bFilledP;
			bToets = bToetsP;
			iSlot = iSlotP;
			iBegin = iBeginP;
			iEinde = iEindeP;
			sVak = sVakP;
			sOmschrijving = sOmschrijvingP;
			bAllDone = bAllDoneP;
			bImportant = bImportantP;
			iColor = iColorP;
			lVakId = lVakIdP;
			bVrij = bVrijP;
		}
	}

	public AlarmManager manager;

	@Override
	public void onUpdate(Context context, AppWidgetManager manager,
			int[] intArray) {
		// The widget ids are ignored; refreshWidget updates every instance through the provider's
		// ComponentName.
		refreshWidget(context);
	}

	@SuppressWarnings("deprecation")
	public void refreshWidget(Context context) {
		RemoteViews viewsRemote;

		HomeWorkUtils.init(context);
		database = new HuiswerkDbHelper(context, false);
		int iRelCode = database.getOrInitRelCode();
		int currentVersion = 0;
		try {
			PackageInfo pInfo = context
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							context.getApplicationContext().getApplicationInfo().packageName,
							0);
			// versionCode is deprecated, hence the suppression; if the lookup fails,
			// currentVersion stays 0.
			currentVersion = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// While the stored release code is below the installed version code, the widget gets the
		// plain layout and no lesson data is read.
		if (iRelCode < currentVersion) {
			viewsRemote = new RemoteViews(context.getPackageName(),
					LayoutRes.layoutWidget);
		} else {
			// Runs before buildViews, which needs the helper still open; it is closed only after
			// the views are built.
			database.ensureFirstDayLoaded(context);
			viewsRemote = buildViews(context);
		}
		database.close();
		ComponentName cn = new ComponentName(
				context, HuisWerkWidget4x1.class);
		// Updating by ComponentName replaces the views of every placed instance of this provider.
		AppWidgetManager.getInstance(context)
				.updateAppWidget(cn, viewsRemote);
	}

	@SuppressWarnings("deprecation")
	private RemoteViews buildViews(Context context) {
		Date theDate;
		RemoteViews viewsRemote = new RemoteViews(context.getPackageName(),
				LayoutRes.layoutWidget);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		bAutoupdate = prefs.getBoolean("HW_PREF_AUTOUPDATE", true);
		bTransparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		sTheme = prefs.getString("HW_PREF_THEME_WIDGET", "2");
		// Theme "1" sets bDark, which later selects theme panel 1 with black text on a white
		// background.
		if (sTheme.equalsIgnoreCase("1")) {
			bDark = true;
		} else {
			bDark = false;
		}
		
		// Holidays must be loaded before any isHoliday call below.
		if (!SchoolDays.isLoaded()) {
			SchoolDays.loadHolidays(database);
		}
												
		//build the new views
		
		slots = new LessonSlot[21]; // lesson slots 0 to 20
		// Starts at the highest slot so the minimum found below can only lower it.
		iFirst = 20;
		// doorloop dagen tot een wel les op het rooster vandaag
		// haal zowel les aanwezig als huiswerk op
		boolean bGevonden = false; 
		calendar = Calendar.getInstance();
		iNu = (calendar.get(Calendar.HOUR_OF_DAY) * 100)
				+ calendar.get(Calendar.MINUTE);
		AbstractCursor rooster = database.getRoosterNamen();
		// With no roster names the scan is skipped, bGevonden stays false and today is used.
		if (rooster.getCount() > 0) {
			// Tries up to 200 consecutive days; calendar moves one day per pass and keeps today's
			// clock time, so after a break it points at the chosen day.
			for (int iTmpDate = 0; iTmpDate < 200; iTmpDate++) {
				if (!SchoolDays.isHoliday(calendar)) {
					// date as yyyy*10000 + month(0-based)*100 + day
					iRoosterDag = (calendar.get(Calendar.YEAR)*10000) + (calendar.get(Calendar.MONTH)*100) + calendar.get(Calendar.DAY_OF_MONTH);
					huidigDag = database.getRoosterLesForDay(iRoosterDag);
					huidigRooster = database.getRoosterLesForRoosterDay(iRoosterDag);
					if (huidigRooster.getCount() > 0 || huidigDag.getCount() > 0) {
						if (iTmpDate == 0) {
							// today: look for the first lesson that has not ended yet
							if (huidigDag.getCount() > 0) {
								// Walks to the first lesson whose end is after now; if all have
								// ended, the break leaves bGevonden false and the scan goes on
								// with the next day.
								while (bGevonden == false) {
									if (iNu < huidigDag.getEinde()) {
										// Keeps the lowest hour across both cursors as the first
										// row to show.
										if (huidigDag.getUur() < iFirst) {
											iFirst = huidigDag.getUur();
										}
										bGevonden = true;
									} else {
										if (huidigDag.isLast()) 
											break;
										huidigDag.moveToNext();
									}
								}
							}
							if (huidigRooster.getCount() > 0) {
								boolean bRoosterGevonden = false;
								while (bRoosterGevonden == false) {
									if (iNu < huidigRooster.getEinde()) {
										if (huidigRooster.getUur() < iFirst) {
											iFirst = huidigRooster.getUur();
										}
										bRoosterGevonden = true;
									} else {
										if (huidigRooster.isLast()) 
											break;
										huidigRooster.moveToNext();
									}
								}
								// A still-running roster entry is enough to choose today, even
								// when every day lesson has ended.
								if (bRoosterGevonden == true) {
									bGevonden = true;
								}
							}
						} else {
							// a later day: start at the first slot
							iFirst = 1;
							bGevonden = true;
						}
						if (bGevonden) {
							// Closed here because the break skips the closes below.
							huidigDag.close();
							huidigRooster.close();
							break;
						}
					}
					huidigDag.close();
					huidigRooster.close();
				}
				// Runs for holidays too, so holidays are skipped.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}		
		rooster.close();

		// Als er geen rooster is gevonden, neem huidige datum
		if (!bGevonden) {
			// With no day found in range, today is shown from slot 1.
			iFirst = 1;  //Default first task on first
			calendar = Calendar.getInstance();
			iRoosterDag = (calendar.get(Calendar.YEAR)*10000) + (calendar.get(Calendar.MONTH)*100) + calendar.get(Calendar.DAY_OF_MONTH);
		}

		
		
		    //Fill array of lessons slots and tasks active today
			for (int i = 0; i <= 20; i++) {
			// Resets all 21 slots; bAllDone starts true, so a slot with no homework gets no
			// not-done icon.
			slots[i] = new LessonSlot(false, false, 0, 0, 0, "", "", true,
					false, Color.WHITE, 0, false);
		}
		// On a holiday every slot stays empty and addRow adds no lesson rows, so only the header
		// shows.
		if (!SchoolDays.isHoliday(calendar)) {
			huidigDag = database.getRoosterLesForDay(iRoosterDag);
			while (!huidigDag.isAfterLast()) {
				int iSlot = huidigDag.getUur();
				// Day lessons are filled first; a roster entry on the same hour overwrites the
				// slot below.
				slots[iSlot].bFilled = true;
				slots[iSlot].iSlot = iSlot;
				slots[iSlot].iBegin = huidigDag.getBegin();
				slots[iSlot].iEinde = huidigDag.getEinde();
				slots[iSlot].sVak = huidigDag.getNaam();
				slots[iSlot].lVakId = huidigDag.getVakId();
				slots[iSlot].sOmschrijving = huidigDag.getLokaal();
				vakDag = database.getHuiswerkByDatumVak(iRoosterDag,
						huidigDag.getVakId());
				if (vakDag.getCount() > 0) {
					while (!vakDag.isAfterLast()) {
							// Any homework item with klaar other than 1 clears bAllDone, and any
							// item with toets 1 sets bImportant.
							if (vakDag.getKlaar() != 1) {
								slots[iSlot].bAllDone = false;
							} 
							if (vakDag.getToets() == 1) {
								slots[iSlot].bImportant = true;
							} 
						vakDag.moveToNext();
					}
				}
				vakDag.close();
				huidigDag.moveToNext();
			}
			huidigDag.close();
			huidigRooster = database.getRoosterLesForRoosterDay(iRoosterDag);
			while (!huidigRooster.isAfterLast()) {
				int iSlot = huidigRooster.getUur();
				slots[iSlot].bFilled = true;
				// Passed to formatLessonNumber, so roster rows can be numbered differently from
				// day lessons.
				slots[iSlot].bToets = true;
				slots[iSlot].iSlot = iSlot;
				slots[iSlot].iBegin = huidigRooster.getBegin();
				slots[iSlot].iEinde = huidigRooster.getEinde();
				slots[iSlot].sVak = huidigRooster.getNaam();
				slots[iSlot].lVakId = huidigRooster.getVakId();
				slots[iSlot].sOmschrijving = huidigRooster.getLokaal();
				// Reset because the slot may already hold flags from a day lesson at the same
				// hour.
				slots[iSlot].bAllDone = true;
				slots[iSlot].bImportant = false;
				// -99 marks a slot without lessons
				if (huidigRooster.getDag() == -99L) {
					slots[iSlot].bVrij = true;
				}
				vakDag = database.getHuiswerkByDatumVak(iRoosterDag,
						huidigRooster.getVakId());
				if (vakDag.getCount() > 0) {
					while (!vakDag.isAfterLast()) {
							if (vakDag.getKlaar() != 1) {
								slots[iSlot].bAllDone = false;
							} 
							if (vakDag.getToets() == 1) {
								slots[iSlot].bImportant = true;
							} 
						vakDag.moveToNext();
					}
				}
				vakDag.close();
				huidigRooster.moveToNext();
			}
			huidigRooster.close();
			
			for (int i = 0; i <= 20; i++) {
				// Subject colours are read only from release code 16 on; otherwise the subject
				// text stays white.
				if (slots[i].lVakId > 0 && (database.getRelCode() >= 16)) {
					HuiswerkDbHelper.VakInfoNewCursor vakInfo;
					vakInfo= database.getVakInfoNew(slots[i].lVakId);
					if (vakInfo.getCount() > 0) {
						slots[i].iColor= vakInfo.getKleur();
					}
					vakInfo.close();
				}
			}

		}

		//Build header		
		Integer iYear = iRoosterDag / 10000;
		// Splits the packed value again; the 0-based month suits the deprecated Date constructor,
		// which takes year-1900 and a 0-based month.
		Integer iMonth = (iRoosterDag % 10000) / 100;
		Integer iDay = iRoosterDag % 100;
		theDate = new Date (iYear-1900, iMonth, iDay);
		String sDate = HomeWorkUtils.formatDate("EEEE d MMMM", theDate);
		// Clears any children of the rows container in the layout before the header and rows are
		// added.
		viewsRemote.removeAllViews(ResourceIds.widgetRows);
		iRow = 0;
		if (bDark) {
			viewsRemote.setViewVisibility(ResourceIds.backgroundTheme1,
					View.VISIBLE);
			viewsRemote.setViewVisibility(ResourceIds.frameTheme1,
					View.VISIBLE);
			viewsRemote.setViewVisibility(ResourceIds.backgroundTheme2,
					View.INVISIBLE);
			viewsRemote.setViewVisibility(ResourceIds.frameTheme2,
					View.INVISIBLE);
			iTextColor = Color.BLACK;
			// Background alpha comes from the transparency setting, so both themes take the same
			// opacity.
			viewsRemote.setInt(ResourceIds.backgroundTheme1,
					"setBackgroundColor", Color.argb(
							HomeWorkUtils.getTransparencyAlpha(context), 255, 255, 255));
		} else {
			viewsRemote.setViewVisibility(ResourceIds.backgroundTheme2,
					View.VISIBLE);
			viewsRemote.setViewVisibility(ResourceIds.frameTheme2,
					View.VISIBLE);
			viewsRemote.setViewVisibility(ResourceIds.backgroundTheme1,
					View.INVISIBLE);
			viewsRemote.setViewVisibility(ResourceIds.frameTheme1,
					View.INVISIBLE);
			iTextColor = Color.WHITE;
			viewsRemote.setInt(ResourceIds.backgroundTheme2,
					"setBackgroundColor", Color.argb(
							HomeWorkUtils.getTransparencyAlpha(context), 34, 34, 34));
		}
		viewsRemote.setViewVisibility(ResourceIds.extraPanel,
				View.INVISIBLE);
		RemoteViews viewsRemoteRow = new RemoteViews(context.getPackageName(),
				LayoutRes.layoutHeader);
		viewsRemoteRow.setImageViewResource(
				ResourceIds.headerIcon, DrawableIds.iconHeader);
		viewsRemoteRow.setTextViewText(ResourceIds.headerDate,
				sDate);
		viewsRemoteRow.setTextColor(ResourceIds.headerDate,
				iTextColor);
		viewsRemote.addView(ResourceIds.widgetRows, viewsRemoteRow);

		//Fillfirst row
		addRow(context, viewsRemote);
		
		//Set timer for next task active
		if (bAutoupdate)
		{
			// No alarm when the first row used the last filled slot or no slot was filled, because
			// iFirst is then past 20.
			if (iFirst <= 20) {
				Calendar calNow = Calendar.getInstance();
				// Sets the alarm only when that end time is still ahead; a lesson ending at 10:15
				// gives a refresh at 10:15, which drops that lesson.
				if (calendar.after(calNow)) {
					manager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent alarmIntent = new Intent(context,
							HuisWerkWidget4x1.class);
		            alarmIntent.setAction("alsavia.huiswerk.HuisWerkWidget4x1.REFRESH");
		            
				    // The same action and request code 0 match the earlier PendingIntent, so this
				    // set replaces the alarm that was already pending.
				    PendingIntent pending = PendingIntent.getBroadcast(context, 0,alarmIntent, PendingIntent.FLAG_IMMUTABLE);
					// RTC does not wake the device; a pending refresh fires once the device is
					// awake.
					manager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pending);
				}
			}	
		}
		
		//fill remaining rows
		while (iFirst <= 20) {
			addRow(context, viewsRemote);
		}

		//Set activity to start up
		int iStartScherm = prefs.getInt("HW_PREF_STARTSCHERM_4X1", 4);
		final Intent intentStart = new Intent(context, HuisWerkMain.class);
		switch (iStartScherm) {
			case 4: 
				intentStart.setAction("HW_PREF_STARTSCHERM_WEEK");
				break;
			case 3: 
				intentStart.setAction("HW_PREF_STARTSCHERM_DAG");
				break;
			case 1: 
				intentStart.setAction("HW_PREF_STARTSCHERM_HUISWERK");
				break;
			case 0: 
				intentStart.setAction("HW_PREF_STARTSCHERM_MENU");
				break;
			default: {
				intentStart.setAction("HW_PREF_STARTSCHERM_MENU");
			}
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intentStart, PendingIntent.FLAG_IMMUTABLE);
		
		// Tapping anywhere in the rows container opens the main activity with the chosen action.
		viewsRemote.setOnClickPendingIntent(ResourceIds.widgetRows,
				pendingIntent);

		
		return viewsRemote;
	}

	/**
	 * Skips empty slots from iFirst, renders the next filled slot and then moves past it; if none
	 * is left, no row is added. It also moves calendar's clock to the shown lesson's end time.
	 */
	private void addRow(Context context, RemoteViews viewsRemote) {
		RemoteViews viewsRemoteRow;

		if ((iRow%2)==0) {
			viewsRemoteRow = new RemoteViews(context.getPackageName(),
					LayoutRes.layoutRowEven);
		} else {
			viewsRemoteRow = new RemoteViews(context.getPackageName(),
					LayoutRes.layoutRowOdd);
		}
		// Fields are blanked first, because only some of them are set below.
		viewsRemoteRow.setTextViewText(ResourceIds.lessonNumber, "");
		viewsRemoteRow.setTextViewText(ResourceIds.lessonTime, "");
		viewsRemoteRow.setTextViewText(ResourceIds.lessonSubject, "");
		viewsRemoteRow.setTextViewText(ResourceIds.lessonDescription, "");
		// Resource id 0 leaves the image view without a drawable until a flag sets one.
		viewsRemoteRow.setImageViewResource(ResourceIds.iconNotDone, 0);
		viewsRemoteRow.setImageViewResource(ResourceIds.iconImportant, 0);

		// skip empty slots
		while (iFirst <= 20 && !slots[iFirst].bFilled) {
			iFirst++;
		}

		// Fill row with results from day
		if (iFirst <= 20) {
			if (slots[iFirst].bFilled)
			{
				int iBegin = slots[iFirst].iBegin;
				int iEinde = slots[iFirst].iEinde;
				// Only the time of day changes; the date stays the one buildViews picked.
				calendar.set(Calendar.HOUR_OF_DAY, iEinde/100);
				calendar.set(Calendar.MINUTE, iEinde%100);
				calendar.set(Calendar.SECOND, 0);
				String sLes = HomeWorkUtils.formatLessonNumber(slots[iFirst].iSlot, slots[iFirst].bToets);
				viewsRemoteRow.setTextViewText(ResourceIds.lessonNumber, sLes);
				viewsRemoteRow.setTextColor(ResourceIds.lessonNumber, iTextColor);
				String sTijd =HomeWorkUtils.formatTimeLocalized(context, iBegin) + "/" +HomeWorkUtils.formatTimeLocalized(context, iEinde);
			    viewsRemoteRow.setTextViewText(ResourceIds.lessonTime, sTijd);
				viewsRemoteRow.setTextColor(ResourceIds.lessonTime, iTextColor);
				
				if (!slots[iFirst].bVrij) {
					viewsRemoteRow.setTextViewText(ResourceIds.lessonSubject, slots[iFirst].sVak);
					// The subject takes its stored colour, while other text follows the theme
					// colour.
					viewsRemoteRow.setTextColor(ResourceIds.lessonSubject, slots[iFirst].iColor);
					viewsRemoteRow.setTextViewText(ResourceIds.lessonDescription, slots[iFirst].sOmschrijving);
					viewsRemoteRow.setTextColor(ResourceIds.lessonDescription, iTextColor);
					if (!slots[iFirst].bAllDone) {
						viewsRemoteRow.setImageViewResource(ResourceIds.iconNotDone, DrawableIds.iconNotDone);
					}
					if (slots[iFirst].bImportant) {
						viewsRemoteRow.setImageViewResource(ResourceIds.iconImportant, DrawableIds.iconFlag);
					}
				} else {
					// Free slots show a fixed label and a smiley instead of subject and room.
					viewsRemoteRow.setTextViewText(ResourceIds.lessonSubject, context.getString(StringResourceIds.noLessonLabel));
					viewsRemoteRow.setTextColor(ResourceIds.lessonSubject, iTextColor);
					viewsRemoteRow.setTextViewText(ResourceIds.lessonDescription,":-)");
					viewsRemoteRow.setTextColor(ResourceIds.lessonDescription, iTextColor);
				}
				
			}
			// Advanced after rendering, so the next call starts at the following slot.
			iFirst++;
			viewsRemote.addView(ResourceIds.widgetRows, viewsRemoteRow);
			iRow++;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	
		String action = intent.getAction();
	
		if ("alsavia.huiswerk.HuisWerkWidget4x1.REFRESH".equals(action)){
			// The alarm's refresh only rebuilds when at least one instance of this widget is
			// placed.
			int appWidgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(),HuisWerkWidget4x1.class.getName()));
			if (appWidgetIds.length > 0) {
				refreshWidget(context);
			}
		} else {
			// Other broadcasts go to AppWidgetProvider's dispatch, which calls onUpdate for update
			// broadcasts.
			super.onReceive(context, intent);
		}

	}

}
