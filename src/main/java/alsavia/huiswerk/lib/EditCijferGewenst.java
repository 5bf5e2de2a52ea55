package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the grade and weight of one wanted grade. The course is only shown, as the title.
 */
public class EditCijferGewenst extends AppCompatActivity {
    private HuiswerkDbHelper database = null;

    /**
     * Each instance of this activity has its own fields; onCreate sets them.
     */
    private int gradeId = 0;
    private int subjectId = 0;

    private TextView titleView = null;

    private EditText gradeField = null;
    private EditText weightField = null;
    private ScrollView scrollView = null;
    private Context context = null;
    private Calendar calendar = null;

    // Update language if force language set

    private void updateLocale(Context context) {
        // Apply selected language if any specified/chosen
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String langApply = prefs1.getString("HW_PREF_LANGUAGE", "");
        Configuration config = context.getResources().getConfiguration();
        if (langApply.length() > 0)
        {
            Locale locale = new Locale(langApply);
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    // Save wanted grade

    private void saveGrade() {
        // An empty or lone "." grade or weight makes save do nothing, and the screen stays open.
        if (gradeField.getText().toString().length() > 0) {
            // Uncomplicate the comma
            String gradeStr = gradeField.getText().toString().replaceAll(",", ".");
            if (!gradeStr.equalsIgnoreCase(".")) {
                double beh = 0;
                try {
                    // A grade that fails to parse makes save do nothing, and the screen stays open.
                    beh = Float.parseFloat(gradeStr);
                } catch (Throwable th) {
                    return;
                }
                // Same hundredths conversion as EditCijfer: "6,8" gives 6800, +1 gives 6801, /10
                // gives 680.
                Integer grade = (int)(beh * 1000);
                grade = Integer.valueOf(grade) + 1;
                grade = Integer.valueOf(grade) / 10;

                if (weightField.getText().toString().length() > 0) {
                    // Uncomplicate the comma
                    String weightStr = weightField.getText().toString().replaceAll(",", ".");
                    if (!weightStr.equalsIgnoreCase(".")) {
                        double post;
                        try {
                            post = Float.valueOf(weightStr);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        Integer weight = (int)(post * 1000);
                        weight = Integer.valueOf(weight) + 1;
                        weight = Integer.valueOf(weight) / 10;

                        // Update wanted grade

                        database.updateMarkWanted(gradeId, grade, weight);

                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLocale(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        HomeWorkUtils.applyActionBarStyle(this);

        setContentView(LayoutIds.editCijferGewenst);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        updateLocale(this);

        // Set the screen title
        setTitle(getString(StringIds.editGradeTitle));

        database = new HuiswerkDbHelper(this);

        // Keep the soft keyboard hidden at start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Get current date
        calendar = Calendar.getInstance();

        // Get our views
        scrollView = (ScrollView) findViewById(ViewIds.scrollView);
        titleView = (TextView) findViewById(ViewIds.titleText);
        gradeField = (EditText) findViewById(ViewIds.gradeEdit);
        weightField = (EditText) findViewById(ViewIds.weightEdit);

        // The row is loaded on every start, so a restored instance sets its id and title again.
        // Text typed into the fields is put back by the restore after this.
        {
            // Get extras bundle if specified.

            Bundle extras = getIntent().getExtras();

            // Without extras the id stays 0, and id 0 is still looked up.
            gradeId = 0;

            if (extras != null) {
                // Id of the wanted grade to edit
                gradeId = Integer.valueOf(extras.getInt("_id"));
            }

            // Load the wanted grade and its subject ID

            HuiswerkDbHelper.MarkWantedCursor cursor = database.getMarkWantedById(gradeId);

            subjectId = (int)cursor.getSubjectid();
            gradeField.setText(HomeWorkUtils.formatGrade(cursor.getMark()));
            weightField.setText(HomeWorkUtils.formatGrade(cursor.getFactor()));

            cursor.close();

            // Based upon subject ID retrieve name

            HuiswerkDbHelper.VakDetailCursor vakCursor = database.getVak(subjectId);
            // Stays empty when the course row is missing.
            String vakNaam = "";
            if (vakCursor.getCount() > 0)
                vakNaam = vakCursor.getNaam();
            vakCursor.close();

            // Show subject name in the title view

            titleView.setText(vakNaam);

            // Based upon subject ID retrieve color

            int kleur = 0;

            // kleur stays 0, which gives a transparent title background, when the course has no
            // info row.
            HuiswerkDbHelper.VakInfoNewCursor vakInfoNew = database.getVakInfoNew(subjectId);
            if (vakInfoNew.getCount() > 0)
                kleur = vakInfoNew.getKleur();
            vakInfoNew.close();

            // Show color in the title view

            titleView.setBackgroundColor(kleur);
        }
    }

    // Create the menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Only a save item is offered, so wanted grades cannot be deleted from this screen.
        getMenuInflater().inflate(MenuIds.editSave, menu);

        return true;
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
            onBackPressed();
        } else if (itemId == ViewIds.menuSave) {
            saveGrade();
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
        // Same background handling as EditCijfer: 0 clears the colour when the preference is off.
        int background = prefs.getInt("HW_PREF_BACKGROUND", -3355529);

        if (useBackground) {
            scrollView.setBackgroundColor(background);
        } else {
            scrollView.setBackgroundColor(0);
        }

        super.onResume();
    }

}
