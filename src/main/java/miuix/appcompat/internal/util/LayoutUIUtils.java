/*
 * Maps a padding mode to extra horizontal window padding in pixels, and checks whether a mode lies
 * in the accepted range.
 */
package miuix.appcompat.internal.util;

import android.content.Context;

import miuix.appcompat.R;

public class LayoutUIUtils {
    public static int getExtraPaddingHorizontal(Context context, int mode) {
        if (mode == 1) {
            return context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_window_extra_padding_horizontal_small);
        }
        // Mode 0 and every value other than 1 or 2 give no extra padding.
        if (mode != 2) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_window_extra_padding_horizontal_large);
    }

    public static boolean isValidMode(int mode) {
        // Only 0, 1 and 2 are valid modes.
        return mode >= 0 && mode <= 2;
    }
}
