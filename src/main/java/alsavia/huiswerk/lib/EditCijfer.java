/*
 * Screen for adding or editing one exam grade: its grade set, course, date, grade, weight and
 * description. onCreate fills both spinners from HuiswerkDbHelper. It then takes field values from
 * intent extras, from the stored row when a grade id is given, or from saved state after
 * recreation, and selects the grade set last. saveGrade turns the typed grade and weight into
 * integers in hundredths and inserts or updates the row, while deleteGrade removes it by id. Dates
 * are kept as year * 10000 + month * 100 + day, with month zero-based as Calendar returns it.
 */
package alsavia.huiswerk.lib;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditCijfer extends AppCompatActivity {
    /**
     * Row id being edited. 0 means a new grade, which makes saveGrade insert and the menu leave
     * out delete.
     */
    private long gradeId = 0;
    private String descriptionText = "";
    /**
     * Date from extras or the stored row, in the encoded year/month/day form; 0 means use today.
     */
    private int dateValue = 0;
    private int courseId = 0;
    /**
     * Grade set to select in subjectSpinner. It starts as the current grade set, then a nonzero
     * _setid extra and the stored row can override it.
     */
    private int setId = 0;

    private Context context = null;

    private Spinner subjectSpinner = null;
    private Spinner courseSpinner = null;

    private Button dateButton = null;

    private Calendar calendar = null;

    private EditText gradeField = null;
    private EditText weightField = null;
    private EditText descriptionField = null;
    private ScrollView scrollView = null;

    /**
     * Read from HW_PREF_FIX_DATEPICKER_CRASH in onCreate; when true, the date dialog is built with
     * the Holo light dialog theme.
     */
    private boolean useDatePickerFix = false;

    private HuiswerkDbHelper database = null;

    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens on the date held in calendar, which is today, the stored date or
            // the last pick.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog;
			if (!useDatePickerFix) {
				dialog = new DatePickerDialog(EditCijfer.this, dateSetListener, year, month, day);
			}
			else {
				dialog = new DatePickerDialog(EditCijfer.this, android.R.style.Theme_Holo_Light_Dialog, dateSetListener, year, month, day);
			}
			dialog.show();
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
                    // calendar is what saveGrade reads, so a pick only takes effect when saved.
                    // The Date constructor counts years from 1900, hence the subtraction.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String dateAsString = HomeWorkUtils.formatDate("dd MMMM yyyy", new Date(year - 1900, monthOfYear, dayOfMonth));
                    dateButton.setText(dateAsString);
                }
            };

    // Save the changed exam grade

    private void saveGrade() {
        // Encodes the date with a zero-based month: month index 2 and day 7 give year * 10000 +
        // 207. The decoding in onCreate reverses this.
        Integer dateToSave = calendar.get(Calendar.YEAR) * 10000 +
                calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        IdNamePair cijfer = (IdNamePair) subjectSpinner.getSelectedItem();
        CourseItem vak = (CourseItem) courseSpinner.getSelectedItem();

        // The first course entry is the placeholder with id -1, so saving is refused until a real
        // course is chosen.
        if (vak.id <= 0) {
            Toast.makeText(this, getString(StringIds.noCourseSelected), Toast.LENGTH_LONG).show();
            return;
        }

        // An empty grade or weight field, or one holding only a separator, makes save do nothing
        // without any message.
        if (gradeField.getText().toString().length() > 0) {
            // Uncomplicate this comma
            String gradeStr = gradeField.getText().toString().replaceAll(",", ".");
            if (!gradeStr.equalsIgnoreCase(".")) {
                double beh = 0;
                try {
                    // Input that fails to parse makes save do nothing, and the screen stays open.
                    beh = Float.parseFloat(gradeStr);
                } catch (Throwable th) {
                    return;
                }
                // Stores hundredths: truncating beh * 1000, adding 1 and dividing by 10 turns 7.5
                // into 7500, then 7501, then 750. The +1 keeps a float just below an exact value,
                // such as 7499.99..., from losing a hundredth: 7499 becomes 7500, then 750.
                Integer grade = (int) (beh * 1000);
                grade = Integer.valueOf(grade) + 1;
                grade = Integer.valueOf(grade) / 10;

                if (weightField.getText().toString().length() > 0) {
                    // Uncomplicate the comma
                    String weightStr = weightField.getText().toString().replaceAll(",", ".");
                    if (!weightStr.equalsIgnoreCase(".")) {
                        double post = 0;
                        try {
                            post = Float.valueOf(weightStr);
                        } catch (Throwable th) {
                            return;
                        }
                        // Uses the same hundredths scaling as the grade, so a weight of 1 becomes
                        // 1000, then 1001, then 100.
                        Integer weight = (int) (post * 1000);
                        weight = Integer.valueOf(weight) + 1;
                        weight = Integer.valueOf(weight) / 10;

                        if (gradeId == 0) {
                            // Save it to the database and set current grade set id
                            database.insertCijfer(cijfer.id, vak.id,
                                    descriptionField.getText().toString(), dateToSave, grade,
                                    weight);
                            // Records the new grade's set as current; onCreate reads it back
                            // through getCurrentGradeSetId to preselect the set.
                            HomeWorkUtils.setCurrentGradeSetId(context, (int) cijfer.id);
                        } else {
                            // Update the entry
                            database.updateCijfer(gradeId, cijfer.id, vak.id,
                                    descriptionField.getText().toString(), dateToSave, grade,
                                    weight);
                        }

                        // The screen closes only after an insert or update has run.
                        finish();
                    }
                }
            }
        }
    }

    // Update language if force language set

    private void updateLocale(Context context) {
        // Apply selected language if any specified/chosen
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty value means no forced language, and the configuration is left as it is.
        String langApply = prefs1.getString("HW_PREF_LANGUAGE", "");
        Configuration config = context.getResources().getConfiguration();
        if (langApply.length() > 0)
        {
            Locale locale = new Locale(langApply);
            // Sets both the process default locale and the resources' configuration, so later
            // string lookups use the chosen language.
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    private void deleteGrade() {
        // Only reached from the delete menu item, which exists only when gradeId is nonzero.
        database.deleteCijfer(gradeId);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the forced language after each configuration change.
        updateLocale(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        HomeWorkUtils.applyActionBarStyle(this);

        setContentView(LayoutIds.editCijfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        updateLocale(this);

        // Set the screen title
        setTitle(getString(StringIds.editGradeTitle));

        database = new HuiswerkDbHelper(this);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        useDatePickerFix = prefs.getBoolean("HW_PREF_FIX_DATEPICKER_CRASH", false);

        // Keep the soft keyboard hidden at start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Get current date
        calendar = Calendar.getInstance();

        // Get our views
        scrollView = (ScrollView) findViewById(ViewIds.scrollView);
        subjectSpinner = (Spinner) findViewById(ViewIds.gradeSetSpinner);
        courseSpinner = (Spinner) findViewById(ViewIds.courseSpinner);
        dateButton = (Button) findViewById(ViewIds.dateButton);
        gradeField = (EditText) findViewById(ViewIds.gradeEdit);
        weightField = (EditText) findViewById(ViewIds.weightEdit);
        descriptionField = (EditText) findViewById(ViewIds.descriptionEdit);

        // Set event handler on date button
        dateButton.setOnClickListener(dateClickListener);

        // Fill the spinners
        loadSubjects();
        // This is the default grade set. The extras and the stored row may replace it before the
        // spinner selection at the end of onCreate.
        setId = HomeWorkUtils.getCurrentGradeSetId(context);
        loadCourses();

        if (savedInstanceState == null) {
            // Get extras bundle if specified.

            Bundle extras = getIntent().getExtras();

            gradeId = 0;
            dateValue = 0;
            courseId = 0;
            descriptionText = "";

            // getInt returns 0 for a missing key. So an absent _id means a new grade, and an
            // absent _setid, _vakid or _datum leaves its default.
            if (extras != null) {
                // We have extras, so we want to allow modifying the entry with the id in the
                // extras or we should prefill the edit screen with information

                gradeId = Integer.valueOf(extras.getInt("_id"));
                int temp = Integer.valueOf(extras.getInt("_setid"));
                if (temp != 0)
                    setId = temp;
                courseId = Integer.valueOf(extras.getInt("_vakid"));
                dateValue = Integer.valueOf(extras.getInt("_datum"));
                descriptionText = extras.getString("_omschrijving");
            }

            if (gradeId != 0) {
                // Let's edit the grade

                HuiswerkDbHelper.CijferCursor cursor = database.getCijfer(gradeId);
                // With no matching row, the fields stay as built and gradeId keeps the given id.
                if (cursor.getCount() > 0) {
                    setId = (int) cursor.getSetid();
                    courseId = (int) cursor.getVakId();
                    // Linear search by id; if the course is not in the list, the spinner keeps its
                    // first entry, the placeholder.
                    for (int i = 0; i < courseSpinner.getCount(); i++) {
                        CourseItem course = (CourseItem) courseSpinner.getItemAtPosition(i);
                        if (course.id == courseId) {
                            courseSpinner.setSelection(i);
                            break;
                        }
                    }
                    dateValue = cursor.getDatum();
                    descriptionField.setText(cursor.getDescription());
                    // The stored grade and factor are turned back into editable text by
                    // formatGrade.
                    gradeField.setText(HomeWorkUtils.formatGrade(cursor.getCijfer()));
                    weightField.setText(HomeWorkUtils.formatGrade(cursor.getFactor()));
                }
                cursor.close();
            } else {
                // Prefill course and description if any given.

                if (courseId != 0) {
                    // Find and set course in spinner
                    for (int i = 0; i < courseSpinner.getCount(); i++) {
                        CourseItem course = (CourseItem) courseSpinner.getItemAtPosition(i);
                        if (course.id == courseId) {
                            courseSpinner.setSelection(i);
                            break;
                        }
                    }
                }

                // Prefill weight
                weightField.setText("1");

                // Prefill description
                descriptionField.setText(descriptionText);
            }

            // Fill in the stored date, or today

            if (dateValue > 0) {
                // Decodes the stored form: with low four digits 0207, month is 207 / 100 = 2 and
                // day is 207 % 100 = 7. Month stays zero-based for Calendar.
                Integer year = dateValue / 10000;
                Integer month = (dateValue % 10000) / 100;
                Integer day = dateValue % 100;
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            } else {
                calendar = Calendar.getInstance();
            }
            updateDateText();
        } else {
            // A recreated screen keeps the grade it edits and the date chosen.
            gradeId = savedInstanceState.getLong("gradeId");
            // Only the edited id and the chosen date are restored here. The date falls back to now
            // if the key is missing, and setId comes from the current grade set alone.
            calendar.setTimeInMillis(savedInstanceState.getLong("calendar", calendar.getTimeInMillis()));
            updateDateText();
        }

        // Runs after every branch has settled setId; if no set matches, the spinner keeps its
        // first entry.
        for (int i = 0; i < subjectSpinner.getCount(); i++) {
            IdNamePair setItem = (IdNamePair) subjectSpinner.getItemAtPosition(i);
            if (setItem.id == setId) {
                subjectSpinner.setSelection(i);
                break;
            }
        }
    }

    // Create the menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Runs after onCreate, so gradeId already tells whether an existing row is being edited.
        if (gradeId != 0) {
            // A grade has been retrieved, show delete option
            getMenuInflater().inflate(MenuIds.editWithDelete, menu);
        } else {
            // No delete necessary as grade was new
            getMenuInflater().inflate(MenuIds.editSave, menu);
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in the restored branch of onCreate; the calendar is kept as milliseconds.
        outState.putLong("gradeId", gradeId);
        outState.putLong("calendar", calendar.getTimeInMillis());
    }

    @Override
    public void onDestroy() {
        // Close the database

        database.close();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // The up arrow acts like back, closing the screen without saving.
            onBackPressed();
        } else if (itemId == ViewIds.menuSave) {
            saveGrade();
            return true;
        } else if (itemId == ViewIds.menuDelete) {
            deleteGrade();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Apply the background color preference

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
        int background = prefs.getInt("HW_PREF_BACKGROUND", -3355529);

        // When the background preference is off, color 0, which is fully transparent, is set
        // instead.
        if (useBackground) {
            scrollView.setBackgroundColor(background);
        } else {
            scrollView.setBackgroundColor(0);
        }

        super.onResume();
    }

    // Retrieve grade sets from the database and put them in the spinner

    public void loadSubjects() {
        List<IdNamePair> list = new ArrayList<IdNamePair>();

        HuiswerkDbHelper.CijferSetCursor cijferSetsCursor = database.getCijferSets();
        // Each cursor row becomes an id/name pair for the adapter, and the cursor is closed once
        // all rows are copied.
        for (int i = 0; i < cijferSetsCursor.getCount(); i++) {
            cijferSetsCursor.moveToPosition(i);
            list.add(new IdNamePair(cijferSetsCursor.getId(), cijferSetsCursor.getName()));
        }
        cijferSetsCursor.close();

        SimpleListAdapter adapter = new SimpleListAdapter(this, LayoutIds.spinnerItem, list);
        adapter.setDropDownViewResource(LayoutIds.spinnerItem);
        subjectSpinner.setAdapter(adapter);
    }

    // Retrieve courses from the database and put them in the spinner

    public void loadCourses() {
        List<CourseItem> list = new ArrayList<CourseItem>();
        // The first entry is a placeholder with id -1 and colour -1, worded by app mode; saveGrade
        // rejects any course id of 0 or less.
        String none = getString(HuisWerkMain.isAppModeTwo() ? StringIds.courseNoneModeTwo : StringIds.courseNone);
        list.add(new CourseItem(-1, none, -1));

        HuiswerkDbHelper.VakCursor vakken = database.getVakkenSorted(HuiswerkDbHelper.VakCursor.VakSortOrder.naam);
        for (int i = 0; i < vakken.getCount(); i++) {
            vakken.moveToPosition(i);

            int colour = -1;

            // Runs one extra query per course for its colour; courses without a row keep -1.
            HuiswerkDbHelper.VakInfoNewCursor vakInfoNew = database.getVakInfoNew(vakken.getId());
            if (vakInfoNew.getCount() > 0)
                colour = vakInfoNew.getKleur();
            vakInfoNew.close();

            list.add(new CourseItem(vakken.getId(), vakken.getNaam(), colour));
        }
        vakken.close();

        ColoredItemAdapter adapter = new ColoredItemAdapter(this, LayoutIds.spinnerItem, list);
        adapter.setDropDownViewResource(LayoutIds.spinnerItem);
        courseSpinner.setAdapter(adapter);
    }

    // Update the text of the date button

    public void updateDateText() {
        // Called after every change of calendar in onCreate, so the button shows the date that
        // saveGrade will store.
        String dateAsString = HomeWorkUtils.formatDate(" dd MMMM yyyy", new Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        dateButton.setText(dateAsString);
    }
}
