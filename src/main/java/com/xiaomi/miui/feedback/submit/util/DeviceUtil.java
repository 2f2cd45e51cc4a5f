/*
 * Caches the oaid in a static field, so IdentifierManager is only asked while the cached value is
 * empty.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.content.Context;
import android.text.TextUtils;

import com.miui.deviceid.IdentifierManager;

public class DeviceUtil {
    private static String oaid = "";

    public static String getOaid(Context context) {
        // A null context or a filled cache returns the cache. An unsupported device or an empty
        // result leaves it empty, so the next call asks again.
        if (context != null && TextUtils.isEmpty(oaid)) {
            if (IdentifierManager.isSupported()) {
                String localOaid = IdentifierManager.getOAID(context);
                oaid = (TextUtils.isEmpty(localOaid)) ? "" : localOaid;
            }
            return oaid;
        } else {
            return oaid;
        }
    }
}
