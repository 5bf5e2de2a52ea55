/*
 * Starts the main screen the way the app starts it and checks the page shown in several cases: a
 * seeded week, the first run with no app mode set, each entry of the action-bar list on seeded and
 * empty data, and the old tile menu. setUp registers the calendar provider and presets the app
 * mode and day count. start() builds HuisWerkMain with an optional action and idles the looper.
 * page() turns the visible fragment into its class name plus its texts, using texts() and pick()
 * from MainScreenTest.
 */
package alsavia.huiswerk.lib;

import static alsavia.huiswerk.lib.MainScreenTest.find;
import static alsavia.huiswerk.lib.MainScreenTest.pick;
import static alsavia.huiswerk.lib.MainScreenTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the first run, the pages of the action-bar list and the old menu, on an empty and a filled database. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		// The app mode is preset so a normal start skips the first-run question.
		// firstStartAsksTheAppModeOverTheHomeworkPage removes it to bring that dialog up.
		prefs.edit().putInt("HW_PREF_APPMODE", 1).putInt("HW_PREF_NUMDAYS", 7).commit();
	}

	private HuisWerkMain start(String action) {
		HuisWerkMain main = Robolectric.buildActivity(HuisWerkMain.class, new Intent(app, HuisWerkMain.class).setAction(action)).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Only the first fragment whose user-visible hint is set counts. With none it returns "",
	 * which fails every startsWith check in the tests.
	 */
	private static String page(HuisWerkMain main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint())
				return f.getClass().getSimpleName() + "\n" + texts(f.getView());
		return "";
	}

	@Test
	public void startShowsTheWeekWithTodaysLesson() {
		AppData.seed(app, "Wiskunde");
		String week = page(start("HW_PREF_STARTSCHERM_WEEK"));
		assertTrue(week, week.startsWith("HuisWerkWeekFragment"));
		// The seeded lesson for today must show as the lines "Wi" and "B12" in the week page.
		assertTrue(week, week.contains("Wi\nB12\n"));
	}

	@Test
	public void firstStartAsksTheAppModeOverTheHomeworkPage() {
		prefs.edit().remove("HW_PREF_APPMODE").commit();
		HuisWerkMain main = start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The mode question must offer its two choices on the positive and negative buttons. The
		// homework page must still be built underneath the open dialog.
		assertEquals(app.getString(R.string.button_schoolhoofd), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(app.getString(R.string.button_student), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertTrue(page(main).contains(app.getString(StringIds.noHomework)));
	}

	/** Picks each page of the action-bar list in turn and checks what it shows. */
	private void pages(String... shows) {
		HuisWerkMain main = start(null);
		// Position i in the action-bar list must show kinds[i], and the shows[] arguments line up
		// with the same positions. An empty string is always contained, so for those pages only
		// the fragment class is checked.
		String[] kinds = { "HuisWerkListFragment", "HomeworkFragment", "HuisWerkDayFragment", "HuisWerkWeekFragment", "AdFragment" };
		for (int i = 0; i < kinds.length; i++) {
			pick(main, i);
			String page = page(main);
			// The message starts with the position, so a failing assertion tells which page went
			// wrong.
			assertTrue(i + page, page.startsWith(kinds[i]) && page.contains(shows[i]));
		}
	}

	@Test
	public void eachListPageShowsTheData() {
		AppData.seed(app, "Wiskunde");
		pages("Opgaven 1 tot 5", app.getString(StringIds.noTests), "Wiskunde\nB12", "Wi\nB12", "");
	}

	@Test
	public void eachListPageShowsAnEmptyDatabase() {
		pages(app.getString(StringIds.noHomework), app.getString(StringIds.noTests), "", "Week", "");
	}

	@Test
	public void oldMenuShowsTwelveTilesAndShiftsThePages() {
		prefs.edit().putBoolean("HW_PREF_USE_OLD_MENU", true).commit();
		HuisWerkMain main = start("HW_PREF_STARTSCHERM_MENU");
		java.util.Set<String> labels = new java.util.HashSet<>();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			for (int i = 1; i <= 12; i++) {
				DragDropMenuOption tile = f.getView().findViewWithTag(i);
				assertTrue(tile.isShown() && tile.getImage().getDrawable() != null);
				labels.add(tile.getText().getText().toString());
			}
		// Twelve distinct labels means no two tiles share a text.
		assertEquals(12, labels.size());
		// With the old menu, position 5 opens AdFragment, one later than position 4 in the normal
		// list.
		pick(main, 5);
		assertTrue(page(main).startsWith("AdFragment"));
	}
}
