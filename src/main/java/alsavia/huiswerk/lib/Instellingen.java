/*
 * Shows a preference screen loaded from PrefXmlRes.settings, with an inflated toolbar placed above
 * the list and a list background taken from stored preferences. onCreate records the stored
 * language and theme in static fields and the action bar color in a field. Each onResume compares
 * the current stored values with those records and finishes and relaunches the activity when any
 * differ, so the screen is rebuilt in the new look. onPause passes appContext to
 * HomeWorkUtils.init and asks HuisWerkMain to refresh preferences, ringer and widgets, and
 * onConfigurationChanged reapplies the stored language.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class Instellingen extends PreferenceActivity {
	/**
	 * Set in onCreate and again in onResume, so it is non-null by the time onPause passes it to
	 * HomeWorkUtils.init.
	 */
	public static Context appContext = null;

	/**
	 * Language recorded at onCreate; onResume treats any difference from the current stored value
	 * as a reason to relaunch.
	 */
	private static String languagePref = "";
	private static String themePref = "";
	/**
	 * Action bar color at creation time, compared against the current color in onResume.
	 */
	private int toolbarColor = 0;
	private Context activity = null;

	private void applyLocale(Context context) {
		// fetch the language for this activity
		String specificLanguage = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("HW_PREF_LANGUAGE", "");
		// get the resources for this context
		Configuration config = context.getResources().getConfiguration();
		// read the current default language
		String systemLanguage = Locale.getDefault().getLanguage();
		// An empty stored language leaves the current locale untouched; otherwise, for example,
		// "nl" becomes the JVM default locale and the resources configuration of the given
		// context.
		if( specificLanguage.length() > 0 ) {
			Locale locale = new Locale(specificLanguage);
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// apply our requested locale
		applyLocale(activity);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the views created afterwards use it.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(PrefXmlRes.settings);

		activity = this;
		toolbarColor = HomeWorkUtils.getActionBarColor(this);
		// Climbs three parents up from the list view; the cast requires that ancestor to be a
		// LinearLayout or a ClassCastException is thrown.
		ViewGroup root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		if( root != null ) {
			Toolbar tb = (Toolbar) LayoutInflater.from(this).inflate(LayoutRes.toolbarLayout, root, false);
			tb.setTitle(StringResourceIds.settingsTitle);
			tb.setTitleTextColor(getResources().getColor(ColorRes.toolbarText));
			tb.setBackgroundColor(HomeWorkUtils.getActionBarColor(activity));
			getWindow().setStatusBarColor(HomeWorkUtils.getDarkerActionBarColor(activity));
			// Index 0 puts the toolbar above the list inside that layout.
			root.addView(tb, 0);
			tb.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		appContext = getApplicationContext();

		// The defaults "" and "1" must match those read in onResume, otherwise an unset preference
		// would look like a change and relaunch the screen.
		languagePref = prefs.getString("HW_PREF_LANGUAGE", "");
		themePref = prefs.getString("HW_PREF_THEME", "1");
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onPause() {
		super.onPause();

		HomeWorkUtils.init(appContext);
		HuisWerkMain.requestPrefsAndRingerRefresh(getApplicationContext());
		HuisWerkMain.refreshAllWidgets(getApplicationContext());
	}



	@Override
	public void onResume() {
		appContext = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
		// The opaque ARGB default only matters when the background option is on.
		int mBackgroundColor = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
		int currentActionBarColor = HomeWorkUtils.getActionBarColor(getApplicationContext());
		if (useBackground) {
			// A cache color hint of 0 keeps the list from drawing its default hint color over the
			// custom background while scrolling.
			getListView().setCacheColorHint(0);
			getListView().setBackgroundColor(mBackgroundColor);
		} else {
			getListView().setBackgroundColor(0);
		}

		String currentLanguage = prefs.getString("HW_PREF_LANGUAGE", "");
		String currentTheme = prefs.getString("HW_PREF_THEME", "1");
		
		// only restart if language or color or theme changed...
		if (!currentLanguage.equalsIgnoreCase(languagePref)
				|| currentActionBarColor != toolbarColor
				|| !currentTheme.equalsIgnoreCase(themePref)) {
			// super.onResume is still called on this path because the framework requires it even
			// when the activity is about to finish.
			super.onResume();
			finish();
			Intent i = new Intent(this, Instellingen.class);
			startActivity(i);
		} else {
			super.onResume();
		}
	}
}
