/*
 * Shows the general settings screen from an XML preference resource and keeps each entry's summary
 * in step with its stored value. onCreate loads the screen, then five init methods each read the
 * current value from the default SharedPreferences, show it, and attach a change listener. App
 * mode and start screen are list preferences whose string value is mirrored into a separate int
 * key. The language choice is saved under its own key and applied to the process locale. Language
 * and theme changes restart this activity, and on pause HuisWerkMain refreshes alarms and widgets
 * so they use the new settings.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class InstellingenAlgemeen extends PreferenceActivity
{
	/**
	 * Set to this activity in onCreate; the listeners and onConfigurationChanged use it to reach
	 * resources and to build the restart Intent.
	 */
	private static Context myContext;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{  
		// Runs before super.onCreate, because an activity theme only takes effect if it is set
		// before the window and views are built.
		HwUtl.setPrefTheme(this);
	
		super.onCreate(savedInstanceState);
		
		// Must come before the init calls, which look up preferences by key with findPreference.
		addPreferencesFromResource(R.xml.instellingenalgemeen);

		myContext = this;
		
		InitStartSchermPref();
		InitAppModePref();
		InitLanguagePref();
		InitSchoolUrlPref();
		InitThemePref();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Called on every pause, so anything changed on this screen reaches alarms and widgets
		// even without a restart.
		HuisWerkMain.UpdateSilentAlarms(getApplicationContext());
        HuisWerkMain.UpdateWidgets(getApplicationContext());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);

	    // Reapplies the stored language after a configuration change, because the new
	    // configuration carries the system locale.
	    setLocale(myContext);
	}

	@SuppressWarnings("deprecation")
	private void setLocale(Context ctxt)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
		
		Log.e("------> HOMEWORK SETTINGS locale from preferences = ", strLocale);
		
		Configuration config = ctxt.getResources().getConfiguration();

		String strCurrentLocale = Locale.getDefault().getLanguage();
		
		Log.e("------> HOMEWORK SETTINGS current locale = ", strCurrentLocale);
	    
		// An empty stored value means device default, so the configuration is left as it is; for
		// example "nl" becomes new Locale("nl") and is set both as JVM default and on the
		// resources.
		if (strLocale.length() > 0)
		{
			Log.e("------> HOMEWORK SETTINGS setLocale = ", strLocale);
			
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
	    
			config.locale = locale;
			
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());			
		}
	}
	
	private void InitAppModePref()
	{
		// Get current preference		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The int key defaults to 1 when unset; the list works on strings, so the number is
		// formatted, e.g. 1 to "1", to select the matching entry value.
		int iSelect = prefs.getInt("HW_PREF_APPMODE", 1);
		
        final ListPreference preference = (ListPreference)findPreference("HW_PREF_APPMODE_STRING");
        preference.setValue(String.format("%d",iSelect));
		
		UpdateAppModeSummary(preference, iSelect);
		
		if (preference != null)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		  		{ 
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						// newValue is the list's string entry value, e.g. "2" becomes 2 and is
						// written under the int key that the rest of the app reads; commit writes
						// synchronously.
						int iSelect = Integer.parseInt(newValue.toString());
		  			
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("HW_PREF_APPMODE", iSelect);
				        editor.commit();			        
				        
				        UpdateAppModeSummary(preference, iSelect);
				                      
						// Returning true lets the ListPreference also persist the string under its
						// own key.
						return true;
		  	        }
		  		}); 
		}		
	}
	
	private void InitStartSchermPref()
	{
		// Get current preference
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Defaults to 0 when unset, shown by UpdateStartSchermSummary as the main menu label.
		int iSelect = prefs.getInt("HW_PREF_STARTSCHERM", 0);
		
        final ListPreference preference = (ListPreference)findPreference("HW_PREF_STARTSCHERM_STRING");
        preference.setValue(String.format("%d",iSelect));
				
		UpdateStartSchermSummary(preference, getString(R.string.labelstartscherm), iSelect);
		
		if (preference != null)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		  		{ 
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						// Same string-to-int mirroring as app mode, into HW_PREF_STARTSCHERM.
						int iSelect = Integer.parseInt(newValue.toString());
		  			
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("HW_PREF_STARTSCHERM", iSelect);
				        editor.commit();			        
				        
				        UpdateStartSchermSummary(preference,  getString(R.string.labelstartscherm), iSelect);
				                      
						return true;
		  	        }
		  		}); 
		}		
	}
	
	private void InitLanguagePref()
	{
		// Get current preference
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The stored value "" stands for device default, while the list's entry value for that
		// choice is "xxx", so the stored value is translated before selecting.
		String	strTmp = prefs.getString("HW_PREF_LANGUAGE", "");
		if (strTmp.equalsIgnoreCase(""))
			strTmp = "xxx";
		
        final ListPreference preference = (ListPreference)findPreference("HW_PREF_LANGUAGE_STRING");
        preference.setValue(strTmp);
		
		// getEntry gives the displayed label of the selected value, so the initial summary comes
		// from the list's own entries rather than UpdateLanguageSummary.
		preference.setSummary(preference.getEntry());
		
		// Set title from language configuration resource
		if (getString(R.string.preftitlelanguage).toString().compareToIgnoreCase("LANGUAGE") != 0)
			preference.setTitle(getString(R.string.preftitlelanguage) + " (Language)");
		
		if (preference != null)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		  		{ 
					@SuppressWarnings("deprecation")
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						String strOldLocale = prefs.getString("HW_PREF_LANGUAGE", "");
						// Falls back to "en" when no system language has been stored.
						String strCurrentDeviceLocale = prefs.getString("HW_PREF_LANGUAGE_SYSTEM", "en");
						
						String strNewLocale = newValue.toString();
						
						// Reverse of the mapping in the init: "xxx" is stored as "", meaning
						// device default.
						if (strNewLocale.equalsIgnoreCase("xxx"))
							strNewLocale = "";
						
						UpdateLanguageSummary(preference,  strNewLocale);
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("HW_PREF_LANGUAGE", strNewLocale);
				        editor.commit();
				        
				        // Case-insensitive comparison, so only a real change triggers a locale
				        // update and restart.
				        if (strOldLocale.equalsIgnoreCase(strNewLocale) == false)
				        {      
							Log.e("------> HOMEWORK SETTINGS locale changed ", "-");
							
							Configuration config = myContext.getResources().getConfiguration();

							// Device default is applied from the stored system language, not from
							// Locale.getDefault(), which may still hold an earlier explicit
							// choice.
							if (strNewLocale.equalsIgnoreCase(""))
							{
								Log.e("------> HOMEWORK SETTINGS updating activity locale to device default: ", strCurrentDeviceLocale);
								
								Locale locale = new Locale(strCurrentDeviceLocale);
								Locale.setDefault(locale);
						    
								config.locale = locale;
								
								myContext.getResources().updateConfiguration(config, myContext.getResources().getDisplayMetrics());
							}
							else
							{
								Log.e("------> HOMEWORK SETTINGS updating activity locale to ", strNewLocale);
								
								Locale locale = new Locale(strNewLocale);
								Locale.setDefault(locale);
						    
								config.locale = locale;
								
								myContext.getResources().updateConfiguration(config, myContext.getResources().getDisplayMetrics());
							}
							
							Log.e("------> HOMEWORK SETTINGS restarting activity ", "-");
	
							// The current screen is finished and a fresh instance started so every
							// title and summary is rebuilt with the new resources.
							finish();
							Intent myIntent = new Intent(myContext, InstellingenAlgemeen.class);
							startActivity(myIntent);
				        }
				        
						return true;
		  	        }
		  		}); 
		}		
	}
	
	private void InitSchoolUrlPref()
	{
		// Get current preference
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The summary shows the raw stored URL, empty when unset.
		String strUrl = prefs.getString("HW_PREF_SCHOOL_URL", "");
		
        EditTextPreference preference = (EditTextPreference)findPreference("HW_PREF_SCHOOL_URL");
        
		preference.setSummary(strUrl);
		
		if (preference != null)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		  		{ 
					// Only the summary is updated here; returning true lets EditTextPreference
					// persist the text under HW_PREF_SCHOOL_URL, the same key read in
					// InitSchoolUrlPref.
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						String strUrl = newValue.toString();
							        
				        preference.setSummary(strUrl);
				                      
						return true;
		  	        }
		  		}); 
		}		
	}
	
	private void InitThemePref()
	{
		// Get current preference
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Theme codes are strings "0" to "3", default "0", stored directly under the list's own
		// key, so no mirroring is needed.
		String strTheme = prefs.getString("HW_PREF_THEME", "0");
		
        final ListPreference preference = (ListPreference)findPreference("HW_PREF_THEME");
		
		UpdateThemeSummary(preference, strTheme);
		
		if (preference != null)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		  		{ 
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// The listener runs before the new value is persisted, so this still reads
						// the previous theme.
						String strOldTheme = prefs.getString("HW_PREF_THEME", "0");
						
						String strTheme = newValue.toString();
						
						UpdateThemeSummary(preference,  strTheme);
						
				        if (strOldTheme.equalsIgnoreCase(strTheme) == false)
				        {      
							Log.e("------> HOMEWORK SETTINGS restarting activity ", "-");
	
							// The restarted instance runs onCreate again, which applies the theme
							// before building its views.
							finish();
							Intent myIntent = new Intent(myContext, InstellingenAlgemeen.class);
							startActivity(myIntent);
				        }
				        
						return true;
		  	        }
		  		}); 
		}		
	}

	/**
	 * Builds base + " [" + label + "]", e.g. iSelect 3 gives the labelstartscherm text followed by
	 * " [" + dag text + "]"; 5 gives "[-]" and values outside 0..5 give empty brackets.
	 */
	private void UpdateStartSchermSummary(Preference preference, String strSumBase, int iSelect)
	{
		String strSummary = strSumBase + " [";
		switch (iSelect)
		{
		case 0: strSummary += getString(R.string.mainmenu); break;
		case 1: strSummary += getString(R.string.rooster_menu_huiswerk); break; 
		case 2: strSummary += getString(R.string.toets); break;
		case 3: strSummary += getString(R.string.dag); break;
		case 4: strSummary += getString(R.string.week); break;
		case 5: strSummary += "-"; break;
		}
		
		strSummary += "]";
		
		preference.setSummary(strSummary);
	}
	
	/**
	 * Only codes 1 and 2 have labels; any other code yields "[]" after the fixed summary text.
	 */
	private void UpdateAppModeSummary(Preference preference, int iSelect)
	{
		String strSummary = getString(R.string.prefsumappmode) + " [";
		switch (iSelect)
		{
		case 1: strSummary += getString(R.string.student); break;
		case 2: strSummary += getString(R.string.docent); break; 
		}
		
		strSummary += "]";
		
		preference.setSummary(strSummary);
	}
	
	/**
	 * Maps a stored language code to its localized name; "" is device default and any code not
	 * listed shows "?". "iw" is the code Java's Locale uses for Hebrew.
	 */
	private void UpdateLanguageSummary(Preference preference, String strSelect)
	{
		if (strSelect.compareTo("") == 0)
			preference.setSummary(getString(R.string.languagedevicedefault));
		else if (strSelect.compareTo("ar") == 0)
			preference.setSummary(getString(R.string.languagearabic)); 
		else if (strSelect.compareTo("da") == 0)
			preference.setSummary(getString(R.string.languagedanish));						
		else if (strSelect.compareTo("de") == 0)
			preference.setSummary(getString(R.string.languagegerman)); 
		else if (strSelect.compareTo("en") == 0)
			preference.setSummary(getString(R.string.languageenglish)); 
		else if (strSelect.compareTo("fr") == 0)
			preference.setSummary(getString(R.string.languagefrench)); 
		else if (strSelect.compareTo("es") == 0)
			preference.setSummary(getString(R.string.languagespanish)); 
		else if (strSelect.compareTo("hu") == 0)
			preference.setSummary(getString(R.string.languagehungarian)); 
		else if (strSelect.compareTo("iw") == 0)
			preference.setSummary(getString(R.string.languagehebrew)); 
		else if (strSelect.compareTo("it") == 0)
			preference.setSummary(getString(R.string.languageitalian)); 
		else if (strSelect.compareTo("kk") == 0)
			preference.setSummary(getString(R.string.languagekazakh)); 
		else if (strSelect.compareTo("nl") == 0)
			preference.setSummary(getString(R.string.languagedutch)); 
		else if (strSelect.compareTo("pt") == 0)
			preference.setSummary(getString(R.string.languageportugees)); 
		else if (strSelect.compareTo("pl") == 0)
			preference.setSummary(getString(R.string.languagepolish)); 
		else if (strSelect.compareTo("ru") == 0)
			preference.setSummary(getString(R.string.languagerussian)); 
		else if (strSelect.compareTo("tr") == 0)
			preference.setSummary(getString(R.string.languageturkisch));
		else if (strSelect.compareTo("uk") == 0)
			preference.setSummary(getString(R.string.languageukrain));
		else if (strSelect.compareTo("zh") == 0)
			preference.setSummary(getString(R.string.languagechinese));
		else if (strSelect.compareTo("no") == 0)
			preference.setSummary(getString(R.string.languagenorwegian));
		else
			preference.setSummary("?");
	}
	
	/**
	 * Maps a theme code to its label; anything outside "0" to "3" shows "?".
	 */
	private void UpdateThemeSummary(Preference preference, String strSelect)
	{
		if (strSelect.compareTo("0") == 0)
			preference.setSummary(getString(R.string.themedevicedefault));
		else if (strSelect.compareTo("1") == 0)
			preference.setSummary(getString(R.string.themelight));
		else if (strSelect.compareTo("2") == 0)
			preference.setSummary(getString(R.string.themeblack));
		else if (strSelect.compareTo("3") == 0)
			preference.setSummary(getString(R.string.themewallpaper));
		else
			preference.setSummary("?");
	}
}
