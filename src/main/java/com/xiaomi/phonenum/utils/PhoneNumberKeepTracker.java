/*
 * Holds one replaceable ITracker for the whole process; setTracker swaps it for all threads.
 */
package com.xiaomi.phonenum.utils;

/**
 * 埋点
 */
public class PhoneNumberKeepTracker {

    private static volatile ITracker sTracker = new ITracker() {

    };

    public static void setTracker(ITracker tracker) {
        sTracker = tracker;
    }

}
