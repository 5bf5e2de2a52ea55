/*
 * Builds a home-screen widget that shows up to eight timetable rows for the next school day with
 * lessons left, marks open homework and tests, and schedules its own refresh. A refresh broadcast
 * or a system update both lead to DoUpdate. DoUpdate opens the database and calls buildUpdate,
 * unless the stored release-notes version is behind the installed version code. buildUpdate
 * searches forward from today for a suitable day and fills the static lessonData slots, first from
 * the regular timetable, then from timetable changes, then from subject colours. It then hands the
 * rows to buildRoosterLine. The static iLesson and calRoosterDag are shared state: each
 * buildRoosterLine call consumes one filled slot and moves calRoosterDag to that lesson's end
 * time, which the alarm then uses.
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
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class HuisWerkWidget4x2 extends AppWidgetProvider
{
	public AlarmManager			am;
	/**
	 * Custom broadcast action handled in onReceive; the alarm and the tap-to-refresh intent use it
	 * too, so all three must carry this same string.
	 */
	public static final String		REFRESH				= "alsavia.huiswerk.huiswerkwidget.REFRESH4x2";
	public static HuiswerkDatabase	db;
	/**
	 * These statics are shared between buildUpdate and buildRoosterLine; each cursor is opened and
	 * closed within one update, so the values only matter during it.
	 */
	public static HuiswerkDatabase.RoosterCursorNu	nuCursor			= null;
	public static HuiswerkDatabase.RoosterWijzigingCursorDatum rwCursor	= null;
	public static HuiswerkDatabase.HuiswerkVakCursor hwvCursor 			= null;
	/**
	 * Indexed by lesson hour, 0 to 20; a database hour outside that range would throw
	 * ArrayIndexOutOfBoundsException when the slots are filled.
	 */
	public static LessonData[]		lessonData;
	public static boolean			bAutoUpdate			= false;
	public static boolean			bTransparant		= false;
	public static boolean			bThemeLight			= false;
	public static int				iTextColor			= Color.WHITE;

	/**
	 * Date key built as year*10000 + zero-based month*100 + day, matching Calendar.MONTH; e.g. 15
	 * March 2024 gives 20240215.
	 */
	public static Integer			iDatum				= 0;
	/**
	 * Current time as HHMM, e.g. 14:35 gives 1435, so it can be compared directly with the HHMM
	 * end times of lessons.
	 */
	public static Integer			curTime				= 0;
	/**
	 * Next slot for buildRoosterLine to examine; every call advances it, so buildUpdate must set
	 * it before the first row is built.
	 */
	public static Integer			iLesson				= 0;

	public static String			strTheme;
	/**
	 * Starts as the day being shown; each built row then moves it to that row's end time, and the
	 * alarm uses the value left by the first row.
	 */
	public static Calendar			calRoosterDag;

	/**
	 * Gegevens van een lesuur voor de widget.
	 */
	public class LessonData
	{
		/**
		 * True only when a timetable or change row filled this slot; buildRoosterLine skips slots
		 * where it is false.
		 */
		public boolean les;
		/**
		 * Set when the slot came from a timetable change; it is passed to the lesson-hour
		 * formatter.
		 */
		public boolean tmp;
		public int     uur;
		public int		start;
		public int		stop;
		public String	vak;
		public String	lok;
		/**
		 * Starts true and is cleared when any homework for this subject on the shown day is not
		 * done; it drives the homework icon.
		 */
		public boolean klaar;
		public boolean toets;
		/**
		 * ARGB colour for the subject text; the placeholder -1 is opaque white until vak info
		 * supplies a colour.
		 */
		public int		kleur;
		public long	vakid;
		/**
		 * Set when the change row's day column is -99, which marks the lesson as cancelled.
		 */
		public boolean uitval;
		LessonData(boolean les,boolean tmp, int uur, int start, int stop, String vak, String lok, boolean klaar, boolean toets, int kleur, long vakid, boolean uitval) {
			this.les	= les;
			this.tmp	= tmp;
			this.uur	= uur;
			this.start	= start;
			this.stop 	= stop;
			this.vak	= vak;
			this.lok	= lok;
			this.klaar	= klaar;
			this.toets 	= toets;
			this.kleur  = kleur;
			this.vakid = vakid;
			this.uitval=uitval;
		}
	}	
	
	@Override
	public void onReceive(Context ctxt, Intent intent)
	{
		// Only the custom refresh is handled here; every other action goes to the base class,
		// which dispatches onUpdate and the other widget callbacks.
		if (REFRESH.equals(intent.getAction()))
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctxt);
			ComponentName thisAppWidget = new ComponentName(ctxt.getPackageName(), HuisWerkWidget4x2.class.getName());
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

			// Skips the work when no instance of this widget is on the home screen, e.g. when an
			// alarm fires after the last one was removed.
			if (allWidgetIds.length > 0) DoUpdate(ctxt);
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

	public void DoUpdate(Context ctxt)
	{
		RemoteViews updateViews;

		HwUtl.init(ctxt);
		
		db = new HuiswerkDatabase(ctxt, false);
		
		int RelNotesVersion = db.getRelNotesVersionFirstTime();
		int iPackageVersion = 0;         
		try
		{
		    // A failed package lookup leaves iPackageVersion at 0.
		    iPackageVersion = ctxt.getApplicationContext().getPackageManager().getPackageInfo(ctxt.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// While the stored release-notes version is below the installed version code, only the
		// empty base layout is shown and the database is not initialised.
		if(RelNotesVersion<iPackageVersion)
		{
			updateViews = new RemoteViews(ctxt.getPackageName(), R.layout.widgetbase);
		} 
		else 
		{
			db.Init(ctxt);
			
			updateViews = buildUpdate(ctxt);
		}
			
		// The database is closed before the views are sent; buildUpdate has already copied
		// everything it needs into lessonData.
		db.close();

		// Updating by component name pushes the same views to every instance of this provider, not
		// just the ids passed to onUpdate.
		ComponentName thisWidget = new ComponentName(ctxt, HuisWerkWidget4x2.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
		manager.updateAppWidget(thisWidget, updateViews);
	}

	/**
	 * buildUpdate build the layout die te zien is op het beginscherm.
	 */
	private RemoteViews buildUpdate(Context context)
	{		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetbase);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Defaults are auto-update on, an opaque background and theme "2"; only theme "1" counts
		// as light.
		bAutoUpdate 	= prefs.getBoolean("HW_PREF_AUTOUPDATE", true);
		bTransparant    = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
		strTheme 	    = prefs.getString("HW_PREF_THEME_WIDGET", "2");
		
		if(strTheme.equalsIgnoreCase("1")==true){bThemeLight=true;} else {bThemeLight=false;}
		
		/* Lees vakantiedagen uit database. */
		if (VakantieDagen.IsInitialised() == false) VakantieDagen.LaadVakantieDagen(db);

		/* Vindt eerst nog een les voordat je gaat knutselen */
		lessonData 	= new LessonData[21];
		// 20 is the upper bound for today's search: when today's lesson is found, iLesson becomes
		// the smaller of 20 and its hour.
		iLesson		= 20;
		calRoosterDag = Calendar.getInstance();
		curTime=calRoosterDag.get(Calendar.HOUR_OF_DAY)*100+calRoosterDag.get(Calendar.MINUTE);

		boolean bFoundLesson = false;
    	HuiswerkDatabase.RoosterCursorAll rcAll = db.getRoosterAll();
		if(rcAll.getCount() > 0)
		{			
	    	// Searches at most 200 days ahead, skipping holidays. A break leaves calRoosterDag on
	    	// the found day, because the add at the end of the loop only runs when a day is passed
	    	// over.
	    	for(int day = 0; day < 200; day++)
	    	{	        
				if(VakantieDagen.IsVakantieDag(calRoosterDag)==false)
				{		    		        	
		        	/* Vul de datum van deze dag */
		        	iDatum=calRoosterDag.get(Calendar.YEAR)*10000 + (calRoosterDag.get(Calendar.MONTH)) * 100 + calRoosterDag.get(Calendar.DAY_OF_MONTH);
		    		        	
		        	/* Pak alle lessen van de smidige dag cq zoek lesnr=l op dag=db_dag, lesnummer kleiner dan */		        
		        	nuCursor = db.getRoosterNu(db.GetRoosterDagLong(context.getApplicationContext(), calRoosterDag));
		        	
		        	rwCursor = db.getRoosterWijzigingDatum(iDatum);
		        	
		        	if (rwCursor.getCount() > 0 || nuCursor.getCount() > 0)
		            {
		        		/* Zodra een lessen gevonden is op een toekomstige dag is het einde verhaal */
		        		if(day != 0)
		        		{
		        			bFoundLesson = true;
		        			iLesson = 1;
		        			nuCursor.close();
		        			rwCursor.close();
		        			break;
		        		} 
		        		else
		        		{
		        			/* Vind de eerst volgende les, gister is uiteraard alleen maar verleden */
				        	if(nuCursor.getCount() > 0)
				        	{
				        		while(bFoundLesson == false)
				            	{
				            		// Scans rows until one ends after now; e.g. at 1435 a lesson
				            		// ending at 1430 is passed over and one ending at 1520 is
				            		// taken. Reaching the last row without a match leaves today
				            		// unfound.
				            		if( curTime < nuCursor.getColEinde() )
				            		{                
				                        if( nuCursor.getColUur() < iLesson )
				                        {
				                        	iLesson = nuCursor.getColUur();
				                        }
				            		    bFoundLesson = true;
				            		} else {
				            			if(!nuCursor.isLast())
				                    	{
				            				nuCursor.moveToNext();
				    		        	} else {
				    		        		break;
				    		        	}
				            		}
				        		}
				        	}

				            if(rwCursor.getCount() > 0)
				            {
				            	// Changes are only scanned when the regular timetable had no
				            	// lesson left today.
				            	while(bFoundLesson == false)
				            	{
				            		if( curTime < rwCursor.getColEinde() )
				            		{
				                        if( rwCursor.getColUur() < iLesson )
				                        {
				                            iLesson = rwCursor.getColUur();
				                        }
				                        bFoundLesson = true;
				            		} else {
				            			if(!rwCursor.isLast())
				                    	{
				                    		rwCursor.moveToNext();
				    		        	} else {
				    		        		break;
				    		        	}
				            		}	        
				            	}	                	
				            }
                            
				            // When today has no remaining lesson, the loop falls through, closes
				            // both cursors and moves on to the next day.
				            if(bFoundLesson == true)
				            {
				            	nuCursor.close();
					            rwCursor.close();
					            break;
				            }
		        		}		                
		            }
		        	nuCursor.close();
		            rwCursor.close();
				}
				calRoosterDag.add(Calendar.DAY_OF_MONTH,1);
			}	
		} 
    	rcAll.close();
		
		// With nothing found within 200 days, or no timetable rows at all, today is shown starting
		// at slot 1.
		if(!bFoundLesson)
		{
			/* Geen les gevonden? zet lesson op 1 */
			iLesson 		= 1;
			calRoosterDag = Calendar.getInstance();
			iDatum = calRoosterDag.get(Calendar.YEAR)*10000 + (calRoosterDag.get(Calendar.MONTH)) * 100 + calRoosterDag.get(Calendar.DAY_OF_MONTH);
		}
		
		/* Array opvullen met niks $ */
		for (int uur = 0; uur < 21; uur++)
		{
			// Resets all 21 slots to no lesson, homework done, no test and colour -1, so data from
			// a previous update cannot show.
			lessonData[uur] = new LessonData(false,false,0,0,0,"","",true,false,-1,0,false);
		}
		
		/* als het de dag is moet aan rooster worden toegevoegd, anders vrije dag */
		if(VakantieDagen.IsVakantieDag(calRoosterDag) == false)
		{
	        /* Pak alle lessen van de smidige dag cq zoek lesnr=l op dag=db_dag, lesnummer kleiner dan */
	        nuCursor = db.getRoosterNu(db.GetRoosterDagLong(context.getApplicationContext(), calRoosterDag));
	                
	        // Fills slots from the regular timetable of the chosen day; if that day is a holiday,
	        // all slots stay empty.
	        while(!nuCursor.isAfterLast())
	        {
	            /* Vul de roosterlijn */
	            int iUur = nuCursor.getColUur();
	            
	            // The hour is used directly as the index, so a later row with the same hour
	            // overwrites an earlier one.
	            lessonData[iUur].les	= true;
	            lessonData[iUur].uur	= iUur;
	            lessonData[iUur].start	= nuCursor.getColBegin();
	            lessonData[iUur].stop 	= nuCursor.getColEinde();
	            lessonData[iUur].vak	= nuCursor.getColVakNaam();
	            lessonData[iUur].vakid	= nuCursor.getColVakId();
	            lessonData[iUur].lok	= nuCursor.getColLokaal();

            	/* OK kijk ook of ergens iets in staat voor dit vak */
                hwvCursor = db.getHuiswerkVak(iDatum, nuCursor.getColVakId());
                // Any unfinished homework clears klaar and any test sets toets; with no homework
                // rows the defaults (done, no test) remain.
                if (hwvCursor.getCount() > 0)
                {
	                /* Ieder huiswerk aflopen */
	                while (!hwvCursor.isAfterLast())
	                {
	                    /* Als huiswerk nog niet gelukt is zet de vlag */
						if (hwvCursor.getColKlaar() != 1)
						{
							lessonData[iUur].klaar = false;
						}
	
						/* Als er een toets is zet de vlag */
						if (hwvCursor.getColToets() == 1)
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
			
            /* Controleer nu het rooster voor wijzigingen */
            rwCursor = db.getRoosterWijzigingDatum(iDatum);
            // Changes are applied after the regular timetable so they overwrite the slot of the
            // same hour. klaar and toets are reset so the flags reflect only the changed subject's
            // homework.
            while (!rwCursor.isAfterLast())
            {
            	/* Vul de roosterlijn */
                int iUur = rwCursor.getColUur();
                
                lessonData[iUur].les		= true;
                lessonData[iUur].tmp		= true;
                lessonData[iUur].uur		= iUur;
                lessonData[iUur].start		= rwCursor.getColBegin();
                lessonData[iUur].stop 		= rwCursor.getColEinde();
                lessonData[iUur].vak		= rwCursor.getColVakNaam();
                lessonData[iUur].vakid		= rwCursor.getColVakId();
                lessonData[iUur].lok		= rwCursor.getColLokaal();
                lessonData[iUur].klaar 		=true;
                lessonData[iUur].toets 		=false;
                /* speciale actie als dag = -99: les valt uit */
                if (rwCursor.getColDag() == -99)
                {
                	lessonData[iUur].uitval = true;
                }
                
            	/* OK kijk ook of ergens iets in staat voor dit vak */
                hwvCursor = db.getHuiswerkVak(iDatum, rwCursor.getColVakId());
                if (hwvCursor.getCount() > 0)
                {
                    /* Ieder huiswerk aflopen */
                    while (!hwvCursor.isAfterLast())
                    {
                        /* Als huiswerk nog niet gelukt is zet de vlag */
                        if (hwvCursor.getColKlaar() != 1) lessonData[iUur].klaar = false;
                        
                        /* Als er een toets is zet de vlag */
                        if (hwvCursor.getColToets() == 1) lessonData[iUur].toets = true;
                        
                        hwvCursor.moveToNext();
                    }
                }
                hwvCursor.close();
                rwCursor.moveToNext();
            }
            /* En weer opruimen */
            rwCursor.close();
    		
    		/* Update vak kleur. */
    		for (int iuur = 0; iuur < 21; iuur++)
    		{
    		    // Colours are looked up only for slots with a subject id above 0, and only when
    		    // the database release-notes version is at least 16; otherwise the text stays
    		    // white.
    		    if ((lessonData[iuur].vakid > 0) && db.getRelNotesVersion() >= 16 )
    		    {
    		    	HuiswerkDatabase.VakInfoCursor viC;
    		    	viC = db.getVakInfo(lessonData[iuur].vakid);
    		    	if (viC.getCount() > 0)
    		    	{
    		    		lessonData[iuur].kleur=viC.getColKleur();
    		    	}
    		    	viC.close();
        		}
    		}
		}
		
		String strDatum;
		
		/* bepaal de datum van vandaag */
		Integer iYear	= iDatum / 10000;
		// Splits iDatum back, e.g. 20240215 gives year 2024, month 2, day 15. Date takes years
		// since 1900 and a zero-based month, so this is 15 March 2024.
		Integer iMonth	= iDatum % 10000 / 100;
		Integer iDay	= iDatum % 100;
		Date dtDatum	= new Date(iYear - 1900,iMonth,iDay);
		
		strDatum = HwUtl.formatDate("EEEE d MMMM",dtDatum);
		
		/* kolom leegmaken voor de zekerheid */
		views.removeAllViews(R.id.llBody);
		
		// Transparent mode shows the light border with white text for the light theme, and the
		// dark border with black text otherwise. Opaque light uses a white background, dark border
		// and black text; opaque dark uses a gray background, light border and white text.
		if(bTransparant)
		{
			if(bThemeLight)
			{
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
			if(bThemeLight)
			{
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
		
		/* dag toevoegen: icon/titel */
		RemoteViews viewsKop = new RemoteViews(context.getPackageName(), R.layout.widgettimetablekop);
		
		viewsKop.setImageViewResource(R.id.widgetIcon, R.drawable.icon);
		viewsKop.setTextViewText(R.id.widgetTitel, strDatum);
		viewsKop.setTextColor(R.id.widgetTitel, iTextColor);
		
		// The header is added to llBody first, so it sits above the lesson rows.
		views.addView(R.id.llBody, viewsKop);
			
		/* huiswerk regel toevoegen */
		buildRoosterLine(context, views);
		
		// After the first row, iLesson points one past the shown lesson and calRoosterDag holds
		// that lesson's end time. If no lesson was shown, iLesson is 22 and no alarm is set.
		if(bAutoUpdate && iLesson <= 20)
		{
			Calendar now = Calendar.getInstance();
			if(calRoosterDag.after(now))
			{
				am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
		        
				Intent refrIntent = new Intent(context, HuisWerkWidget4x2.class);
		        refrIntent.setAction(HuisWerkWidget4x2.REFRESH);
		        
		        // Request code 0 and flags 0 yield an equal PendingIntent each time, so
		        // AlarmManager replaces the earlier alarm instead of adding another. RTC does not
		        // wake a sleeping device.
		        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, refrIntent, 0);
		        am.set(AlarmManager.RTC, calRoosterDag.getTimeInMillis(), pendIntent);
			}
		}
		/* nog 7 volgende regels toevoegen */
		buildRoosterLine(context, views); 
		buildRoosterLine(context, views);
		buildRoosterLine(context, views);
		buildRoosterLine(context, views);
		buildRoosterLine(context, views);
		buildRoosterLine(context, views);
		buildRoosterLine(context, views);
		
		/* Bij click geef startscherm(week/dag) */
		Intent intent;
		// The default 4 opens the week timetable; 5 makes a tap refresh the widget instead of
		// opening the app.
		int iPref = prefs.getInt("HW_PREF_STARTSCHERM_4X2", 4);
		
		if(iPref != 5)
		{
			intent = new Intent(context, HuisWerkMain.class);

			/* Bepaal wat er gestart moet worden */
			switch (iPref)
			{
				/* 0 = hoofdmenu */
				case 0:
					intent.setAction("HW_PREF_STARTSCHERM_MENU");
					break;

				/* 1 = Huiswerk overzicht */
				case 1:
					intent.setAction("HW_PREF_STARTSCHERM_HUISWERK");
					break;

				/* 2 = Toets overzicht */
				case 2:
					intent.setAction("HW_PREF_STARTSCHERM_TOETS");
					break;

				/* 3 = dag rooster */
				case 3:
					intent.setAction("HW_PREF_STARTSCHERM_DAG");
					break;

				/* 4 = week rooster */
				case 4:
					intent.setAction("HW_PREF_STARTSCHERM_WEEK");
					break;

				default:
					// Unknown preference values open the main menu, the same as 0.
					intent.setAction("HW_PREF_STARTSCHERM_MENU");
					break;
			}

			/* bepaal de pending intent en koppel aan de knop */
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
		}
		else
		{
			/* click update */
	        intent = new Intent(context, HuisWerkWidget4x2.class);
	        // A tap sends the same refresh broadcast as the alarm, which onReceive turns into
	        // DoUpdate.
	        intent.setAction(HuisWerkWidget4x2.REFRESH);
	        /* bepaal de pending intent en koppel aan de knop */
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	        views.setOnClickPendingIntent(R.id.llBody, pendingIntent);
		}
			
		return views;
	}

	/**
	 * Voegt een roosterregel toe voor de eerstvolgende les vanaf iLesson.
	 */
	private void buildRoosterLine(Context context, RemoteViews viewsAll)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgettimetableline);
		
		int id_uur = R.id.lblWidgetUur;
		int id_tijd = R.id.lblWidgetTijd;
		int id_vak = R.id.lblWidgetVak;
		int id_huiswerk = R.id.imgWidgetHuiswerk;
		int id_toets = R.id.imgWidgetToets;
		int id_lokaal = R.id.lblWidgetLokaal;

		// Every field is cleared first, so a call with no lesson left still adds a blank line.
		views.setTextViewText(id_uur, "");
		views.setTextViewText(id_tijd, "");
		views.setTextViewText(id_vak, "");
		views.setTextViewText(id_lokaal, "");
		views.setImageViewResource(id_huiswerk, 0);
		views.setImageViewResource(id_toets, 0);
		
		// Skips empty slots; iLesson stops at 21 when no lesson remains.
		while((iLesson <= 20) && !lessonData[iLesson].les)
		{
			iLesson++;
		}		

		if((iLesson <= 20) && lessonData[iLesson].les)
		{
			int iStartTijd	= lessonData[iLesson].start;
			int iStopTijd	= lessonData[iLesson].stop;
	
			// Moves calRoosterDag to the lesson's end on the shown day, e.g. stop 1045 gives
			// 10:45:00.
			calRoosterDag.set(Calendar.HOUR_OF_DAY, iStopTijd / 100);
			calRoosterDag.set(Calendar.MINUTE, iStopTijd % 100);
			calRoosterDag.set(Calendar.SECOND, 0);
	
			String strUur	= HwUtl.formatLesuurString(lessonData[iLesson].uur, lessonData[iLesson].tmp);
			views.setTextViewText(id_uur, strUur);
			views.setTextColor(id_uur, iTextColor);

			String strTijd	= HwUtl.Time2StringWidget(context, iStartTijd) + "/" + HwUtl.Time2StringWidget(context, iStopTijd);
			views.setTextViewText(id_tijd, strTijd);
			views.setTextColor(id_tijd, iTextColor);
			
			/* Als er een uitvallende les is vullen met smiley */
			if(lessonData[iLesson].uitval == false)
			{
				views.setTextViewText(id_vak, lessonData[iLesson].vak);
				// The subject name uses its own colour; all other text uses iTextColor.
				views.setTextColor(id_vak, lessonData[iLesson].kleur);		
				views.setTextViewText(id_lokaal, lessonData[iLesson].lok);
				views.setTextColor(id_lokaal, iTextColor);
				
				/* Als er meer aan de hand is zet icoontjes */
				if (!lessonData[iLesson].klaar)
				{
					views.setImageViewResource(id_huiswerk, R.drawable.huiswerk);
				}
				
				if (lessonData[iLesson].toets)
				{
					views.setImageViewResource(id_toets, R.drawable.toets);
				}
			}  else {
				// A cancelled lesson shows the uitval text and a smiley in the room column,
				// without homework or test icons.
				views.setTextViewText(id_vak, context.getString(R.string.uitval));
				views.setTextColor(id_vak, iTextColor);
				views.setTextViewText(id_lokaal, ":-)");
				views.setTextColor(id_lokaal, iTextColor);
			}
		}	
		
		/* huidige les ophogen voor nieuwe regel */
		iLesson++;
		// iLesson was advanced even when nothing was found, so the next call starts after this
		// slot.
		viewsAll.addView(R.id.llBody, views);
	}
}
