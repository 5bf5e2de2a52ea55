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

/** The jobs of the main screen (issue 6): start page, first run, drawer, old menu, speech, settings, sync, extra page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final Class<?>[] SCREENS = { EditHuiswerk.class, RoosterWijzigingen.class, CijferSets.class, SchoolUrl.class,
			Roosters.class, Vakken.class, EditUren.class, VakantieList.class, BackupRestore.class, Instellingen.class,
			WhatsNew.class, Handleiding.class };
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private ActivityController<HuisWerkMain> controller;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider2.class, "com.android.calendar");
		prefs.edit().putInt("HW_PREF_APPMODE", 1).putInt("HW_PREF_NUMDAYS", 7).commit();
	}

	private HuisWerkMain start(String action) {
		controller = Robolectric.buildActivity(HuisWerkMain.class, new Intent(app, HuisWerkMain.class).setAction(action)).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** The pager's page in view. */
	private static Fragment page(HuisWerkMain main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint())
				return f;
		return null;
	}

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
		for (int i = 0; i < 4; i++) {
			HuisWerkMain main = start("HW_PREF_STARTSCHERM_" + actions[i]);
			assertEquals(pages[i], page(main).getClass());
			assertEquals(i, main.getSupportActionBar().getSelectedNavigationIndex());
		}
		// Without the old menu there is no menu page: its action falls back to the setting.
		prefs.edit().putInt("HW_PREF_STARTSCHERM", 3).commit();
		assertEquals(HuisWerkDayFragment.class, page(start("HW_PREF_STARTSCHERM_MENU")).getClass());
	}

	private static void back(HuisWerkMain main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(main);
	}

	/** Runs the drawer's slide: the host draws no frames by itself, and the slide moves on each drawing. */
	static void settle(Activity activity) {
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
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, prefs.getInt("HW_PREF_APPMODE", 0));
		assertFalse(HuisWerkMain.isAppModeTwo());

		prefs.edit().remove("HW_PREF_APPMODE").commit();
		HuisWerkMain main = start(null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.used_app_mode), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(main);
		assertEquals(2, prefs.getInt("HW_PREF_APPMODE", 0));
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.menu_list)));
		// Mode 2 names the subjects entry after classes once the app starts again.
		main = start(null);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		ListView list = main.findViewById(R.id.menu_list);
		assertEquals(app.getString(R.string.menu_vakkengroepen), texts(list.getAdapter().getView(5, null, list)).trim());
	}

	@Test
	public void drawerEntriesOpenTheirScreens() throws Exception {
		AppData.seed(app, "Wiskunde");
		HuisWerkMain main = start("HW_PREF_STARTSCHERM_WEEK");
		ListView list = main.findViewById(R.id.menu_list);
		for (int i = 0; i < 12; i++) {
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
	public void oldMenuTilesOpenTheSameScreens() throws Exception {
		HuisWerkMain main = startOldMenu();
		View menu = page(main).getView();
		for (int i = 0; i < 12; i++) {
			menu.findViewWithTag(i + 1).performClick();
			open(shadowOf(main).getNextStartedActivity(), SCREENS[i]);
		}
	}

	private static void touch(View root, int action, View at) {
		int[] xy = new int[2];
		at.getLocationOnScreen(xy);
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
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		touch(root, MotionEvent.ACTION_MOVE, third);
		touch(root, MotionEvent.ACTION_UP, third);
		assertEquals(3, prefs.getInt("HW_PREF_MENU_BTN1", 0));
		assertEquals(1, prefs.getInt("HW_PREF_MENU_BTN3", 0));
		assertEquals(app.getString(R.string.menu_cijfersets), first.getText().getText().toString());
		// After a restart the first tile opens the grades.
		menu = page(start("HW_PREF_STARTSCHERM_MENU")).getView();
		DragDropMenuOption tile = menu.findViewWithTag(1);
		tile.performClick();
		assertEquals(CijferSets.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
