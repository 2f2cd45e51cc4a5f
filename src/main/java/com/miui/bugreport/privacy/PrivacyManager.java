/*
 * Decides which privacy consent screen, if any, must be shown before the app continues, and
 * handles the activity results those screens return. checkAndShowPrivacyDialog asks
 * needsPrivacyAuthorization, then showNextPrivacyDialog starts the first pending screen in
 * priority order: CTA, KR permission use, KR authorization, then the generic privacy dialog. Each
 * screen is started for a result with request codes 100 to 103. handleActivityResult stores
 * outcomes in shared preferences, and each condition is read again on every check, so a later
 * check moves on once a screen's preference or privacy flag is set.
 */
package com.miui.bugreport.privacy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miui.bugreport.R;
import com.miui.bugreport.reflect.ReflectClass;
import com.miui.bugreport.ui.KrAuthorizationActivity;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class PrivacyManager {
    /**
     * Computed once when the class loads; true when ReflectClass.forName finds
     * MiuiSettings$Privacy. The KR authorization and generic dialog checks look at the privacy
     * flag only when this holds or the cloud service is not installed.
     */
    private static final boolean hasPrivacySettingsClass = ReflectClass.forName(BaseConstants.cloudServiceInstalled, "android.provider.MiuiSettings$Privacy") != null;

    /**
     * True only in debug mode with DebugUtil.region equal to "KR" in any letter case.
     */
    private static boolean isKrRegion() {
        return Utils.isDebugMode() && "KR".equalsIgnoreCase(DebugUtil.region);
    }

    /**
     * CTA consent requires non-debug mode, while the other three checks all require debug mode, so
     * outside debug mode only CTA can be pending and in debug mode CTA never is.
     */
    public static boolean needsPrivacyAuthorization(Context context) {
        return CtaManager.needsCtaConsent(context) || needsPrivacyDialog(context)
                || needsKrPermissionUse(context) || needsKrAuthorization(context);

    }

    private static boolean needsKrAuthorization(Context context) {
        return isKrRegion()
                && (!BaseConstants.cloudServiceInstalled || hasPrivacySettingsClass)
                && !PrivacyAuthorizationUtil.isPrivacyEnabled(context);
    }

    /**
     * The preference defaults to true, so this screen keeps being asked for until
     * handleActivityResult stores false after result code 2308.
     */
    private static boolean needsKrPermissionUse(Context context) {
        return isKrRegion() && isPermissionUseAvailable(context)
                && SharedPreferencesUtil.getDefaultBoolean(context, "pref_need_show_kr_permission_use_activity", true);
    }

    private static boolean needsPrivacyDialog(Context context) {
        return Utils.isDebugMode() && !isKrRegion()
                && (!BaseConstants.cloudServiceInstalled || hasPrivacySettingsClass)
                && !PrivacyAuthorizationUtil.isPrivacyEnabled(context);
    }

    /**
     * Without the cloud service installed this returns true without resolving anything; with it,
     * the result is true only if some activity handles APP_PERMISSION_USE.
     */
    public static boolean isPermissionUseAvailable(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERMISSION_USE");

        if (BaseConstants.cloudServiceInstalled) {
            // We need to check if there is an activity can handle this intent.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public static void startKrPermissionUse(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERMISSION_USE");
        ArrayList<String> perms = new ArrayList<String>();
        // Each entry is the permission group, then "1", then the label, then the description,
        // joined with '@'.
        perms.add(Manifest.permission_group.STORAGE + "@1@"
                + activity.getString(R.string.kr_authorization_storage)
                + "@" + activity.getString(R.string.kr_authorization_storage_desc));
        perms.add(Manifest.permission_group.CONTACTS + "@1@"
                + activity.getString(R.string.kr_authorization_contact)
                + "@" + activity.getString(R.string.kr_authorization_contact_desc));
        perms.add(Manifest.permission_group.PHONE + "@1@"
                + activity.getString(R.string.kr_authorization_phone)
                + "@" + activity.getString(R.string.kr_authorization_phone_desc));
        intent.putStringArrayListExtra("extra_main_permission_groups", perms);
        intent.putExtra("extra_pkgname", activity.getPackageName());

        // If no activity resolves the intent, nothing starts and no result comes back, so the
        // screen stays pending.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 102);
        }
    }

    /**
     * Show next privacy dialog if need.
     *
     * @param activity
     */
    private static void showNextPrivacyDialog(Activity activity) {
        // The application context is used for the preference and flag checks, while the activity
        // itself starts the screens so their results come back to it.
        Context context = activity.getApplicationContext();
        if (CtaManager.needsCtaConsent(context)) {
            Log.debug("PrivacyManager", "Show CTA activity.");
            CtaManager.startCtaFlow(activity);
        } else if (needsKrPermissionUse(context)) {
            Log.debug("PrivacyManager", "Show Kr permission use activity.");
            startKrPermissionUse(activity);
        } else if (needsKrAuthorization(context)) {
            Log.debug("PrivacyManager", "Show Kr authorization activity.");
            startKrAuthorization(activity);
        } else if (PrivacyManager.needsPrivacyDialog(context)) {
            Log.debug("PrivacyManager", "Show privacy authorization activity.");
            PrivacyAuthorizationUtil.showAuthorizationDialog(activity);
        }
    }

    /**
     * Returns true whenever any authorization is pending, even if the chosen screen could not
     * actually be started.
     */
    public static boolean checkAndShowPrivacyDialog(Activity activity) {
        if (needsPrivacyAuthorization(activity.getApplicationContext())) {
            showNextPrivacyDialog(activity);
            return true;
        }
        return false;
    }

    public static void startKrAuthorization(Activity activity) {
        Intent intent = new Intent(activity, KrAuthorizationActivity.class);
        activity.startActivityForResult(intent, 103);
    }

    /**
     * The default outcome is resultCode == RESULT_OK, which is what requests 101 and 103 return.
     * Requests 100 and 102 replace it with their own codes. For example, request 102 with result
     * 2308 gives true and stores false so the KR permission screen is not shown again, while any
     * other result stores true. Request 100 is accepted only for result 1.
     */
    public static boolean handleActivityResult(Context context, int requestCode, int resultCode) {
        boolean allow;
        if (resultCode == Activity.RESULT_OK) {
            allow = true;
        } else {
            allow = false;
        }
        switch (requestCode) {
            case 100:
                allow = resultCode == 1;
                CtaManager.handleCtaAccepted(context, allow);
                break;
            case 101:
                break;
            case 102:
                allow = resultCode == 2308;
                SharedPreferencesUtil.putDefaultBoolean(context, "pref_need_show_kr_permission_use_activity", !allow);
                break;
            case 103:
                break;
            default:
                // do nothing here.
                break;
        }

        return allow;
    }

    /**
     * Returns false when the activity or data is null or the "exitApp" extra is absent. Otherwise
     * it can hand the same data back as RESULT_CANCELED and then finish the activity.
     */
    public static boolean handleExitApp(Activity activity, Intent data, boolean needSetResultCanceled) {
        boolean exitApp = false;
        if (activity != null && data != null) {
            exitApp = data.getBooleanExtra("exitApp", false);
            if (exitApp) {
                if (needSetResultCanceled) {
                    activity.setResult(Activity.RESULT_CANCELED, data);
                }
                activity.finish();
            }
        }

        return exitApp;
    }

    /**
     * Matches exactly the four request codes used by the screens started above.
     */
    public static boolean isPrivacyRequestCode(int requestCode) {
        return requestCode == 100
                || requestCode == 101
                || requestCode == 102
                || requestCode == 103;
    }
}
