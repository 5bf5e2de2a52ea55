/*
 * Activity that edits widget settings: it builds a preference list from an XML resource, puts a
 * toolbar above it and binds eight start-screen list preferences and one theme preference. Each
 * start-screen binding keeps two keys in the default SharedPreferences. An int key holds the
 * value, and a "_STRING" key is the one the ListPreference shows, because ListPreference works
 * with strings. onResume can tint the list background, and onPause asks HuisWerkMain to reload
 * settings and redraw every widget. onConfigurationChanged applies the saved language again
 * through the context field, which onCreate must set first.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

/**
 * Uses the deprecated PreferenceActivity API, so preferences are found by key with findPreference
 * on the activity itself, after addPreferencesFromResource has run.
 */
public class InstellingenWidgets extends PreferenceActivity
{
	/**
	 * Holds this instance; it is set in onCreate before any use.
	 */
	private Context activity;

	/**
	 * Copies the int under HW_PREF_STARTSCHERM_4X1 into the string ListPreference and shows its
	 * summary. On each change, the chosen string is parsed and stored under the int key. The
	 * listener returns true, so the ListPreference also keeps the string. Example: picking "3"
	 * stores int 3 and sets the summary to label + " [" + option 3 text + "]".
	 */
	private void bindStartScreen4x1()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// 4 is used when the int key has never been written.
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_4X1", 4);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_4X1_STRING");
		// Locale.US keeps the digits ASCII whatever the device locale, so the string matches the
		// list's entry values and parses back with Integer.parseInt.
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The entry values must be integer strings; anything else makes parseInt throw
				// NumberFormatException.
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_4X1", intValue);
				// commit writes synchronously on the UI thread, so the int is stored by the time
				// the summary is updated and the listener returns.
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * Same pattern as bindStartScreen4x1, for the HW_PREF_STARTSCHERM_4X2 pair with default 4.
	 */
	private void bindStartScreen4x2()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_4X2", 4);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_4X2_STRING");
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_4X2", intValue);
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * Same pattern for the HW_PREF_STARTSCHERM_4X4 pair with default 4.
	 */
	private void bindStartScreen4x4()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_4X4", 4);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_4X4_STRING");
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_4X4", intValue);
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * Same pattern for the HW_PREF_STARTSCHERM_4X1HW pair, but the default is 1, not 4.
	 */
	private void bindStartScreen4x1Hw()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_4X1HW", 1);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_4X1HW_STRING");
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_4X1HW", intValue);
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * Same pattern for the HW_PREF_STARTSCHERM_4X2HW pair with default 1.
	 */
	private void bindStartScreen4x2Hw()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_4X2HW", 1);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_4X2HW_STRING");
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_4X2HW", intValue);
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * Same pattern for the HW_PREF_STARTSCHERM_4X4HW pair with default 1.
	 */
	private void bindStartScreen4x4Hw()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_4X4HW", 1);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_4X4HW_STRING");
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_4X4HW", intValue);
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * Despite the method name, this binds the HW_PREF_STARTSCHERM_2X2HW keys, with default 1.
	 */
	private void bindStartScreen2x2()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_2X2HW", 1);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_2X2HW_STRING");
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_2X2HW", intValue);
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * Binds the HW_PREF_STARTSCHERM_2X4HW keys, with default 1.
	 */
	private void bindStartScreen2x4()
	{
		// Get the preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int initialVal = prefs.getInt("HW_PREF_STARTSCHERM_2X4HW", 1);
		ListPreference pref = (ListPreference) this.findPreference("HW_PREF_STARTSCHERM_2X4HW_STRING");
		pref.setValue(String.format(Locale.US, "%d", initialVal));
		updateWidgetSummary(pref, getString(StringResourceIds.startScreenLabel), initialVal);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int intValue = Integer.parseInt(newValue.toString());
				// Get the data.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Store the new value.
				editor.putInt("HW_PREF_STARTSCHERM_2X4HW", intValue);
				editor.commit();
				updateWidgetSummary(preference, getString(StringResourceIds.startScreenLabel), intValue);
				return true;
			}
		});
	}

	/**
	 * The theme is kept as a string under the same key as its ListPreference, so it needs no int
	 * copy. The listener only refreshes the summary, and returning true lets the preference save
	 * the value itself.
	 */
	private void bindThemePreference()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// "2" is the value shown when no theme has been stored yet.
		String initialVal = prefs.getString("HW_PREF_THEME_WIDGET", "2");

		Preference pref = (ListPreference) this.findPreference("HW_PREF_THEME_WIDGET");
		updateThemeSummary(pref, initialVal);

		if (pref != null)
		{
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					String stringValue = newValue.toString();
					
					updateThemeSummary(preference, stringValue);
					
					return true;
				}
			});
		}
	}

	/**
	 * Builds "label [option]" from the int value. Only 0, 1, 3 and 4 have option text, so any
	 * other value, such as 2, gives "label []".
	 */
	private void updateWidgetSummary(Preference preference, String prefName, int initialVal)
	{
		String summaryString = prefName + " [";
		switch (initialVal)
		{
		case 0:
			summaryString += getString(StringResourceIds.startScreenOption0);
			break;
		case 1:
			summaryString += getString(StringResourceIds.startScreenOption1);
			break;
		case 3:
			summaryString += getString(StringResourceIds.startScreenOption3);
			break;
		case 4:
			summaryString += getString(StringResourceIds.startScreenOption4);
			break;
		}
		summaryString += "]";

		preference.setSummary(summaryString);
	}

	/**
	 * compareTo returning 0 means the strings are equal. Only "0", "1" and "2" map to a label; any
	 * other value leaves the summary as "?".
	 */
	private void updateThemeSummary(Preference preference, String themeVal)
	{
		String summaryString = "?";

		if (themeVal.compareTo("0") == 0)
		{
			summaryString = getString(StringResourceIds.themeOption0);
		}
		else if (themeVal.compareTo("1") == 0)
		{
			summaryString = getString(StringResourceIds.themeOption1);
		}
		else if (themeVal.compareTo("2") == 0)
		{
			summaryString = getString(StringResourceIds.themeOption2);
		}

		preference.setSummary(summaryString);
	}

	/**
	 * Reads the saved language code and, if there is one, makes it both the JVM default locale and
	 * the locale of the given context's resources. Later getString calls on that context then use
	 * it. Example: "nl" becomes new Locale("nl").
	 */
	private void applyLanguage(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String locale = prefs.getString("HW_PREF_LANGUAGE", "");
		Log.e("------> HOMEWORK SETTINGS locale from preferences = ", locale);

		Configuration config = context.getResources().getConfiguration();
		Log.e("------> HOMEWORK SETTINGS current locale = ", Locale.getDefault().getLanguage());

		// An empty or missing value keeps the system locale unchanged.
		if (locale.length() > 0)
		{
			Log.e("------> HOMEWORK SETTINGS setLocale = ", locale);
			Locale myLocale = new Locale(locale);
			Locale.setDefault(myLocale);
			config.locale = myLocale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// A configuration change brings back the system locale, so the saved language is applied
		// again. This relies on the field set in onCreate.
		applyLanguage(InstellingenWidgets.this.activity);
	}

	@SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme has to be set before super.onCreate, so the views are created with it.
    HomeWorkUtils.applyTheme(this);
    super.onCreate(savedInstanceState);
    // The preference hierarchy must be loaded before the bind calls below, or findPreference finds
    // nothing.
    addPreferencesFromResource(PrefXmlRes.widgetPreferences);

    // Stores this activity in the field used by onConfigurationChanged and by the toolbar colour
    // calls below.
    InstellingenWidgets.this.activity = this;

    // Get the linear layout that contains all the content.
    ViewGroup contentParent = (LinearLayout) this.findViewById(android.R.id.list).getParent().getParent().getParent();

    // The ancestor three levels above the list must be a LinearLayout for the cast above. The
    // toolbar is added only when that ancestor exists.
    if (contentParent != null)
    {
      // Inflate the toolbar.
      Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(LayoutRes.toolbarLayout, contentParent, false);
      // Set toolbar title
      bar.setTitle(StringResourceIds.toolbarTitle);
      // Resources.getColor without a theme is deprecated, which the annotation on onCreate
      // suppresses.
      bar.setTitleTextColor(this.getResources().getColor(ColorRes.toolbarTitleColor));
      // Set toolbar background color.
      bar.setBackgroundColor(HomeWorkUtils.getActionBarColor(InstellingenWidgets.this.activity));

      // Set status bar color.
      Window window = this.getWindow();
      // The status bar gets a darker shade of the toolbar colour taken from the same helper.
      window.setStatusBarColor(HomeWorkUtils.getDarkerActionBarColor(InstellingenWidgets.this.activity));

      // Index 0 puts the toolbar above the preference list in the vertical layout.
      contentParent.addView(bar, 0);

      bar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The toolbar's navigation button just closes this screen.
          finish();
        }
      });
    }

    // Each binding reads and writes only its own keys, so the order of these calls does not
    // matter.
    bindStartScreen4x1();
    bindStartScreen4x2();
    bindStartScreen4x4();

    bindStartScreen4x1Hw();
    bindStartScreen4x2Hw();
    bindStartScreen4x4Hw();

    bindStartScreen2x2();
    bindStartScreen2x4();

    // Binds the theme preference last.
    bindThemePreference();
  }

	@Override
	public void onDestroy()
	{
		// Only calls the superclass; there is no cleanup of its own.
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Runs every time the screen loses focus, so settings changed here reach the rest of the
		// app and the widgets without a separate save step.
		HuisWerkMain.requestPrefsAndRingerRefresh(this.getApplicationContext());

		// Refresh all widgets.
		HuisWerkMain.refreshAllWidgets(this.getApplicationContext());
	}

	@SuppressWarnings("deprecation")
  @Override
  public void onResume()
  {
    // Get the data.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // The background colour is applied only when HW_PREF_USE_BACKGROUND is true. Both keys fall
    // back to the defaults shown here when they are absent.
    boolean useBack = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
    int color = prefs.getInt("HW_PREF_BACKGROUND", -3355529);

    if (useBack)
    {
    	// A cache colour hint of 0 turns off the list's scroll-cache fill, so the solid default
    	// colour is not drawn over the custom background while scrolling.
    	getListView().setCacheColorHint(0);
    	getListView().setBackgroundColor(color);
    }
    else
    {
    	// Colour 0 is fully transparent, which removes any background set during an earlier
    	// resume.
    	getListView().setBackgroundColor(0);
    }
        
    // The background is set before super.onResume, so the list already has its colour when the
    // screen resumes.
    super.onResume();
  }
}
