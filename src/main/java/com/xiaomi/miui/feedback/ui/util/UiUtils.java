/*
 * Checks a text field's minimum length in bytes, showing a toast and returning false when it is
 * too short. A null view returns false without a toast.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.widget.TextView;

public class UiUtils {
    public static boolean checkTextMinBytes(TextView textView, int resId, int minLength) {
        if (textView == null) {
            return false;
        }
        String input = textView.getText().toString().trim();
        // Counts bytes in the default charset after trimming. With UTF-8, "你好" is 6 bytes and
        // fails a minLength of 10.
        int byteLength = input.getBytes().length;
        // -1 means no minimum length
        if (minLength != -1 && byteLength < minLength) {
            ToastUtil.showToastById(resId);
            return false;
        }
        return true;
    }


}
