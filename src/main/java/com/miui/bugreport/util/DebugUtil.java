/*
 * Static config values read through the inherited getConfig, each with a default; platform
 * defaults to Build.HARDWARE.
 */
package com.miui.bugreport.util;

import android.os.Build;

public class DebugUtil extends com.xiaomi.miui.feedback.sdk.util.DebugUtil {

    public static final String kefuUrl = getConfig("kefu_url", "https://bugreport.example");
    public static final String platform = getConfig("platform", Build.HARDWARE);
}
