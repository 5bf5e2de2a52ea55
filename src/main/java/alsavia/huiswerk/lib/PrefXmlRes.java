/*
 * Gives each preference screen's XML resource a constant in this package, so code can name a
 * screen through PrefXmlRes rather than reaching into R.xml.
 */
package alsavia.huiswerk.lib;

/**
 * Preference screen ids; each names its R entry.
 */
public abstract class PrefXmlRes {
	public static final int PREFERENCES_SYNC = R.xml.preferences_sync;
	public static final int SETTINGS_STYLE = R.xml.settings_style;
	public static final int backupPrefs = R.xml.backupprefs;
	public static final int googlePrefs = R.xml.googleprefs;
	public static final int instellingen_rooster = R.xml.instellingen_rooster;
	public static final int settings = R.xml.settings;
	public static final int settingsGeneral = R.xml.settingsgeneral;
	public static final int widgetPreferences = R.xml.widgetpreferences;
}
