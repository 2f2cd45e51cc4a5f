/*
 * Tracks whether the user has agreed to the log-sharing agreement, and keeps that state in default
 * shared preferences. showAuthorizationDialog asks the user. On confirm it saves the "don't show
 * again" choice and, in debug mode, queues a CheckOrSetSecretInfoRunnable on the work executor
 * that posts consent to the server through syncSecretInfo. checkAuthorizationIfExpired queues the
 * same runnable in check-only mode when the cached answer is older than ten days. The runnable
 * stores both the server's answer and the time it was fetched, which isAuthorized,
 * isAuthorizationExpired and needsAuthorization then read.
 */
package com.xiaomi.miui.feedback.ui.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.submit.reflect.miui.telephony.TelephonyManager;
import com.xiaomi.miui.feedback.submit.util.DeviceUtil;
import com.xiaomi.miui.feedback.submit.util.EncryptUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import java.util.Map;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONObject;

public class LogAuthorizationUtil {
    private static final String TAG = "LogAuthorizationUtil";
    /**
     * Preference keys for the last server answer, the time it was fetched, and whether the user
     * ticked the dialog's checkbox.
     */
    private static final String SP_AUTHORIZATION = "pref_log_authorization";
    private static final String SP_AUTHORIZATION_LOADTIME = "pref_log_authorization_load_time";
    private static final String SP_NOT_SHOW_DIALOG = "pref_not_show_dialog";

    // 10 days in millis
    private static final long AUTHORIZATION_EXPIRATION = 864000000L;

    /**
     * Package-level entry point that posts an agreeing confirmation; it does nothing outside debug
     * mode.
     */
    static void confirmAuthorization() {
        confirmSecretInfo();
    }

    public static void checkAuthorizationIfExpired() {
        // Nothing runs outside debug mode or while the cached answer is fresh, and the request
        // itself runs off the calling thread.
        if (Utils.isDebugMode() && isAuthorizationExpired()) {
            AndroidUtil.workExecutor.execute(new CheckOrSetSecretInfoRunnable(false, false));
        }
    }

    private static boolean isAuthorized() {
        return SharedPreferencesUtil.getDefaultBoolean(BaseConstants.appContext, SP_AUTHORIZATION, false);
    }

    private static boolean isAuthorizationExpired() {
        long lastLoadTime = SharedPreferencesUtil.getDefaultLong(BaseConstants.appContext, SP_AUTHORIZATION_LOADTIME, 0L);
        long now = System.currentTimeMillis();
        // With no stored time, the default 0 makes any current clock reading exceed the limit, so
        // a never-fetched answer counts as expired; a stored time later than now gives a negative
        // gap and counts as fresh.
        return now - lastLoadTime > AUTHORIZATION_EXPIRATION;
    }

    private static boolean shouldShowDialog() {
        // Stays true until the user confirms the dialog with its checkbox ticked.
        return !SharedPreferencesUtil.getDefaultBoolean(BaseConstants.appContext, SP_NOT_SHOW_DIALOG, false);
    }

    /**
     * Runs one server round trip on a worker thread and caches its outcome.
     */
    private static class CheckOrSetSecretInfoRunnable implements Runnable {
        boolean isConfirm; // true to confirm the agreement, false to only check it
        boolean isAgree;

        private CheckOrSetSecretInfoRunnable(boolean isConfirm, boolean isAgree) {
            this.isConfirm = isConfirm;
            this.isAgree = isAgree;
        }

        @Override
        public void run() {
            // Without a service token nothing is stored, so the load time stays old and the next
            // expiry check queues the request again.
            if (AccountUtil.hasServiceToken(BaseConstants.appContext)) {
                // A failed request returns false, which is stored as not authorized; type 2 is
                // sent as the request's type field.
                boolean isSet = syncSecretInfo(isConfirm, isAgree, 2);
                SharedPreferencesUtil.putDefaultBoolean(BaseConstants.appContext, SP_AUTHORIZATION, isSet);
                SharedPreferencesUtil
                        .putDefaultLong(BaseConstants.appContext, SP_AUTHORIZATION_LOADTIME, System.currentTimeMillis());
            }
        }
    }

    private static void confirmSecretInfo() {
        if (Utils.isDebugMode()) {
            AndroidUtil.workExecutor.execute(new CheckOrSetSecretInfoRunnable(true, true));
        }
    }

    /**
     * In debug mode this is true unless the cached answer is agreed and the dialog was suppressed;
     * otherwise it is true only when clickConfirm is set and the dialog is not suppressed. For
     * example, debug off, clickConfirm true and the checkbox never ticked gives true, and ticking
     * it once makes the same call false.
     */
    public static boolean needsAuthorization(boolean clickConfirm) {
        return (Utils.isDebugMode() && (!isAuthorized() || shouldShowDialog()))
                || (clickConfirm && shouldShowDialog());
    }

    public static void showAuthorizationDialog(final Context context,
                                               final LogAuthorizationDialogCallback callback) {
        // Show a dialog asking for authorization; the callback runs when the user confirms
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.privacy_policy_title);
        // The message text depends on debug mode; it is formatted with the privacy policy and EULA
        // addresses and then parsed as HTML.
        alertDialogBuilder.setMessage(Html.fromHtml(context.getString(Utils.isDebugMode()
                ? R.string.submit_dialog_content_global : R.string.submit_dialog_content,
                PrivacyUtil.getPrivacyPolicyUrl(), PrivacyUtil.getEulaUrl())));
        // The checkbox starts unticked, and its state is read only when the positive button is
        // pressed.
        alertDialogBuilder.setCheckBox(false, context.getResources().getString(R.string.submit_dialog_not_show_again));
        // Cancel has no listener, so no preference is written and the callback is not called.
        alertDialogBuilder.setNegativeButton(R.string.submit_dialog_cancel, null);
        alertDialogBuilder.setPositiveButton(R.string.submit_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                // The checkbox state is saved before the upload is queued, so a tick takes effect
                // for shouldShowDialog even if the request fails.
                SharedPreferencesUtil.putDefaultBoolean(context.getApplicationContext(), SP_NOT_SHOW_DIALOG,
                        dialog.isChecked());
                confirmAuthorization();
                // The callback runs right away and does not wait for the queued server request.
                callback.onConfirmed();
            }
        });
        AlertDialog dialog = alertDialogBuilder.show();
        TextView textView = dialog.getMessageView();
        // Makes the HTML links in the already shown message clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Posts device identifiers to the confirm endpoint when isConfirm is set, otherwise to the
     * check endpoint, and turns the JSON reply into a boolean. It returns false on an empty
     * response, a result other than 1, or any exception; on a check it returns true only when the
     * reply's isAgree is 1.
     */
    public static boolean syncSecretInfo(boolean isConfirm, boolean isAgree, int type) {
        Log.info(TAG, "start checkOrSetSecretInfo.");
        try {
            JSONObject param = new JSONObject();
            param.put("deviceName", DebugUtil.deviceName);
            String deviceId = TelephonyManager.getInstance().getDeviceId();
            // The device id is sent only as its SHA-256 hex digest.
            param.put("imeiSha2", EncryptUtil.sha256Hex(deviceId));
            String oaid = DeviceUtil.getOaid(BaseConstants.appContext);
            param.put("oaid", oaid);
            // confirm is 1 for agree and 2 for refuse, and it is sent only with a confirmation.
            if (isConfirm) {
                // 用户选择了同意或者不同意隐私协议
                param.put("confirm", isAgree ? 1 : 2);
            }
            param.put("type", type);
            Map<String, String> params = FeedbackProtocolUtil.buildRequestParams(BaseConstants.appContext, param);
            Log.info(TAG, "checkOrSetSecretInfo:param=" + param.toString());
            String url = isConfirm ?
                    UriUtil.buildUrl("/feedback/api/v1/agreement/confirm") :
                    UriUtil.buildUrl("/feedback/api/v1/agreement/check");
            String response = FeedbackProtocolUtil.postRequest(BaseConstants.appContext, url,
                    params, AccountUtil.getFeedbackSid(BaseConstants.appContext),
                    true, true,
                    true);
            Log.info(TAG, "checkOrSetSecretInfo:response=" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject result = new JSONObject(response);
                if (result.optInt("result", 0) == 1) {
                    // A confirmation counts as successful on result 1 alone, without reading
                    // isAgree.
                    if (isConfirm) {
                        Log.info(TAG, "update secretInfo success");
                        return true;
                    }
                    int serverConfirmState = result.optInt("isAgree", 0);
                    Log.info(TAG, "serverConfirmState= " + serverConfirmState);
                    return serverConfirmState == 1; // isAgree
                }
                Log.debug(TAG, "Failed to checkOrSetSecretInfo. response=" + response);
            }
        } catch (Exception e) {
            Log.warning(TAG, "exception when checkOrSetSecretInfo ", e);
        }
        return false;
    }

    /**
     * Implemented by callers of showAuthorizationDialog; onConfirmed runs from the positive
     * button's click handler, after the preference write.
     */
    public interface LogAuthorizationDialogCallback {
        void onConfirmed();
    }
}
