/*
 * Events only reach the debug log; the exception-catcher flag and upload interval are dropped, so
 * unlike the stats SDK nothing is uploaded or caught.
 */
package com.xiaomi.stat;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the stats SDK (outside SDK, not served by any registry): it has no server, so
 * pages and events are written to the debug log; uploading, exception catching and the upload
 * interval are only remembered.
 */
public class MiStat {
    private static final String TAG = "MiStat";
    private static String deviceId;
    private static boolean networkAccessEnabled;

    public static synchronized void initialize(Context context, String appId, String appKey,
            boolean useSystemUploadingService, String channel) {
        deviceId = UUID.randomUUID().toString();
        Log.d(TAG, "initialize appId=" + appId + " channel=" + channel);
    }

    public static void setNetworkAccessEnabled(boolean enabled) {
        networkAccessEnabled = enabled;
    }

    public static void setExceptionCatcherEnabled(boolean enabled) {
    }

    public static void setUploadInterval(int minutes) {
    }

    /**
     * A random id made at initialize, null before.
     */
    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static void trackPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void trackPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void trackEvent(String eventName, MiStatParams params) {
        Log.d(TAG, "event " + eventName + " " + params + " upload=" + networkAccessEnabled);
    }
}
