package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

/**
 * Stand-in for the OAuth 2.0 account credential of the Google API client library for Android. No
 * token is fetched: the credential names the account whose Drive (a local folder, see the Drive
 * stand-in) requests work on, and keeps the context that folder lives under.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
	private final Context context;
	private String accountName;

	private GoogleAccountCredential(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The scopes only matter to the token service, which the stand-in does not ask. */
	public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
		return new GoogleAccountCredential(context);
	}

	public GoogleAccountCredential setSelectedAccount(Account account) {
		accountName = account == null ? null : account.name;
		return this;
	}

	public GoogleAccountCredential setSelectedAccountName(String accountName) {
		this.accountName = accountName;
		return this;
	}

	public String getSelectedAccountName() {
		return accountName;
	}

	public Context getContext() {
		return context;
	}
}
