/*
 * Shows a school web page in a WebView. The address comes from the HW_PREF_SCHOOL_URL preference,
 * or a fixed default page when none is set. Links open inside the same view through
 * HelloWebViewClient, which also hides the progress bar when a page finishes or fails. The options
 * menu saves the page currently shown back into that preference, so the next visit opens it.
 */
package alsavia.huiswerk.lib;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;

public class SchoolUrl extends AppCompatActivity {

	private Context myContext;

	private WebView wvSchoolUrl;
	private ProgressBar prgBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolurl);

		myContext = this;
		setLocale(myContext);

		setTitle(getString(R.string.schoolurl));

		wvSchoolUrl = (WebView) findViewById(R.id.wvSchoolUrl);
		prgBar = (ProgressBar) findViewById(R.id.prgBar);
		// Wide viewport, built-in zoom controls and the smallest initial scale let whole pages
		// start zoomed out, and the user can zoom in from there.
		wvSchoolUrl.getSettings().setBuiltInZoomControls(true);
		wvSchoolUrl.getSettings().setUseWideViewPort(true);
		wvSchoolUrl.getSettings().setJavaScriptEnabled(true);
		wvSchoolUrl.setBackgroundColor(Color.TRANSPARENT);
		wvSchoolUrl.setInitialScale(1);

		wvSchoolUrl.setWebViewClient(new HelloWebViewClient());

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String strSchoolUrl = SP.getString("HW_PREF_SCHOOL_URL", "");

		// An empty preference loads the fixed default page.
		if (strSchoolUrl.length() == 0) {
			wvSchoolUrl.loadUrl("http://www.homework-app.example/homework/defaultschoolurl.html");
		} else {
			if (strSchoolUrl.length() > 7) {
				if ((strSchoolUrl.substring(0, 7).compareToIgnoreCase("http://") == 0)
				    || (strSchoolUrl.substring(0, 8).compareToIgnoreCase("https://") == 0)) {
					wvSchoolUrl.loadUrl(strSchoolUrl);
				} else {
					wvSchoolUrl.loadUrl("http://" + strSchoolUrl);
				}
			} else {
				wvSchoolUrl.loadUrl(strSchoolUrl);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLocale(myContext);
	}

	private void setLocale(Context ctxt) {
		// set the Locale
		String strLocale = "";

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		strLocale = SP.getString("HW_PREF_LANGUAGE", "");

		Configuration config = ctxt.getResources().getConfiguration();
		if (strLocale.length() > 0) {
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.savecurrent));
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		switch (item.getItemId()) {
			case 0:
				// Stores the URL the WebView currently shows as the new start address; this may be
				// a page reached through links.
				String strUrl = wvSchoolUrl.getUrl();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("HW_PREF_SCHOOL_URL", strUrl);
				editor.commit();
				rv = true;
				break;
		}

		return rv;
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL into the same view and returning true keeps navigation inside this
			// activity instead of handing links to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			prgBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The progress bar is hidden only for a non-empty URL.
			if (url.length() > 0) {
				prgBar.setVisibility(View.INVISIBLE);
			}
			super.onPageFinished(view, url);
		}
	}
}
