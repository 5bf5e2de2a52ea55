/*
 * Shows the general settings screen loaded from PrefXmlRes.settingsGeneral, with a toolbar and
 * list background set up the same way as the main settings screen. After the layout is built,
 * onCreate runs a series of setup methods. Each one looks up a preference by key, sets its shown
 * value or summary from SharedPreferences, and installs a change listener. The list preferences
 * whose keys end in _STRING only hold text; their listeners parse the chosen value and write it
 * under a separate key that the rest of the code reads. Changes that alter appearance (language,
 * theme, colors, background toggle) finish and relaunch the activity through the static activity
 * reference. onPause notifies HuisWerkMain so preferences and widgets are refreshed.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class InstellingenAlgemeen extends PreferenceActivity {
	/**
	 * Points at the live instance and is used by listeners and applyLocale; set in onCreate and
	 * cleared in onDestroy.
	 */
	private static Context activity = null;

	/**
	 * Builds "label [mode name]"; any mode other than 1 or 2 gives "label []".
	 */
	private void setAppModeSummary(Preference pref, int mode) {
		String summary = this.getString(StringResourceIds.appModeLabel);
		summary += " [";
		switch (mode) {
			case 1:
				summary += this.getString(StringResourceIds.appModeOne);
				break;
			case 2:
				summary += this.getString(StringResourceIds.appModeTwo);
				break;
		}
		summary += "]";
		pref.setSummary(summary);
	}



	/**
	 * Case-sensitive exact matches on stored language codes; "" selects the device-default label
	 * and any unlisted code shows "?".
	 */
	private void setLanguageSummary(Preference pref, String mLanguage) {
		String summary = "";
		if (mLanguage.compareTo("") == 0) {
			summary = this.getString(StringResourceIds.languageDefault );
		} else if (mLanguage.compareTo("ar") == 0) {
			summary = this.getString(StringResourceIds.languageArabic );
		} else if (mLanguage.compareTo("da") == 0) {
			summary = this.getString(StringResourceIds.languageDanish );
		} else if (mLanguage.compareTo("de") == 0) {
			summary = this.getString(StringResourceIds.languageGerman );
		} else if (mLanguage.compareTo("en") == 0) {
			summary = this.getString(StringResourceIds.languageEnglish );
		} else if (mLanguage.compareTo("fr") == 0) {
			summary = this.getString(StringResourceIds.languageFrench );
		} else if (mLanguage.compareTo("es") == 0) {
			summary = this.getString(StringResourceIds.languageSpanish );
		} else if (mLanguage.compareTo("hu") == 0) {
			summary = this.getString(StringResourceIds.languageHungarian );
		} else if (mLanguage.compareTo("iw") == 0) {
			summary = this.getString(StringResourceIds.languageHebrew );
		} else if (mLanguage.compareTo("it") == 0) {
			summary = this.getString(StringResourceIds.languageItalian );
		} else if (mLanguage.compareTo("kk") == 0) {
			summary = this.getString(StringResourceIds.languageKazakh );
		} else if (mLanguage.compareTo("nl") == 0) {
			summary = this.getString(StringResourceIds.languageDutch );
		} else if (mLanguage.compareTo("pt") == 0) {
			summary = this.getString(StringResourceIds.languagePortuguese );
		} else if (mLanguage.compareTo("pl") == 0) {
			summary = this.getString(StringResourceIds.languagePolish );
		} else if (mLanguage.compareTo("ru") == 0) {
			summary = this.getString(StringResourceIds.languageRussian );
		} else if (mLanguage.compareTo("tr") == 0) {
			summary = this.getString(StringResourceIds.languageTurkish );
		} else if (mLanguage.compareTo("uk") == 0) {
			summary = this.getString(StringResourceIds.languageUkrainian );
		} else if (mLanguage.compareTo("zh") == 0) {
			summary = this.getString(StringResourceIds.languageChinese );
		} else if (mLanguage.compareTo("no") == 0) {
			summary = this.getString(StringResourceIds.languageNorwegian );
		} else {
			summary = "?";
		}
		pref.setSummary(summary);
	}



	/**
	 * Appends the screen name in brackets to the given label; values other than 0, 1, 3 and 4
	 * leave the brackets empty.
	 */
	private void setStartScreenSummary(Preference pref, String stringLabel, int screen) {
		stringLabel += " [";
		switch (screen) {
		case 0:
			stringLabel += this.getString(StringResourceIds.startScreenZero);
			break;
		case 1:
			stringLabel += this.getString(StringResourceIds.startScreenOne );
			break;
		case 3:
			stringLabel += this.getString(StringResourceIds.startScreenThree );
			break;
		case 4:
			stringLabel += this.getString( StringResourceIds.startScreenFour );
			break;
		}
		stringLabel += "]";
		pref.setSummary(stringLabel);
	}



	/**
	 * Only "1", "2" and "3" have names; anything else shows "?".
	 */
	private void setThemeSummary(Preference pref, String mTheme) {
		String summary = "";
		if (mTheme.compareTo("1") == 0) {
			summary = this.getString(StringResourceIds.themeOne );
		} else if (mTheme.compareTo("2") == 0) {
			summary = this.getString(StringResourceIds.themeTwo );
		} else if (mTheme.compareTo("3") == 0) {
			summary = this.getString(StringResourceIds.themeThree );
		} else {
			summary = "?";
		}
		pref.setSummary(summary);
	}



	private void setupActionBarColorPref() {
		ColorPreference pref = (ColorPreference) findPreference("HW_PREF_ACTIONBAR_COLOR");
		if (pref != null) {
			// Returning true lets the framework store the picked color, and the relaunch redraws
			// the toolbar and status bar with it.
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							finish();
							Intent i = new Intent(activity,
									InstellingenAlgemeen.class);
							startActivity(i);
							return true;
						}
					});
		}
	}



	/**
	 * The chosen mode is stored as an int under HW_PREF_APPMODE, and the list preference only
	 * mirrors it as text. Seeding the list from that int keeps the two in step; for example, mode
	 * 2 becomes "2".
	 */
	private void setupAppModePref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int mAppMode = prefs.getInt("HW_PREF_APPMODE", 1);
		final Preference pref = (ListPreference) findPreference("HW_PREF_APPMODE_STRING");
		((ListPreference) pref).setValue(String.format(Locale.US, "%d", mAppMode));
		setAppModeSummary(pref, mAppMode);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
											  Object newValue) {

				// The list's entry values must be decimal strings, or parseInt throws
				// NumberFormatException.
				int val = Integer.parseInt(newValue.toString());
				// get shared preferences and edit them
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("HW_PREF_APPMODE", val);
				// commit writes synchronously, so the int is saved before the summary updates and
				// the listener returns.
				editor.commit();
				setAppModeSummary(pref, val);
				return true;
			}
		});
	}



	private void setupBackgroundPref() {
		ColorPreference pref = (ColorPreference) findPreference("HW_PREF_BACKGROUND");
		if (pref != null) {
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							finish();
							Intent i = new Intent(activity,
									InstellingenAlgemeen.class);
							startActivity(i);
							return true;
						}
					});
		}
	}



	/**
	 * A stored empty language means "follow the device". The list uses "xxx" for that choice, so
	 * "" is mapped to "xxx" before selecting the list value, and back again when the user changes
	 * it.
	 */
	private void setupLanguagePref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String mLanguage = prefs.getString("HW_PREF_LANGUAGE", "");
		if (mLanguage.equalsIgnoreCase("")) {
			mLanguage = "xxx";
		}

		final Preference pref = (ListPreference) findPreference("HW_PREF_LANGUAGE_STRING");
		((ListPreference) pref).setValue(mLanguage);
		// getEntry reads the label of the value just set; it returns null if that value is not
		// among the list's entry values.
		pref.setSummary(((ListPreference) pref).getEntry());
		String title = this.getString(StringResourceIds.languageTitle);
		// The English word is appended when the localized title differs from "LANGUAGE" ignoring
		// case; for example, a title "Taal" becomes "Taal (Language)".
		if (title.toString().compareToIgnoreCase("LANGUAGE") != 0) {
			pref.setTitle(title + " (Language)"); // in English
		}
		
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// fetch the language for this activity
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Read before the new value is written so the two can be compared below.
				String oldLanguage = prefs.getString("HW_PREF_LANGUAGE", "");
				// fetch the system language
				String systemLanguage = prefs.getString(
						"HW_PREF_LANGUAGE_SYSTEM", "en");

				String val = newValue.toString();

				if (val.equalsIgnoreCase("xxx")) {
					val = "";
				}
				setLanguageSummary(pref, val);
				// edit the shared preferences
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("HW_PREF_LANGUAGE", val);
				editor.commit();

				// if new locale is different restart activity
				if (!oldLanguage.equalsIgnoreCase(val)) {
					Log.e("------> HOMEWORK SETTINGS locale changed ", "-");
					Configuration config = activity.getResources().getConfiguration();
					if (val.equalsIgnoreCase("")) {
						Log.e("------> HOMEWORK SETTINGS updating activity locale to device default: ", systemLanguage);
						Locale locale = new Locale(systemLanguage);
						Locale.setDefault(locale);
						config.locale = locale;
					} else {
						// changing the locale
						Log.e("------> HOMEWORK SETTINGS updating activity locale to ", val);
						Locale locale = new Locale(val);
						Locale.setDefault(locale);
						config.locale = locale;
					}
					// Pushes the chosen locale into this context's resources configuration before
					// the relaunch, so resources resolved through it use the new language.
					activity.getResources().updateConfiguration( config, activity.getResources().getDisplayMetrics());

					Log.e("------> HOMEWORK SETTINGS restarting activity ", "-");
					finish();
					Intent i = new Intent(activity,
							InstellingenAlgemeen.class);
					startActivity(i);
				}
				return true;
			}
		});
	}



	private void setupOldMenuPref() {
		CheckBoxPreference pref = (CheckBoxPreference) findPreference("HW_PREF_USE_OLD_MENU");
		if (pref != null) {
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							// newValue is the checkbox's Boolean, so its text is "true" or
							// "false"; only switching off also resets HW_PREF_SIDEMENU_OPEN, and
							// switching on changes nothing else.
							String val = newValue.toString();
							// when the old menu is switched off, make sure
							// the side menu starts closed
							if (val.compareToIgnoreCase("false") == 0) {
								// get shared preferences and edit them
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("HW_PREF_SIDEMENU_OPEN",	false);
								editor.commit();
							}
							return true;
						}
					});
		}
	}



	/**
	 * The text preference stores itself under the same key when the listener returns true; the
	 * listener only keeps the summary showing the entered URL.
	 */
	private void setupSchoolUrlPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String schoolUrl = prefs.getString("HW_PREF_SCHOOL_URL", "");

		final Preference pref = (EditTextPreference) findPreference("HW_PREF_SCHOOL_URL");
		pref.setSummary(schoolUrl);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String val = newValue.toString();
				pref.setSummary(val);
				return true;
			}
		});
	}



	/**
	 * Same text-mirror pattern as the app mode: the real value is the int HW_PREF_STARTSCHERM,
	 * which defaults to 0.
	 */
	private void setupStartScreenPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int mStartScreen = prefs.getInt("HW_PREF_STARTSCHERM", 0);
		final Preference pref = (ListPreference) findPreference("HW_PREF_STARTSCHERM_STRING");
		((ListPreference) pref).setValue(String.format(Locale.US, "%d", mStartScreen));
		setStartScreenSummary(pref, this.getString(StringResourceIds.startScreenLabel), mStartScreen);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int val = Integer.parseInt(newValue.toString());
				// get shared preferences and edit them
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("HW_PREF_STARTSCHERM", val);
				editor.commit();
				setStartScreenSummary(pref, getString(StringResourceIds.startScreenLabel), val);
				return true;
			}
		});
	}



	private void setupThemePref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Unlike the _STRING lists, the theme list stores its string directly under HW_PREF_THEME,
		// with the default "1".
		String mTheme = prefs.getString("HW_PREF_THEME", "1");
		Preference pref = (ListPreference) findPreference("HW_PREF_THEME");
		setThemeSummary(pref, mTheme);
		if (pref != null) {
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							// The change listener runs before the framework stores newValue, so
							// this still reads the previous theme.
							String oldTheme = prefs.getString("HW_PREF_THEME", "1");
							String val = newValue.toString();
							setThemeSummary(preference, val);

							// if theme changed then restart activity
							if (!oldTheme.equalsIgnoreCase(val)) {
								Log.e("------> HOMEWORK SETTINGS restarting activity ", "-");
								finish();
								Intent i = new Intent(activity, InstellingenAlgemeen.class);
								startActivity(i);
							}
							return true;
						}
					});
		}
	}



	private void setupUseBackgroundPref() {
		CheckBoxPreference pref = (CheckBoxPreference) findPreference("HW_PREF_USE_BACKGROUND");
		if (pref != null) {
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// The relaunch makes onResume apply or clear the list background for
							// the new checkbox state.
							finish();
							Intent i = new Intent(activity,
									InstellingenAlgemeen.class);
							startActivity(i);
							return true;
						}
					});
		}
	}



	private void applyLocale(Context context) {
		// fetch the language for this activity
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String specificLanguage = prefs.getString("HW_PREF_LANGUAGE", "");
		Log.e("------> HOMEWORK SETTINGS locale from preferences = ", specificLanguage);
		// get the resources for this context
		Configuration config = context.getResources().getConfiguration();
		// read the current default language
		String systemLanguage = Locale.getDefault().getLanguage();
		Log.e("------> HOMEWORK SETTINGS current locale = ", systemLanguage);
		// Does nothing when no language is stored; otherwise it sets the stored code as the JVM
		// default locale and as the given context's resources configuration.
		if( specificLanguage.length() > 0 ) {
			Log.e("------> HOMEWORK SETTINGS setLocale = ", specificLanguage);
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
		// The theme is set before super.onCreate so the views created afterwards use it.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(PrefXmlRes.settingsGeneral);
		activity = this;
		// The cast requires the list's third ancestor to be a LinearLayout; the toolbar is
		// inserted at index 0 so it appears above the list.
		ViewGroup root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		if( root != null ) {
			Toolbar tb = (Toolbar) LayoutInflater.from(this).inflate(LayoutRes.toolbarLayout, root, false);
			tb.setTitle(StringResourceIds.generalSettingsTitle);
			tb.setTitleTextColor(getResources().getColor(ColorRes.toolbarText));
			tb.setBackgroundColor(HomeWorkUtils.getActionBarColor(activity));
			getWindow().setStatusBarColor(HomeWorkUtils.getDarkerActionBarColor(activity));
			root.addView(tb, 0);
			tb.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// The setup calls must come after addPreferencesFromResource, because each one calls
		// findPreference on the loaded hierarchy.
		setupStartScreenPref();
		setupAppModePref();
		setupLanguagePref();
		setupSchoolUrlPref();
		setupThemePref();
		setupBackgroundPref();
		setupActionBarColorPref();
		setupUseBackgroundPref();
		setupOldMenuPref();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// A relaunched instance may already have replaced the reference in its own onCreate before
		// this one is destroyed; the check keeps that newer reference.
		if (activity == this) {
			activity = null;
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, so settings changed here are passed on when the user leaves or when
		// a listener relaunches the screen.
		HuisWerkMain.requestPrefsAndRingerRefresh(getApplicationContext());
		HuisWerkMain.refreshAllWidgets(getApplicationContext());
	}



	@Override
	public void onResume() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
		int mBackgroundColor = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
		// A cache color hint of 0 keeps the list from drawing over the custom color while
		// scrolling; 0 in the else branch makes the list background transparent.
		if (useBackground) {
			getListView().setCacheColorHint(0);
			getListView().setBackgroundColor(mBackgroundColor);
		} else {
			getListView().setBackgroundColor(0);
		}
		super.onResume();
	}
}
