package miuix.internal.util;

import android.content.Context;

/**
 * Stand-in for miuix's DeviceHelper (outside SDK, not served by any registry).
 */
public class DeviceHelper {

    /**
     * A screen at least 600dp wide on its short side.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
