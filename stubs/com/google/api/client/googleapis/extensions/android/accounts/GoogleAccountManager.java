package com.google.api.client.googleapis.extensions.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for GoogleAccountManager of the Google API client library for Android: it looks up a
 * Google account ("com.google") of the device's AccountManager by name.
 */
public class GoogleAccountManager {
	private final AccountManager manager;

	public GoogleAccountManager(Context context) {
		manager = AccountManager.get(context);
	}

	public Account getAccountByName(String accountName) {
		if (accountName != null) {
			for (Account account : manager.getAccountsByType("com.google")) {
				if (accountName.equals(account.name)) {
					return account;
				}
			}
		}
		return null;
	}
}
