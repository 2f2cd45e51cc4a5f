/*
 * Hides the on-screen keyboard for the window that holds the given view. Does nothing when the
 * context or the view is null.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {
    public static void hideSoftInput(Context context, View windowToken) {
        if (context == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token and passes no flags.
            imm.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
        }
    }
}
