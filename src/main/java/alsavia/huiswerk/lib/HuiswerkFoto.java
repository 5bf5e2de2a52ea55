/*
 * Shows a homework item's photo in a zoomable WebView, titled with the item's name and date. The
 * row id, file name and title arrive as intent extras, and a positive id makes the database values
 * replace the passed title and file name. The helper opened in onCreate is closed in onDestroy.
 */
package alsavia.huiswerk.lib;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

public class HuiswerkFoto extends AppCompatActivity {

	private HuiswerkDbHelper database;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		HomeWorkUtils.applyActionBarStyle(this);
		setContentView(LayoutRes.activityFoto);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		database = new HuiswerkDbHelper(this);

		webView = (WebView) findViewById(ResourceIds.fotoWebView);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// A wide viewport with an initial scale of 1 percent starts the page zoomed out as far as
		// the WebView allows; the built-in controls let the user zoom in.
		webView.setInitialScale(1);

		String fileName = "";
		Long rowId = (long) 0;
		String title = "";
		Bundle b1 = getIntent().getExtras();
		if (b1 != null) {
			rowId = Long.valueOf(b1.getLong("_id"));
			fileName = String.valueOf(b1.getString("_foto"));
			title = String.valueOf(b1.getString("_title"));
		}
		// Without extras rowId stays 0, no lookup runs, and the passed file name and title are
		// used as they are.
		if (rowId > 0) {
			HuiswerkDbHelper.HuiswerkDetailCursor hc = database
					.getHuiswerkDetail(rowId);
			if (hc.getCount() > 0) {
				// The key is year * 10000 + month * 100 + day, with the month from 0 as the Date
				// constructor takes it and the year offset by 1900.
				Integer iDatum = hc.getDatum();
				Integer huiswerkJaar = Integer.valueOf(iDatum
						.intValue() / 10000);
				Integer huiswerkMaand = Integer
						.valueOf((iDatum
								.intValue() % 10000) / 100);
				Integer huiswerkDag = Integer.valueOf(iDatum
						.intValue() % 100);
				// fill in date
				String s = " EEEE dd MMMM";
				Date d = new Date(huiswerkJaar.intValue() - 1900,
						huiswerkMaand.intValue(), huiswerkDag.intValue());
				String formatters = HomeWorkUtils.formatDate(s, d);
				title = hc.getNaam() + " - " + formatters;
			}
			hc.close();
			HuiswerkDbHelper.FotoCursor fc = database.getHuiswerkFoto(rowId);
			if (fc.getCount() > 0) {
				fileName = fc.getFoto();
			}
			fc.close();
		}
		setTitle(title);
		// An empty file name leaves the WebView blank.
		if (fileName.length() > 0) {
			String imagePath = "file://" + Environment.getExternalStorageDirectory() + "alsavia.huiswerk";
			String url = "";
			// The name is HTML-encoded so quotes or ampersands in it cannot break out of the src
			// attribute.
			url = "<html><body>" + "<img src=\"file://" + TextUtils.htmlEncode(fileName)
					+ "\" align=left>";
			url += "</body></html>";

			webView.loadDataWithBaseURL(imagePath, url, "text/html", "utf-8", "");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (database != null) {
			database.close();
		}
		super.onDestroy();
	}

}
