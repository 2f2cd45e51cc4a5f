// Stand-in for the passport SDK's Analytics (outside SDK, not served by any registry): it has no
// stats server, so events are written to the debug log.
package com.xiaomi.passport.ui.onetrack;

import android.util.Log;

import java.util.Map;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackEvent(String event) {
        Log.d(TAG, "event " + event);
    }

    public static void reportOneTrack(String event, Map<String, String> params) {
        Log.d(TAG, "event " + event + " " + params);
    }
}
