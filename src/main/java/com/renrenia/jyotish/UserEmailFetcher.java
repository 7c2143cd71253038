package com.renrenia.jyotish;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class UserEmailFetcher {

	/**
	 * The name of the first Google account on the device, or null when there is none.
	 */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length == 0) {
			return null;
		}
		return accounts[0].name;
	}
}
