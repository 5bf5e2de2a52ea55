package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (play-services-auth), a service not rebuilt here. It answers with one
 * local account: the first Google account on the device, else the name in the system property
 * "google.account" (default "leerling@gmail.com"). A successful sign-in adds that account to the
 * device's AccountManager (as the phone's own Google account would be) and remembers it as the
 * signed-in account. Only the members the app calls exist.
 */
public class GoogleSignIn {
	static final String ACCOUNT_TYPE = "com.google";
	static final String KEY_SIGNED_IN = "signedInAccount";

	/** The application context of the last client handed out; the sign-in result needs it. */
	private static Context appContext;

	static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("google_signin_standin", Context.MODE_PRIVATE);
	}

	static String localAccountName(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length > 0) {
			return accounts[0].name;
		}
		return System.getProperty("google.account", "leerling@gmail.com");
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		appContext = context.getApplicationContext();
		return new GoogleSignInClient(context, options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		String name = store(context).getString(KEY_SIGNED_IN, null);
		return name == null ? null : new GoogleSignInAccount(name);
	}

	/**
	 * Reads the account chosen on the sign-in screen from the result data; without one the sign-in
	 * fails as the real service does.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (name == null || name.length() == 0) {
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account chosen")));
		}
		if (appContext != null) {
			AccountManager.get(appContext).addAccountExplicitly(new Account(name, ACCOUNT_TYPE), null, null);
			store(appContext).edit().putString(KEY_SIGNED_IN, name).commit();
		}
		return Tasks.forResult(new GoogleSignInAccount(name));
	}
}
