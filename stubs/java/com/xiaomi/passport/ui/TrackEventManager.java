// Stand-in for the passport SDK's TrackEventManager (outside SDK, not served by any registry): it
// has no stats server, so events are written to the debug log.
package com.xiaomi.passport.ui;

import android.util.Log;

public class TrackEventManager {
    private static final String TAG = "TrackEventManager";

    public static void trackEvent(String event) {
        Log.d(TAG, "event " + event);
    }
}
