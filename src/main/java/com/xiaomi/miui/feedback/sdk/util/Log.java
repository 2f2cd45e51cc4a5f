/*
 * Static logging helpers that forward each level, with or without a Throwable, to the miuix
 * logger. Every call looks the logger up again from BaseConstants.appContext, so logging goes
 * through whatever context that field holds at call time. The tag and message pass through
 * unchanged.
 */
package com.xiaomi.miui.feedback.sdk.util;

import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class Log {
    public static void info(String tag, String message) {
        miuix.util.Log.getLogger(BaseConstants.appContext).info(tag, message);
    }

    public static void warning(String tag, String message) {
        miuix.util.Log.getLogger(BaseConstants.appContext).warning(tag, message);
    }

    public static void debug(String tag, String message) {
        miuix.util.Log.getLogger(BaseConstants.appContext).debug(tag, message);
    }

    public static void verbose(String tag, String message) {
        miuix.util.Log.getLogger(BaseConstants.appContext).verbose(tag, message);
    }

    public static void error(String tag, String message) {
        miuix.util.Log.getLogger(BaseConstants.appContext).error(tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        miuix.util.Log.getLogger(BaseConstants.appContext).info(tag, message, throwable);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        miuix.util.Log.getLogger(BaseConstants.appContext).warning(tag, message, throwable);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        miuix.util.Log.getLogger(BaseConstants.appContext).debug(tag, message, throwable);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        miuix.util.Log.getLogger(BaseConstants.appContext).verbose(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        miuix.util.Log.getLogger(BaseConstants.appContext).error(tag, message, throwable);
    }

}
