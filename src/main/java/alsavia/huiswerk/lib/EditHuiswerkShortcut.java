package alsavia.huiswerk.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows no UI. It answers a shortcut request with the launch intent, name and icon for an
 * EditHuiswerk shortcut, then finishes.
 */
public class EditHuiswerkShortcut extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create the intent, this will be launched when the user clicks the shortcut icon
		Intent shortcutIntent = new Intent(this, EditHuiswerk.class);
		// get the icon for the activity
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
				this, DrawableIds.shortcutIcon);
		// create the intent that will be fired when the shortcut is created
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(StringIds.shortcutName));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		// set it as result then finish
		setResult(RESULT_OK, intent);
		finish();
	}


}
