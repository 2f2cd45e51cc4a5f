/*
 * Runs the privacy-policy consent flow against the policy service for the "feedback" key, sending
 * the device OAID with each request. startPrivacyCheck asks for a policy update on a worker
 * thread. If a localized policy name comes back, it shows an update dialog on the UI thread.
 * Declining that dialog leads to a second must-know dialog, where the user either agrees through
 * agreePrivacy or exits the app. All of these steps are skipped in debug mode.
 */
package com.miui.bugreport.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.miui.bugreport.R;
import com.miui.bugreport.annotation.KeepNotProguard;
import com.miui.bugreport.commonbase.utils.ThreadPool;
import com.miui.bugreport.privacy.CtaManager;
import com.miui.privacypolicy.PrivacyManager;
import com.xiaomi.miui.feedback.sdk.util.SpanUtil;
import com.xiaomi.miui.feedback.submit.util.DeviceUtil;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;

import java.util.Locale;

import miuix.appcompat.app.AlertDialog;

public class ChinaPrivacyUtil {

    /**
     * Gson target for the update response; Gson maps JSON keys to these field names, so renaming a
     * field stops it from being filled.
     */
    @KeepNotProguard
    private static class PrivacyPolicyInfo {
        private String policyName;
        private String version;
        private Translation translation;

        /**
         * One policy name per locale, keyed as language_country; selectTranslation picks among
         * them.
         */
        @KeepNotProguard
        private static class Translation {
            private String zh_CN;
            private String bo_CN;
            private String ug_CN;
            private String en_US;
            private String zh_TW;
        }
    }

    public static void startPrivacyCheck(Activity activity) {
        if (com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode()) {
            return;
        }

        // The network query runs only when CtaManager allows connections; otherwise no check and
        // no dialog happen.
        if (CtaManager.isCtaAllowConnect((Context) activity)) {
            ThreadPool.execute(() -> {
                String privacyTitle = checkPrivacyUpdate(activity);
                // An empty or null name means there is no update or the response could not be
                // parsed, so no dialog is shown.
                if (!TextUtils.isEmpty(privacyTitle)) {
                    AndroidUtil.runOnUiThread(() -> showPolicyUpdateDialog(activity, privacyTitle));
                }
            });
        }
    }

    /**
     * The revoke call blocks, hence the worker-thread annotation. The method returns true only
     * when the service answers exactly 1.
     */
    @WorkerThread
    public static boolean isPrivacyRevoked(Context context) {
        int privacyRevoke = PrivacyManager.privacyRevoke(context.getApplicationContext(), "feedback", DeviceUtil.getOaid(context));
        Log.i("ChinaPrivacyUtil", "privacyRevoke = " + privacyRevoke);
        return privacyRevoke == 1;
    }

    /**
     * Wraps the policy title in corner brackets. The same string is passed to setClickableSpan, so
     * it must match the text inside the formatted message exactly for the link to be found.
     */
    private static String buildPolicyTitle(Activity activity) {
        return "《" + activity.getString(R.string.privacy_policy_title) + "》";
    }

    private static void openPolicyPage(Activity activity) {
        Uri uri = Uri.parse(PrivacyUtil.getPrivacyPolicyUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    private static void showPolicyUpdateDialog(Activity activity, String policyName) {
        // The dialog is posted to the UI thread after background work, by which time the activity
        // may already be gone.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.privacy_policy_update_title);
        String appName = activity.getString(R.string.app_name);
        String privacyTitle = buildPolicyTitle(activity);
        // The hint is formatted with the app name, the localized policy name from the server, and
        // the bracketed title that becomes the link.
        String rawContent = activity.getString(R.string.privacy_policy_update_hint,
                appName, policyName, privacyTitle);
        SpannableString content = new SpannableString(rawContent);
        SpanUtil.setClickableSpan(content, privacyTitle, activity.getColor(R.color.feedback_blue), clickedText -> openPolicyPage(activity));
        builder.setMessage(content);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> showMustKnowDialog(activity));
        builder.setPositiveButton(R.string.submit_dialog_confirm, (dialog, which) -> agreePrivacy(activity));
        AlertDialog alertDialog = builder.show();
        // The dialog cannot be cancelled by back or by an outside tap, so the user must press one
        // of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // LinkMovementMethod is what makes the clickable span in the message respond to taps.
        alertDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Records consent in the background and logs the service's return value. It is a no-op in
     * debug mode, which matches startPrivacyCheck.
     */
    public static void agreePrivacy(Context context) {
        if (com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode()) {
            return;
        }
        ThreadPool.execute(() -> Log.i("ChinaPrivacyUtil",
                "agreePrivacy = " + PrivacyManager.privacyAgree(context.getApplicationContext(), "feedback", DeviceUtil.getOaid(context))));
    }

    private static void showMustKnowDialog(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.user_must_known);
        String privacyTitle = buildPolicyTitle(activity);
        String rawMessage = activity.getString(R.string.user_must_known_content, privacyTitle);
        SpannableString message = new SpannableString(rawMessage);
        SpanUtil.setClickableSpan(message, privacyTitle, activity.getColor(R.color.feedback_blue), clickedText -> openPolicyPage(activity));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.submit_dialog_confirm, (dialog, which) -> agreePrivacy(activity));
        // Refusing here ends the whole process with System.exit(0), not just this activity.
        builder.setNegativeButton(R.string.kr_authorization_exit, (dialog, which) -> {
            activity.finish();
            System.exit(0);
        });
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Gson returns null for null or empty input. Any parse error is logged and also gives null, so
     * callers only need a null check.
     */
    private static PrivacyPolicyInfo parsePrivacyInfo(String result) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(result, PrivacyPolicyInfo.class);
        } catch (Throwable t) {
            Log.e("ChinaPrivacyUtil", "parsePrivacyInfo " + t.getMessage());
        }
        return null;
    }

    private static String selectTranslation(PrivacyPolicyInfo.Translation translation) {
        // Builds the key from the default locale. For example, language "zh" and country "TW" give
        // "zh_TW", which selects the zh_TW field.
        String lauguageCountry = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        Log.i("ChinaPrivacyUtil", "lauguage_country = " + lauguageCountry);

        // zh_CN is the default for any key not listed below, for example "fr_FR".
        String policyName = translation.zh_CN;
        switch (lauguageCountry) {
            case "zh_TW":
                policyName = translation.zh_TW;
                break;
            case "en_US":
                policyName = translation.en_US;
                break;
            case "bo_CN":
                policyName = translation.bo_CN;
                break;
            case "ug_CN":
                policyName = translation.ug_CN;
                break;
        }

        // A matched locale whose translation is empty or missing also falls back to zh_CN. For
        // example, "en_US" with an empty en_US field returns the zh_CN name.
        if (TextUtils.isEmpty(policyName)) {
            policyName = translation.zh_CN;
        }
        return policyName;
    }

    /**
     * Blocking network call run from the ThreadPool task. It returns null when the response cannot
     * be parsed or has no translation block.
     */
    private static String checkPrivacyUpdate(Context context) {
        String result = PrivacyManager.requestPrivacyUpdate(context, "feedback", DeviceUtil.getOaid(context));
        Log.d("ChinaPrivacyUtil", "checkPrivacyUpdate result = " + result);
        PrivacyPolicyInfo privacyPolicyInfo = parsePrivacyInfo(result);
        String policyName = null;
        if (privacyPolicyInfo != null && privacyPolicyInfo.translation != null) {
            policyName = selectTranslation(privacyPolicyInfo.translation);
        }
        return policyName;
    }
}
