/*
 * Answers a launcher's create-shortcut request without showing a screen, returning a result intent
 * for a shortcut that opens EditHuiswerk.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EditHuiswerkShortcut extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Maak de shortcut en stuur hem terug naar de launcher
		Intent shortcutIntent = new Intent(this, EditHuiswerk.class);
		// The icon is passed as a resource reference in this app's package, not as a bitmap, for
		// the launcher to resolve.
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_add);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.toevoegen));
		intent
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,	iconResource);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		setResult(RESULT_OK, intent);
		finish();
	}

}
