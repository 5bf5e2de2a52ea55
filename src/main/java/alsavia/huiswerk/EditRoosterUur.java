/*
 * Runs a screen for editing one timetable slot, picked by week, day and lesson hour. It fills
 * spinners for the day, the hour and the subject (or class in teacher mode), then loads that
 * slot's stored times and details from HuiswerkDatabase. The static fields mWeek, mDag, mUur,
 * mBegin and mEinde are shared state between the spinner listeners, the time pickers and the
 * buttons. Each database lookup uses the day key mDag + (mWeek-1)*7. Save or delete writes the
 * row, refreshes widgets and silent alarms, and then finishes the activity. The six values are
 * kept in the saved-state bundle so they survive recreation.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditRoosterUur extends Activity {
	/**
	 * Static, so a newly created instance overwrites these for every user of the class, including
	 * the listeners of an older instance.
	 */
	private static Context myContext;
	/**
	 * Week number within the rotation, used only in the day key; for example week 2, day 3 gives 3
	 * + (2-1)*7 = 10.
	 */
	private static Integer mWeek = 0;
	private static Integer mDag = 0;
	private static Integer mUur = 0;
	/**
	 * Times are stored as hour*100 + minute, so 14:35 is 1435; the click handlers split them again
	 * with /100 and %100.
	 */
	private static Integer mBegin = 0;
	private static Integer mEinde = 0;
	/**
	 * Any value above zero switches the day spinner from the seven weekday names to numbered
	 * rotating days.
	 */
	private static Integer mRotating = 0;
	
	private static Spinner spnDag;
	private static Spinner spnUur;
	private static Spinner spnVak;
	
	private static EditText txtLokaal;
	private static EditText txtLeraar;
	private static EditText txtEmail;
	private static EditText txtTelefoon;
	
	private static Button btnBeginTijd;
	private static Button btnEindTijd;
	
	private static Button btnUpdateRooster;
	private static Button btnDeleteRooster;
	private static Button btnCancelRooster;
	private static ScrollView svMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, ahead of any view inflation.
		HwUtl.setPrefTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editroosteruur);

		myContext = this;
		// Runs before setTitle so that the title string is resolved in the stored language.
		setLocale(myContext);
		setTitle(getString(R.string.roosterwijzigen));
		
		// Opened here and closed in onDestroy; every listener and helper below queries this
		// instance.
		huiswerkDb = new HuiswerkDatabase(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		String strFieldTitle;
		TextView txtFieldTitle = (TextView)findViewById(R.id.lblVak);
		// Teacher mode labels the field as a class instead of a subject.
		if (HuisWerkMain.isAppModeDocent())
			strFieldTitle = getString(R.string.klas);
		else
			strFieldTitle = getString(R.string.vak);
		txtFieldTitle.setText(strFieldTitle);
		
		svMain = (ScrollView)findViewById(R.id.svMain);
		
		spnDag = (Spinner)findViewById(R.id.spnDag);
		spnUur = (Spinner)findViewById(R.id.spnUur);
		spnVak = (Spinner)findViewById(R.id.spnVak);
		
		txtLokaal  = (EditText)findViewById(R.id.txtLokaal);
		txtLeraar  = (EditText)findViewById(R.id.txtLeraar);
		txtEmail   = (EditText)findViewById(R.id.txtEmail);
		txtTelefoon= (EditText)findViewById(R.id.txtTelefoon);
		
		btnBeginTijd = (Button)findViewById(R.id.btnBeginTijd);
		btnEindTijd  = (Button)findViewById(R.id.btnEindTijd);
		
		btnUpdateRooster = (Button)findViewById(R.id.btnUpdate);
		btnDeleteRooster = (Button)findViewById(R.id.btnDelete);
		btnCancelRooster = (Button)findViewById(R.id.btnCancel);
		
		btnBeginTijd.setOnClickListener(beginTijdOnClick);
		btnEindTijd.setOnClickListener(eindTijdOnClick);
		btnUpdateRooster.setOnClickListener(btnUpdateRoosterOnClick);
		btnDeleteRooster.setOnClickListener(btnDeleteRoosterOnClick);
		btnCancelRooster.setOnClickListener(btnCancelRoosterOnClick);
		
		// Only a fresh start resets the state from the intent extras. A restored instance takes
		// the values kept in its saved state.
		if (savedInstanceState == null) {
			// Haal de meegegeven parameters op...
			Bundle bIn = getIntent().getExtras();
			// Reset first because the static fields may still hold an earlier instance's values;
			// Bundle.getInt also yields 0 for a missing key.
			mWeek = 0;
			mDag = 0;
			mUur = 0;
			mBegin = 0;
			mEinde = 0;
			mRotating = 0;
			if (bIn != null) {
				mWeek = bIn.getInt("_week");
				mDag = bIn.getInt("_dag");
				mUur = bIn.getInt("_uur");
				mRotating = bIn.getInt("_rotating");
			}
		} else {
			// The begin and end times are restored too, because times picked but not yet saved
			// exist only in these fields.
			mWeek = savedInstanceState.getInt("_week");
			mDag = savedInstanceState.getInt("_dag");
			mUur = savedInstanceState.getInt("_uur");
			mBegin = savedInstanceState.getInt("_begin");
			mEinde = savedInstanceState.getInt("_einde");
			mRotating = savedInstanceState.getInt("_rotating");
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults are 10 lesson hours and 8 rotating days when the preferences are unset.
		Integer iPrefNumHours = prefs.getInt("HW_PREF_NUMHOURS", 10);
		Integer iPrefDaysRotating = prefs.getInt("HW_PREF_NUMDAYSROTATING", 8);
		
		List<listItem> dagenList = new ArrayList<listItem>();
		if (mRotating > 0)
		{
			// Vul de spnDag spinner met de dagen...
			for (int i = 1; i <= iPrefDaysRotating; i++)
			{
				// Gives labels such as "Dag: 3"; item i sits at position i-1, which the listeners
				// undo with +1.
				String str = String.format(": %d", i);					
				dagenList.add(new listItem(i, getString(R.string.dag) +  str));
			}
		}
		else
		{
			// Vul de spnDag spinner met de namen van de weekdagen...
			dagenList.add(new listItem(1, HwUtl.getDayOfWeekString(1)));
			dagenList.add(new listItem(2, HwUtl.getDayOfWeekString(2)));
			dagenList.add(new listItem(3, HwUtl.getDayOfWeekString(3)));
			dagenList.add(new listItem(4, HwUtl.getDayOfWeekString(4)));
			dagenList.add(new listItem(5, HwUtl.getDayOfWeekString(5)));
			dagenList.add(new listItem(6, HwUtl.getDayOfWeekString(6)));
			dagenList.add(new listItem(7, HwUtl.getDayOfWeekString(7)));
		}
		ArrayAdapter<listItem> aspnDagen = new ArrayAdapter<listItem>(this, android.R.layout.simple_spinner_item, dagenList);
		aspnDagen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDag.setAdapter(aspnDagen);
		spnDag.setOnItemSelectedListener(new spnDagOnItemSelectedListener());		
		
		// Vul de spnUur spinner met de lesuren...
		List<listItem> urenList = new ArrayList<listItem>();
		// Hours run from 1 to the preferred count, so spinner position p means hour p+1.
		for (int i = 1; i <= iPrefNumHours; i++)
		{
			String str = HwUtl.formatLesuurString(i, false);
			urenList.add(new listItem(i, getString(R.string.lesuur) + " " + str));
		}
		ArrayAdapter<listItem> aspnUren = new ArrayAdapter<listItem>(this, android.R.layout.simple_spinner_item, urenList);
		aspnUren.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnUur.setAdapter(aspnUren);
		spnUur.setOnItemSelectedListener(new spnUurOnItemSelectedListener());		
		
	  	List<listItem> vakkenList = new ArrayList<listItem>();
		String strDocentName = getString(R.string.kieseenvak);
		if (HuisWerkMain.isAppModeDocent())
			strDocentName = getString(R.string.kieseenklas);
		
		// Placeholder entry with id -1 at position 0; the update handler rejects any id <= 0, so
		// the user must pick a real entry.
		vakkenList.add(new listItem(-1, strDocentName));			
		
	  	// Real entries carry their database ids, sorted by name; the cursor is read by position
	  	// and then closed.
	  	HuiswerkDatabase.VakkenCursor cVak = huiswerkDb.getVakken(HuiswerkDatabase.VakkenCursor.SortBy.naam);
  		for (int j = 0; j < cVak.getCount(); j++)
  		{
  			cVak.moveToPosition(j);
  			vakkenList.add(new listItem(cVak.getColVakkenId(), cVak.getColNaam()));
  		}
  		cVak.close();
  		
		ArrayAdapter<listItem> aspnVakken = new ArrayAdapter<listItem>(this, android.R.layout.simple_spinner_item, vakkenList);
		aspnVakken.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnVak.setAdapter(aspnVakken);
		spnVak.setOnItemSelectedListener(new spnVakOnItemSelectedListener());		

		// A restored instance does not reload the fields from the database.
		if (savedInstanceState == null) {
			getIntent().getExtras();
			FillFields();
		}
		
	}	
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		  super.onConfigurationChanged(newConfig);
		  setLocale(myContext);
	}
  
	/**
	 * An empty language preference keeps the current configuration; otherwise both the JVM default
	 * locale and the resources configuration are switched.
	 */
	private void setLocale(Context ctxt)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
		
	    Configuration config = ctxt.getResources().getConfiguration();
		if (strLocale.length() > 0)
	    {
	    	Locale locale = new Locale(strLocale); 
			Locale.setDefault(locale);
			config.locale = locale;
		    ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
	    }
	}
	
    /**
     * ArrayAdapter shows toString(), so str is the label while id carries the day number, hour
     * number or database id.
     */
    private class listItem {
        public long id;
        public String str;
        listItem(long lid, String lstr) { id = lid; str = lstr; }
        public String toString() { return str; }    	 
   }
       
    public class spnDagOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	// Position 2 becomes day 3; the times are then reloaded for the new slot, replacing
        	// any times picked but not saved.
        	mDag = spnDag.getSelectedItemPosition() + 1;
        	SetBeginEinde();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

}
    
    public class spnUurOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	// Same mapping as the day spinner: position plus one is the lesson hour.
        	mUur = spnUur.getSelectedItemPosition() + 1;
        	SetBeginEinde();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }    
    
    public class spnVakOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    		// Shows the subject's stored teacher, email and phone as greyed hints; these are only
    		// hints, so the text of the fields is left untouched.
    		listItem vak = (listItem) spnVak.getSelectedItem();
			HuiswerkDatabase.VakInfoCursor viC = huiswerkDb.getVakInfo(vak.id);
		    if (viC.getCount() > 0)
		    {
		    	txtLeraar.setHint(viC.getColLeraar());
		    	txtEmail.setHint(viC.getColEmail());
		    	txtTelefoon.setHint(viC.getColTelefoon());
		    }
		    else
		    {
		    	txtLeraar.setHint("");
		    	txtEmail.setHint("");
		    	txtTelefoon.setHint("");		    	
		    }
           viC.close();

        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }    
    
    // deze event handler wordt aangeroepen als de gebruiker in het invulscherm
    // te maken heeft met een tijd veld
    private final View.OnClickListener beginTijdOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // haal de uren en de minuten uit de tijd
    		int iHour   = mBegin / 100;
    		int iMinute = mBegin % 100;	    	
            new TimePickerDialog(EditRoosterUur.this,
                mBeginTijdSetListener, iHour, iMinute, android.text.format.DateFormat.is24HourFormat(getApplicationContext())).show();
        }
    };

    // wordt aangeroepen als het begin-uur gekozen is
    private TimePickerDialog.OnTimeSetListener mBeginTijdSetListener =
            new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Choosing 8:45 stores 845 and updates the button label.
            mBegin = (hourOfDay*100) + minute;	        	
            btnBeginTijd.setText(HwUtl.Time2String(hourOfDay, minute));        	
        }
    };    
    
    // deze event handler wordt aangeroepen als de gebruiker in het invulscherm
    // te maken heeft met een tijd veld
    private final View.OnClickListener eindTijdOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // haal de uren en de minuten uit de tijd
    		int iHour   = mEinde / 100;
    		int iMinute = mEinde % 100;	    	
            new TimePickerDialog(EditRoosterUur.this,
                mEindTijdSetListener, iHour, iMinute, android.text.format.DateFormat.is24HourFormat(getApplicationContext())).show();
        }
    };

    // wordt aangeroepen als het eind-uur gekozen is
    private TimePickerDialog.OnTimeSetListener mEindTijdSetListener =
            new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Same encoding as the begin time, for example 15:30 becomes 1530.
            mEinde = (hourOfDay*100) + minute;	        	
            btnEindTijd.setText(HwUtl.Time2String(hourOfDay, minute));        	
        }
    };    

	/**
	 * Assigned in onCreate before any listener can run.
	 */
	private HuiswerkDatabase huiswerkDb;
	private final View.OnClickListener btnUpdateRoosterOnClick = new View.OnClickListener() {
        public void onClick(View v) {
    		listItem vak = (listItem) spnVak.getSelectedItem();
    		// Day and hour are read again from the spinners so the saved key matches what is on
    		// screen.
    		mDag = spnDag.getSelectedItemPosition() + 1;
    		mUur = spnUur.getSelectedItemPosition() + 1;
    		// The placeholder was chosen: only a toast is shown and the activity stays open.
    		if (vak.id <= 0)    		
    		{
    			String str;
    			if (HuisWerkMain.isAppModeDocent())
    				str = getString(R.string.geenklasgekozen);
    			else
    				str = getString(R.string.geenvakgekozen);
    			    		
        		Toast.makeText(EditRoosterUur.this, str, Toast.LENGTH_LONG).show();    			
    		}
    		else
    		{
    			// If a row already exists for this day key and hour, it is edited by its id;
    			// otherwise a new row is added with the same values.
    			HuiswerkDatabase.RoosterCursor rC = huiswerkDb.getRooster((mDag + ((mWeek-1) * 7)), mUur);
          	    if (rC.getCount() > 0)
        	    {
        	    	huiswerkDb.editRooster(rC.getColRoosterId(), mDag + ((mWeek-1) * 7), mUur, mBegin, mEinde, vak.id, txtLokaal.getText().toString(), 0, txtLeraar.getText().toString(), txtEmail.getText().toString(), txtTelefoon.getText().toString());
        	    }
        	    else
        	    	huiswerkDb.addRooster((mDag + ((mWeek-1) * 7)), mUur, mBegin, mEinde, vak.id, txtLokaal.getText().toString(), 0, txtLeraar.getText().toString(), txtEmail.getText().toString(), txtTelefoon.getText().toString());
          	    rC.close(); 
          	    
    			// Widgets and silent alarms are refreshed after the timetable change, before
    			// closing.
    			HuisWerkMain.UpdateWidgets(myContext);    			
    			HuisWerkMain.UpdateSilentAlarms(myContext);    			

    			EditRoosterUur.this.finish();    			
    		}
        }
    }; 
    
	private final View.OnClickListener btnDeleteRoosterOnClick = new View.OnClickListener() {
        public void onClick(View v) {
			// Uses mDag and mUur as last set by the spinner listeners; when no row exists nothing
			// is deleted, but the refresh and finish still happen.
			HuiswerkDatabase.RoosterCursor rC = huiswerkDb.getRooster((mDag + ((mWeek-1) * 7)), mUur);
      	    if (rC.getCount() > 0)
    	    {
    	    	huiswerkDb.deleteRooster(rC.getColRoosterId());
    	    }
      	    rC.close(); 
      	    
   			HuisWerkMain.UpdateWidgets(myContext);    			
			HuisWerkMain.UpdateSilentAlarms(myContext);    			

			EditRoosterUur.this.finish();    			
        }
    }; 
    	
	private final View.OnClickListener btnCancelRoosterOnClick = new View.OnClickListener() {
        public void onClick(View v) {
        	EditRoosterUur.this.finish();
        }
    }; 
    
    private void SetBeginEinde()
    {
		// Stored times for the slot take priority; otherwise the default start and stop of that
		// lesson hour are used. If neither exists, mBegin, mEinde and the button labels keep their
		// previous values.
		HuiswerkDatabase.RoosterCursor rC = huiswerkDb.getRooster((mDag + ((mWeek-1) * 7)), mUur);
		if (rC.getCount() > 0)
    	{
			mBegin = rC.getColBegin();
			btnBeginTijd.setText(HwUtl.Time2String(mBegin));        	
			mEinde = rC.getColEinde();
			btnEindTijd.setText(HwUtl.Time2String(mEinde));        	
    	}
		else
		{
	  	    // Looked up by hour only, so these defaults are the same for every day and week.
	  	    HuiswerkDatabase.LesUurCursor uC = huiswerkDb.getLesUur(mUur);
		    if (uC.getCount() > 0)
	  	    {
		    	mBegin = uC.getColStart();
				btnBeginTijd.setText(HwUtl.Time2String(mBegin));        	
	  	    	mEinde = uC.getColStop();
				btnEindTijd.setText(HwUtl.Time2String(mEinde));        	
	  	    }
		    uC.close();  
		}
		rC.close(); 
  	}
    
    private void FillFields()
    {
      	// A value of 0 (no extra given) leaves the spinner at its first entry; otherwise value 3
      	// selects position 2.
      	if (mDag > 0)
      		spnDag.setSelection(mDag - 1);
      	if (mUur > 0)
      		spnUur.setSelection(mUur - 1);

  		// Loads the times directly from mDag and mUur instead of waiting for the selection
  		// listeners.
  		SetBeginEinde();
  		
      	SetLokaalVak();
    }

    /**
     * Fills the subject spinner and the text fields from the stored row, or clears them when the
     * slot is empty.
     */
    private void SetLokaalVak()
    {
		HuiswerkDatabase.RoosterCursor rC = huiswerkDb.getRooster((mDag + ((mWeek-1) * 7)), mUur);
  	    if (rC.getCount() > 0)
	    {
		    // Linear search for the row's subject id among the spinner entries; if none matches,
		    // the current selection stays.
		    for (int i = 0; i < spnVak.getCount(); i++) 
		    {
		    	listItem vk  = (listItem)spnVak.getItemAtPosition(i);  	    	                     
		    	if (vk.id == rC.getColVakId())    
		    	{
		    		spnVak.setSelection(i);
		    		break;                           
		    	}
		    }
	    	// Stored values go into the text itself, while the subject listener only sets hints.
	    	txtLokaal.setText(rC.getColLokaal());       
	    	txtLeraar.setText(rC.getColLeraar());
	    	txtEmail.setText(rC.getColEmail());
	    	txtTelefoon.setText(rC.getColPhone());	
	    	
	    	mBegin = rC.getColBegin();
	    }
	    else
	    {
	    	// For an empty slot the placeholder is selected and every text field is cleared.
	    	spnVak.setSelection(0);
	    	txtLokaal.setText("");       
	    	txtLeraar.setText("");
	    	txtEmail.setText("");
	    	txtTelefoon.setText("");
	    }
  	    rC.close(); 
  	}
    
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Sluit database connectie...
		huiswerkDb.close();
		
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		// Keys match those read back in onCreate when savedInstanceState is not null.
		super.onSaveInstanceState(icicle);
		icicle.putInt("_week", mWeek);
		icicle.putInt("_dag", mDag);
		icicle.putInt("_uur", mUur);
		icicle.putInt("_begin", mBegin);
		icicle.putInt("_einde", mEinde);
		icicle.putInt("_rotating", mRotating);
	}
  
}
