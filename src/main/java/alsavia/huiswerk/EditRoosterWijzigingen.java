/*
 * Lets the user record a one-off change to the timetable for one date and lesson hour: the subject
 * or class, start and end time, room, teacher, email and phone. onCreate fills the hour spinner
 * from the hour-count preference and the subject spinner from the database, then takes the date
 * and hour from the intent extras or from the stored change named by "_id". FillFields reloads the
 * form whenever the date or hour changes, preferring a stored change, then the regular timetable,
 * then the lesson-hour table. Save and delete look up the change by hour and date, write it,
 * refresh widgets and silent alarms, and close the screen.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for adding, changing or deleting a one-off timetable change for one date and lesson hour.
 * The state fields are static, so their values outlive this instance and are shared by every
 * instance of the screen.
 */
public class EditRoosterWijzigingen extends Activity {

	private Button btnBeginTijd;
	private Button btnEindTijd;
	private Button btnDatum;
	private Spinner spnUur, spnVak;
	private EditText txtLokaal, txtLeraar, txtEmail, txtTelefoon;
	private Button btnUpdateRooster, btnDeleteRooster, btnCancelRooster;
	private ScrollView svMain;
	private Context myContext;
	/**
	 * Id of the change being edited, taken from the "_id" extra; 0 means a new change, and
	 * onResume uses this to lock the date and hour or to disable delete.
	 */
	private static Integer mRoosterId = 0;
	/**
	 * Date packed as year*10000 + zero-based month*100 + day, the same encoding used for every
	 * database lookup here; 0 means no date was passed.
	 */
	private static Integer mDatum = 0;
	private static Integer mUur = 0;
	/**
	 * Start and end times packed as hour*100 + minute, so 14:35 is 1435; both the time pickers and
	 * FillFields write them.
	 */
	private static Integer mBegin = 0;
	private static Integer mEinde = 0;
	/**
	 * Selected date; every date key is computed from it, so it must be set before FillFields or a
	 * save runs.
	 */
	private static Calendar mCal = null;

	private HuiswerkDatabase huiswerkDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// do this before super.onCreate!!!
		HwUtl.setPrefTheme(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.editroosterwijziging);
		myContext = this;
		setLocale(myContext);

		setTitle(getString(R.string.roostereenmaligwijzigen));

		huiswerkDb = new HuiswerkDatabase(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A fresh launch starts from today; after a restore the static calendar keeps the date the
		// user had picked, unless it was never set.
		if (savedInstanceState == null || mCal == null)
			mCal = Calendar.getInstance();

		TextView tv = (TextView) findViewById(R.id.lblVak);
		String label;
		// Teacher mode selects by class instead of subject, so the labels switch.
		if (HuisWerkMain.isAppModeDocent())
			label = getString(R.string.klas);
		else
			label = getString(R.string.vak);
		tv.setText(label);

		svMain = (ScrollView) findViewById(R.id.svMain);

		btnDatum = (Button) findViewById(R.id.btnDatum);
		btnDatum.setOnClickListener(datumOnClick);
		showDatum();

		btnBeginTijd = (Button) findViewById(R.id.btnBeginTijd);
		btnEindTijd = (Button) findViewById(R.id.btnEindTijd);
		btnBeginTijd.setOnClickListener(beginTijdOnClick);
		btnEindTijd.setOnClickListener(eindTijdOnClick);

		spnUur = (Spinner) findViewById(R.id.spnUur);
		spnVak = (Spinner) findViewById(R.id.spnVak);

		txtLokaal = (EditText) findViewById(R.id.txtLokaal);
		txtLeraar = (EditText) findViewById(R.id.txtLeraar);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtTelefoon = (EditText) findViewById(R.id.txtTelefoon);

		btnUpdateRooster = (Button) findViewById(R.id.btnUpdate);
		btnDeleteRooster = (Button) findViewById(R.id.btnDelete);
		btnCancelRooster = (Button) findViewById(R.id.btnCancel);

		btnUpdateRooster.setOnClickListener(btnUpdateRoosterOnClick);
		btnDeleteRooster.setOnClickListener(btnDeleteRoosterOnClick);
		btnCancelRooster.setOnClickListener(btnCancelRoosterOnClick);

		// get number of hours
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to 10 hours when the preference was never saved.
		Integer iPrefNumHours = prefs.getInt("HW_PREF_NUMHOURS", 10);

		// Fill hours in spinner
		List<Uur> urenList = new ArrayList<Uur>();
		String lesuurText;
		// Hours are numbered from 1, so spinner position i holds hour i+1.
		for (int i = 1; i <= iPrefNumHours; i++) {
			lesuurText = HwUtl.formatLesuurString(i, false);
			urenList.add(new Uur(i, getString(R.string.lesuur) + " "
					+ lesuurText));
		}
		ArrayAdapter<Uur> aspnUren = new ArrayAdapter<EditRoosterWijzigingen.Uur>(
				this, android.R.layout.simple_spinner_item, urenList);
		aspnUren.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnUur.setAdapter(aspnUren);
		spnUur.setOnItemSelectedListener(new spnUurOnItemSelectedListener());

		// Fill vakken in spinner
		List<Vak> vakkenList = new ArrayList<Vak>();
		if (HuisWerkMain.isAppModeDocent())
			label = getString(R.string.kieseenklas);
		else
			label = getString(R.string.kieseenvak);
		// Placeholder with id -1 at position 0; saving refuses any id of 0 or less, and FillFields
		// selects this entry when no change exists.
		vakkenList.add(new Vak(-1, label));
		HuiswerkDatabase.VakkenCursor cVak = huiswerkDb
				.getVakken(HuiswerkDatabase.VakkenCursor.SortBy.naam);
		int i;
		// Reads every subject in name order; the list keeps its own Vak objects, so the cursor can
		// be closed once the list is built.
		for (i = 0; i < cVak.getCount(); i++) {
			cVak.moveToPosition(i);
			vakkenList
					.add(new Vak(cVak.getColVakkenId(), cVak.getColNaam()));
		}
		cVak.close();
		ArrayAdapter<Vak> aspnVakken = new ArrayAdapter<EditRoosterWijzigingen.Vak>(this, android.R.layout.simple_spinner_item, vakkenList);
		aspnVakken.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnVak.setAdapter(aspnVakken);
		spnVak.setOnItemSelectedListener(new spnVakOnItemSelectedListener());

		// Only a fresh launch reads the intent; after a restore the static fields still hold their
		// previous values.
		if (savedInstanceState == null) {
			Bundle bIn = getIntent().getExtras();
			mRoosterId = 0;
			mDatum = 0;
			mUur = 0;
			if (bIn != null) {
				// Bundle.getInt returns 0 for a missing key, so absent extras leave the defaults
				// of 0.
				mRoosterId = bIn.getInt("_id");
				mDatum = bIn.getInt("_datum");
				mUur = bIn.getInt("_uur");
			}
			// An existing change overrides the passed date and hour with its stored ones, provided
			// the id is found.
			if (mRoosterId != 0) {
				HuiswerkDatabase.RoosterWijzigingCursorId rwC = huiswerkDb
						.getRoosterWijzigingId(mRoosterId.longValue());
				if (rwC.getCount() > 0) {
					mDatum = rwC.getColDatum();
					mUur = rwC.getColUur();
				}
				rwC.close();
			}

			if (mDatum > 0) {
				// date has been passed on
				Integer iYear = mDatum / 10000;
				Integer iMonth = (mDatum % 10000) / 100;
				Integer iDay = (mDatum % 100);
				mCal.set(Calendar.YEAR, iYear);
				mCal.set(Calendar.MONTH, iMonth);
				mCal.set(Calendar.DAY_OF_MONTH, iDay);
				showDatum();
			} else {
				mCal = Calendar.getInstance();
				showDatum();
			}

			if (mUur > 0) {
				// Set to uur
				Uur uur;
				// Selects the entry whose hour equals mUur; if none matches, for example an hour
				// beyond the preference count, the first hour stays selected.
				for (i = 0; i < spnUur.getCount(); i++) {
					uur = (Uur) spnUur.getItemAtPosition(i);
					if (uur.uur == mUur) {
						spnUur.setSelection(i);
						break;
					}
				}
			}
			// Loads the form for the resulting date and hour.
			FillFields();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplies the chosen language so it stays in force after a configuration change.
		setLocale(myContext);
	}	

	// apply the language chosen in the preferences, if any
	private void setLocale(Context ctxt) {
		String strLocale = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getString("HW_PREF_LANGUAGE", "");
		Configuration config = ctxt.getResources().getConfiguration();
		// An empty preference keeps the system language; otherwise the default locale is replaced
		// for the whole process and the resources are updated.
		if (strLocale.length() > 0) {
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config,
					ctxt.getResources().getDisplayMetrics());
		}
	}

	// for updating time of begin of lesson
	private final View.OnClickListener beginTijdOnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Splits the packed time back into hour and minute for the picker, so 1435 gives 14
			// and 35; while mBegin is still 0 the picker opens at 0:00.
			int iHour = mBegin / 100;
			int iMinute = mBegin % 100;

			new TimePickerDialog(EditRoosterWijzigingen.this,
					mBeginTijdSetListener, iHour, iMinute, DateFormat
							.is24HourFormat(getApplicationContext())).show();
		}
	};

	// typical TimeSetListener
	private TimePickerDialog.OnTimeSetListener mBeginTijdSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Packs the picked time, so 9:05 becomes 905.
			mBegin = hourOfDay * 100 + minute;
			btnBeginTijd.setText(HwUtl.Time2String(mBegin));
		}
	};

	// for updating time of end of lesson
	private final View.OnClickListener eindTijdOnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Same unpacking as for the start time, applied to mEinde.
			int iHour = mEinde / 100;
			int iMinute = mEinde % 100;

			new TimePickerDialog(EditRoosterWijzigingen.this,
					mEindTijdSetListener, iHour, iMinute, DateFormat
							.is24HourFormat(getApplicationContext())).show();
		}
	};

	// typical TimeSetListener
	private TimePickerDialog.OnTimeSetListener mEindTijdSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mEinde = hourOfDay * 100 + minute;
			btnEindTijd.setText(HwUtl.Time2String(mEinde));
		}
	};

	// for updating date
	private final View.OnClickListener datumOnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int cyear = mCal.get(Calendar.YEAR);
			int cmonth = mCal.get(Calendar.MONTH);
			int cday = mCal.get(Calendar.DAY_OF_MONTH);

			new DatePickerDialog(EditRoosterWijzigingen.this, mDateSetListener,
					cyear, cmonth, cday).show();
		}
	};

	// New Date Select
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Updates the shared calendar before FillFields runs, because FillFields reads the
			// date from it; the picker's month is zero-based like Calendar.MONTH.
			mCal.set(Calendar.YEAR, year);
			mCal.set(Calendar.MONTH, monthOfYear);
			mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// java.util.Date takes the year minus 1900 and a zero-based month.
			Date dtDatum = new Date(year - 1900, monthOfYear, dayOfMonth);
			String strDatum = HwUtl.formatDate("EEE dd MMMM yyyy", dtDatum);
			btnDatum.setText(strDatum);
			// Reloads the form for the new date with the hour that is currently selected.
			FillFields();
		}
	};

	// update date at screen
	public void showDatum() {
		// Builds the label from the calendar fields with the same year-minus-1900 and zero-based
		// month rules.
		Date dtDatum = new Date(mCal.get(Calendar.YEAR) - 1900,
				mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
		String strDatum = HwUtl.formatDate("EEE dd MMMM yyyy", dtDatum);
		btnDatum.setText(strDatum);
	}

	private final View.OnClickListener btnUpdateRoosterOnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Same packed date key as FillFields and delete use, with a zero-based month, so
			// lookups match what was stored.
			Integer iDatum = mCal.get(Calendar.YEAR) * 10000
					+ mCal.get(Calendar.MONTH) * 100
					+ mCal.get(Calendar.DAY_OF_MONTH);
			String message;
			Vak vak = (Vak) spnVak.getSelectedItem();
			Uur uur = (Uur) spnUur.getSelectedItem();
			// The placeholder entry has id -1, so nothing is saved; the screen still closes after
			// the message.
			if (vak.id <= 0) {
				// kies een vak
				if (HuisWerkMain.isAppModeDocent())
					message = getString(R.string.geenklasgekozen);
				else
					message = getString(R.string.geenvakgekozen);
				Toast.makeText(EditRoosterWijzigingen.this, message,
						Toast.LENGTH_LONG).show();
			} else {
				// bestaat rooster wel of niet?
				HuiswerkDatabase.RoosterCursor roosterWijzCursor = huiswerkDb
						.getRoosterWijziging(uur.uur, iDatum);
				// A change already stored for this hour and date is overwritten in place;
				// otherwise a new one is added.
				if (roosterWijzCursor.getCount() > 0) {
					// update bestaand rooster
					huiswerkDb.editRooster(
							roosterWijzCursor.getColRoosterId(),
							-1,
							uur.uur,
							mBegin.intValue(),
							mEinde.intValue(),
							vak.id,
							txtLokaal.getText().toString(), iDatum, txtLeraar
									.getText().toString(), txtEmail.getText()
									.toString(), txtTelefoon.getText()
									.toString());
				} else {
					// maak nieuw rooster
					huiswerkDb
							.addRooster(-1, uur.uur, mBegin.intValue(), mEinde
									.intValue(), vak.id, txtLokaal.getText()
									.toString(), iDatum, txtLeraar.getText()
									.toString(), txtEmail.getText().toString(),
									txtTelefoon.getText().toString());
				}
				roosterWijzCursor.close();
				// Widgets and silent alarms are recomputed after a save so they reflect the new
				// timetable.
				HuisWerkMain.UpdateWidgets(myContext);
				HuisWerkMain.UpdateSilentAlarms(myContext);
			}

			// Donezzo
			finish();
		}
	};

	private final View.OnClickListener btnDeleteRoosterOnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Deletes only when a change exists for the selected hour and date; widgets and alarms
			// are refreshed either way.
			Integer iDatum = mCal.get(Calendar.YEAR) * 10000
					+ mCal.get(Calendar.MONTH) * 100
					+ mCal.get(Calendar.DAY_OF_MONTH);
			Uur uur = (Uur) spnUur.getSelectedItem();
			HuiswerkDatabase.RoosterCursor roosterCursor = huiswerkDb
					.getRoosterWijziging(uur.uur, iDatum);
			if (roosterCursor.getCount() > 0)
				huiswerkDb.deleteRoosterWijziging(roosterCursor
						.getColRoosterId());
			roosterCursor.close();
			HuisWerkMain.UpdateWidgets(myContext);
			HuisWerkMain.UpdateSilentAlarms(myContext);
			// Donezzo
			finish();
		}
	};

	private final View.OnClickListener btnCancelRoosterOnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Donezzo
			finish();
		}
	};

	/**
	 * Spinner item pairing a lesson hour number with its label; ArrayAdapter displays toString().
	 */
	private class Uur {
		public long uur;
		public String strUur;

		Uur(long uur, String strUur) {
			this.uur = uur;
			this.strUur = strUur;
		}

		@Override
		public String toString() {
			return strUur;
		}
	}

	/**
	 * Spinner item pairing a subject or class id with its name; id -1 marks the placeholder.
	 */
	private class Vak {
		public long id;
		public String vakName;

		Vak(long id, String vakName) {
			this.id = id;
			this.vakName = vakName;
		}

		@Override
		public String toString() {
			return vakName;
		}
	}

	/**
	 * Rebuilds the form for the selected date and hour. A stored change supplies the subject,
	 * room, contacts and times, with the regular timetable's room shown as a hint. Without one,
	 * the fields are cleared and the times come from the regular timetable for the day derived
	 * from mCal, or else from the lesson-hour table.
	 */
	private void FillFields() {
		Integer iDatum = mCal.get(Calendar.YEAR) * 10000
				+ mCal.get(Calendar.MONTH) * 100
				+ mCal.get(Calendar.DAY_OF_MONTH);
		Uur uur = (Uur) spnUur.getSelectedItem();
		// get roosterwijzigingen
		HuiswerkDatabase.RoosterCursor roosterWijzigingCursor = huiswerkDb
				.getRoosterWijziging(uur.uur, iDatum);
		if (roosterWijzigingCursor.getCount() > 0) {
			// Selects the entry whose id matches the stored subject; if none matches, the current
			// selection stays.
			for (int i = 0; i < spnVak.getCount(); i++) {
				Vak vk = (Vak) spnVak.getItemAtPosition(i);
				if (vk.id == roosterWijzigingCursor.getColVakId()) {
					spnVak.setSelection(i);
					break;
				}
			}
			txtLokaal.setText(roosterWijzigingCursor.getColLokaal());
			txtLeraar.setText(roosterWijzigingCursor.getColLeraar());
			txtEmail.setText(roosterWijzigingCursor.getColEmail());
			txtTelefoon.setText(roosterWijzigingCursor.getColPhone());
			mBegin = roosterWijzigingCursor.getColBegin();
			btnBeginTijd.setText(HwUtl.Time2String(mBegin));
			mEinde = roosterWijzigingCursor.getColEinde();
			btnEindTijd.setText(HwUtl.Time2String(mEinde));
			// get rooster
			HuiswerkDatabase.RoosterCursor roosterCursor = huiswerkDb
					.getRooster(huiswerkDb.GetRoosterDagLong(this, mCal), uur.uur);
			if (roosterCursor.getCount() > 0) {
				txtLokaal.setHint(roosterCursor.getColLokaal());
			} else {
				txtLokaal.setHint("");
			}
			roosterCursor.close();
		} else {
			// Position 0 is the placeholder, so a save without choosing a subject is refused.
			spnVak.setSelection(0);
			txtLokaal.setText("");
			txtLeraar.setText("");
			txtEmail.setText("");
			txtTelefoon.setText("");
			// beginen eindtijd uit rooster
			HuiswerkDatabase.RoosterCursor roosterCursor = huiswerkDb
					.getRooster(huiswerkDb.GetRoosterDagLong(this, mCal), uur.uur);
			if (roosterCursor.getCount() > 0) {
				mBegin = roosterCursor.getColBegin();
				btnBeginTijd.setText(HwUtl.Time2String(mBegin));
				mEinde = roosterCursor.getColEinde();
				btnEindTijd.setText(HwUtl.Time2String(mEinde));
				txtLokaal.setHint(roosterCursor.getColLokaal());
			} else {
				// fill lesuur
				HuiswerkDatabase.LesUurCursor lesUurCursor = huiswerkDb
						.getLesUur(uur.uur);
				mBegin = lesUurCursor.getColStart();
				btnBeginTijd.setText(HwUtl.Time2String(mBegin));
				mEinde = lesUurCursor.getColStop();
				btnEindTijd.setText(HwUtl.Time2String(mEinde));
				lesUurCursor.close();
				txtLokaal.setHint("");
			}
			roosterCursor.close();
		}
		roosterWijzigingCursor.close();
	}

	@Override
	public void onResume() {
		// An existing change is bound to its date and hour, so those controls are locked; with no
		// id, delete is disabled.
		if (mRoosterId != 0) {
			spnUur.setEnabled(false);
			btnDatum.setEnabled(false);
		} else {
			btnDeleteRooster.setEnabled(false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreate; each cursor is closed where it is used.
		huiswerkDb.close();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	public class spnUurOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Each hour selection reloads the form for that hour and the current date.
			FillFields();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class spnDatumOnDateChangedListener implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfDay,
				int dayOfMonth) {
			FillFields();
		}
	}

	public class spnVakOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Fills the teacher, email and phone hints from the subject's stored info; the hints
			// are cleared when no info is found.
			Vak vak = (Vak) spnVak.getSelectedItem();
			HuiswerkDatabase.VakInfoCursor viC = huiswerkDb.getVakInfo(vak.id);
			if (viC.getCount() > 0) {
				// use vakinfo
				txtLeraar.setHint(viC.getColLeraar());
				txtEmail.setHint(viC.getColEmail());
				txtTelefoon.setHint(viC.getColTelefoon());
			} else {
				txtLeraar.setHint("");
				txtEmail.setHint("");
				txtTelefoon.setHint("");
			}
			viC.close();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
