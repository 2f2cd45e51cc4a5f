/*
 * Closes a stream or other Closeable quietly: null is ignored, and an IOException from close is
 * logged rather than thrown.
 */
package com.xiaomi.miui.feedback.sdk.util;

import java.io.Closeable;
import java.io.IOException;

public class Closeables {
    private static final String TAG = "Closeables";

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.warning(TAG, "Failed to close.", e);
        }
    }
}
