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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Arrays;

/**
 * Activity (Preferences screen) to tweak backup to Google Drive settings
 */
public class InstellingenBackup extends PreferenceActivity {

    /**
     * Static so the static showSignInError can show its toast. It holds the instance from the
     * latest onCreate.
     */
    private static Context appContext = null;
    private Activity activity = null;
    /**
     * An empty string means no account is linked; the checks below test its length.
     */
    private String accountName = ""; // Google account to backup to

    /**
     * Set only in onSignedIn, and cleared when a sign-out completes.
     */
    private DriveBackupService backupService;

    // Progress dialog while authorizing with Google
    ProgressDialog progressDialog = null;

    /**
     * Hide the progress dialog.
     */
    private void hideProgress() {
        // The null check lets this run when no dialog is showing, and clearing the field stops a
        // second call from dismissing again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Disable auto backup to Google Drive.
     */
    private void disableAutoBackup() {
        // commit() writes synchronously, so the flag is stored before the refresh broadcast goes
        // out.
        SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        spEditor.putBoolean("HW_PREF_BACKUP_DRIVE_AUTO", false);
        spEditor.commit();
        HomeWorkUtils.sendRefreshAlarmBroadcast(appContext);
    }

    /**
     * Enable auto backup to Google Drive.
     */
    private void enableAutoBackup() {
        // Same order as disableAutoBackup: store the flag, then broadcast.
        SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        spEditor.putBoolean("HW_PREF_BACKUP_DRIVE_AUTO", true);
        spEditor.commit();
        HomeWorkUtils.sendRefreshAlarmBroadcast(appContext);
    }

    /**
     * Start sign in activity.
     */
    private void signIn() {
        // The dialog stays up until onSignedIn or a non-OK picker result hides it.
        progressDialog = ProgressDialog.show(appContext, "", getString(StringResourceIds.connecting), true);

        // Requests the email and both Drive scopes. signOut3 builds identical options, so both
        // clients share one configuration.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).requestScopes(new Scope(Scopes.DRIVE_FILE)).build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(appContext, options);
        Intent intent = googleSignInClient.getSignInIntent();
        // Request code 2 must match the case in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Sign out from Google account.
     */
    private void signOut3(Boolean reconnect) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).requestScopes(new Scope(Scopes.DRIVE_FILE)).build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(appContext, options);
        Task<Void> temp = googleSignInClient.signOut();
        // An activity-bound listener is removed when that activity stops, so the callback does not
        // reach a stopped screen.
        temp.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            Log.e("HOMEWORK", "Signed out");
            // The service built for the old account is dropped before a new sign-in can create
            // another.
            backupService = null;
            // Clicking a linked account passes TRUE, so it signs out and goes straight back to the
            // account picker.
            if (reconnect) {
                signIn();
            }
        }
    });
    }

    @Override
    public synchronized void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        switch (requestCode) {
            // Signed in from Google account picker
            case 2:
                // A cancelled picker returns a non-OK code or no data. The dialog is closed and
                // nothing else changes.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    final InstellingenBackup ib = this;
                    // Success continues in onSignedIn; failure closes the dialog, logs the error
                    // and shows a toast.
                    GoogleSignIn.getSignedInAccountFromIntent(resultData).addOnSuccessListener(account -> ib.onSignedIn(account)).addOnFailureListener(e -> { ib.hideProgress(); showSignInError(e); });
                } else {
                    // Cannot login to Google
                    hideProgress();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so it takes effect on the views created
        // there.
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Load preferences screen
        addPreferencesFromResource(PrefXmlRes.backupPrefs);

        // Save app and activity context
        appContext = this;
        activity = this;

        // Add a custom toolbar and apply its colors
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        if (root != null) {
            // Inflate toolbar from layout file, add it to the layout and set a click handler
            Toolbar toolbar = (Toolbar)LayoutInflater.from(this).inflate(LayoutRes.toolbar, root, false);
            toolbar.setTitle(StringResourceIds.backupTitle);
            toolbar.setTitleTextColor(getResources().getColor(ColorRes.toolbarText));
            toolbar.setBackgroundColor(HomeWorkUtils.getActionBarColor(appContext));
            getWindow().setStatusBarColor(HomeWorkUtils.getDarkerActionBarColor(appContext));
            // Index 0 places the toolbar above the preference list.
            root.addView(toolbar, 0);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Get current Google account to backup to
        accountName = HomeWorkUtils.getDriveBackupAccount(appContext);

        // Process preferences
        setupAccountPreference();
        // Runs after setupAccountPreference, which may have just switched auto backup off for a
        // missing account.
        setupAutoBackupPreference();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appContext == this) {
            appContext = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set the background of the listview
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean bBackground = pref.getBoolean("HW_PREF_USE_BACKGROUND", false);
        // The default colour is opaque (alpha 0xFF). It is used only when the background option is
        // on.
        int iBackground = pref.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
        if (bBackground) {
            // A zero cache colour hint stops the list painting its own colour over the custom
            // background while scrolling.
            getListView().setCacheColorHint(0);
            getListView().setBackgroundColor(iBackground);
        } else {
            // 0 is fully transparent, so the theme background shows through.
            getListView().setBackgroundColor(0);
        }
    }

    /**
     * Setup the account picker preference
     */
    private void setupAccountPreference() {
        Preference connectPref = findPreference("HW_PREF_DRIVE_BACKUP_ACCOUNT");

        accountName = HomeWorkUtils.getDriveBackupAccount(appContext);

        // Set the click listener of the preference
        connectPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // Reads the stored account rather than the field, so a sign-in completed after
                // onCreate is seen.
                if (HomeWorkUtils.getDriveBackupAccount(appContext).length() > 0) {
                    // Connected, sign out and sign in again
                    signOut3(Boolean.TRUE);
                } else {
                    // Not connected, sign in
                    signIn();
                }
                return true;
            }
        });

        // Disable auto backup checkbox if not logged in
        CheckBoxPreference autoPref = (CheckBoxPreference) findPreference("HW_PREF_BACKUP_DRIVE_AUTO");
        // With no account, auto backup is unchecked and stored as off, and a refresh broadcast
        // goes out on every such onCreate.
        if (accountName.length() == 0) {
            autoPref.setEnabled(false);
            autoPref.setChecked(false);
            disableAutoBackup();
        } else {
            autoPref.setEnabled(true);
        }

        updateAccountSummary();
    }

    /**
     * Setup the auto backup checkbox preference
     */
    private void setupAutoBackupPreference() {

        CheckBoxPreference autoPref = (CheckBoxPreference) findPreference("HW_PREF_BACKUP_DRIVE_AUTO");

        // Disable auto backup checkbox if not logged in
        autoPref.setEnabled(accountName.length() != 0);

        // Set the change listener of the preference
        autoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int isChecked = 0;
                // The string form is compared, so "true" in any case counts as checked. Any other
                // value leaves auto backup untouched here.
                if (newValue.toString().compareToIgnoreCase("true") == 0) {
                    // Auto backup is checked on, enable auto backup
                    enableAutoBackup();
                    isChecked = 1;
                }

                // Update enabled state of the account preference
                Preference connectPref = findPreference("HW_PREF_DRIVE_BACKUP_ACCOUNT");
                // The account cannot be changed while auto backup is on.
                if (isChecked != 0) {
                    connectPref.setEnabled(false);
                } else {
                    connectPref.setEnabled(true);
                }
                // Returning true accepts the change.
                return true;
            }
        });
    }

    /**
     * Called when the user successfully signed in through a Google account picker.
     *
     * @param googleAccount The signed in account.
     */
    private void onSignedIn(GoogleSignInAccount googleAccount) {
        // Destroy the sign in dialog
        hideProgress();

        // Built with the same two Drive scopes requested at sign-in, then bound to the signed-in
        // account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                this, Arrays.asList("https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.appdata"));
        credential.setSelectedAccount(googleAccount.getAccount());

        // Set backup account
        HomeWorkUtils.setDriveBackupAccount(appContext, googleAccount.getEmail());

        // Construct the drive API
        String appName = getString(StringResourceIds.appName);

        // Takes the credential above as its last argument, so the credential must be bound to the
        // account first.
        Drive.Builder builder = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential);
        Drive googleDriveService = builder.setApplicationName(appName).build();

        // Build a new Drive service instance
        backupService = new DriveBackupService(googleDriveService);

        // Enable auto backup checkbox
        CheckBoxPreference autoPref = (CheckBoxPreference) findPreference("HW_PREF_BACKUP_DRIVE_AUTO");
        autoPref.setEnabled(true);

        // Runs after the account is stored, so the summary shows the new email.
        updateAccountSummary();

        // Immediately do a backup on signin
        backupService.runBackup(appContext);
    }

    /**
     * Logs the sign in error and shows it in a toast.
     *
     * @param e Exception.
     */
    private static void showSignInError(Exception e) {
        // Logged with the exception to keep its stack trace; the toast shows only the message.
        Log.e("HOMEWORK", "Unable to sign in.", e);

        // Show a toast
        Toast.makeText(appContext, "Failed to connect with Google Drive: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Update the account preference summary to the user's email.
     */
    private void updateAccountSummary() {
        // Get the current Google Drive backup account
        String accountName = HomeWorkUtils.getDriveBackupAccount(appContext);

        // Update the account preference summary
        Preference connectPref = findPreference("HW_PREF_DRIVE_BACKUP_ACCOUNT");
        // Shows the stored account, or an empty summary when none is linked.
        connectPref.setSummary(accountName);
    }
}
