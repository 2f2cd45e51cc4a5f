/*
 * Formats a millisecond timestamp in the default time zone and locale. A new formatter is made on
 * each call because SimpleDateFormat is not thread-safe.
 */
package com.xiaomi.miui.feedback.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Local date and time to the minute, e.g. "2024-05-17 14:03".
     */
    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }
}
