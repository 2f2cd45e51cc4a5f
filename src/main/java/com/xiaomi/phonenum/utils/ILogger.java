/*
 * Pluggable logging sink taking an android.util.Log priority, tag, message and optional throwable.
 */
package com.xiaomi.phonenum.utils;

public interface ILogger {
    void log(int priority, String tag, String msg);
    void log(int priority, String tag, String msg, Throwable t);
}
