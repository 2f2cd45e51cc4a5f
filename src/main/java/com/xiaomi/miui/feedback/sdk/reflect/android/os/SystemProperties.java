/*
 * Wraps the get, set, getInt and getBoolean calls of android.os.SystemProperties through
 * reflection. The class is resolved once when this class loads and is reused for every call.
 * Primitive arguments are boxed before invocation and results unboxed afterwards, so each getter
 * returns a plain Java value.
 */
package com.xiaomi.miui.feedback.sdk.reflect.android.os;

import com.xiaomi.miui.feedback.sdk.reflect.ReflectClass;

public class SystemProperties extends ReflectClass {
    private static Class<?> systemPropertiesClass = forName("android.os.SystemProperties");

    protected SystemProperties() {
        super(null, null);
    }

    public static String getProperty(String key, String defaultValue) {
        return invokeStatic(systemPropertiesClass, String.class, "get", new Class[]{String.class, String.class}, key, defaultValue);
    }

    public static String getProperty(String key) {
        return invokeStatic(systemPropertiesClass, String.class, "get", new Class[]{String.class}, key);
    }

    public static int getInt(String key, int defaultValue) {
        // Integer.TYPE serves as both the parameter type and the result type, so the lookup
        // matches getInt(String, int); the boxed result is then unboxed with intValue.
        return invokeStatic(systemPropertiesClass, Integer.TYPE, "getInt", new Class[]{String.class, Integer.TYPE}, key, Integer.valueOf(defaultValue)).intValue();
    }

    public static String setProperty(String key, String value) {
        return invokeStatic(systemPropertiesClass, String.class, "set", new Class[]{String.class, String.class}, key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return invokeStatic(systemPropertiesClass, Boolean.TYPE, "getBoolean", new Class[]{String.class, Boolean.TYPE}, key, Boolean.valueOf(defaultValue)).booleanValue();
    }
}
