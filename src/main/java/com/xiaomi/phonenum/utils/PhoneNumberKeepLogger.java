/*
 * Static logging facade that sends info and error messages to one replaceable ILogger shared by
 * the whole process. The default sink writes every message with Log.d, whatever its priority.
 * setLogger swaps the sink for all callers at once, and the volatile field makes the swap visible
 * to other threads. Passing null makes the next log call throw NullPointerException.
 */
package com.xiaomi.phonenum.utils;

import android.util.Log;

public class PhoneNumberKeepLogger {
    private static volatile ILogger sLogger = new ILogger() {
        @Override
        public void log(int priority, String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void log(int priority, String tag, String msg, Throwable t) {
            Log.d(tag, msg, t);
        }
    };

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public static void info(String tag, String msg) {
        sLogger.log(Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        sLogger.log(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        sLogger.log(Log.ERROR, tag, msg, t);
    }
}
