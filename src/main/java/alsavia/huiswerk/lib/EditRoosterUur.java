/*
 * Lets the user edit or delete the lesson stored in one timetable cell, where a cell is identified
 * by schedule id, week, day and hour. onCreate fills the day and hour spinners and the subject
 * autocomplete list. On a fresh start it also shows the stored lesson through selectSpinners,
 * loadTimes and loadFields. Changing a spinner reloads the times, typing a subject recolours its
 * field, and the time pickers write the chosen times into static fields. Saving looks up or
 * creates the subject by name, then updates or inserts the lesson; saving and deleting both
 * refresh widgets and the ringer before closing the screen.
 */
package alsavia.huiswerk.lib;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Scherm om een roosteruur te bewerken

public class EditRoosterUur extends AppCompatActivity {

    /**
     * The screen state lives in static fields, so it outlives a recreated activity. onCreate reads
     * the intent extras only on a fresh start, or after a process restart put roosterId back at
     * -1, and otherwise keeps these values.
     */
    private static int roosterId = -1;
    private Context activityContext;
    /**
     * Times are packed as hour * 100 + minute, so 14:35 is held as 1435. day and hour are 1-based
     * and match spinner position plus one. A rotating value above zero switches the day spinner to
     * numbered days.
     */
    private static int week, day, hour, startTime, endTime, rotating;
    private ScrollView scrollView;
    private Spinner daySpinner, hourSpinner;
    private Button startTimeButton, endTimeButton, subjectButton;
    private EditText homeworkInput, teacherInput, roomInput, noteInput;
    private AutoCompleteTextView subjectInput;
    private Activity activity;
    /**
     * Opened in onCreate and closed in onDestroy; every query and write on this screen goes
     * through it.
     */
    private HuiswerkDbHelper database;

    private final View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unpacks the stored time: 1435 / 100 gives 14 and 1435 % 100 gives 35. The dialog
            // opens on that time and follows the system 24-hour setting.
            int hour = startTime / 100;
            int minute = startTime % 100;
            new TimePickerDialog(EditRoosterUur.this, startTimeSetListener, hour, minute, DateFormat
                    .is24HourFormat(getApplicationContext())).show();
        }
    };
    private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Repacks the picked time, so 9:05 becomes 905, the form that loadTimes reads and
            // saveLesson stores.
            startTime = hour * 100 + minute;
            startTimeButton.setText(HomeWorkUtils.formatHourMinute(hour, minute));
        }
    };
    private final View.OnClickListener endTimeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same unpacking as for the start time, using the end-time value.
            int hour = endTime / 100;
            int minute = endTime % 100;

            new TimePickerDialog(EditRoosterUur.this, endTimeSetListener, hour, minute, DateFormat
                    .is24HourFormat(getApplicationContext())).show();
        }
    };
    private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {

            // Repacked the same way as the start time, so 16:10 becomes 1610.
            endTime = hour * 100 + minute;
            endTimeButton.setText(HomeWorkUtils.formatHourMinute(hour, minute));
        }
    };

    /**
     * Spinner entry that pairs an id with its text. ArrayAdapter displays entries through
     * toString, so label is what the user sees.
     */
    private class ChoiceItem {
        public long itemId;
        public String label;

        ChoiceItem(long id, String lbl) {
            itemId = id;
            label = lbl;
        }

        public String toString() {
            return label;
        }
    }

    public class DaySpinnerListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Spinner position 0 means day 1. The times of the newly chosen cell are loaded
            // straight away.
            day = daySpinner.getSelectedItemPosition() + 1;
            loadTimes();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    public class HourSpinnerListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Position 0 means lesson hour 1. As with the day spinner, the times are reloaded for
            // the new cell.
            hour = hourSpinner.getSelectedItemPosition() + 1;
            loadTimes();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    public class SubjectClickListener implements AdapterView.OnItemClickListener {
        // Itemclick vak
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard(activity);
            // The adapter built by loadSubjects holds CourseItem entries, so the clicked position
            // maps directly to a subject id.
            CourseItem item = (CourseItem) ((ColoredItemAdapter) subjectInput.getAdapter()).getItem(position);
            HuiswerkDbHelper.VakInfoNewCursor cursor = database.getVakInfoNew(item.id);
            // Subject info is shown only as hints, so empty fields display the subject's teacher,
            // email and phone without storing them. The email goes into the room field and the
            // phone into the note field. The colour changes only when an info row exists.
            if (cursor.getCount() > 0) {
                teacherInput.setHint(cursor.getLeraar());
                roomInput.setHint(cursor.getEmail());
                noteInput.setHint(cursor.getPhone());
                subjectInput.setTextColor(HomeWorkUtils.getContrastTextColor(cursor.getKleur()));
                subjectInput.setBackgroundColor(cursor.getKleur());
            } else {
                teacherInput.setHint("");
                roomInput.setHint("");
                noteInput.setHint("");
            }
            cursor.close();
        }
    }

    public class SubjectLongClickListener implements View.OnLongClickListener {
        // Longclick vak
        public boolean onLongClick(View view) {
            hideKeyboard(activity);
            String s = subjectInput.getText().toString();
            // Looks up the subject by the exact typed text. Only an id above zero opens EditVak,
            // passed under "_id". The method returns true in every case, so the long press is
            // consumed.
            HuiswerkDbHelper.VakDetailCursor cursor = database.getVakByNaam(s);
            long id = -1;
            if (cursor.getCount() > 0) {
                id = cursor.getId();
            }
            cursor.close();
            if (id > 0) {
                Intent intent = new Intent(EditRoosterUur.this, EditVak.class);
                Bundle b = new Bundle();
                b.putLong("_id", id);
                intent.putExtras(b);
                startActivity(intent);
            }
            return true;
        }
    }

    private final View.OnClickListener subjectDropdownListener = new View.OnClickListener() {

        public void onClick(View v) {
            hideKeyboard(activity);
            // Rebuilds the list before each display, so subjects created since the screen opened
            // are included.
            loadSubjects();
            subjectInput.showDropDown();
        }
    };

    private TextWatcher globalWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String name = s.toString();
            HuiswerkDbHelper.VakDetailCursor cursor = database.getVakByNaam(name);
            // The colour has three outcomes: 0 when no subject matches the text, -1 when the
            // subject exists but has no info row, and otherwise the stored colour. As an ARGB int,
            // -1 is opaque white and 0 is fully transparent.
            int color = 0;
            if (cursor.getCount() > 0) {
                HuiswerkDbHelper.VakInfoNewCursor iCursor = database.getVakInfoNew(cursor.getId());
                color = -1;
                if (iCursor.getCount() > 0) {
                    color = iCursor.getKleur();
                }
                iCursor.close();
                subjectInput.setTextColor(HomeWorkUtils.getContrastTextColor(color));
                subjectInput.setBackgroundColor(color);
            } else {
                // When nothing matches, the text colour is copied from the teacher field so the
                // subject field looks like a plain input again.
                subjectInput.setTextColor(teacherInput.getCurrentTextColor());
                subjectInput.setBackgroundColor(color);
            }
            cursor.close();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // If no view has focus, a new View stands in, so there is still a view whose window token
        // can be passed.
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void applyLanguage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String lang = prefs.getString("HW_PREF_LANGUAGE", "");
        Configuration config = context.getResources().getConfiguration();
        // An empty preference leaves the configuration unchanged. Otherwise the locale is set as
        // the process-wide default and pushed into the resources of the given context.
        if (lang.length() > 0) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    private void deleteLesson() {
        // The cell index folds the week into the day as day + (week - 1) * 7, so week 2, day 3
        // gives 10. loadFields, loadTimes and saveLesson use the same formula and must stay in
        // step with it.
        HuiswerkDbHelper.RoosterLesCursor cursor = database.getRoosterLesForDayUurCell(roosterId, day + (week - 1) * 7, hour);
        if (cursor.getCount() > 0) {
            // An empty cell deletes nothing, but the widget refresh and finish below still run.
            database.deleteRoosterLes(cursor.getId());
        }
        cursor.close();
        HuisWerkMain.refreshAllWidgets(activityContext);
        HuisWerkMain.requestPrefsAndRingerRefresh(activityContext);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language after a configuration change.
        applyLanguage(activityContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated below.
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        HomeWorkUtils.applyActionBarStyle(this);
        setContentView(LayoutRes.editRoosterUur);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        activityContext = this;
        applyLanguage(activityContext);
        setTitle(getString(StringResourceIds.editLessonTitle));

        database = new HuiswerkDbHelper(this);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView lbl = findViewById(ResourceIds.subjectLabel);
        lbl.setText(getString((HuisWerkMain.isAppModeTwo()) ? StringResourceIds.subjectLabelModeTwo : StringResourceIds.subjectLabel));
        scrollView = findViewById(ResourceIds.scrollView);
        daySpinner = findViewById(ResourceIds.daySpinner);
        hourSpinner = findViewById(ResourceIds.hourSpinner);
        subjectInput = findViewById(ResourceIds.subjectInput);
        homeworkInput = findViewById(ResourceIds.homeworkInput);
        teacherInput = findViewById(ResourceIds.teacherInput);
        roomInput = findViewById(ResourceIds.roomInput);
        noteInput = findViewById(ResourceIds.noteInput);
        startTimeButton = findViewById(ResourceIds.startTimeButton);
        endTimeButton = findViewById(ResourceIds.endTimeButton);

        startTimeButton.setOnClickListener(startTimeClickListener);
        endTimeButton.setOnClickListener(endTimeClickListener);

        // Extras are read only on a fresh start or while roosterId is still -1; otherwise the
        // static values from before recreation are kept.
        if (savedInstanceState == null || roosterId == -1) {
            // Obtain the week, day, hour, rotating flag and schedule id

            Bundle extras = getIntent().getExtras();
            // All six values are zeroed first, so a missing extra leaves 0. selectSpinners treats
            // a day or hour of 0 as no selection.
            week = day = hour = startTime = endTime = rotating = 0;
            if (extras != null) {
                week = extras.getInt("_week");
                day = extras.getInt("_dag");
                hour = extras.getInt("_uur");
                rotating = extras.getInt("_rotating");
                roosterId = extras.getInt("_roosterid");
            }
        }

        Integer aantalUur;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Number of lesson hours offered; 10 when the preference is not set.
        aantalUur = prefs.getInt("HW_PREF_NUMHOURS", 10);

        // Load number of days of the selected schedule
        int endLine;
        HuiswerkDbHelper.RoosterNaamCursor cursor = database.getRoosterNaam(roosterId);
        // Falls back to 8 days when the schedule row is not found; otherwise uses that schedule's
        // count of rotating days.
        endLine = 8;
        if (cursor.getCount() > 0)
            endLine = cursor.getDagenroterend();
        cursor.close();

        // Fill days spinner
        List<ChoiceItem> dayChoices = new ArrayList<>();
        // Rotating schedules list "label: 1" through "label: endLine". Other schedules list seven
        // weekday names with ids 1 to 7.
        if (rotating > 0) {
            for (int i = 1; i <= endLine; i++) {
                String suffix = String.format(": %d", i);
                dayChoices.add(new ChoiceItem(i, getString(StringResourceIds.dayLabel) + suffix));
            }
        } else {
            dayChoices.add(new ChoiceItem(1, HomeWorkUtils.getDayName(1)));
            dayChoices.add(new ChoiceItem(2, HomeWorkUtils.getDayName(2)));
            dayChoices.add(new ChoiceItem(3, HomeWorkUtils.getDayName(3)));
            dayChoices.add(new ChoiceItem(4, HomeWorkUtils.getDayName(4)));
            dayChoices.add(new ChoiceItem(5, HomeWorkUtils.getDayName(5)));
            dayChoices.add(new ChoiceItem(6, HomeWorkUtils.getDayName(6)));
            dayChoices.add(new ChoiceItem(7, HomeWorkUtils.getDayName(7)));
        }
        ArrayAdapter<ChoiceItem> dayAdapter = new ArrayAdapter<ChoiceItem>(this, LayoutRes.spinnerItem, dayChoices);
        dayAdapter.setDropDownViewResource(LayoutRes.spinnerItem);
        daySpinner.setAdapter(dayAdapter);
        daySpinner.setOnItemSelectedListener(new DaySpinnerListener());

        // Fill hour spinner
        List<ChoiceItem> hourChoices = new ArrayList<>();
        // One entry per lesson hour from 1 to aantalUur, with hour i at position i - 1.
        for (int i = 1; i <= aantalUur; i++) {
            String lesNummer = HomeWorkUtils.formatLessonNumber(i, false);
            hourChoices.add(new ChoiceItem(i, getString(StringResourceIds.hourLabel) + " " + lesNummer));
        }

        ArrayAdapter<ChoiceItem> hourAdapter = new ArrayAdapter<ChoiceItem>(this, LayoutRes.spinnerItem, hourChoices);
        hourAdapter.setDropDownViewResource(LayoutRes.spinnerItem);
        hourSpinner.setAdapter(hourAdapter);
        hourSpinner.setOnItemSelectedListener(new HourSpinnerListener());

        // Fill subjects list and autocomplete field
        loadSubjects();
        subjectInput.setOnItemClickListener(new SubjectClickListener());
        subjectInput.setLongClickable(true);
        subjectInput.setOnLongClickListener(new SubjectLongClickListener());
        // The watcher is attached before selectSpinners runs, so text set by loadFields also
        // recolours the field.
        subjectInput.addTextChangedListener(globalWatcher);
        subjectButton = findViewById(ResourceIds.subjectButton);
        subjectButton.setOnClickListener(subjectDropdownListener);

        // Only a fresh start selects the cell and loads its lesson. After recreation, the spinners
        // and fields keep their restored state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            selectSpinners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A roosterId of 0 inflates the default lesson menu; any other id inflates the regular
        // lesson menu.
        if (roosterId != 0)
            getMenuInflater().inflate(MenuRes.lessonMenu, menu);
        else
            getMenuInflater().inflate(MenuRes.lessonMenuDefault, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }

    // Vult de velden met de opgeslagen les voor deze dag en dit uur
    private void loadFields() {
        // If the cell holds a lesson, every field is filled from it, the subject colour comes from
        // its info row (-1 if there is none), and the start time is taken over. Otherwise the four
        // text fields are cleared, but the subject text is left as it is.
        HuiswerkDbHelper.RoosterLesCursor uurCursor = database.getRoosterLesForDayUurCell(roosterId, (day) + (week - 1) * 7, hour);
        if (uurCursor.getCount() > 0) {
            String vak = uurCursor.getNaam();
            subjectInput.setText(vak);
            int kleur = -1;
            HuiswerkDbHelper.VakInfoNewCursor iCursor = database.getVakInfoNew(uurCursor.getVakId());
            if (iCursor.getCount() > 0) {
                kleur = iCursor.getKleur();
            }
            iCursor.close();
            subjectInput.setTextColor(HomeWorkUtils.getContrastTextColor(kleur));
            subjectInput.setBackgroundColor(kleur);
            homeworkInput.setText(uurCursor.getLokaal());
            teacherInput.setText(uurCursor.getLeraar());
            roomInput.setText(uurCursor.getEmail());
            noteInput.setText(uurCursor.getPhone());
            startTime = uurCursor.getBegin();
        } else {
            // Nieuwe les, dus laat de velden leeg.
            homeworkInput.setText("");
            teacherInput.setText("");
            roomInput.setText("");
            noteInput.setText("");
        }
        uurCursor.close();
    }

    private void loadSubjects() {
        List<CourseItem> courseList = new ArrayList<>();
        // Subjects are read sorted by name. Each subject's colour is fetched with a separate query
        // and defaults to -1 when it has no info row.
        HuiswerkDbHelper.VakCursor vakCursor = database.getVakkenSorted(HuiswerkDbHelper.VakCursor.VakSortOrder.naam);
        for (int i = 0; i < vakCursor.getCount(); i++) {
            vakCursor.moveToPosition(i);
            HuiswerkDbHelper.VakInfoNewCursor iCursor = database.getVakInfoNew(vakCursor.getId());
            int kleur = -1;
            if (iCursor.getCount() > 0) {
                kleur = iCursor.getKleur();
            }
            iCursor.close();
            courseList.add(new CourseItem(vakCursor.getId(), vakCursor.getNaam(), kleur));
        }
        vakCursor.close();

        ArrayAdapter adapter = new ColoredItemAdapter(EditRoosterUur.this, LayoutRes.subjectDropdownItem,
                ResourceIds.subjectDropdownText, courseList);
        adapter.setDropDownViewResource(LayoutRes.subjectDropdownItem);
        subjectInput.setAdapter(adapter);
    }

    private void loadTimes() {
        // Times stored on this cell's lesson come first. Without one, the default times of lesson
        // hour hour are used. If neither exists, the previous times and button texts stay.
        HuiswerkDbHelper.RoosterLesCursor uurCursor = database.getRoosterLesForDayUurCell(roosterId, (day) + (week - 1) * 7, hour);
        if (uurCursor.getCount() > 0) {
            startTime = uurCursor.getBegin();
            startTimeButton.setText(HomeWorkUtils.formatTimeFromInt(startTime));

            endTime = uurCursor.getEinde();
            endTimeButton.setText(HomeWorkUtils.formatTimeFromInt(endTime));
        } else {
            HuiswerkDbHelper.LesUurCursor lesCursor = database.getLesUur(hour);
            if (lesCursor.getCount() > 0) {
                startTime = lesCursor.getStart();
                startTimeButton.setText(HomeWorkUtils.formatTimeFromInt(startTime));

                endTime = lesCursor.getStop();
                endTimeButton.setText(HomeWorkUtils.formatTimeFromInt(endTime));
            }
            lesCursor.close();
        }
        uurCursor.close();
    }

    // Called on click on save button
    private void saveLesson() {
        long vakId;

        String vakNaam = subjectInput.getText().toString();

        // An empty subject shows a mode-dependent toast and aborts, so nothing is saved.
        if (vakNaam.length() == 0) {
            Toast toast = Toast.makeText(this, getString((HuisWerkMain.isAppModeTwo()) ? StringResourceIds.subjectRequiredModeTwo
                    : StringResourceIds.subjectRequired), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // An existing subject with exactly this name is reused; otherwise a new subject is created
        // under that name.
        HuiswerkDbHelper.VakDetailCursor vakCursor = database.getVakByNaam(subjectInput.getText().toString());
        if (vakCursor.getCount() > 0) {
            vakId = vakCursor.getId();
        } else {
            vakId = HomeWorkUtils.createSubject(activityContext, vakNaam);
        }
        vakCursor.close();
        // Rereads both spinners so the save uses what is shown on screen.
        day = daySpinner.getSelectedItemPosition() + 1;
        hour = hourSpinner.getSelectedItemPosition() + 1;

        HuiswerkDbHelper.RoosterLesCursor uurCursor = database.getRoosterLesForDayUurCell(roosterId, (day) + (week - 1) * 7, hour);
        // An existing lesson in the cell is updated in place; otherwise a new row is inserted for
        // this schedule. The homework text goes into the slot that loadFields reads back with
        // getLokaal.
        if (uurCursor.getCount() > 0) {
            database.updateRoosterLes(uurCursor.getId(), (day) + (week - 1) * 7, hour, startTime, endTime, vakId, homeworkInput
                    .getText().toString(), 0L, teacherInput.getText().toString(), roomInput.getText().toString(), noteInput
                    .getText().toString());
        } else {
            database.insertRoosterLes(roosterId, (day) + (week - 1) * 7, hour, startTime, endTime, vakId, homeworkInput
                    .getText().toString(), 0L, teacherInput.getText().toString(), roomInput.getText().toString(), noteInput
                    .getText().toString());
        }
        uurCursor.close();
        HuisWerkMain.refreshAllWidgets(activityContext);
        HuisWerkMain.requestPrefsAndRingerRefresh(activityContext);
        finish();
    }

    private void selectSpinners() {
        // A value of 0 means no cell was given, so that spinner keeps its first position.
        if (day > 0)
            daySpinner.setSelection(day - 1);
        if (hour > 0)
            hourSpinner.setSelection(hour - 1);

        // Times load before the fields. loadFields then sets startTime again from the stored
        // lesson when one exists.
        loadTimes();
        loadFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The up arrow acts like back and closes the screen without saving.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == ResourceIds.actionSave) {
            saveLesson();
            return true;
        } else if (id == ResourceIds.actionDelete) {
            deleteLesson();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored colour is used only when the background option is on. Otherwise the
        // background is set to 0, which is fully transparent. The literal applies when no colour
        // has been stored.
        boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
        int background = prefs.getInt("HW_PREF_BACKGROUND", -3355529);
        if (useBackground)
            scrollView.setBackgroundColor(background);
        else
            scrollView.setBackgroundColor(0);
        super.onResume();
    }
}
