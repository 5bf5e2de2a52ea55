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

public class HuisWerkWidget4x1HuisWerk extends AppWidgetProvider
{

  public static Integer             latestDate = 0;
  public static Calendar            today;
  public static String              themeSetting;
  public static int                 textColor  = Color.WHITE;
  public static HuiswerkDbHelper.HuiswerkCursor       homeworkCursor;
  public static HuiswerkDbHelper.HuiswerkDetailCursor doneCursor;
  public static HuiswerkDbHelper    db;
  public static Integer             baseDate   = 0;
  public static boolean             transparent = false;
  public static boolean             hideOld     = false;
  public static boolean             darkTheme   = false;

  /**
   * Slot z holds the id of the homework shown in row z, and 0 means the row is empty. The array is
   * static because each broadcast may get a new receiver instance. A tap therefore acts on the id
   * stored when the widget was last built. If the process restarts, every slot is back to 0,
   * markDone ignores 0, and the id in the tap's intent is used.
   */
  public static long                doneIds[]  = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0    };

  private boolean handleDoneIntent(Context context, String action)
  {
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_0".equals(action))
    {
      markDone(doneIds[0]);
      // The slot is cleared so that repeating this action before the next rebuild marks nothing.
      doneIds[0] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_1".equals(action))
    {
      markDone(doneIds[1]);
      doneIds[1] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_2".equals(action))
    {
      markDone(doneIds[2]);
      doneIds[2] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_3".equals(action))
    {
      markDone(doneIds[3]);
      doneIds[3] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_4".equals(action))
    {
      markDone(doneIds[4]);
      doneIds[4] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_5".equals(action))
    {
      markDone(doneIds[5]);
      doneIds[5] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_6".equals(action))
    {
      markDone(doneIds[6]);
      doneIds[6] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_7".equals(action))
    {
      markDone(doneIds[7]);
      doneIds[7] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_8".equals(action))
    {
      markDone(doneIds[8]);
      doneIds[8] = 0;
      return true;
    }
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_9".equals(action))
    {
      markDone(doneIds[9]);
      doneIds[9] = 0;
      return true;
    }
    return false;
  }


  private void markDone(long id)
  {
    if(id != 0)
    {
      doneCursor = db.getHuiswerkDetail(id);
      // The item is marked finished only if exactly one record matches the id.
      if(doneCursor.getCount() == 1)
      {
        db.updateHuiswerkKlaar(doneCursor.getId(), 1);
      }
      doneCursor.close();
    }

  }


  private long addHomeworkRow(Context context, RemoteViews views, String action)
  {
    // Inflate the layout for the remoteviews
    RemoteViews remote = new RemoteViews(context.getPackageName(),
                                         LayoutRes.homeworkRow);
    // set the id's for the layout
    int done = ResourceIds.doneButton;
    int what = ResourceIds.homeworkText;
    int relatedText = ResourceIds.notesText;
    int icon = ResourceIds.indicatorImage;

    // clear the icon by default
    remote.setImageViewResource(icon, 0);
    long id = 0;

    // skip homework that is already marked done
    while(homeworkCursor.isAfterLast() == false && !(homeworkCursor.getKlaar() == 0))
    {
      homeworkCursor.moveToNext();
    }
    if(!homeworkCursor.isAfterLast())
    {
      Integer newDate = homeworkCursor.getDatum();
      // This decodes the same encoding, so month is 0-based. That matches both the Date
      // constructor (year minus 1900, 0-based month) and Calendar.MONTH below.
      Integer year = newDate / 10000;
      Integer month = (newDate % 10000) / 100;
      Integer day = newDate % 100;

      String localDate = HomeWorkUtils.formatDate("EEEE dd MMMM", new Date(year - 1900, month, day));

      // if we are a new day, add a date header line
      if(newDate > latestDate)
      {
        latestDate = newDate;
        RemoteViews date = new RemoteViews(context.getPackageName(),
            LayoutRes.dateRow);
        // set the id's for the layout
        int datumText = ResourceIds.dateText;
        int count = ResourceIds.countText;
        date.setImageViewResource(ResourceIds.dateImage, DrawableIds.dateIcon);
        date.setTextViewText(datumText, localDate);
        date.setTextColor(datumText, textColor);
        Integer nufinadas = db.countOpenHomework(newDate);
        Integer nufintests = db.countTestsOpen(newDate);
        // The header count is open homework plus open tests for that day.
        date.setTextViewText(count, "(" + (nufinadas + nufintests) + ")");
        views.addView(ResourceIds.homeworkList, date);
      }
      String chapter = "";
      String page = "";
      if(homeworkCursor.getHoofdstuk().length() > 0)
        chapter = HomeWorkUtils.getChapterLabel(context) + homeworkCursor.getHoofdstuk();
      if(homeworkCursor.getPagina().length() > 0)
        page = HomeWorkUtils.getPageLabel(context) + homeworkCursor.getPagina();
      if(homeworkCursor.getToets() > 0)
      {
        remote.setImageViewResource(icon, DrawableIds.indicatorIcon);
      }

      //find the time

      int newDateEStart = homeworkCursor.getDatum();
      String timeStart = "";
      // First look for a lesson of this subject on the exact date. Otherwise fall back to the
      // lesson found through the cycle day of that date.
      HuiswerkDbHelper.RoosterLesCursor cursorR = db.getRoosterLesForCellDatum(newDate, homeworkCursor.getVakId());
      if(cursorR.getCount() > 0)
      {
        timeStart = HomeWorkUtils.formatTimeFromInt(cursorR.getBegin());
      }
      else
      {
        //Initieer een Calendar object en vul deze met
        //de datum.
        int dag = newDateEStart%100;
        int maand= newDateEStart%10000/100;
        int jaar = newDateEStart/10000;

        Calendar ECapDate = Calendar.getInstance();
        ECapDate.set(Calendar.YEAR,jaar);
        ECapDate.set(Calendar.MONTH,maand);
        ECapDate.set(Calendar.DAY_OF_MONTH,dag);

        //Bepaal op welke cyclusdag de opgegeven datum valt.
        int istartdagCyclus = db.getLessonDayCycle(context.getApplicationContext(), newDateEStart);

        // Get Roosterles
        HuiswerkDbHelper.RoosterLesCursor tempCursor = db.getRoosterLesByVak(newDateEStart, istartdagCyclus, homeworkCursor.getVakId());
        if(tempCursor.getCount() > 0)
        {
          timeStart = HomeWorkUtils.formatTimeFromInt(tempCursor.getBegin());
        }
        tempCursor.close();
      }
      cursorR.close();
      // add the values to the expanding list
      remote.setTextViewText(what, timeStart + " " + homeworkCursor.getNaam() + " " + chapter + " " + page);
      // Newlines are flattened so the notes fit the single text view.
      String notes = homeworkCursor.getOmschrijving().replace('\n', ' ');
      remote.setTextViewText(relatedText, notes + "");
      remote.setTextColor(relatedText, textColor);

      // Pick up the individual subject color
      if(db.getRelCode() >= 16)
      {
        // Set the Color of the text
        HuiswerkDbHelper.VakInfoNewCursor vakCursor = db.getVakInfoNew(homeworkCursor.getVakId());
        if(vakCursor.getCount() > 0)
        {
          remote.setTextColor(what, vakCursor.getKleur());
        }
        vakCursor.close();
      }

      id = homeworkCursor.getId();
      Intent newIntent = new Intent(context, HuisWerkWidget4x1HuisWerk.class);
      newIntent.setAction(action);
      newIntent.putExtra("hw_id", id);
      // Every row uses request code 0. The rows stay distinct only because each has its own DONE_n
      // action. If rows shared an action, their PendingIntents would be merged.
      PendingIntent piDone = PendingIntent.getBroadcast(context, 0, newIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      remote.setOnClickPendingIntent(done, piDone);

      views.addView(ResourceIds.homeworkList, remote);
      // Advance past the row just shown, so the next call starts on the following item.
      homeworkCursor.moveToNext();
    }
    else
    {
      // hide the elements when we have ended
      remote.setViewVisibility(done, View.INVISIBLE);
      remote.setViewVisibility(what, View.INVISIBLE);
      remote.setViewVisibility(relatedText, View.INVISIBLE);
      remote.setViewVisibility(icon, View.INVISIBLE);
    }

    return id;
  }


  private RemoteViews buildRemoteViews(Context ctx)
  {
    // Inflate the layout for the RemoteViews
    RemoteViews views = new RemoteViews(ctx.getPackageName(),
        LayoutRes.widget4x1);

    //Obtain the Shared prefereces
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    //Instellingen
    transparent = prefs.getBoolean("HW_PREF_TRANSPARANT"    , false);
    hideOld     = prefs.getBoolean("HW_PREF_HIDEOLD"        , false);
    themeSetting = prefs.getString("HW_PREF_THEME_WIDGET", "2");

    // The setting "1" shows the light background and header with black text. Any other value,
    // including the default "2", shows the dark ones with white text.
    if (themeSetting.equalsIgnoreCase("1")){
      darkTheme=true;
    } else {darkTheme = false;}
    // Remove all views
    views.removeAllViews(ResourceIds.homeworkList);

    if(darkTheme)
    {
      //Set appropriate Image
      int bk = ResourceIds.lightBackground;
      views.setViewVisibility(bk      , View.VISIBLE);
      views.setViewVisibility(ResourceIds.lightHeader, View.VISIBLE);
      views.setViewVisibility(ResourceIds.darkBackground, View.INVISIBLE);
      views.setViewVisibility(ResourceIds.darkHeader, View.INVISIBLE);
      textColor = Color.BLACK;

      int alpha = HomeWorkUtils.getTransparencyAlpha(ctx);
      views.setInt(bk, "setBackgroundColor", Color.argb(alpha, 255, 255, 255));
    }
    else
    {
      //Set appropriate Image
      int bk = ResourceIds.darkBackground;
      views.setViewVisibility(bk      , View.VISIBLE);
      views.setViewVisibility(ResourceIds.darkHeader, View.VISIBLE);
      views.setViewVisibility(ResourceIds.lightBackground, View.INVISIBLE);
      views.setViewVisibility(ResourceIds.lightHeader, View.INVISIBLE);
      textColor=Color.WHITE;

      int alpha = HomeWorkUtils.getTransparencyAlpha(ctx);
      views.setInt(bk, "setBackgroundColor", Color.argb(alpha, 34, 34, 34));
    }
    views.setViewVisibility(ResourceIds.optionalView, View.INVISIBLE);


    // get the current date
    today = Calendar.getInstance();
    // Dates are encoded as year*10000 + month*100 + day, with the month counted from 0 as in
    // Calendar.MONTH. The stored homework dates must use the same encoding for the < comparison
    // below to hold.
    Integer vandaagADV = (today.get(Calendar.YEAR))          * 10000
        + (today.get(Calendar.MONTH)) * 100
        + (today.get(Calendar.DATE));

    // Query the list of homework, sorted by date
    homeworkCursor = db.getHomeworkSorted(HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder.datum);

    // move cursor to current date
    if(hideOld)
    {
      // Only dates before today are skipped here. Finished items are still filtered in
      // addHomeworkRow.
      while(homeworkCursor.isAfterLast() == false && homeworkCursor.getDatum() < vandaagADV)
      {
        homeworkCursor.moveToNext();
      }
    }

    // init latest date to 0, so odd homework with no date don't cause any problems
    latestDate = 0;

    // Add up to 10 homework rows, stop at the first empty one
    long tempId = 0;
    int z;
    // After the loop, z is the index of the first empty row, or 10 when all rows are filled. That
    // slot is set to 0, but later slots keep their old ids.
    for (z=0;z<10;z++)
    {
      tempId = addHomeworkRow(ctx, views, "alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.DONE_" + String.valueOf(z));
      doneIds[z] = tempId;
      if(tempId == 0)
      {
        break;
      }
    }

    homeworkCursor.close();

    // if nothing added, show message
    if(z == 0)
    {
      // remove all phantom lines
      views.removeAllViews(ResourceIds.homeworkList);

      // inflate layout used for the empty message
      RemoteViews date = new RemoteViews(ctx.getPackageName(), LayoutRes.emptyRow);
      // set the id's for the layout
      int datumText = ResourceIds.emptyText;

      date.setTextViewText(datumText, ctx.getString(StringResourceIds.noHomework));
      views.addView(ResourceIds.homeworkList, date);
    }

    // Get the correct App Screen and attach to an intent for widget Onclick
    String menu_setting = "HW_PREF_STARTSCHERM_MENU";
    String intentname = null;
    int loadWorkscreen = prefs.getInt("HW_PREF_STARTSCHERM_4X1HW", 1);
    Intent intent = new Intent(ctx, HuisWerkMain.class);
    // The value 2 has no case and opens the menu, the same as 0.
    switch (loadWorkscreen)
    {
    case 0 : intentname = menu_setting;                        break; // Keuze menu
    case 1 : intentname = "HW_PREF_STARTSCHERM_HUISWERK"; break; // Huiswerk
    case 3 : intentname = "HW_PREF_STARTSCHERM_DAG";      break; // Dag
    case 4 : intentname = "HW_PREF_STARTSCHERM_WEEK";     break; // Week
    default : intentname = menu_setting;                       break; // Keuze menu
    }
    // Set the correct startScreen
    intent.setAction(intentname);
    PendingIntent pendingIntent = PendingIntent.getActivity(
        ctx,       // Our app context
        0,         // The request code for this pending intent
        intent,    // The intent
        PendingIntent.FLAG_IMMUTABLE // Don't care we can't modify this intent
        );
    views.setOnClickPendingIntent(ResourceIds.homeworkList, pendingIntent);

    db.close();

    return views;
  }


  public void updateWidget(Context ctx)
  {
    int relCode;
    int dbcode;
    PackageInfo pinfo;

    // Initializeer HomeWorkUtils
    HomeWorkUtils.init(ctx);

    // Open database
    db = new HuiswerkDbHelper(ctx, false);

    // Haal de relcode op
    relCode = db.getOrInitRelCode();

    // Haal versienummer van applicatie op
    try
    {
      pinfo = ctx.getApplicationContext().getPackageManager().getPackageInfo(
          ctx.getApplicationContext().getApplicationInfo().packageName, 0);
      dbcode = pinfo.versionCode;
    }
    catch(PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      dbcode = 0;
    }

    // Als de relcode lager is dan het versienummer, een lege widget maken
    RemoteViews views ;
    // If the package lookup fails, dbcode is 0, so a non-negative rel code still builds the full
    // list. Otherwise the plain layout is pushed without any homework.
    if (relCode < dbcode)
    {
      // haal widget leeg op
      views = new RemoteViews(ctx.getPackageName(), LayoutRes.widget4x1);
    }
    else
    {
      db.ensureFirstDayLoaded(ctx);
      views = buildRemoteViews(ctx);
    }
    // Sluit de database
    db.close();

    // Push update for this widget to the home screen
    ComponentName thisWidget = new ComponentName(ctx, HuisWerkWidget4x1HuisWerk.class);

    AppWidgetManager manager = AppWidgetManager.getInstance(ctx);

    // Updating by component gives every placed instance of this widget the same views.
    manager.updateAppWidget(thisWidget, views);
  }


  /*****************************************************************************
   * Overrides voor broadcast handlers                                         *
   ****************************************************************************/

  @Override
  public void onReceive(Context ctx, Intent intent)
  {
    int count;
    if("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.REFRESHHUISWERK".equals(intent.getAction()))
    {
      // get list of all appwidget ids
      ComponentName cn = new ComponentName(ctx.getPackageName(),
          HuisWerkWidget4x1HuisWerk.class.getName());
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);

      // test if there are any widget ids, if so trigger update by AppWidgetManager
      count = appWidgetIds.length;
      // Nothing is built when no instance of the widget is placed.
      if(count > 0)
      {
        updateWidget(ctx);
      }
    }
    else
    {
      // The DONE handlers use the static db, so it has to be opened before handleDoneIntent.
      HuiswerkDbHelper receiveDb = new HuiswerkDbHelper(ctx, false);
      db = receiveDb;
      // The tapped row's id comes with the tap too, since the static ids are 0 after a restart.
      markDone(intent.getLongExtra("hw_id", 0));
      if(!handleDoneIntent(ctx, intent.getAction()))
      {
        // Actions that are not DONE go to AppWidgetProvider, which dispatches update broadcasts to
        // onUpdate.
        super.onReceive(ctx, intent);
      }
      else
      {
        HuisWerkMain.refreshAllWidgets(ctx);
      }
      receiveDb.close();

    }
  }


  @Override
  public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    // The ids are ignored, because updateWidget refreshes all instances at once.
    updateWidget(ctx);
  }
}
