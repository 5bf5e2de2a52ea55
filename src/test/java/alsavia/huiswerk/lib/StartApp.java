/*
 * Starts one screen of the app inside Robolectric, sets it up from system properties, then prints
 * the texts on screen and saves a 480x800 PNG of it. start() fills the default preferences and the
 * intent extras through put(), can copy a database file into place and seed a subject, and only
 * then builds the activity, so onCreate sees all of it. If a dialog is showing, its window is
 * printed and drawn instead of the activity. print() walks the view tree depth first.
 */
package alsavia.huiswerk.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host, Robolectric (README: "Start the app"). Not a test: Surefire runs it
 * only when named. It starts HuisWerkMain, or the screen -Dscreen names, with -Daction,
 * -Dextras (name=value,... where value is int:N, long:N, bool:B or text), -Dprefs (the same form,
 * into the default preferences), -Ddb (a database file used as the app's database) and -Dseed=NAME
 * (a subject NAME with a lesson and homework today, see AppData), prints the
 * texts on screen and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Registers the calendar provider under the authority "com.android.calendar" before any
		// activity is built, so calendar queries made during start-up find a provider.
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
		Intent intent = new Intent();
		// Preferences are committed before the activity exists, so its first reads already see
		// them.
		put(System.getProperty("prefs", ""), prefs, null);
		prefs.commit();
		put(System.getProperty("extras", ""), null, intent);
		String db = System.getProperty("db", "");
		if (!db.isEmpty()) {
			// The file is copied to the path the app opens as "huiswerk". Files.copy throws
			// FileAlreadyExistsException if that file is already there.
			File target = app.getDatabasePath("huiswerk");
			target.getParentFile().mkdirs();
			Files.copy(new File(db).toPath(), target.toPath());
		}
		if (!System.getProperty("seed", "").isEmpty())
			AppData.seed(app, System.getProperty("seed"));
		String screen = System.getProperty("screen", "HuisWerkMain");
		// The same package prefix is used here and in Class.forName below. A screen name that does
		// not resolve to a class in that package throws ClassNotFoundException.
		intent.setClassName(app, "alsavia.huiswerk.lib." + screen);
		if (!System.getProperty("action", "").isEmpty())
			intent.setAction(System.getProperty("action"));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("alsavia.huiswerk.lib." + screen);
		// setup() takes the activity through create, start and resume. The idle that follows runs
		// whatever those steps posted to the main looper.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// Only the most recent dialog is checked. When it is showing, its decor view replaces the
		// activity's as the root that is printed and drawn.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			root = dialog.getWindow().getDecorView();
		// The root is measured and laid out twice at 480x800, with an idle in between. Work posted
		// during the first pass runs at the idle, and the second pass sizes the views it changed.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("== " + screen + ": " + activity.getTitle());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. If no "target" directory exists there,
		// FileOutputStream throws FileNotFoundException.
		File png = new File("target/screen-" + screen + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Exactly one of prefs and intent is expected to be non-null: the pairs go into prefs when it
	 * is set, otherwise into the intent. The list is split on commas. For example "n=int:3,t=abc"
	 * gives putInt("n", 3) and the string "abc" under "t".
	 */
	private static void put(String list, SharedPreferences.Editor prefs, Intent intent) {
		for (String pair : list.split(",")) {
			// Pairs without '=' are skipped, so an empty list, which splits to [""], adds nothing.
			if (!pair.contains("="))
				continue;
			String name = pair.substring(0, pair.indexOf('='));
			String value = pair.substring(pair.indexOf('=') + 1);
			// A kind is only the text before the first ':'. An unknown kind falls to the string
			// branches, which store the whole value: "t=x:y" stores "x:y".
			String kind = value.contains(":") ? value.substring(0, value.indexOf(':')) : "";
			String v = value.substring(value.indexOf(':') + 1);
			// Integer.parseInt and Long.parseLong throw NumberFormatException on bad digits.
			// Boolean.parseBoolean gives false for anything but "true", ignoring case.
			if (kind.equals("int")) {
				if (prefs != null) prefs.putInt(name, Integer.parseInt(v)); else intent.putExtra(name, Integer.parseInt(v));
			} else if (kind.equals("long")) {
				if (prefs != null) prefs.putLong(name, Long.parseLong(v)); else intent.putExtra(name, Long.parseLong(v));
			} else if (kind.equals("bool")) {
				if (prefs != null) prefs.putBoolean(name, Boolean.parseBoolean(v)); else intent.putExtra(name, Boolean.parseBoolean(v));
			} else if (prefs != null) {
				prefs.putString(name, value);
			} else {
				intent.putExtra(name, value);
			}
		}
	}

	private static void print(View v) {
		// A view that is INVISIBLE or GONE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are not printed, so blank labels and empty edits add no lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
