/*
 * getAccount builds a new Account named "Cloud Sync" with type alsavia.huiswerk on each call.
 */
package alsavia.huiswerk.lib;

import android.accounts.Account;
import android.app.Service;

public abstract class SyncAccountService extends Service {

	public static Account getAccount() {

		String accountName = "Cloud Sync";
		String accountType = "alsavia.huiswerk";
		return new Account(accountName, accountType);
	}
}
