/*
 * Wraps the Xiaomi account manager to log users in, fetch service tokens and look up the account's
 * region for the feedback client. Three static fields cache state across calls: the last seen
 * account, its region and the chosen feedback service id. getAccount clears the region and the
 * service id whenever the current account differs from the cached one or is null, so callers that
 * go through it see caches tied to the current account. Most lookups call getAccount first, which
 * also switches the manager to the system account store when it can. Token and region lookups
 * return null on failure rather than throwing.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountUtil {
    /**
     * Service id chosen by getFeedbackSid; getAccount resets it to null on an account change, as
     * does a successful region lookup, so the next call recomputes it.
     */
    private static String feedbackSid;
    /**
     * Region taken from the passport user info by getAccountRegion, and cleared whenever the
     * account changes or is absent.
     */
    private static String accountRegion;
    /**
     * Account seen on the previous getAccount call, compared with equals to detect a switch of
     * account.
     */
    private static Account currentAccount;


    /**
     * Receives login results as the strings "login" or "logout", and verification requests as a
     * reason plus an intent that may be null.
     */
    public interface AccountCallback {
        void onStatusChanged(String status);

        void onVerificationRequired(String reason, Intent intent);
    }

    public interface AccountStatus {
    }

    public static void login(final Activity activity, final AccountCallback callback) {
        final MiAccountManager accountManager = MiAccountManager.get(activity.getApplicationContext());
        // Switches to the system account store first, so the added account goes there whenever the
        // system store can be used.
        updateAccountState(activity.getApplicationContext(), true);
        accountManager.addAccount("com.xiaomi", getFeedbackSid(activity.getApplicationContext()),
                null, null, activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // The "booleanResult" entry tells whether an account was added; when
                            // it was and a name is available, that name is registered as the push
                            // alias.
                            boolean isLogin = future.getResult().getBoolean("booleanResult");
                            callback.onStatusChanged(isLogin ? "login" : "logout");
                            String loginAccount = getAccountName(activity.getApplicationContext());
                            if (isLogin && !TextUtils.isEmpty(loginAccount)) {
                                MiPushClient.setAlias(activity.getApplicationContext(), loginAccount, null);
                                return;
                            }
                            return;
                        } catch (OperationCanceledException e) {
                            Log.warning("AccountUtil", "OperationCanceledException when add account", e);
                        } catch (IOException e) {
                            Log.warning("AccountUtil", "IOException when add account", e);
                        } catch (AuthenticatorException e) {
                            Log.warning("AccountUtil", "AuthenticatorException when add account", e);
                        }
                        // Reached only after getResult throws one of the three caught exceptions,
                        // because both success paths return earlier; a failed login therefore asks
                        // for verification without an intent.
                        callback.onVerificationRequired("error_account", null);
                    }
                },
                null);
    }

    public static void updateAccountState(Context context, boolean enable) {
        MiAccountManager accountManager = MiAccountManager.get(context);
        // Falls back to the local account store both when enable is false and when the system
        // store is unavailable.
        if (enable && accountManager.canUseSystem()) {
            accountManager.useSystem();
        } else {
            accountManager.useLocal();
        }
    }

    /**
     * Picks and caches the service id. Without the bug report app it is "miuifeedbackapi". With
     * it, a cloud service install gives "miuifeedbackapi" in the China region and "feedback_intl"
     * elsewhere, and no cloud service gives "feedback_a". For example, bug report installed,
     * outside China and no cloud service gives "feedback_a".
     */
    public static String getFeedbackSid(Context context) {
        if (feedbackSid == null) {
            if (!BaseConstants.bugReportInstalled) {
                feedbackSid = "miuifeedbackapi";
            } else {
                String defaultFeedbackSid = "feedback_a";
                if (RegionUtil.isChinaRegion(context)) {
                    feedbackSid = BaseConstants.cloudServiceInstalled ? "miuifeedbackapi" : defaultFeedbackSid;
                } else {
                    feedbackSid = BaseConstants.cloudServiceInstalled ? "feedback_intl" : defaultFeedbackSid;
                }
            }
            Log.debug("AccountUtil", "feedbackSid = " + feedbackSid);
        }
        return feedbackSid;
    }

    public static Account getAccount(Context context) {
        MiAccountManager miAccountManager = MiAccountManager.get(context);
        updateAccountState(context, true);
        Account account = miAccountManager.getCurrentAccount();
        // A null account also counts as a change, so while logged out every call clears the cached
        // region and service id.
        if (account == null || !account.equals(currentAccount)) {
            currentAccount = account;
            accountRegion = null;
            feedbackSid = null;
        }
        return account;
    }

    public static String getAccountName(Context context) {
        Account account = getAccount(context);
        return account == null ? null : account.name;
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getAccountName(context));
    }

    public static boolean hasServiceToken(Context context) {
        Account account = getAccount(context);
        if (account == null) {
            return false;
        }
        boolean hasServiceToken = false;
        try {
            // Any exception from fetching or parsing the token is swallowed and reported as no
            // token.
            if (ExtendedAuthToken.parse(getServiceToken(context, getFeedbackSid(context))) != null) {
                hasServiceToken = true;
            }
        } catch (Exception e) {
        }
        return hasServiceToken;
    }

    /**
     * Builds passport credentials for "passportapi" from the account name, the encrypted user id
     * and the parsed token's authToken and security parts. Returns null when there is no account
     * or no parsable token.
     */
    private static PassportInfo getPassportInfo(Context context) {
        String serviceToken;
        Account account = getAccount(context);
        if (account == null) {
            accountRegion = null;
            feedbackSid = null;
            return null;
        }
        ExtendedAuthToken authToken = ExtendedAuthToken.parse(getServiceToken(context, "passportapi"));
        if (authToken == null) {
            serviceToken = "AccountUtil";
            Log.warning(serviceToken, "passport's service token is null when getPassportInfo.");
            return null;
       }
        return new PassportInfo(account.name, getEncryptedUserId(context), "passportapi", authToken.authToken, authToken.security);
    }

    public static String getServiceToken(Context context, String service) {
        return getServiceTokenWithCallback(context, service, null);
    }

    public static String getServiceTokenWithCallback(Context context, String service, AccountCallback callback) {
        try {
            Account account = getAccount(context);
            if (account != null) {
                // getResult waits for the account manager's answer. A bundle without "authtoken"
                // means the user must verify, and its "intent" entry is handed to the callback.
                Bundle loginObj = (Bundle) MiAccountManager.get(context).getAuthToken(account, service, null, null, null, null).getResult();
                if (loginObj != null) {
                    String serviceToken = loginObj.getString("authtoken");
                    if (TextUtils.isEmpty(serviceToken)) {
                        // Without a callback the verification request is dropped and the method
                        // falls through to return null.
                        if (callback != null) {
                            callback.onVerificationRequired("error_account", (Intent) loginObj.getParcelable("intent"));
                            Log.warning("AccountUtil", "Need verification when getServiceToken");
                        }
                    } else {
                        return serviceToken;
                    }
                }
            }
        } catch (OperationCanceledException e) {
            Log.warning("AccountUtil", "OperationCanceledException when getServiceToken type is " + service, e);
        } catch (IOException e) {
            Log.warning("AccountUtil", "IOException when getServiceToken type is " + service);
        } catch (AuthenticatorException e) {
            Log.warning("AccountUtil", "AuthenticatorException when getServiceToken type is " + service, e);
        } catch (IllegalArgumentException e) {
            Log.warning("AccountUtil", "IllegalArgumentException when getServiceToken type is " + service, e);
        }
        // Every failure ends here with null, including a null account or a null result bundle.
        return null;
    }

    /**
     * Starts the login flow only when there is no current account; otherwise it reports "login" at
     * once without checking whether a token is valid.
     */
    public static void checkLogin(Activity activity, AccountCallback callback) {
        if (getAccount(activity) != null) {
            callback.onStatusChanged("login");
        } else {
            login(activity, callback);
        }
    }

    /**
     * Reads "encrypted_user_id" from the account's user data; a runtime failure is logged and
     * becomes null.
     */
    public static String getEncryptedUserId(Context context) {
        Account account = getAccount(context);
        if (account == null) {
            return null;
        }
        try {
            return MiAccountManager.get(context).getUserData(account, "encrypted_user_id");
        } catch (IllegalArgumentException e) {
            Log.warning("AccountUtil", "getCUserId illegalArgument.", e);
            return null;
        } catch (RuntimeException e) {
            Log.warning("AccountUtil", "getCUserId exception.", e);
            return null;
        }
    }

    /**
     * Unlike the other lookups, this asks the platform AccountManager directly for "com.xiaomi"
     * accounts and returns the first account's name, bypassing getAccount and its caches.
     */
    public static String getUserId(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
        try {
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (IllegalArgumentException e) {
            Log.warning("AccountUtil", "getCUserId illegalArgument.", e);
        } catch (RuntimeException e) {
            Log.warning("AccountUtil", "getCUserId exception.", e);
        }
        return null;
    }

    /**
     * Fetches a token for sid and returns only its security part. A token that doesn't parse is
     * invalidated, and when useRetry is true the method calls itself once with useRetry false, so
     * there is at most one retry. For example, an unparsable first token is invalidated and
     * fetched again; if the second token parses, its security part is returned, otherwise null.
     */
    public static String getServiceTokenRetry(Context context, String sid, boolean useRetry) {
        String authToken = getServiceToken(context, sid);
        ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(authToken);
        if (extendedAuthToken == null) {
            // Invalidating drops the cached token so that the retry can obtain a new one.
            MiAccountManager.get(context).invalidateAuthToken("com.xiaomi", authToken);
            if (useRetry) {
                Log.error("AccountUtil", "Invalidate authToken.");
                return getServiceTokenRetry(context, sid, false);
            }
            Log.warning("AccountUtil", "Failed to get authToken.");
            return null;
        }
        return extendedAuthToken.security;
    }

    /**
     * Returns the cached region or, when none is cached, fetches the user's core info with the
     * setting-info flag and caches its region. A successful fetch also clears feedbackSid, so the
     * next getFeedbackSid call recomputes it. Only an authentication failure is retried, once,
     * after the passport token is invalidated; every other error leaves the region null and
     * returns it.
     */
    public static String getAccountRegion(Context context, boolean useRetry) {
        if (accountRegion == null) {
            PassportInfo passportInfo = getPassportInfo(context);
            if (passportInfo != null) {
                try {
                    List<XiaomiUserCoreInfo.Flag> flags = new ArrayList<>();
                    flags.add(XiaomiUserCoreInfo.Flag.SETTING_INFO);
                    XiaomiUserCoreInfo userInfo = XMPassport.getUserCoreInfo(passportInfo, "passportapi", flags);
                    accountRegion = userInfo.region;
                    feedbackSid = null;
                    Log.debug("AccountUtil", "accountRegion = " + accountRegion);
                } catch (AccessDeniedException e) {
                    Log.warning("AccountUtil", "AccessDeniedException when getAccountRegion", e);
                } catch (AuthenticationFailureException e) {
                    Log.warning("AccountUtil", "AuthenticationFailureException when getAccountRegion", e);
                    if (useRetry) {
                        // Rejoins the service token and its security part into plain form, which
                        // is the form invalidateAuthToken receives here.
                        ExtendedAuthToken authToken = ExtendedAuthToken.build(passportInfo.getServiceToken(), passportInfo.getSecurity());
                        MiAccountManager.get(context).invalidateAuthToken("com.xiaomi", authToken.toPlain());
                        return getAccountRegion(context, false);
                    }
                } catch (InvalidResponseException e) {
                    Log.warning("AccountUtil", "InvalidResponseException when getAccountRegion", e);
                } catch (CipherException e) {
                    Log.warning("AccountUtil", "CipherException when getAccountRegion", e);
                } catch (IOException e) {
                    Log.warning("AccountUtil", "IOException when getAccountRegion", e);
                }
            }
        }
        return accountRegion;
    }
}
