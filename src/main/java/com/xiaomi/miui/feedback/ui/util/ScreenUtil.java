/*
 * A lazily created singleton that measures the default display once through
 * BaseConstants.appContext. It exposes the display's long and short sides in pixels and a
 * dp-to-pixel converter. Measurements are taken only in the constructor, so they do not track
 * later rotation or resizing.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.Log;

public class ScreenUtil {
    private int shortSidePx;
    private int longSidePx;
    private float density;
    private int densityDpi;
    private int heightDp;
    private int widthDp;

    private boolean measureScreen() {
        WindowManager wm = (WindowManager) BaseConstants.appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int temp;

        int x = metrics.widthPixels;
        int y = metrics.heightPixels;
        // The swap makes longSidePx the larger dimension in any orientation; a 1080x2400 portrait
        // display gives long 2400 and short 1080.
        if (y > x) {
            temp = x;
            x = y;
            y = temp;
        }

        shortSidePx = y;
        longSidePx = x;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        // Unlike the side fields, these keep the current orientation and round to the nearest dp.
        // For example, 1080 px at density 2.75 is 392.7, plus 0.5, truncated to 393.
        widthDp = (int) (metrics.widthPixels / density + 0.5f);
        heightDp = (int) (metrics.heightPixels / density + 0.5F);

        Log.info("ScreenUtil", "屏幕高度px:" + longSidePx + ",屏幕宽度px:" + shortSidePx + ",Density:" +
                density + ",dpi:" + densityDpi + ",屏幕高度dip:" + heightDp + ",屏幕宽度dip:" + widthDp);

        Log.info("ScreenUtil", metrics.toString());

        return true;
    }

    public int getLongSidePx() {
        return longSidePx;
    }

    public int getShortSidePx() {
        return shortSidePx;
    }

    private ScreenUtil() {
        measureScreen();
    }

    /**
     * The holder class delays construction until the first getInstance call. JVM class
     * initialization runs that construction once, even when callers are concurrent.
     */
    private static class SingletonHolder {
        private static ScreenUtil instance = new ScreenUtil();
    }

    public static ScreenUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reads the current density on every call rather than the stored one. For example, 10 dp at
     * density 2.75 is 27.5, plus 0.5, truncated to 28.
     */
    public int dpToPx(float dp) {
        Resources resources = BaseConstants.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}
