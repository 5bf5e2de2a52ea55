package alsavia.huiswerk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

/**
 * Settings for the screen that opens when a home screen widget is touched, with one list per
 * widget size, plus the widget theme. Each list edits a _STRING preference, while the int read
 * back at start is stored under the key without that suffix.
 */
public class InstellingenWidgets extends PreferenceActivity {

	/**
	 * Set in onCreate and used by onConfigurationChanged to reapply the stored language.
	 */
	private static Context myContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the theme of this activity according to the preference value
		HwUtl.setPrefTheme(this);
		// HwUtl.setPrefTheme runs before this call so the theme is in place when the window is
		// created.
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.instellingenwidgets);
		myContext = this;

		// Initialiseer de widgets schermen
		InitStartScherm4x1Pref();
		InitStartScherm4x2Pref();
		InitStartScherm4x4Pref();
		InitStartScherm4x1hwPref();
		InitStartScherm4x2hwPref();
		InitStartScherm4x4hwPref();
		InitStartScherm2x2hwPref();
		InitStartScherm2x4hwPref();
		InitThemeWidgetPref();
	}

	@Override
	public void onPause() { 
		// The listeners commit at once, so rescheduling silent alarms and refreshing widgets here
		// applies new start screens and the theme as soon as the screen is left. This runs on
		// every pause.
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
		// A configuration change can reset the locale of the resources, so the language stored in
		// HW_PREF_LANGUAGE is applied again.
		super.onConfigurationChanged(newConfig);

		// Set the new locale
		setLocale(myContext);
	}

	private void setLocale(Context ctxt) {

		// Get locale from preference
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
		Log.e("------> HOMEWORK SETTINGS locale from preferences = ", strLocale);

		// Set locale
		Configuration config = ctxt.getResources().getConfiguration();
		String strCurrentLocale = Locale.getDefault().getLanguage();
		Log.e("------> HOMEWORK SETTINGS current locale = ", strCurrentLocale);
		// An empty HW_PREF_LANGUAGE leaves the system locale untouched. Otherwise the JVM default
		// and this context's resources both switch to the stored language.
		if (strLocale.length() > 0) {
			Log.e("------> HOMEWORK SETTINGS setLocale = ", strLocale);
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm4x1Pref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to index 4, which UpdateStartSchermSummary shows as R.string.week. The three
		// non-HW widgets share this default.
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_4X1", 4);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_4X1_STRING");
		// The int is written back as its decimal string so the list opens with the stored entry
		// selected. This relies on the list's entry values being the indexes as decimal strings.
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// newValue is the chosen entry value, parsed as a decimal index. The int goes
					// under the unsuffixed key that this screen reads at start. The string under
					// _STRING is kept by the preference itself, because the listener returns true.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_4X1", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm4x2Pref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_4X2", 4);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_4X2_STRING");
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_4X2", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm4x4Pref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_4X4", 4);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_4X4_STRING");
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_4X4", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm4x1hwPref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The HW widgets default to index 1, shown as R.string.rooster_menu_huiswerk, unlike the
		// default of 4 used by the other widgets.
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_4X1HW", 1);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_4X1HW_STRING");
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_4X1HW", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm4x2hwPref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_4X2HW", 1);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_4X2HW_STRING");
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_4X2HW", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm4x4hwPref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_4X4HW", 1);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_4X4HW_STRING");
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_4X4HW", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm2x2hwPref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_2X2HW", 1);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_2X2HW_STRING");
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_2X2HW", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het scherm te tonen bij aanraken van de widget
	private void InitStartScherm2x4hwPref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int  iSelect = prefs.getInt("HW_PREF_STARTSCHERM_2X4HW", 1);

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_STARTSCHERM_2X4HW_STRING");
		preference.setValue(String.format("%d", iSelect));
		UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// value = index entered
					int iSelect = Integer.parseInt(newValue.toString());
					// Sla op 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("HW_PREF_STARTSCHERM_2X4HW", iSelect);
					editor.commit();
					// Toon huidige instelling
					UpdateStartSchermSummary(preference, getString(R.string.prefsumontouch), iSelect);
					return true;
				}
			});
		}
	}

	// Initialiseer de lijst voor het thema van de widgets
	private void InitThemeWidgetPref() {
		// Lees de huidige instellingen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Unlike the start screens, the theme is stored only as a string, under the same key the
		// ListPreference uses. The preference therefore saves the choice itself, and this listener
		// only refreshes the summary. The default "2" is summarised as R.string.themeblack.
		String  strTheme = prefs.getString("HW_PREF_THEME_WIDGET", "2");

		// Pas list 
		ListPreference preference = (ListPreference) findPreference("HW_PREF_THEME_WIDGET");
		UpdateThemeSummary(preference, strTheme);

		if (preference != null) {
			// Callback voor wijziging
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Gewijzigd
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Value = selection
					String strTheme = newValue.toString();
					// Toon huidige instelling
					UpdateThemeSummary(preference, strTheme);
					// Returning true lets the ListPreference save newValue. Returning false would
					// discard the selection.
					return true;
				}
			});
		}
	}

	// Toon de instelling in de tekst
	private void UpdateStartSchermSummary(Preference preference, String strSumBase, int iSelect) {
		// Index to label: 0 mainmenu, 1 rooster_menu_huiswerk, 2 toets, 3 dag, 4 week, 5 a dash.
		// Any other value leaves the brackets empty, e.g. the prefsumontouch text followed by "
		// []".
		String strSummary = strSumBase + " [";
		switch (iSelect) {
		case 0:	strSummary += getString(R.string.mainmenu);
				break;
		case 1:	strSummary += getString(R.string.rooster_menu_huiswerk);
				break;
		case 2: strSummary += getString(R.string.toets);
				break;
		case 3: strSummary += getString(R.string.dag);
				break;
		case 4: strSummary += getString(R.string.week);
				break;
		case 5: strSummary += "-";
		}
		strSummary += "]";
		preference.setSummary(strSummary);
	}

	// Toon de instelling in de tekst
	private void UpdateThemeSummary(Preference preference, String strSelect) {
		// compareTo equal to 0 is plain string equality. "0" shows the device default, "1" light
		// and "2" black, and anything else, including an unexpected stored value, shows "?".
		if (strSelect.compareTo("0") == 0)
			preference.setSummary(getString(R.string.themedevicedefault));
		else if (strSelect.compareTo("1") == 0)
			preference.setSummary(getString(R.string.themelight));
		else if (strSelect.compareTo("2") == 0)
			preference.setSummary(getString(R.string.themeblack));
		else
			preference.setSummary("?");
	}	

}
