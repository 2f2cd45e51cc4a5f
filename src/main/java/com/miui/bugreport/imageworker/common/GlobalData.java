/*
 * Caches display metrics, a density scale matrix and the default thumbnail size in static fields,
 * filled once by init from the given context; readers see zeros or null until init runs.
 */
package com.miui.bugreport.imageworker.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.miui.bugreport.R;

public class GlobalData {
    public static float density;
    public static float densityScale;
    public static DisplayMetrics displayMetrics;
    public static int screenWidth;
    public static int screenHeight;
    public static Context context;
    public static Matrix scaleMatrix;
    public static int thumbWidth;
    public static int thumbHeight;

    public static Context getContext() {
        return context;
    }

    private static void initDisplay(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The scale is relative to 240 dpi, so a 480 dpi screen gives 2.0, applied to both axes of
        // scaleMatrix.
        densityScale = displayMetrics.densityDpi / 240f;
        density = displayMetrics.density;
        scaleMatrix = new Matrix();
        scaleMatrix.setScale(densityScale, densityScale);
        // Swaps so screenWidth is always the shorter side: a 1920x1080 landscape reading stores
        // 1080 and 1920.
        if (screenWidth > screenHeight) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        }

        // Reads resources through the static context, so init must assign it before calling this.
        // Both thumb sizes come from the same dimension, so thumbnails are square.
        Context appContext = getContext();
        Resources res = appContext.getResources();
        thumbWidth = res.getDimensionPixelSize(R.dimen.default_thumb_size);
        thumbHeight = res.getDimensionPixelSize(R.dimen.default_thumb_size);
    }

    public static int getThumbWidth() {
        return thumbWidth;
    }

    public static int getThumbHeight() {
        return thumbHeight;
    }

    public static void init(Context c) {
        context = c;
        initDisplay(context);
    }
}
