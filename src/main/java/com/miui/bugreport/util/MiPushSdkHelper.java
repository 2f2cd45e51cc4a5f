/*
 * Registers the app for push messages through MiPushClient, using the app id and key from Utils.
 * Registration is skipped while CTA consent is still required on devices where
 * BaseConstants.cloudServiceInstalled is true. It runs only in the main process. The push service
 * version is read only for logging, and every failure is logged rather than thrown.
 */
package com.miui.bugreport.util;

import android.content.Context;

import com.miui.bugreport.privacy.CtaManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.Log;

public class MiPushSdkHelper {
    public static void registerPush(Context context) {
        Log.info("MiPushSdkHelper", "registerPush");
        // When the cloud service is not installed, consent is not checked here at all.
        if (BaseConstants.cloudServiceInstalled && CtaManager.needsCtaConsent(context)) {
            return;
        }
        // Secondary processes of the app return without registering.
        if (Utils.isMainProcess(context)) {
            int pushVersion = 0;
            try {
                // Stays 0 when the version lookup fails; the warning is logged only when the cloud
                // service is installed.
                pushVersion = Utils.getVersionCode(context, "com.xiaomi.xmsf");
            } catch (Exception e) {
                if (BaseConstants.cloudServiceInstalled) {
                    Log.warning("MiPushSdkHelper", "Failed to get push version.", e);
                }
            }
            Log.info("MiPushSdkHelper", "PushVersion="+pushVersion);
            try {
                String appId = Utils.getAppId(context);
                String appToken = Utils.getAppKey(context);
                MiPushClient.registerPush(context, appId, appToken);
            } catch (Exception e) {
                Log.warning("MiPushSdkHelper", "Register Push Exception.", e);
            }
        }
    }
}
