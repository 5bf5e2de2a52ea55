/*
 * Runs the app's main screen: a side drawer of twelve entries that open other activities, and an
 * action-bar list that picks which of six pager adapters fills the single ViewPager. The list
 * position is mapped to a screen through the row ids. That choice is stored in PagerAdapter and
 * gotoPage, and showDate clears the old pages and mounts the new adapter at its centre page for
 * the date held in calUse. onCreate must run its steps in order: theme before super.onCreate, then
 * preferences and locale, then the database, and only then setUpScreen. While the activity is
 * started, a local sync broadcast forwards to whichever visible fragment matches gotoPage.
 * onResume restarts the activity when the language, theme, action-bar colour or menu-style
 * preference has changed; static helpers broadcast refresh actions to the alarm receiver and
 * widgets.
 */
package alsavia.huiswerk.lib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnInitListener so that `this` can be handed to every TextToSpeech constructor here;
 * onInit then runs once the engine is ready.
 */
public class HuisWerkMain extends AppCompatActivity implements TextToSpeech.OnInitListener {
  /**
   * Compared against requestCode in onActivityResult to recognise the voice-data check result.
   */
  private int ttsRequestCode = 1;
  /**
   * Built in onCreate, registered in onStart and unregistered in onStop, so sync updates only
   * reach the screen while it is started.
   */
  private BroadcastReceiver syncReceiver = null;
  /**
   * Used as the page count of the day and week adapters and as the tag range that showDate clears,
   * so both stay in step when it changes.
   */
  public static int NUM_PAGES = 49; // Number of pages in the day and week pagers

  /**
   * Overwritten in onCreate from HW_PREF_THEME; onResume compares the current preference with it
   * to decide on a restart.
   */
  private String      themeName = "Instellingen.HW_PREF_THEME_LIGHT";
  /**
   * Action-bar colour captured in onCreate; onResume restarts the activity if
   * HomeWorkUtils.getActionBarColor later returns a different value.
   */
  private int         widgetTheme = 0;
  /**
   * Picks both the row-id layout and the spinner array in setUpScreen; a change in the preference
   * triggers a restart in onResume.
   */
  private boolean     useOldMenu = false;
  private LinearLayout contentLayout;
  private DrawerLayout MenuLayout;
  private ListView     MenuList;
  private ActionBarDrawerToggle mToggle;
  /**
   * Parallel arrays indexed by drawer position; index i must describe the screen that openMenuItem
   * starts for case i.
   */
  private String[]    menuTitletxt;
  private int[]       menuIcontxt;
  private Context     context;
  private Context     applicationContext;

  /**
   * Adapter currently chosen for the pager, set by the navigation listener and the start-page
   * logic, and mounted by showDate and setUpScreen.
   */
  private FragmentPagerAdapter PagerAdapter;
  private FragmentPagerAdapter menuPageAdapter;
  private FragmentPagerAdapter huiswerkPageAdapter;
  private FragmentPagerAdapter toetsPageAdapter;
  private FragmentPagerAdapter dayPageAdapter;
  private FragmentPagerAdapter weekPageAdapter;
  private FragmentPagerAdapter adPageAdapter;

  /**
   * Spinner position of each screen, reassigned in setUpScreen; -1 marks a screen that has no
   * entry in the current layout.
   */
  public int menuRowId      = 0;
  public int huiswerkRowId  = 1;
  public int toetsRowId      = 2;
  public int dayRowId      = 3;
  public int weekRowId      = 4;
  public int adRowId      = 5;

  /**
   * Stays null until the end of setUpScreen, so navigation callbacks fired during setup find it
   * null and showDate does nothing.
   */
  public ViewPager mPager = null;
  /**
   * Date to show; cloned on the way in (showDate) and on the way out (getSelectedDate), so callers
   * never share the stored instance.
   */
  public Calendar calUse = null;
  HuiswerkDbHelper db1 = null;

  /**
   * Last selected spinner position; refreshVisibleFragments reads it to know which fragment type
   * is on screen. -1 means nothing chosen yet.
   */
  private int gotoPage = -1;
  /**
   * Static, so these survive from one activity instance to the next within the process;
   * applySavedLocale reads both.
   */
  private static String oldLang       = "";
  private static String systemLang    = "";

  /**
   * showNextPage: show next weekpage
   */
  public void showNextPage() {
    // Moves one page forward with a smooth scroll; the week and day pagers have NUM_PAGES pages to
    // move through.
    mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
  }

  /**
   * showPreviousPage: show previous weekpage
   */
  public void showPreviousPage() {
    mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
  }

  /**
   * showToday: show current week
   */
  public void showToday() {
    showDate(Calendar.getInstance());
  }

  /**
   * showDate: show weekpage for data
   * 
   * @param cal Calendar
   */
  public void showDate(Calendar cal) {
    // Guard for calls made before setUpScreen has created the pager, such as the navigation
    // callback triggered by selectPage during setup.
    if (mPager != null) {
      // Closes the drawer first so that a date chosen from the drawer flow is shown unobstructed.
      MenuLayout.closeDrawer(MenuList);
      calUse = (Calendar) cal.clone();

      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft          = fragmentManager.beginTransaction();
      // Found by the tag FragmentPagerAdapter gives each page, so the pages the pager detached
      // (which getFragments() leaves out) go too: another adapter would take them over by tag.
      for (int i = 0; i < NUM_PAGES; i++) {
        Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        if (fragment != null) {
          ft.remove(fragment);
        }
      }
      // commitNow runs the removals synchronously, so they are done before setAdapter below asks
      // the new adapter for its pages; a plain commit would still be pending then.
      ft.commitNow();
      // adapterUpdating is false only for the duration of setAdapter; it starts false and is true
      // after the first showDate.
      adapterUpdating = false;
      mPager.setAdapter(PagerAdapter);
      adapterUpdating = true;
      // Returns to the centre page, as setUpScreen does after its first setAdapter.
      mPager.setCurrentItem((PagerAdapter.getCount() - 1) / 2);
    }
  }

  /**
   * Forwards the tapped drawer position straight to openMenuItem, which maps it to an activity.
   */
  private class DrawerItemClickListener implements ListView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
      openMenuItem(position);
    }
  }

  private ActionBar     myActionBar = null;

  /**
   * 0 means no mode chosen yet, which makes showAppModeDialog ask; the dialog stores 1 for its
   * positive button and 2 for its negative one.
   */
  private static int appMode = 0;

  /**
   * True only for mode 2; loadMenuItems uses it to choose the title and icon of drawer entry 5.
   */
  public static Boolean isAppModeTwo() {
    if (appMode == 2) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The order matters: the menu arrays are filled before MenuAdapter reads them, the row ids are
   * set before the navigation listener compares against them, all adapters exist before the start
   * page is chosen, and the pager is mounted last.
   */
  private void setUpScreen() {
    // Initialize the title names and there linked screens
    menuTitletxt = new String[12];
    menuIcontxt = new int[12];
    loadMenuItems();

    MenuLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    MenuList = (ListView) findViewById(R.id.menu_list);
    // Set the drawer shadow
    MenuLayout.setDrawerShadow(R.drawable.drawer, Gravity.START);

    MenuList.setAdapter(new MenuAdapter(this));

    MenuList.setOnItemClickListener(new DrawerItemClickListener());

    // enable ActionBar app icon to behave as action to toggle nav drawer
    myActionBar = getSupportActionBar();
    myActionBar.setDisplayHomeAsUpEnabled(true);
    myActionBar.setHomeButtonEnabled(true);

    // Set up the drawer toggle
    // ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
    // int drawerImageRes, int openDrawerContentDescRes, int
    // closeDrawerContentDescRes)
    myActionBar.setTitle("");

    // Both drawer callbacks clear the title, so the action bar shows only the navigation list
    // whether the drawer is open or closed.
    mToggle = new ActionBarDrawerToggle(this, MenuLayout, R.string.drawer_open,
        R.string.drawer_close) {

      @Override
      public void onDrawerClosed(View v) {
        HuisWerkMain.this.getSupportActionBar().setTitle("");
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        HuisWerkMain.this.getSupportActionBar().setTitle("");
      }
    };
    MenuLayout.setDrawerListener(mToggle);

    // The two flags decide the spinner layout: the old menu puts an optional entry at 0 and shifts
    // the rest up by one, and only the pro flavor gets an ad row. Example: non-pro with the new
    // menu gives huiswerk 0, toets 1, dag 2, week 3, with menu and ad at -1.
    boolean proFlavor = HomeWorkUtils.isProFlavor(context);
    if (proFlavor) {
      if (useOldMenu == true) {
        menuRowId = 0; // optioneel
        huiswerkRowId = 1; // Huiswerk
        toetsRowId = 2; // toets
        dayRowId = 3; // dag
        weekRowId = 4; // week
        adRowId = 5; // advertentie
      } else {
        menuRowId = -1; // optioneel
        huiswerkRowId = 0; // Huiswerk
        toetsRowId = 1; // toets
        dayRowId = 2; // dag
        weekRowId = 3; // week
        adRowId = 4; // advertentie
      }
    } else {
      if (useOldMenu == true) {
        menuRowId = 0; // optioneel
        huiswerkRowId = 1; // Huiswerk
        toetsRowId   = 2; // toets
        dayRowId     = 3; // dag
        weekRowId    = 4; // week
        adRowId         = -1; // advertentie
      } else {
        menuRowId = -1; // optioneel
        huiswerkRowId = 0; // Huiswerk
        toetsRowId = 1; // toets
        dayRowId = 2; // dag
        weekRowId = 3; // week
        adRowId = -1; // advertentie
      }
    }
    // The spinner entries are mapped to screens purely through the row ids above, so the array
    // picked here depends on the same two flags.
    ArrayAdapter<CharSequence> ma3 = null;
    if (proFlavor) {
      if (useOldMenu == true) {
        ma3 = ArrayAdapter.createFromResource(themedContext, R.array.HuisWerkArrayPP,
            R.layout.sherlock_spinner_dropdown_item);
      } else {
        ma3 = ArrayAdapter.createFromResource(themedContext, R.array.HuisWerkArrayP,
            R.layout.sherlock_spinner_dropdown_item);
      }
    } else {
      if (useOldMenu == true) {
        ma3 = ArrayAdapter.createFromResource(themedContext, R.array.HuisWerkArrayM,
            R.layout.sherlock_spinner_dropdown_item);
      } else {
        ma3 = ArrayAdapter.createFromResource(themedContext, R.array.HuisWerkArray,
            R.layout.sherlock_spinner_dropdown_item);
      }
    }
    myActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    // Compares the position with each row id in turn; if none matches, PagerAdapter keeps its
    // previous adapter. showDate then mounts the chosen adapter for the current date.
    ActionBar.OnNavigationListener myNavigationListener = new ActionBar.OnNavigationListener() {
      @Override
      public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        gotoPage = itemPosition;
        if (gotoPage == menuRowId) {
          PagerAdapter = menuPageAdapter;
        }
        if (gotoPage == huiswerkRowId) {
          PagerAdapter = huiswerkPageAdapter;
        }
        if (gotoPage == toetsRowId) {
          PagerAdapter = toetsPageAdapter;
        }
        if (gotoPage == dayRowId) {
          PagerAdapter = dayPageAdapter;
        }
        if (gotoPage == weekRowId) {
          PagerAdapter = weekPageAdapter;
        }
        if (gotoPage == adRowId) {
          PagerAdapter = adPageAdapter;
        }

        showDate(getSelectedDate());
        return true;
      }
    };

    // The list adapter and listener are attached together here; later calls to selectPage go
    // through this listener.
    myActionBar.setListNavigationCallbacks(ma3, myNavigationListener);

    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
    int startPage = 0;
    // All six adapters share the one support FragmentManager, which is why showDate strips pages
    // by tag before it swaps adapters.
    menuPageAdapter    = new AppInfoPagerAdapter(getSupportFragmentManager());
    huiswerkPageAdapter     = new TasksPagerAdapter(getSupportFragmentManager());
    toetsPageAdapter    = new TestPagerAdapter(getSupportFragmentManager());
    dayPageAdapter     = new DayPagerAdapter(getSupportFragmentManager());
    weekPageAdapter     = new WeekPagerAdapter(getSupportFragmentManager());
    adPageAdapter     = new ExtraPagerAdapter(getSupportFragmentManager());
    PagerAdapter = weekPageAdapter;

    // A launch action can name the start screen. If it names a screen whose row id is -1, for
    // example the menu with the new layout, gotoPage stays -1 and the stored preference decides
    // below.
    Intent intent = getIntent();
    if (intent.getAction() != null) {
      if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_MENU")) {
        gotoPage = menuRowId;
      }
      if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_HUISWERK")) {
        gotoPage = huiswerkRowId;
      }
      if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_TOETS")) {
        gotoPage = toetsRowId;
      }
      if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_DAG")) {
        gotoPage = dayRowId;
      }
      if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_WEEK")) {
        gotoPage = weekRowId;
      }
      selectPage(gotoPage);
    }
    // Only an action matched above gets here; it is clamped to 0 and then mapped to its adapter
    // the same way the navigation listener maps it.
    if (gotoPage != -1) {
      // assume valid selection
      if (gotoPage < 0) {
        gotoPage = 0;
      }
      if (gotoPage == menuRowId) {
        PagerAdapter = menuPageAdapter;
      }
      if (gotoPage == huiswerkRowId) {
        PagerAdapter = huiswerkPageAdapter;
      }
      if (gotoPage == toetsRowId) {
        PagerAdapter = toetsPageAdapter;
      }
      if (gotoPage == dayRowId) {
        PagerAdapter = dayPageAdapter;
      }
      if (gotoPage == weekRowId) {
        PagerAdapter = weekPageAdapter;
      }
      if (gotoPage == adRowId) {
        PagerAdapter = adPageAdapter;
      }

      startPage = gotoPage;
      selectPage(startPage);
    } else {
      // weekRowId is the fallback for stored values outside 0..5, and values 4 and 5 both lead to
      // the week screen. Example: pref 0 with the new menu gives menuRowId = -1, which is clamped
      // to 0 = huiswerkRowId, so the huiswerk list opens.
      startPage = weekRowId;
      int pref = prefs.getInt("HW_PREF_STARTSCHERM", 0);
      switch (pref) {
      case 0:
        startPage = menuRowId;
        break;
      case 1:
        startPage = huiswerkRowId;
        break;
      case 2:
        startPage = toetsRowId;
        break;
      case 3:
        startPage = dayRowId;
        break;
      case 4:
        startPage = weekRowId;
        break;
      case 5:
        startPage = weekRowId;
        break;
      }
      if (startPage < 0) {
        startPage = 0;
      }
      if (startPage == menuRowId) {
        PagerAdapter = menuPageAdapter;
      }
      if (startPage == huiswerkRowId) {
        PagerAdapter = huiswerkPageAdapter;
      }
      if (startPage == toetsRowId) {
        PagerAdapter = toetsPageAdapter;
      }
      if (startPage == dayRowId) {
        PagerAdapter = dayPageAdapter;
      }
      if (startPage == weekRowId) {
        PagerAdapter = weekPageAdapter;
      }
      if (startPage == adRowId) {
        PagerAdapter = adPageAdapter;
      }
      // selectPage fires the navigation listener, but mPager is still null at this point, so the
      // adapter chosen directly above is the one that gets mounted.
      selectPage(startPage);
    }

    // Instantiate a ViewPager and a PagerAdapter.
    mPager = (ViewPager) findViewById(R.id.pager);
    mPager.setAdapter(PagerAdapter);
    // (getCount() - 1) / 2 picks the middle page. With NUM_PAGES = 49 that is (49 - 1) / 2 = 24, leaving
    // 24 pages on each side. The single-page adapters give (1 - 1) / 2 = 0.
    mPager.setCurrentItem((PagerAdapter.getCount() - 1) / 2);
  }

  /**
   * Returns a copy, so changing the result leaves calUse untouched.
   */
  public Calendar getSelectedDate() {
    return (Calendar) calUse.clone();
  }

  /**
   * Called during setup and again whenever appMode changes (in the dialog and in onResume); each
   * later call is followed by notifyDataSetChanged so the drawer redraws.
   */
  private void loadMenuItems() {
    menuTitletxt[0] = getString(R.string.menu_huiswerk);
    menuTitletxt[1] = getString(R.string.menu_roosterwijzigingen);
    menuTitletxt[2] = getString(R.string.menu_cijfersets);
    menuTitletxt[3] = getString(R.string.menu_schoolurl);
    menuTitletxt[4] = getString(R.string.menu_roosters);
    if (isAppModeTwo()) {
      menuTitletxt[5] = getString(R.string.menu_vakkengroepen);
    } else {
      menuTitletxt[5] = getString(R.string.menu_vakken);
    }
    menuTitletxt[6] = getString(R.string.menu_uren);
    menuTitletxt[7] = getString(R.string.menu_vakanties);
    menuTitletxt[8] = getString(R.string.menu_backup);
    menuTitletxt[9] = getString(R.string.menu_instellingen);
    menuTitletxt[10] = getString(R.string.menu_whatsnew);
    menuTitletxt[11] = getString(R.string.menu_handleiding);

    menuIcontxt[0] = R.drawable.menu_huiswerk;
    menuIcontxt[1] = R.drawable.menu_wijzigingen;
    menuIcontxt[2] = R.drawable.menu_cijfers;
    menuIcontxt[3] = R.drawable.menu_schoolurl;
    menuIcontxt[4] = R.drawable.menu_roosters;
    if (isAppModeTwo()) {
      menuIcontxt[5] = R.drawable.menu_vakkenmetlocaties;
    } else {
      menuIcontxt[5] = R.drawable.menu_vakken;
    }

    menuIcontxt[6] = R.drawable.menu_uren;
    menuIcontxt[7] = R.drawable.menu_vakanties;
    menuIcontxt[8] = R.drawable.menu_backup;
    menuIcontxt[9] = R.drawable.menu_instellingen;
    menuIcontxt[10] = R.drawable.menu_info;
    menuIcontxt[11] = R.drawable.menu_handleiding;
  }

  /**
   * Fixed twelve-row adapter that reads the parallel title and icon arrays; getItem returns null
   * because only the position is ever used.
   */
  public class MenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public MenuAdapter(Context context) {
      // Gets the inflater through the enclosing activity's getSystemService.
      inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
      return 12;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Inflates a fresh row on every call and ignores the recycled view, so each row reflects the
      // arrays at the time it is drawn.
      convertView = inflater.inflate(R.layout.mitem, null);
      TextView title = (TextView) convertView.findViewById(R.id.menu_item_title);
      ImageView icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);

      title.setText(menuTitletxt[position]);
      icon.setImageResource(menuIcontxt[position]);

      return convertView;
    }

  }

  /**
   * tts stays null when TTS is disabled in onCreate; onResume creates it later if TTS has since
   * been enabled.
   */
  private TextToSpeech tts = null;
  /**
   * Set through setSpeaking by users of the engine, and cleared in onInit's utterance-completed
   * callback, which also refreshes the options menu.
   */
  private boolean      speaking = false;

  public TextToSpeech getTextToSpeech() {
    return tts;
  }

  public boolean isSpeaking() {
    return speaking;
  }

  public void setSpeaking(boolean speaking) {
    this.speaking = speaking;
  }

  /**
   * Run through runOnUiThread because onInit calls setLanguage on a background thread, and the
   * toast must be shown from the UI thread.
   */
  private Runnable unsupportedLanguageNotifier = new Runnable() {
                                                 @Override
                                                 public void run() {

                                                   Locale loc = Locale.getDefault();

                                                   Toast.makeText(
                                                                  context,
                                                                  "This language is not supported for Speech: "
                                                                      + loc
                                                                          .getDisplayLanguage(),

                                                                  Toast.LENGTH_SHORT).show();
                                                 }
                                               };

  /**
   * An empty HW_PREF_LANGUAGE leaves the system locale alone; otherwise both the process default
   * and the given context's resources switch to it. It is repeated in onConfigurationChanged so
   * that a configuration change does not bring back the system language.
   */
  private void applyLanguage(Context ctx) {
    // Language
    String lang = PreferenceManager.getDefaultSharedPreferences(
                                                                           getApplicationContext())
        .getString("HW_PREF_LANGUAGE", "");
    Configuration conf = ctx.getResources().getConfiguration();
    if (lang.length() > 0) {

      Locale loc = new Locale(lang);
      Locale.setDefault(loc);
      conf.locale = loc;
      ctx.getResources()
          .updateConfiguration(conf, ctx.getResources().getDisplayMetrics());
    }
  }

  private Context     themedContext;
  public boolean      adapterUpdating = false;
  
  /**
   * Selecting a spinner item runs the navigation listener, which picks the adapter and calls
   * showDate.
   */
  public void selectPage(int page){
    myActionBar.setSelectedNavigationItem(page);
  }
  
  // HwSync Required methods
  public void refreshVisibleFragments() {
    if (gotoPage == huiswerkRowId) {
      List<Fragment> list = getSupportFragmentManager().getFragments();
      for (Fragment fragment : list) {
        if (fragment != null) {
          if (fragment.getUserVisibleHint()) {
            HuisWerkListFragment lf = (HuisWerkListFragment) fragment;
            lf.triggerSync();
          }
        }
      }
      return;
    }

    if (gotoPage == toetsRowId) {
      List<Fragment> list = getSupportFragmentManager().getFragments();
      for (Fragment fragment : list) {
        if (fragment != null) {
          if (fragment.getUserVisibleHint()) {
            HomeworkFragment lf = (HomeworkFragment) fragment;
            lf.handleSync();
          }
        }
      }
      return;
    }
    if (gotoPage == dayRowId) {
      List<Fragment> list = getSupportFragmentManager().getFragments();
      for (Fragment fragment : list) {
        if (fragment != null) {
          if (fragment.getUserVisibleHint()) {
            HuisWerkDayFragment lf = (HuisWerkDayFragment) fragment;
            lf.handleSync();
          }
        }
      }
      return;
    }

    if (gotoPage == weekRowId) {
      List<Fragment> list = getSupportFragmentManager().getFragments();
      for (Fragment fragment : list) {
        if (fragment != null) {
          if (fragment.getUserVisibleHint()) {
            HuisWerkWeekFragment lf = (HuisWerkWeekFragment) fragment;
            lf.onSyncRequested();
          }
        }
      }
    }
  }

  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Apply theme before super.onCreate
    HomeWorkUtils.applyTheme(this);
    super.onCreate(savedInstanceState);
    HomeWorkUtils.applyActionBarStyle(this);

    setContentView(R.layout.mainhuiswerk);
    // Created here but registered only in onStart, so a broadcast that arrives while the activity
    // is stopped is not received.
    syncReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.e("HwSync", "DB UPDATE Received, calling HandleSync()");
        refreshVisibleFragments();
      }
    };

    // A package name containing ".pro" skips ad initialisation; the next check creates the sync
    // account only for such packages.
    if (!getPackageName().contains(".pro")) {
      MobileAds.initialize(this);
    } 
    context = this;

    if (getPackageName().contains(".pro")) {
      SyncHelper.createSyncAccount(this);
    }

    // Passing `this` as the listener means onInit is called once the engine is ready.
    if (!HomeWorkUtils.isTtsDisabled(context)) {
      tts = new TextToSpeech(context, this);
    }
    ActionBar ab = getSupportActionBar();
    widgetTheme = HomeWorkUtils.getActionBarColor(context);
    // themedContext is what setUpScreen uses to build the spinner entries, so it must be set
    // before setUpScreen runs.
    themedContext = ab.getThemedContext();
    applicationContext = getApplicationContext();

    // Starts on today's date; the navigation listener passes a copy of it to showDate.
    calUse = Calendar.getInstance();

    HomeWorkUtils.init(context);
    applyLanguage(context);

    // Cleared so that only a launch action matched in setUpScreen can set a start page.
    gotoPage = -1;

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    // Language checked/combobox
    oldLang = sharedPref.getString("HW_PREF_LANGUAGE", "");
    // theme
    themeName = sharedPref.getString("HW_PREF_THEME", "1");
    // Language changed
    int langChanged = sharedPref.getInt("HW_PREF_LANGUAGE_CHANGED", 0);
    appMode = sharedPref.getInt("HW_PREF_APPMODE", 0);
    useOldMenu = sharedPref.getBoolean("HW_PREF_USE_OLD_MENU", false);

    contentLayout = (LinearLayout) findViewById(R.id.content_layout);
    // One-time migration: when HW_PREF_THEME_WIDGET is absent ("x"), it becomes "1" if the older
    // transparency flag was on, else "2". After that the key exists and this block is skipped.
    String tmpRes = sharedPref.getString("HW_PREF_THEME_WIDGET", "x");
    boolean oldTranspar = sharedPref.getBoolean("HW_PREF_TRANSPARANT", false);
    if (tmpRes.equalsIgnoreCase("x")) {
      if (oldTranspar == true) {
        SharedPreferences.Editor edp = sharedPref.edit();
        edp.putString("HW_PREF_THEME_WIDGET", "1");
        edp.commit();
      } else {
        SharedPreferences.Editor edp = sharedPref.edit();
        edp.putString("HW_PREF_THEME_WIDGET", "2");
        edp.commit();
      }
    }
    // With the changed flag at 0, a system language that differs from the chosen one is recorded
    // as HW_PREF_LANGUAGE_SYSTEM. With the flag at 1 (set by onResume after a language change),
    // the flag is reset and nothing is recorded, so a locale just forced by the app is not
    // mistaken for the system language.
    systemLang = Locale.getDefault().getLanguage();
    if (langChanged == 0) {
      if (!systemLang.equalsIgnoreCase(oldLang)) {
        SharedPreferences.Editor edp = sharedPref.edit();
        edp.putString("HW_PREF_LANGUAGE_SYSTEM", systemLang);
        edp.commit();
      }
    } else {
      SharedPreferences.Editor edp = sharedPref.edit();
      edp.putInt("HW_PREF_LANGUAGE_CHANGED", 0);
      edp.commit();

    }
    // From here systemLang holds the stored value, "en" if none was ever recorded, which is what
    // applySavedLocale compares.
    systemLang = sharedPref.getString("HW_PREF_LANGUAGE_SYSTEM", "en");

    applySavedLocale();

    // The dialog does not block, so migration and first-day loading run right away; the dialog
    // appears only when appMode is still 0.
    db1 = new HuiswerkDbHelper(this,false);
      showAppModeDialog();

      db1.migrateDatabase(getApplicationContext());

      db1.ensureFirstDayLoaded(this);

    // Holidays are loaded before setUpScreen builds the pagers.
    SchoolDays.loadHolidays(db1);

    setUpScreen();

    // The reminders and lesson notifications are posted on this channel; without it none shows.
    HomeWorkUtils.createNotificationChannel(this);
    checkReminderPermissions();
  }

  // Lesson reminders need notification permission and, on Android 12+, exact alarms
  private void checkReminderPermissions() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean lessonReminder = prefs.getBoolean("HW_PREF_NOTIFY_LESSON", false);
    boolean lessonEndingReminder = prefs.getBoolean("HW_PREF_NOTIFY_LESSON_END", false);

    if (lessonReminder || lessonEndingReminder) {
      if (!HomeWorkUtils.hasNotificationPermission(context)) {
        Toast.makeText(context, getString(R.string.notification_permission_required), Toast.LENGTH_SHORT).show();
        HomeWorkUtils.requestNotificationPermission(this);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
          && !((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
        startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            Uri.parse("package:" + getPackageName())));
      }
    }
  }

  /**
   * Sends two explicit broadcasts to HuisWerkAlarmReceiver: first the one that rereads
   * preferences, then the ringer refresh.
   */
  public static void requestPrefsAndRingerRefresh(Context con) {
    Intent intentRefreshPrefs = new Intent(con, HuisWerkAlarmReceiver.class).setAction("alsavia.huiswerk.FORCE_READ_PREFS");
    con.sendBroadcast(intentRefreshPrefs);
    intentRefreshPrefs = new Intent(con, HuisWerkAlarmReceiver.class).setAction("alsavia.huiswerk.REFRESH_RINGER");
    con.sendBroadcast(intentRefreshPrefs);
  }

  /**
   * Each intent names its receiver class explicitly, so every widget gets only its own refresh
   * action; the alarm refresh goes out first.
   */
  public static void refreshAllWidgets(Context con) {
    // Refresh alarms and all the widgets
    Intent intentAlarm = new Intent(con, HuisWerkAlarmReceiver.class).setAction("alsavia.huiswerk.REFRESH_ALARM");
    con.sendBroadcast(intentAlarm);

    Intent intentRefresh = new Intent(con, HuisWerkWidget4x1.class).setAction("alsavia.huiswerk.HuisWerkWidget4x1.REFRESH");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget4x2.class).setAction("alsavia.huiswerk.HuisWerkWidget4x2.REFRESH");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget4x4.class).setAction("alsavia.huiswerk.HuisWerkWidget4x4.REFRESH");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget4x4WeekScroll.class).setAction("alsavia.huiswerk.HuisWerkWidget4x4WeekScroll.REFRESH");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget4x1HuisWerk.class).setAction("alsavia.huiswerk.HuisWerkWidget4x1HuisWerk.REFRESHHUISWERK");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget4x2HuisWerk.class).setAction("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.REFRESHHUISWERK");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget4x4HuisWerk.class).setAction("alsavia.huiswerk.HuisWerkWidget4x4HuisWerk.REFRESHHUISWERK");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget2x2HuisWerk.class).setAction("alsavia.huiswerk.huiswerkwidget.REFRESH2x2HUISWERK");
    con.sendBroadcast(intentRefresh);

    intentRefresh = new Intent(con, HuisWerkWidget2x4HuisWerk.class).setAction("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK");
    con.sendBroadcast(intentRefresh);
  }

  /**
   * Runs only while appMode is 0. The positive button stores 1; the negative button stores 2 and
   * rebuilds the drawer, because entry 5 differs in mode 2. Either button then opens the drawer.
   * Closing the dialog without a button leaves 0, so it is asked again on the next onCreate.
   */
  private void showAppModeDialog() {
    if (appMode == 0) {
      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          SharedPreferences sharedPref = PreferenceManager
              .getDefaultSharedPreferences(getApplicationContext());
          SharedPreferences.Editor editor = sharedPref.edit();
          switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            appMode = 1;
            editor.putInt("HW_PREF_APPMODE", appMode);
            editor.commit();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            appMode = 2;
            editor.putInt("HW_PREF_APPMODE", appMode);
            editor.commit();
            loadMenuItems();
            ((MenuAdapter) MenuList.getAdapter()).notifyDataSetChanged();
            break;
          }
          MenuLayout.openDrawer(MenuList);
        }
      };

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder
          .setMessage(
              getString(R.string.used_app_mode))
          .setPositiveButton(getString(R.string.button_schoolhoofd), dialogClickListener)
          .setNegativeButton(getString(R.string.button_student), dialogClickListener).show();
      return;
    }
  }

  /**
   * onPause: pause activity
   */
  @Override
  public void onPause() {
    // Stops any speech in progress when the screen leaves the foreground, and refreshes the menu
    // so it can reflect that.
    super.onPause();
    // Stop TextToSpeech
    if (!HomeWorkUtils.isTtsDisabled(context)) {
      tts.stop();
      invalidateOptionsMenu();
    }
  }

  /**
   * onResume: resume activity
   */
  @Override
  public void onResume() {
    // Asks for a sync on every return to the foreground, since sync broadcasts are not received
    // while the activity is stopped.
    super.onResume();
    SyncHelper.requestSync(context);
    invalidateOptionsMenu();

    if (!HomeWorkUtils.isTtsDisabled(context)) {
      if (tts == null) {
        tts = new TextToSpeech(context, this);
      }
      tts.stop();
    }

    // Store changes
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    boolean useBackground = sharedPref.getBoolean("HW_PREF_USE_BACKGROUND", false);
    int mBackground = sharedPref.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
    String mTheme = sharedPref.getString("HW_PREF_THEME", "1");
    boolean sideMenuIsOpen = sharedPref.getBoolean("HW_PREF_SIDEMENU_OPEN", false);
    boolean tmpMenuOld = sharedPref.getBoolean("HW_PREF_USE_OLD_MENU", false);
    String newlang = sharedPref.getString("HW_PREF_LANGUAGE", "");
    int tmpAppMode = sharedPref.getInt("HW_PREF_APPMODE", 0);
    int newWidgetTheme = HomeWorkUtils.getActionBarColor(getApplicationContext());


    // appMode may have been changed by another screen while this one was paused; the drawer
    // entries are rebuilt to match.
    if (tmpAppMode != appMode) {
      // AppMode Changed, Adjust Menu Layout
      appMode = tmpAppMode;
      loadMenuItems();
      MenuAdapter madapter = (MenuAdapter) MenuList.getAdapter();
      madapter.notifyDataSetChanged();
    }
    // Marks the change so that the onCreate after the restart does not record the new locale as
    // the system language.
    if (!newlang.equalsIgnoreCase(oldLang)) {
      SharedPreferences.Editor edp = sharedPref.edit();
      edp.putInt("HW_PREF_LANGUAGE_CHANGED", 1);
      edp.commit();
    }
    // Draw
    if (!newlang.equalsIgnoreCase(oldLang) || !mTheme.equalsIgnoreCase(themeName)
        || newWidgetTheme != widgetTheme || tmpMenuOld != useOldMenu) {
      // Restart
      finish();
      Intent restart = new Intent(this, HuisWerkMain.class);

      startActivity(restart);
    } else {
      // Without a custom background, the drawer colour follows the theme: "2" gives black, "3"
      // transparent, and "1" or any other value gives light grey.
      if (useBackground) {
        contentLayout.setBackgroundColor(mBackground);
        MenuList.setBackgroundColor(mBackground);
      } else {
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        MenuList.setBackgroundColor(Color.BLACK);
        if (mTheme.equalsIgnoreCase("1")) {
          MenuList.setBackgroundColor(0xFFF3F3F3);
        } else if (mTheme.equalsIgnoreCase("2")) {
          MenuList.setBackgroundColor(0xFF000000);
        } else if (mTheme.equalsIgnoreCase("3")) {
          MenuList.setBackgroundColor(Color.TRANSPARENT);
        } else {
          MenuList.setBackgroundColor(0xFFF3F3F3);
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the database opened in onCreate and releases the speech engine if one was created.
    db1.close();
    if (tts != null) {
      tts.shutdown();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the chosen language, because a configuration change can bring back the system
    // locale in the resources.
    applyLanguage(context);
    mToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncs the drawer indicator with the drawer's restored open or closed state.
    mToggle.syncState();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Lets the toggle consume the home button so that it opens or closes the drawer.
    if (mToggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // A back press with the drawer closed opens the drawer instead of leaving; with the drawer
    // open, the default handling applies.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      if (!MenuLayout.isDrawerOpen(MenuList)) {// drawer not showing?
        // open the drawer instead of leaving
        MenuLayout.openDrawer(MenuList);
        return true;// prevent event being propagated
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * onInit: init TTS
   */
  @Override
  public void onInit(int status) {
    // The listener is attached before the language is set. setLanguage runs on its own thread, and
    // LANG_MISSING_DATA or LANG_NOT_SUPPORTED shows the unsupported-language toast.
    if (status == TextToSpeech.SUCCESS) {

      tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() { 
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                speaking = false;
                invalidateOptionsMenu();
            }
        });

      new Thread(new Runnable() {
        @Override
        public void run() {

          Locale loc = Locale.getDefault();

          int result = tts.setLanguage(loc);

          if (result == TextToSpeech.LANG_MISSING_DATA
              || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            runOnUiThread(unsupportedLanguageNotifier);
          }
        }

      }).start();
    } else {
      Toast.makeText(context, "Initialization Failed!", Toast.LENGTH_SHORT)
          .show();
      Log.e("----------->", "status = " + status);
    }

  }

  /**
   * Positions follow the order used in loadMenuItems; entry 5 opens Vakken in both app modes, and
   * only its title and icon differ.
   */
  private void openMenuItem(int position) {
    MenuList.setItemChecked(position, false);
    MenuLayout.closeDrawer(MenuList);

    switch (position) {
    case 0:
      startActivity(new Intent(context, EditHuiswerk.class));
      break;
    case 1:
      startActivity(new Intent(context, RoosterWijzigingen.class));
      break;
    case 2:
      startActivity(new Intent(context, CijferSets.class));
      break;
    case 3:
      startActivity(new Intent(context, SchoolUrl.class));
      break;
    case 4:
      startActivity(new Intent(context, Roosters.class));
      break;
    case 5:
      startActivity(new Intent(context, Vakken.class));
      break;
    case 6:
      startActivity(new Intent(context, EditUren.class));
      break;
    case 7:
      startActivity(new Intent(context, VakantieList.class));
      break;
    case 8:
      startActivity(new Intent(context, BackupRestore.class));
      break;
    case 9:
      startActivity(new Intent(context, Instellingen.class));
      break;
    case 10:
      startActivity(new Intent(context, WhatsNew.class));
      break;
    case 11:
      startActivity(new Intent(context, Handleiding.class));
      break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A passing voice-data check builds a new engine; any other result opens the system installer
    // for TTS data.
    if (requestCode == ttsRequestCode) {
      if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
        tts = new TextToSpeech(context, this);
      } else {
        Intent installTTSIntent = new Intent();
        installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installTTSIntent);
      }
    }
  }

  /**
   * The stored choice oldLang wins; if it is empty, the recorded systemLang is used, and nothing
   * changes when that language is already the default. Example: oldLang "" and systemLang "nl"
   * with default "en" switch to Locale("nl"); oldLang "de" with default "de" returns at once.
   */
  public void applySavedLocale() {
    Locale getDefLocale = Locale.getDefault();
    String def = getDefLocale.getLanguage();
    Locale my = null;
    if (oldLang.equalsIgnoreCase("")) {
      if (!systemLang.equalsIgnoreCase(def)) {
        my = new Locale(systemLang);
      } else {
        return;
      }
    } else {
      if (!oldLang.equalsIgnoreCase(def)) {
        my = new Locale(oldLang);
      } else {
        return;
      }
    }
    /*
     * Get the current Configuration from Resources. This will give us all the
     * locale configuration, including Locale and Scale. We will modify this
     * object and save it.
     */
    Configuration config = getResources().getConfiguration();

    /* Change the Configuration local to the one saved in Preferences. */
    Locale.setDefault(my);
    config.locale = my;
    /* Tell the OS we changed the locale */
    getResources().updateConfiguration(config,
        getResources().getDisplayMetrics());
  }

  @Override
  public void onStart() {
    super.onStart();
    // The action string here must match the one the sync side sends through LocalBroadcastManager;
    // it pairs with the unregister call in onStop.
    LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("com.huiswerk.SYNC_DB_UPDATE"));
  }

  @Override
  protected void onStop() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
    super.onStop();
  }

  /**
   * Pager adapter with a single menu page.
   */
  public class AppInfoPagerAdapter extends FragmentPagerAdapter {
    public AppInfoPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      // FragmentPagerAdapter calls getItem only when no fragment with this page's tag exists yet,
      // which is why showDate removes the tagged pages before it swaps adapters.
      return MenuFragment.newInstance();
    }

    @Override
    public int getCount() {
      return 1;
    }

  }

  /**
   * Pager adapter with a single huiswerk list page.
   */
  public class TasksPagerAdapter extends FragmentPagerAdapter {
    public TasksPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      return HuisWerkListFragment.newInstance();
    }

    @Override
    public int getCount() {
      return 1;
    }

  }

  /**
   * Pager adapter with a single toets page.
   */
  public class TestPagerAdapter extends FragmentPagerAdapter {
    public TestPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      return HomeworkFragment.newInstance();
    }

    @Override
    public int getCount() {
      return 1;
    }

  }

  /**
   * Pager adapter with NUM_PAGES day pages.
   */
  public class DayPagerAdapter extends FragmentPagerAdapter {
    public DayPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      // The page position is passed on, so each of the NUM_PAGES pages builds its own fragment.
      return HuisWerkDayFragment.newInstance(position);
    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }

  }
  
  /**
   * Pager adapter with NUM_PAGES week pages.
   */
  public class WeekPagerAdapter extends FragmentPagerAdapter {
    public WeekPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      // As with the day pager, the fragment receives its page position.
      return HuisWerkWeekFragment.newInstance(position);
    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }

  }

  /**
   * Pager adapter with a single extra page.
   */
  public class ExtraPagerAdapter extends FragmentPagerAdapter {

    public ExtraPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      return AdFragment.newInstance();
    }

    @Override
    public int getCount() {
      return 1;
    }
  }
}
