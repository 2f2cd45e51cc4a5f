package com.xiaomi.miui.feedback.sdk.util;

import com.xiaomi.miui.feedback.sdk.BaseConstants;

/**
 * Each method forwards to miuix.util.Log with BaseConstants.appContext, which is read again on
 * every call.
 */
public class Log {
    public static void info(String tag, String message) {
        miuix.util.Log.a(BaseConstants.appContext).a(tag, message);
    }

    public static void warning(String tag, String message) {
        miuix.util.Log.a(BaseConstants.appContext).b(tag, message);
    }

    public static void debug(String tag, String message) {
        miuix.util.Log.a(BaseConstants.appContext).c(tag, message);
    }

    public static void verbose(String tag, String message) {
        miuix.util.Log.a(BaseConstants.appContext).d(tag, message);
    }

    public static void error(String tag, String message) {
        miuix.util.Log.a(BaseConstants.appContext).e(tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        miuix.util.Log.a(BaseConstants.appContext).a(tag, message, throwable);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        miuix.util.Log.a(BaseConstants.appContext).b(tag, message, throwable);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        miuix.util.Log.a(BaseConstants.appContext).c(tag, message, throwable);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        miuix.util.Log.a(BaseConstants.appContext).d(tag, message, throwable);
    }

}
