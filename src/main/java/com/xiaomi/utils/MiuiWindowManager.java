/*
 * Extends the platform window layout parameters with one extra flag constant whose value is 16.
 */
package com.xiaomi.utils;

import android.view.WindowManager;

public class MiuiWindowManager {
    public static class LayoutParams extends WindowManager.LayoutParams {
        public static final int EXTRA_FLAG_STATUS_BAR_DARK_MODE = 16;
    }
}
