/*
 * Manages cloud sync settings: signing in to a Google account with Drive app-data access, showing
 * that account, and turning sync on or off. Tapping the account entry signs in, or signs out and
 * then in again when an account is already stored. The sign-in result comes back through
 * `onActivityResult` with request code 2 and builds a Drive client. Switching sync on runs a Drive
 * lookup on a worker thread; the checkbox becomes checked, and the account entry locked, only
 * after that lookup succeeds. The progress dialog opened at sign-in is closed on every completion
 * path, and the static `appContext` is cleared in `onDestroy`.
 */
package alsavia.huiswerk.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.Arrays;
import java.util.Date;

public class InstellingenSync extends PreferenceActivity {
	private Activity activity;
	private String accountEmail = "";
	private DriveBackupService driveService;
	/**
	 * Non-null only while the sign-in spinner is showing; `dismissProgress` closes it and resets
	 * it to null, so repeated calls do nothing.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Static reference to the live instance, used for preferences, sign-in clients and toasts;
	 * cleared in `onDestroy`.
	 */
	private static Context appContext;

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Writes false to storage and unchecks the box, so the stored flag and the screen agree.
	 */
	private void disableCloudSync() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("HW_PREF_CLOUD_SYNC", false);
		editor.commit();
		final CheckBoxPreference disablePref = (CheckBoxPreference) findPreference("HW_PREF_CLOUD_SYNC");
		disablePref.setChecked(false);
	}

	/**
	 * Runs on a worker thread because `execute()` makes a blocking network call; changes to the UI
	 * are posted back with `runOnUiThread`.
	 */
	private void findSyncFile() {
		Log.e("HwSync", "DoFindSyncFile()");
		Drive service = SyncHelper.getDriveService2(appContext);
		if (service == null) {
			dismissProgress();
			return;
		}
		Log.e("HwSync", "DoFindSyncFile() driveService != null");

		// The query matches files by exact MIME type and name, searching only the app-data space.
		String mimeType = "flexr/sync";
		String name = "FlexR.sync";

		try {
			String query = String.format("mimeType='%s' and name='%s'",
					mimeType, name);
			Log.e("HwSync", "DoFindSyncFile() list files");
			FileList result = service.files().list().setSpaces("appDataFolder").setQ(query).execute();
			Log.e("HwSync", "DoFindSyncFile() list files done");
			// The loop only logs what it finds; sync is switched on even when the list is empty,
			// as long as the call did not throw.
			for (File file : result.getFiles()) {
				Log.e("HwSync", "DoFindSyncFile() found " + file.getName() + " (" + file.getId() + ")");
			}
			// The lookup reached the Drive: sync is switched on, and the account is locked while
			// it is on.
			runOnUiThread(new Runnable() {
				public void run() {
					((CheckBoxPreference) findPreference("HW_PREF_CLOUD_SYNC")).setChecked(true);
					findPreference("HW_PREF_DRIVE_ACCOUNT").setEnabled(false);
				}
			});
		} catch (Exception e) {
			// On failure the checkbox stays unchecked, because the change listener returned false
			// when the lookup started.
			Log.e("HwSync", "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void startSignIn() {
		// This dialog stays open until `setupDriveService`, a sign-in failure or a cancelled
		// result dismisses it.
		progressDialog = ProgressDialog.show(appContext, "",
				getString(StringIds.SIGNING_IN),
				true);
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
				.build();
		// The request code 2 passed to `startActivityForResult` must match the case handled in
		// `onActivityResult`.
		GoogleSignInClient client = GoogleSignIn.getClient(appContext, signInOptions);

		// The result of the sign-in Intent is handled in onActivityResult.
		startActivityForResult(client.getSignInIntent(), 2);
	}

	/**
	 * With `restart` true, a new sign-in starts only after sign-out completes, which lets the user
	 * switch accounts. The listener is tied to `activity`, so it is removed if the activity stops
	 * first.
	 */
	private void signOut4(final Boolean restart) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
				.build();
		GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(appContext, gso);

        mGoogleSignInClient.signOut()
				.addOnCompleteListener(activity, task -> {
                    Log.e("HOMEWORK", "Signed out");
					driveService = null;
					if (restart)
						startSignIn();
					});
	}

	private void setupAccountPreference() {
		final Preference updatePref = (Preference) findPreference("HW_PREF_DRIVE_ACCOUNT");
		accountEmail = HomeWorkUtils.getDriveAccount(appContext);

		updatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Reads the stored account afresh at click time rather than the cached
				// `accountEmail`, which may be stale after a sign-in.
				if (HomeWorkUtils.getDriveAccount(appContext).length() > 0) {
					signOut4(true);
				} else {
					startSignIn();
				}

				return true;
			}
		});

		CheckBoxPreference updateSyncPref = (CheckBoxPreference) findPreference("HW_PREF_CLOUD_SYNC");
		// Without an account, sync cannot be used: the box is disabled, unchecked and stored as
		// false.
		if (accountEmail.length() == 0) {
			updateSyncPref.setEnabled(false);
			updateSyncPref.setChecked(false);
			disableCloudSync();
		} else {
			updateSyncPref.setEnabled(true);
			updateLastSyncSummary();
		}

		updateAccountSummary();
	}

	private void setupSyncPreference() {
		final CheckBoxPreference updatePref = (CheckBoxPreference) findPreference("HW_PREF_CLOUD_SYNC");
		// The sync box is usable only when an account email is known.
		updatePref.setEnabled(accountEmail.length() != 0);

		Preference accountPref = (Preference) findPreference("HW_PREF_DRIVE_ACCOUNT");
		// While sync is on, the account entry stays locked so the account cannot change under an
		// active sync.
		if (HomeWorkUtils.isCloudSyncEnabled(appContext)) {
			accountPref.setEnabled(false);
		} else {
			accountPref.setEnabled(true);
		}

		updatePref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Enabling sync starts the file lookup and returns false, so the checkbox
						// does not become checked at this point, only once the lookup succeeds.
						if (newValue.toString().compareToIgnoreCase("true") == 0) {
							// The lookup goes to a new thread so the network call stays off the UI
							// thread.
							new Thread(new Runnable() {
								public void run() {
									findSyncFile();
								}
							}).start();

							return false;
						} else {
							// Disabling sync
							Preference prefAccount = (Preference) findPreference("HW_PREF_DRIVE_ACCOUNT");
							prefAccount.setEnabled(true);
						}
						return true;
					}
				});
	}

	/**
	 * Runs when sign-in succeeds. It closes the spinner, builds a Drive client for the account,
	 * saves the account email and enables the sync box.
	 */
	private void setupDriveService(GoogleSignInAccount signInAccount) {
		dismissProgress();

		// Use the authenticated account to sign in to the Drive service.
		GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                                this, Arrays.asList(
                                                "https://www.googleapis.com/auth/drive.file",
                                                "https://www.googleapis.com/auth/drive.appdata"));
		credential.setSelectedAccount(signInAccount.getAccount());
		// Saving the email here is what later `getDriveAccount` calls return, and what the account
		// summary shows.
		HomeWorkUtils.setDriveAccount(appContext, signInAccount.getEmail());
		String name = getString(StringIds.APP_NAME);
		Drive googleDriveService =
				new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
						.setApplicationName(name)
						.build();

		driveService = new DriveBackupService(googleDriveService);
		final CheckBoxPreference updatePref = (CheckBoxPreference) findPreference("HW_PREF_CLOUD_SYNC");
		updatePref.setEnabled(true);

		updateAccountSummary();
	}

	private static void showSignInError(Exception exception) {
		Log.e("HOMEWORK", "Unable to sign in.", exception);

		Toast.makeText(appContext, "Failed to connect with Google Drive: "
				+ exception.getMessage(), Toast.LENGTH_SHORT).show();
	}

	private void updateLastSyncSummary() {
		Preference prefCloudSync = findPreference("HW_PREF_CLOUD_SYNC");

		long lastDriveSync = HomeWorkUtils
				.getLastDriveSync(getApplicationContext());
		// A stored time of 0 means no sync has been recorded, and the summary is left as it is;
		// otherwise the label is followed by the `Date` text.
		if (0 != lastDriveSync) {
			Date d = new Date(lastDriveSync);
			prefCloudSync.setSummary(getApplicationContext().getString(
					StringIds.LAST_SYNC_LABEL)
					+ " " + d);
		}
	}

	private void updateAccountSummary() {
		Preference prefAccount = (Preference) findPreference("HW_PREF_DRIVE_ACCOUNT");
		prefAccount.setSummary(HomeWorkUtils.getDriveAccount(appContext));
	}

	@Override
	public synchronized void onActivityResult(int
                                                      requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 2:

				// A cancelled sign-in, or one with no data, only closes the spinner; nothing is
				// stored.
				if (resultCode == RESULT_OK && data != null) {
					Task<GoogleSignInAccount> getAccountTask =
							GoogleSignIn.getSignedInAccountFromIntent(data);
					getAccountTask
							.addOnSuccessListener(account -> setupDriveService(account))
							.addOnFailureListener(exception -> {
								dismissProgress();
								showSignInError(exception);
							});
				} else {
					dismissProgress();
				}
				break;
		}
	}

	// Activity creation
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(PrefXmlRes.PREFERENCES_SYNC);
		appContext = this;
		activity = this;

		Window window = getWindow();
		// Add a toolbar above the preference list
		LinearLayout root = (LinearLayout) window
				.findViewById(android.R.id.list).getParent().getParent()
				.getParent();

		if (root != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			Toolbar bar = (Toolbar) inflater.inflate(LayoutRes.TOOLBAR, root, false);
			bar.setTitle(StringIds.TITLE_SYNC);
			bar.setTitleTextColor(getResources().getColor(ColorRes.TOOLBAR_TITLE));
			bar.setBackgroundColor(HomeWorkUtils.getActionBarColor(appContext));
			getWindow().setStatusBarColor(
					HomeWorkUtils.getDarkerActionBarColor(appContext));

			root.addView(bar, 0); // insert at top
			bar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// Read before the setup calls because `setupSyncPreference` uses `accountEmail` to enable
		// the sync box.
		accountEmail = HomeWorkUtils.getDriveAccount(appContext);
		setupAccountPreference();
		setupSyncPreference();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points here, so a newer instance keeps its reference.
		if (appContext == this) {
			appContext = null;
		}
	}

	// Activity pause
	@Override
	public void onPause() {
		super.onPause();
	}

	// Activity resume
	@Override
	protected void onResume() {
		super.onResume();
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		boolean bUseBackground = prefs
				.getBoolean("HW_PREF_USE_BACKGROUND", false);
		// The stored colour is used only when the background flag is on; otherwise the list
		// background is set to 0.
		int nBackColor = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
		if (bUseBackground) {
			getListView().setCacheColorHint(0);
			getListView().setBackgroundColor(nBackColor);
		} else
			getListView().setBackgroundColor(0);
	}
}
