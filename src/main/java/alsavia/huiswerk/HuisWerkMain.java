/*
 * Hosts the app's five-tab main screen. onCreate applies the theme and language preferences,
 * stores a widget theme value if none exists yet, opens and upgrades the database, asks for the
 * app mode on first use, sends refresh broadcasts to the alarm receiver and the widgets, and then
 * builds the tabs. The start tab comes from preferences, but the launching intent's action can
 * override it. Language, theme, app mode and the viewed date live in static fields shared across
 * instances. onResume compares the stored language and theme with the current preferences and
 * restarts the activity when either differs. The HW_PREF_LANGUAGE_CHANGED flag carries that
 * restart into the next onCreate.
 */
package alsavia.huiswerk;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class HuisWerkMain extends TabActivity {
	/**
	 * Static so isAppModeDocent can answer without an instance. AskAppMode loads it from
	 * preferences, and its dialog updates it.
	 */
	private static int				mAppMode		= 0;

	/**
	 * Shared by every instance and reset to the current time in each onCreate. setCurViewDate
	 * stores a clone, but getCurViewDate hands out the stored object itself.
	 */
	private static Calendar			mCurViewDate;
	private HuiswerkDatabase		db;

	private static Context			myContext		= null;
	public static Context			AppContext;
	/**
	 * Language and theme as read in onCreate. onResume compares against these to detect a change.
	 */
	private static String			strLocale		= "";
	private static String			strTheme		= "";
	/**
	 * Ends up holding the stored system language code, or "en" if none has ever been stored.
	 */
	private static String			strCurrentDeviceLocale = "";
	private int						RelNotesVersion = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and setContentView, so the inflated views
		// pick it up.
		HwUtl.setPrefTheme(this);
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huiswerkmain);

		AppContext = getApplicationContext();
		HwUtl.init(AppContext);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AppContext);

		int iStartScherm = prefs.getInt("HW_PREF_STARTSCHERM", 0);
		strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
		strTheme = prefs.getString("HW_PREF_THEME", "0");

		int iLanguageChanged = prefs.getInt("HW_PREF_LANGUAGE_CHANGED", 0);
		String strThemeWidget = prefs.getString("HW_PREF_THEME_WIDGET", "x");
		boolean bTransparant = prefs.getBoolean("HW_PREF_TRANSPARANT", false);

		// "x" is the default when no widget theme has been stored. The old transparency flag maps
		// true to "1" and false to "2". Once a value is stored, this branch never runs again.
		if (strThemeWidget.equalsIgnoreCase("x")) {
			if (bTransparant == true) {
				Editor editor = prefs.edit();
				editor.putString("HW_PREF_THEME_WIDGET", "1");
				editor.commit();
			} else {
				Editor editor = prefs.edit();
				editor.putString("HW_PREF_THEME_WIDGET", "2");
				editor.commit();
			}
		}

		strCurrentDeviceLocale = Locale.getDefault().getLanguage();
		// On a normal start the device language is stored as the system language, but only when it
		// differs from the chosen language. This keeps a default locale that setLocale already
		// switched from being stored as the system one. For example, with device "nl" and chosen
		// "", "nl" is stored. After a restart triggered by onResume, the flag is 1, so storing is
		// skipped and the flag is reset to 0.
		if (iLanguageChanged == 0) {
			if (strCurrentDeviceLocale.equalsIgnoreCase(strLocale) != true) {
				Editor editor = prefs.edit();
				editor.putString("HW_PREF_LANGUAGE_SYSTEM", strCurrentDeviceLocale);
				editor.commit();
			}
		} else {
			Editor editor = prefs.edit();
			editor.putInt("HW_PREF_LANGUAGE_CHANGED", 0);
			editor.commit();
		}

		strCurrentDeviceLocale = prefs.getString("HW_PREF_LANGUAGE_SYSTEM", "en");
		// Needs AppContext and strCurrentDeviceLocale, both set above.
		setLocale();

		// myContext is used later to build the intents for WhatsNew and BackupRestore.
		myContext = this;
		db = new HuiswerkDatabase(this, false);

		// The dialog does not block, so onCreate carries on and mAppMode stays 0 until a button is
		// pressed.
		AskAppMode();
		// We kijken of we een upgrade van de database moeten doen
		boolean bUpgradeDB = db.UpgradeDatabase(getApplicationContext());
		db.Init(this);
		VakantieDagen.LaadVakantieDagen(db);

		mCurViewDate = Calendar.getInstance();

		UpdateWidgets(myContext);

		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// The tab order fixes the indexes used elsewhere: 0 is the menu, 1 huiswerk and 2 toets,
		// matching the start-screen values, ShowMainMenu and the count setters.
		final TabHost.TabSpec spec1 = tabHost.newTabSpec("tab1");
		final TabHost.TabSpec spec2 = tabHost.newTabSpec("tab2");
		final TabHost.TabSpec spec3 = tabHost.newTabSpec("tab3");
		final TabHost.TabSpec spec4 = tabHost.newTabSpec("tab4");
		final TabHost.TabSpec spec5 = tabHost.newTabSpec("tab5");

		// create tab
		final Resources res = getResources();

		// Application
	 	View v = LayoutInflater.from(this).inflate(
			R.layout.tab_indicator, getTabWidget(), false);
		// Each indicator is inflated from tab_indicator against the tab widget without attaching
		// it, so it gets the right layout params while TabHost does the adding.
		final TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(getString(R.string.mainmenu));
		final ImageView icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.mainmenu);
		spec1.setIndicator(v);
		spec1.setContent(new Intent(this, MainMenu.class));

		// Huiswerk
	 	View v2 = LayoutInflater.from(this).inflate(
			R.layout.tab_indicator, getTabWidget(), false);
		final TextView title2 = (TextView) v2.findViewById(R.id.title);
		title2.setText(getString(R.string.rooster_menu_huiswerk));
		final ImageView icon2 = (ImageView) v2.findViewById(R.id.icon);
		icon2.setImageResource(R.drawable.huiswerk);
		spec2.setIndicator(v2);
		spec2.setContent(new Intent(this, HuisWerkList1.class));

		// Toets
	 	View v3 = LayoutInflater.from(this).inflate(
			R.layout.tab_indicator, getTabWidget(), false);
		final TextView title3 = (TextView) v3.findViewById(R.id.title);
		title3.setText(getString(R.string.toetstab));
		final ImageView icon3 = (ImageView) v3.findViewById(R.id.icon);
		icon3.setImageResource(R.drawable.toets);
		spec3.setIndicator(v3);
		spec3.setContent(new Intent(this, HuisWerkList2.class));

		// Dag
	 	View v4 = LayoutInflater.from(this).inflate(
			R.layout.tab_indicator, getTabWidget(), false);
		final TextView title4 = (TextView) v4.findViewById(R.id.title);
		title4.setText(getString(R.string.dag));
		final ImageView icon4 = (ImageView) v4.findViewById(R.id.icon);
		icon4.setImageResource(R.drawable.roosterdagtab);
		spec4.setIndicator(v4);
		spec4.setContent(new Intent(this, RoosterDag.class));

		// Week
	 	View v5 = LayoutInflater.from(this).inflate(
			R.layout.tab_indicator, getTabWidget(), false);
		final TextView title5 = (TextView) v5.findViewById(R.id.title);
		title5.setText(getString(R.string.week));
		final ImageView icon5 = (ImageView) v5.findViewById(R.id.icon);
		icon5.setImageResource(R.drawable.roosterweektab);
		spec5.setIndicator(v5);
		spec5.setContent(new Intent(this, RoosterWeek.class));

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);
		tabHost.addTab(spec5);

		// Kijk of er een gepersonaliseerde default tab was meegegeven
		Intent intent = getIntent();
		// An action that matches none of these keeps the preference value. For example,
		// "HW_PREF_STARTSCHERM_TOETS" gives 2, which selects the third tab.
		if (intent.getAction() != null) {
			if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_MENU")) {
				iStartScherm = 0;
			}
			if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_HUISWERK")) {
				iStartScherm = 1;
			}
			if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_TOETS")) {
				iStartScherm = 2;
			}
			if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_DAG")) {
				iStartScherm = 3;
			}
			if (intent.getAction().equalsIgnoreCase("HW_PREF_STARTSCHERM_WEEK")) {
				iStartScherm = 4;
			}
		}

		tabHost.setCurrentTab(iStartScherm);

		// Release notes are shown only when UpgradeDatabase reported an upgrade.
		if (bUpgradeDB) {
			ToonReleaseNotes();
		}
	}

	/**
	 * Picks the target language: the stored system language when no language is chosen, otherwise
	 * the chosen one. It returns early when the target already equals the default locale's
	 * language, so the configuration is updated only on a real change. Example: chosen "", system
	 * "de", default "en" switches to "de". It relies on AppContext being set.
	 */
	public static void setLocale() {
		Locale locale;

		String strCur = Locale.getDefault().getLanguage();
		if (strLocale.equalsIgnoreCase("")) {
			if (strCurrentDeviceLocale.equalsIgnoreCase(strCur) == false) {
				locale = new Locale(strCurrentDeviceLocale); 
			} else {
				return;
			}
		} else {
			if (strLocale.equalsIgnoreCase(strCur) == true) {
				return;
			} else {
				locale = new Locale(strLocale); 
			}
		}

		Configuration config = AppContext.getResources().getConfiguration();
		Locale.setDefault(locale);
		config.locale = locale; 
		AppContext.getResources().updateConfiguration(config,
				AppContext.getResources().getDisplayMetrics());
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreate.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		AppContext = getApplicationContext();
		final SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(AppContext);

		String strnewLocale = app_preferences.getString("HW_PREF_LANGUAGE", "");
		String strnewTheme  = app_preferences.getString("HW_PREF_THEME", "0");

		// super.onResume is called on both paths because Android requires it. On a language or
		// theme change, the flag is set so the new instance's onCreate skips storing the system
		// language. Then this instance finishes and a fresh one starts, which reapplies theme and
		// locale.
		if (strnewLocale.equalsIgnoreCase(strLocale) == true &&
			strnewTheme.equalsIgnoreCase(strTheme) == true) {
			super.onResume();
		} else {
	        super.onResume();
			final Editor editor = app_preferences.edit();
			editor.putInt("HW_PREF_LANGUAGE_CHANGED", 1);
			editor.commit();
			// Taal/Theme is veranderd. Reset de Activity
			finish();
			Intent myIntent = new Intent(this, HuisWerkMain.class);
			startActivity(myIntent);
		}
	}

	public void setHuisWerkCount(int iCnt){
		TabWidget vTabs = getTabWidget();
		// Finds the title by position: child 1 of the tab widget (the huiswerk tab), then that
		// indicator's child 1, then the title inside it. This depends on the tab order and on the
		// tab_indicator layout. A count of 3 gives " (3)" followed by the label.
		RelativeLayout rLayout = (RelativeLayout) vTabs.getChildAt(1);
 		View v2 = rLayout.getChildAt(1);

		final TextView title2 = (TextView) v2.findViewById(R.id.title);
		title2.setText(" (" + iCnt + ")" + getString(R.string.rooster_menu_huiswerk));
	}

	public void setToetsCount(int iCnt){
		TabWidget vTabs = getTabWidget();
		// Same lookup as setHuisWerkCount, using tab index 2.
		RelativeLayout rLayout = (RelativeLayout) vTabs.getChildAt(2);
 		View v3 = rLayout.getChildAt(1);

		final TextView title3 = (TextView) v3.findViewById(R.id.title);
		title3.setText(" (" + iCnt + ")" + getString(R.string.toetstab));
	}

	public Calendar getCurViewDate() {
		return mCurViewDate;
	}

	public void setCurViewDate(Calendar newViewDate) {
		mCurViewDate = (Calendar) newViewDate.clone();
	}

	public void ToonReleaseNotes() {
        startActivity(new Intent(myContext, WhatsNew.class));
	}

	public void ToonBackupDeleted() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.backupdeleted)).setTitle("Backup")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Pressing OK opens the backup and restore screen.
                    HuisWerkMain.this.startActivity(new Intent(myContext, BackupRestore.class));
                }
            }).show();
	}

	private void AskAppMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The dialog appears only while the mode is 0.
		mAppMode                = prefs.getInt("HW_PREF_APPMODE", 0);

		// 0 = nog niet gekozen, 1 = leerling, 2 = docent
		if (mAppMode == 0) {
			// Positive stores 1 and negative stores 2. If the dialog is dismissed without a
			// button, the preference stays 0, so the question is asked again at the next onCreate.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs	= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();

					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							editor.putInt("HW_PREF_APPMODE", 1);
							editor.commit();
							mAppMode = 1;
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							editor.putInt("HW_PREF_APPMODE", 2);
							editor.commit();
							mAppMode = 2;
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.modedialog)).setPositiveButton(getString(R.string.student), dialogClickListener).setNegativeButton(getString(R.string.docent), dialogClickListener).show();
		}
	}

	public static Boolean isAppModeDocent() {
		// True only for mode 2; both 0 and 1 give false.
		return mAppMode == 2 ? true : false;
	}

	/**
	 * Sends explicit broadcasts, one to the alarm receiver and one to each of eight widget
	 * classes, each with its own action. Being static, it works with any Context.
	 */
	public static void UpdateWidgets(Context ctxt) {
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkAlarmReceiver.class)
        										.setAction("alsavia.huiswerk.REFRESH_ALARM"));

        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget4x1.class)
                						.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH4x1"));
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget4x2.class)
								.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH4x2"));
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget4x4.class)
  								.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH4x4"));

        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget4x1HuisWerk.class)
										.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH4x1HUISWERK"));
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget4x2HuisWerk.class)
  								.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH4x2HUISWERK"));
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget4x4HuisWerk.class)
								.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH4x4HUISWERK"));

        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget2x2HuisWerk.class)
								.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH2x2HUISWERK"));
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkWidget2x4HuisWerk.class)
  								.setAction("alsavia.huiswerk.huiswerkwidget.REFRESH2x4HUISWERK"));
	}

	public static void UpdateSilentAlarms(Context ctxt) {
        // Both broadcasts go to the alarm receiver: a preference reread is sent first, then a
        // ringer refresh.
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkAlarmReceiver.class).setAction("alsavia.huiswerk.FORCE_READ_PREFS"));
        ctxt.sendBroadcast(new Intent(ctxt, HuisWerkAlarmReceiver.class).setAction("alsavia.huiswerk.REFRESH_RINGER"));
	}

	// Ga naar het Mainmenu
	public void ShowMainMenu() {
		// Index 0 is the main menu tab added first in onCreate.
		getTabHost().setCurrentTab(0);
}

}
