/*
 * Decides whether an activity opens in split mode and picks a value for a given width. Split mode
 * requires a tablet or large screen and also bit 4 in the intent flags read through ReflectUtils.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;

public class SettingAdapteUtil {
    /**
     * This is bit value 4. getMiuiFlags returns 0 when it cannot read the flags, so split mode
     * then stays off.
     */
    private static int splitModeFlag = 1 << 2;

    public static boolean isSplitModeActive(Activity activity) {
        if (activity == null) {
            Log.i("SettingAdapteUtil", "activity == null");
            return false;
        }

        boolean isEnableStartInSplitMode = isTabletOrLargeScreen();
        boolean isSplit = activity.getIntent() != null
                && ((ReflectUtils.getMiuiFlags(activity.getIntent()) & splitModeFlag) != 0);

        Log.i("SettingAdapteUtil", "isSplit " + isSplit
                + "  isSplitModeEnabled " + isEnableStartInSplitMode);
        return isEnableStartInSplitMode && isSplit;
    }

    private static float pxToDp(int px) {
        Resources resources = BaseConstants.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / metrics.density;
        return dp;
    }

    private static boolean isTabletDevice() {
        String isTabletDevice = SystemProperties.getProperty("ro.build.characteristics");
        return isTabletDevice.contains("tablet");
    }

    private static boolean isTabletOrLargeScreen() {

        boolean isTablet = isTabletDevice();
        // The masked size 3 is SCREENLAYOUT_SIZE_LARGE and 4 is XLARGE, so both large and
        // extra-large screens pass.
        boolean isLargeScreen = 3 <= (BaseConstants.appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK);

        Log.i("SettingAdapteUtil", "isTablet " + isTablet + "  isLargeScreen " + isLargeScreen);
        return isTablet || isLargeScreen;
    }

    /**
     * Converts to dp with the current density and returns the first band that matches. 679 and 563
     * are inclusive bounds, but 637 is exclusive. For example, 1080 px at density 2.75 is about
     * 392.7 dp, which falls in the 320 band and returns 29.09.
     */
    public static float getLayoutScaleForWidth(int widthPx) {
        float dp = pxToDp(widthPx);
        if (dp >= 679) {
            return 171.53f;
        } else if (dp > 637) {
            return 167.85f;
        } else if (dp >= 563) {
            return 75.27f;
        } else if (dp >= 320) {
            return 29.09f;
        } else {
            return 26.67f;
        }
    }

}
