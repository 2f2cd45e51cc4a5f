/*
 * Decides which region code the app runs under and offers case-insensitive checks against it.
 * getRegion tries the account region first, then the debug override, then falls back to "INTL" or
 * "CN" according to isInternational. Each isXRegion call works out the region again from scratch.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class RegionUtil {

    public static String getRegion(Context context) {
        // try to get region from Account directly
        String region = AccountUtil.getAccountRegion(context, true);
        if (TextUtils.isEmpty(region)) {
            region = DebugUtil.region;
        }
        // Example: no account region and no debug region, with the cloud service not installed,
        // gives "INTL".
        if (TextUtils.isEmpty(region)) {
            region = isInternational() ? "INTL" : "CN";
        }
        return region;
    }

    public static boolean isChinaRegion(Context context) {
        // Case-insensitive, so an account region of "cn" also counts as China.
        return "CN".equalsIgnoreCase(getRegion(context));
    }

    public static boolean isIndiaRegion(Context context) {
        return "IN".equalsIgnoreCase(getRegion(context));
    }

    public static boolean isRussiaRegion(Context context) {
        return "RU".equalsIgnoreCase(getRegion(context));
    }

    public static boolean isInternational() {
        return DebugUtil.isGlobal || !BaseConstants.cloudServiceInstalled;
    }
}
