/*
 * Fills a taller homework widget with up to seven open items, grouped under date headers, and
 * reuses the 2x2 layout resources for the frame, headers and rows. updateWidget opens the database
 * into a static field and, when the stored release code is current, calls buildUpdate. buildUpdate
 * opens one date-sorted cursor and calls AddRow seven times; each call moves that shared cursor
 * forward and returns the id it displayed. Those ids sit in static slots that HandleAction reads
 * when a row's own broadcast arrives, after which the item is marked done and HuisWerkMain is
 * asked to refresh the widgets.
 */
package alsavia.huiswerk.lib;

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

/**
 * Provider for the seven-row widget. All state lives in static fields, shared by every instance of
 * this class in the process and reset when the process ends.
 */
public class HuisWerkWidget2x4HuisWerk extends AppWidgetProvider {

   /**
    * Set by updateWidget or onReceive before any helper runs; HandleAction, AddRow and buildUpdate
    * all read the database from here.
    */
   public static HuiswerkDbHelper database;
   public static Calendar Cal;
   /**
    * Shared position in the homework list: buildUpdate opens and positions it, and every AddRow
    * call picks up where the last one stopped.
    */
   public static HuiswerkDbHelper.HuiswerkCursor HuiswerkCursor;
   public static HuiswerkDbHelper.HuiswerkDetailCursor HuiswerkDetailCursor;
   public static String themeName;
   /**
    * Newest date already given a header during the current build; starts at 0 in buildUpdate so
    * the first row always gets a header.
    */
   public static Integer MaxDate = 0;
   public static Integer zero_Date = 0;
   /**
    * Item ids for the seven rows, written by buildUpdate and read back by HandleAction on a tap.
    * Zero marks an empty or already handled row. These statics survive only while the process
    * does; after a restart a tap finds 0, and the id in the tap's intent is used.
    */
   public static long id1 = 0;
   public static long id2 = 0;
   public static long id3 = 0;
   public static long id4 = 0;
   public static long id5 = 0;
   public static long id6 = 0;
   public static long id7 = 0;
   public static boolean transparant = false;
   public static boolean HideOldItems = false;
   public static boolean lightTheme = false;
   /**
    * Text colour for headers and descriptions, chosen by the theme in buildUpdate before the rows
    * are added.
    */
   public static int iTextColor = Color.WHITE;
   
   
   /**
    * Compares the action against the seven row actions in turn; the first match handles its slot.
    * If that slot is non-zero, the item is loaded and its done flag is set to 1 only when exactly
    * one row comes back, and the slot is then cleared. Returns true for any row action, even with
    * an empty slot, and false otherwise so onReceive hands the intent to the platform. For
    * example, a tap on row 3 sends the _3 action, marks the item in id3 and sets id3 to 0.
    */
   private boolean HandleAction(Context context, String Action) {

      boolean bRet = false;
      
      if ("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_1".equals(Action)) {
         bRet = true;
         if (id1 != 0) {
            HuiswerkDetailCursor = database.getHuiswerkDetail(id1);
            
            if (HuiswerkDetailCursor.getCount() == 1) {
               database.updateHuiswerkKlaar(HuiswerkDetailCursor.getId(), 1);
            }
            
            HuiswerkDetailCursor.close();
         }
         // Clearing the slot means a repeated tap on the same row does nothing here until the next
         // rebuild fills it again.
         id1 = 0;
      } else {
         if ("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_2".equals(Action)) {
            bRet = true;
            if (id2 != 0) {
               HuiswerkDetailCursor = database.getHuiswerkDetail(id2);
               
               if (HuiswerkDetailCursor.getCount() == 1) {
                  database.updateHuiswerkKlaar(HuiswerkDetailCursor.getId(), 1);
               }
               
               HuiswerkDetailCursor.close();
            }
            id2 = 0;
         } else {
            if ("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_3".equals(Action)) {
               bRet = true;
               if (id3 != 0) {
                  HuiswerkDetailCursor = database.getHuiswerkDetail(id3);
                  
                  if (HuiswerkDetailCursor.getCount() == 1) {
                     database.updateHuiswerkKlaar(HuiswerkDetailCursor.getId(), 1);
                  }
                  
                  HuiswerkDetailCursor.close();
               }
               id3 = 0;
            } else {
               if ("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_4".equals(Action)) {
                  bRet = true;
                  if (id4 != 0) {
                     HuiswerkDetailCursor = database.getHuiswerkDetail(id4);
                     
                     if (HuiswerkDetailCursor.getCount() == 1) {
                        database.updateHuiswerkKlaar(HuiswerkDetailCursor.getId(), 1);
                     }
                     
                     HuiswerkDetailCursor.close();
                  }
                  id4 = 0;
               } else {
                  if ("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_5".equals(Action)) {
                     bRet = true;
                     if (id5 != 0) {
                        HuiswerkDetailCursor = database.getHuiswerkDetail(id5);
                        
                        if (HuiswerkDetailCursor.getCount() == 1) {
                           database.updateHuiswerkKlaar(HuiswerkDetailCursor.getId(), 1);
                        }
                        
                        HuiswerkDetailCursor.close();
                     }
                     id5 = 0;
                  } else {
                     if ("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_6".equals(Action)) {
                        bRet = true;
                        if (id6 != 0) {
                           HuiswerkDetailCursor = database.getHuiswerkDetail(id6);
                           
                           if (HuiswerkDetailCursor.getCount() == 1) {
                              database.updateHuiswerkKlaar(HuiswerkDetailCursor.getId(), 1);
                           }
                           
                           HuiswerkDetailCursor.close();
                        }
                        id6 = 0;
                     } else {
                        if ("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_7".equals(Action)) {
                           bRet = true;
                           if (id7 != 0) {
                              HuiswerkDetailCursor = database.getHuiswerkDetail(id7);
                              
                              if (HuiswerkDetailCursor.getCount() == 1) {
                                 database.updateHuiswerkKlaar(HuiswerkDetailCursor.getId(), 1);
                              }
                              
                              HuiswerkDetailCursor.close();
                           }
                           // Last slot; an action matching none of the seven leaves bRet false.
                           id7 = 0;
                        }
                     }
                  }
               }
            }
         }
      }
      
      return bRet;
   }

   /**
    * Adds one row for the next open item on the shared cursor, with a date header first when that
    * item's date is newer than MaxDate. Returns the item's id, or 0 when the cursor is exhausted,
    * in which case an invisible row is appended. For example, with a done item, then two open
    * items on one date and one on a later date: call 1 skips the done item and adds a header and a
    * row, call 2 adds a row only, call 3 adds a new header and a row, and calls 4 to 7 return 0.
    */
   private long AddRow(Context context, RemoteViews updateViews, String Action) {
      Intent intent; 
      long lID =0;
      
      RemoteViews rowviews = new RemoteViews(context.getPackageName(), R.layout.widget2x2hw2);
      
      int idRow = R.id.widgetRow;
      int idTitle = R.id.rowTitle;
      int idDescription = R.id.rowDescription;
      int idIcon = R.id.rowIcon;
      
      // Resets the icon; a test item gets the flag further down.
      rowviews.setImageViewResource(idIcon, 0);
      
      // Skip items that are already done
      while (HuiswerkCursor.isAfterLast() == false && HuiswerkCursor.getKlaar() != 0) {
         HuiswerkCursor.moveToNext();
      }
      // Reached either on an open item or past the end of the cursor.
      if (HuiswerkCursor.isAfterLast() == false) {
         
         //Datum
         Integer iDate = HuiswerkCursor.getDatum();
         // Unpacks year*10000 + month*100 + day; 12345678 would give 1234, 56 and 78.
         Integer Jaar = (Integer) ( iDate / 10000);
         Integer maand = (Integer) ( (iDate % 10000) / 100);
         Integer dag =   (Integer) (iDate % 100);
         
         // Date takes the year minus 1900 and a zero-based month, matching the Calendar.MONTH
         // numbering buildUpdate uses for today's value.
         Date date = new Date(Jaar-1900,maand,dag);

         String sDatum = HomeWorkUtils.formatDate("EEEE dd MMMM", date);
         
         // Headers appear only when the date grows, so items sharing a date sit under one header
         // while the cursor stays in date order.
         if (iDate > MaxDate) { //Nieuwe Datum in de List
            MaxDate = iDate;

            RemoteViews kolomviews = new RemoteViews(context.getPackageName(), R.layout.widget2x2hw1);
            
            int idDate = R.id.headerDate;
            int idCount = R.id.headerCount;
            
            kolomviews.setImageViewResource(R.id.headerIcon, DrawableIds.dateIcon);
            kolomviews.setTextViewText(idDate, sDatum);
            kolomviews.setTextColor(idDate, iTextColor);
            
            // Counts all open homework plus open tests for that date, which can exceed the rows
            // visible under the header.
            int iHWCnt = database.countOpenHomework(iDate) + database.countTestsOpen(iDate);
            kolomviews.setTextViewText(idCount, "("+iHWCnt+")");
            updateViews.addView(R.id.widgetList, kolomviews);

         }
         
         String Hoofdstuk = "";
         String Pagina = "";
         
         // Labels are added only for non-empty chapter and page; the title always joins three
         // parts with spaces, so empty parts leave extra spaces.
         if (HuiswerkCursor.getHoofdstuk().length() > 0) {
            Hoofdstuk = HomeWorkUtils.getChapterLabel(context) + HuiswerkCursor.getHoofdstuk(); 
         }
         
         if (HuiswerkCursor.getPagina().length() > 0) {
            Pagina = HomeWorkUtils.getPageLabel(context) + HuiswerkCursor.getPagina();
         }
         
         // A positive test value shows the flag icon.
         if (HuiswerkCursor.getToets() > 0) {
            rowviews.setImageViewResource(idIcon, DrawableIds.flagIcon);
         }
        
         int iLesTijd = HuiswerkCursor.getDatum();
         HuiswerkDbHelper.RoosterLesCursor RoosterLesCursor = database.getRoosterLesForCellDatum(iDate,HuiswerkCursor.getVakId());
         if (RoosterLesCursor.getCount() > 0){
            HomeWorkUtils.formatTimeFromInt(RoosterLesCursor.getBegin());
         } else {
        	 
            Integer Jaar2 = (Integer) (iLesTijd / 10000);
            Integer maand2 = (Integer) ((iLesTijd % 10000) / 100);
            Integer dag2 = (Integer) (iLesTijd % 100);
    	
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, Jaar2);
            cal.set(Calendar.MONTH, maand2);
            cal.set(Calendar.DAY_OF_MONTH, dag2);
        	
            HuiswerkDbHelper.RoosterLesCursor RoosterLesVakCursor = database.getRoosterLesByVak(iLesTijd, database.getLessonDayCycle(context.getApplicationContext(),iLesTijd), HuiswerkCursor.getVakId());
            if (RoosterLesVakCursor.getCount() > 0){
               HomeWorkUtils.formatTimeFromInt(RoosterLesVakCursor.getBegin());
            }
            RoosterLesVakCursor.close();
         }
         RoosterLesCursor.close();
          
         rowviews.setTextViewText(idTitle, HuiswerkCursor.getNaam() + " " + Hoofdstuk + " " + Pagina);
         
         // Newlines are replaced by spaces so the description is one line of text.
         String Omschrijving = HuiswerkCursor.getOmschrijving().replace('\n', ' ');
         
         rowviews.setTextViewText(idDescription, Omschrijving);
         rowviews.setTextColor(idDescription, iTextColor);	

         //Kleur bepalen
         if (database.getRelCode() >= 16) {
            HuiswerkDbHelper.VakInfoNewCursor VakInfoNewCursor = database.getVakInfoNew(HuiswerkCursor.getVakId());
            
            if (VakInfoNewCursor.getCount() > 0) {
               rowviews.setTextColor(idTitle, VakInfoNewCursor.getKleur());
            }
            VakInfoNewCursor.close();
         } 
         
         // This id is returned and stored by buildUpdate in the slot matching Action.
         lID = HuiswerkCursor.getId();
         
         // The tap comes back to this class with the row's action and the id as hw_id, so the item
         // can be marked even when the static slot was lost.
         intent = new Intent(context, HuisWerkWidget2x4HuisWerk.class);
         intent.setAction(Action);
         intent.putExtra("hw_id", lID);
         
         // Request code 0 is shared, but each row action is different, so each row gets its own
         // PendingIntent; FLAG_UPDATE_CURRENT refreshes the hw_id inside it on every build.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
         
         rowviews.setOnClickPendingIntent(idRow, pendingIntent);
         
         // Moves on so the next AddRow call does not show this item again.
         HuiswerkCursor.moveToNext();
         
      } else {
         // The exhausted case hides the row but still appends it below.
         rowviews.setViewVisibility(idRow, View.INVISIBLE);
         rowviews.setViewVisibility(idTitle, View.INVISIBLE);
         rowviews.setViewVisibility(idDescription, View.INVISIBLE);
         rowviews.setViewVisibility(idIcon, View.INVISIBLE);
      }
            
      updateViews.addView(R.id.widgetList, rowviews);
      
      return lID;
   }

   /**
    * Builds the full seven-row view. Needs database open on entry and closes it before returning,
    * so the next use must create a new helper.
    */
   private RemoteViews buildUpdate(Context context) {
      RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget2x2hw);
      
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
      transparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);
      HideOldItems = prefs.getBoolean("HW_PREF_HIDEOLD", false);

      // The light theme is chosen only for "1"; the default "2" and any other string give the dark
      // theme.
      themeName = prefs.getString("HW_PREF_THEME_WIDGET", "2"); //Default is black theme;
		
      if (themeName.equalsIgnoreCase("1")) {
         lightTheme = true;
      } else {
         lightTheme = false;
      }

      Cal = Calendar.getInstance();
      // Today as a packed int: year*10000 + Calendar.MONTH*100 + day, where MONTH starts at 0.
      int iDate = Cal.get(Calendar.YEAR) * 10000;
      iDate += Cal.get(Calendar.MONTH)*100; 
      iDate += Cal.get(Calendar.DATE); 

      HuiswerkCursor = database.getHomeworkSorted(HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder.datum);
      
      // Advancing stops at the first item dated today or later, so with date order every older
      // item is dropped, done or open.
      if (HideOldItems) {
         while (HuiswerkCursor.isAfterLast() == false && HuiswerkCursor.getDatum() < iDate) {
            HuiswerkCursor.moveToNext();
         }
      }

      // Clears the list before new rows are added.
      updateViews.removeAllViews(R.id.widgetList);
      
      int BGid;
      int alpha;
      int iBGColor;
      if (lightTheme) {
      	
         BGid = R.id.backgroundLight;
         updateViews.setViewVisibility(BGid, View.VISIBLE);
         updateViews.setViewVisibility(R.id.decorLight, View.VISIBLE);
         updateViews.setViewVisibility(R.id.backgroundDark, View.INVISIBLE);
         updateViews.setViewVisibility(R.id.decorDark, View.INVISIBLE);
      	
         iTextColor = Color.BLACK;
         alpha = HomeWorkUtils.getTransparencyAlpha(context);
         iBGColor = 255;
      } else {
         BGid = R.id.backgroundDark;
         updateViews.setViewVisibility(BGid, View.VISIBLE);
         updateViews.setViewVisibility(R.id.decorDark, View.VISIBLE);
         updateViews.setViewVisibility(R.id.backgroundLight, View.INVISIBLE);
         updateViews.setViewVisibility(R.id.decorLight, View.INVISIBLE);
         iTextColor = Color.WHITE;
         alpha = HomeWorkUtils.getTransparencyAlpha(context);
         iBGColor = 34;
      }

      // Background is white for light or grey 34 per channel for dark, with the user's alpha;
      // alpha 200 on the light theme gives 0xC8FFFFFF.
      updateViews.setInt(BGid, "setBackgroundColor", Color.argb(alpha, iBGColor, iBGColor, iBGColor));

      updateViews.setViewVisibility(R.id.hiddenView, View.INVISIBLE);
      
      // Reset before the first row, or headers for dates not above the previous build's last date
      // would be left out.
      MaxDate = 0;
      // The seven calls must run in this order, since each one continues on the cursor where the
      // previous one left it and fills the matching slot.
      id1 = AddRow(context, updateViews, "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_1");
      id2 = AddRow(context, updateViews, "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_2");
      id3 = AddRow(context, updateViews, "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_3");
      id4 = AddRow(context, updateViews, "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_4");
      id5 = AddRow(context, updateViews, "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_5");
      id6 = AddRow(context, updateViews, "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_6");
      id7 = AddRow(context, updateViews, "alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK_7");
      HuiswerkCursor.close();
      
      // A 0 in id1 means the first call found no open item; the list, with its invisible rows, is
      // then replaced by the empty message.
      if (id1 == 0) {
         updateViews.removeAllViews(R.id.widgetList);

         RemoteViews rowviews = new RemoteViews(context.getPackageName(), R.layout.widget2x2hwempty);
         rowviews.setTextViewText(R.id.emptyText, "" + context.getString(R.string.NO_TODO_MSG));
         updateViews.addView(R.id.widgetList, rowviews);
      }
      HuiswerkCursor.close();
      
      // Startscherm
      int iStartScherm = prefs.getInt("HW_PREF_STARTSCHERM_2X4HW", 1);

      // The main screen's action is chosen from this widget's own start-screen preference.
      final Intent mainActivity = new Intent(context, HuisWerkMain.class);

      // Default preference 1 opens the homework screen; 0, 2 and any other value open the menu.
      switch (iStartScherm) {
         default:
         case 0: // Menu
            mainActivity.setAction("HW_PREF_STARTSCHERM_MENU");
            break;
         case 1: // Huiswerk
            mainActivity.setAction("HW_PREF_STARTSCHERM_HUISWERK");
            break;
         case 2:
            mainActivity.setAction("HW_PREF_STARTSCHERM_MENU");
            break;
         case 3: // Dag
            mainActivity.setAction("HW_PREF_STARTSCHERM_DAG");
            break;
         case 4: // Week
            mainActivity.setAction("HW_PREF_STARTSCHERM_WEEK");
            break;
      }
      // The list as a whole opens the main screen; rows keep the tap actions set in AddRow.
      updateViews.setOnClickPendingIntent(R.id.widgetList, PendingIntent.getActivity(context, 0, mainActivity, PendingIntent.FLAG_IMMUTABLE));
      
      database.close();
      return updateViews;
   }

   /**
    * Redraws every placed instance of this provider. If the stored release code is below the
    * installed versionCode, it sends only the bare layout without reading homework; otherwise it
    * ensures the first day is loaded and calls buildUpdate. A failed package lookup leaves
    * iVersionCode at 0.
    */
   public void updateWidget(Context context) {
	     
      HomeWorkUtils.init(context);
      
      // Kept in the static field because buildUpdate and AddRow take the database from there.
      database = new HuiswerkDbHelper(context, false);

      RemoteViews updateViews;
      int iRelCode = database.getOrInitRelCode();

      int iVersionCode = 0;
      try {
         iVersionCode =  context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext()
      .getApplicationInfo().packageName, 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
 
      if (iRelCode < iVersionCode) {
         updateViews = new RemoteViews(context.getPackageName(), R.layout.widget2x2hw); 
      } else {
         database.ensureFirstDayLoaded(context);

         updateViews = buildUpdate(context);
      }
      
      database.close();

      // Updating by ComponentName applies the same view to all placed widgets of this class.
      ComponentName thisWidget = new ComponentName(context, HuisWerkWidget2x4HuisWerk.class);
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      manager.updateAppWidget(thisWidget, updateViews);

   }
   
   /**
    * Handles the refresh action and the seven row actions itself; every other action, such as the
    * standard widget update, goes to AppWidgetProvider, which calls onUpdate.
    */
   @Override
   public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      
      if("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK".equals(action)) {
         
         AppWidgetManager manager = AppWidgetManager.getInstance(context);
         ComponentName thisWidget = new ComponentName(context.getPackageName(), HuisWerkWidget2x4HuisWerk.class.getName());
         int[] appIds = manager.getAppWidgetIds(thisWidget);
         
         if (appIds.length > 0) {
            // Only update when at least one instance of this widget exists
            updateWidget(context);
         }
         
      } else {
         HuiswerkDbHelper receiveDatabase = new HuiswerkDbHelper(context, false);
         // HandleAction uses the static field, so the new helper is put there before it runs.
         database = receiveDatabase;
         // The tapped row's id comes with the tap too, since the static ids are 0 after a restart.
         long tappedId = intent.getLongExtra("hw_id", 0);
         // Marks the tapped item from the intent first; HandleAction may mark the same item again
         // through its slot, writing the same value.
         if (tappedId != 0) database.updateHuiswerkKlaar(tappedId, 1);

         if (HandleAction(context, action) == false) {
            super.onReceive(context, intent);
         } else {
            // Only a row tap reaches here, so the widgets are refreshed to drop the finished item.
            HuisWerkMain.refreshAllWidgets(context);
         }

         receiveDatabase.close();
      }
      
   }

   /**
    * The given ids are not used, since updateWidget redraws all instances together.
    */
   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      updateWidget(context);
   }
}
