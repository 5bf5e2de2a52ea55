/*
 * Shows the settings for syncing homework and exams with a device calendar. onCreate loads the
 * preference XML and adds a toolbar, then sets up the preferences right away if calendar access is
 * already granted. Otherwise it first asks for read and write calendar permission and sets them up
 * in onRequestPermissionsResult. Each listener commits its value to the default SharedPreferences.
 * Changes that alter synced events go through confirmAndSyncCalendar, which after a Yes either
 * syncs everything or deletes all calendar events on a background thread while a progress dialog
 * is shown.
 */
package alsavia.huiswerk.lib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.Locale;

public class InstellingenGoogle extends PreferenceActivity {
    /**
     * It holds the context from onCreate and is used by onConfigurationChanged.
     */
    private Context activityContext = null;
    /**
     * Static so that the static dismissProgress can reach it from the sync thread; it holds only
     * the dialog most recently created by the Yes handler in confirmAndSyncCalendar.
     */
    private static ProgressDialog progressDialog;

    // ---------- Initialization ----------

    /**
     * Initialize all preferences on this page.
     */
    private void initPreferences() {
        // Initialize all preferences in the interface
        setupCalendarSelect();
        // setupCalendarSelect runs first because, when no calendars exist, it disables the Google
        // sync checkbox that setupGoogleSyncPref later attaches its listener to.
        setupCalendarSuffix();
        setupSyncHomeworkPref();
        setupSyncExamsPref();
        setupGoogleSyncPref();
    }

    // ---------- Preference setup ----------

    private void setupCalendarSelect() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // "-1" is the fallback when no calendar has been stored; it matches no real id, so the
        // summary then reports that no calendar is selected.
        String calSel = pref.getString("HW_PREF_CALENDARSELECT", "-1");
        boolean googleSync = pref.getBoolean("HW_PREF_GOOGLESYNC", false);

        ListPreference listCalendars = (ListPreference) findPreference("HW_PREF_CALENDARSELECT");
        if (listCalendars != null) {
            // While sync is on the calendar cannot be changed here; the Google sync listener
            // re-enables the list when sync is switched off.
            if (googleSync) {
                listCalendars.setEnabled(false);
            }
            HuiswerkDbHelper dbHelper = new HuiswerkDbHelper(getApplicationContext());

            final List<CalendarInfo> calendars = dbHelper.getCalendars();
            // vals holds the visible labels and valVals the stored ids, index for index, so the
            // list shows name and account but saves the id.
            String[] vals = new String[calendars.size()];
            String[] valVals = new String[calendars.size()];
            if (calendars.size() > 0) {
                for (int i = 0; i < calendars.size(); ++i) {
                    // For example, a calendar named "School" in account "acct" is shown as
                    // "School" with "[acct]" on a second line.
                    vals[i] = (calendars.get(i)).name + "\n[" + (calendars.get(i)).account + "]";
                    valVals[i] = (calendars.get(i)).id;
                }
                listCalendars.setEntries(vals);
                listCalendars.setEntryValues(valVals);
            }
            // The stored id is set even if it is not among the entries; the loop below then
            // decides what summary to show.
            listCalendars.setValue(calSel);
            if (calendars.size() > 0) {
                int i;
                for (i = 0; i < calendars.size(); ++i) {
                    // Ids are compared ignoring case. On a match the account and canonical id are
                    // written back and the db helper reloads its calendar settings, so both agree
                    // with the current calendar list.
                    if ((calendars.get(i)).id.compareToIgnoreCase(calSel) == 0) {
                        listCalendars.setSummary((calendars.get(i)).name + " [" + (calendars.get(i)).account + "]");
                        SharedPreferences.Editor workEdit = pref.edit();
                        workEdit.putString("HW_PREF_CALENDARACCOUNT", (calendars.get(i)).account);
                        workEdit.putString("HW_PREF_CALENDARSELECT", (calendars.get(i)).id);
                        workEdit.commit();
                        dbHelper.loadCalendarSettings();
                        dbHelper.close();
                        break;
                    }
                }
                // i only reaches calendars.size() when the loop ends without a break, meaning the
                // stored id matched no calendar.
                if (i >= calendars.size()) {
                    listCalendars.setSummary("NO CALENDAR SELECTED!");
                }
            } else {
                // Without any calendar there is nothing to sync into, so the Google sync checkbox
                // is disabled as well.
                listCalendars.setSummary("[NO_CALENDAR_FOUND!]");
                CheckBoxPreference googlePref = (CheckBoxPreference) findPreference("HW_PREF_GOOGLESYNC");
                googlePref.setEnabled(false);
            }
            dbHelper.close();

            // Captures the calendars list loaded above; a calendar added while the screen is open
            // will not be matched until the screen is rebuilt.
            listCalendars.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference dummy, Object newValue) {
                    for (int i = 0; i < calendars.size(); ++i) {
                        if ((calendars.get(i)).id.compareToIgnoreCase(newValue.toString()) == 0) {
                            dummy.setSummary((calendars.get(i)).name + " [" + (calendars.get(i)).account + "]");
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(InstellingenGoogle.this.getApplicationContext());
                            SharedPreferences.Editor workEdit = pref.edit();
                            workEdit.putString("HW_PREF_CALENDARACCOUNT", (calendars.get(i)).account);
                            workEdit.putString("HW_PREF_CALENDARSELECT", (calendars.get(i)).id);
                            // Create default suffix
                            String suffix = (calendars.get(i)).name;
                            // The new default suffix is the calendar name cut at the first '@':
                            // the name "school@home" gives "school", and a name without '@' is
                            // used whole.
                            int pos = suffix.indexOf("@");
                            if (pos != -1) {
                                suffix = suffix.substring(0, pos);
                            }

                            // Set suffix
                            workEdit.putString("HW_PREF_CALENDAR_SUFFIX", suffix);
                            updateSuffixSummary(suffix);

                            // Committed before loadCalendarSettings so the helper reads the new
                            // account, id and suffix.
                            workEdit.commit();
                            HuiswerkDbHelper dbHelper = new HuiswerkDbHelper(getApplicationContext());
                            dbHelper.loadCalendarSettings();
                            dbHelper.close();
                            break;
                         }
                    }
                    // Returning true lets the list store newValue even when no calendar matched
                    // it.
                    return true;
                }
            });
        }
    }

    private void setupCalendarSuffix() {
        // Get default preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // "HW" is the suffix used until the user sets one, and it is shown in the summary on first
        // open.
        String suffix = pref.getString("HW_PREF_CALENDAR_SUFFIX", "HW");

        // Get the suffix text box
        EditTextPreference textSuffix = (EditTextPreference) findPreference("HW_PREF_CALENDAR_SUFFIX");
        // Show the suffix in the summary text
        updateSuffixSummary(suffix);
        // The summary is set before this null check; updateSuffixSummary looks the preference up
        // again and does not check for null itself.
        if (textSuffix != null) {
            textSuffix.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // evt = new value of the preference
                public boolean onPreferenceChange(Preference dummy, Object evt) {
                    String text = evt.toString();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(InstellingenGoogle.this.getApplicationContext());
                    boolean googleSync = pref.getBoolean("HW_PREF_GOOGLESYNC", false);
                    // Read before the new text is committed below, so the comparison further down
                    // sees the previous suffix.
                    String oldSuffix = pref.getString("HW_PREF_CALENDAR_SUFFIX", "HW");
                    // In the summary is the actual text used as suffix
                    updateSuffixSummary(text);
                    // Save the new suffix
                    SharedPreferences.Editor workEdit = pref.edit();
                    workEdit.putString("HW_PREF_CALENDAR_SUFFIX", text);
                    workEdit.commit();

                    HuiswerkDbHelper dbHelper = new HuiswerkDbHelper(getApplicationContext());
                    dbHelper.loadCalendarSettings();
                    dbHelper.close();
                    // Compared with case, so changing only the case of the suffix still counts as
                    // a change and asks to resync.
                    if (googleSync && (text.compareTo(oldSuffix) != 0)) {
                        // update events if gsync is enabled
                        confirmAndSyncCalendar();
                    }
                    return true;
                }
            });
        }
    }

    private void setupGoogleSyncPref() {
        // Set the Google sync preference
        CheckBoxPreference googlePref = (CheckBoxPreference) findPreference("HW_PREF_GOOGLESYNC");
        if (googlePref != null) {
            googlePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // evt = new value of the preference
                public boolean onPreferenceChange(Preference dummy, Object evt) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(InstellingenGoogle.this.getApplicationContext());
                    // Read before the commit below so the old and new states can be compared.
                    boolean oldValue = pref.getBoolean("HW_PREF_GOOGLESYNC", false);
                    boolean newValue;
                    // newValue arrives as a Boolean; its string form "true" or "false" selects the
                    // new state.
                    if (evt.toString().compareToIgnoreCase("true") == 0) {
                        newValue = true;
                    } else {
                        newValue = false;
                    }
                    SharedPreferences.Editor workEdit = pref.edit();
                    workEdit.putBoolean("HW_PREF_GOOGLESYNC", newValue);
                    workEdit.commit();
                    ListPreference listCalendars = (ListPreference) findPreference("HW_PREF_CALENDARSELECT");
                    // Mirrors setupCalendarSelect: the calendar list is locked exactly while sync
                    // is on.
                    listCalendars.setEnabled(!newValue);
                    // The dialog appears in both directions: turning sync on leads to a full sync,
                    // turning it off leads to deleting the calendar events, because the worker
                    // thread re-reads this flag.
                    if (newValue != oldValue) {
                        confirmAndSyncCalendar();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Same pattern as the homework option: the new value is always committed, but a resync is
     * offered only while Google sync is on and the value actually changed.
     */
    private void setupSyncExamsPref() {
        // Set the sync exams preference
        CheckBoxPreference notificationPref = (CheckBoxPreference) findPreference("HW_PREF_SYNCEXAMS");
        if (notificationPref != null) {
            notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // evt = new value of the preference
                public boolean onPreferenceChange(Preference dummy, Object evt) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(InstellingenGoogle.this.getApplicationContext());
                    boolean googleSync = pref.getBoolean("HW_PREF_GOOGLESYNC", false);
                    boolean oldValue = pref.getBoolean("HW_PREF_SYNCEXAMS", false);
                    boolean newValue;
                    if (evt.toString().compareToIgnoreCase("true") == 0) {
                        newValue = true;
                    } else {
                        newValue = false;
                    }
                    SharedPreferences.Editor workEdit = pref.edit();
                    workEdit.putBoolean("HW_PREF_SYNCEXAMS", newValue);
                    workEdit.commit();
                    // With Google sync off there are no synced events to update, so the change is
                    // just stored.
                    if (googleSync && (newValue != oldValue)) {
                        confirmAndSyncCalendar();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Committed values are read again by the sync thread, so the order commit, then confirm
     * matters for the result.
     */
    private void setupSyncHomeworkPref() {
        // Set the sync homework preference
        CheckBoxPreference notificationPref = (CheckBoxPreference) findPreference("HW_PREF_SYNCHOMEWORK");
        if (notificationPref != null) {
            notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // evt = new value of the preference
                public boolean onPreferenceChange(Preference dummy, Object evt) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(InstellingenGoogle.this.getApplicationContext());
                    boolean googleSync = pref.getBoolean("HW_PREF_GOOGLESYNC", false);
                    boolean oldValue = pref.getBoolean("HW_PREF_SYNCHOMEWORK", false);
                    boolean newValue;
                    if (evt.toString().compareToIgnoreCase("true") == 0) {
                        newValue = true;
                    } else {
                        newValue = false;
                    }
                    SharedPreferences.Editor workEdit = pref.edit();
                    workEdit.putBoolean("HW_PREF_SYNCHOMEWORK", newValue);
                    workEdit.commit();
                    if (googleSync && (newValue != oldValue)) {
                        confirmAndSyncCalendar();
                    }
                    return true;
                }
            });
        }
    }

    // ---------- Helper / util methods ----------

    /**
     * Ask for confirmation, then sync the calendar or remove its events.
     */
    private void confirmAndSyncCalendar() {
        // One listener serves both buttons; which tells Yes from No.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Before showing the dialog, the screen is pinned to whichever orientation is
                    // current.
                    case DialogInterface.BUTTON_POSITIVE:
                        // Lock the current orientation while syncing
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        else
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        // Stored in the static field so dismissProgress, called from the worker
                        // thread, can close it.
                        progressDialog = ProgressDialog.show(InstellingenGoogle.this, "", getString(StringResourceIds.syncing), true);

                        // Sync in a background thread
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The sync mode is read when the thread runs, not when the dialog
                                // opened; every caller commits its preference before asking, so
                                // the committed state decides between sync and delete.
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                boolean googleSync = pref.getBoolean("HW_PREF_GOOGLESYNC", false);
                                HuiswerkDbHelper dbHelper = new HuiswerkDbHelper(InstellingenGoogle.this);
                                if (googleSync) {
                                    dbHelper.syncAllHuiswerk();
                                } else {
                                    dbHelper.deleteAllCalendarEvents();
                                }
                                dbHelper.close();
                                dismissProgress();
                            }

                        });
                        t.start();
                        break;
                    // Choosing No leaves the new preferences saved while calendar events stay as
                    // they were.
                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        break;
                }
            }
        };

        // Create a dialog to ask questions
        new AlertDialog.Builder(this).setMessage(getString(StringResourceIds.syncConfirm)).setPositiveButton(getString(StringResourceIds.yes), dialogClickListener).setNegativeButton(getString(StringResourceIds.no), dialogClickListener).show();
    }

    /**
     * An empty HW_PREF_LANGUAGE keeps the current locale. Otherwise the code makes a Locale from
     * the stored string, sets it as the JVM default and pushes it into the resources configuration
     * of the given context.
     */
    private void applyLanguage(Context context) {
        String locale = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(InstellingenGoogle.this.getApplicationContext());
        locale = pref.getString("HW_PREF_LANGUAGE", "");
        Log.e("------> HOMEWORK SETTINGS locale from preferences = ", locale);

        Configuration config = context.getResources().getConfiguration();
        Log.e("------> HOMEWORK SETTINGS current locale = ", Locale.getDefault().getLanguage());

        if (locale.length() > 0) {
            Log.e("------> HOMEWORK SETTINGS setLocale = ", locale);
            Locale localeNew = new Locale(locale);
            Locale.setDefault(localeNew);
            config.locale = localeNew;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Assumes confirmAndSyncCalendar has already created a dialog; it is called only at the end of
     * that method's worker thread.
     */
    public static void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Update the calendar suffix text in preferences screen.
     *
     * @param text Text to show in summary text.
     */
    private void updateSuffixSummary(String text) {
        // With text "HW" the summary is the calendarSuffix string followed by " [HW]"; with empty
        // text only the base string is shown.
        String suffixSummary = getString(StringResourceIds.calendarSuffix);
        if (text.length() > 0) {
            suffixSummary += " [" + text + "]";
        }
        EditTextPreference textSuffix = (EditTextPreference) findPreference("HW_PREF_CALENDAR_SUFFIX");
        textSuffix.setSummary(suffixSummary);
    }

    // ---------- Activity events ----------

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language after a configuration change, using the context saved in
        // onCreate.
        applyLanguage(activityContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Load preferences from file
        addPreferencesFromResource(PrefXmlRes.googlePrefs);

        // Kept for onConfigurationChanged, which passes it to applyLanguage.
        activityContext = this;

        // Add a custom toolbar and apply its colors
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        if (root != null) {
            // Inflate toolbar from layout file, add it to the layout and set a click handler
            Toolbar toolbar = (Toolbar)LayoutInflater.from(this).inflate(LayoutRes.toolbar, root, false);
            toolbar.setTitle(StringResourceIds.googleTitle);
            toolbar.setTitleTextColor(getResources().getColor(ColorRes.toolbarText));
            toolbar.setBackgroundColor(HomeWorkUtils.getActionBarColor(activityContext));
            getWindow().setStatusBarColor(HomeWorkUtils.getDarkerActionBarColor(activityContext));
            root.addView(toolbar, 0);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Check calendar permissions
        if (!HomeWorkUtils.hasCalendarPermissions(this)) {
            // Request calendar permissions
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                    1);
        } else {
            // Permission already held, so the preferences are wired immediately; otherwise
            // onRequestPermissionsResult does it.
            initPreferences();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Request code 1 matches the calendar permission request made in onCreate.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permissions granted. Now we can initialize the preferences pane.
                    initPreferences();
                } else {
                    // Calendar access not granted. Quit the activity.
                    finish();
                    // Both calendar permissions must be granted; if the request was cancelled
                    // (empty results) or either permission was refused, the screen closes without
                    // wiring any preference.
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean bBackground = pref.getBoolean("HW_PREF_USE_BACKGROUND", false);
        // The stored colour is used only when HW_PREF_USE_BACKGROUND is on; otherwise the list
        // gets colour 0, which is fully transparent.
        int iBackground = pref.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
        if (bBackground) {
            // A zero cache colour hint stops the list from drawing its default cached background
            // over the custom colour while scrolling.
            getListView().setCacheColorHint(0);
            getListView().setBackgroundColor(iBackground);
        } else {
            getListView().setBackgroundColor(0);
        }
        super.onResume();
    }
}
