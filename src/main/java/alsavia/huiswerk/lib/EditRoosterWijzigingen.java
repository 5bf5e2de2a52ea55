/*
 * Edits one timetable override, meaning a lesson change for one date and lesson hour, in an
 * Android activity. onCreate builds the hour and course spinners. It takes the target date and
 * hour from intent extras or from an existing row, and fillForm then fills the fields from the
 * override stored for that date/hour cell, or from the regular timetable lesson when there is
 * none. The shared calendar and the selected hour together form the cell key that save and delete
 * use to find the row, so changing either one reloads the form. Saving or deleting refreshes
 * widgets, requests a preferences and ringer refresh, and closes the screen.
 */
package alsavia.huiswerk.lib;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditRoosterWijzigingen extends AppCompatActivity {
    /**
     * Row id of the override being edited. 0 means a new entry, which selects the new-entry menu
     * and leaves the date and hour controls enabled.
     */
    private Integer id = 0;
    /**
     * Date from the intent, encoded as year*10000 + zero-based month*100 + day, the same encoding
     * used throughout this class. 0 means no date was given.
     */
    private Integer date = 0;
    /**
     * Lesson number from the intent, matched against HourItem.value. 0 means none was given.
     */
    private Integer hour = 0;
    /**
     * Start and end times are kept as hour*100 + minute, so 8:45 is 845. They stay 0 until
     * fillForm or a time picker sets them.
     */
    private Integer startTime = 0;
    private Integer endTime = 0;
    /**
     * Static, so the chosen date outlives recreation of the activity and is shared by every
     * instance. onCreate replaces it on a fresh start or when it is still null.
     */
    private static Calendar calendar;
    /**
     * Opened in onCreate and closed in onDestroy. Every cursor taken from it in this class is
     * closed right after use.
     */
    private HuiswerkDbHelper database;
    private Button dateButton;
    private Button startTimeButton;
    private Button endTimeButton;
    private Spinner hourSpinner;
    private Spinner courseSpinner;
    private EditText descriptionEdit;
    private EditText roomEdit;
    private EditText teacherEdit;
    private EditText detailEdit;
    private ScrollView scrollView;

    private Context activityContext;
    /**
     * Read from a preference. When true, the date dialog is built with the Holo light dialog theme
     * instead of the default one.
     */
    private boolean useLegacyDatePicker = false;
    private AdView adView = null;

    /**
     * Re-applies the stored language, because a configuration change can reset the resources'
     * locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLanguage(activityContext);
    }

    /**
     * The order here matters. The theme is applied before super.onCreate, and views are found
     * before anything touches them. The hour spinner is filled before the selection loop and
     * fillForm, which both read the selected HourItem.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        HomeWorkUtils.applyActionBarStyle(this);

        setContentView(LayoutRes.activityEdit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityContext = this;

        if (HomeWorkUtils.isProFlavorStrict(this)) {
            // When isProFlavorStrict holds, the ad layout slides in at once. The ad itself is
            // requested 3000 ms later, and only if the view is shown by then.
            adView = (AdView) this.findViewById(ResourceIds.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Load the ad after a delay, only if it is visible by then
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isShown is checked at run time, so an ad view hidden or detached during the
                    // delay is never loaded.
                    if (adView.isShown()) adView.loadAd(adRequest);
                }
            }, 3000);

            RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.adLayout);
            Animation slide_in = AnimationUtils.loadAnimation(activityContext, AnimRes.slideIn);
            layout.startAnimation(slide_in);
        } else {
            // Otherwise both the ad view and its layout are hidden. adView still holds the view,
            // so the pause, resume and destroy calls below reach it.
            adView = (AdView) this.findViewById(ResourceIds.adView);
            adView.setVisibility(View.GONE);
            RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.adLayout);
            layout.setVisibility(View.GONE);
        }

        applyLanguage(activityContext);
        setTitle(this.getString(StringResourceIds.editTitle));
        database = new HuiswerkDbHelper(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A fresh start begins from today. After recreation the static calendar keeps the date
        // picked earlier.
        if (savedInstanceState == null || calendar == null)
            calendar = Calendar.getInstance();

        TextView header = (TextView) this.findViewById(ResourceIds.headerText);
        header.setText(this.getString(HuisWerkMain.isAppModeTwo() ? StringResourceIds.headerTwo : StringResourceIds.header));
        scrollView = (ScrollView) findViewById(ResourceIds.scrollView);

        dateButton = (Button) findViewById(ResourceIds.dateButton);
        dateButton.setOnClickListener(dateClickListener);
        updateDateText();
        startTimeButton = (Button) findViewById(ResourceIds.startTimeButton);
        endTimeButton = (Button) findViewById(ResourceIds.endTimeButton);
        startTimeButton.setOnClickListener(startTimeClickListener);
        endTimeButton.setOnClickListener(endTimeClickListener);

        hourSpinner = (Spinner) findViewById(ResourceIds.hourSpinner);
        courseSpinner = (Spinner) findViewById(ResourceIds.courseSpinner);

        descriptionEdit = (EditText) findViewById(ResourceIds.descriptionEdit);
        roomEdit = (EditText) findViewById(ResourceIds.roomEdit);
        teacherEdit = (EditText) findViewById(ResourceIds.teacherEdit);
        detailEdit = (EditText) findViewById(ResourceIds.detailEdit);

        // Fill the hour combo box
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Number of lesson hours, default 10. Items are numbered 1 to numHours, so with 10 the
        // spinner holds lessons 1 through 10 at positions 0 to 9.
        Integer numHours = settings.getInt("HW_PREF_NUMHOURS", 10);
        useLegacyDatePicker = settings.getBoolean("HW_PREF_FIX_DATEPICKER_CRASH", false);

        List<HourItem> hourItems = new ArrayList<>();

        for (int i = 1; i <= numHours; i++) {
            String lesNumber = HomeWorkUtils.formatLessonNumber(i, false);
            // The label joins the hour label string and the formatted lesson number. The number
            // itself is kept as the item's value.
            hourItems.add(new HourItem(i, this.getString(StringResourceIds.hourLabel) + " " + lesNumber));
        }
        ArrayAdapter<HourItem> aH = new ArrayAdapter<HourItem>(this, LayoutRes.spinnerItem, hourItems);
        aH.setDropDownViewResource(LayoutRes.spinnerItem);
        hourSpinner.setAdapter(aH);
        hourSpinner.setOnItemSelectedListener(new HourSelectedListener());

        // Fill courses
        populateCourseSpinner();
        courseSpinner.setOnItemSelectedListener(new CourseSelectedListener());

        // Key values are taken from the extras only on a fresh start. When the activity is
        // restored from saved state, the form is not reloaded here.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            id = 0;
            date = 0;
            hour = 0;

            if (extras != null) {
                // Missing keys read as 0, so a partial set of extras falls back to a new entry for
                // today or to the first hour.
                id = extras.getInt("_id");
                date = extras.getInt("_datum");
                hour = extras.getInt("_uur");
            }

            // An existing row wins over the extras: its own date and hour are used, so the form
            // opens on the cell the row belongs to.
            if (id != 0) {
                HuiswerkDbHelper.RoosterLesCursor roosterWijziging = this.database.getRoosterLesByIdFull(id.longValue());
                if (roosterWijziging.getCount() > 0) {
                    date = roosterWijziging.getDatum();
                    hour = roosterWijziging.getUur();
                }
                roosterWijziging.close();
            }

            // Decodes the date. For example, 20240215 gives y 2024, m 2 (March, since Calendar
            // months are zero-based) and d 15.
            if (date > 0) {
                Integer y = date / 10000;
                Integer m = (date % 10000) / 100;
                Integer d = date % 100;
                calendar.set(Calendar.YEAR, y);
                calendar.set(Calendar.MONTH, m);
                calendar.set(Calendar.DATE, d);
            } else {
                // With no date, the calendar is reset to today.
                calendar = Calendar.getInstance();
            }

            updateDateText();

            // Selects the spinner entry whose lesson number equals hour. With no match, the
            // spinner stays on its first entry.
            if (hour > 0) {
                for (int i = 0; i < hourSpinner.getCount(); i++) {
                    HourItem hi = (HourItem) hourSpinner.getItemAtPosition(i);
                    if (hi.value == hour) {
                        hourSpinner.setSelection(i);
                        break;
                    }
                }
            }

            // fillForm reads both the calendar and the selected hour, so it must run after both
            // are set above.
            fillForm();
        }
    }

    /**
     * Editing an existing row and creating a new one inflate different menu resources.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (id != 0) {
            this.getMenuInflater().inflate(MenuRes.menuEdit, menu);
        } else {
            this.getMenuInflater().inflate(MenuRes.menuNew, menu);
        }

        return true;
    }

    /**
     * Requests a sync, then closes the database helper and releases the ad.
     */
    @Override
    public void onDestroy() {
        SyncHelper.requestSync(activityContext);
        database.close();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Home acts like back. The save and delete entries are handled here, and any other item goes
     * to the superclass, whose answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == ResourceIds.menuSave) {
            save();
        } else if (itemId == ResourceIds.menuDelete) {
            delete();
        } else {
            ok = super.onOptionsItemSelected(item);
        }

        return ok;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    /**
     * The background colour comes from preferences (default 0xffcccc77), but only when the
     * background option is on. Otherwise the scroll view is made transparent.
     */
    @Override
    public void onResume() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean bck = settings.getBoolean("HW_PREF_USE_BACKGROUND", false);
        int col = settings.getInt("HW_PREF_BACKGROUND", 0xffcccc77);
        if (bck) {
            scrollView.setBackgroundColor(col);
        } else {
            scrollView.setBackgroundColor(Color.TRANSPARENT);
        }

        // For an existing row the date and hour cannot be changed, since save and delete locate
        // the row by that date and hour cell.
        if (id != 0) {
            hourSpinner.setEnabled(false);
            dateButton.setEnabled(false);
        }

        if (adView != null) adView.resume();
        super.onResume();
    }

    /**
     * Any result, including a cancel, rebuilds the course list so a subject added in the subject
     * editor appears.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        populateCourseSpinner();
    }

    /**
     * Encodes the calendar date as the cell key, looks up an override for that hour and date, and
     * either updates it in place or inserts a new one. For example, 15 March 2024 at lesson 3
     * gives dt 20240215 and hour 3.
     */
    private void save() {
        Integer dt = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
        CourseItem ci = (CourseItem) courseSpinner.getSelectedItem();
        HourItem hi = (HourItem) hourSpinner.getSelectedItem();

        long cid = ci.id;
        // The placeholder entry has id -1. Saving is refused with a toast, and the screen stays
        // open for another choice.
        if (cid == -1) {
            String msg = this.getString(HuisWerkMain.isAppModeTwo() ? StringResourceIds.selectCourseTwo : StringResourceIds.selectCourse);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            // The lookup uses the current spinner and calendar values, not the id field, so the
            // row written is whichever one occupies that cell.
            HuiswerkDbHelper.RoosterLesCursor huisWerk = database.getRoosterLesForCell(hi.value, dt);
            if (huisWerk.getCount() > 0) {
                database.updateRoosterLes(huisWerk.getId(),
                        -1,
                        hi.value,
                        startTime,
                        endTime,
                        cid,
                        descriptionEdit.getText().toString(),
                        dt,
                        roomEdit.getText().toString(),
                        teacherEdit.getText().toString(),
                        detailEdit.getText().toString());
            } else {
                // New rows also get the period id that HomeWorkUtils finds for the date.
                database.insertRoosterLes(
                        HomeWorkUtils.findPeriodId(activityContext, dt),
                        -1,
                        hi.value,
                        startTime,
                        endTime,
                        cid,
                        descriptionEdit.getText().toString(),
                        dt,
                        roomEdit.getText().toString(),
                        teacherEdit.getText().toString(),
                        detailEdit.getText().toString());
            }

            // The cursor is closed in both branches before the screen is closed.
            huisWerk.close();
            // Widgets and the ringer schedule are refreshed so they reflect the saved change.
            HuisWerkMain.refreshAllWidgets(activityContext);
            HuisWerkMain.requestPrefsAndRingerRefresh(activityContext);
            finish();
        }
    }

    /**
     * An empty language preference leaves the current locale unchanged. Otherwise both the default
     * Locale and the resources configuration are switched to that language.
     */
    private void applyLanguage(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String language = settings.getString("HW_PREF_LANGUAGE", "");

        Configuration config = context.getResources().getConfiguration();
        if (language.length() > 0) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Returns the subject id of the regular timetable lesson for this date, its lesson-day cycle
     * and the given hour, or 0 when there is no such lesson.
     */
    private long findCourseId(Calendar cal, int hour) {
        long id = 0;
        Integer dt = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE);
        HuiswerkDbHelper.RoosterLesCursor roosterLes = database.getRoosterLesForDayUur(dt, database.getLessonDayCycle(this, dt), hour);
        if (roosterLes.getCount() > 0) {
            id = roosterLes.getVakId();
        }
        roosterLes.close();
        return id;
    }

    /**
     * Deletes the override at the current date and hour cell if one exists. When there is none, it
     * still refreshes and closes the screen.
     */
    private void delete() {
        Integer dt = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
        HourItem hi = (HourItem) hourSpinner.getSelectedItem();

        HuiswerkDbHelper.RoosterLesCursor huisWerk = database.getRoosterLesForCell(hi.value, dt);
        if (huisWerk.getCount() > 0) {
            database.deleteRoosterWijziging(huisWerk.getId());
        }

        huisWerk.close();
        HuisWerkMain.refreshAllWidgets(activityContext);
        HuisWerkMain.requestPrefsAndRingerRefresh(activityContext);
        finish();
    }

    /**
     * Builds the list in this order: a placeholder with id -1, all subjects sorted by name, then a
     * new-subject entry with id -2. The third CourseItem value is the subject's colour from its
     * info row, or -1 when it has none.
     */
    public void populateCourseSpinner() {
        List<CourseItem> courseItems = new ArrayList<>();
        String s = this.getString(HuisWerkMain.isAppModeTwo() ? StringResourceIds.noCourseTwo : StringResourceIds.noCourse);
        courseItems.add(new CourseItem(-1, s, -1));

        HuiswerkDbHelper.VakCursor vakken = database.getVakkenSorted(HuiswerkDbHelper.VakCursor.VakSortOrder.naam);
        int count = vakken.getCount();
        for (int i = 0; i < count; i++) {
            vakken.moveToPosition(i);

            // Each subject needs its own info query for its colour, so the cost grows with the
            // number of subjects.
            HuiswerkDbHelper.VakInfoNewCursor vi = database.getVakInfoNew(vakken.getId());
            int lvl = -1;
            if (vi.getCount() > 0) lvl = vi.getKleur();
            vi.close();

            courseItems.add(new CourseItem(vakken.getId(), vakken.getNaam(), lvl));
        }

        s = this.getString(HuisWerkMain.isAppModeTwo() ? StringResourceIds.newCourseTwo : StringResourceIds.newCourse);
        courseItems.add(new CourseItem(-2, s, -1));

        vakken.close();

        // ColoredItemAdapter receives the colour values, while the plain hour spinner uses a
        // standard ArrayAdapter.
        ArrayAdapter<CourseItem> adapter = new ColoredItemAdapter(this, LayoutRes.spinnerItem, courseItems);
        adapter.setDropDownViewResource(LayoutRes.spinnerItem);
        courseSpinner.setAdapter(adapter);
    }

    /**
     * java.util.Date takes years since 1900 and a zero-based month. The Calendar month therefore
     * passes through unchanged, while the year is offset by 1900.
     */
    public void updateDateText() {
        int y = calendar.get(Calendar.YEAR) - 1900;
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);

        String datum = HomeWorkUtils.formatDate("EEE dd MMMM yyyy", new Date(y, m, d));
        dateButton.setText(datum);
    }

    /**
     * Splits the stored hhmm value back into hour and minute to seed the dialog; for example, 845
     * gives 8 and 45. The 24-hour setting follows the device.
     */
    private final View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int h = startTime / 100;
            int m = startTime % 100;
            new TimePickerDialog(EditRoosterWijzigingen.this, startTimeSetListener, h, m, DateFormat.is24HourFormat(getApplicationContext())).show();
        }

    };

    /**
     * Stores the picked time as hour*100 + minute and shows it formatted. For example, 14:05
     * becomes 1405.
     */
    private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            startTime = hour * 100 + minute;
            startTimeButton.setText(HomeWorkUtils.formatTimeFromInt(startTime));
        }
    };

    private final View.OnClickListener endTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int h = endTime / 100;
            int m = endTime % 100;
            new TimePickerDialog(EditRoosterWijzigingen.this, endTimeSetListener, h, m, DateFormat.is24HourFormat(getApplicationContext())).show();
        }
    };

    /**
     * Works the same as the start time listener, but for the end time.
     */
    private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            endTime = hour * 100 + minute;
            endTimeButton.setText(HomeWorkUtils.formatTimeFromInt(endTime));
        }
    };

    /**
     * Opens the picker on the current calendar date.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DATE);
            DatePickerDialog datePickerDialog = !useLegacyDatePicker
                    ? new DatePickerDialog(EditRoosterWijzigingen.this, dateSetListener, y, m, d)
                    : new DatePickerDialog(EditRoosterWijzigingen.this, android.R.style.Theme_Holo_Light_Dialog, dateSetListener, y, m, d);
            datePickerDialog.show();
        }
    };

    /**
     * Updates the shared calendar, shows the date the same way updateDateText does, and reloads
     * the form because the cell key has changed.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, m);
            calendar.set(Calendar.DATE, d);

            String datum = HomeWorkUtils.formatDate("EEE dd MMMM yyyy", new Date(y - 1900, m, d));
            dateButton.setText(datum);

            fillForm();
        }
    };

    /**
     * Loads the form for the current date and hour cell. With an override row, its subject, texts
     * and times are shown, and the regular lesson's getLokaal value becomes the description hint.
     * Without one, the fields are cleared and the regular lesson's subject is preselected. The
     * times then come from the regular lesson, or from the lesson hour's default start and stop
     * when there is no regular lesson.
     */
    private void fillForm() {
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        Integer dt = y * 10000 + m * 100 + d;
        HourItem hi = (HourItem) hourSpinner.getSelectedItem();

        HuiswerkDbHelper.RoosterLesCursor roosterLes = database.getRoosterLesForCell(hi.value, dt);
        HuiswerkDbHelper.RoosterLesCursor roosterLesBase;
        if (roosterLes.getCount() > 0) {
            // If no subject matches, the previous selection stays.
            for (int i = 0; i < courseSpinner.getCount(); i++) {
                CourseItem ci = (CourseItem) courseSpinner.getItemAtPosition(i);
                if (ci.id == roosterLes.getVakId()) {
                    courseSpinner.setSelection(i);
                    break;
                }
            }
            // The cursor getters map onto the edits in the same order save writes them:
            // description, room, teacher, detail.
            descriptionEdit.setText(roosterLes.getLokaal());
            roomEdit.setText(roosterLes.getLeraar());
            teacherEdit.setText(roosterLes.getEmail());
            detailEdit.setText(roosterLes.getPhone());
            startTime = roosterLes.getBegin();
            startTimeButton.setText(HomeWorkUtils.formatTimeFromInt(startTime));
            endTime = roosterLes.getEinde();
            endTimeButton.setText(HomeWorkUtils.formatTimeFromInt(endTime));

            // The regular lesson is looked up only to supply the description hint, so the user can
            // see what the override replaces.
            roosterLesBase = database.getRoosterLesForDayUur(dt, database.getLessonDayCycle(this, dt), hi.value);
            if (roosterLesBase.getCount() <= 0) {
                descriptionEdit.setHint("");
            } else {
                descriptionEdit.setHint(roosterLesBase.getLokaal());
            }
        } else {
            // Resets to the placeholder first, so a failed match leaves no subject selected;
            // findCourseId returns 0 when no regular lesson exists.
            courseSpinner.setSelection(0);
            long vakId = findCourseId(calendar, hi.value);
            for (int i = 0; i < courseSpinner.getCount(); i++) {
                CourseItem ci = (CourseItem) courseSpinner.getItemAtPosition(i);
                if (ci.id == vakId) {
                    courseSpinner.setSelection(i);
                    break;
                }
            }
            descriptionEdit.setText("");
            roomEdit.setText("");
            teacherEdit.setText("");
            detailEdit.setText("");

            roosterLesBase = database.getRoosterLesForDayUur(dt, database.getLessonDayCycle(this, dt), hi.value);
            if (roosterLesBase.getCount() <= 0) {
                // Falls back to the configured start and stop of this lesson hour when the
                // timetable has no lesson in the cell.
                HuiswerkDbHelper.LesUurCursor lesUur = database.getLesUur(hi.value);
                startTime = lesUur.getStart();
                startTimeButton.setText(HomeWorkUtils.formatTimeFromInt(startTime));
                endTime = lesUur.getStop();
                endTimeButton.setText(HomeWorkUtils.formatTimeFromInt(endTime));
                lesUur.close();
                descriptionEdit.setHint("");
            } else {
                startTime = roosterLesBase.getBegin();
                startTimeButton.setText(HomeWorkUtils.formatTimeFromInt(startTime));
                endTime = roosterLesBase.getEinde();
                endTimeButton.setText(HomeWorkUtils.formatTimeFromInt(endTime));
                descriptionEdit.setHint(roosterLesBase.getLokaal());
            }
        }

        // Both cursors are opened in every branch, so both are closed here.
        roosterLesBase.close();
        roosterLes.close();
    }

    /**
     * Spinner entry for one lesson number. ArrayAdapter shows label through toString, while value
     * is the number saved as the hour.
     */
    private class HourItem {
        public int value;
        public String label;

        HourItem(int newValue, String newLabel) {
            value = newValue;
            label = newLabel;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * A change of hour moves the form to another cell, so the form is reloaded for it.
     */
    public class HourSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            fillForm();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * After the -2 check, the subject's stored teacher, email and phone values become hints for
     * the room, teacher and detail edits. The hints are cleared when the subject has no info row.
     */
    public class CourseSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            CourseItem ci = (CourseItem) courseSpinner.getSelectedItem();
            // -2 is the trailing "new course" entry: it opens the subject editor, and the list is
            // filled again on return.
            if (ci.id == -2) {
                startActivityForResult(new Intent(EditRoosterWijzigingen.this, EditVak.class), 0);
            }

            HuiswerkDbHelper.VakInfoNewCursor vi = database.getVakInfoNew(ci.id);
            if (vi.getCount() > 0) {
                roomEdit.setHint(vi.getLeraar());
                teacherEdit.setHint(vi.getEmail());
                detailEdit.setHint(vi.getPhone());
            } else {
                roomEdit.setHint("");
                teacherEdit.setHint("");
                detailEdit.setHint("");
            }
            vi.close();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }
}
