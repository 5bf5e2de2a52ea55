/*
 * Lets the user create, change or delete one grade record with a subject, date, grade, weight and
 * description, stored through HuiswerkDatabase. onCreate first builds the subject spinner. It then
 * fills the form from the stored row when the intent carries a nonzero "_id". Otherwise it fills
 * the form from the "_vakid", "_datum" and "_omschrijving" extras. The chosen date lives in the
 * shared Calendar mCal, which the date picker, showDatum and the save handler all read or write,
 * and which survives recreation through the saved instance state. On valid input, save stores
 * grade and weight as integers in hundredths and closes the screen; delete and cancel also close
 * it.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditCijfer extends Activity {

	private HuiswerkDatabase huiswerkDb;

	/**
	 * These fields are static, so they belong to the class rather than to one activity instance;
	 * onCreate reassigns the views every time, and the extras-backed values only on a fresh start.
	 */
	private static Context myContext = null;
	/**
	 * Zero means a new grade: save calls addCijfer, and onResume disables the delete button.
	 */
	private static long mCijferId = 0;
	/**
	 * Packed as year*10000 + month*100 + day, where month is Calendar's zero-based MONTH value,
	 * matching both the decoder in onCreate and the save handler; zero means no date was passed.
	 */
	private static Integer mDatum = 0;
	private static Integer mVakId = 0;
	private static String mOmschrijving = "";
	private static ScrollView svMain;
	private static Spinner spnVak;
	private static Button btnDatum;
	private static EditText txtCijfer;
	private static EditText txtFactor;
	private static EditText txtOmschrijving;
	private static Button btnUpdateCijfer;
	private static Button btnDeleteCijfer;
	private static Button btnCancelCijfer;
	private static Calendar mCal = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// use it.
		HwUtl.setPrefTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcijfer);
		myContext = this;
		setLocale(myContext);
		setTitle(getString(R.string.editcijfer));
		huiswerkDb = new HuiswerkDatabase(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mCal = Calendar.getInstance();
		svMain = (ScrollView) findViewById(R.id.svMain);
		spnVak = (Spinner) findViewById(R.id.spnVak);
		btnDatum = (Button) findViewById(R.id.btnDatum);
		txtCijfer = (EditText) findViewById(R.id.txtCijfer);
		txtFactor = (EditText) findViewById(R.id.txtFactor);
		txtOmschrijving = (EditText) findViewById(R.id.txtOmschrijving);
		btnUpdateCijfer = (Button) findViewById(R.id.btn1);
		btnDeleteCijfer = (Button) findViewById(R.id.btn2);
		btnCancelCijfer = (Button) findViewById(R.id.btn3);
		btnUpdateCijfer.setText(getString(R.string.opslaan));
		btnDeleteCijfer.setText(getString(R.string.verwijderen));
		btnCancelCijfer.setText(getString(R.string.annuleren));

		btnUpdateCijfer.setOnClickListener(btnUpdateCijferOnClick);
		btnDeleteCijfer.setOnClickListener(btnDeleteCijferOnClick);
		btnCancelCijfer.setOnClickListener(btnCancelCijferOnClick);
		btnDatum.setOnClickListener(datumOnClick);

		// spinners
		// vakken
		List<Vak> vakkenList = new ArrayList<Vak>();
		// This placeholder, with id -1 at position 0, is selected by default; save rejects any id
		// not above 0, so saving without choosing a subject only shows a toast.
		vakkenList.add(new Vak(-1, getString(R.string.kieseenvak)));
		HuiswerkDatabase.VakkenCursor cVak = huiswerkDb
				.getVakken(HuiswerkDatabase.VakkenCursor.SortBy.naam);
		for (int i = 0; i < cVak.getCount(); i++) {
			cVak.moveToPosition(i);
			vakkenList.add(new Vak(cVak.getColVakkenId(), cVak.getColNaam()));
		}
		cVak.close();
		ArrayAdapter<Vak> aspnVakken = new ArrayAdapter<Vak>(this,
				android.R.layout.simple_spinner_item, vakkenList);
		aspnVakken
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnVak.setAdapter(aspnVakken);

		// A null bundle means a fresh start; on recreation only the date is read back from the
		// bundle here.
		if (savedInstanceState == null) {
			Bundle bIn = getIntent().getExtras();

			// Zet de defaults voor de extra's
			mCijferId = 0;
			mDatum = 0;
			mVakId = 0;
			mOmschrijving = "";

			if (bIn != null) {
				// getInt returns 0 for an absent key, so a missing "_id" leaves the screen in
				// new-grade mode.
				mCijferId = Integer.valueOf(bIn.getInt("_id"));
				mVakId = bIn.getInt("_vakid");
				mDatum = bIn.getInt("_datum");
				mOmschrijving = bIn.getString("_omschrijving");
			}

			// Tabel gegevens ophalen
			if (mCijferId != 0) {
				HuiswerkDatabase.CijferDetailCursor cdC = huiswerkDb
						.getCijferDetails(mCijferId);
				// If no row matches, the fields stay blank, but mCijferId remains nonzero, so save
				// still goes to editCijfer.
				if (cdC.getCount() > 0) {
					// Linear search from subject id to spinner position; when nothing matches, the
					// placeholder stays selected.
					for (int i = 0; i < spnVak.getCount(); i++) {
						Vak vk = (Vak) spnVak.getItemAtPosition(i);
						if (vk.id == cdC.getColVakId()) {
							spnVak.setSelection(i);
							break;
						}
					}
					mDatum = cdC.getColDatum();
					txtOmschrijving.setText(cdC.getColOmschrijving());
					txtCijfer.setText(HwUtl.formatCijfer(cdC.getColCijfer()));
					txtFactor.setText(HwUtl.formatCijfer(cdC.getColFactor()));
				}
				cdC.close();
			} else {
				if (mVakId != 0) {
					for (int i = 0; i < spnVak.getCount(); i++) {
						Vak vk = (Vak) spnVak.getItemAtPosition(i);
						if (vk.id == mVakId) {
							spnVak.setSelection(i);
							break;
						}
					}
				}

				// A new grade defaults to weight 1, so only the grade itself must be typed.
				txtFactor.setText("1");
				txtOmschrijving.setText(mOmschrijving);
			}

			// Integer division unpacks the value: the quotient by 10000 is the year, the middle
			// two digits are the month field, and the last two are the day; the month goes
			// straight into Calendar.MONTH, so it must already be zero-based.
			if (mDatum > 0) {
				Integer iYear = mDatum / 10000;
				Integer iMonth = (mDatum % 10000) / 100;
				Integer iDay = mDatum % 100;
				mCal.set(Calendar.YEAR, iYear);
				mCal.set(Calendar.MONTH, iMonth);
				mCal.set(Calendar.DAY_OF_MONTH, iDay);

				showDatum();
			} else {
				// A zero or negative date falls back to today.
				mCal = Calendar.getInstance();
				showDatum();
			}
		} else {
			// Uses the millis written in onSaveInstanceState; if the key is absent, the default
			// keeps the current time.
			mCal.setTimeInMillis(savedInstanceState.getLong("mCal",
					mCal.getTimeInMillis()));
			showDatum();
		}
	}

	/** a hack for forcing applying custom locale */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLocale(myContext);
	}

	private void setLocale(Context ctxt) {
		String strLocale = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("HW_PREF_LANGUAGE", "");
		Configuration config = ctxt.getResources().getConfiguration();
		if (strLocale.length() > 0) {
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config,
					ctxt.getResources().getDisplayMetrics());
		}
	}

	private final View.OnClickListener datumOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			int cyear = mCal.get(Calendar.YEAR);
			int cmonth = mCal.get(Calendar.MONTH);
			int cday = mCal.get(Calendar.DAY_OF_MONTH);
			// The picker opens on the date held in mCal; its month argument is zero-based, like
			// Calendar.MONTH.
			new DatePickerDialog(EditCijfer.this, mDateSetListener, cyear,
					cmonth, cday).show();
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCal.set(Calendar.YEAR, year);
			mCal.set(Calendar.MONTH, monthOfYear);
			mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			@SuppressWarnings("deprecation")
			Date dtDatum = new Date(year - 1900, monthOfYear, dayOfMonth);
			String strDatum = HwUtl.formatDate("dd MMMM yyyy", dtDatum);
			btnDatum.setText(strDatum);
		}
	};

	public void showDatum() {
		// DatumLabel
		@SuppressWarnings("deprecation")
		Date dtDatum = new Date(mCal.get(Calendar.YEAR) - 1900,
				mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
		String strDatum = HwUtl.formatDate(" dd MMMM yyyy", dtDatum);
		btnDatum.setText(strDatum);
	}

	private final View.OnClickListener btnUpdateCijferOnClick = new View.OnClickListener() {
		// Packs mCal into the same integer form that onCreate decodes, then saves only if a real
		// subject is chosen and both grade and weight parse.
		public void onClick(View v) {
			// Date 2 int
			Integer iDatum = (mCal.get(Calendar.YEAR) * 10000)
					+ (mCal.get(Calendar.MONTH) * 100)
					+ mCal.get(Calendar.DAY_OF_MONTH);

			// Vak uit spinner
			Vak vak = (Vak) spnVak.getSelectedItem();

			if (vak.id > 0) {
				Integer iCijfer = 0;
				Integer iFactor = 0;
				String str;
				double dCijfer = 0d;
				double dFactor = 0d;
				boolean bOK = false;
				// Empty text or a lone "." leaves bOK false, so nothing is saved and the screen
				// stays open without a message; the comma swap accepts input such as "7,5".
				if (txtCijfer.getText().toString().length() > 0) {
					str = txtCijfer.getText().toString()
							.replaceAll(",", ".");
					if (!str.equalsIgnoreCase(".")) {
						// Unparsable text saves nothing and the screen stays open.
						try {
							dCijfer = Float.parseFloat(str);
						} catch (Throwable e) {
							return;
						}
						// Stored in hundredths: "6,7" parses to a float that widens to about
						// 6.6999998; times 1000 gives 6699.9998, which truncates to 6699, plus 1
						// is 6700, and divided by 10 is 670. The +1 keeps such values from losing
						// a hundredth, while an exact 7.5 gives 7501/10 = 750.
						iCijfer = (((Integer.valueOf((int) (dCijfer * 1000))
								.intValue()) + 1) / 10);
						bOK = true;
					}
				}
				if (bOK) {
					bOK = false;
					if (txtFactor.getText().toString().length() > 0) {
						str = txtFactor.getText().toString()
								.replaceAll(",", ".");
						if (!str.equalsIgnoreCase(".")) {
							try {
								dFactor = Float.valueOf(str).floatValue();
							} catch (NumberFormatException e) {
								return;
							}
							// The weight uses the same scaling, so the default weight of 1 is
							// stored as 100.
							iFactor = (((Integer.valueOf((int) (dFactor * 1000))
									.intValue()) + 1) / 10);
							bOK = true;
						}
					}
				}
				if (bOK) {
					// mCijferId alone decides between insert and update.
					if (mCijferId == 0) {
						huiswerkDb.addCijfer(vak.id, txtOmschrijving.getText()
								.toString(), iDatum, iCijfer, iFactor);
					} else {
						huiswerkDb.editCijfer(mCijferId, vak.id,
								txtOmschrijving.getText().toString(), iDatum,
								iCijfer, iFactor);
					}
					finish();
				}
			} else {
				Toast
						.makeText(EditCijfer.this,
								getString(R.string.geenvakgekozen),
								Toast.LENGTH_LONG).show();
			}
		}
	};

	private final View.OnClickListener btnCancelCijferOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private final View.OnClickListener btnDeleteCijferOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// onResume disables this button when mCijferId is 0, so the delete only runs for an
			// opened record.
			huiswerkDb.deleteCijfer(mCijferId);
			finish();
		}
	};

	@Override
	public void onResume() {
		// A new grade has no row to delete.
		if (mCijferId == 0) {
			btnDeleteCijfer.setEnabled(false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate; the button handlers use it up to this point.
		huiswerkDb.close();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the date goes into the bundle, under the key that onCreate reads back.
		savedInstanceState.putLong("mCal", mCal.getTimeInMillis());
	}

	/**
	 * Spinner item: ArrayAdapter shows toString, so the subject name is displayed, while id is
	 * compared against database subject ids and the -1 placeholder.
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

}
