// Stand-in for the passport SDK's PackageUtils (outside SDK, not served by any registry).
package com.xiaomi.passport.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PackageUtils {

    /**
     * Whether the app was built debuggable (android:debuggable in its manifest).
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
