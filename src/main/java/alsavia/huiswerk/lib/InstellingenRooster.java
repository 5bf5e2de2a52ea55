/*
 * Presents a preference screen of schedule settings loaded from an XML resource, and keeps most
 * list and text items paired with an int stored in the default SharedPreferences. Each setup
 * method copies the stored int (for example HW_PREF_NUMDAYS) into its item as a string, or reads
 * the string directly for the first-lesson item. Its change listener writes the parsed int back
 * with commit and sets the summary to a label followed by the value in brackets. The two
 * notification checkboxes ask for notification permission when switched on, or, on Android 12 and
 * later, open the exact-alarm settings screen. onCreate must load the resource before any setup
 * runs, onPause stores preferences through the database helper and triggers refreshes, and
 * onResume applies an optional list background colour.
 */
package alsavia.huiswerk.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.Locale;

public class InstellingenRooster extends PreferenceActivity {

    // ------------------------------------
    // private class variables
    // ------------------------------------

    private Activity activity;
    /**
     * Both fields point at this activity once onCreate has run; the checkbox listeners read them,
     * so they must not fire before onCreate.
     */
    private Context appContext;

    // filter type for numeric EditText's
    private InputFilter digitFilter;

    // ------------------------------------
    // private methods
    // ------------------------------------

    private void initDigitFilter() {
        // Accepts an edit only if every inserted character is an ASCII digit 0-9; otherwise the
        // whole inserted span is replaced by "", so pasting "12a" inserts nothing while typing "7"
        // goes through. Signs and decimal points are blocked, but length is not, so the listeners'
        // Integer.parseInt depends on the text fitting in an int.
        digitFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Only the newly inserted range start..end is checked; text already in dest was
                // accepted earlier.
                for (int i = start; i < end; ++i) {
                    if (source.charAt(i) != '1' && source.charAt(i) != '2'
                            && source.charAt(i) != '3'
                            && source.charAt(i) != '4'
                            && source.charAt(i) != '5'
                            && source.charAt(i) != '6'
                            && source.charAt(i) != '7'
                            && source.charAt(i) != '8'
                            && source.charAt(i) != '9'
                            && source.charAt(i) != '0')
                        return "";
                }
                // Returning null tells the framework to keep the source text unchanged.
                return null;
            }
        };
    }

    /**
     * The int key HW_PREF_FSDOW holds the actual value, with Calendar.MONDAY as the default; the
     * list item HW_PREF_FSDOW_STRING only mirrors it as a string. The summary is always rebuilt
     * from the int key, not from the list's own value.
     */
    private void setupFirstDayOfWeek() {
        // get the FirstDayOfWeek preference
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int fsdow = prefs.getInt("HW_PREF_FSDOW",
                Calendar.MONDAY);
        // set and update the FirstDayOfWeek preference item
        ListPreference pref = (ListPreference) this
                .findPreference("HW_PREF_FSDOW_STRING");
        pref.setValue(String.format("%d", fsdow));
        updateFirstDayOfWeekSummary();

        // Entries run Sunday..Saturday, and each value is its Calendar constant as text, so
        // entries[i] pairs with the value i+1: Sunday is "1" and Saturday is "7".
        String[] entries = new String[7];
        entries[0] = HomeWorkUtils.getDayName(Calendar.SUNDAY);
        String entryValue1 = String.format("%d", Calendar.SUNDAY);
        entries[1] = HomeWorkUtils.getDayName(Calendar.MONDAY);
        String entryValue2 = String.format("%d", Calendar.MONDAY);
        entries[2] = HomeWorkUtils.getDayName(Calendar.TUESDAY);
        String entryValue3 = String.format("%d", Calendar.TUESDAY);
        entries[3] = HomeWorkUtils.getDayName(Calendar.WEDNESDAY);
        String entryValue4 = String.format("%d", Calendar.WEDNESDAY);
        entries[4] = HomeWorkUtils.getDayName(Calendar.THURSDAY);
        String entryValue5 = String.format("%d", Calendar.THURSDAY);
        entries[5] = HomeWorkUtils.getDayName(Calendar.FRIDAY);
        String entryValue6 = String.format("%d", Calendar.FRIDAY);
        entries[6] = HomeWorkUtils.getDayName(Calendar.SATURDAY);
        String entryValue7 = String.format("%d", Calendar.SATURDAY);
        String[] entryValues = {entryValue1, entryValue2,
                entryValue3, entryValue4, entryValue5, entryValue6, entryValue7};
        pref.setEntries(entries);
        pref.setEntryValues(entryValues);
        pref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    // Returning true lets the ListPreference also save the new string under its
                    // own key.
                    @Override
                    public boolean onPreferenceChange(Preference pref,
                                                      Object newValue) {
                        // update the summary for the FirstDayOfWeek preference
                        // item
                        int fsdow = Integer.parseInt(newValue.toString());
                        Context context = getApplicationContext();
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(context);
                        // commit writes synchronously, so updateFirstDayOfWeekSummary on the next
                        // line already reads the new day; if that call ran first, the summary
                        // would show the old day.
                        SharedPreferences.Editor e = prefs.edit();
                        e.putInt("HW_PREF_FSDOW", fsdow);
                        e.commit();
                        updateFirstDayOfWeekSummary();
                        return true;
                    }
                });
    }

    /**
     * Unlike the other list items, the first lesson has no int mirror: only the string key is read
     * (default "1"), and the listener just updates the summary while the framework stores the
     * string.
     */
    private void setupFirstLesson() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String fileStr = prefs.getString("HW_PREF_FIRSTLESSON_STRING", "1");

        ListPreference pref = (ListPreference) this.findPreference("HW_PREF_FIRSTLESSON_STRING");
        pref.setValue(fileStr);
        setFirstLessonSummary(pref, fileStr);

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                String ts = newValue.toString();
                // The preference still holds the old value while this runs, so the summary is
                // built from newValue.
                setFirstLessonSummary(pref, newValue.toString());
                return true;
            }
        });
    }

    /**
     * The item is optional, so the null check skips everything when the XML does not define it.
     * The stored int (default 5) is copied into the text so the dialog opens on the current value,
     * and the digit filter goes onto the dialog's EditText.
     */
    private void setupNotifyLessonBeforeEnd() {
        // get the HW_PREF_NOTIFY_LESSON_BEFORE_END preference
        int bt = 5;
        EditTextPreference pref = (EditTextPreference) this.findPreference("HW_PREF_NOTIFY_LESSON_BEFORE_END_STRING");
        if (pref != null) {
            Context context = getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            bt = prefs.getInt("HW_PREF_NOTIFY_LESSON_BEFORE_END", 5);

            // set and update the HW_PREF_NOTIFY_LESSON_BEFORE_END preference item
            pref.getEditText().setFilters(new InputFilter[]{digitFilter});
            pref.setText(String.format("%d", bt));
            setNotifyLessonBeforeEndSummary(pref, pref.getText());

            // set the change handler for the HW_PREF_NOTIFY_LESSON_BEFORE_END preference item
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    int bt = 0;

                    // An empty entry is treated as 0: "" stores 0 and shows " [0]", while "15"
                    // stores 15. The framework still saves the raw string, but the next setup
                    // re-seeds the text from the int.
                    if (newValue.toString().length() > 0)
                        bt = Integer.parseInt(newValue.toString());
                    setNotifyLessonBeforeEndSummary(pref, String.format("%d", bt));

                    Context context = getApplicationContext();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt("HW_PREF_NOTIFY_LESSON_BEFORE_END", bt);
                    e.commit();
                    return true;
                }
            });
        }
    }

    /**
     * Follows the same pattern as setupNotifyLessonBeforeEnd with the HW_PREF_NOTIFY_LESSON_BEFORE
     * keys: optional item, default 5, digit filter, and empty input stored as 0.
     */
    private void setupNotifyLessonBefore() {
        // get the HW_PREF_NOTIFY_LESSON_BEFORE preference
        int bt = 5;
        EditTextPreference pref = (EditTextPreference) this.findPreference("HW_PREF_NOTIFY_LESSON_BEFORE_STRING");
        if (pref != null) {
            Context context = getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            bt = prefs.getInt("HW_PREF_NOTIFY_LESSON_BEFORE", 5);

            // set and update the HW_PREF_NOTIFY_LESSON_BEFORE preference item
            pref.getEditText().setFilters(new InputFilter[]{digitFilter});
            pref.setText(String.format("%d", bt));
            setNotifyLessonBeforeSummary(pref, pref.getText());

            // set the change handler for the HW_PREF_NOTIFY_LESSON_BEFORE preference item
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    int bt = 0;

                    if (newValue.toString().length() > 0)
                        bt = Integer.parseInt(newValue.toString());
                    setNotifyLessonBeforeSummary(pref, String.format("%d", bt));

                    Context context = getApplicationContext();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt("HW_PREF_NOTIFY_LESSON_BEFORE", bt);
                    e.commit();
                    return true;
                }
            });
        }
    }

    /**
     * Both checkboxes get the same listener, and it acts only when the box is being switched on.
     * Turning it off changes nothing beyond the stored boolean. The listener always returns true,
     * so the box stays checked even if a permission is not granted.
     */
    private void setupNotifyCheckboxes() {
        CheckBoxPreference pref = (CheckBoxPreference) this.findPreference("HW_PREF_NOTIFY_LESSON");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    // newValue is the new Boolean, so its text is "true" or "false".
                    boolean checked = newValue.toString().compareToIgnoreCase("true") == 0;

                    if (checked) {
                        // The permission request comes first. The exact-alarm check runs only once
                        // notification permission is already held, so a first toggle without
                        // permission never reaches it.
                        if (!HomeWorkUtils.hasNotificationPermission(appContext)) {
                            HomeWorkUtils.requestNotificationPermission(activity);
                        }
                        else {
                            // AlarmManager.canScheduleExactAlarms exists from API 31 (S) on, so
                            // older devices skip this check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                                if (!am.canScheduleExactAlarms()) {
                                    // The "package:" URI points the system screen at this app's
                                    // own exact-alarm setting.
                                    startActivity(new Intent( Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
                                }
                            }
                        }
                    }
                    return true;
                }
            });
        }
        // The variable is reused for the second checkbox, which is also optional.
        pref = (CheckBoxPreference) this.findPreference("HW_PREF_NOTIFY_LESSON_END");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    boolean checked = newValue.toString().compareToIgnoreCase("true") == 0;

                    if (checked) {
                        if (!HomeWorkUtils.hasNotificationPermission(appContext)) {
                            HomeWorkUtils.requestNotificationPermission(activity);
                        }
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                                if (!am.canScheduleExactAlarms()) {
                                    startActivity(new Intent( Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
                                }
                            }
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The day count is read from HW_PREF_NUMDAYS (default 5). The list value is formatted with
     * Locale.US so its digits are ASCII; setValue shows a selection only when the string equals
     * one of the list's entry values.
     */
    private void setupNumDays() {
        // get the NumDays preference
        int nd = 5;
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        nd = prefs.getInt("HW_PREF_NUMDAYS", 5);

        // set and update the NumDays preference item
        ListPreference pref = (ListPreference) this.findPreference("HW_PREF_NUMDAYS_STRING");
        pref.setValue(String.format(Locale.US, "%d", nd));
        setNumDaysSummary(pref, String.format("%d", nd));

        // set the change handler for the NumDays preference item
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // newValue is parsed before anything is written, so a non-numeric value throws
                // here and nothing is stored.
                int nd = Integer.parseInt(newValue.toString());
                setNumDaysSummary(pref, newValue.toString());

                Context context = getApplicationContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("HW_PREF_NUMDAYS", nd);
                e.commit();
                return true;
            }
        });
    }

    /**
     * Works like setupNumDays with the HW_PREF_NUMHOURS keys and a default of 10.
     */
    private void setupNumHours() {
        // get the NumHours preference
        int nh = 10;
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        nh = prefs.getInt("HW_PREF_NUMHOURS", 10);

        // set and update the NumHours preference item
        ListPreference pref = (ListPreference) this.findPreference("HW_PREF_NUMHOURS_STRING");
        pref.setValue(String.format(Locale.US, "%d", nh));
        setNumHoursSummary(pref, String.format("%d", nh));

        // set the change handler for the NumHours preference item
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                int nh = Integer.parseInt(newValue.toString());
                setNumHoursSummary(pref, newValue.toString());

                Context context = getApplicationContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("HW_PREF_NUMHOURS", nh);
                e.commit();
                return true;
            }
        });
    }

    /**
     * Builds "label [DayName]" from the stored int. For example, 2 (Calendar.MONDAY) appends
     * getDayName(MONDAY). A value outside Calendar's range 1..7 hits the default case and leaves
     * an empty pair of brackets.
     */
    private void updateFirstDayOfWeekSummary() {
        // update the FirstDayOfWeek summary
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int fsdow = prefs.getInt("HW_PREF_FSDOW",
                Calendar.MONDAY);
        ListPreference pref = (ListPreference) this
                .findPreference("HW_PREF_FSDOW_STRING");
        String summary = getString(StringResourceIds.first_day_of_week) + " [";
        switch (fsdow) {
            case Calendar.MONDAY:
                summary += HomeWorkUtils.getDayName(Calendar.MONDAY);
                break;
            case Calendar.TUESDAY:
                summary += HomeWorkUtils.getDayName(Calendar.TUESDAY);
                break;
            case Calendar.WEDNESDAY:
                summary += HomeWorkUtils.getDayName(Calendar.WEDNESDAY);
                break;
            case Calendar.THURSDAY:
                summary += HomeWorkUtils.getDayName(Calendar.THURSDAY);
                break;
            case Calendar.FRIDAY:
                summary += HomeWorkUtils.getDayName(Calendar.FRIDAY);
                break;
            case Calendar.SATURDAY:
                summary += HomeWorkUtils.getDayName(Calendar.SATURDAY);
                break;
            case Calendar.SUNDAY:
                summary += HomeWorkUtils.getDayName(Calendar.SUNDAY);
                break;
            default:
                break;
        }
        summary += "]";
        pref.setSummary(summary);
    }

    /**
     * These five summary helpers share the form label + " [" + value + "]", so a value of "3"
     * gives a summary ending in " [3]".
     */
    private void setFirstLessonSummary(Preference pref, String str) {
        pref.setSummary(getString(StringResourceIds.first_lesson) + " [" + str + "]");
    }

    private void setNotifyLessonBeforeEndSummary(Preference pref, String str) {
        pref.setSummary(getString(StringResourceIds.notify_lesson_before_end) + " [" + str + "]");
    }

    private void setNotifyLessonBeforeSummary(Preference pref, String str) {
        pref.setSummary(getString(StringResourceIds.notify_lesson_before) + " [" + str + "]");
    }

    private void setNumDaysSummary(Preference pref, String str) {
        pref.setSummary(getString(StringResourceIds.number_of_days) + " [" + str + "]");
    }

    private void setNumHoursSummary(Preference pref, String str) {
        pref.setSummary(getString(StringResourceIds.number_of_hours) + " [" + str + "]");
    }

    /**
     * HW_PREF_LANGUAGE holds a language code. An empty string keeps the current locale. Otherwise
     * the code becomes the JVM default locale and is written into the given context's resource
     * configuration, so later getString calls use that language.
     */
    private void applyLanguage(Context context) {
        // Change the language of the app if necessary
        Context appContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        String language = prefs.getString("HW_PREF_LANGUAGE", "");
        Configuration config = context.getResources().getConfiguration();
        String lang = Locale.getDefault().getLanguage();
        if (language.length() > 0) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    // ---------------------------------
    // public methods
    // ---------------------------------

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The superclass handles the incoming configuration first, and the stored language is then
        // applied on top of it.
        super.onConfigurationChanged(config);

        // Perform any changes necessary for a language change
        applyLanguage(this.appContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect before any views are
        // created.
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // This must come before the setup calls: findPreference returns null for keys that are not
        // loaded, and the list setups use the result without checking.
        addPreferencesFromResource(PrefXmlRes.instellingen_rooster);
        // These fields are read by the checkbox handlers for permission checks and requests.
        activity = InstellingenRooster.this;
        appContext = InstellingenRooster.this;

        // add a toolbar above the preference list
        {
            // Climbs three parents from the list view to reach the LinearLayout that holds the
            // screen content. This relies on PreferenceActivity's view nesting, and the null check
            // only covers a missing ancestor.
            LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            if (root != null) {
                // Inflating with root and attachToRoot false gives the bar root's layout params
                // without adding it yet; addView at index 0 then places it above the list.
                Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(LayoutRes.toolbar, root, false);
                bar.setTitle(StringResourceIds.schedule_settings);
                bar.setTitleTextColor(getResources().getColor(ColorRes.toolbar_title_text));
                // appContext was assigned just above, so the colour helpers receive this activity
                // rather than null.
                bar.setBackgroundColor(HomeWorkUtils.getActionBarColor(this.appContext));
                getWindow().setStatusBarColor(HomeWorkUtils.getDarkerActionBarColor(this.appContext));
                root.addView(bar, 0); // insert at top
                bar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InstellingenRooster.this.finish();
                    }
                });
            }
        }
        // digitFilter must exist before the two notification text setups, which install it on
        // their EditTexts; without it they would receive a null filter.
        initDigitFilter();
        setupFirstDayOfWeek();
        setupNumDays();
        setupNumHours();
        setupFirstLesson();
        setupNotifyLessonBefore();
        setupNotifyCheckboxes();
        setupNotifyLessonBeforeEnd();
    }

    /**
     * Only delegates to the superclass; the screen holds nothing that needs releasing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every pause, including when leaving through the toolbar. The helper stores
     * preferences and is closed at once. The refresh requests that follow use the application
     * context, so they do not depend on this activity.
     */
    @Override
    public void onPause() {
        // Save any changed preferences
        HuiswerkDbHelper huiswerkDb = new HuiswerkDbHelper(this);
        huiswerkDb.storePreferences(this.getApplicationContext());
        huiswerkDb.close();

        HuisWerkMain.requestPrefsAndRingerRefresh(this.getApplicationContext());
        HuisWerkMain.refreshAllWidgets(this.getApplicationContext());

        super.onPause();
    }

    /**
     * Colours are reread on every resume, so a background changed elsewhere shows up when the user
     * returns to this screen.
     */
    @Override
    public void onResume() {
        Context myContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        boolean bkgEnabled = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
        // This is the fallback colour when no background has been stored; it is used only if
        // HW_PREF_USE_BACKGROUND is true.
        int bkg = prefs.getInt("HW_PREF_BACKGROUND", -3355529);

        if (bkgEnabled) {
            // set background colour to screen color
            getListView().setCacheColorHint(0);
            getListView().setBackgroundColor(bkg);
        } else {
            // reset background color to default
            getListView().setBackgroundColor(0);
        }
        super.onResume();
    }
}
