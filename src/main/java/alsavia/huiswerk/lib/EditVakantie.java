/*
 * Edits one holiday period, stored in the database under its start date with an optional end date
 * and a name. Dates move around as encoded ints in startDate, endDate and originalStartDate. The
 * date pickers write these ints, updateStartText and updateEndText decode them for the buttons,
 * and the end checkbox decides whether an end date is kept. onCreate loads the row for the
 * "_begin" extra or starts a new period today. save and delete change the holiday table, reload
 * SchoolDays, refresh widgets, prefs and ringer, and close the screen; onDestroy then requests a
 * sync.
 */
package alsavia.huiswerk.lib;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.AbstractCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditVakantie extends AppCompatActivity {

    /**
     * Use the Holo light dialog theme for the date pickers.
     */
    private boolean fixDatePicker = false;

    /**
     * Methode om de gegevens op te slaan
     */
    private void save() {
        // An unchecked end box, or an end equal to the start, is stored as 0. compareTo compares
        // the Integer values, whereas == on two Integer objects would compare references.
        if (endCheckBox.isChecked() == false) {
            endDate = 0;
        }
        if (endDate.compareTo(startDate) == 0) {
            endDate = 0;
        }
        // Rows are keyed by start date. Moving an existing holiday to a new start therefore
        // removes the row under the old key first; otherwise the old row would remain as a second
        // holiday.
        if (existing && originalStartDate.compareTo(startDate) != 0) {
            database.deleteVakantie(originalStartDate);
        }
        // This is an upsert on the start date. A row that already starts on that day is updated
        // with the new end date and name; otherwise a row is inserted.
        AbstractCursor cursor = database.getVakantie(startDate);
        if (cursor.getCount() > 0) {
            database.updateVakantie(startDate, endDate, noteInput.getText().toString());
        } else {
            database.insertVakantie(startDate, endDate, noteInput.getText().toString());
        }
        cursor.close();
        // SchoolDays reloads its holidays from the database after the write, so it matches the
        // table.
        SchoolDays.loadHolidays(database);

        HuisWerkMain.refreshAllWidgets(appContext);
        // Both refreshes run after the database write and before finish.
        HuisWerkMain.requestPrefsAndRingerRefresh(appContext);

        finish();
    }

    /**
     * Try to update the text label for the start date button
     */
    private void updateStartText() {
        // Decodes the int date. If the low four digits are 1131, month is 1131 / 100 = 11 and day
        // is 1131 % 100 = 31, and dividing the whole value by 10000 gives the year. The deprecated
        // Date constructor takes the year minus 1900 and the same zero-based month, so the month
        // needs no adjustment.
        int year = startDate / 10000;
        int month = (startDate % 10000) / 100;
        int day = startDate % 100;
        String format = "EEE dd MMMM yyyy";
        Date date = new Date(year - 1900, month, day);
        String date2 = HomeWorkUtils.formatDate(format, date);
        startButton.setText(date2);
    }

    /**
     * Try to update the text label for the end date button
     */
    private void updateEndText() {
       // The checkbox state is applied first. Unchecking clears endDate, so the label below falls
       // to the blank branch.
       if (endCheckBox.isChecked() == true) {
            endButton.setEnabled(true);
       } else {
            endDate = 0;
            endButton.setEnabled(false);
       }

       if (endDate != 0) {
            int year = endDate / 10000;
            int month = (endDate % 10000) / 100;
            int day = endDate % 100;
            String format = "EEE dd MMMM yyyy";
            Date date = new Date(year - 1900, month, day);
            String date2 = HomeWorkUtils.formatDate(format, date);
            endButton.setText(date2);
       } else {
            // With no end date, a run of spaces is shown in place of a date.
            endButton.setText("               ");
       }
    }

    /**
     * A non-empty HW_PREF_LANGUAGE becomes the JVM default Locale and the locale of the given
     * context's resources. An empty or missing value leaves the configuration as it is.
     */
    private void applyLocale(final Context context) {
        final Context appC = getApplicationContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appC);
        String locale = prefs.getString("HW_PREF_LANGUAGE", "");
        Configuration config = context.getResources().getConfiguration();
        if (locale.length() > 0) {
            Locale loc = new Locale(locale);
            Locale.setDefault(loc);
            config.locale = loc;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Methode om de gegevens uit de database te verwijderen
     */
    private void delete() {
        // The row removed is the one stored under the current startDate, which is the value the
        // start picker last set.
        database.deleteVakantie(startDate);
        SchoolDays.loadHolidays(database);

        HuisWerkMain.refreshAllWidgets(appContext);
        HuisWerkMain.requestPrefsAndRingerRefresh(appContext);

        finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // After a configuration change, the chosen language is applied again to appContext's
        // resources.
        super.onConfigurationChanged(newConfig);
        applyLocale(appContext);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate, and the layout is inflated before the views are
        // looked up.
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        HomeWorkUtils.applyActionBarStyle(this);
        setContentView(LayoutRes.editVakantie);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appContext = this;
        
        applyLocale(this);
        
        setTitle(getString(StringResourceIds.vakantieTitle));

        database = new HuiswerkDbHelper(this);

        final Context context = getApplicationContext();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        
        // Read once in onCreate. Both click listeners pick the DatePickerDialog constructor from
        // this flag.
        fixDatePicker = prefs.getBoolean("HW_PREF_FIX_DATEPICKER_CRASH", false);

        // Make sure the keyboard is hidden by default.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // calendar is only used to compute today's date for a new holiday.
        calendar = Calendar.getInstance();

        scrollView = (ScrollView) findViewById(ResourceIds.scrollView);
        startButton = (Button) findViewById(ResourceIds.startDateButton);
        endButton = (Button) findViewById(ResourceIds.endDateButton);
        endCheckBox = (CheckBox) findViewById(ResourceIds.endDateCheckBox);
        noteInput = (EditText) findViewById(ResourceIds.nameEdit);

        startButton.setOnClickListener(startClickListener);
        endButton.setOnClickListener(endClickListener);
        endCheckBox.setOnClickListener(new CheckBoxClickListener());

        // On a fresh start, getInt returns 0 for a missing "_begin" key. The lookup below then
        // decides whether a stored row is loaded.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            startDate = 0;
            endDate = 0;
            if (extras != null) {
                startDate = extras.getInt("_begin");
            }

            HuiswerkDbHelper.VakantieDatumCursor vakantie = database.getVakantie(startDate);
            // A found row makes this an edit, and originalStartDate remembers its key so save can
            // detect a moved start. The end box is ticked only for a real end: non-zero and
            // different from the start.
            if (vakantie.getCount() > 0) {
                existing = true;
                originalStartDate = startDate;
                endDate = vakantie.getDatumeinde();
                noteInput.setText(vakantie.getNaam());
                if ((endDate != 0) && (endDate.compareTo(startDate) != 0)) {
                    endCheckBox.setChecked(true);
                } else {
                    endCheckBox.setChecked(false);
                }
            } else {
                // With no stored row, the period starts today. Calendar.MONTH is zero-based, which
                // matches the encoding used by the pickers and the decoders.
                calendar = Calendar.getInstance();
                startDate = calendar.get(Calendar.YEAR) * 10000
                    + calendar.get(Calendar.MONTH) * 100
                    + calendar.get(Calendar.DAY_OF_MONTH);
                endDate = 0;
                noteInput.setText("");
                endCheckBox.setChecked(false);
            }
            vakantie.close();
        } else {
            // On recreation all five values come from the bundle, and the note text is restored by
            // its EditText. setChecked does not fire the click listener, so endDate is not cleared
            // here.
            startDate = savedInstanceState.getInt("startDate");
            endDate = savedInstanceState.getInt("endDate");
            originalStartDate = savedInstanceState.getInt("originalStartDate");
            existing = savedInstanceState.getBoolean("existing");
            endCheckBox.setChecked(savedInstanceState.getBoolean("endChecked"));
        }

        // The labels are built last, after the checkbox is set, because updateEndText reads the
        // box and clears endDate when the box is unchecked.
        updateStartText();
        updateEndText();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // existing is settled once onCreate has run, and only a loaded holiday shows the delete
        // item.
        if (existing) {
            getMenuInflater().inflate(MenuRes.menuWithDelete, menu);
        } else {
            getMenuInflater().inflate(MenuRes.menuNewItem, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // A sync is requested on every destroy, whether or not anything was saved, and before the
        // database is closed.
        SyncHelper.requestSync(appContext);
        database.close();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up behaves like back and drops unsaved changes.
            onBackPressed();
            return true;
        } else if (id == ResourceIds.menuSave) {
            save();
            return true;
        } else if (id == ResourceIds.menuDelete) {
            delete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("startDate", startDate);
        outState.putInt("endDate", endDate);
        outState.putInt("originalStartDate", originalStartDate);
        outState.putBoolean("existing", existing);
        // The box state is saved on its own, because a checked box with no end picked yet also has
        // endDate 0.
        outState.putBoolean("endChecked", endCheckBox.isChecked());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        final Context context = getApplicationContext();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Reread on every resume. When the option is off the scroll view is transparent, and the
        // literal colour is used only if the option is on but no colour was stored.
        boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
        int bg = prefs.getInt("HW_PREF_BACKGROUND", 0xffcccc77);
        if (useBackground) {
            scrollView.setBackgroundColor(bg);
        } else {
            scrollView.setBackgroundColor(Color.TRANSPARENT);
        }
        
        super.onResume();
    }

    /**
     * True only when onCreate found a row for the start date. It selects the delete menu and
     * enables the moved-start check in save.
     */
    private boolean existing = false;

    private ScrollView scrollView;
    private Button startButton;
    private Button endButton;
    private CheckBox endCheckBox;
    private EditText noteInput;

    private Calendar calendar = null;

    // Dates are stored as year * 10000 + month * 100 + day, with a zero-based month
    private Integer startDate = 0;
    private Integer endDate = 0;
    /**
     * Start date the row was loaded under. save compares it with startDate to detect a moved
     * holiday.
     */
    private Integer originalStartDate = 0;

    private Context appContext;

    private HuiswerkDbHelper database;

    /**
     * By the time onClick runs the box has already toggled, so updateEndText sees the new state.
     * Unchecking disables the end button and clears endDate.
     */
    public class CheckBoxClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            updateEndText();
        }
    };

    private DatePickerDialog.OnDateSetListener startDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(final DatePicker view, final int year,
                                    final int monthOfYear, final int dayOfMonth) {
                    // monthOfYear from DatePickerDialog is zero-based, like the stored encoding,
                    // so it is stored as is. For month index 2 and day 5 the value is year * 10000
                    // + 205.
                    startDate = year * 10000 + monthOfYear * 100 + dayOfMonth;
                    String format = "EEE dd MMMM yyyy";
                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                    String date2 = HomeWorkUtils.formatDate(format, date);
                    updateStartText();
                }
            };

    private final View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The decoded fields go straight into the picker, which also expects a zero-based
            // month. The Holo light theme is used only when fixDatePicker is set.
            int year = startDate / 10000;
            int month = (startDate % 10000) / 100;
            int day = startDate % 100;
            DatePickerDialog diag;
            if (fixDatePicker == false) {
                diag = new DatePickerDialog(EditVakantie.this, startDateListener, year, month, day);
            } else {
                diag = new DatePickerDialog(EditVakantie.this, android.R.style.Theme_Holo_Light_Dialog, startDateListener, year, month, day);
            }
            diag.show();
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(final DatePicker view, final int year,
                                    final int monthOfYear, final int dayOfMonth) {
                    // The end date is stored in the same encoding. updateEndText then shows it, or
                    // clears it again if the box is unchecked.
                    endDate = year * 10000 + monthOfYear * 100 + dayOfMonth;
                    String format = "EEE dd MMMM yyyy";
                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                    String date2 = HomeWorkUtils.formatDate(format, date);
                    updateEndText();
                }
            };

    private final View.OnClickListener endClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With no end date yet, the picker opens at the start date. endDate keeps that value
            // even if the dialog is cancelled, and save then stores 0 because the end equals the
            // start.
            if (endDate == 0) {
                endDate = startDate;
            }
            int year = endDate / 10000;
            int month = (endDate % 10000) / 100;
            int day = endDate % 100;
            DatePickerDialog diag;
            if (fixDatePicker == false) {
                diag = new DatePickerDialog(EditVakantie.this, endDateListener, year, month, day);
            } else {
                diag = new DatePickerDialog(EditVakantie.this, android.R.style.Theme_Holo_Light_Dialog, endDateListener, year, month, day);
            }
            diag.show();
        }
    };
}
