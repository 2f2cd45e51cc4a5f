/*
 * Reads and writes long values, or wipes every entry, in one private preferences file named
 * privacy_sdk. The file handle is fetched lazily on first use and cached in a static field, so
 * later calls reuse it whatever Context they pass. Writes use commit, which saves synchronously.
 */
package com.miui.privacypolicy;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    private static SharedPreferences preferences;

    private SharePreferenceUtils() {
    }

    protected static long getLong(Context context, String name, long defaultValue) {
        return getPreferences(context).getLong(name, defaultValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("privacy_sdk", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    protected static void clear(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.clear();
        editor.commit();
    }

    protected static void putLong(Context context, String name, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(name, value);
        editor.commit();
    }
}
