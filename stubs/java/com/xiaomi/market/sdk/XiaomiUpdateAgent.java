// Stand-in for the market update SDK's XiaomiUpdateAgent (outside SDK, not served by any
// registry). The market that knows of newer versions cannot be had here, so a check reports no
// update unless one was offered through offerUpdate (a test's part as the market).
package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUpdateAgent {
    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;

    private static XiaomiUpdateListener updateListener;
    private static boolean updateAutoPopup = true;
    private static UpdateResponse offeredUpdate;
    private static boolean arranged;

    /**
     * Whether the SDK shows its own dialog for an update; the app turns it off and shows its own.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Checks for a newer version; the listener gets the result later on the main thread. The flag
     * belongs to the SDK's own check and does not matter here.
     */
    public static void update(Context context, boolean flag) {
        final XiaomiUpdateListener listener = updateListener;
        final UpdateResponse response = offeredUpdate;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateReturned(
                response != null ? STATUS_UPDATE : STATUS_NO_UPDATE, response));
    }

    /**
     * Starts the download and install of the update the last check returned.
     */
    public static void arrange() {
        arranged = offeredUpdate != null;
    }

    /**
     * Makes the next checks find this update (null for none).
     */
    public static void offerUpdate(UpdateResponse update) {
        offeredUpdate = update;
        arranged = false;
    }

    /**
     * Whether arrange was called for the offered update.
     */
    public static boolean isArranged() {
        return arranged;
    }
}
