/*
 * Timetable settings screen: it loads the preference layout, fills each list and text preference
 * from values kept in the default SharedPreferences, and keeps summaries, enabled states and input
 * limits in step as the user edits. Several settings have a list preference under a _STRING key
 * whose chosen value the change listeners mirror, as an int written with commit(), under a
 * companion key. The first-school-day summary and the timetable-type logic read that int copy. The
 * chosen timetable type decides which dependent settings are enabled and which input filter limits
 * the week-order text to the digits that type allows. When the screen is paused, the timetable
 * settings are saved to the database and alarms and widgets are refreshed.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Locale;

/**
 * Manages timetable preferences.
 * 
 */
@SuppressWarnings("deprecation")
public class InstellingenRooster extends PreferenceActivity {

    /**
     * Holds this activity, set in onCreate, so onConfigurationChanged can hand setLocale the
     * resources whose configuration it rewrites.
     */
    private Context       myContext;
    /**
     * The four filters stay null until CreateInputFilters runs. onCreate calls it before any init
     * method because UpdateTimeTablePref and InitWeekOrderPref hand these filters to the
     * week-order EditText.
     */
    private InputFilter   filter12      = null;
    private InputFilter   filter123     = null;
    private InputFilter   filter1234    = null;
    private InputFilter   filter1234567890 = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the preference views are built with it.
        HwUtl.setPrefTheme(this);
        super.onCreate(savedInstanceState);
        // Loading the layout must come before every findPreference call in the init methods, which
        // would otherwise find no preference.
        addPreferencesFromResource(R.xml.instellingenrooster);

        myContext = this;

        // Filters are created first. InitTimeTablePref sets enabled states and a filter for the
        // stored type, and InitWeekOrderPref runs after it, so its filter choice is the one left
        // on the EditText.
        CreateInputFilters();
        InitFSDOWPref();
        InitTimeTablePref();
        InitNumDaysPref();
        InitNumHoursPref();
        InitFirstLessonPref();
        InitNumDaysRotatingPref();
        InitWeekOrderPref();
    }

    @Override
    public void onPause() {
       // Store the timetable settings in the database when leaving the screen.
       HuiswerkDatabase hwDb = new HuiswerkDatabase(InstellingenRooster.this);
       hwDb.saveTimeTablePreferences(getApplicationContext());
       hwDb.close();

       HuisWerkMain.UpdateSilentAlarms(getApplicationContext());
       HuisWerkMain.UpdateWidgets(getApplicationContext());

       super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the language stored in the app's preferences after the framework applies
        // newConfig, so the screen keeps the chosen language rather than the one the new
        // configuration carries.
        setLocale(myContext);
    }
    
    private void setLocale(Context ctxt) {
        String strLocale = "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        strLocale = preferences.getString("HW_PREF_LANGUAGE", "");
        
        Configuration config = ctxt.getResources().getConfiguration();
        
        @SuppressWarnings("unused")
        String mLanguage = Locale.getDefault().getLanguage();
        
        // An empty stored value means no language was chosen, and the locale is left as it is. For
        // "nl", a Locale("nl") becomes the JVM default and is written into the resources'
        // configuration, so later getString calls use it.
        if ((strLocale.length() > 0)) {
            Locale locale = new Locale(strLocale);
            Locale.setDefault(locale);

            config.locale = locale;

            ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
        }
    }

    /**
     * Creates input filters for 1 - 2 and 1 - 2-3 and 1 - 2-3-4 and 1 to 0
     * selections
     */
    private void CreateInputFilters() {
        // Android passes the text being inserted as source[start, end). Returning "" drops the
        // whole insertion and returning null keeps it unchanged. One bad character rejects
        // everything: pasting "1213" stops at '3' and nothing is inserted. A deletion passes an
        // empty range, so the loop does not run and it is always accepted. Only inserted
        // characters are checked, not dest, so length is not limited.
        filter12 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // Reject the input unless it only contains 1 or 2.
                    if (source.charAt(i) != '1' && source.charAt(i) != '2') {
                        return "";
                    }
                }
                return null;
            }
        };
        // Same pattern, allowing only 1 to 3; UpdateTimeTablePref uses it for timetable type 3.
        filter123 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // Reject the input unless it only contains 1, 2 or 3.
                    if (source.charAt(i) != '1' && source.charAt(i) != '2' && source.charAt(i) != '3') {
                        return "";
                    }
                }
                return null;
            }
        };
        // Same pattern, allowing only 1 to 4; used for timetable type 4.
        filter1234 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // Reject the input unless it only contains 1, 2, 3 or 4.
                    if (source.charAt(i) != '1' && source.charAt(i) != '2' && source.charAt(i) != '3'
                            && source.charAt(i) != '4') {
                        return "";
                    }
                }
                return null;
            }
        };
        // Accepts any ASCII digit. UpdateTimeTablePref installs it as the baseline filter and
        // keeps it for types 0, 2 and 5.
        filter1234567890 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // Reject the input unless it only contains digits.
                    if (source.charAt(i) != '1' && source.charAt(i) != '2' && source.charAt(i) != '3'
                            && source.charAt(i) != '4' && source.charAt(i) != '5' && source.charAt(i) != '6'
                            && source.charAt(i) != '7' && source.charAt(i) != '8' && source.charAt(i) != '9'
                            && source.charAt(i) != '0') {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    /**
     * Initializes the first school day of the week preference.
     */
    private void InitFSDOWPref() {
        // Reads the int copy, which defaults to 2, and pushes it into the list as a string so the
        // selected item matches. For example, a stored 5 selects the entry whose value is "5".
        int iSelect = 2;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        iSelect = preferences.getInt("HW_PREF_FSDOW", 2);

        ListPreference etpFSDOW = (ListPreference) findPreference("HW_PREF_FSDOW_STRING");
        etpFSDOW.setValue(String.format("%d", iSelect));

        UpdateFSDOWSummary();

        if (etpFSDOW != null) {

            // Entries and values are built here in code: the names for days 1 to 7 are paired with
            // "1" to "7". Position i therefore shows day i+1 and stores that number.
            CharSequence[] dow = { HwUtl.getDayOfWeekString(1), HwUtl.getDayOfWeekString(2), HwUtl.getDayOfWeekString(3),
                    HwUtl.getDayOfWeekString(4), HwUtl.getDayOfWeekString(5), HwUtl.getDayOfWeekString(6),
                    HwUtl.getDayOfWeekString(7) };

            CharSequence[] values = { String.format("%d", 1), String.format("%d", 2), String.format("%d", 3),
                    String.format("%d", 4), String.format("%d", 5), String.format("%d", 6), String.format("%d", 7) };

            etpFSDOW.setEntries(dow);
            etpFSDOW.setEntryValues(values);

            etpFSDOW.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The values are always "1" to "7", so parsing succeeds. The int is committed
                    // before UpdateFSDOWSummary because that method reads the value back from
                    // preferences; in the reverse order the summary would show the previous day.
                    int iValue = Integer.parseInt(newValue.toString());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("HW_PREF_FSDOW", iValue);
                    editor.commit();

                    UpdateFSDOWSummary();

                    // Returning true accepts the new selection; false would keep the old one.
                    return true;
                }
            });
        }
    }

    /**
     * Initializes the week order preference.
     */
    private void InitWeekOrderPref() {
        int iSelect = 2;

        EditTextPreference etpVolgorde = (EditTextPreference) findPreference("HW_PREF_VOLGORDE_STRING");
        if (etpVolgorde != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The type is read from the same int key and default 0 as in InitTimeTablePref, so the
            // filter picked here matches the enabled states set there.
            iSelect = preferences.getInt("HW_PREF_TIMETABLETYPE", 0);
            UpdateWeekOrderSummary(etpVolgorde, etpVolgorde.getText());

            EditText oEditText = etpVolgorde.getEditText();

            // setFilters replaces the whole filter array, so only one filter applies. Types 1, 3
            // and 4 allow week numbers up to 2, 3 and 4, and type 5 allows any digit. Types 0 and
            // 2 set nothing here and keep the digit filter from UpdateTimeTablePref. With type 3,
            // typing 4 is dropped and typing 3 goes in.
            switch (iSelect) {
                case 0:
                    break;
                case 1:
                    oEditText.setFilters(new InputFilter[] { filter12 });
                    break;
                case 2:
                    break;
                case 3:
                    oEditText.setFilters(new InputFilter[] { filter123 });
                    break;
                case 4:
                    oEditText.setFilters(new InputFilter[] { filter1234 });
                    break;
                case 5:
                    oEditText.setFilters(new InputFilter[] { filter1234567890 });
                    break;
            }

            etpVolgorde.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Week order keeps no int copy, so only the summary is refreshed here.
                    UpdateWeekOrderSummary(preference, newValue.toString());
                    return true;
                }
            });
        }
    }

    /**
     * Initializes the timetable preferences.
     */
    private void InitTimeTablePref() {
        int iSelect = 2;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 0 when no type has been stored yet.
        iSelect = preferences.getInt("HW_PREF_TIMETABLETYPE", 0);

        ListPreference ltpType = (ListPreference) findPreference("HW_PREF_TIMETABLETYPE_STRING");
        // The list is set before UpdateTimeTablePref so the list and its dependent preferences
        // start in step with the stored type.
        ltpType.setValue(String.format("%d", iSelect));

        UpdateTimeTablePref();

        if (ltpType != null) {
            ltpType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // parseInt expects the list's entry values to be decimal integers; any other
                    // value throws NumberFormatException. The int is committed before
                    // UpdateTimeTablePref because that method reads the type back from
                    // preferences.
                    int iValue = Integer.parseInt(newValue.toString());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("HW_PREF_TIMETABLETYPE", iValue);
                    editor.commit();

                    UpdateTimeTablePref();

                    return true;
                }
            });
        }
    }

    /**
     * Updates the timetable preferences.
     */
    private void UpdateTimeTablePref() {

        int iSelect = 2;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The initial 2 is always overwritten. A missing key gives type 0.
        iSelect = preferences.getInt("HW_PREF_TIMETABLETYPE", 0);

        ListPreference ltpType = (ListPreference) findPreference("HW_PREF_TIMETABLETYPE_STRING");
        EditTextPreference etpVolgorde = (EditTextPreference) findPreference("HW_PREF_VOLGORDE_STRING");
        EditText oEditText = etpVolgorde.getEditText();
        // Installed first as a baseline. The switch below replaces it for types 1, 3 and 4 and
        // keeps it for types 0, 2 and 5.
        oEditText.setFilters(new InputFilter[] { filter1234567890 });
        DatePreference etpFF = (DatePreference) findPreference("HW_PREF_TIMETABLEFIRSTDATE");
        ListPreference etpNumRotate = (ListPreference) findPreference("HW_PREF_NUMDAYSROTATING_STRING");
        ListPreference etpFSDOW = (ListPreference) findPreference("HW_PREF_FSDOW_STRING");

        // All four dependent preferences are disabled first, and the switch re-enables only those
        // the type uses. A type outside 0 to 5 leaves all four disabled and the type summary
        // unchanged.
        etpVolgorde.setEnabled(false);
        etpFF.setEnabled(false);
        etpNumRotate.setEnabled(false);
        etpFSDOW.setEnabled(false);
        // Type 0 enables only the first school day. Types 1, 3, 4 and 5 enable week order, first
        // date and first school day, with week digits limited to 1-2, 1-3, 1-4 or any digit. Type
        // 2 enables the rotating day count and first date only.
        switch (iSelect) {
            case 0:
                etpFSDOW.setEnabled(true);
                ltpType.setSummary(getString(R.string.timetable1week));
                break;
            case 1:
                etpVolgorde.setEnabled(true);
                oEditText.setFilters(new InputFilter[] { filter12 });
                etpFF.setEnabled(true);
                etpFSDOW.setEnabled(true);
                ltpType.setSummary(getString(R.string.timetable2week));
                break;
            case 2:
                etpNumRotate.setEnabled(true);
                etpFF.setEnabled(true);
                ltpType.setSummary(getString(R.string.timetablerotating));
                break;
            case 3:
                etpVolgorde.setEnabled(true);
                oEditText.setFilters(new InputFilter[] { filter123 });
                etpFF.setEnabled(true);
                etpFSDOW.setEnabled(true);
                ltpType.setSummary(getString(R.string.timetable3week));
                break;
            case 4:
                etpVolgorde.setEnabled(true);
                etpFF.setEnabled(true);
                etpFSDOW.setEnabled(true);
                oEditText.setFilters(new InputFilter[] { filter1234 });
                ltpType.setSummary(getString(R.string.timetable4week));
                break;
            case 5:
                etpVolgorde.setEnabled(true);
                etpFF.setEnabled(true);
                etpFSDOW.setEnabled(true);
                oEditText.setFilters(new InputFilter[] { filter1234567890 });
                ltpType.setSummary(getString(R.string.timetable10week));
                break;
        }
    }

    /**
     * Initializes the number of days preferences.
     */
    private void InitNumDaysPref() {
        int iValue = 5;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 5 days. The same formatted string sets the list value and the summary,
        // giving the label followed by " [5]".
        iValue = preferences.getInt("HW_PREF_NUMDAYS", 5);

        ListPreference ltpNumDays = (ListPreference) findPreference("HW_PREF_NUMDAYS_STRING");
        ltpNumDays.setValue(String.format("%d", iValue));

        UpdateNumDaysSummary(ltpNumDays, String.format("%d", iValue));

        if (ltpNumDays != null) {

            ltpNumDays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Here the summary is set before the commit; the order does not matter because
                    // the summary uses newValue, not the stored int.
                    int iValue = Integer.parseInt(newValue.toString());

                    UpdateNumDaysSummary(preference, newValue.toString());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("HW_PREF_NUMDAYS", iValue);
                    editor.commit();

                    return true;
                }
            });
        }
    }

    /**
     * Initializes the number of hours per day preferences.<br>
     */
    private void InitNumHoursPref() {
        int iValue = 10;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 10 hours, mirrored into the list and summary like the day count.
        iValue = preferences.getInt("HW_PREF_NUMHOURS", 10);

        ListPreference ltpNumHours = (ListPreference) findPreference("HW_PREF_NUMHOURS_STRING");
        ltpNumHours.setValue(String.format("%d", iValue));

        UpdateNumHoursSummary(ltpNumHours, String.format("%d", iValue));

        if (ltpNumHours != null) {

            ltpNumHours.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // As with the day count, the summary comes from newValue, and the parsed int
                    // is committed under the companion key.
                    int iValue = Integer.parseInt(newValue.toString());

                    UpdateNumHoursSummary(preference, newValue.toString());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("HW_PREF_NUMHOURS", iValue);
                    editor.commit();

                    return true;
                }
            });
        }
    }

    /**
     * Initializes the timetable first lesson preference.<br>
     */
    private void InitFirstLessonPref() {
        String strValue = "1";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // First lesson is kept only as a string under the list's own key, defaulting to "1". There
        // is no int copy, so its listener only refreshes the summary.
        strValue = preferences.getString("HW_PREF_FIRSTLESSON_STRING", "1");

        ListPreference ltpFirstLesson = (ListPreference) findPreference("HW_PREF_FIRSTLESSON_STRING");
        ltpFirstLesson.setValue(strValue);

        UpdateFirstLessonSummary(ltpFirstLesson, strValue);

        if (ltpFirstLesson != null) {

            ltpFirstLesson.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    newValue.toString();

                    UpdateFirstLessonSummary(preference, newValue.toString());

                    return true;
                }
            });
        }
    }

    /**
     * Initializes the number of days for one cycle preference.<br>
     */
    private void InitNumDaysRotatingPref() {
        int iValue = 8;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 8 days per cycle. UpdateTimeTablePref enables this list only for type 2.
        iValue = preferences.getInt("HW_PREF_NUMDAYSROTATING", 8);

        ListPreference ltpNumDaysRotating = (ListPreference) findPreference("HW_PREF_NUMDAYSROTATING_STRING");
        ltpNumDaysRotating.setValue(String.format("%d", iValue));

        UpdateNumDaysRotatingSummary(ltpNumDaysRotating, String.format("%d", iValue));

        if (ltpNumDaysRotating != null) {

            ltpNumDaysRotating.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The parsed count is committed under the int key that the timetable code
                    // reads; the summary uses the raw string.
                    int iValue = Integer.parseInt(newValue.toString());

                    UpdateNumDaysRotatingSummary(preference, newValue.toString());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("HW_PREF_NUMDAYSROTATING", iValue);
                    editor.commit();

                    return true;
                }
            });
        }
    }

    /**
     * This method will update the number of days preference summary.<br>
     * It appends the number of days in brackets to the label.<br>
     * 
     * @param oPreference
     *            Preference to update
     * @param pnumdays
     *            number of days to show
     */
    private void UpdateNumDaysSummary(Preference oPreference, String pnumdays) {

        // Summary form: the label text, a space, and the value in square brackets. Callers pass
        // either the formatted stored int at start or the raw newValue on change.
        String strSummary = getString(R.string.lblnumdays) + " [" + pnumdays + "]";
        oPreference.setSummary(strSummary);

    }

    /**
     * This method will update the number of hours preference summary.<br>
     * 
     * @param oPreference
     *            Preference to update
     * @param pnumhours
     *            number of hours to show
     */
    private void UpdateNumHoursSummary(Preference oPreference, String pnumhours) {

        // Same bracket pattern as the day count, e.g. a stored 10 shows the hours label followed
        // by " [10]".
        String strSummary = getString(R.string.lblnumhours) + " [" + pnumhours + "]";
        oPreference.setSummary(strSummary);
    }

    /**
     * This method will update the first lesson preference summary.<br>
     * 
     * @param oPreference
     *            Preference to update
     * @param pnumhours
     *            first lesson to show
     */
    private void UpdateFirstLessonSummary(Preference oPreference, String pnumhours) {

        // The value is the stored string itself, so the summary shows it exactly as kept, e.g. the
        // default "1" gives " [1]".
        String strSummary = getString(R.string.prefsumfirstlesson) + " [" + pnumhours + "]";
        oPreference.setSummary(strSummary);
    }

    /**
     * This method will update the number of days for a rotation preference summary.<br>
     * 
     * @param oPreference
     *            Preference to update
     * @param pNumDays
     *            number of days to show
     */
    private void UpdateNumDaysRotatingSummary(Preference oPreference, String pNumDays) {

        // Same bracket pattern, e.g. the default 8 shows the rotating-days label followed by "
        // [8]".
        String strSummary = getString(R.string.lblnumdaysrotating) + " [" + pNumDays + "]";
        oPreference.setSummary(strSummary);

    }

    /**
     * This method will update the week order preference summary.<br>
     * 
     * @param oPreference
     *            Preference to update
     * @param pOrder
     *            order to show
     */
    private void UpdateWeekOrderSummary(Preference oPreference, String pOrder) {
        // The week-order text is shown exactly as typed. The active input filter decides which
        // digits can appear.
        String strSummary = getString(R.string.lblvolgorde) + " [" + pOrder + "]";
        oPreference.setSummary(strSummary);
    }

    /**
     * This method will update the first school day in week preference.<br>
     * 
     */
    private void UpdateFSDOWSummary() {
        int iSelect = 2;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the committed int copy rather than the list value, so callers must commit a new
        // day before calling. Values 1 to 7 append that day's name.
        iSelect = preferences.getInt("HW_PREF_FSDOW", 2);

        ListPreference etpFSDOW = (ListPreference) findPreference("HW_PREF_FSDOW_STRING");

        String strSummary = getString(R.string.label1eschooldag) + " [";

        switch (iSelect) {
            case 1:
                strSummary = strSummary + HwUtl.getDayOfWeekString(1);
                break;
            case 2:
                strSummary = strSummary + HwUtl.getDayOfWeekString(2);
                break;
            case 3:
                strSummary = strSummary + HwUtl.getDayOfWeekString(3);
                break;
            case 4:
                strSummary = strSummary + HwUtl.getDayOfWeekString(4);
                break;
            case 5:
                strSummary = strSummary + HwUtl.getDayOfWeekString(5);
                break;
            case 6:
                strSummary = strSummary + HwUtl.getDayOfWeekString(6);
                break;
            case 7:
                strSummary = strSummary + HwUtl.getDayOfWeekString(7);
                break;
        }
        // Any value outside 1 to 7 matches no case, giving the label with empty brackets, " []".
        strSummary = strSummary + "]";

        etpFSDOW.setSummary(strSummary);
    }
}
