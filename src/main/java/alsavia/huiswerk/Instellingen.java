/*
 * A settings screen built from an XML resource, together with the preference keys, default values
 * and numeric codes that the rest of the app uses for its settings. onCreate calls
 * HwUtl.setPrefTheme before the screen is built and records the stored language and theme in
 * static fields. onResume compares those recorded values with the current ones and restarts the
 * screen when either differs. onPause reinitialises HwUtl and updates silent alarms and widgets,
 * so every change made on this screen is pushed out when it leaves the foreground. The static
 * fields are shared by all instances, which matters when a restart briefly overlaps an old and a
 * new instance.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Instellingen extends PreferenceActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Called ahead of super.onCreate so that anything it applies to the activity is in place
    // before the framework creates the window and views.
    HwUtl.setPrefTheme(this);

    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.instellingen);

    // Both fields are static: each new instance overwrites them, so after a restart they point at
    // the newest screen.
    myContext = this;
    AppContext = this.getApplicationContext();

    SharedPreferences oPref = PreferenceManager.getDefaultSharedPreferences(AppContext);
    // Baseline for onResume; a missing language comes back as the empty string and a missing theme
    // as HW_PREF_THEME_DEFAULT ("0"), the same defaults onResume uses, so an unset value never
    // counts as a change.
    strLocale = oPref.getString(Instellingen.HW_PREF_LANGUAGE, "");
    strTheme = oPref.getString(Instellingen.HW_PREF_THEME, Instellingen.HW_PREF_THEME_DEFAULT);
  }  // onCreate

  /**
   * Last created instance; used by onConfigurationChanged and cleared in onDestroy only if it
   * still refers to the instance being destroyed.
   */
  private static Context myContext;
  /**
   * Language and theme as they stood when the current screen was created; empty until the first
   * onCreate runs.
   */
  private static String  strLocale = "";
  private static String  strTheme  = "";

  /**
   * Public static, set in onCreate and again in onResume; onPause hands it to HwUtl.init.
   */
  public static Context AppContext;

  @Override
  public void onResume()
  {
    // Refreshed on every resume, so it is set even if the process was recreated and the static
    // value lost.
    AppContext = this.getApplicationContext();
    SharedPreferences oPref = PreferenceManager.getDefaultSharedPreferences(AppContext);
    String strnewLocale = oPref.getString(Instellingen.HW_PREF_LANGUAGE, "");
    String strnewTheme = oPref.getString(Instellingen.HW_PREF_THEME, Instellingen.HW_PREF_THEME_DEFAULT);
    // Case-insensitive, so "nl" and "NL" count as the same language. Right after onCreate both
    // pairs match and nothing happens; after the user picks another theme, "0" versus "1" triggers
    // the restart. The statics are not updated here: the new instance's onCreate records the new
    // values, which is what stops the restart from repeating.
    if (!strnewLocale.equalsIgnoreCase(strLocale) || !strnewTheme.equalsIgnoreCase(strTheme)) {
      // super.onResume must still run even though the activity is about to finish; the framework
      // throws if an activity lifecycle method skips its super call.
      super.onResume();
      this.finish();
      // The fresh instance goes through onCreate again, so it gets its theme and the new language
      // from the current preferences.
      Intent myIntent = new Intent(this, Instellingen.class);
      startActivity(myIntent);
    }
    else
      super.onResume();
  } // onResume

  @Override
  public void onPause()
  {
    super.onPause();
    // Runs on every pause, including the one caused by the restart in onResume, so alarms and
    // widgets always follow the settings as they stand at that moment.
    HwUtl.init(AppContext);
    HuisWerkMain.UpdateSilentAlarms(getApplicationContext());
    HuisWerkMain.UpdateWidgets(getApplicationContext());
  } // onPause

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // A newer instance may already have replaced myContext; clearing it only when it is still this
    // one keeps that newer reference intact.
    if (myContext == this)
      myContext = null;
  } // onDestroy

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // After the framework applies the new configuration, setLocale writes the stored language back
    // into the resources of the context held in myContext, which may be a newer instance than this
    // one.
    super.onConfigurationChanged(newConfig);

    //reset locale from preferences:
    setLocale(myContext);
  } // onConfigurationChanged

  /**
   * An empty stored language leaves the configuration as the system supplied it. A code such as
   * "de" becomes new Locale("de"), is set as the JVM default and is written into cContext's
   * resource configuration along with its current display metrics.
   */
  private void setLocale(Context cContext) {
    // Reads from the application context's default preferences, the same store onCreate and
    // onResume use, whatever context is passed in.
    SharedPreferences oPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    String strLocale = oPref.getString(Instellingen.HW_PREF_LANGUAGE, "");

    Configuration config = cContext.getResources().getConfiguration();
    Locale.getDefault().getLanguage();
    // Only a non-empty code is applied; an empty code means no language was chosen.
    if (strLocale.length() > 0) {
      Locale locale = new Locale(strLocale);

      Locale.setDefault(locale);
      config.locale = locale;
      cContext.getResources().updateConfiguration(config, cContext.getResources().getDisplayMetrics());
    }
  } // SetLocale


  // preference state titles, storage keys and default values
  final static String HW_PREF_TIMETABLETYPE_STRING = "HW_PREF_TIMETABLETYPE_STRING";
  final static String HW_PREF_TIMETABLETYPE        = "HW_PREF_TIMETABLETYPE";
  final static String HW_PREF_TIMETABLEFIRSTDATE   = "HW_PREF_TIMETABLEFIRSTDATE";
  final static String HW_PREF_NUMDAYS_STRING       = "HW_PREF_NUMDAYS_STRING";
  final static String HW_PREF_NUMDAYS              = "HW_PREF_NUMDAYS";
  final static String HW_PREF_PAGE_STRING          = "HW_PREF_PAGE_STRING";
  final static String HW_PREF_SHOWDONEHUISWERK     = "HW_PREF_SHOWDONEHUISWERK";
  final static String HW_PREF_SHOWDONETOETS        = "HW_PREF_SHOWDONETOETS";
  final static String HW_PREF_NUMHOURS_STRING      = "HW_PREF_NUMHOURS_STRING";
  final static String HW_PREF_NUMHOURS             = "HW_PREF_NUMHOURS";
  /**
   * Integer defaults such as this one sit next to the keys whose values the app reads as numbers;
   * keys ending in _STRING are separate entries.
   */
  final static int HW_PREF_NUMHOURS_DEFAULT        = 10;
  final static String HW_PREF_FIRSTLESSON_STRING   = "HW_PREF_FIRSTLESSON_STRING";
  /**
   * Stored as a string, unlike the integer defaults around it.
   */
  final static String HW_PREF_FIRSTLESSON_STRING_DEFAULT = "1";
  final static String HW_PREF_AUTOUPDATE           = "HW_PREF_AUTOUPDATE";
  final static boolean HW_PREF_AUTOUPDATE_YES      = true;
  final static boolean HW_PREF_AUTOUPDATE_NO       = false;
  final static String HW_PREF_SCHOOL_URL           = "HW_PREF_SCHOOL_URL";
  final static String HW_PREF_SCHOOL_URL_DEFAULT   = "";
  final static String HW_PREF_CHAPTER_STRING       = "HW_PREF_CHAPTER_STRING";
  final static String HW_PREF_FSDOW_STRING         = "HW_PREF_FSDOW_STRING";
  final static String HW_PREF_FSDOW                = "HW_PREF_FSDOW";
  final static String HW_PREF_LANGUAGE_STRING      = "HW_PREF_LANGUAGE_STRING";
  final static String HW_PREF_LANGUAGE_SYSTEM      = "HW_PREF_LANGUAGE_SYSTEM";
  /**
   * Empty string, the same default that onCreate and onResume use when reading HW_PREF_LANGUAGE.
   */
  final static String HW_PREF_LANGUAGE_DEFAULT     = "";
  final static String HW_PREF_LANGUAGE_CHANGED     = "HW_PREF_LANGUAGE_CHANGED";
  final static String HW_PREF_THEME_WIDGET         = "HW_PREF_THEME_WIDGET";
  /**
   * The theme is kept as a string code from "0" to "3"; onResume compares these codes as text,
   * ignoring case.
   */
  final static String HW_PREF_THEME_DEFAULT        = "0";
  final static String HW_PREF_THEME_LIGHT          = "1";
  final static String HW_PREF_THEME_BLACK          = "2";
  final static String HW_PREF_THEME_WALLPAPER      = "3";
  final static String HW_PREF_THEME                = "HW_PREF_THEME";
  final static String HW_PREF_HIDEOLD              = "HW_PREF_HIDEOLD";
  final static boolean HW_PREF_HIDEOLD_YES         = true;
  final static boolean HW_PREF_HIDEOLD_NO          = false;
  final static String HW_PREF_TRANSPARANT          = "HW_PREF_TRANSPARANT";
  final static boolean HW_PREF_TRANSPARANT_YES     = true;
  final static boolean HW_PREF_TRANSPARANT_NO      = false;
  final static String HW_PREF_VOLGORDE_STRING      = "HW_PREF_VOLGORDE_STRING";
  /**
   * Default value kept as given.
   */
  final static String HW_PREF_VOLGORDE_STRING_DEFAULT = "121212";

  final static String HW_PREF_SILENTMODE           = "HW_PREF_SILENTMODE";
  final static boolean HW_PREF_SILENTMODE_YES      = true;
  final static boolean HW_PREF_SILENTMODE_NO       = false;
  final static String HW_PREF_SILENTONOFF           = "HW_PREF_SILENTONOFF";
  final static boolean HW_PREF_SILENTONOFF_YES      = true;
  final static boolean HW_PREF_SILENTONOFF_NO       = false;
  final static String HW_PREF_SILENTAFTER_STRING   = "HW_PREF_SILENTAFTER_STRING";
  final static String HW_PREF_SILENTAFTER          = "HW_PREF_SILENTAFTER";
  /**
   * Integer defaults for the silent-mode settings: 0 for both the after and before settings and 5
   * for the break setting.
   */
  final static int HW_PREF_SILENTAFTER_DEFAULT      = 0;
  final static String HW_PREF_SILENTBEFORE_STRING   = "HW_PREF_SILENTBEFORE_STRING";
  final static String HW_PREF_SILENTBEFORE          = "HW_PREF_SILENTBEFORE";
  final static int HW_PREF_SILENTBEFORE_DEFAULT      = 0;
  final static String HW_PREF_SILENTBREAK_STRING   = "HW_PREF_SILENTBREAK_STRING";
  final static String HW_PREF_SILENTBREAK          = "HW_PREF_SILENTBREAK";
  final static int HW_PREF_SILENTBREAK_DEFAULT      = 5;
  final static String HW_PREF_SILENTUNDO            = "HW_PREF_SILENTUNDO";
  final static boolean HW_PREF_SILENTUNDO_YES       = true;
  final static boolean HW_PREF_SILENTUNDO_NO        = false;
  final static String HW_PREF_SILENTVIBRATE         = "HW_PREF_SILENTVIBRATE";
  final static boolean HW_PREF_SILENTVIBRATE_YES    = true;
  final static boolean HW_PREF_SILENTVIBRATE_NO     = false;

  final static String HW_PREF_APPMODE_STRING       = "HW_PREF_APPMODE_STRING";
  final static String HW_PREF_APPMODE              = "HW_PREF_APPMODE";

  // timetable type values
  final static int HW_PREF_TIMETABLETYPE_1WEEK  = 0;
  /**
   * Timetable type codes run from 0 to 5; the value 2 is the rotating type, which sits between the
   * 2-week and 3-week codes rather than in week order.
   */
  final static int HW_PREF_TIMETABLETYPE_2WEEK  = 1;
  final static int HW_PREF_TIMETABLETYPE_ROTATING = 2;
  final static int HW_PREF_TIMETABLETYPE_3WEEK  = 3;
  final static int HW_PREF_TIMETABLETYPE_4WEEK  = 4;
  final static int HW_PREF_TIMETABLETYPE_10WEEK = 5;
  /**
   * A fixed one-week timetable is the default.
   */
  final static int HW_PREF_TIMETABLETYPE_DEFAULT = HW_PREF_TIMETABLETYPE_1WEEK;

  // date of first day of first rotating week
  final static int HW_PREF_TIMETABLEFIRSTDATE_DEFAULT = 0;

  final static String HW_PREF_NUMDAYSROTATING_STRING  = "HW_PREF_NUMDAYSROTATING_STRING";
  final static String HW_PREF_NUMDAYSROTATING         = "HW_PREF_NUMDAYSROTATING";
  /**
   * Defaults for the rotating cycle length (8) and the number of days (5) shown next to each
   * other.
   */
  final static int HW_PREF_NUMDAYSROTATING_DEFAULT    = 8;
  final static int HW_PREF_NUMDAYS_DEFAULT            = 5;

  final static String HW_PREF_STARTSCHERM_STRING   = "HW_PREF_STARTSCHERM_STRING";

  // preference state titles and default values
  final static int HW_PREF_FSDOW_DEFAULT            = 2;

  final static String HW_PREF_LANGUAGE             = "HW_PREF_LANGUAGE";

  /**
   * One integer code per language, from 0 to 18, with 0 for the system language; in this class
   * HW_PREF_LANGUAGE is read as a string and passed to new Locale.
   */
  final static int HW_PREF_LANGUAGE_ANDROID = 0;
  final static int HW_PREF_LANGUAGE_ARABIC  = 1;
  final static int HW_PREF_LANGUAGE_DANISH  = 2;
  final static int HW_PREF_LANGUAGE_GERMAN  = 3;
  final static int HW_PREF_LANGUAGE_ENGLISH = 4;
  final static int HW_PREF_LANGUAGE_FRENCH  = 5;
  final static int HW_PREF_LANGUAGE_SPANISH = 6;
  final static int HW_PREF_LANGUAGE_HUNGARIAN = 7;
  final static int HW_PREF_LANGUAGE_HEBREW  = 8;
  final static int HW_PREF_LANGUAGE_ITALIAN = 9;
  final static int HW_PREF_LANGUAGE_KAZAKH  = 10;
  final static int HW_PREF_LANGUAGE_DUTCH   = 11;
  final static int HW_PREF_LANGUAGE_NORWEGIAN = 12;
  final static int HW_PREF_LANGUAGE_PORTUGEES = 13;
  final static int HW_PREF_LANGUAGE_POLISH    = 14;
  final static int HW_PREF_LANGUAGE_RUSSIAN   = 15;
  final static int HW_PREF_LANGUAGE_TURKISCH  = 16;
  final static int HW_PREF_LANGUAGE_UKRAIN    = 17;
  final static int HW_PREF_LANGUAGE_CHINESE   = 18;

  // startscherm
  final static String HW_PREF_STARTSCHERM          = "HW_PREF_STARTSCHERM";
  /**
   * Text names for the start screen choices, listed in the same order as the integer codes 0 to 5
   * further down.
   */
  final static String HW_PREF_STARTSCHERM_MENU_STR = "HW_PREF_STARTSCHERM_MENU";
  final static String HW_PREF_STARTSCHERM_HUISWERK_STR = "HW_PREF_STARTSCHERM_HUISWERK";
  final static String HW_PREF_STARTSCHERM_TOETS_STR = "HW_PREF_STARTSCHERM_TOETS";
  final static String HW_PREF_STARTSCHERM_DAG_STR  = "HW_PREF_STARTSCHERM_DAG";
  final static String HW_PREF_STARTSCHERM_WEEK_STR = "HW_PREF_STARTSCHERM_WEEK";
  final static String HW_PREF_STARTSCHERM_GEEN_STR = "HW_PREF_STARTSCHERM_GEEN";
  // widget settings
  // 4x2 and 4x1:
  final static String HW_PREF_STARTSCHERM_4X2HW_STRING = "HW_PREF_STARTSCHERM_4X2HW_STRING";
  /**
   * Keys for the 4x2 and 4x1 widgets; each has a _STRING entry and a plain entry, with HW variants
   * beside the plain ones.
   */
  final static String HW_PREF_STARTSCHERM_4X2_STRING   = "HW_PREF_STARTSCHERM_4X2_STRING";
  final static String HW_PREF_STARTSCHERM_4X1HW_STRING = "HW_PREF_STARTSCHERM_4X1HW_STRING";
  final static String HW_PREF_STARTSCHERM_4X1_STRING   = "HW_PREF_STARTSCHERM_4X1_STRING";
  final static String HW_PREF_STARTSCHERM_4X1HW  = "HW_PREF_STARTSCHERM_4X1HW";
  final static String HW_PREF_STARTSCHERM_4X1    = "HW_PREF_STARTSCHERM_4X1";
  final static String HW_PREF_STARTSCHERM_4X2HW  = "HW_PREF_STARTSCHERM_4X2HW";
  final static String HW_PREF_STARTSCHERM_4X2    = "HW_PREF_STARTSCHERM_4X2";
  // 2x2:
  final static String HW_PREF_STARTSCHERM_2X2HW_STRING = "HW_PREF_STARTSCHERM_2X2HW_STRING";
  final static String HW_PREF_STARTSCHERM_2X2HW  = "HW_PREF_STARTSCHERM_2X2HW";
  // 2x4:
  final static String HW_PREF_STARTSCHERM_2X4HW_STRING = "HW_PREF_STARTSCHERM_2X4HW_STRING";
  final static String HW_PREF_STARTSCHERM_2X4HW  = "HW_PREF_STARTSCHERM_2X4HW";
  // 4x4:
  final static String HW_PREF_STARTSCHERM_4X4HW_STRING = "HW_PREF_STARTSCHERM_4X4HW_STRING";
  final static String HW_PREF_STARTSCHERM_4X4_STRING   = "HW_PREF_STARTSCHERM_4X4_STRING";
  final static String HW_PREF_STARTSCHERM_4X4HW  = "HW_PREF_STARTSCHERM_4X4HW";
  final static String HW_PREF_STARTSCHERM_4X4    = "HW_PREF_STARTSCHERM_4X4";

  /**
   * Start screen codes from 0 to 5, matching the _STR names above in order.
   */
  final static int HW_PREF_STARTSCHERM_MENU      = 0;
  final static int HW_PREF_STARTSCHERM_HUISWERK  = 1;
  final static int HW_PREF_STARTSCHERM_TOETS     = 2;
  final static int HW_PREF_STARTSCHERM_DAG       = 3;
  final static int HW_PREF_STARTSCHERM_WEEK      = 4;
  final static int HW_PREF_STARTSCHERM_GEEN      = 5;

  /**
   * App mode codes: 0, 1 and 2.
   */
  final static int HW_PREF_APPMODE_GEEN      = 0;
  final static int HW_PREF_APPMODE_STUDENT   = 1;
  final static int HW_PREF_APPMODE_DOCENT    = 2;

} // class Instellingen
