/*
 * Computes isDebuggable once at class load by asking SystemPropertiesReflection.getInt for
 * ro.debuggable, with 0 as the fallback.
 */
package com.xiaomi.accountsdk.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.InvocationTargetException;

@SuppressLint("NewApi")
public class SystemPropertiesHelper {
    public static final boolean isDebuggable;

    static {
        boolean isDebug = false;
        try {
            int debuggable = SystemPropertiesReflection.getInt("ro.debuggable", 0);
            // Only the value 1 counts as debuggable; any reflection failure is logged and leaves
            // the flag false.
            isDebug = (debuggable == 1);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AccountLog.error("SystemPropertiesHelper", "", e);
        }
        isDebuggable = isDebug;
    }

    private SystemPropertiesHelper() {
    }
}
