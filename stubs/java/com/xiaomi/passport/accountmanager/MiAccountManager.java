// Stand-in for the account SDK's MiAccountManager (outside SDK, not served by any registry).
// It hands on to the platform AccountManager for accounts of type "com.xiaomi".
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class MiAccountManager {
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private final AccountManager accountManager;
    private boolean useSystem = true;

    private MiAccountManager(Context context) {
        accountManager = AccountManager.get(context);
    }

    public static MiAccountManager get(Context context) {
        return new MiAccountManager(context.getApplicationContext());
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
    }

    public Account[] getAccounts() {
        return accountManager.getAccountsByType(ACCOUNT_TYPE);
    }

    public Account getCurrentAccount() {
        Account[] accounts = getAccounts();
        return accounts.length > 0 ? accounts[0] : null;
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    /** The system account service is the platform AccountManager here, so it can always be used. */
    public boolean canUseSystem() {
        return true;
    }

    public void useSystem() {
        useSystem = true;
    }

    public void useLocal() {
        // Only sets the flag that isUseSystem reports; getAccounts, getAuthToken and the other
        // calls still go to the platform AccountManager. The SDK's MiAccountManager instead
        // switches them to an account store kept inside the app.
        useSystem = false;
    }

    public boolean isUseSystem() {
        return useSystem;
    }
}
