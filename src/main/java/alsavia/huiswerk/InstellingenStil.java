/*
 * Backs a settings screen for three whole-number values used by silent mode: before, after and
 * break. onCreate loads the preference XML, builds two digit-only input filters, and then wires
 * each EditTextPreference. Each Init method reads the stored int, shows it in the field and
 * summary, and installs a listener that parses and commits the new int under its own key. onPause
 * hands the application context to the HuisWerkMain silent-alarm and widget updates so they pick
 * up the committed values. The static fields are shared, so the filters must exist before the Init
 * methods attach them.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import java.util.Locale;

public class InstellingenStil extends PreferenceActivity {

	/**
	 * Holds this activity so onConfigurationChanged can pass it to setLocale; it is set during
	 * onCreate.
	 */
	private static Context myContext = null;
	/**
	 * Digit-only filter shared by the before and after fields.
	 */
	private static InputFilter filter1234567890 = null;
	/**
	 * Digit-only filter for the break field that also refuses a leading zero; it reads
	 * editTextSilentBreak, so that field must be assigned before typing starts.
	 */
	private static InputFilter filter1234567890_silentbreak = null;
	/**
	 * Assigned in InitSilentBreakPref and read by filter1234567890_silentbreak to tell whether the
	 * field is still empty.
	 */
	private static EditText editTextSilentBreak = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the theme of this activity according to the preference value
		HwUtl.setPrefTheme(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.instellingenstil);
		// Must be set before any configuration change arrives, because setLocale uses it.
		myContext = this;

		// Runs before the Init calls, which attach these filter fields to their EditTexts.
		CreateInputFilters();

		// Initialiseer de instellingen voor stil voor, stil na en pauze
		InitSilentBeforePref();
		InitSilentAfterPref();
		InitSilentBreakPref();
	}

	@Override
	public void onPause() { 
		super.onPause();

		// Update silent alarms
		HuisWerkMain.UpdateSilentAlarms(getApplicationContext());
		// Update widgets
		HuisWerkMain.UpdateWidgets(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Set the new locale
		setLocale(myContext);
	}

	private void setLocale(Context ctxt) {

		// Get locale from preference
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// An empty value means no language was chosen, and the check below then leaves the
		// configuration untouched.
		String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
		Log.e("------> HOMEWORK SETTINGS locale from preferences = ", strLocale);

		// Set locale
		Configuration config = ctxt.getResources().getConfiguration();
		String strCurrentLocale = Locale.getDefault().getLanguage();
		Log.e("------> HOMEWORK SETTINGS current locale = ", strCurrentLocale);
		if (strLocale.length() > 0) {
			Log.e("------> HOMEWORK SETTINGS setLocale = ", strLocale);
			// Only the language is used, for example "nl", with no country part.
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
		}
	}

	//  Maak input filter zodatt er geen extra dingen ingetypt kunnen worden
	private void CreateInputFilters() {

		filter1234567890 = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Only allow numerical characters
				for (int i = start; i < end; i++) {
					// One bad character rejects the whole insertion, so pasting "12a" inserts
					// nothing.
					if ((source.charAt(i) != '1') && (source.charAt(i) != '2')
							&& (source.charAt(i) != '3') && (source.charAt(i) != '4')
							&& (source.charAt(i) != '5') && (source.charAt(i) != '6')
							&& (source.charAt(i) != '7') && (source.charAt(i) != '8')
							&& (source.charAt(i) != '9') && (source.charAt(i) != '0')) {
						// Returning an empty string drops the inserted text.
						return "";
					}
				}
				// Returning null keeps the source text unchanged.
				return null;
			}
		};

		// A single '0' typed into an empty field is dropped, so the value cannot start with 0.
		// After "5" is typed, "50" is still allowed.
		filter1234567890_silentbreak = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Only allow numerical characters
				for (int i = start; i < end; i++) {
					// Reject a leading 0 in an empty field
					if ((editTextSilentBreak.getText().toString().length() == 0) &&
							(start == 0) && (end == 1) && (source.charAt(start) == '0'))
						return "";
					if ((source.charAt(i) != '1') && (source.charAt(i) != '2')
							&& (source.charAt(i) != '3') && (source.charAt(i) != '4')
							&& (source.charAt(i) != '5') && (source.charAt(i) != '6')
							&& (source.charAt(i) != '7') && (source.charAt(i) != '8')
							&& (source.charAt(i) != '9') && (source.charAt(i) != '0')) {
						return "";
					}
				}
				return null;
			}
		};
	}

	// Initialiseer de instelling voor stil voor de les
	private void InitSilentBeforePref() {

		// Pas box 
		EditTextPreference preference = (EditTextPreference) findPreference("HW_PREF_SILENTBEFORE_STRING");
		if (preference != null) {
			// Lees de huidige instellingen
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Defaults to 0 when nothing is stored. The int key differs from the preference key,
			// so the int remains the stored value.
			int  iValue = prefs.getInt("HW_PREF_SILENTBEFORE", 0);

			// Alleen nummerieke karakters toestaan
			EditText et = preference.getEditText();
			et.setFilters(new InputFilter[] { filter1234567890 });

			// Toon huidige instelling
			preference.setText(String.format("%d", iValue));
			// The summary shows the value in brackets, for example a stored 10 gives "<text>
			// [10]".
			UpdateSilentBeforeSummary(preference, preference.getText());

			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = number entered
					int iValue = 0;
					// An empty field stores 0 instead of failing to parse.
					if (newValue.toString().length() > 0) {
						try {
							// Digits that exceed int range, such as "99999999999", throw here, and
							// the change is rejected.
							iValue = Integer.parseInt(newValue.toString());
						} catch (NumberFormatException e) {
							// Returning false tells the preference to discard the edit, so nothing
							// is saved.
							return false;
						}
					}
					// The summary shows the parsed number, so "007" appears as "[7]".
					UpdateSilentBeforeSummary(preference, String.format("%d", iValue));
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_SILENTBEFORE", iValue);
					// commit writes synchronously, so the value is on disk before onPause triggers
					// the alarm and widget updates.
					editor.commit();
					return true;
				}
			});
		}
	}

	// Initialiseer de instelling voor stil na de les
	private void InitSilentAfterPref() {

		// Pas box 
		EditTextPreference preference = (EditTextPreference) findPreference("HW_PREF_SILENTAFTER_STRING");
		if (preference != null) {
			// Lees de huidige instellingen
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			int  iValue = prefs.getInt("HW_PREF_SILENTAFTER", 0);

			// Alleen nummerieke karakters toestaan
			EditText et = preference.getEditText();
			et.setFilters(new InputFilter[] { filter1234567890 });

			// Toon huidige instelling
			preference.setText(String.format("%d", iValue));
			UpdateSilentAfterSummary(preference, preference.getText());

			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = number entered
					int iValue = 0;
					if (newValue.toString().length() > 0) {
						try {
							iValue = Integer.parseInt(newValue.toString());
						} catch (NumberFormatException e) {
							return false;
						}
					}
					UpdateSilentAfterSummary(preference, String.format("%d", iValue));
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_SILENTAFTER", iValue);
					editor.commit();
					return true;
				}
			});
		}
	}

	// Initialiseer de instelling voor de pauze
	private void InitSilentBreakPref() {

		// Pas box 
		EditTextPreference preference = (EditTextPreference) findPreference("HW_PREF_SILENTBREAK_STRING");
		if (preference != null) {
			// Lees de huidige instellingen
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Unlike the before and after values, the break value defaults to 5.
			int  iValue = prefs.getInt("HW_PREF_SILENTBREAK", 5);

			// Alleen nummerieke karakters toestaan, niet beginnen met 0
			editTextSilentBreak = preference.getEditText();
			// This is the only field given the filter that refuses a leading zero.
			editTextSilentBreak.setFilters(new InputFilter[] { filter1234567890_silentbreak });

			// Toon huidige instelling
			preference.setText(String.format("%d", iValue));
			UpdateSilentBreakSummary(preference, preference.getText());

			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = number entered
					int iValue = 0;
					// Same parsing as the before value, so an empty field still stores 0 even
					// though the filter blocks a typed leading 0.
					if (newValue.toString().length() > 0) {
						try {
							iValue = Integer.parseInt(newValue.toString());
						} catch (NumberFormatException e) {
							return false;
						}
					}
					UpdateSilentBreakSummary(preference, String.format("%d", iValue));
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_SILENTBREAK", iValue);
					editor.commit();
					return true;
				}
			});
		}
	}

	// Toon de instelling in de box
	private void UpdateSilentBeforeSummary(Preference preference, String strSelect) {
		// Shared by the initial display and the change listener, so both show the same "[n]"
		// format.
		String strSummary = getString(R.string.prefsumsilentbefore) + " [" + strSelect + "]";
		preference.setSummary(strSummary);
	}	

	// Toon de instelling in de box
	private void UpdateSilentAfterSummary(Preference preference, String strSelect) {
		String strSummary = getString(R.string.prefsumsilentafter) + " [" + strSelect + "]";
		preference.setSummary(strSummary);
	}	

	// Toon de instelling in de box
	private void UpdateSilentBreakSummary(Preference preference, String strSelect) {
		String strSummary = getString(R.string.prefsumsilentbreak) + " [" + strSelect + "]";
		preference.setSummary(strSummary);
	}	

}
