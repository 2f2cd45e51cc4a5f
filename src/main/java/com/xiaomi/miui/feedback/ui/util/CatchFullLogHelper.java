/*
 * Runs the full-log capture flow. sendSecretCode either hands the code "999999" to
 * CatchCameraTrace or broadcasts a secret-code intent. saveCurrentFullLog stores only the chosen
 * item's secret code in the default preferences, and getCurrentFullLog turns it back into a
 * FullLogInfo by searching CatchFullLogConstants.logItems. openFeedbackWithFullLog passes the
 * captured log path and the item names to the bug-report screen.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.FullLogInfo;

import java.util.ArrayList;

public class CatchFullLogHelper {

    public static void sendSecretCode(Context context, String secretCode, String action) {
        if (secretCode.equals("999999")) {
            CatchCameraTrace.handleCommand(action);
        } else {
            Intent intent = new Intent("android.provider.Telephony.SECRET_CODE");
            intent.addFlags(1 << 24);
            intent.setData(Uri.parse("android_secret_code://" + secretCode));
            intent.putExtra("extra_action", action);
            intent.putExtra("extra_is_toast", false);
            intent.putExtra("extra_is_catch_284", false);
            context.sendBroadcast(intent);
        }
    }

    public static boolean isTracePath(String path) {
        // Matching is by substring, so a file nested anywhere under one of the four directories
        // counts. Null and empty paths are rejected first.
        return !TextUtils.isEmpty(path) && (
                path.contains(PathUtil.diagLogDirLegacy)
                        || path.contains(PathUtil.diagLogDir)
                        || path.contains(PathUtil.wlanLogDir)
                        || path.contains("/data/local/traces")
        );
    }

    public static void openFeedbackWithFullLog(Activity activity, FullLogInfo fullLogInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("appTitle", activity.getString(R.string.feedback_continue));
        bundle.putBoolean("extra_need_jump_full_log", false);
        bundle.putString("extra_full_log_path", fullLogInfo.getLogPath());
        // The cast succeeds only if itemNames is an ArrayList at runtime; otherwise a
        // ClassCastException is thrown before navigation starts.
        bundle.putStringArrayList("extra_prev_full_log_files",
                (ArrayList<String>) CatchFullLogConstants.itemNames);
        bundle.putInt("extra_category", 1);
        FeedbackNavigation.openBugReport(activity, bundle, -1);
        activity.finish();
    }

    public static void saveCurrentFullLog(Context context, FullLogInfo fullLogInfo) {
        // A null item is stored as an empty string, which getCurrentFullLog reads back as "no
        // current item".
        SharedPreferencesUtil.putDefaultString(context,
                "pref_catch_full_log_current_secret_code", fullLogInfo != null ? fullLogInfo.getSecretCode() : "");
    }

    public static FullLogInfo getCurrentFullLog(Context context) {
        String secretCode = SharedPreferencesUtil.getDefaultString(context,
                "pref_catch_full_log_current_secret_code", "");
        if (TextUtils.isEmpty(secretCode)) {
            return null;
        }

        return findFullLogBySecretCode(secretCode);
    }

    public static FullLogInfo findFullLogBySecretCode(String secretCode) {
        for (FullLogInfo fullLogInfo : CatchFullLogConstants.logItems) {
            // The comparison ignores case, and the first matching item in logItems wins. The
            // method returns null when nothing matches.
            if (secretCode.equalsIgnoreCase(fullLogInfo.getSecretCode())) {
                return fullLogInfo;
            }
        }

        return null;
    }

    public static void goToHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(home);
    }
}
