/*
 * Shows short toasts from any thread by running the work on the main looper and keeping at most
 * one toast on screen.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.os.Looper;
import android.widget.Toast;

import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class ToastUtil {
    /**
     * Reached only through showToastOnMainThread, which runs showToastInternal on the main looper,
     * so no locking is used.
     */
    private static Toast currentToast;

    private static void showToastInternal(CharSequence message, int duration) {
        // The previous toast is cancelled first, so rapid calls replace the message instead of
        // queuing.
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(BaseConstants.appContext, message, duration);
        currentToast.show();
    }

    private static void showToastOnMainThread(final CharSequence message, final int duration) {
        // On the main thread the toast is shown immediately; other threads hand the work to
        // AndroidUtil.runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastInternal(message, duration);
        } else {
            AndroidUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(message, duration);
                }
            });
        }
    }

    public static void showToastById(int resId) {
        showToast(BaseConstants.appContext.getString(resId));
    }

    public static void showToast(CharSequence message) {
        showToastOnMainThread(message, Toast.LENGTH_SHORT);
    }
}
