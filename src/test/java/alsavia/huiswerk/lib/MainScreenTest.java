/*
 * Robolectric tests for the main activity: how it picks its start page, the first-run mode dialog,
 * the back key and the drawer, the tiles of the old menu, text-to-speech, restarts after settings
 * change, the background colour, reminder permissions, refresh on sync broadcasts and the extra
 * page. setUp runs before each test. It resets the shared broadcast manager, registers a calendar
 * provider and stores app mode 1, so the first-run dialog stays away unless a test removes that
 * mode. start builds the activity from an intent action and keeps its controller, so a test can
 * pause and resume it later. The static helpers settle, pick, find and texts drive and read the
 * view tree; AppData seeds the database the pages show.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the main screen: start page, first run, drawer, old menu, speech, settings, sync, extra page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Ordered by drawer position: entry i opens SCREENS[i], and old-menu tile i+1 opens the same
	 * screen.
	 */
	static final Class<?>[] SCREENS = { EditHuiswerk.class, RoosterWijzigingen.class, CijferSets.class, SchoolUrl.class,
			Roosters.class, Vakken.class, EditUren.class, VakantieList.class, BackupRestore.class, Instellingen.class,
			WhatsNew.class, Handleiding.class };
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private ActivityController<HuisWerkMain> controller;

	@Before
	public void setUp() throws Exception {
		// A new process: LocalBroadcastManager keeps its one instance, with the receivers of the
		// screens earlier test classes left open, in a static field.
		java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Registers the calendar provider under the "com.android.calendar" authority, so queries
		// to that authority reach a provider during the test.
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		// Mode 1 keeps the first-run dialog away, and 7 is stored as the day count for every test.
		prefs.edit().putInt("HW_PREF_APPMODE", 1).putInt("HW_PREF_NUMDAYS", 7).commit();
	}

	private HuisWerkMain start(String action) {
		// A null action starts the screen without one; the controller is kept so tests can pause
		// and resume it.
		controller = Robolectric.buildActivity(HuisWerkMain.class, new Intent(app, HuisWerkMain.class).setAction(action)).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** The pager's page in view. */
	private static Fragment page(HuisWerkMain main) {
		// Returns the first fragment whose user-visible hint is set, or null when none is.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint())
				return f;
		return null;
	}

	/**
	 * Collects depth first the text of every TextView under v, one per line, so tests can search a
	 * whole page for a string.
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private Activity open(Intent intent, Class<?> expected) throws Exception {
		// Checks that the intent targets the expected screen before building that screen from it,
		// so the screen gets the intent's extras.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) expected, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void intentActionOrSettingPicksTheStartPage() {
		String[] actions = { "HUISWERK", "TOETS", "DAG", "WEEK" };
		Class<?>[] pages = { HuisWerkListFragment.class, HomeworkFragment.class, HuisWerkDayFragment.class, HuisWerkWeekFragment.class };
		// Each action maps to the fragment and action-bar list position with the same index; for
		// example "HW_PREF_STARTSCHERM_DAG" gives the day fragment at position 2.
		for (int i = 0; i < 4; i++) {
			HuisWerkMain main = start("HW_PREF_STARTSCHERM_" + actions[i]);
			assertEquals(pages[i], page(main).getClass());
			assertEquals(i, main.getSupportActionBar().getSelectedNavigationIndex());
		}
		// Without the old menu there is no menu page: its action falls back to the setting.
		prefs.edit().putInt("HW_PREF_STARTSCHERM", 3).commit();
		// The stored start page 3 leads to the day fragment.
		assertEquals(HuisWerkDayFragment.class, page(start("HW_PREF_STARTSCHERM_MENU")).getClass());
	}

	private static void back(HuisWerkMain main) {
		// A full key press, down and then up, as the screen receives it from the system.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(main);
	}

	/** Runs the drawer's slide: the host draws no frames by itself, and the slide moves on each drawing. */
	static void settle(Activity activity) {
		// An offscreen 480×800 bitmap; twenty rounds of 50 ms advance the clock one second, and
		// the decor view is drawn after each round so the slide moves on.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			activity.getWindow().getDecorView().draw(canvas);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backKeyOpensTheDrawerBeforeLeaving() {
		HuisWerkMain main = start(null);
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// The first back press opens the drawer and the second ends the activity.
		back(main);
		assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.menu_list)));
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstRunDialogStoresTheAppMode() {
		prefs.edit().remove("HW_PREF_APPMODE").commit();
		start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.used_app_mode), shadowOf(dialog).getMessage().toString());
		// Dismissed without a choice: nothing is stored and the next start asks again.
		dialog.cancel();
		// 0 is the default that getInt returns when no mode is stored.
		assertEquals(0, prefs.getInt("HW_PREF_APPMODE", 0));
		start(null);
		// Compares the old dialog with the newest one and then keeps the newest one, so the second
		// start is shown to open a new dialog.
		assertNotSame(dialog, dialog = ShadowAlertDialog.getLatestAlertDialog());
		// The positive button stores mode 1; the negative button below stores mode 2 and also
		// opens the drawer.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, prefs.getInt("HW_PREF_APPMODE", 0));
		assertFalse(HuisWerkMain.isAppModeTwo());

		prefs.edit().remove("HW_PREF_APPMODE").commit();
		HuisWerkMain main = start(null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the drawer finish its slide before it is checked as open.
		settle(main);
		assertEquals(2, prefs.getInt("HW_PREF_APPMODE", 0));
		assertTrue(HuisWerkMain.isAppModeTwo());
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.menu_list)));
		// Mode 2 names the subjects entry after classes once the app starts again, without asking.
		main = start(null);
		// The newest dialog is still the earlier one, so this start showed none.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		ListView list = main.findViewById(R.id.menu_list);
		// Drawer entry 5, which opens Vakken, shows the classes label in mode 2.
		assertEquals(app.getString(R.string.menu_vakkengroepen), texts(list.getAdapter().getView(5, null, list)).trim());
	}

	@Test
	public void drawerEntriesOpenTheirScreens() throws Exception {
		// Seeds a subject so the screens have data to show; each one must still be open after
		// setup.
		AppData.seed(app, "Wiskunde");
		HuisWerkMain main = start("HW_PREF_STARTSCHERM_WEEK");
		ListView list = main.findViewById(R.id.menu_list);
		for (int i = 0; i < 12; i++) {
			// Passes the entry's own view along with its position, as a real tap on the list does.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Activity screen = open(shadowOf(main).getNextStartedActivity(), SCREENS[i]);
			assertFalse(screen.isFinishing());
		}
	}

	private HuisWerkMain startOldMenu() {
		prefs.edit().putBoolean("HW_PREF_USE_OLD_MENU", true).commit();
		return start("HW_PREF_STARTSCHERM_MENU");
	}

	@Test
	public void oldMenuTilesOpenTheSameScreens() {
		HuisWerkMain main = startOldMenu();
		View menu = page(main).getView();
		for (int i = 0; i < 12; i++) {
			// Tiles are tagged with the boxed integers 1 to 12, which findViewWithTag matches with
			// equals.
			menu.findViewWithTag(i + 1).performClick();
			assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static void touch(View root, int action, View at) {
		int[] xy = new int[2];
		at.getLocationOnScreen(xy);
		// A touch at the centre of the view in screen coordinates; down time and event time are
		// both 0.
		MotionEvent e = MotionEvent.obtain(0, 0, action, xy[0] + at.getWidth() / 2, xy[1] + at.getHeight() / 2, 0);
		root.dispatchTouchEvent(e);
	}

	@Test
	public void droppingATileOnAnotherSwapsTheirFunctionsForGood() {
		HuisWerkMain main = startOldMenu();
		View menu = page(main).getView();
		View root = main.getWindow().getDecorView();
		DragDropMenuOption first = menu.findViewWithTag(1), third = menu.findViewWithTag(3);
		touch(root, MotionEvent.ACTION_DOWN, first);
		// The clock moves one second while the first tile is held, before the finger moves.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		touch(root, MotionEvent.ACTION_MOVE, third);
		touch(root, MotionEvent.ACTION_UP, third);
		// After the drop the two slot preferences hold each other's function numbers, so the swap
		// outlives the screen.
		assertEquals(3, prefs.getInt("HW_PREF_MENU_BTN1", 0));
		assertEquals(1, prefs.getInt("HW_PREF_MENU_BTN3", 0));
		// The first tile now shows the grades label.
		assertEquals(app.getString(R.string.menu_cijfersets), first.getText().getText().toString());
		// After a restart the first tile opens the grades.
		main = start("HW_PREF_STARTSCHERM_MENU");
		page(main).getView().findViewWithTag(1).performClick();
		assertEquals(CijferSets.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Picks a page from the action bar's list, as a user does, and lets the page load. */
	static void pick(Activity activity, int position) {
		// The first Spinner found depth first in the window, taken as the action bar's page list.
		android.widget.Spinner list = find(activity.getWindow().getDecorView(), android.widget.Spinner.class);
		list.setSelection(position);
		// Gives the selected page 200 ms of clock to load.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/**
	 * Depth-first search that returns v itself when it matches, or else the first match among its
	 * children in order; null if there is none.
	 */
	static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The nearest view around the text that takes a long press. */
	private static View longPressable(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		// Climbs from the first view showing the text to the nearest ancestor that handles long
		// presses.
		while (!v.isLongClickable())
			v = (View) v.getParent();
		return v;
	}

	@Test
	public void speakOptionAndLongPressReadTheItemsAloud() {
		// seed returns the subject's id, which the homework item for today is attached to.
		long subject = AppData.seed(app, "Wiskunde");
		AppData.homework(app, subject, AppData.today(), true);
		HuisWerkMain main = start("HW_PREF_STARTSCHERM_HUISWERK");
		ShadowTextToSpeech tts = shadowOf(main.getTextToSpeech());
		shadowOf(main).clickMenuItem(IdRes.menuSpeak);
		// The speak item reads the item in several separate utterances, and the list must contain
		// all of them.
		assertTrue(tts.getSpokenTextList().containsAll(java.util.Arrays.asList("Wiskunde", "3", "45", "Opgaven 1 tot 5")));
		for (String action : new String[] { "TOETS", "DAG", "WEEK" }) {
			main = start("HW_PREF_STARTSCHERM_" + action);
			tts = shadowOf(main.getTextToSpeech());
			// The test page offers the speak menu item; the other pages are read by a long press
			// on an item's text.
			if (action.equals("TOETS"))
				shadowOf(main).clickMenuItem(ResourceIds.speak);
			else
				longPressable(page(main).getView(), "B12").performLongClick();
			assertTrue(action, tts.getSpokenTextList().contains("Opgaven 1 tot 5"));
		}
	}

	@Test
	public void noSpeechWhenItIsSwitchedOff() {
		AppData.seed(app, "Wiskunde");
		prefs.edit().putBoolean("HW_PREF_DISABLE_TTS", true).commit();
		HuisWerkMain main = start("HW_PREF_STARTSCHERM_WEEK");
		// With speech switched off the screen creates no TextToSpeech, yet the long press is still
		// handled.
		assertNull(main.getTextToSpeech());
		assertTrue(longPressable(page(main).getView(), "B12").performLongClick());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void unsupportedSpeechLanguageGivesAToast() throws Exception {
		HuisWerkMain main = start(null);
		// Fires the engine's init callback by hand, then polls until a toast appears or 200 rounds
		// of about 10 ms have passed.
		shadowOf(main.getTextToSpeech()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("This language is not supported for Speech: " + Locale.getDefault().getDisplayLanguage(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherLanguageThemeColourOrMenuRestartsTheScreen() {
		String[] changes = { "HW_PREF_LANGUAGE", "HW_PREF_THEME", "HW_PREF_ACTIONBAR_COLOR", "HW_PREF_USE_OLD_MENU" };
		HuisWerkMain main = null;
		for (String change : changes) {
			main = start(null);
			// Preferences change while the screen is paused, so the check on resume sees the new
			// value.
			controller.pause();
			// The colour is stored as an int, the old-menu switch as a boolean, and the language
			// and theme as strings.
			if (change.equals("HW_PREF_ACTIONBAR_COLOR"))
				prefs.edit().putInt(change, 0xFF884400).commit();
			else if (change.equals("HW_PREF_USE_OLD_MENU"))
				prefs.edit().putBoolean(change, true).commit();
			else
				prefs.edit().putString(change, change.equals("HW_PREF_THEME") ? "2" : "en").commit();
			controller.resume();
			assertTrue(change, main.isFinishing());
			// A new language is flagged for the next start, which clears the flag.
			assertEquals(change.equals("HW_PREF_LANGUAGE") ? 1 : 0, prefs.getInt("HW_PREF_LANGUAGE_CHANGED", 0));
		}
		// The new screen starts in the old-menu mode, on its menu page.
		Intent restart = shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(HuisWerkMain.class, restart).setup();
		assertFalse(controller.get().isFinishing());
		assertTrue(page(controller.get()) instanceof MenuFragment);
	}

	@Test
	public void backgroundSettingColoursTheScreens() {
		prefs.edit().putBoolean("HW_PREF_USE_BACKGROUND", true).putInt("HW_PREF_BACKGROUND", 0xFF336699).commit();
		HuisWerkMain main = start(null);
		// With the background switched on, the content and the drawer list both get the stored
		// colour as a ColorDrawable.
		assertEquals(0xFF336699, ((ColorDrawable) main.findViewById(R.id.content_layout).getBackground()).getColor());
		assertEquals(0xFF336699, ((ColorDrawable) main.findViewById(R.id.menu_list).getBackground()).getColor());
		// The old-menu page uses the same colour for its own background view.
		View menu = page(startOldMenu()).getView();
		assertEquals(0xFF336699, ((ColorDrawable) menu.findViewById(ViewIds.menuBackground).getBackground()).getColor());
	}

	@Test
	public void lessonRemindersAskForNotificationsThenExactAlarms() {
		prefs.edit().putBoolean("HW_PREF_NOTIFY_LESSON", true).commit();
		HuisWerkMain main = start(null);
		// Without the notification permission, the first start shows a toast and requests that
		// permission alone.
		assertEquals(app.getString(R.string.notification_permission_required), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS }, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// With the permission granted and exact alarms refused, the next start opens the system
		// page for exact alarms for this package.
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		main = start(null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, next.getAction());
		assertEquals("package:" + app.getPackageName(), next.getDataString());
	}

	@Test
	public void syncBroadcastRefreshesTheVisiblePages() {
		// Both screens stay alive, so each has its own receiver registered with the broadcast
		// manager that setUp reset.
		HuisWerkMain week = start("HW_PREF_STARTSCHERM_WEEK"), day = start("HW_PREF_STARTSCHERM_DAG");
		assertFalse(texts(page(week).getView()).contains("B12"));
		assertFalse(texts(page(day).getView()).contains("B12"));
		AppData.seed(app, "Wiskunde");
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.huiswerk.SYNC_DB_UPDATE"));
		// One second of clock lets the pages reload after the broadcast arrives.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(texts(page(week).getView()).contains("B12"));
		assertTrue(texts(page(day).getView()).contains("B12"));
	}

	@Test
	public void extraPageShowsTheAdAndOpensTheStore() {
		HuisWerkMain main = start(null);
		// Position 4 of the action bar list is the extra page.
		pick(main, 4);
		Fragment extra = page(main);
		assertTrue(extra instanceof AdFragment);
		assertTrue(extra.getView().findViewById(ResourceIds.adView).isShown());
		// Lets the clock run three seconds before the store button is pressed.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		extra.getView().findViewById(ResourceIds.marketButton).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=alsavia.huiswerk", store.getDataString());
	}
}
