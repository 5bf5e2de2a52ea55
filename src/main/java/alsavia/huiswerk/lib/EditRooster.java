/*
 * Activity screen that edits one schedule row in HuiswerkDbHelper, or creates a new one when the
 * intent carries no positive "_id". onCreate wires the views and builds the two spinners. It then
 * loads the row, restores the static fields from saved state, or fills in new-row defaults.
 * onResume pushes those static values back into the date buttons and spinners. Choosing a type
 * changes which inputs are shown and which digit filter the value field uses. The save menu item
 * reads the inputs, calls update or insert, then finishes.
 */
package alsavia.huiswerk.lib;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditRooster extends AppCompatActivity {
	
    private HuiswerkDbHelper database;
    /**
     * Read from the HW_PREF_FIX_DATEPICKER_CRASH preference in onCreate; when true, both date
     * pickers open with the Holo light dialog theme instead of the default one.
     */
    private boolean fixDatePickerCrash = false;
    
    private Context appContext;
    private ProgressDialog progressDialog;
      
    private ScrollView scrollView;
    private EditText nameEdit;
    private EditText valueEdit;
    private EditText hoursEdit;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private Button startButton;
    private Button endButton;
    private Spinner typeSpinner;
    private Spinner countSpinner;
    private CheckBox checkBox;
     
    /**
     * These statics hold the form state outside the views and are shared by the listeners, save()
     * and the instance-state bundle. Being static, they outlive the activity, so onCreate assigns
     * them from the row, the defaults or the saved bundle before onResume reads them.
     */
    private static int typeValue;
    private static int countValue;
    /**
     * Dates are packed as year * 10000 + month * 100 + day, so plain integer comparison orders
     * them like dates; 20150701 splits into year 2015, month 07, day 01.
     */
    private static int startDate;
    private static int endDate;
    
    /**
     * Each filter rejects a whole inserted chunk when any character in it falls outside its
     * allowed set. The type spinner picks which one the value field uses, and the hours field
     * always uses nonZeroDigitsFilter.
     */
    private InputFilter digits12Filter;
    private InputFilter digits123Filter;
    private InputFilter digits1234Filter;
    private InputFilter digitsFilter;
    private InputFilter nonZeroDigitsFilter;
    
    private static int itemId;
    private static int subjectId;

    /**
     * Text the value field is reset to whenever a type with a visible value field is chosen; it
     * comes from getVolgorde() on load, "12" for a new row, or the saved bundle.
     */
    private static String defaultValue = "";
    
    private final View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Unpacks the stored int back into picker arguments. The month goes in unchanged, just
            // as the listener stores the picker's month unchanged, so a date survives the round
            // trip through the dialog.
            Integer year = EditRooster.startDate / 10000;
            Integer month = EditRooster.startDate % 10000 / 100;
            Integer day = EditRooster.startDate % 100;
            DatePickerDialog dialog;
            if (!fixDatePickerCrash)
                dialog = new DatePickerDialog(EditRooster.this, startDateListener, year, month, day);
            else
                dialog = new DatePickerDialog(EditRooster.this, android.R.style.Theme_Holo_Light_Dialog, startDateListener, year, month, day);
            dialog.show();
        }
    };
    
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() 
    {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) 
        {
            // When the new start lies after the end, the end is moved to match. With end 20150610,
            // picking year 2015, month 6, day 15 gives 20150615, which exceeds it, so both become
            // 20150615 and both buttons are relabelled.
            startDate = (year * 10000) + (month * 100) + day;
            startButton.setText(HomeWorkUtils.formatDateLong(EditRooster.startDate));
            
            if (EditRooster.startDate > EditRooster.endDate) {
            	endDate = startDate;
            	endButton.setText(HomeWorkUtils.formatDateLong(EditRooster.endDate));
            }
        }
    };
    
    private final View.OnClickListener endClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Integer year = EditRooster.endDate / 10000;
            Integer month = EditRooster.endDate % 10000 / 100;
            Integer day = EditRooster.endDate % 100;
            DatePickerDialog dialog;
            if (!fixDatePickerCrash)
                dialog = new DatePickerDialog(EditRooster.this, endDateListener, year, month, day);
            else
                dialog = new DatePickerDialog(EditRooster.this, android.R.style.Theme_Holo_Light_Dialog, endDateListener, year, month, day);
            dialog.show();
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() 
    {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) 
        {
            // Unlike the start listener, this one does not compare against the start date, so an
            // end earlier than the start is kept as chosen.
            endDate = (year * 10000) + (month * 100) + day;
            endButton.setText(HomeWorkUtils.formatDateLong(EditRooster.endDate));
            
        }
    };
    
    /**
     * Spinner entry pairing a stored count with its label; ArrayAdapter shows toString(), so only
     * the label appears in the list.
     */
    private class CountItem {

        public String label;
        public int value;

        CountItem(int value, String label) {
            this.value= value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
        
    /**
     * Spinner entry pairing a stored type code with its localised label; the code, not the list
     * position, is what gets saved.
     */
    private class TypeItem {

        public String label;
        public int value;

        TypeItem(int value, String label) {
            this.value= value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
      
    /**
     * Writes the form to the database and closes the screen. A positive itemId updates that row
     * with subjectId; otherwise a new row is inserted with 0 in that position. The checkbox is
     * stored as 1 or 0, and the value field goes in as raw text.
     */
    private void save() {
    	boolean checked = checkBox.isChecked();
    	int checkedInt;
    	if (checked) checkedInt = 1;
    	else checkedInt = 0;
    	
    	// The hours field only admits the digits 1 to 9, but it may be empty. An empty field
    	// saves nothing and keeps the editor open.
    	int hours;
    	// nonZeroDigitsFilter limits characters but not length, so a long run of digits overflows
    	// int, throws the same exception and also returns without saving.
    	try {
    		hours = Integer.parseInt(hoursEdit.getText().toString());
    	} catch (NumberFormatException e) {
    		return;
    	}
    	
        if (EditRooster.itemId > 0) {
        	database.updateRoosterNaam(
        			EditRooster.itemId, 
        			nameEdit.getText().toString(), 
        			startDate, 
        			endDate, 
        			typeValue,  
        			valueEdit.getText().toString(), 
        			checkedInt,
        			countValue, 
        			subjectId,
        			hours);
         } else {
        	 database.insertRoosterNaam(
        			 nameEdit.getText().toString(), 
        			 startDate, 
        			 endDate, 
        			 typeValue,  
        			 valueEdit.getText().toString(), 
        			 checkedInt,
        			 countValue, 
        			 0,
        			 hours);
         }
        // Reached only after the write, so a failed parse above leaves the user on the form with
        // their input intact.
        finish();
    }
    
    /**
     * On any message it dismisses progressDialog and finishes the activity, so progressDialog must
     * already hold a dialog when a message arrives.
     */
    private final Handler dismissHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            EditRooster.this.progressDialog.dismiss();
            EditRooster.this.finish();
        }
    };
    
    /**
     * Reads HW_PREF_LANGUAGE. An empty value leaves the current configuration alone. Otherwise the
     * saved language code becomes the process default locale and the given context's resources are
     * updated to it.
     */
    private void applyLanguage(final Context context) {

        // pick up saved preferenced
        String prefKey = "HW_PREF_LANGUAGE";
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String languageToLoad = mySharedPrefs.getString(prefKey, "");

        Configuration config = context.getResources().getConfiguration();
        if (languageToLoad.length() > 0) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // A configuration change brings back the system locale, so the chosen language is applied
        // again. appContext is this instance.
        applyLanguage(EditRooster.this.appContext);
    }
      
    private void initFilters() {
       // Returning "" drops the whole inserted text, while returning null keeps it. Only the
       // characters being inserted are checked, not those already in dest. Typing "1" passes, but
       // pasting "13" is rejected entirely.
       EditRooster.this.digits12Filter = new InputFilter()
        {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
            {
                for (int i = start; i < end; i++)
                {
                    if ((source.charAt(i) != '1') && (source.charAt(i) != '2')) 
                    {
                        return "";
                    }
                }
                return null;
            }
        };
        
        EditRooster.this.digits123Filter = new InputFilter()
        {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
            {
                for (int i = start; i < end; i++)
                {
                    if ((source.charAt(i) != '1') && (source.charAt(i) != '2') && (source.charAt(i) != '3')) 
                    {
                        return "";
                    }
                }
                return null;
            }
        };
        
        EditRooster.this.digits1234Filter = new InputFilter()
        {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
            {
                for (int i = start; i < end; i++)
                {
                    if ((source.charAt(i) != '1') && (source.charAt(i) != '2') && (source.charAt(i) != '3') && (source.charAt(i) != '4') ) 
                    {
                        return "";
                    }
                }
                return null;
            }
        };
        
        // Accepts every digit 0 to 9; the next filter differs only in rejecting 0.
        EditRooster.this.digitsFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
            {
                for (int i = start; i < end; i++)
                {
                    if ((source.charAt(i) != '1') && (source.charAt(i) != '2') && (source.charAt(i) != '3') && (source.charAt(i) != '4') &&
                    	(source.charAt(i) != '5') && (source.charAt(i) != '6') && (source.charAt(i) != '7') && (source.charAt(i) != '8') &&
                    	(source.charAt(i) != '9') && (source.charAt(i) != '0')) 
                    {
                        return "";
                    }
                }
                return null;
            }
        };
        
        // Set on the hours field, so that field can never hold a 0 digit. "10" cannot be typed,
        // only runs of the digits 1 to 9.
        EditRooster.this.nonZeroDigitsFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
            {
                for (int i = start; i < end; i++)
                {
                    if ((source.charAt(i) != '1') && (source.charAt(i) != '2') && (source.charAt(i) != '3') && (source.charAt(i) != '4') &&
                    	(source.charAt(i) != '5') && (source.charAt(i) != '6') && (source.charAt(i) != '7') && (source.charAt(i) != '8') && (source.charAt(i) != '9')) 
                    {
                        return "";
                    }
                }
                return null;
            }
        };
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	// The theme is applied before super.onCreate so the views created from here on use it.
    	HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        HomeWorkUtils.applyActionBarStyle(this);
        
        setContentView(LayoutRes.editRoosterLayout);

        // Add back button to actionbar
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EditRooster.this.appContext = this;

        // language support
        applyLanguage(this);
        
        // Opened here and closed in onDestroy; both the row load below and save() use it.
        this.database = new HuiswerkDbHelper(this);

        // pick up preferences
        final SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        fixDatePickerCrash = mySharedPrefs.getBoolean("HW_PREF_FIX_DATEPICKER_CRASH", false);
        
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        EditRooster.this.scrollView = (ScrollView) findViewById(ResourceIds.roosterScrollView);

        // The filters must exist before hoursEdit.setFilters below and before any type selection
        // applies one to the value field.
        initFilters();
        
        nameEdit = (EditText) findViewById(ResourceIds.roosterNameEdit);
        valueEdit = (EditText) findViewById(ResourceIds.roosterValueEdit);
        checkBox = (CheckBox) findViewById(ResourceIds.roosterCheckBox);
        hoursEdit = (EditText) findViewById(ResourceIds.roosterHoursEdit);
        hoursEdit.setFilters(new InputFilter[]{EditRooster.this.nonZeroDigitsFilter});
        firstLabel = (TextView) findViewById(ResourceIds.roosterFirstLabel);
        secondLabel = (TextView) findViewById(ResourceIds.roosterSecondLabel);
        thirdLabel = (TextView) findViewById(ResourceIds.roosterThirdLabel);
        
        startButton = (Button)findViewById(ResourceIds.roosterStartButton);
        startButton.setOnClickListener(startClickListener);
        endButton = (Button)findViewById(ResourceIds.roosterEndButton);
        endButton.setOnClickListener(endClickListener);
        
        typeSpinner = (Spinner) findViewById(ResourceIds.roosterTypeSpinner);
        // The list order is 0, 1, 3, 4, 5, 2, so a type's position differs from its code;
        // selectType and the listener therefore go by TypeItem.value.
        final List<TypeItem> typeSpinnerArray =  new ArrayList<TypeItem>();
        typeSpinnerArray.add(new TypeItem(0, EditRooster.this.getString(StringResourceIds.typeLabelRes0)));
        typeSpinnerArray.add(new TypeItem(1, EditRooster.this.getString(StringResourceIds.typeLabelRes1)));
        typeSpinnerArray.add(new TypeItem(3, EditRooster.this.getString(StringResourceIds.typeLabelRes3)));
        typeSpinnerArray.add(new TypeItem(4, EditRooster.this.getString(StringResourceIds.typeLabelRes4)));
        typeSpinnerArray.add(new TypeItem(5, EditRooster.this.getString(StringResourceIds.typeLabelRes5)));
        typeSpinnerArray.add(new TypeItem(2, EditRooster.this.getString(StringResourceIds.typeLabelRes2)));
        final ArrayAdapter<TypeItem> adapter3 = new ArrayAdapter<TypeItem>(this, LayoutRes.spinnerItemLayout, typeSpinnerArray);
        adapter3.setDropDownViewResource(LayoutRes.spinnerItemLayout);
        typeSpinner.setAdapter(adapter3);
        typeSpinner.setOnItemSelectedListener(new TypeSelectedListener());

        countSpinner = (Spinner) findViewById(ResourceIds.roosterCountSpinner);
        // Values 1 to 10 equal their labels; the default count of 8 for a new row is among them.
        final List<CountItem> countSpinnerArray =  new ArrayList<CountItem>();
        countSpinnerArray.add(new CountItem(1, "1"));
        countSpinnerArray.add(new CountItem(2, "2"));
        countSpinnerArray.add(new CountItem(3, "3"));
        countSpinnerArray.add(new CountItem(4, "4"));
        countSpinnerArray.add(new CountItem(5, "5"));
        countSpinnerArray.add(new CountItem(6, "6"));
        countSpinnerArray.add(new CountItem(7, "7"));
        countSpinnerArray.add(new CountItem(8, "8"));
        countSpinnerArray.add(new CountItem(9, "9"));
        countSpinnerArray.add(new CountItem(10, "10"));
        final ArrayAdapter<CountItem> adapter4 = new ArrayAdapter<CountItem>(this, LayoutRes.spinnerItemLayout, countSpinnerArray);
        adapter4.setDropDownViewResource(LayoutRes.spinnerItemLayout);
        countSpinner.setAdapter(adapter4);
        countSpinner.setOnItemSelectedListener(new CountSelectedListener());
        
        // Data is loaded only on a fresh start. On recreation the row id, dates and spinner values
        // come from the saved state and the framework restores the edit texts, so nothing is reread
        // from the database.
        if (savedInstanceState != null) {
            EditRooster.itemId = savedInstanceState.getInt("itemId");
            subjectId = savedInstanceState.getInt("subjectId");
            startDate = savedInstanceState.getInt("startDate");
            endDate = savedInstanceState.getInt("endDate");
            typeValue = savedInstanceState.getInt("typeValue");
            countValue = savedInstanceState.getInt("countValue");
            defaultValue = savedInstanceState.getString("defaultValue", "");
        }
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            EditRooster.itemId = 0;
            if (extras != null) {
                EditRooster.itemId = extras.getInt("_id");
            }
            // Any positive id loads that row, while missing extras or an id of 0 or less give a
            // new row. From the cursor, getActive goes to subjectId, getPrio fills the hours
            // field, and getNegeervakantie above 0 ticks the checkbox.
            if (EditRooster.itemId > 0) {

                final HuiswerkDbHelper.RoosterNaamCursor c = this.database.getRoosterNaam(EditRooster.itemId); 
                nameEdit.setText(c.getNaam());
                subjectId = c.getActive();
                startDate = c.getRoosterbegin();
                endDate = c.getRoostereinde();
                hoursEdit.setText(String.format("%d", c.getPrio()));
                typeValue = c.getType();
                countValue = c.getDagenroterend();
                defaultValue = c.getVolgorde();
                valueEdit.setText(defaultValue);
                checkBox.setChecked(c.getNegeervakantie() > 0);
                c.close();
            }
            else
            {
            	// Defaults for a new row. The spinners are only moved to type 0 and count 8 later,
            	// in onResume.
            	startDate =  20150701;
            	endDate =  20160631;
            	typeValue =  0;
            	hoursEdit.setText("9");
            	countValue =  8;
            	defaultValue = "12";
            	valueEdit.setText(defaultValue);
            	checkBox.setChecked(false);
            }
        } 
    }
    
    public class TypeSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(
                final AdapterView parent, final View view, final int pos, final long id) {
        	// Reads the item from the spinner rather than pos and stores its code, so typeValue
        	// follows the visible choice, including the selection made by selectType in onResume.
        	TypeItem myTypeItem = (TypeItem) typeSpinner.getSelectedItem();
        	typeValue = myTypeItem.value;
 
        	// Type 0 hides every optional input, and type 2 shows only the count spinner and the
        	// third label. Types 1, 3, 4 and 5 show the value field, checkbox and first two
        	// labels, with a filter allowing 1–2, 1–3, 1–4 or any digit. Any other code changes
        	// nothing.
        	switch(typeValue) {
        	case (0):
        		countSpinner.setVisibility(View.GONE);
        		valueEdit.setVisibility(View.GONE);
        		checkBox.setVisibility(View.GONE);
        		firstLabel.setVisibility(View.GONE);
        		secondLabel.setVisibility(View.GONE);
        		thirdLabel.setVisibility(View.GONE);
        		break;
        	case (1):
        		countSpinner.setVisibility(View.GONE);
        		valueEdit.setVisibility(View.VISIBLE);
        		checkBox.setVisibility(View.VISIBLE);
        		firstLabel.setVisibility(View.VISIBLE);
        		secondLabel.setVisibility(View.VISIBLE);
        		thirdLabel.setVisibility(View.GONE);
        		// The text is set after the filter, so setText runs it through the filter. A
        		// defaultValue holding any digit other than 1 or 2 is rejected whole and leaves
        		// the field empty. Each selection also replaces whatever was typed with
        		// defaultValue.
        		valueEdit.setFilters(new InputFilter[]{EditRooster.this.digits12Filter});
       		    valueEdit.setText(defaultValue);
       		    break;
        	case (2):
        		countSpinner.setVisibility(View.VISIBLE);
        		valueEdit.setVisibility(View.GONE);
        		checkBox.setVisibility(View.GONE);
        		firstLabel.setVisibility(View.GONE);
        		secondLabel.setVisibility(View.GONE);
        		thirdLabel.setVisibility(View.VISIBLE);
        		break;
        	case (3):
        		countSpinner.setVisibility(View.GONE);
        		valueEdit.setVisibility(View.VISIBLE);
        		checkBox.setVisibility(View.VISIBLE);
        		firstLabel.setVisibility(View.VISIBLE);
        		secondLabel.setVisibility(View.VISIBLE);
        		thirdLabel.setVisibility(View.GONE);
        		valueEdit.setFilters(new InputFilter[]{EditRooster.this.digits123Filter});
       		    valueEdit.setText(defaultValue);
       		    break;
        	case (4):
        		countSpinner.setVisibility(View.GONE);
        		valueEdit.setVisibility(View.VISIBLE);
        		checkBox.setVisibility(View.VISIBLE);
        		firstLabel.setVisibility(View.VISIBLE);
        		secondLabel.setVisibility(View.VISIBLE);
        		thirdLabel.setVisibility(View.GONE);
        		valueEdit.setFilters(new InputFilter[]{EditRooster.this.digits1234Filter});
       		    valueEdit.setText(defaultValue);
       		    break;
        	case (5):
        		countSpinner.setVisibility(View.GONE);
        		valueEdit.setVisibility(View.VISIBLE);
        		checkBox.setVisibility(View.VISIBLE);
        		firstLabel.setVisibility(View.VISIBLE);
        		secondLabel.setVisibility(View.VISIBLE);
        		thirdLabel.setVisibility(View.GONE);
        		valueEdit.setFilters(new InputFilter[]{EditRooster.this.digitsFilter});
       		    valueEdit.setText(defaultValue);
       		    break;
       		default:
        		break;
        	}
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // do nothing
        }
    }
    
    public class CountSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(
                final AdapterView parent, final View view, final int pos, final long id) {
        	// Stores the chosen count; labels equal values, so position 0 is count 1.
        	CountItem myCountItem = (CountItem) countSpinner.getSelectedItem();
        	countValue = myCountItem.value;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // do nothing
        }
    }
    
    /**
     * Linear search for the entry whose value equals countValue; if none matches, the current
     * selection is kept. Selecting the entry makes the listener run, which writes the same value
     * back.
     */
    public void selectCount() {
        final int count = countSpinner.getCount();
        for (int i = 0; i < count; i++) {
        	final CountItem currentObj = (CountItem) countSpinner.getItemAtPosition(i);
            if (currentObj.value == countValue) {
                countSpinner.setSelection(i);
                break;
            }
        }
    }
    
    /**
     * Same lookup for the type. Selecting the entry lets TypeSelectedListener apply the visibility
     * and value-field filter for the loaded, default or restored type.
     */
    public void selectType() {
        final int count = typeSpinner.getCount();
        for (int i = 0; i < count; i++) {
        	final TypeItem currentObj = (TypeItem) typeSpinner.getItemAtPosition(i);
            if (currentObj.value == typeValue) {
                typeSpinner.setSelection(i);
                break;
            }
        }
    }
    
   /**
    * Relabels both buttons from the static dates. It is called from onResume so that loaded,
    * default or restored dates are shown.
    */
   public void updateDateButtons() {

    	startButton.setText(HomeWorkUtils.formatDateLong(EditRooster.startDate));
    	endButton.setText(HomeWorkUtils.formatDateLong(EditRooster.endDate));
   }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(MenuRes.editRoosterMenu, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
        // Closes the helper opened in onCreate.
        this.database.close();
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // This local is the menu item's id and hides the static row itemId inside this method.
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // back button in action bar clicked
            onBackPressed();
            return true;
        } else if (itemId == ResourceIds.menuSave) {
        	this.save();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The keys here must match those read back in onCreate; the edit texts are left to the
        // framework's own view state.
        super.onSaveInstanceState(outState);
        outState.putInt("itemId", EditRooster.itemId);
        outState.putInt("subjectId", subjectId);
        outState.putInt("startDate", startDate);
        outState.putInt("endDate", endDate);
        outState.putInt("typeValue", typeValue);
        outState.putInt("countValue", countValue);
        outState.putString("defaultValue", defaultValue);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        int backGroundColor;

        // pick up preferenced
        final String backgroundName = "HW_PREF_BACKGROUND";
        final SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Fallback colour when no HW_PREF_BACKGROUND is saved. It is used only when
        // HW_PREF_USE_BACKGROUND is true; otherwise the scroll view is made transparent.
        backGroundColor = (mySharedPrefs.getInt(backgroundName, 0xFFCCCC77));

        final boolean useBackground = mySharedPrefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
        if (useBackground) {
        	EditRooster.this.scrollView.setBackgroundColor(backGroundColor);
        } else {
            EditRooster.this.scrollView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Runs on every resume, after onCreate on a fresh start or a recreation, so the buttons
        // and spinners reflect the static state each time.
        updateDateButtons();
        selectType();
        selectCount();
        super.onResume();
    } 
}
