package miuix.responsive.helper;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import miuix.responsive.map.ResponsiveStateManager;

/**
 * Maps the app window's share of the real screen to a mode value and stores it per context. The
 * WindowManager comes from the application context of the first context passed in and is reused
 * for every later call.
 */
public class ScreenModeHelper {
    private static Point screenRealSize = new Point();
    private static WindowManager windowManager;

    private static boolean isLandscape() {
        return screenRealSize.x > screenRealSize.y;
    }

    /**
     * Half-open range, so a boundary value such as 0.4 falls into the higher band.
     */
    private static boolean isInRange(float f, float f2, float f3) {
        return f >= f2 && f < f3;
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            Context appContext = context.getApplicationContext();
            windowManager = (WindowManager) (appContext != null ? appContext : context)
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static void updateScreenMode(Context context) {
        // The ratio of the app window to the real screen size decides the mode.
        getWindowManager(context).getDefaultDisplay().getRealSize(screenRealSize);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float ratio;
        if (isLandscape()) {
            ratio = (displayMetrics.widthPixels + 0.0f) / (screenRealSize.x + 0.0f);
        } else {
            ratio = (displayMetrics.widthPixels + 0.0f) / (screenRealSize.x + 0.0f);
            // A portrait window as wide as the screen is measured by height instead. For example,
            // 1080x1200 on a 1080x2400 screen gives 0.5.
            if (ratio == 1) {
                ratio = (displayMetrics.heightPixels + 0.0f) / (screenRealSize.y + 0.0f);
            }
        }

        // Ratios of 0.8 and above keep this value. For example, 540 of 1080 pixels gives 0.5,
        // which maps to 32770.
        int mode = 32775;
        if (isInRange(ratio, 0f, 0.4f)) {
            mode = 32769;
        } else if (isInRange(ratio, 0.4f, 0.6f)) {
            mode = 32770;
        } else if (isInRange(ratio, 0.6f, 0.8f)) {
            mode = 32772;
        }

        ResponsiveStateManager.getInstance().setState(context, mode);
    }
}
