/*
 * Tells whether an activity can still be used for UI work, checking for null before touching it.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.app.Activity;

public class ActivityUtil {
    /**
     * False for a null activity and for one that is finishing or destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
