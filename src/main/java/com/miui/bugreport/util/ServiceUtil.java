/*
 * Starts the given service intent directly while an app activity is showing. Otherwise it hands
 * the intent, as the "launch_intent" extra, to ForegroundService, which is started as a foreground
 * service on API 26 and later. A null intent does nothing.
 */
package com.miui.bugreport.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.miui.bugreport.service.ForegroundService;

public class ServiceUtil {

    public static void startServiceCompat(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Utils.isAppInForeground(context)) {
            context.startService(intent);
            return;
        }
        Intent intent2 = new Intent(context, ForegroundService.class);
        intent2.putExtra("launch_intent", intent);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent2);
        } else {
            context.startService(intent2);
        }
    }

}
