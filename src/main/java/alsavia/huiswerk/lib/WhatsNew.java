/*
 * Activity that shows the bundled whatsnew.html page in a WebView, with the same delayed banner ad
 * or hidden ad area as AdFragment, depending on HomeWorkUtils.isProFlavorStrict. On the second
 * theme a WebViewClient turns the page text white after each load, and a long press on the logo
 * opens ViewLogcat. The page is loaded in onStart, so it reloads each time the activity becomes
 * visible, and the AdView follows the activity's pause, resume and destroy.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * Hier kun je bekijken wat er nieuw is.
 */
public class WhatsNew extends AppCompatActivity {
	private ImageView logoImage;
	private AdView adView = null;
	private WebView webView;
	private Context context;

	/**
	 * Read once in onCreate from HomeWorkUtils.isSecondTheme; it decides whether the text-colour
	 * script is installed.
	 */
	private boolean darkTheme = false;

	/**
	 * Past de ingestelde taal toe, als er een taal is ingesteld.
	 * 
	 * @param context
	 *            De context
	 */
	private void applyLanguage(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String language = prefs.getString("HW_PREF_LANGUAGE", "");
		Configuration config = context.getResources().getConfiguration();
		if (language.length() > 0) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
	}

	private final View.OnLongClickListener logLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View view) {
			// Bekijk het log bestand
			Intent view_vak = new Intent(WhatsNew.this.context, ViewLogcat.class);
			startActivity(view_vak);

			// Returning false reports the long click as not consumed.
			return false;
		}
	};

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLanguage(context);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		HomeWorkUtils.applyActionBarStyle(this);
		setContentView(LayoutRes.whats_new_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		context = this;

		darkTheme = HomeWorkUtils.isSecondTheme(this);

		if (HomeWorkUtils.isProFlavorStrict(context)) {
			adView = (AdView) findViewById(ResourceIds.adView);
			final AdRequest adRequest = new AdRequest.Builder().build();
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					// Checked after 3000 ms, so no request is made if the ad view or one of its
					// parents is not visible by then.
					if (adView.isShown()) {
						adView.loadAd(adRequest);
					}
				}
			}, 3000);

			RelativeLayout adFragment = (RelativeLayout) findViewById(ResourceIds.adLayout);
			Animation an = AnimationUtils.loadAnimation(context, AnimRes.fade_in);
			adFragment.startAnimation(an);
		} else {
			adView = (AdView) findViewById(ResourceIds.adView);
			adView.setVisibility(View.GONE);
			RelativeLayout adFragment = (RelativeLayout) findViewById(ResourceIds.adLayout);
			adFragment.setVisibility(View.GONE);
		}
		// Runs before setTitle so that the title string is looked up in the chosen language.
		applyLanguage(context);

		setTitle(getString(StringResourceIds.whats_new_title));

		logoImage = (ImageView) findViewById(ResourceIds.logoImage);
		logoImage.setOnLongClickListener(logLongClickListener);

		webView = (WebView) findViewById(ResourceIds.webView);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Same width-based zoom as ViewLogcat: a 720 px wide screen gives 720*100/480 = 150
		// percent, and any result under 10 falls back to 100.
		int percentZoom = metrics.widthPixels * 100 / 480;
		if (percentZoom < 10) {
			percentZoom = 100;
		}

		webView.setInitialScale(percentZoom);
		webView.getSettings().setBuiltInZoomControls(true);

		// Transparent so the theme's background shows behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		// JavaScript must be enabled for the javascript: URL used on the dark theme to run.
		webView.getSettings().setJavaScriptEnabled(true);

		if (darkTheme) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// After every finished page load, including each reload from onStart, a script
					// sets the body text colour to white.
					webView.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The ad is paused after the superclass call and resumed before it, and it is destroyed
		// before the activity itself.
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		// Loaded on every onStart, which fires onPageFinished and so runs the dark-theme script
		// again.
		webView.loadUrl("file:///android_asset/whatsnew.html");
		super.onStart();
	}
}
