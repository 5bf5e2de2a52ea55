/*
 * Builds the content of a one-row home-screen timetable widget from the app's database and pushes
 * it to every instance of this provider. Each update runs DoUpdate, whether it comes from the
 * system or from the REFRESH broadcast. DoUpdate opens the database and calls buildUpdate, which
 * finds the first day within 200 days that has timetable or change rows and the first lesson on it
 * still to come. buildUpdate then fills lessonData for that day, applies the theme, and appends a
 * header plus three lines through buildRoosterLine. iLesson and calRoosterDag are state shared
 * between those steps: each line moves iLesson forward, and the first line sets calRoosterDag to
 * the end of its lesson so an alarm can send REFRESH at that moment.
 */
package alsavia.huiswerk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x1 extends AppWidgetProvider
{
	
    /**
     * Custom action used both by the end-of-lesson alarm and, when the click preference is 5, by
     * tapping the widget; onReceive answers it with a full rebuild.
     */
    public static final String REFRESH	= "alsavia.huiswerk.huiswerkwidget.REFRESH4x1";
	
	/**
	 * These static fields are reloaded from preferences on each buildUpdate, so they only reflect
	 * the most recent build.
	 */
	public static boolean bAutoUpdate;
	public static boolean bTransparant;
	public static String strTheme;
	public static boolean bThemeLight = false;
	
	/**
	 * Text colour for every label except the subject name; the theme branch in buildUpdate sets it
	 * before any line is built, and buildRoosterLine reads it.
	 */
	public static int iTextColor = 0xFFFFFFFF;
	
	public HuiswerkDatabase db;
	
	/**
	 * One timetable slot, indexed by hour number; les marks a slot that holds a lesson and tmp one
	 * filled from a change row.
	 */
	public class LessonData
	{
		public boolean	les;
		public boolean	tmp;
		public int		uur;
		public int		start;
		public int		stop;
		public String	vak;
		public String	lok;
		public boolean	klaar;
		public boolean	toets;
		public int		kleur;
		public long		vakid;
		public boolean	uitval;
		
		 LessonData (
				 	boolean les,
				 	boolean tmp,
				 	int uur,
				 	int start,
				 	int stop,
				 	String vak,
				 	String lok,
				 	boolean klaar,
				 	boolean toets,
				 	int kleur,
				 	long vakid,
				 	boolean uitval
				 	)
		 {
			 this.les = les;
			 this.tmp = tmp;
			 this.uur = uur;
			 this.start = start;
			 this.stop = stop;
			 this.vak = vak;
			 this.lok = lok;
			 this.klaar = klaar;
			 this.toets = toets;
			 this.kleur = kleur;
			 this.vakid = vakid;
			 this.uitval = uitval;
		 }
	}
	
	/**
	 * Holds 21 slots, index 0 to 20, so every hour number read from the cursors must lie in that
	 * range.
	 */
	public LessonData lessonData[];
	
	public AlarmManager am;
	/**
	 * Date of the shown day; after the first buildRoosterLine call it also carries that lesson's
	 * end time, which is used as the alarm moment.
	 */
	public Calendar calRoosterDag;
	
	public HuiswerkDatabase.RoosterCursorNu nuCursor = null;
	public HuiswerkDatabase.RoosterWijzigingCursorDatum rwCursor = null;
	public HuiswerkDatabase.HuiswerkVakCursor hwvCursor = null;
	
	/**
	 * Day key built as year * 10000 + zero-based month * 100 + day; for example, month index 3 and
	 * day 7 add 307. It is used for change and homework lookups and decoded again for the header.
	 */
	public Integer iDatum = 0;
	public Integer curTime = 0;
	/**
	 * Hour number to start showing from; it starts at 20 so that any running lesson with a lower
	 * hour replaces it.
	 */
	public Integer iLesson = 0;
	
    @Override
    public void onReceive(Context ctxt, Intent intent)
    {
		// Only the refresh action is handled here; every other broadcast goes to the base class,
		// which dispatches onUpdate and the other callbacks.
		if ( REFRESH.equals(intent.getAction()) )
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctxt);
		    ComponentName thisAppWidget = new ComponentName(ctxt.getPackageName(), HuisWerkWidget4x1.class.getName());
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		
		    // when appwidgets were found update them
		    if( appWidgetIds.length > 0 )
		    {
		    	DoUpdate(ctxt);
		    }
		}
		else
		{
			super.onReceive(ctxt, intent);
		}
    }
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		DoUpdate(context);
	}

	/**
	 * Rebuilds the whole widget and pushes the same views to all instances through the
	 * ComponentName, regardless of which ids triggered the update.
	 */
	public void DoUpdate(Context ctxt)
	{
		HwUtl.init(ctxt);
		
		db = new HuiswerkDatabase(ctxt, false);

		int RelNotesVersion = db.getRelNotesVersionFirstTime();
		// If the package lookup below fails, this stays 0, so the comparison takes the timetable
		// branch unless the stored version is negative.
		int iPackageVersion = 0;
		try
		{
			iPackageVersion = ctxt.getApplicationContext().getPackageManager().getPackageInfo(ctxt.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		RemoteViews updateViews = null;
		// When the stored release-notes version is behind the installed versionCode, only the
		// empty base layout is pushed and no timetable is built.
		if (RelNotesVersion < iPackageVersion)
		{
			updateViews = new RemoteViews(ctxt.getPackageName(), R.layout.widgetbase);
		}
		else
		{
			db.Init(ctxt);
			updateViews = buildUpdate(ctxt);
		}
		// Closed only after buildUpdate has finished every cursor read it makes through db.
		db.close();
		
		// Push update for this widget to the home screen
		ComponentName thisWidget = new ComponentName(ctxt, HuisWerkWidget4x1.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
		manager.updateAppWidget(thisWidget, updateViews);
	}

	private RemoteViews buildUpdate(Context context)
	{
		// Build the widget update
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetbase);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		bAutoUpdate = preferences.getBoolean("HW_PREF_AUTOUPDATE", true);
		bTransparant = preferences.getBoolean("HW_PREF_TRANSPARANT", false);
		strTheme = preferences.getString("HW_PREF_THEME_WIDGET", "2");
		// Only theme value "1" selects the light theme; the default "2" and any other value select
		// the dark one.
		if ( strTheme.equalsIgnoreCase("1") )
		{
			bThemeLight = true;
		}
		else
		{
			bThemeLight = false;
		}

		// Lees vakantie dagen als nodig
		if (!VakantieDagen.IsInitialised())
		{
			// Holiday data is loaded once and then reused for as long as VakantieDagen reports
			// itself initialised.
			VakantieDagen.LaadVakantieDagen(db);
		}

		lessonData = new LessonData[21];
		
		iLesson = 20;
		boolean bFoundLesson = false;

		calRoosterDag = Calendar.getInstance();
		// Time as HHMM, so 14:35 gives 1435, which is comparable with the stored lesson end times.
		curTime = calRoosterDag.get(Calendar.HOUR_OF_DAY) * 100 + calRoosterDag.get(Calendar.MINUTE);
		
		HuiswerkDatabase.RoosterCursorAll rcAll = db.getRoosterAll();
		// With no timetable rows at all, the search is skipped and the fallback below shows today
		// from hour 1.
		if ( rcAll.getCount() > 0 )
		{
			// Kijk tot 200 dagen vooruit
			for (int i = 0; i < 200; i++)
			{
		        // Holidays are skipped, but the day is still advanced at the end of the loop body.
		        if (!VakantieDagen.IsVakantieDag(calRoosterDag))
		        {
					iDatum = calRoosterDag.get(Calendar.YEAR) * 10000 + calRoosterDag.get(Calendar.MONTH) * 100
					+ calRoosterDag.get(Calendar.DATE);
					
					nuCursor = db.getRoosterNu(db.GetRoosterDagLong(context.getApplicationContext(), calRoosterDag));
					rwCursor = db.getRoosterWijzigingDatum(iDatum);
					// A day counts when it has either regular rows for its weekday or change rows
					// for its date.
					if ( (rwCursor.getCount() > 0) || (nuCursor.getCount() > 0) )
					{
						// Als de eerste dag geen les meer is moet vanaf 0:00 la les weergegeven worden
						if ( i != 0 )
						{
							// Dit is niet de eerste dag, dus we donen met eerste uur
							bFoundLesson = true;
							// On a later day every lesson is still ahead, so the widget shows from
							// hour 0.
							iLesson = 0;
							nuCursor.close();
							rwCursor.close();						
							break;
						}
						else
						{
							// Algemeen rooster
							if ( nuCursor.getCount() > 0 )
							{
								do
								{
									// Worked case: with curTime 1035, hour 2 ending at 1020 and
									// hour 3 ending at 1110, hour 2 is passed over and hour 3 sets
									// iLesson to 3, which ends the loop.
									if (curTime.intValue() < nuCursor.getColEinde())
									{
										// Toon iLesson, hier zijn we nu mee bezig, dit is het eerste onderwerp
										if (nuCursor.getColUur() < iLesson)
										{
											iLesson = nuCursor.getColUur();
										}
										bFoundLesson = true;
									}
									else
									{
										// When every row has already ended, the loop exits without
										// a find, and the search goes on to later days.
										if (!nuCursor.isLast())
										{
											nuCursor.moveToNext();
										}
										else
										{
											break;
										}
									}
								}
								while (!bFoundLesson);
							}

							// Kijken of dit uur niet nog tijdelijk veranderd is
							if ( rwCursor.getCount() > 0 )
							{
								// The change rows are searched with their own flag, so a running
								// change row can still lower iLesson after a regular lesson was found.
								boolean bFoundWijziging = false;
								do
								{
									if (curTime.intValue() < rwCursor.getColEinde())
									{
										// Toon iLesson, hier zijn we nu mee bezig, dit is het eerste onderwerp
										if (rwCursor.getColUur() < iLesson)
										{
											iLesson = rwCursor.getColUur();
										}
										bFoundLesson = true;
										bFoundWijziging = true;
									}
									else
									{
										if (!rwCursor.isLast())
										{
											rwCursor.moveToNext();
										}
										else
										{
											break;
										}
									}
								}
								while (!bFoundWijziging);
							}
						}
							
						// Today is taken only if a lesson or change is still running or ahead;
						// otherwise the cursors are closed below and the next day is tried.
						if ( bFoundLesson )
						{
							nuCursor.close();
							rwCursor.close();						
							break;
						}
					}
					// Cursors are opened anew for each day, so they are closed on every path
					// before the next iteration.
					nuCursor.close();
					rwCursor.close();						
		        }
				// Tel een dag op bij datum
				calRoosterDag.add(Calendar.DATE, 1);
			}
		}
		rcAll.close();
		
		// Also reached when the timetable is empty; calRoosterDag and iDatum are reset because the
		// search loop may have moved them forward.
		if (!bFoundLesson)
		{
			// Niet gevonden, laat het eerste uur van vandaag zien
			iLesson = 1;
			calRoosterDag = Calendar.getInstance();
			iDatum = calRoosterDag.get(Calendar.YEAR) * 10000 + calRoosterDag.get(Calendar.MONTH) * 100
					+ calRoosterDag.get(Calendar.DATE);
		}
			
		// Initialize array
		for (int uur = 0; uur < 21; uur++)
		{
			// Defaults are: no lesson, empty text, klaar true so no homework icon, white subject
			// colour, and vakid 0 so no colour lookup.
			lessonData[uur] = new LessonData(false, false, 0, 0, 0, "", "", true, false, 0xFFFFFFFF, 0, false);
		}

		// Check for holiday
		if ( !VakantieDagen.IsVakantieDag(calRoosterDag) )
		{
			// Algemeen rooster
			nuCursor = db.getRoosterNu(db.GetRoosterDagLong(context.getApplicationContext(), calRoosterDag));
			// Regular rows are filled first so that change rows for the same hour, filled next,
			// overwrite them.
			while (!nuCursor.isAfterLast())
			{
				// lesson gevonden
				int iUur = nuCursor.getColUur();
				lessonData[iUur].les = true;
				lessonData[iUur].uur = iUur;
				lessonData[iUur].start = nuCursor.getColBegin();
				lessonData[iUur].stop = nuCursor.getColEinde();
				lessonData[iUur].vak = nuCursor.getColVakNaam();
				lessonData[iUur].vakid = nuCursor.getColVakId();
				
				lessonData[iUur].lok = nuCursor.getColLokaal();
				
				// Kijk of er voor dit vak is op deze dag is en dat is klaar is
				hwvCursor = db.getHuiswerkVak(iDatum, nuCursor.getColVakId());
				// Checks homework for the subject on that date: any unfinished item clears klaar,
				// and any item marked as a test sets toets.
				if ( hwvCursor.getCount() > 0 )
				{
					while (!hwvCursor.isAfterLast())
					{
						if ( hwvCursor.getColKlaar() != 1 )
						{
							lessonData[iUur].klaar = false;
						}
						if ( hwvCursor.getColToets() == 1 )
						{
							lessonData[iUur].toets = true;
						}
						hwvCursor.moveToNext();
					}
				}
				hwvCursor.close();
				
				nuCursor.moveToNext();
			}
			nuCursor.close();
			
			// tijdelijke wijzigingen
			rwCursor = db.getRoosterWijzigingDatum(iDatum);
			while (!rwCursor.isAfterLast())
			{
				// lesson gevonden
				int iUur = rwCursor.getColUur();
				lessonData[iUur].les = true;
				lessonData[iUur].tmp = true;
				lessonData[iUur].uur = iUur;
				lessonData[iUur].start = rwCursor.getColBegin();
				lessonData[iUur].stop = rwCursor.getColEinde();
				lessonData[iUur].vak = rwCursor.getColVakNaam();
				lessonData[iUur].vakid = rwCursor.getColVakId();
				
				lessonData[iUur].lok = rwCursor.getColLokaal();
				
				// klaar and toets are reset because the slot may still hold values from a regular
				// lesson at the same hour; the homework check below sets them again for the
				// changed subject.
				lessonData[iUur].klaar = true;
				lessonData[iUur].toets = false;
				
				if ( rwCursor.getColDag() == -99 )
				{	// Dit is een uitval
					lessonData[iUur].uitval = true;
				}
				
				// Kijk of er voor dit vak is op deze dag is en dat is klaar is
				hwvCursor = db.getHuiswerkVak(iDatum, rwCursor.getColVakId());
				if ( hwvCursor.getCount() > 0 )
				{
					while (!hwvCursor.isAfterLast())
					{
						if ( hwvCursor.getColKlaar() != 1 )
						{
							lessonData[iUur].klaar = false;
						}
						if ( hwvCursor.getColToets() == 1 )
						{
							lessonData[iUur].toets = true;
						}
						hwvCursor.moveToNext();
					}
				}
				hwvCursor.close();
				
				rwCursor.moveToNext();
			}
			rwCursor.close();
	  
			// Get subject colors
			for (int iuur = 0; iuur < 21; iuur++)
			{
				// Colours are looked up only for slots with a subject id; other slots keep the
				// white default.
				if (lessonData[iuur].vakid > 0)
				{
					// The colour is read only when the stored release-notes version is at least
					// 16; otherwise the default stays.
					if (db.getRelNotesVersion() >= 16)
					{
						HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(lessonData[iuur].vakid);
						if ( viC.getCount() > 0 )
						{
							lessonData[iuur].kleur = viC.getColKleur();
						}
						viC.close();
					}
				}
			}
		}
		
		// Decodes iDatum back into parts; the month stays zero-based, which matches the Date
		// constructor, and that constructor also takes the year minus 1900.
		Integer iYear = iDatum / 10000;
		Integer iMonth = (iDatum % 10000) / 100;
		Integer iDay = iDatum % 100;
		Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
		String strDatum = HwUtl.formatDate("EEEE d MMMM", dtDatum);

		// Clear the existing timetable entries
		views.removeAllViews(R.id.llBody);
		
		// outer border change
		if ( bTransparant )
		{
			// Transparent
			if ( bThemeLight )
			{
				// White text with light border
				views.setViewVisibility(R.id.llborderlight, LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.llborderdark, LinearLayout.INVISIBLE);
				iTextColor = 0xFFFFFFFF;
			}
			else
			{
				// Black text with dark border
				views.setViewVisibility(R.id.llborderlight, LinearLayout.INVISIBLE);
				views.setViewVisibility(R.id.llborderdark, LinearLayout.VISIBLE);
				iTextColor = 0xFF000000;
			}
			views.setViewVisibility(R.id.backgroundtrans, LinearLayout.VISIBLE);
			views.setViewVisibility(R.id.backgroundgray, LinearLayout.INVISIBLE);
			views.setViewVisibility(R.id.backgroundwhite, LinearLayout.INVISIBLE);

		}
		else
		{	// not transparent
			// Change background and border based on theme
			if ( bThemeLight )
			{
				// Black text (so light background)
				views.setViewVisibility(R.id.backgroundwhite, LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.llborderdark, LinearLayout.VISIBLE);
				
				views.setViewVisibility(R.id.backgroundgray, LinearLayout.INVISIBLE);
				views.setViewVisibility(R.id.llborderlight, LinearLayout.INVISIBLE);
				
				iTextColor = 0xFF000000;
			}
			else
			{
				// White text (so dark background)
				views.setViewVisibility(R.id.backgroundgray, LinearLayout.VISIBLE);
				views.setViewVisibility(R.id.llborderlight, LinearLayout.VISIBLE);
				
				views.setViewVisibility(R.id.backgroundwhite, LinearLayout.INVISIBLE);
				views.setViewVisibility(R.id.llborderdark, LinearLayout.INVISIBLE);
				
				iTextColor = 0xFFFFFFFF;
			}
			views.setViewVisibility(R.id.backgroundtrans, LinearLayout.INVISIBLE);
		}
			
		// Header
		RemoteViews viewsKop = new RemoteViews(context.getPackageName(), R.layout.widgettimetablekop);
		
		// The header row shows the app icon and the formatted day in the theme text colour.
		viewsKop.setImageViewResource(R.id.widgetIcon, R.drawable.icon);
		
		viewsKop.setTextViewText(R.id.widgetTitel, strDatum);
		viewsKop.setTextColor(R.id.widgetTitel, iTextColor);

		views.addView(R.id.llBody, viewsKop);

		// This first line must be built before the alarm block, because it sets calRoosterDag to
		// the end time of the lesson it shows.
		buildRoosterLine(context, views);
		
		// If auto-update is on and there are lessons left, schedule next update
		if (bAutoUpdate)
		{
			// At this point iLesson is one past the slot the first line showed.
			if ( iLesson <= 20 )
			{
				Calendar now = Calendar.getInstance();
				// Check if the shown lesson ends after now
				if (calRoosterDag.after(now))
				{
					// Update at the end of the shown lesson
					am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent refrIntent = new Intent(context, HuisWerkWidget4x1.class);
					refrIntent.setAction(REFRESH);
					PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, refrIntent, 0);
					// An RTC alarm does not wake the device; the broadcast reaches onReceive at or
					// after the lesson end. Because the intent and request code are the same each
					// time, a new alarm replaces the pending one.
					am.set(AlarmManager.RTC, calRoosterDag.getTimeInMillis(), pendIntent);
				}
			}
		}

		// The remaining two lines continue from iLesson, so at most three lessons are shown; a
		// line with nothing left is added blank.
		buildRoosterLine(context, views);
		buildRoosterLine(context, views);
			
		// What to do when the widget is clicked?
		int iPref = preferences.getInt("HW_PREF_STARTSCHERM_4X1", 4);
		// Preference 5 makes a tap trigger a rebuild; other values open HuisWerkMain with a
		// start-screen action, and the default 4 maps to HW_PREF_STARTSCHERM_WEEK.
		if (iPref != 5)
		{
			Intent intent = new Intent(context, HuisWerkMain.class);
			switch (iPref)
			{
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
			// Unknown preference values fall back to the menu action.
			default:
				intent.setAction("HW_PREF_STARTSCHERM_MENU");
				break;
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
		}
		else
		{
			// Make the full widget clickable
			Intent refrIntent = new Intent(context, HuisWerkWidget4x1.class);
			refrIntent.setAction(REFRESH);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refrIntent, 0);
			views.setOnClickPendingIntent(R.id.llBody, pendingIntent);			
		}
		
		return views;
	}

	/**
	 * Appends one line for the first slot at or after iLesson that holds a lesson, then moves
	 * iLesson one past it, so successive calls show successive lessons.
	 */
	private void buildRoosterLine(Context context, RemoteViews viewsAll)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgettimetableline);
		
		// Labels and icons are cleared first so that a line with no lesson left is still added,
		// just empty.
		views.setTextViewText(R.id.lblWidgetUur, 	""+"");
		views.setTextViewText(R.id.lblWidgetTijd, 	""+"");
		views.setTextViewText(R.id.lblWidgetVak,	""+"");
		views.setTextViewText(R.id.lblWidgetLokaal,	""+"");
		views.setImageViewResource(R.id.imgWidgetHuiswerk, 0);
		views.setImageViewResource(R.id.imgWidgetToets, 0);

		// Only if there are more lessons left
		while ((iLesson <= 20) && (!lessonData[iLesson].les))
		{
			// Skips hours without a lesson; the bound check comes first, so index 21 is never
			// read.
			iLesson++;
		}
		
		if (iLesson <= 20)
		{
			if (lessonData[iLesson].les)
			{
				// Add to the main widget
				int iStartTijd = lessonData[iLesson].start;
				int iStopTijd = lessonData[iLesson].stop;
				// Moves calRoosterDag to this lesson's end time on its own date, so a stop of 1110
				// gives 11:10:00; only the value set by the first call feeds the alarm.
				calRoosterDag.set(Calendar.HOUR_OF_DAY, iStopTijd / 100);
				calRoosterDag.set(Calendar.MINUTE, iStopTijd % 100);
				calRoosterDag.set(Calendar.SECOND, 0);
				
				// lesson hour
				String strUur = HwUtl.formatLesuurString(lessonData[iLesson].uur, lessonData[iLesson].tmp);
				views.setTextViewText(R.id.lblWidgetUur, "" + strUur);
				views.setTextColor(R.id.lblWidgetUur, iTextColor);
				
				// lesson time
				String strTijd = HwUtl.Time2StringWidget(context, iStartTijd)
					+ "/" + HwUtl.Time2StringWidget(context, iStopTijd);
				views.setTextViewText(R.id.lblWidgetTijd, "" + strTijd);
				views.setTextColor(R.id.lblWidgetTijd, iTextColor);
				
				// vak
				if (!lessonData[iLesson].uitval)
				{
					// The subject name uses the subject's colour instead of iTextColor.
					views.setTextViewText(R.id.lblWidgetVak, "" + lessonData[iLesson].vak);
					views.setTextColor(R.id.lblWidgetVak, lessonData[iLesson].kleur);

					views.setTextViewText(R.id.lblWidgetLokaal, "" + lessonData[iLesson].lok);
					views.setTextColor(R.id.lblWidgetLokaal, iTextColor);

					// Show homework if lesson hasn't been marked as done
					if (!lessonData[iLesson].klaar)
					{
						views.setImageViewResource(R.id.imgWidgetHuiswerk, R.drawable.huiswerk);
					}
					// Show test symbol if test scheduled for lesson
					if (lessonData[iLesson].toets)
					{
						views.setImageViewResource(R.id.imgWidgetToets, R.drawable.toets);
					}
				}
				else
				{
					// Lesson is cancelled - display no lesson instead
					views.setTextViewText(R.id.lblWidgetVak, "" + context.getString(R.string.uitval));
					views.setTextColor(R.id.lblWidgetVak, iTextColor);
					views.setTextViewText(R.id.lblWidgetLokaal, "" + ":-)");
					views.setTextColor(R.id.lblWidgetLokaal, iTextColor);
				}
			}
		}
		// Incremented even when no lesson was found, so iLesson keeps moving past 20 on later
		// calls.
		iLesson++;
		
		// Each call adds a separate row to llBody, below the header and any earlier lines.
		viewsAll.addView(R.id.llBody, views);
	}

}
