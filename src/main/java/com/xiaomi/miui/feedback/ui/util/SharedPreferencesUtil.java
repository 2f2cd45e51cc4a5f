/*
 * Thin wrappers over SharedPreferences for strings, booleans and longs. Each typed pair reads or
 * writes a named private file, and the "Default" variants fix the file to
 * "com.miui.bugreport_preferences". Every call reopens the file by name. Writes use apply, so
 * readers in this process see the new value at once while the disk write finishes in the
 * background.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Passing a null value to putString removes the key, as SharedPreferences.Editor does.
     */
    public static void putString(Context context, String preferencesName, String key,
                                 String value) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is missing. If the key holds a value that is not a string,
     * getString throws ClassCastException.
     */
    public static String getDefaultString(Context context, String key, String defaultValue) {
        return getString(context, "com.miui.bugreport_preferences", key, defaultValue);
    }

    public static String getString(Context context, String preferencesName, String key,
                                   String defaultValue) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * Shares its file with getDefaultString; CatchFullLogHelper stores and reads its current
     * item's secret code through this pair.
     */
    public static void putDefaultString(Context context, String key, String value) {
        putString(context, "com.miui.bugreport_preferences", key, value);
    }

    public static void putBoolean(Context context, String preferencesName, String key,
                                  boolean value) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getDefaultBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, "com.miui.bugreport_preferences", key, defaultValue);
    }

    public static boolean getBoolean(Context context, String preferencesName, String key,
                                     boolean defaultValue) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putDefaultBoolean(Context context, String key, boolean value) {
        putBoolean(context, "com.miui.bugreport_preferences", key, value);
    }

    public static void putLong(Context context, String preferencesName, String key, long value) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getDefaultLong(Context context, String key, long defaultValue) {
        return getLong(context, "com.miui.bugreport_preferences", key, defaultValue);
    }

    public static long getLong(Context context, String preferencesName, String key,
                               long defaultValue) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static void putDefaultLong(Context context, String key, long value) {
        putLong(context, "com.miui.bugreport_preferences", key, value);
    }

    /**
     * Like the writes, the removal is applied asynchronously. Afterwards the getters return their
     * defaultValue.
     */
    public static void removeDefault(Context context, String key) {
        removePreference(context, "com.miui.bugreport_preferences", key);
    }

    public static void removePreference(Context context, String preferencesName, String key) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * contains is true even when the stored value has a different type from the one the caller's
     * getter expects.
     */
    public static boolean containsPreference(Context context, String preferencesName, String key) {
        SharedPreferences preferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }
}
