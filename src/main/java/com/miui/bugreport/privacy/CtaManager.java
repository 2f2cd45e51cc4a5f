package com.miui.bugreport.privacy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miui.bugreport.R;
import com.miui.bugreport.ui.CTATipActivity;
import com.miui.bugreport.util.ChinaPrivacyUtil;
import com.miui.bugreport.util.MiPushSdkHelper;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

/**
 * Manage all functions about CTA.
 */
public class CtaManager {
    /**
     * Start CTA flow.
     *
     * @param context
     */
    public static void startCtaFlow(Activity context) {
        // Prefer the system permission declare screen and fall back to the in-app CTATipActivity.
        // Both use request code 100, which PrivacyManager.handleActivityResult routes to
        // handleCtaAccepted.
        if (isPermissionDeclareAvailable(context)) {
            startPermissionDeclare(context);
        } else {
            Intent intent = new Intent(context, CTATipActivity.class);
            context.startActivityForResult(intent, 100);
        }
    }

    /**
     * Check if CTA permission declare activity is available.
     * This method is just for additional checking.
     *
     * @param context
     * @return true if available otherwise false.
     */
    public static boolean isPermissionDeclareAvailable(Context context) {
        // Action and package must match startPermissionDeclare, or this check could pass while
        // that launch finds no activity.
        Intent permissionDeclare = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE");
        permissionDeclare.setPackage("com.miui.securitycenter");
        return context.getPackageManager().queryIntentActivities(permissionDeclare, 0).size() > 0;
    }

    /**
     * Check if need show CTA to get authorization.
     *
     * @param context
     * @return true if need show CTA to get authorization.
     * otherwise false.
     */
    public static boolean needsCtaConsent(Context context) {
        // Debug mode never asks for consent; otherwise consent is needed until
        // pref_cta_allow_connect has been stored as true.
        return !Utils.isDebugMode() && !SharedPreferencesUtil.getDefaultBoolean(context, "pref_cta_allow_connect", false);
    }

    /**
     * A refusal stores nothing, so needsCtaConsent keeps returning true and the flow is offered
     * again. Stats upload, push registration and privacy agreement start only after the flag is
     * stored.
     */
    public static void handleCtaAccepted(Context context, boolean allowConnect) {
        Log.debug("yztest", "acceptManualCta");
        if (allowConnect) {
            SharedPreferencesUtil.putDefaultBoolean(context, "pref_cta_allow_connect", true);
            MiStatsSdkHelper.enableDataUploading();
            MiPushSdkHelper.registerPush(context);
            ChinaPrivacyUtil.agreePrivacy(context);
        }
    }

    /**
     * Start permission declare activity to get authorization.
     *
     * @param context
     */
    public static void startPermissionDeclare(Activity context) {
        Intent declare = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE");
        declare.setPackage("com.miui.securitycenter");
        declare.putExtra("main_purpose", context.getString(R.string.kr_authorization_function));
        declare.putExtra("use_network", true);
        declare.putExtra("mandatory_permission", true);
        // runtime permissions
        declare.putExtra("runtime_perm", new String[]{
                Manifest.permission_group.STORAGE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE,
        });
        // descriptions for runtime permissions
        // must match to the above array
        declare.putExtra("runtime_perm_desc", new String[]{
                context.getString(R.string.kr_authorization_storage_desc),
                context.getString(R.string.kr_authorization_contact_desc),
                context.getString(R.string.kr_authorization_phone_desc),
        });

        declare.putExtra("user_agreement", PrivacyUtil.getEulaUrl());
        declare.putExtra("privacy_policy", PrivacyUtil.getPrivacyPolicyUrl());

        // Request code 100 must stay in step with PrivacyManager.isPrivacyRequestCode and
        // handleActivityResult.
        context.startActivityForResult(declare, 100);
    }

    /**
     * Unlike needsCtaConsent, this ignores debug mode and reads only the stored flag.
     */
    public static boolean isCtaAllowConnect(Context context) {
        return SharedPreferencesUtil.getDefaultBoolean(context, "pref_cta_allow_connect", false);
    }
}
