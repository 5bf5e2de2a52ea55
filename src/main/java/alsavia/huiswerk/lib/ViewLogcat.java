/*
 * Activity that shows the app's log, read through HomeWorkUtils.readLogcat, as plain text in a
 * WebView zoomed to the screen width, and asks HomeWorkUtils.emailLogcat to send it once. The
 * title comes from the activity's label resource. On each resume the background colour follows the
 * same preferences the other screens use.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hiermee kun je het logcat file bekijken in een webview
 */
public class ViewLogcat extends AppCompatActivity {
	private Context context;
	private RelativeLayout backgroundLayout;

	private WebView logView;

	private boolean logcatEmailed;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.view_logcat_activity);
		ActionBar a = getSupportActionBar();
		a.setDisplayHomeAsUpEnabled(true);

		try {
			PackageManager mgr = this.getPackageManager();

			ActivityInfo inf = mgr.getActivityInfo(this.getComponentName(), 0);
			int logo = inf.labelRes;
			// A labelRes of zero means no label resource is set, so the default title is kept; a
			// failed lookup is only logged.
			if (logo > 0) {
				a.setTitle(logo);
			}
		} catch (Exception e) {
			Log.e("HOMEWORK", e.getMessage());
		}

		context = this;
		// A recreated activity, one with saved state, counts as already emailed, so onStart sends
		// the log only on first creation.
		logcatEmailed = savedInstanceState != null;

		logView = (WebView) findViewById(ResourceIds.webView);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Scales the page so that 480 px of content fill the screen width, e.g. 1080 px gives
		// 1080*100/480 = 225 percent; below 10, which means narrower than 48 px, 100 percent is
		// used.
		int percentZoom = metrics.widthPixels * 100 / 480;
		if (percentZoom < 10) {
			percentZoom = 100;
		}
		logView.setInitialScale(percentZoom);
		logView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(MenuRes.menu_view_logcat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// The close menu item behaves like the back button.
		if (itemId == ResourceIds.closeLogcat) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The layout is looked up again on each resume before its background is set from
		// HW_PREF_USE_BACKGROUND and HW_PREF_BACKGROUND.
		backgroundLayout = (RelativeLayout) findViewById(ResourceIds.logcatLayout);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean useImage = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
		int imgColor = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);

		if (useImage) {
			backgroundLayout.setBackgroundColor(imgColor);
		} else {
			backgroundLayout.setBackgroundColor(0);
		}
	}

	@Override
	public void onStart() {
		// Runs on every onStart. The log is re-read and shown, and emailLogcat is called only
		// the first time.
		String log = HomeWorkUtils.readLogcat(context);
		
		logView.loadData(log, "text/plain", null);
		
		if (!logcatEmailed) {
			logcatEmailed = true;
			HomeWorkUtils.emailLogcat(context);
		}

		super.onStart();
	}
}
