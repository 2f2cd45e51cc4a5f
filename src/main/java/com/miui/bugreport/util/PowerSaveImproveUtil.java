/*
 * Asks to have the app exempted from doze. It checks PowerManager first, and only when the app is
 * not yet exempt does it fetch the device-idle binder from ServiceManager by reflection, wrap it
 * through the Stub, and call addPowerSaveWhitelistApp. It then logs the resulting state.
 */
package com.miui.bugreport.util;

import android.content.Context;
import android.os.IBinder;
import android.os.PowerManager;

import com.miui.bugreport.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.util.Log;

/**
 * Keeps battery saving (doze) from holding back the app's background submits, uploads and syncs:
 * the app asks the device-idle service to put it on the power-save whitelist. Only a system app
 * may do so; elsewhere the hidden calls fail, are logged, and the app stays optimised.
 */
public class PowerSaveImproveUtil {
    private static final String TAG = "PowerSaveImproveUtil";

    public static void init(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String packageName = context.getPackageName();
        // Apps already ignoring battery optimisations skip the reflective calls entirely.
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return;
        }
        IBinder binder = ReflectClass.invokeStatic(ReflectClass.forName("android.os.ServiceManager"),
                IBinder.class, "getService", new Class<?>[] {String.class}, "deviceidle");
        Object deviceIdle = ReflectClass.invokeStatic(ReflectClass.forName("android.os.IDeviceIdleController$Stub"),
                Object.class, "asInterface", new Class<?>[] {IBinder.class}, binder);
        // deviceIdle is null when either hidden lookup failed, because the reflection helpers give
        // null instead of throwing.
        if (deviceIdle != null) {
            ReflectClass.invoke(deviceIdle, "addPowerSaveWhitelistApp", new Class<?>[] {String.class}, packageName);
        }
        // Reading the state again logs whether the whitelist call took effect.
        Log.info(TAG, "whitelisted=" + powerManager.isIgnoringBatteryOptimizations(packageName));
    }
}
