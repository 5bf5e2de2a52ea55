package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Google Sign-In client (play-services-auth), a service not rebuilt here. The
 * sign-in intent names the local account (extra AccountManager.KEY_ACCOUNT_NAME); whoever shows the
 * sign-in screen returns that intent as the result data. Sign-out forgets the signed-in account.
 * Only the members the app calls exist.
 */
public class GoogleSignInClient {
	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final Context context;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Context context, GoogleSignInOptions options) {
		this.context = context.getApplicationContext();
		this.options = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.setPackage(context.getPackageName());
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, GoogleSignIn.localAccountName(context));
		intent.putExtra("requestEmail", options.email);
		return intent;
	}

	public Task<Void> signOut() {
		GoogleSignIn.store(context).edit().remove(GoogleSignIn.KEY_SIGNED_IN).commit();
		return Tasks.forResult(null);
	}
}
