/*
 * Handles boot-time broadcasts on a background executor. For the boot action it disables the main
 * tab activity when MiServiceHelper reports the service available. Only under the
 * "com.miui.presale" package, it also turns on the connect preference, registers push, and starts
 * the RESPOND_VIA_MESSAGE service inside its own package. The action is read on the broadcast
 * thread into a final local, because the Runnable runs later.
 */
package com.miui.bugreport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.bugreport.util.MiPushSdkHelper;
import com.miui.bugreport.util.MiServiceHelper;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

public class BugreportBootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            Log.warning("BugreportBootCompletedReceiver", "Intent is null when receive boot completed");
            return;
        }

        final String action = intent.getAction();
        AndroidUtil.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
                    if (MiServiceHelper.isMiServiceAvailable(context)) {
                        MiServiceHelper.disableMainTabActivity(context);
                    }
                }

                // Every other package stops after the boot-action check above.
                if (TextUtils.equals("com.miui.presale", context.getPackageName())) {

                    SharedPreferencesUtil.putDefaultBoolean(context, "pref_cta_allow_connect", true);
                    // Preference and push registration run before the provisioning check, so they
                    // happen even on an unprovisioned boot. The check passes when the device is
                    // provisioned or when this broadcast is itself the provision-complete action.
                    MiPushSdkHelper.registerPush(context);

                    // 没有完成开机向导不提示
                    if (!Utils.isDeviceProvisioned(context) && !"android.provision.action.PROVISION_COMPLETE".equals(action)) {
                        Log.warning("BugreportBootCompletedReceiver", "BootCompletedReceiver: deviceIsNotProvisioned");
                        return;
                    }

                    if ("android.provision.action.PROVISION_COMPLETE".equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        Log.warning("BugreportBootCompletedReceiver", "com.miui.presale");
                        Intent runner = new Intent("miui.intent.action.RESPOND_VIA_MESSAGE");
                        // setPackage restricts the implicit action to a service in this same app.
                        runner.setPackage(context.getPackageName());
                        context.startService(runner);
                        }
                    }
            }
        });
    }

}
