/*
 * Shows a bundled HTML page in a WebView, together with a button that closes the activity.
 * onCreate applies the theme and the saved language, then configures the WebView. onStart loads
 * the asset page, so the page is loaded again each time the activity becomes visible.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

public class WhatsNew extends Activity {

    private Context myContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Determine theme
        HwUtl.setPrefTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsnew);

        myContext = this;
        setLocale(myContext);

        setTitle(getString(R.string.relnotes));

        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(btnMenuOnClick);

        mWebView = (WebView) findViewById(R.id.wv);
        // The smallest initial scale combined with a wide viewport opens the page zoomed out, and
        // the built-in controls let the user zoom in.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
    }

    // Reapply the chosen language after a configuration change
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale(myContext);
    }

    /**
     * When HW_PREF_LANGUAGE is empty, the configuration is left as it is; otherwise that value
     * becomes the default locale and the resources' locale.
     */
    private void setLocale(Context ctxt) {
        // Get language setting from preferences
        String strLocale = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                "HW_PREF_LANGUAGE", "");

        // Set configuration
        Configuration config = ctxt.getResources().getConfiguration();
        if (strLocale.length() > 0) {
            Locale locale = new Locale(strLocale);
            Locale.setDefault(locale);
            config.locale = locale;
            ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onStart() {
        String strURL = "file:///android_asset/whatsnew.html";
        // The android_asset path resolves to the app's assets folder.
        mWebView.loadUrl(strURL);
        super.onStart();
    }

    // Webview
    WebView mWebView;

    // Button
    Button btnMenu;

    private final View.OnClickListener btnMenuOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Closing the activity returns to the screen that started it.
            finish();
        }
    };

}
