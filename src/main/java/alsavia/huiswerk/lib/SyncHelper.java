package alsavia.huiswerk.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Arrays;

public abstract class SyncHelper {
	/**
	 * Create a new dummy account for the sync adapter
	 * 
	 * @param context
	 *            The context
	 */
	public static void createSyncAccount(Context context) {
		boolean newAccount = false;
		boolean setupComplete = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setup_complete", false);

		// Get an instance of the Android account manager
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account account = SyncAccountService.getAccount();

		// addAccountExplicitly returns false when the account already exists, so the sync settings
		// below are applied only on the first successful add.
		if (accountManager.addAccountExplicitly(account, null, null)) {
			// The account must be syncable for this authority before automatic and periodic syncs
			// take effect.
			ContentResolver.setIsSyncable(account, "alsavia.huiswerk", 1);
			// Inform the system that this account supports sync
			ContentResolver.setSyncAutomatically(account, "alsavia.huiswerk", true);
			// Recommend a schedule for automatic synchronization. The system may modify this based
			// on other scheduled syncs and network utilization.
			ContentResolver.addPeriodicSync(account, "alsavia.huiswerk", new Bundle(), 3600);
			// The period above is in seconds: 3600 s means one sync per hour, which the system may
			// adjust.
			newAccount = true;
			Log.e("HwSync", "CreateSyncAccount() addAccountExplicitly = true"); 					
		}

		// Mark setup as complete unless it already was and no new account was added
		if (newAccount || !setupComplete) {
		} else {
			// Reached only when the account already existed and setup_complete was already true,
			// so nothing needs writing.
			return;
		}

		// commit writes synchronously, so the flag is stored before this method returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setup_complete", true).commit();
	}

	/**
	 * Trigger the sync adapter
	 */
	public static void requestSync(Context context) {
		Log.e("HwSync", "----> TriggerSync()");
		// Skip the request if a sync for this authority is already running
		SyncInfo sInfo = ContentResolver.getCurrentSync();
		// Null means no sync is running. Only a running sync for this same authority cancels the
		// request.
		boolean bSyncActive = (sInfo != null);
		if (bSyncActive && sInfo.authority.compareTo("alsavia.huiswerk") == 0) {
			Log.e("HwSync", "----> TriggerSync() Canceled (already pending)");
			return;
		}
		Bundle extras = new Bundle();
		// Marks the request as user-initiated.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(SyncAccountService.getAccount(), "alsavia.huiswerk", extras);
	}

	/**
	 * Shared across calls and built while null or when the selected account changes. A failed
	 * build leaves it null, so the next call tries again.
	 */
	private static Drive driveService;

	/**
	 * Name of the account that driveService was built for.
	 */
	private static String driveServiceAccount;

	/**
	 * Look up the account selected for Drive sync.
	 */
	public static Account getAccount2(Context context) {
		Account account = null;

		// An empty name means no account is selected, and null is returned.
		String accountName = HomeWorkUtils.getDriveAccount(context);
		if (accountName.length() > 0) {
			account = new GoogleAccountManager(context).getAccountByName(accountName);
		} else {
			Log.e("HwSync", "getAccount() Acocunt name: NO ACCOUNT SET");
		}
		
		return account;
	}

	/**
	 * Retrieve a semi-authorized Drive client.
	 */
	public static Drive getDriveService2(Context context) {
		Account account = getAccount2(context);
		// No usable account: cloud sync is switched off and the stored account name cleared, so
		// later calls see an empty name.
		if (account == null) {
			SharedPreferences.Editor prefChangeEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			prefChangeEditor.putBoolean("HW_PREF_CLOUD_SYNC", false);
			prefChangeEditor.commit();
			HomeWorkUtils.setDriveAccount(context, "");
			driveService = null;
			driveServiceAccount = null;
		} else {
			if (driveService == null || !account.name.equals(driveServiceAccount)) {
				driveService = null;
				driveServiceAccount = null;
				// The drive.appdata scope limits access to the app's own data folder in Drive.
				try {
					// Auth with the service
					GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.appdata"}));
					credential.setSelectedAccountName(account.name);
					driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
					driveServiceAccount = account.name;
				} catch (Exception e) {
					// Errors are only logged. The method then returns whatever driveService holds,
					// possibly null.
					Log.e(context.getPackageName(), "Exception: " + e.getMessage());
					e.printStackTrace();
				}				
			}
		}
		Log.e("HwSync", driveService == null ? "getDriveService() Geen verbinding met Google Drive, mDriveService=null" : "getDriveService() verbinding met Google Drive OK"); 
		// Callers must handle null, which means there is no Drive connection.
		return driveService;
	}
}
