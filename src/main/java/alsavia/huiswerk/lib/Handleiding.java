/*
 * Shows the help manual from the app's bundled assets in a zoomable WebView, applying the theme
 * and the chosen language first. Each time the screen starts, a loading message is shown and the
 * page load is posted to a Handler with a 500 ms delay, so the message stays visible until the
 * asset loads.
 */
package alsavia.huiswerk.lib;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.Locale;

public class Handleiding extends AppCompatActivity {
	WebView mWebView;
	private Handler mHandler = new Handler();
	private Context myContext;

	/**
	 * Runs on the thread of the Handler created with the activity, and replaces the loading
	 * message with the bundled page.
	 */
	private Runnable mUpdateKaart = new Runnable() {
		@Override
		public void run() {
			mWebView.setInitialScale(1);
			mWebView.loadUrl("file:///android_asset/homework.html");
			mWebView.setInitialScale(150);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// do this before super.onCreate!!!
		HomeWorkUtils.applyTheme(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.handleiding);
		myContext = this;
		setLocale(myContext);

		setTitle(getString(R.string.help));

		mWebView = (WebView) findViewById(R.id.wv);
		// A wide viewport and built-in zoom let the page use its own width and be pinched to size.
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setLocale(myContext);
	}	

	// apply the language chosen in the preferences, if any
	private void setLocale(Context ctxt) {
		String strLocale = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getString("HW_PREF_LANGUAGE", "");
		Configuration config = ctxt.getResources().getConfiguration();
		// An empty preference keeps the system language; otherwise the process-wide default locale
		// and the resources are switched.
		if (strLocale.length() > 0) {
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config,
					ctxt.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Called from onStart, so the manual is reloaded every time the screen becomes visible.
	 */
	public void GetKaart() {
		mWebView.loadData("\nLoading User Manual ...", "text/html", "utf-8");
		mHandler.postDelayed(mUpdateKaart, 500);
	}
	
	@Override
	public void onStart() {
		GetKaart();
		super.onStart();
	}

}
