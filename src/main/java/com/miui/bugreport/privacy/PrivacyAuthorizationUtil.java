/*
 * Reads and writes the privacy-enabled flag kept for the package name com.miui.bugreport through
 * the reflected MiuiSettings.Privacy wrapper, and opens the system privacy authorization dialog.
 */
package com.miui.bugreport.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miui.bugreport.reflect.android.provider.MiuiSettings;
import com.xiaomi.miui.feedback.sdk.util.Log;

/**
 * Utility class used to manage privacy authorization.
 */
public class PrivacyAuthorizationUtil {

    public static void setPrivacyEnabled(Context context, boolean enabled) {
        Log.info("PrivacyAuthorizationUtil", "setEnabled=" + enabled);
        MiuiSettings.Privacy.setEnabled(context, "com.miui.bugreport", enabled);
    }

    /**
     * Any exception from the lookup is logged and the method returns false, so a failed read
     * counts as not enabled.
     */
    public static boolean isPrivacyEnabled(Context context) {
        boolean result = false;
        try {
            result = MiuiSettings.Privacy.isEnabled(context, "com.miui.bugreport");
            Log.info("PrivacyAuthorizationUtil", "isEnabled=" + result);
        } catch (Exception e) {
            Log.warning("PrivacyAuthorizationUtil", "Failed to get privacy enable flag.", e);
        } finally {
            return result;
        }
    }

    /**
     * Request code 101 is the one PrivacyManager.handleActivityResult and isPrivacyRequestCode
     * recognise for this dialog.
     */
    public static void showAuthorizationDialog(Activity activity) {
        Intent intent = new Intent("miui.intent.action.PRIVACY_AUTHORIZATION_DIALOG");
        intent.putExtra("key", "com.miui.bugreport");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 101);
    }
}
