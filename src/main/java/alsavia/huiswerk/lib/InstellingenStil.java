/*
 * Builds the settings screen for the silent-period preferences (silent before, silent after,
 * silent break), shows their current values in each summary, and copies every accepted edit into
 * an int preference beside the string one. `onCreate` applies the theme, loads the XML, adds a
 * toolbar and asks for notification-policy access when it is missing. It then installs the input
 * filters and wires the three edit fields. The static `breakEditText` and `appContext` let the
 * filters and listeners reach this instance, and `onDestroy` clears them. Leaving the screen
 * triggers a ringer and widget refresh.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class InstellingenStil extends PreferenceActivity {
	private InputFilter dashedDigitFilter;
	private InputFilter digitFilter;
	/**
	 * Static so the break-field filter can read the field's current text; `setupSilentBreak`
	 * assigns it and `onDestroy` clears it.
	 */
	private static EditText breakEditText;
	/**
	 * Holds the live instance for `onConfigurationChanged` and the permission dialog's click
	 * listener; set in `onCreate`.
	 */
	private static Context appContext;

	/**
	 * The setup methods hand these filter objects to the edit fields, so this must run before
	 * them.
	 */
	private void initFilters() {
		// Returning "" drops the whole inserted chunk if any character is not a digit or '-',
		// while null keeps it unchanged; pasting "12a" therefore inserts nothing. A '-' may land
		// anywhere, so text like "1-2" can be typed, and the change listener then rejects it.
		dashedDigitFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (source.charAt(i) != '1' && source.charAt(i) != '2'
							&& source.charAt(i) != '3'
							&& source.charAt(i) != '4'
							&& source.charAt(i) != '5'
							&& source.charAt(i) != '6'
							&& source.charAt(i) != '7'
							&& source.charAt(i) != '8'
							&& source.charAt(i) != '9'
							&& source.charAt(i) != '0' && source.charAt(i) != '-') {
						return "";
					}
				}
				return null;
			}
		};

		digitFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					// Blocks a leading zero: a single '0' typed into the empty break field is
					// dropped, but in "10" the zero is kept because the field already holds "1".
					// It reads `breakEditText` rather than `dest`, so `setupSilentBreak` must have
					// set it.
					if (breakEditText.getText().toString().length() == 0
							&& start == 0 && end == 1
							&& source.charAt(start) == '0')
						return "";

					if (source.charAt(i) != '1' && source.charAt(i) != '2'
							&& source.charAt(i) != '3'
							&& source.charAt(i) != '4'
							&& source.charAt(i) != '5'
							&& source.charAt(i) != '6'
							&& source.charAt(i) != '7'
							&& source.charAt(i) != '8'
							&& source.charAt(i) != '9'
							&& source.charAt(i) != '0') {
						return "";
					}
				}
				return null;
			}
		};
	}

	// Silent-after preference
	private void setupSilentAfter() {
		final EditTextPreference updatePref = (EditTextPreference) findPreference("HW_PREF_SILENTAFTER_STRING");
		if (updatePref != null) {
			// Set the summary to reflect the new value.
			Context context = getApplicationContext();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The int preference is the stored value; the string preference shown in the dialog is
			// rewritten from it on each open, with 0 when nothing has been saved yet.
			int nSilentAfter = prefs.getInt("HW_PREF_SILENTAFTER", 0);
			updatePref.getEditText()
					.setFilters(new InputFilter[] { dashedDigitFilter });
			updatePref.setText(String.format("%d", nSilentAfter));
			updateSilentAfterSummary(updatePref, updatePref.getText());

			updatePref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference
                                                                  preference, Object newValue) {
							// An empty entry counts as 0.
							int nValue = 0;
							if (newValue.toString().length() > 0) {
								try {
									// Text such as "-", "1-2" or a number beyond int range fails
									// to parse; returning false then rejects the change, so
									// neither the string nor the int preference is updated.
									nValue = Integer.parseInt(newValue.toString());
								} catch (NumberFormatException e) {
									return false;
								}
							}
							updateSilentAfterSummary(updatePref,
									String.format("%d", nValue));
							// Save value to preferences
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = prefs.edit();
							// Written only after a successful parse, so the int and string
							// preferences agree once the listener returns true and the framework
							// persists the text.
							editor.putInt("HW_PREF_SILENTAFTER", nValue);
							editor.commit();
							return true;
						}
					});
		}
	}

	// Silent-before preference
	private void setupSilentBefore() {
		final EditTextPreference updatePref = (EditTextPreference) findPreference("HW_PREF_SILENTBEFORE_STRING");
		if (updatePref != null) {
			// Set the summary to reflect the new value.
			Context context = getApplicationContext();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			int nSilentBefore = prefs.getInt("HW_PREF_SILENTBEFORE", 0);
			updatePref.getEditText()
					.setFilters(new InputFilter[] { dashedDigitFilter });
			updatePref.setText(String.format("%d", nSilentBefore));
			updateSilentBeforeSummary(updatePref, updatePref.getText());

			updatePref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference
                                                                  preference, Object newValue) {
							// Uses the same parsing as silent-after: empty gives 0, and text that
							// cannot be parsed is rejected.
							int nValue = 0;
							if (newValue.toString().length() > 0) {
								try {
									nValue = Integer.parseInt(newValue.toString());
								} catch (NumberFormatException e) {
									return false;
								}
							}
							updateSilentBeforeSummary(updatePref,
									String.format("%d", nValue));
							// Save value to preferences
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("HW_PREF_SILENTBEFORE", nValue);
							editor.commit();
							return true;
						}
					});
		}
	}

	private void setupSilentBreak() {
		final EditTextPreference updatePref = (EditTextPreference) findPreference("HW_PREF_SILENTBREAK_STRING");
		if (updatePref != null) {
			// Set the summary to reflect the new value.
			Context context = getApplicationContext();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The break defaults to 5 when unset, unlike the other two, which default to 0.
			int nSilentBreak = prefs.getInt("HW_PREF_SILENTBREAK", 5);
			// Must be assigned before any input reaches `digitFilter`, which reads this field.
			breakEditText = updatePref.getEditText();
			updatePref.getEditText()
					.setFilters(new InputFilter[] { digitFilter });
			updatePref.setText(String.format("%d", nSilentBreak));
			updateSilentBreakSummary(updatePref, updatePref.getText());

			updatePref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference
                                                                  preference, Object newValue) {
							// Same parsing rules as the other two listeners; the break filter
							// already keeps '-' out.
							int nValue = 0;
							if (newValue.toString().length() > 0) {
								try {
									nValue = Integer.parseInt(newValue.toString());
								} catch (NumberFormatException e) {
									return false;
								}
							}
							updateSilentBreakSummary(updatePref,
									String.format("%d", nValue));
							// Save value to preferences
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("HW_PREF_SILENTBREAK", nValue);
							editor.commit();
							return true;
						}
					});
		}
	}

	// Update silent-after summary
	private void updateSilentAfterSummary(Preference preference,
			String strSilentAfter) {
		// Gives a summary such as "<summary text> [15]", showing the value in brackets.
		preference.setSummary(getString(StringIds.SILENT_AFTER_SUMMARY) + " ["
				+ strSilentAfter + "]");
	}

	// Update silent-before summary
	private void updateSilentBeforeSummary(Preference preference,
			String strSilentBefore) {
		preference.setSummary(getString(StringIds.SILENT_BEFORE_SUMMARY) + " ["
				+ strSilentBefore + "]");
	}

	// Update silent-break summary
	private void updateSilentBreakSummary(Preference preference,
			String strSilentBreak) {
		preference.setSummary(getString(StringIds.SILENT_BREAK_SUMMARY) + " ["
				+ strSilentBreak + "]");
	}

	private void applyLocale(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// An empty language preference leaves the current locale unchanged.
		String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");

		Log.e("------> HOMEWORK SETTINGS locale from preferences = ", strLocale);

		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		Log.e("------> HOMEWORK SETTINGS current locale = ",
				Locale.getDefault().getLanguage());

		if (strLocale.length() > 0) {
			Log.e("------> HOMEWORK SETTINGS setLocale = ", strLocale);
			// Sets both the JVM default locale and the given context's resource configuration, so
			// later `getString` calls on that context use the chosen language.
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config,
					resources.getDisplayMetrics());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplies the stored language because a system configuration change can bring back the
		// device locale.
		applyLocale(appContext);
	}

	// Activity creation
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before `super.onCreate` so the window is created with it.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(PrefXmlRes.SETTINGS_STYLE);
		// Assigned early because the toolbar colours and the permission check below read
		// `appContext`.
		appContext = this;

		Window window = getWindow();
		// Add a toolbar above the preference list
		LinearLayout root = (LinearLayout) window
				.findViewById(android.R.id.list).getParent().getParent()
				.getParent();

		if (root != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			Toolbar bar = (Toolbar) inflater.inflate(LayoutRes.TOOLBAR, root, false);
			bar.setTitle(StringIds.TITLE_STYLE);
			bar.setTitleTextColor(getResources().getColor(ColorRes.TOOLBAR_TITLE));
			bar.setBackgroundColor(HomeWorkUtils.getActionBarColor(appContext));
			getWindow().setStatusBarColor(
					HomeWorkUtils.getDarkerActionBarColor(appContext));

			// Index 0 puts the toolbar above the list; its navigation button closes the screen.
			root.addView(bar, 0); // insert at top
			bar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					// Checks access again at click time; the settings screen opens only if access
					// is still missing.
					NotificationManager notificationManager = (NotificationManager) appContext
							.getSystemService(NOTIFICATION_SERVICE);
					// Check if the notification policy access has been granted for the app
					if (!notificationManager.isNotificationPolicyAccessGranted()) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
						appContext.startActivity(intent);
					}
				}
			}
		};
		NotificationManager notificationManager = (NotificationManager) appContext
				.getSystemService(NOTIFICATION_SERVICE);
		// The prompt appears on every open while notification-policy access is not granted;
		// dismissing it without the button leaves access unchanged.
		if (!notificationManager.isNotificationPolicyAccessGranted()) {
			new AlertDialog.Builder(this)
					.setMessage(getString(StringIds.NOTIFICATION_POLICY_MESSAGE))
					.setPositiveButton(getString(StringIds.POSITIVE_BUTTON), onPositiveClick)
					.show();
		}

		// Filters must exist before the setup calls hand them to the edit fields, and
		// `setupSilentBreak` sets `breakEditText` for `digitFilter`.
		initFilters();

		setupSilentBefore();
		setupSilentAfter();
		setupSilentBreak();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clears the statics only if they still point here, so a newer instance that already
		// replaced them keeps its references.
		if (appContext == this) {
			appContext = null;
			breakEditText = null;
		}
	}

	// Activity pause
	@Override
	public void onPause() {
		super.onPause();

		// Edits take effect when the user leaves the screen: the ringer state and all widgets are
		// refreshed from the saved preferences.
		HuisWerkMain.requestPrefsAndRingerRefresh(getApplicationContext());
		HuisWerkMain.refreshAllWidgets(getApplicationContext());
	}

	// Activity resume
	@Override
	public void onResume() {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		boolean bUseBackground = prefs
				.getBoolean("HW_PREF_USE_BACKGROUND", false);
		// The stored colour is used only when the background flag is on; otherwise the list gets
		// colour 0.
		int nBackColor = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
		if (bUseBackground) {
			// A cache colour hint of 0 keeps the list from painting its default hint colour over
			// the custom background while scrolling.
			getListView().setCacheColorHint(0);
			getListView().setBackgroundColor(nBackColor);
		} else
			getListView().setBackgroundColor(0);

		super.onResume();
	}
}
