/*
 * Finds which package provides the account authenticator of type com.xiaomi by scanning
 * AccountManager's authenticator list. The two known package names are checked in a fixed order of
 * preference, and null is returned when neither one registers that type.
 */
package com.xiaomi.accountsdk.utils;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class SystemXiaomiAccountPackageName {
    private static final String XIAOMI_ACCOUNT_COM = "com.xiaomi.account";
    private static final String XIAOMI_ACCOUNT_CONTROLSCREEN_COM = "com.xiaomi.controlscreen.account";
    private static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    public static String getAccountPackageName(Context context) {
        String packageName = null;
        /**
         * 读取Account部分的信息
         */
        Set<String> packageNames = new HashSet<String>();
        AccountManager accountManager = AccountManager.get(context);
        AuthenticatorDescription[] authenticatorDescriptionArr = accountManager.getAuthenticatorTypes();
        // Names go into a set, so several authenticators from the same package count once.
        // TextUtils.equals also tolerates a null type.
        for (AuthenticatorDescription authenticatorDescription : authenticatorDescriptionArr) {
            if (TextUtils.equals(authenticatorDescription.type, XIAOMI_ACCOUNT_TYPE)) {
                packageNames.add(authenticatorDescription.packageName);
            }
        }

        // com.xiaomi.account wins when both packages register the type; any package other than the
        // two constants is ignored.
        if (packageNames.contains(XIAOMI_ACCOUNT_COM)) {
            packageName = XIAOMI_ACCOUNT_COM;
        }
        else if (packageNames.contains(XIAOMI_ACCOUNT_CONTROLSCREEN_COM)) {
            packageName = XIAOMI_ACCOUNT_CONTROLSCREEN_COM;
        }
        return packageName;
    }
}
