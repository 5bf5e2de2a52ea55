/*
 * Shows one week of a school timetable as up to seven day columns of lesson and free-time cells,
 * and lets the user open, finish, cancel or edit the homework and schedule entry behind each cell.
 * reloadWeek builds a grid of DayEntry objects through HomeWorkUtils, updateHeaders clears the
 * columns and redraws the title and day headers, the compute methods derive the time range and
 * shortest lesson, and fillDayColumns inflates one view per cell. Every cell view is tagged with
 * day * 100 + hour, or day * 100 + 99 for a whole-day cell, and the context menu, tap and
 * long-press handlers decode that tag to find the grid entry. Each instance is one page of the
 * main activity's pager, offset from the selected week by its section number.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HuisWerkWeekFragment extends Fragment
{
  /**
   * Static, so every instance of this fragment shares it; onCreateView and onResume overwrite it
   * from HW_PREF_NUMHOURS with a default of 10, and it bounds every hour loop over grid.
   */
  private static int numHours = 10;
  /**
   * Also static and reloaded from HW_PREF_NUMDAYS with a default of 5 in onCreateView and
   * onResume; updateHeaders hides the columns of days at or beyond it and fillDayColumns leaves
   * them empty.
   */
  private static int numDays = 7;
  
  //Helper vars
  private static int todayKey;
  /**
   * Shortest lesson length in minutes over the loaded week, set by computeMinDuration and used as
   * the unit for proportional cell heights; it stays 9999 when no lesson has a valid start and
   * end.
   */
  private static int minDuration;
  /**
   * Current time as hours * 100 + minutes, so 14:05 is 1405, directly comparable with DayEntry
   * startTime and endTime; set in onResume.
   */
  private static int nowMinutes;
  
  // Internal variables
  private DayEntry[][] grid;                      // [numDays][numHours]
  /**
   * Created in onCreateView before computeWeekStart needs it, and closed in onDestroy.
   */
  private HuiswerkDbHelper dbHelper;
  /**
   * Runs refreshTask on the main thread; reloadDataOnly posts the task 50 ms ahead and onDestroy
   * removes any pending run.
   */
  private Handler refreshHandler;
  /**
   * Calls reloadWeek; built in onCreateView.
   */
  private Runnable refreshTask;

  // Week navigation
  private Calendar weekStart;
  
  // Cursors
  private HuiswerkDbHelper.RoosterLesCursor toetsenCursor_A = null;
  private HuiswerkDbHelper.RoosterLesCursor toetsenCursor_B = null;

  // Public variables and objects
  public Context context = null;
  /**
   * Spoken before a chapter by the long-press speech; onCreateView fills it from
   * HW_PREF_CHAPTER_STRING, or the chapter string resource when that is empty, and appends a
   * colon.
   */
  public String chapterLabel = "";
  /**
   * Same as chapterLabel but for the page, from HW_PREF_PAGE_STRING or the page resource.
   */
  public String pageLabel = "";
  /**
   * Host activity as a Context, set in onCreateView; used for intents, preferences, inflation and
   * the database.
   */
  public Context activity;
  public Fragment fragment;
  
  // Weekly views
  private float hourHeightDp = 55;  // density-independent height (dp) for each timetable hour
  /**
   * Gets the optional background color in onResume.
   */
  private LinearLayout dayContainer = null;
  private LinearLayout allDayContainer = null;
  private ScrollView scrollView = null;
  
  // database data
  private int earliestMinute = 0;
  /**
   * HHMM end of the latest lesson, set by computeLatestEnd.
   */
  private int latestMinute = 0;
  /**
   * Running HHMM position while fillDayColumns lays out one day column.
   */
  private int currentMinute = 0;
  /**
   * When true, cell heights scale with duration; read from HW_PREF_PROPORTIONAL in onResume,
   * default true.
   */
  private boolean proportional = false;
  
  // Helper variables
  private ImageButton prevButton;
  private ImageButton nextButton;
  private TextView titleView;
  private View rootView = null;
  private HuisWerkMain mainActivity;
  /**
   * Page index in the pager, from the section_number argument; computeWeekStart shifts the week by
   * it and onCreateView hides the arrow buttons on the first and last page.
   */
  int sectionNumber = 0;
  /**
   * Read from HW_PREF_FIX_DATEPICKER_CRASH; selects the Holo themed date picker constructor.
   */
  private boolean useLegacyPicker = false;
  /**
   * Schedule type of the period containing weekStart, read in updateHeaders and 0 when no schedule
   * name is found; editLessonHour reads it, so updateHeaders must have run first.
   */
  private int dayType = 0;

  // Ads
  private AdView adView = null;

  // --- Helpers --------------------------------------------------------------
  
  // Edit || view homework
  private void openEditHomework(int cid)
  {
    // Splits the cell tag back into grid indexes: tag 305 gives day 3 and hour 5. Only lesson
    // cells reach here, since whole-day cells offer no order 0 menu item.
    int day = cid / 100;
    int hour = cid - (day * 100);
    DayEntry toets = grid[day][hour];

    // A cell without a lesson opens nothing; existing homework opens by its id, otherwise the
    // editor gets subject and date so it can create a new entry.
    if (toets.hasLesson)
    {
      Intent myIntent = new Intent(activity, EditHuiswerk.class);
      Bundle b = new Bundle();
      if (toets.homeworkId != 0)
        b.putInt("_id", toets.homeworkId);
      else
      {
        b.putInt("_vakid", toets.subjectId);
        b.putInt("_datum", toets.date);
      }
      myIntent.putExtras(b);
      startActivity(myIntent);
    }
  }

  // Mark homework done
  private void markDone(int cid)
  {
    int day = cid / 100;
    int hour = cid - (day * 100);
    DayEntry toets = grid[day][hour];

    if (toets.hasLesson)
    {
      Boolean hasChanged = false;
      HuiswerkDbHelper.HuiswerkToetsCursor hTc = dbHelper.getHuiswerkByDatumVak(toets.date, toets.subjectId);
      // Marks every unfinished homework row for this date and subject as done; rows already done
      // are left, so hasChanged stays false when nothing changed and no sync is requested.
      while (!hTc.isAfterLast())
      {
        if (hTc.getKlaar() == 0)
        {
          dbHelper.updateHuiswerkKlaar(hTc.getId(), 1);
          hasChanged = true;
        }
        hTc.moveToNext();
      }

      hTc.close();
      if (hasChanged)
        SyncHelper.requestSync(activity);

      // The grid, widgets and ringer state are refreshed even when nothing changed, so the cell
      // icon always matches the database.
      reloadWeek();
      HuisWerkMain.refreshAllWidgets(activity);
      HuisWerkMain.requestPrefsAndRingerRefresh(activity);
    }
  }

  // Toggle schedule cancelled
  private void toggleCancelled(int cid)
  {
    int day = cid / 100;
    int hour = cid - (day * 100);
    DayEntry toets = grid[day][hour];

    // A lesson not yet cancelled gets a change row with -99 for its cell: an existing change row
    // for the date and hour is rewritten, otherwise one is inserted under the period found for the
    // date; the other lesson details are copied from the grid entry.
    if (!toets.cancelled)
    {
      HuiswerkDbHelper.RoosterLesCursor cR = dbHelper.getRoosterLesForRoosterCell(toets.date, toets.hour);
      if (cR.getCount() > 0)
        dbHelper
				.updateRoosterLes(cR.getId(), -99, toets.hour, toets.startTime, toets.endTime, toets.subjectId, toets.room, toets.date, toets.teacher, toets.email, toets.phone);
      else
        dbHelper
				.insertRoosterLes(HomeWorkUtils.findPeriodId(activity, toets.date), -99, toets.hour, toets.startTime, toets.endTime, toets.subjectId, toets.room, toets.date, toets.teacher, toets.email, toets.phone);

      cR.close();
    }
    else
    {
      // Restoring deletes the change row for that date and hour if there is one, so the regular
      // schedule shows again.
      HuiswerkDbHelper.RoosterLesCursor cR = dbHelper.getRoosterLesForRoosterCell(toets.date, toets.hour);
      if (cR.getCount() > 0)
        dbHelper.deleteRoosterWijziging(cR.getId());
      cR.close();
    }

    // Sync and refresh run in both directions, even when there was no row to delete.
    SyncHelper.requestSync(activity);
    reloadWeek();
    HuisWerkMain.refreshAllWidgets(activity);
    HuisWerkMain.requestPrefsAndRingerRefresh(activity);
  }
  
  // Edit schedule change
  private void editScheduleChange(int cid)
  {
    Intent myIntent;
    Bundle b;
    int dag_hour = 0;
    int day = cid / 100;
    int hour = cid - (day * 100);
    // Hour 99 marks a whole-day cell (a spacer or day-text column), which has no grid entry of its
    // own, so the date and hour of the day's first entry are sent.
    if (hour == 99)
    {
      DayEntry toets = grid[day][0];
      myIntent = new Intent(activity, EditRoosterWijzigingen.class);
      b = new Bundle();
      b.putInt("_datum", toets.date);
      b.putInt("_uur", toets.hour);
      myIntent.putExtras(b);
      startActivity(myIntent);
    }
    else
    {
      DayEntry toets = grid[day][hour];
      // An existing change opens by its id; otherwise the editor gets date and hour so it can
      // create one.
      if (toets.changed)
      {
        myIntent = new Intent(activity, EditRoosterWijzigingen.class);
        b = new Bundle();
        b.putInt("_id", toets.changeId);
        dag_hour = toets.changeId;
        myIntent.putExtras(b);
        startActivity(myIntent);
      }
      else
      {
        myIntent = new Intent(activity, EditRoosterWijzigingen.class);
        b = new Bundle();
        b.putInt("_datum", toets.date);
        dag_hour = toets.hour;
        b.putInt("_uur", dag_hour);
        myIntent.putExtras(b);
        startActivity(myIntent);
      }
    }
  }

  // Edit school schedule
  private void editLessonHour(int cid)
  {
    int day = cid / 100;
    int hour = cid - (day * 100);
    DayEntry toets = grid[day][hour];
    // Period of the schedule that covers the lesson's date, passed on so the editor changes the
    // right schedule.
    int rooster_id = HomeWorkUtils.findPeriodId(activity, toets.date);

    // Edit regular schedule; day types 1, 3, 4 and 5 use numbered lesson weeks
    int week;
    // Uses the same day-type test as updateHeaders, and other types always edit week 1.
    // getRotationIndex counts from 0, hence the + 1.
    if (dayType != 1 && dayType != 3 && dayType != 4 && dayType != 5)
      week = 1;
    else
      week = dbHelper.getRotationIndex(activity, weekStart) + 1;

    Intent myIntent = new Intent(activity, EditRoosterUur.class);
    Bundle b = new Bundle();
    b.putInt("_week", week);
    b.putInt("_dag", toets.weekDay);
    b.putInt("_uur", toets.hour);
    b.putInt("_roosterid", rooster_id);
    // The rotating flag is 1 only for day type 2, which the week test above treats like a plain
    // schedule, so its edits always target week 1.
    if (dayType == 2)
      b.putInt("_rotating", 1);
    else
      b.putInt("_rotating", 0);
    myIntent.putExtras(b);
    startActivity(myIntent);
  }
  
  // Action dialog
  private void showActionDialog(int cid)
  {
    int day = cid / 100;
    int hour = cid - (day * 100);
    final DayEntry toets = grid[day][hour];

    // The contact layout is put on the window after show(), because the dialog installs its own
    // content while showing; each button acts on the cell's phone number and then closes the
    // dialog.
    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
    alertDialog.show();

    Window window = alertDialog.getWindow();
    window.setContentView(LayoutIds.dialogContact);	

    // Bellen
    ImageButton imgBtn = (ImageButton) window.findViewById(ResourceIds.btnCall);
    imgBtn.setOnClickListener(new OnClickListener() {
      @Override
    public void onClick(View v)
      {
			dialPhone(toets.phone);
			alertDialog.cancel();
		}
	});

    // Sturen sms
    imgBtn = (ImageButton) window.findViewById(ResourceIds.btnSms);
    imgBtn.setOnClickListener(new OnClickListener() {
      @Override
    public void onClick(View v)
      {
			sendSms(toets.phone);
			alertDialog.cancel();
		}
	});

    // Whatsapp 
    imgBtn = (ImageButton) window.findViewById(ResourceIds.btnWhatsapp);
    imgBtn.setOnClickListener(new OnClickListener() {
      @Override
    public void onClick(View v)
      {
			sendWhatsApp(toets.phone);
			alertDialog.cancel();
		}
	});
	}

  // Send email
  private void sendEmail(int cid)
  {
    int day = cid / 100;
    int hour = cid - (day * 100);
    DayEntry toets = grid[day][hour];

    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    // The date key is split as year = key / 10000, zero-based month = middle two digits, day =
    // last two; the Date constructor also takes a zero-based month and a year minus 1900.
    Integer jaar = toets.date / 10000;
    Integer maand = (toets.date % 10000) / 100;
    Integer dag = toets.date % 100;

    String datum = HomeWorkUtils.formatDate("EEEE dd MMMM", new Date(jaar
        - 1900, maand, dag));

    String uur = HomeWorkUtils.formatLessonNumber(toets.hour, false);
    // Subject line holds weekday and date, lesson number, subject name and room, so the mail
    // identifies the lesson.
    String subject = datum + "  " + getString(StringResourceIds.hour) + ": "
        + uur + "  " + toets.subjectName + "  " + getString(StringResourceIds.room) + ": " + toets.room;

    // A text type plus EXTRA_EMAIL lets the chooser offer mail apps with the teacher's address as
    // the only recipient.
    emailIntent.setType("text/*");
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    String[] email = new String[1];
    email[0] = toets.email;
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
    startActivity(Intent.createChooser(emailIntent, "Send Email"));
  }

  // Create a new fragment for the given section
  public static HuisWerkWeekFragment newInstance(int sectionNumber)
  {
    // The section number travels in the arguments so it is still there when the fragment is
    // recreated; onCreateView reads it back.
    HuisWerkWeekFragment weekFragment = new HuisWerkWeekFragment();
    Bundle args = new Bundle();
    args.putInt("section_number", sectionNumber);
    weekFragment.setArguments(args);
    return weekFragment;
  }

  // --- Private methods ------------------------------------------------------

  // Dial phone
	private void dialPhone(String phone)
  {
    // ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
    Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + phone));
		startActivity(callIntent);
	}

  // Send SMS
	private void sendSms(String phone)
  {
    // An smsto URI with ACTION_SENDTO opens a new message to the number in a messaging app picked
    // from the chooser.
    Uri uri = Uri.parse("smsto:" + phone);
    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    startActivity(Intent.createChooser(intent, ""));
	}

  // Send Whatsup
	private void sendWhatsApp(String phone)
  {
    Uri uri = Uri.parse("smsto:" + phone);
    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    // Same smsto intent, but setPackage limits the receivers to the WhatsApp app.
    intent.setPackage("com.whatsapp");
    startActivity(Intent.createChooser(intent, ""));
	}

  // Update language, if set by default
  private void applyLanguage(Context c)
  {
    SharedPreferences settings = PreferenceManager
        .getDefaultSharedPreferences(activity);

    // An empty HW_PREF_LANGUAGE keeps the system locale; otherwise the locale becomes the process
    // default and is pushed into the given context's resources so later getString calls use it.
    String lang = settings.getString("HW_PREF_LANGUAGE", "");
    Configuration config = c.getResources().getConfiguration();
    if (lang.length() > 0)
    {
      Locale locale = new Locale(lang);
      Locale.setDefault(locale);
      config.locale = locale;
      c.getResources().updateConfiguration(config,
          c.getResources().getDisplayMetrics());
    }
  }
  
  // Reload
  private void reloadWeek()
  {
    // Load homework
    Calendar dateFix = (Calendar) weekStart.clone();
    // Each HomeWorkUtils call gets its own copy of weekStart, so changes they make to the calendar
    // cannot move the shown week; the second call takes the grid built by the first and its result
    // replaces it.
    grid = HomeWorkUtils.buildWeekGrid(activity, dbHelper, dateFix);

    // Load planned schedulechanges
    dateFix = (Calendar) weekStart.clone();
    grid = HomeWorkUtils.loadWeekData(activity, dbHelper, dateFix, grid);

    // Draw the results
    updateHeaders();
    // updateHeaders has just emptied the columns that fillDayColumns appends to; the three compute
    // steps fill earliestMinute, minDuration and latestMinute, the first two of which
    // fillDayColumns and the cell builders read.
    computeEarliestStart();
    computeMinDuration();
    computeLatestEnd();
    logTiming("Before ToonRooster()");
    fillDayColumns();
    logTiming("After ToonRooster()");
  }

  /**
   * Rebuilds the grid and redraws the headers at once, then posts a full reloadWeek 50 ms later,
   * which rebuilds the grid with schedule changes and draws the cells.
   */
  private void reloadDataOnly()
  {
    Calendar dateFix = (Calendar) weekStart.clone();
    grid = HomeWorkUtils.buildWeekGrid(activity, dbHelper, dateFix);

    updateHeaders();
    refreshHandler.postDelayed(refreshTask, 50);
  }
  
  // Compute week start
  private void computeWeekStart()
  {
    // Starts from the date selected in the main activity; firstDay is compared with
    // Calendar.DAY_OF_WEEK, so it uses that numbering from 1 (Sunday) to 7 (Saturday).
    weekStart = mainActivity.getSelectedDate();
    int firstDay = dbHelper.loadFirstDayOfWeek(activity);
    int day = 0;

    Calendar cal_view = (Calendar) weekStart.clone();
    day = cal_view.get(Calendar.DAY_OF_WEEK);
    Boolean dayVisible = false;

    // Checks whether the selected weekday is among the numDays shown days counted from firstDay,
    // wrapping past 7 back to 1: with firstDay 2 and numDays 5 the days 2 to 6 are shown and
    // Saturday (7) is not.
    for (int i = 0; i < numDays; i++)
    {
      int d = firstDay + i;
      if (d > 7)
        d -= 7;
      if (d == day)
      {
        dayVisible = true;
        break;
      }
    }

    // A shown day walks back to the first day of its own week; a hidden day walks forward to the
    // start of the next week, so selecting that Saturday shows the following week.
    if (dayVisible)
    {
      while (day != firstDay)
      {
        cal_view.add(Calendar.DAY_OF_MONTH, -1);
        day = cal_view.get(Calendar.DAY_OF_WEEK);
      }
    }
    else
    {
      while (day != firstDay)
      {
        cal_view.add(Calendar.DAY_OF_MONTH, 1);
        day = cal_view.get(Calendar.DAY_OF_WEEK);
      }
    }

    // Shifts by whole weeks from the middle page: with NUM_PAGES of 5 the middle index is 2, so
    // section 0 shows two weeks earlier and section 4 two weeks later.
    cal_view.add(Calendar.DAY_OF_MONTH,
				 ((sectionNumber) - ((HuisWerkMain.NUM_PAGES - 1) / 2)) * 7);
    weekStart = (Calendar) cal_view.clone();
  }

  private void logTiming(String msg)
  {
    Calendar now = Calendar.getInstance();
  }

  // Build view for day header
  private View buildDayHeader(int day)
  {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(LayoutIds.weekDayHeader, null);

    TextView textView = (TextView) view.findViewById(ResourceIds.dayHeaderText);
    ViewGroup viewGroup = (LinearLayout) view.findViewById(ResourceIds.dayHeaderLayout);

    if (textView != null)
    {
      // Header text is the weekday name, a dash and the day of month of the day's first entry,
      // drawn red when its date key equals today's.
      textView.setText(HomeWorkUtils.getDayName(grid[day][0].weekDay)
				     + String.format("-%d", grid[day][0].dayOfMonth));

      if (todayKey == grid[day][0].date)
        textView.setTextColor(Color.RED);
    }

    viewGroup.setOnClickListener(dateClick);
    // The date key is kept as the tag so dateClick can open this day.
    viewGroup.setTag(grid[day][0].date);
    return view;
  }

  // Determine height (remaining part from day)
  private View buildTimeSpacer(int day, int min_start, int min_end)
  {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(LayoutIds.weekFreeSlot, null);

    ViewGroup viewGroup = (RelativeLayout) v.findViewById(ResourceIds.cellLayout);
    if (viewGroup != null)
    {
      // Determine height
      int begin = (min_start / 100 * 60) + (min_start % 100);
      int eind = (min_end / 100 * 60) + (min_end % 100);
      float duration = (float) (eind - begin);
      float factor = 1;

      // Height is hourHeightDp per minDuration of time: a 30 minute gap with minDuration 45 and
      // hourHeightDp 55 gives about 36.7 dp; without proportional mode it is one hour tall.
      if (proportional)
        factor = (float) duration / minDuration * hourHeightDp;
      else
        factor = hourHeightDp;

      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // Converts dp to pixels, rounding to the nearest by adding 0.5 before truncating: 36.7 dp at
      // density 2 gives 73 pixels.
      int setHeight = (int) (factor * metrics.density + 0.5f);

      viewGroup.setMinimumHeight(setHeight);
      viewGroup.setOnClickListener(cellClick);
      // Hour 99 in the tag makes the context menu treat the gap as a whole-day cell that only
      // offers the schedule change editor.
      viewGroup.setTag(day * 100 + 99);
      registerForContextMenu(viewGroup);
    }
    return v;
  }
  
  // Determine height (school hour)
  private View buildLessonView(int day, int hour)
  {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(LayoutIds.weekLesson, null);

    DayEntry toets = grid[day][hour];

    ViewGroup viewGroup = (RelativeLayout) v.findViewById(ResourceIds.cellLayout);
    ImageView top = (ImageView) v.findViewById(ResourceIds.cellIcon);
    TextView mainLabel = (TextView) v.findViewById(ResourceIds.cellSubject);
    TextView hourLabel1 = (TextView) v.findViewById(ResourceIds.cellRoom);
    TextView hourLabel2 = (TextView) v.findViewById(ResourceIds.cellStartTime);
    TextView hourLabel3 = (TextView) v.findViewById(ResourceIds.cellEndTime);

    if (viewGroup != null)
    {
      Resources resources = getResources();
      // The cell gets a vertical gradient from the subject color to a darker shade of it.
      int bottomColor = HomeWorkUtils.getDarkerColor(toets.color);
      int[] colors = { toets.color, bottomColor };

      GradientDrawable endColors = new GradientDrawable(Orientation.TOP_BOTTOM, colors);

      // A cancelled lesson is filled plain white, replacing the gradient.
      if (toets.cancelled)
        endColors.setColor(Color.WHITE);

      // Only a lesson on today's date that is running now, start inclusive and end exclusive, gets
      // a 5 pixel red border.
      if (todayKey == toets.date)
        if (nowMinutes >= toets.startTime && nowMinutes < toets.endTime)
          endColors.setStroke(5, Color.RED);

      viewGroup.setBackgroundDrawable(endColors);

      int begin = (toets.startTime / 100 * 60) + (toets.startTime % 100);
      int eind = (toets.endTime / 100 * 60) + (toets.endTime % 100);
      float duration = (float) (eind - begin);

      // Durations are raised to at least minDuration, so a proportional lesson is never shorter
      // than hourHeightDp; a 90 minute lesson with minDuration 45 and hourHeightDp 55 gets 110 dp.
      if (duration < minDuration)
        duration = minDuration;

      float factor = 1;
      if (proportional)
        factor = (float) duration / minDuration * hourHeightDp;
      else
        factor = hourHeightDp;

      DisplayMetrics metrics = resources.getDisplayMetrics();
      int setHeight = (int) (factor * metrics.density + 0.5f);
      // Unlike spacers and free cells, which only set a minimum height, a lesson cell gets a fixed
      // height through layout params.
      android.widget.RelativeLayout.LayoutParams p = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, setHeight);
      viewGroup.setLayoutParams(p);

      viewGroup.setOnClickListener(cellClick);
      viewGroup.setOnLongClickListener(cellLongClick);
      viewGroup.setTag(day * 100 + hour);
      registerForContextMenu(viewGroup);
    }

    if (mainLabel != null && hourLabel1 != null && top != null)
    {
      int fontColor = Color.BLACK;
      // Cancelled lessons get black text on their white fill; others get a text color chosen for
      // contrast with the subject color.
      if (!toets.cancelled)
        fontColor = HomeWorkUtils.getContrastTextColor(toets.color);
      else
        fontColor = Color.BLACK;
      mainLabel.setTextColor(fontColor);
      hourLabel1.setTextColor(fontColor);
      hourLabel2.setTextColor(fontColor);
      hourLabel3.setTextColor(fontColor);
      // A changed lesson shows the cancelled label when cancelled, otherwise its short subject
      // prefixed with an asterisk; an unchanged lesson shows only the short subject.
      if (toets.changed)
        if (toets.cancelled)
          mainLabel.setText(getString(StringResourceIds.cancelled));
        else
          mainLabel.setText("*" + toets.subjectShort);
      else
        mainLabel.setText(toets.subjectShort);

      if (toets.cancelled)
        hourLabel1.setText(":-)");
      else
        hourLabel1.setText(toets.room);

      if (toets.hasLesson)
      {
        hourLabel2.setText(HomeWorkUtils.formatTimeFromInt(toets.startTime));
        hourLabel3.setText(HomeWorkUtils.formatTimeFromInt(toets.endTime));

        // A test takes precedence over homework for the icon, each with an open and a done image;
        // without homework the icon is cleared.
        if (toets.isTest)
        {
          int img = 0;
          if (!toets.done)
            img = DrawableIds.iconTest;
          else
            img = DrawableIds.iconTestDone;
          top.setBackgroundResource(img);
        }
        else if (toets.homeworkId != 0)
        {
          int img = 0;
          if (!toets.done)
            img = DrawableIds.iconHomework;
          else
            img = DrawableIds.iconHomeworkDone;
          top.setBackgroundResource(img);
        }
        else
          top.setBackgroundResource(0);

        // Animate for changed
        if (toets.isTest && !toets.done)
        {
          // An unfinished test blinks: alpha goes from 0 to 1 in 100 ms and repeats 8 times in
          // reverse, nine passes of about 900 ms in all.
          Animation animation1 = new AlphaAnimation((float)0.0, (float)1.0);
          animation1.setDuration(100);
          animation1.setInterpolator(new LinearInterpolator());
          animation1.setRepeatCount(8);
          animation1.setRepeatMode(Animation.REVERSE);
          viewGroup.setAnimation(animation1);
        }
      }
      else
      {
        top.setBackgroundResource(0);
        hourLabel2.setText("");
        hourLabel3.setText("");
      }
    }
	  
    return v;
  }

  // Build text column
  private View buildTextColumn(int day, String text)
  {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(LayoutIds.weekTextColumn, null);

    LinearLayout viewGroup = (LinearLayout) v.findViewById(ResourceIds.cellLayout);
    if (viewGroup != null)
    {
      // One TextView per character, stacked and centered in the column so the day text reads top
      // to bottom; an empty text adds no views.
      for (int correction = 0; correction < text.length(); correction++)
      {
        TextView textView = new TextView(activity);
        textView.setText(text.substring(correction, correction + 1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        viewGroup.addView(textView);
      }

      viewGroup.setOnClickListener(cellClick);
      // Hour 99 in the tag gives the whole column the whole-day context menu.
      viewGroup.setTag(day * 100 + 99);
      registerForContextMenu(viewGroup);
    }
    return v;
  }
  
  // Render free schedule hour
  private View buildFreeSlot(int day, int hour)
  {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(LayoutIds.weekFreeSlot, null);

    ViewGroup viewGroup = (RelativeLayout) v.findViewById(ResourceIds.cellLayout);

    DayEntry[] toets_row = grid[day];
    DayEntry toets = toets_row[hour];

    if (viewGroup != null)
    {
      // Free slot bounds are HHMM values turned into minutes, as for lessons.
      int free_begin = (toets.startTime / 100 * 60) + (toets.startTime % 100); // minutes where free slot starts
      int free_end = (toets.endTime / 100 * 60) + (toets.endTime % 100); // minutes where free slot ends
      
      // Start no earlier than the end of the previous slot
      if (hour > 0)
      {
        DayEntry prev = toets_row[hour - 1];
        int prev_begin = (prev.endTime / 100 * 60) + (prev.endTime % 100); // minutes when previous slot ends
        if (prev_begin > free_begin)
          free_begin = prev_begin;
      }
      
      // Check if the next toets is larger than our free slot
      if (hour + 1 < numHours)
      {
        DayEntry next = toets_row[hour + 1];
        int next_start = (next.startTime / 100 * 60) + (next.startTime % 100); // minutes when next slot starts
        
        // next exists... check if next starts before slot to be filled in ends.
        if (next_start < free_end)
          free_end = next_start;
      }
        
      // Example: a slot from 1000 to 1100 after a lesson ending at 1015 and before one starting at
      // 1050 spans minutes 615 to 650, so 35 minutes; the result is applied only as a minimum
      // height.
      float duration = (float) (free_end - free_begin);
      float factor = 1;

      if (proportional)
        factor = (float) duration / minDuration * hourHeightDp;
      else
        factor = hourHeightDp;

      DisplayMetrics metrics = getResources().getDisplayMetrics();
      int setHeight = (int) (factor * metrics.density + 0.5f);

      viewGroup.setMinimumHeight(setHeight);
      viewGroup.setOnClickListener(cellClick);
      // Free cells keep their real hour in the tag, so the context menu offers both the schedule
      // change and lesson hour editors for them.
      viewGroup.setTag(day * 100 + hour);
      registerForContextMenu(viewGroup);
    }
    return v;
  }

  // Helpclasses
  private final OnClickListener prevClick = new OnClickListener() {
    @Override
    public void onClick(View v)
    {
      // Moves the pager one page back; onCreateView hides this button on page 0.
      mainActivity.showPreviousPage();
    }
  };

  private final OnClickListener nextClick = new OnClickListener() {
    @Override
    public void onClick(View v)
    {
      // Moves the pager one page on; hidden on the last page.
      mainActivity.showNextPage();
    }
  };

  private final OnClickListener dateClick = new OnClickListener() {
    @Override
    public void onClick(View v)
    {
      HuisWerkMain wc = mainActivity;
      // The tag is the date key set by buildDayHeader, split back into year, zero-based month and
      // day.
      int width = (Integer) v.getTag();

      int year = width / 10000;
      int month = (width % 10000) / 100;
      int day = width % 100;

      Calendar today = Calendar.getInstance();
      today.set(Calendar.YEAR, year);
      today.set(Calendar.MONTH, month);
      today.set(Calendar.DAY_OF_MONTH, day);

      // The chosen day is handed over through calUse before switching the main activity to its day
      // page.
      wc.calUse = today;
      wc.selectPage(wc.dayRowId);
    }
  };

  // LocalOnLongClickListener
  private final OnLongClickListener cellLongClick = new OnLongClickListener() {
    @Override
    public boolean onLongClick(View v)
    {
      int oldCid, day, hour;
      oldCid = (Integer) v.getTag();
      day = oldCid / 100;
      hour = oldCid - (day * 100);
      DayEntry toets = grid[day][hour];
      // Reads all homework for the cell's date and subject; with rows it shows them in a long
      // centered toast and, unless speech is off, speaks them, otherwise it only speaks a
      // no-homework message.
      HuiswerkDbHelper.HuiswerkToetsCursor hTc = dbHelper.getHuiswerkByDatumVak(toets.date, toets.subjectId);
      if (hTc.getCount() > 0)
      {
        // The toast header holds weekday, day/month, lesson number and start~end time, then
        // subject and teacher.
        String homeString = HomeWorkUtils.getDayName(toets.weekDay)
				    + String.format(" %d/%d  [%s] %s~%s\n\n", toets.dayOfMonth, toets.month, HomeWorkUtils.formatLessonNumber(toets.hour, false),
						    HomeWorkUtils.formatTimeFromInt(toets.startTime),
						    HomeWorkUtils.formatTimeFromInt(toets.endTime));
        String fullString = homeString + toets.subjectName + " (" + toets.teacher + ")\n\n";

        // Every utterance uses QUEUE_ADD, so the subject and then, per row, the test label,
        // chapter, page and description are spoken in that order after anything already queued.
        if (!HomeWorkUtils.isTtsDisabled(activity))
					mainActivity.getTextToSpeech().speak(toets.subjectName, TextToSpeech.QUEUE_ADD, null);
		
				while (!hTc.isAfterLast())
        {
          String addString = "";
          // Chapter and page lines are added only when non-empty, and each row ends with a blank
          // line.
          if (hTc.getHoofdstuk().length() > 0)
            addString = HomeWorkUtils.getChapterLabel(activity) + hTc.getHoofdstuk() + "\n";
		
					if (hTc.getPagina().length() > 0)
            addString += HomeWorkUtils.getPageLabel(activity) + hTc.getPagina() + "\n";

          addString += hTc.getOmschrijving();
		  
					addString += "\n\n";
          fullString += addString;
		  
		          if (!HomeWorkUtils.isTtsDisabled(activity))
					  {
            if (toets.isTest)
							  mainActivity.getTextToSpeech().speak(
										getString(StringResourceIds.test), TextToSpeech.QUEUE_ADD, null);
            if (hTc.getHoofdstuk().length() > 0)
            {
							  mainActivity.getTextToSpeech().speak(chapterLabel, TextToSpeech.QUEUE_ADD, null);
							  mainActivity.getTextToSpeech().speak(hTc.getHoofdstuk(), TextToSpeech.QUEUE_ADD, null);
            }
            if (hTc.getPagina().length() > 0)
            {
							  mainActivity.getTextToSpeech().speak(pageLabel, TextToSpeech.QUEUE_ADD, null);
							  mainActivity.getTextToSpeech().speak(hTc.getPagina(), TextToSpeech.QUEUE_ADD, null);
            }
		  
						if (hTc.getOmschrijving().length() > 0)
							  mainActivity.getTextToSpeech().speak(hTc.getOmschrijving(), TextToSpeech.QUEUE_ADD, null);
					  }

          hTc.moveToNext();
        }

        Toast toast = Toast.makeText(context, fullString, Toast.LENGTH_LONG);
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.show();

        if (!HomeWorkUtils.isTtsDisabled(activity))
        {
          HashMap<String, String> params = new HashMap<String, String>();
          // A final blank utterance carries the utterance id _complete, marking the end of the
          // queued sequence on the shared engine.
          params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "_complete");
			         mainActivity.getTextToSpeech().speak(" ", TextToSpeech.QUEUE_ADD, params);
        }
      }
      else
      {
        if (!HomeWorkUtils.isTtsDisabled(activity))
        {
          // The template's --- placeholder takes the subject name and +++ the short date.
          String convert = getString(StringResourceIds.noHomeworkFor);
          convert = convert.replace("---", toets.subjectName);
          String dateTime = HomeWorkUtils.formatDateShort(toets.date);
          convert = convert.replace("+++", dateTime);
			         mainActivity.getTextToSpeech().speak(convert, TextToSpeech.QUEUE_ADD, null);
        }
      }
      hTc.close();
      // Returning true consumes the long press, so the registered context menu does not also open;
      // the menu comes from a tap instead.
      return true;
    }
  };

  // OnClickListener
  private final OnClickListener cellClick = new OnClickListener() {
    @Override
    public void onClick(View v)
    {
      // A tap opens the context menu built in onCreateContextMenu.
      v.showContextMenu();
    }
  };
  
  // Show date picker
  private void showDatePicker()
  {
    // The picker opens on today's date, not on the shown week.
    Calendar cal_view = Calendar.getInstance();
    int year = cal_view.get(Calendar.YEAR);
    int month = cal_view.get(Calendar.MONTH);
    int day = cal_view.get(Calendar.DATE);

    DatePickerDialog dtpDialog;

    if (!useLegacyPicker)
      dtpDialog = new DatePickerDialog(activity, dateSetListener, year,
				       month, day);
    else
      dtpDialog = new DatePickerDialog(activity,
				       android.R.style.Theme_Holo_Light_Dialog, dateSetListener,
				       year, month, day);

    dtpDialog.show();
  }

  private DatePickerDialog.OnDateSetListener dateSetListener = new OnDateSetListener() {

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
			  int dayOfMonth)
    {
      // Builds a calendar with the picked date, keeping the current time of day, and hands it to
      // the main activity; monthOfYear is zero based like Calendar.MONTH.
      Calendar cal_view = Calendar.getInstance();
      cal_view.set(Calendar.YEAR, year);
      cal_view.set(Calendar.MONTH, monthOfYear);
      cal_view.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      new Date(year - 1900, monthOfYear, dayOfMonth);
      mainActivity.showDate(cal_view);
    }
  };
  
  private void fillDayColumns()
  {
    // Render schedule (loop through 7 days and per day through all hours)
    int col = 0;
  
    // Maps day indexes 0 to 6 onto the seven column views; all seven are visited but only days
    // below numDays are filled, matching the columns updateHeaders leaves visible.
    for (int day = 0; day < 7; day++)
    {
      // Determine column
      switch (day)
      {
        case 0:
          col = ResourceIds.dayColumn1;
          break;
        case 1:
          col = ResourceIds.dayColumn2;
          break;
        case 2:
          col = ResourceIds.dayColumn3;
          break;
        case 3:
          col = ResourceIds.dayColumn4;
          break;
        case 4:
          col = ResourceIds.dayColumn5;
          break;
        case 5:
          col = ResourceIds.dayColumn6;
          break;
        case 6:
          col = ResourceIds.dayColumn7;
          break;
        default:
          col = 0;
          break;
      }

      LinearLayout day_column = (LinearLayout) rootView.findViewById(col);

      if (day < numDays)
      {
        // Each column starts from earliestMinute, so gaps before a later first lesson get a spacer
        // and the columns line up.
        currentMinute = earliestMinute;

        // Check for day string, this can be shown as big text
        if (grid[day][0].hasDayText)
          day_column.addView(buildTextColumn(day, grid[day][0].dayText));
        else
        {
          for (int hour = 0; hour < numHours; hour++)
          {
            // Add time spacer when there is a gap before this hour
            if (currentMinute > 0)
            {
              // A spacer fills from currentMinute up to this hour's start, only in proportional
              // mode; a currentMinute of 0 skips the check.
              int begin_minute = grid[day][hour].startTime;
              if (begin_minute > currentMinute)
              {
                // Stuff the missing time (perhaps due to a shorter/gap day day)
                if (proportional)
                {
                  View cell = buildTimeSpacer(day, currentMinute, begin_minute);
                  day_column.addView(cell);
                }
              }
            }
		    
            if (grid[day][hour].hasLesson)
              day_column.addView(buildLessonView(day, hour));
            else
              day_column.addView(buildFreeSlot(day, hour));

            // After each cell currentMinute moves to its end time, or advances by minDuration when
            // that end lies before it.
            if (grid[day][hour].endTime >= currentMinute)
              currentMinute = grid[day][hour].endTime;
            else
              currentMinute += minDuration;
          }
        }
      }
    }
  }
  
  // Update headers
  private void updateHeaders()
  {
    // The title is the week word with the week of year of weekStart and its month name in
    // parentheses.
    Date date = new Date(weekStart.get(Calendar.YEAR) - 1900, weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DAY_OF_MONTH));
    String strDate = "";

    // Determine [(weeknr)] [(period)]
    strDate = getString(StringResourceIds.week) + String.format(" %d", weekStart.get(Calendar.WEEK_OF_YEAR));
    strDate += HomeWorkUtils.formatDate(" (MMMM)", date);

    // Determine current day type & setweek nr
    int dateGet = (weekStart.get(Calendar.YEAR) * 10000) + (weekStart.get(Calendar.MONTH) * 100) + weekStart.get(Calendar.DAY_OF_MONTH);
    HuiswerkDbHelper.RoosterNaamCursor cRN;

    dayType = 0;
    cRN = dbHelper.getRoosterNaam(HomeWorkUtils.findPeriodId(activity, dateGet));
    if (cRN.getCount() > 0)
      dayType = cRN.getType();
    cRN.close();
    
    // Day types 1, 3, 4 and 5 use numbered lesson weeks
    if (dayType == 1 || dayType == 3 || dayType == 4 || dayType == 5)
    {
      // getRotationIndex counts from 0 and is shown from 1 as #n; a negative index adds nothing.
      int iLesWeek = dbHelper.getRotationIndex(activity, weekStart);
      if (iLesWeek >= 0)
        strDate += String.format(" #%d", iLesWeek + 1);
    }
    titleView.setText(strDate);

    // Build day headers
    Calendar dayCal = (Calendar) weekStart.clone();
    // Clears every header and day column, hidden ones too, so fillDayColumns always starts from
    // empty columns; columns at or beyond numDays become GONE.
    for (int day = 0; day < 7; day++)
    {
      int headDay;
      int columnDay;

      switch (day)
      {
        case 0:
          columnDay = ResourceIds.dayColumn1;
          headDay = ResourceIds.dayHeader1;
          break;
        case 1:
          columnDay = ResourceIds.dayColumn2;
          headDay = ResourceIds.dayHeader2;
          break;
        case 2:
          columnDay = ResourceIds.dayColumn3;
          headDay = ResourceIds.dayHeader3;
          break;
        case 3:
          columnDay = ResourceIds.dayColumn4;
          headDay = ResourceIds.dayHeader4;
          break;
        case 4:
          columnDay = ResourceIds.dayColumn5;
          headDay = ResourceIds.dayHeader5;
          break;
        case 5:
          columnDay = ResourceIds.dayColumn6;
          headDay = ResourceIds.dayHeader6;
          break;
        case 6:
          columnDay = ResourceIds.dayColumn7;
          headDay = ResourceIds.dayHeader7;
          break;
        default:
          columnDay = 0;
          headDay = 0;
          break;
      }

      // Get controls
      LinearLayout viewGroupHead = (LinearLayout) rootView.findViewById(headDay);
      LinearLayout viewGroupDag = (LinearLayout) rootView.findViewById(columnDay);

      // Remove all children
      viewGroupHead.removeAllViews();
      viewGroupDag.removeAllViews();

      // Build daycolumn
      if (day < numDays)
      {
        viewGroupHead.setVisibility(View.VISIBLE);
        viewGroupDag.setVisibility(View.VISIBLE);
        View v_head = buildDayHeader(day);
        viewGroupHead.addView(v_head);
      }
      else
      {
        viewGroupHead.setVisibility(View.GONE);
        viewGroupDag.setVisibility(View.GONE);
      }

      dayCal.add(Calendar.DAY_OF_MONTH, 1);
    }
  }
  
  // Determine earliest start time
  private void computeEarliestStart()
  {
    // Starts at 9999 and ignores start 0; in each day the break leaves only the hour loop after
    // the first lesson earlier than the value so far. It stays 9999 when no lesson has a start
    // time.
    int laatste = 9999;
    earliestMinute = laatste;

    for (int day = 0; day < numDays; day++)
      for (int hour = 0; hour < numHours; hour++)
        if (grid[day][hour].hasLesson)
        {
          if (grid[day][hour].startTime < earliestMinute && grid[day][hour].startTime != 0)
          {
            earliestMinute = grid[day][hour].startTime;
            break;
          }
        }
  }

  // Shortest lesson duration
  private void computeMinDuration()
  {
    // Only lessons with both times set and start before end count; 830 to 915 becomes 510 to 555
    // minutes, a duration of 45.
    int minimum = 9999;
    minDuration = minimum;

    for (int day = 0; day < numDays; day++)
      for (int hour = 0; hour < numHours; hour++)
        if (grid[day][hour].hasLesson)
          if (grid[day][hour].startTime != 0 && grid[day][hour].endTime != 0)
            if (grid[day][hour].startTime < grid[day][hour].endTime)
            {
              int begin = (grid[day][hour].startTime / 100 * 60)
			+ (grid[day][hour].startTime % 100);

              int eind = (grid[day][hour].endTime / 100 * 60)
			 + (grid[day][hour].endTime % 100);

              int dur = eind - begin;

              if (dur < minDuration)
                minDuration = dur;
            }
  }

  // Compute last endtime
  private void computeLatestEnd()
  {
    // Largest non-zero lesson end time in HHMM, or 0 when the week has no lessons.
    int laatste = 0;
    latestMinute = laatste;

    for (int day = 0; day < numDays; day++)
      for (int hour = 0; hour < numHours; hour++)
        if (grid[day][hour].hasLesson)
        {
          if (grid[day][hour].endTime > latestMinute && grid[day][hour].endTime != 0)
          {
            latestMinute = grid[day][hour].endTime;
          }
        }
  }

  // --- Public methods -------------------------------------------------------

  // Reload the week after a sync
  public void onSyncRequested()
  {
    Log.e("HwSync", "HuisWerkWeekFragment, calling HandleSync()");
    // Redraws headers at once and the full week after reloadDataOnly's 50 ms delay.
    reloadDataOnly();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Reapplies the language preference so a configuration change does not bring back the system
    // locale.
    applyLanguage(activity);
  }

  // Context menu
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean menu_result = true;

    // Only respond to context when this is really the active tab!
    if (!getUserVisibleHint())
      return super.onContextItemSelected(item);

    // The item's order picks the action and its item id carries the cell tag (day * 100 + hour);
    // the orders match those given in onCreateContextMenu. The visibility check matters because
    // context item selections are offered to every fragment of the activity.
    switch (item.getOrder())
    {
      case 0: // Open homework
        openEditHomework(item.getItemId());
        break;
      case 1: // Mark as done
        markDone(item.getItemId());
        break;
      case 2: // Toggle schedule change skip
        toggleCancelled(item.getItemId());
        break;
      case 3: // Edit schedule change
        editScheduleChange(item.getItemId());
        break;
      case 4: // Edit school schedule hour
        editLessonHour(item.getItemId());
        break;
      case 5: // Action dialog
        showActionDialog(item.getItemId());
        break;
      case 6: // Send an email
        sendEmail(item.getItemId());
        break;
      default:
        menu_result = false;
        break;
    }
    return menu_result;
  }

  // Create context menu
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
				  ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The tag decides the menu: hour 99 gets a date header and only the change editor, a free hour
    // gets both editors, a lesson gets homework, done, cancel, editors and contact items, and a
    // cancelled lesson only gets restore.
    int cid = (Integer) v.getTag();
    int day = cid / 100;
    int hour = cid - (day * 100);

    if (hour == 99)
    {
      DayEntry toets = grid[day][0];
      String homeString = HomeWorkUtils.getDayName(toets.weekDay);

      String headerString = homeString + String.format(" %d/%d\n", toets.dayOfMonth, toets.month);
      menu.setHeaderTitle(headerString);

      menu.add(0, cid, 3, getString(StringResourceIds.editScheduleChange));
    }
    else
    {
      final DayEntry toets = grid[day][hour];
      if (toets == null)
        return;

      if (!toets.hasLesson)
      {
        String homeString = HomeWorkUtils.getDayName(toets.weekDay);
        String headerString = homeString
			      + String.format(" %d/%d  [%s] %s~%s\n", toets.dayOfMonth, toets.month, HomeWorkUtils
					      .formatLessonNumber(toets.hour, false),
					      HomeWorkUtils.formatTimeFromInt(toets.startTime),
					      HomeWorkUtils.formatTimeFromInt(toets.endTime));
        menu.setHeaderTitle(headerString);
        menu.add(0, cid, 3, getString(StringResourceIds.editScheduleChange)); // edit schedule change
        menu.add(0, cid, 4, getString(StringResourceIds.editLessonHour)); // edit schedule
      }
      else if (!toets.cancelled)
      {
        String homeString = HomeWorkUtils.getDayName(toets.weekDay);
        String headerString = homeString
			      + String.format(" %d/%d  [%s] %s~%s\n", toets.dayOfMonth, toets.month, HomeWorkUtils
					      .formatLessonNumber(toets.hour, false),
					      HomeWorkUtils.formatTimeFromInt(toets.startTime),
					      HomeWorkUtils.formatTimeFromInt(toets.endTime));

        menu.setHeaderTitle(headerString + toets.subjectName + " (" + toets.teacher + ")");

        int id = StringResourceIds.addHomework;

        // Determine if this is a new or existing homework
        if (toets.homeworkId == 0)
          id = StringResourceIds.addHomework;
        else if (toets.isTest)
          id = StringResourceIds.test;
        else
          id = StringResourceIds.editHomework;

        String addHead = getString(id);
        if (toets.homeworkId != 0 && toets.isTest)
          addHead = addHead + " " + getString(StringResourceIds.edit);

        menu.add(0, cid, 0, addHead);

        // The done item appears only while not done, labelled for a test or homework.
        if (!toets.done)
        {
          if (!toets.isTest)
            id = StringResourceIds.homework;
          else
            id = StringResourceIds.test;
          menu.add(0, cid, 1, getString(id) + " "
		   + getString(StringResourceIds.done));
        }

        menu.add(0, cid, 2, getString(StringResourceIds.cancelLesson));
        menu.add(0, cid, 3, getString(StringResourceIds.editScheduleChange)); // edit schedule change
        menu.add(0, cid, 4, getString(StringResourceIds.editLessonHour)); // edit schedule

        // Phone
        if (toets.phone.length() > 0)
          menu.add(0, cid, 5, getString(StringResourceIds.phonePrefix) + toets.phone);

        // Email
        if (toets.email.length() > 0)
          menu.add(0, cid, 6, getString(StringResourceIds.emailPrefix) + toets.email);
      }
      else
      {
        String homeString = HomeWorkUtils.getDayName(toets.weekDay);
        String headerString = homeString
			      + String.format(" %d/%d  [%s] %s~%s\n", toets.dayOfMonth, toets.month, HomeWorkUtils
					      .formatLessonNumber(toets.hour, false),
					      HomeWorkUtils.formatTimeFromInt(toets.startTime),
					      HomeWorkUtils.formatTimeFromInt(toets.endTime));
        menu.setHeaderTitle(headerString + getString(StringResourceIds.cancelled));
        // Restore uses order 2, so it runs toggleCancelled, which deletes the change row for a
        // cancelled lesson.
        menu.add(0, cid, 2, getString(StringResourceIds.restoreLesson));
      }
    }
  }

  // Create options menu
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Inflate the menu
    inflater.inflate(MenuRes.weekMenu, menu);
  }

  // Create view
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
			   Bundle args)
  {
    // Needed for onCreateOptionsMenu to add the week menu with the go-to-date action.
    setHasOptionsMenu(true);
    refreshHandler = new Handler();
    refreshTask = new Runnable() {
      @Override
    public void run()
      {
		reloadWeek();
	}
};

      activity = getActivity();
      mainActivity = (HuisWerkMain)getActivity();
      fragment = this;

    // Get current section nr
      sectionNumber = getArguments().getInt("section_number");

    // Inflate layout
    rootView = inflater.inflate(LayoutIds.fragmentWeek, container, false);

    // Update locale
    applyLanguage(activity);

    // Load the ad after a 3 second delay
    if (HomeWorkUtils.isProFlavorStrict(activity))
    {
      adView = (AdView) rootView.findViewById(ResourceIds.adView);
      final AdRequest adRequest = new AdRequest.Builder().build();
      final Handler adHandler = new Handler();
      adHandler.postDelayed(new Runnable() {
        @Override
        public void run()
        {
          if (adView.isShown())
          {
            adView.loadAd(adRequest);

    }
        }
      }, 3000);

      // Animation
      RelativeLayout v1 = (RelativeLayout) rootView.findViewById(ResourceIds.adLayout);
      Animation hyperspaceJump = AnimationUtils.loadAnimation(activity, AnimRes.adAnimation);
      v1.startAnimation(hyperspaceJump);
    }
    else
    {
      adView = (AdView) rootView.findViewById(ResourceIds.adView);
      adView.setVisibility(View.GONE);
      RelativeLayout v1 = (RelativeLayout) rootView.findViewById(ResourceIds.adLayout);
      v1.setVisibility(View.GONE);
    }

    // Determine context
    context = getActivity();
		// Hour height in dp comes from a string resource, so it can differ per screen
		// configuration.
		hourHeightDp = Float.parseFloat(getString(StringResourceIds.hourHeight));

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		useLegacyPicker = settings.getBoolean("HW_PREF_FIX_DATEPICKER_CRASH", false);

		// Read prefs like days, hours, etc
		numHours = settings.getInt("HW_PREF_NUMHOURS", 10);
		numDays = settings.getInt("HW_PREF_NUMDAYS", 5);

    // Read chapter label
    chapterLabel = settings.getString("HW_PREF_CHAPTER_STRING", "");
    if (chapterLabel.length() == 0)
      chapterLabel = getString(StringResourceIds.chapter);
    chapterLabel += ":";
    pageLabel = settings.getString("HW_PREF_PAGE_STRING", "");
    if (pageLabel.length() == 0)
      pageLabel = getString(StringResourceIds.page);
    pageLabel += ":";

    prevButton = (ImageButton) rootView.findViewById(ResourceIds.btnPrevious);
    nextButton = (ImageButton) rootView.findViewById(ResourceIds.btnNext);
    titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
    dayContainer = (LinearLayout) rootView.findViewById(ResourceIds.dayContainer);
    allDayContainer = (LinearLayout) rootView.findViewById(ResourceIds.allDayContainer);
    scrollView = (ScrollView) rootView.findViewById(ResourceIds.scrollView);

    prevButton.setOnClickListener(prevClick);
    nextButton.setOnClickListener(nextClick);
    titleView.setOnClickListener(titleClick);

		// No previous page exists before section 0 and no next page after the last one.
		if (sectionNumber == 0)
      prevButton.setVisibility(View.INVISIBLE);
		if (sectionNumber == HuisWerkMain.NUM_PAGES - 1)
      nextButton.setVisibility(View.INVISIBLE);

    // The database helper must exist before computeWeekStart asks it for the first day of the
    // week; nothing is drawn here, the grid is filled by a later reload.
    dbHelper = new HuiswerkDbHelper(activity);
    computeWeekStart();
    return rootView;
  }

  // Destroy main
  @Override
  public void onDestroy()
  {
    // Releases the ad view and closes the database helper.
    if (adView != null)
      adView.destroy();
    super.onDestroy();
    if (dbHelper != null)
      dbHelper.close();
    // Removing the pending refresh keeps reloadWeek from running after destruction; any exception
    // is only logged.
    try
    {
      refreshHandler.removeCallbacks(refreshTask);
    }
    catch (Exception e)
    {
      Log.e("alsavia.homework Error removing callbacks", e.toString());
    }
  }
  
  // Menu selection
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The go-to-date menu action opens the date picker; other items go to the default handling.
    if (item.getItemId() == ResourceIds.actionGotoDate)
    {
      showDatePicker();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // Pause main
  @Override
  public void onPause()
  {
    super.onPause();
    // Pauses ad activity while the page is not in the foreground.
    if (adView != null)
      adView.pause();
  }

  // Resume main
  @Override
  public void onResume()
  {
    SharedPreferences settings = PreferenceManager
        .getDefaultSharedPreferences(activity);

    // Read preferences
    boolean background_color = settings.getBoolean(
				"HW_PREF_USE_BACKGROUND", false);
    // Background color used only when HW_PREF_USE_BACKGROUND is set; otherwise the container is
    // transparent.
    int backgroundColor = settings.getInt(
				"HW_PREF_BACKGROUND", 0xffcccc77);

    if (background_color)
      dayContainer.setBackgroundColor(backgroundColor);
    else
      dayContainer.setBackgroundColor(Color.TRANSPARENT);

    // Mark red date color
    Calendar c = Calendar.getInstance();
    // Today's key uses Calendar.MONTH, which is zero based, matching DayEntry.date; it and
    // nowMinutes are refreshed on each resume, not while the page stays open.
    todayKey = c.get(Calendar.YEAR) * 10000
	       + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    nowMinutes = c.get(Calendar.HOUR_OF_DAY) * 100
	   + c.get(Calendar.MINUTE);

    // Determine preferences
    numHours = settings.getInt("HW_PREF_NUMHOURS", 10);
    numDays = settings.getInt("HW_PREF_NUMDAYS", 5);
    proportional = settings.getBoolean("HW_PREF_PROPORTIONAL", true);

    // Data is reloaded on resume only while the main activity reports adapterUpdating.
    if (mainActivity.adapterUpdating)
    {
      this.reloadDataOnly();
    }

    if (adView != null)
      adView.resume();
    super.onResume();
  }

  // --- Menu events ----------------------------------------------------------

  private final OnClickListener titleClick = new OnClickListener() {
    @Override
    public void onClick(View v)
    {
      // Tapping the title jumps the main activity back to today.
      mainActivity.showToday();
    }
  };
}
