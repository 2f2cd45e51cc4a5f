/*
 * Calls a method by reflection and returns null instead of throwing. It uses this to read an
 * Intent's getMiuiFlags value, defaulting to 0.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

public final class ReflectUtils {

    private ReflectUtils() {
    }

    public static int getMiuiFlags(Intent intent) {
        // Null when the framework has no getMiuiFlags: no flags set.
        Integer flags = invokeMethod(intent, int.class, "getMiuiFlags", null);
        return flags != null ? flags : 0;
    }

    /**
     * getDeclaredMethod searches only the exact runtime class, not its superclasses, so an
     * inherited method is not found and the result is null. Null parameterTypes selects a
     * no-argument method. Any failure is logged and yields null, and the return cast is unchecked.
     */
    public static <T> T invokeMethod(Object object, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (object == null) {
            return null;
        }

        try {
            Class localClass = object.getClass();
            Method method = localClass.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);

            return (T) method.invoke(object, args);
        } catch (Exception e) {
            Log.e("ReflectUtils", "Failed to call method:" + methodName, e);
        }
        return null;
    }
}
