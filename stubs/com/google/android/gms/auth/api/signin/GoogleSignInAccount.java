package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/**
 * Stand-in for the signed-in Google account of Google Sign-In (play-services-auth), a service not
 * rebuilt here. It carries the e-mail address of the local account that GoogleSignIn answers with;
 * only the members the app calls exist.
 */
public class GoogleSignInAccount {
	private final String email;

	GoogleSignInAccount(String email) {
		this.email = email;
	}

	public Account getAccount() {
		return new Account(email, GoogleSignIn.ACCOUNT_TYPE);
	}

	public String getEmail() {
		return email;
	}
}
