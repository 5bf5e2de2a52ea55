/*
 * Edits one subject: its name and short code in one table and, keyed by the same id, an info row
 * holding a colour and three free-text fields. onCreate takes the id from the "_id" extra, loads
 * both rows when it is positive, and otherwise starts a new subject. The menu offers save and, for
 * an existing id, delete. save writes the subject, recovers its id, writes the info row, refreshes
 * widgets and closes the screen. selectedColor and currentId are shared by the colour picker, the
 * menu, save and the saved state, and the most recently picked colour becomes the default for
 * later new subjects.
 */
package alsavia.huiswerk.lib;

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
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class EditVak extends AppCompatActivity {

    /**
     * Opens the picker seeded with the colour currently shown. Cancel changes nothing. OK adopts
     * the new colour, repaints the button and stores the colour as the recent one.
     */
    private final View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ColorPickerDialog.ColorPickerListener l = new ColorPickerDialog.ColorPickerListener() {
                @Override
                public void onCancel(final ColorPickerDialog dialog) {
                }

                @Override
                public void onOk(final ColorPickerDialog dialog, final int newColor) {
                    // Only the field and the button change here; nothing reaches the database
                    // until save runs.
                    selectedColor = newColor;
                    colorButton.setBackgroundColor(selectedColor);

                    final Context context = getApplicationContext();
                    final SharedPreferences.Editor prefs = PreferenceManager
                            .getDefaultSharedPreferences(context).edit();
                    prefs.putInt("HW_PREF_RECENT_COLOR", newColor);
                    // commit writes the preference synchronously. onCreate reads the value back as
                    // the starting colour whenever there is no saved state.
                    prefs.commit();
                }
            };
            final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(EditVak.this, selectedColor, l);
            colorPickerDialog.show();
        }
    };

    /**
     * Methode om de gegevens op te slaan
     */
    private void save() {
        // Zero or less means the subject is new. After the insert, currentId is still at or below
        // zero, so the first matching row with a positive id replaces it.
        if (currentId <= 0) {
            database.insertVak(nameInput.getText().toString(), codeInput.getText().toString());
            // insertVak's result is not used. The new id is found by scanning every subject,
            // sorted by name, for rows whose name and code both match the input exactly.
            // If several rows match, the highest id, which is the newest row, wins.
            HuiswerkDbHelper.VakCursor cursor = database.getVakkenSorted(HuiswerkDbHelper.VakCursor.VakSortOrder.naam);
            while(cursor.isAfterLast() == false) {
                // compareTo returning zero means an exact, case-sensitive match with the typed
                // name. The code is checked the same way on the next line.
                if (cursor.getNaam().compareTo(nameInput.getText().toString()) == 0) {
                    if (cursor.getKort().compareTo(codeInput.getText().toString()) == 0
                            && cursor.getId() > currentId) {
                        currentId = cursor.getId();
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            // An existing subject is updated in place and keeps its id, so the info row handled
            // below still belongs to it.
            database.updateVak(currentId, nameInput.getText().toString(), codeInput.getText().toString());
        }

        // If the scan found no matching row, currentId is still not positive, and the colour and
        // the three text fields are not stored.
        if (currentId > 0) {
            AbstractCursor cursor = database.getVakInfoNew(currentId);
            // The info row is written as an upsert: an existing row for the id is updated,
            // otherwise one is inserted. Repeated saves therefore reuse the same row.
            if (cursor.getCount() > 0) {
                database.updateVakInfo(currentId, selectedColor, noteInput.getText().toString(), infoInput
                    .getText().toString(), extraInput.getText().toString());
            } else {
                database.insertVakInfoNew(currentId, selectedColor, noteInput.getText().toString(), infoInput
                    .getText().toString(), extraInput.getText().toString());
            }

            cursor.close();
        }

        // Widgets are refreshed after all database writes and before finish, so they read the
        // saved values.
        HuisWerkMain.refreshAllWidgets(appContext);

        finish();
    }

    /**
     * Applies the language stored in HW_PREF_LANGUAGE to the given context's resources and to the
     * JVM default Locale. An empty or missing preference leaves the current configuration
     * untouched. The stored string goes straight into the Locale constructor.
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
        // A subject is deleted only when getRoosterLesForVak returns no rows for it. Otherwise the
        // user gets a long toast whose wording depends on the app mode.
        AbstractCursor cursor = database.getRoosterLesForVak(currentId);
        if (cursor.getCount() > 0) {
            Toast toast;
            if (HuisWerkMain.isAppModeTwo()) {
                toast = Toast.makeText(this, getString(StringResourceIds.subjectInUseAppTwo), Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(this, getString(StringResourceIds.subjectInUse), Toast.LENGTH_LONG);
            }
            toast.show();
        } else {
            // The subject row is removed first. Its info row is deleted only if the lookup finds
            // one.
            database.deleteVak(currentId);

            AbstractCursor cursor2 = database.getVakInfoNew(currentId);
            if (cursor2.getCount() > 0) {
                database.deleteVakInfo(currentId);
            }
            cursor2.close();
        }
        cursor.close();
        // finish runs in both branches, so a refused delete also closes the screen after showing
        // the toast.
        finish();
    }

    /**
     * After a configuration change, the chosen language is applied again to appContext's
     * resources.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale(appContext);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, and the content view is set before any
        // findViewById, so the views are built with the theme and exist when looked up.
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        HomeWorkUtils.applyActionBarStyle(this);
        setContentView(LayoutRes.editVak);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // appContext is the activity itself, not the application context. It is later used for
        // locale updates and the widget refresh.
        appContext = this;

        applyLocale(this);

        database = new HuiswerkDbHelper(this);

        // Make sure the keyboard is hidden by default.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // In mode two the same screen is relabelled: the header and the title use the homework
        // strings instead of the subject strings.
        TextView headerText = (TextView)findViewById(ResourceIds.headerText);
        String title2;
        if (HuisWerkMain.isAppModeTwo()) {
            title2 = getString(StringResourceIds.homeworkLabel);
            setTitle(getString(StringResourceIds.editTitleHomework));
        } else {
            title2 = getString(StringResourceIds.subjectLabel);
            setTitle(getString(StringResourceIds.editTitleSubject));
        }
        headerText.setText(title2);

        scrollView = (ScrollView) findViewById(ResourceIds.scrollView);
        colorButton = (Button)findViewById(ResourceIds.colorButton);
        nameInput = (EditText) findViewById(ResourceIds.nameEdit);
        codeInput = (EditText) findViewById(ResourceIds.codeEdit);
        noteInput = (EditText) findViewById(ResourceIds.noteEdit);
        infoInput = (EditText) findViewById(ResourceIds.infoEdit);
        extraInput = (EditText) findViewById(ResourceIds.extraEdit);

        colorButton.setOnClickListener(colorClickListener);

        final Context context = getApplicationContext();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A fresh start takes the most recently picked colour, or the resource colour if none was
        // ever stored. On recreation the bundle values are used, with the current static values as
        // fallbacks.
        if (savedInstanceState == null) {
            selectedColor = prefs.getInt("HW_PREF_RECENT_COLOR", getResources().getColor(alsavia.huiswerk.lib.R.color._defaultColor));
        } else {
            selectedColor = savedInstanceState.getInt("selectedColor", selectedColor);
            currentId = savedInstanceState.getLong("currentId", currentId);
        }
        // The button is painted now. For an existing subject that has an info row, the colour
        // loaded below replaces this one.
        colorButton.setBackgroundColor(selectedColor);

        // Data is loaded only on a fresh start. On recreation the EditTexts restore their own
        // text, and currentId and selectedColor are restored from the saved state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // getLong returns 0 for a missing "_id" key, so without the extra currentId stays 0
            // and the subject is treated as new.
            currentId = 0;
            if (extras != null) {
                currentId = extras.getLong("_id");
            }

            if (currentId > 0) {
                // The subject row supplies the name and code. The info row, when present, supplies
                // the colour and the three text fields. A subject without an info row keeps the
                // recent colour and empty fields.
                HuiswerkDbHelper.VakDetailCursor note = database.getVak(currentId);
                nameInput.setText(note.getNaam());
                codeInput.setText(note.getKort());
                note.close();

                HuiswerkDbHelper.VakInfoNewCursor cursor = database.getVakInfoNew(currentId);
                if (cursor.getCount() > 0) {
                    selectedColor = cursor.getKleur();
                    colorButton.setBackgroundColor(selectedColor);

                    noteInput.setText(cursor.getLeraar());
                    infoInput.setText(cursor.getPhone());
                    extraInput.setText(cursor.getEmail());
                }
                cursor.close();

                // The title is the mode's label plus the suffix for an existing subject. The else
                // branch below uses the new-subject suffix instead.
                if (HuisWerkMain.isAppModeTwo()) {
                    setTitle(getString(StringResourceIds.homeworkLabel) + " " + getString(StringResourceIds.existingSubjectSuffix));
                } else {
                    setTitle(getString(StringResourceIds.subjectLabel) + " " + getString(StringResourceIds.existingSubjectSuffix));
                }
            } else {
                if (HuisWerkMain.isAppModeTwo()) {
                    setTitle(getString(StringResourceIds.homeworkLabel) + " " + getString(StringResourceIds.newSubjectSuffix));
                } else {
                    setTitle(getString(StringResourceIds.subjectLabel) + " " + getString(StringResourceIds.newSubjectSuffix));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // This runs after onCreate, so currentId is already set. Any non-zero id shows the menu
        // with delete, and zero shows the menu for a new item.
        if (currentId != 0) {
            getMenuInflater().inflate(MenuRes.menuWithDelete, menu);
        } else {
            getMenuInflater().inflate(MenuRes.menuNewItem, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The helper is created in onCreate and closed here, before super.onDestroy.
        database.close();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Up behaves like back and leaves without writing the edits.
        if (id == android.R.id.home) {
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        final Context context = getApplicationContext();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The preference is reread on every resume, so a change made on another screen shows when
        // the user returns. When it is off, the scroll view is made transparent. The literal
        // colour is used only if the option is on but no colour was stored.
        boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
        int bg = prefs.getInt("HW_PREF_BACKGROUND", 0xffcccc77);
        if (useBackground) {
            scrollView.setBackgroundColor(bg);
        } else {
            scrollView.setBackgroundColor(Color.TRANSPARENT);
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored next to the EditText texts, which the views save themselves.
        // onCreate reads them back whenever the bundle is not null.
        outState.putInt("selectedColor", selectedColor);
        outState.putLong("currentId", currentId);
    }

    /**
     * The colour and id are static and are also kept in the saved state so they outlive a
     * recreation. The views are reassigned in each onCreate.
     */
    private ScrollView scrollView;
    private EditText nameInput;
    private EditText codeInput;
    private EditText noteInput;
    private EditText infoInput;
    private EditText extraInput;
    private Button colorButton;
    /**
     * Fallback before onCreate runs. onCreate assigns it on every path, from preferences, the
     * resources or the bundle.
     */
    private static int selectedColor = 0xff777777;

    /**
     * Id of the subject being edited. Zero means a new subject until save finds the inserted row.
     */
    private static long currentId;

    private Context appContext;

    private HuiswerkDbHelper database;
}
