/*
 * Reads the device's total memory by reflectively calling android.os.Process.getTotalMemory
 * through the inherited static invoker.
 */
package com.xiaomi.miui.feedback.sdk.reflect.android.os;

import com.xiaomi.miui.feedback.sdk.reflect.ReflectClass;

public class Process extends ReflectClass {

    protected Process() {
        super(null, null);
    }

    public static long getTotalMemory() {
        return invokeStatic(forName("android.os.Process"), Long.class, "getTotalMemory", null, new Object[0]).longValue();
    }
}
