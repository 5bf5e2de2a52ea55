/*
 * Robolectric tests for four screens reached from the main screen's drawer: what's new, the log
 * viewer, the manual and the school website. Each test starts a screen the way the drawer does, or
 * builds it again after changing a preference. It then checks what the screen's WebView was asked
 * to load, which intents it started and what it wrote back to preferences or to disk. Page loads
 * are simulated by calling the WebViewClient callbacks by hand, and delayed steps are run by
 * advancing the main looper.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** What's new, the error log, the manual and the school website, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	/**
	 * The application context whose default preferences and external files folder the screens
	 * under test use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private void pref(String key, String value) {
		// Every write also stores app mode 1, because MainScreenTest shows HuisWerkMain asking for
		// the mode when none is stored. commit() writes before returning, so the next screen built
		// reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("HW_PREF_APPMODE", 1).putString(key, value).commit();
	}

	/** Opens the screen behind drawer entry position (from 0), as HuisWerkMain starts it. */
	private <T extends Activity> T drawer(int position, Class<T> cls) {
		pref("HW_PREF_LANGUAGE", "");
		HuisWerkMain main = Robolectric.buildActivity(HuisWerkMain.class).setup().get();
		((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, position, 0);
		// Runs the tasks the click posted, so the started activity has been recorded before it is
		// read.
		ShadowLooper.idleMainLooper();
		// Takes the intent HuisWerkMain started; building the screen from this same intent keeps
		// any extras it carries.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void whatsNewShowsItsPageWithTheAdAndWhiteTextInTheDarkTheme() {
		// Drawer position 10 is the same entry as index 10 of MainScreenTest.SCREENS.
		WhatsNew light = drawer(10, WhatsNew.class);
		WebView page = light.findViewById(ResourceIds.webView);
		assertEquals("file:///android_asset/whatsnew.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, light.findViewById(ResourceIds.adLayout).getVisibility());
		// In the default theme no WebViewClient is set, so nothing is injected when the page
		// finishes.
		assertNull(shadowOf(page).getWebViewClient());

		pref("HW_PREF_THEME", "2");
		// Built directly rather than through the drawer, so it reads the theme preference just
		// stored.
		WhatsNew dark = Robolectric.buildActivity(WhatsNew.class).setup().get();
		page = dark.findViewById(ResourceIds.webView);
		// Robolectric loads no pages, so the finish callback is called by hand; the client answers
		// by loading a script that turns the text white, which the next line finds in the last
		// loaded URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/whatsnew.html");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("setProperty(\"color\", \"white\")"));
	}

	@Test
	public void longPressOnTheLogoShowsTheLogAndOffersItAsAFile() throws Exception {
		WhatsNew whatsNew = drawer(10, WhatsNew.class);
		whatsNew.findViewById(ResourceIds.logoImage).performLongClick();
		Intent intent = shadowOf(whatsNew).getNextStartedActivity();
		ViewLogcat log = Robolectric.buildActivity(ViewLogcat.class, intent).setup().get();
		// The log text the viewer passed to loadData, compared below with the shared file.
		String shown = shadowOf((WebView) log.findViewById(ResourceIds.webView)).getLastLoadData().data;
		assertFalse(shown.isEmpty());

		// Setting up the viewer already starts a chooser that wraps a send intent.
		Intent chooser = shadowOf(log).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("alsavia.huiswerk.fileprovider", file.getAuthority());
		// The URI names the file under the provider's root for the app's external files folder.
		assertEquals("/logcat/" + file.getLastPathSegment(), file.getPath());
		// The file sits directly in the external files folder, under the name the URI ends with.
		File written = new File(app.getExternalFilesDir(null), file.getLastPathSegment());
		assertEquals(shown, new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));

		// The close item alone ends the viewer.
		log.onOptionsItemSelected(new RoboMenuItem(ResourceIds.closeLogcat));
		assertTrue(log.isFinishing());
	}

	@Test
	public void manualShowsALoadingLineThenTheManual() {
		Handleiding manual = drawer(11, Handleiding.class);
		WebView page = manual.findViewById(R.id.wv);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Loading User Manual"));
		// Loading the asset waits on a delayed task; advancing the clock 500 ms runs it.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("file:///android_asset/homework.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(manual.getString(R.string.help), manual.getSupportActionBar().getTitle());
	}

	@Test
	public void schoolWebsiteLoadsTheStoredAddressAndSavesTheShownOne() {
		// Nothing stored: the default page.
		SchoolUrl school = drawer(3, SchoolUrl.class);
		WebView page = school.findViewById(R.id.wvSchoolUrl);
		// With no school address stored, this default page is loaded.
		assertEquals("http://www.homework-app.example/homework/defaultschoolurl.html", shadowOf(page).getLastLoadedUrl());

		pref("HW_PREF_SCHOOL_URL", "www.school.nl");
		school = Robolectric.buildActivity(SchoolUrl.class).setup().get();
		page = school.findViewById(R.id.wvSchoolUrl);
		assertEquals("http://www.school.nl", shadowOf(page).getLastLoadedUrl());

		pref("HW_PREF_SCHOOL_URL", "HTTPS://www.school.nl/info");
		school = Robolectric.buildActivity(SchoolUrl.class).setup().get();
		page = school.findViewById(R.id.wvSchoolUrl);
		// An address that already has a scheme is loaded unchanged, whatever its letter case.
		assertEquals("HTTPS://www.school.nl/info", shadowOf(page).getLastLoadedUrl());

		// A followed link stays in the view; its page finished hides the progress bar.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.school.nl/rooster"));
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://www.school.nl/rooster");
		// The progress bar becomes INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, school.findViewById(R.id.prgBar).getVisibility());
		Menu menu = new RoboMenu(school);
		school.onCreateOptionsMenu(menu);
		assertTrue(school.getSupportActionBar().isShowing());
		assertEquals(school.getString(R.string.savecurrent), menu.getItem(0).getTitle());
		// Selecting the save item stores the URL of the last finished page, replacing the stored
		// address.
		assertTrue(school.onOptionsItemSelected(menu.getItem(0)));
		assertEquals("https://www.school.nl/rooster", PreferenceManager.getDefaultSharedPreferences(app).getString("HW_PREF_SCHOOL_URL", ""));
	}
}
