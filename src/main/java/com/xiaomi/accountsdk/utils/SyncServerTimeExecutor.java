/*
 * Process-wide singleton that keeps an offset between server time and SystemClock.elapsedRealtime.
 * updateServerTime sets the offset from a server Date and getServerTimeMillis adds it back.
 * configUrl is the address ServerTimeSyncTask requests.
 */
package com.xiaomi.accountsdk.utils;

import android.os.SystemClock;

import com.xiaomi.accountsdk.account.URLs;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A helper to get server time.
 */
public class SyncServerTimeExecutor {
    static final String configUrl = URLs.ACCOUNT_BASE_URL + "/configuration";

    private long timeOffset;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();

    private static final SyncServerTimeExecutor instance = new SyncServerTimeExecutor();
    private SyncServerTimeExecutor() {
    }
    public static SyncServerTimeExecutor getInstance() {
        return instance;
    }

    /**
     * An offset of exactly 0 falls back to the device wall clock, whether it was never set or was
     * computed as 0.
     */
    public long getServerTimeMillis() {
        // returns local time if timeOffset is not set
        if (timeOffset == 0) {
            return System.currentTimeMillis();
        }
        else {
            return SystemClock.elapsedRealtime() + timeOffset;
        }
    }

    public void updateServerTime(Date serverDate) {
        if (serverDate == null) {
            AccountLog.warn("SyncServerTimeExecutor", "server date is null");
            return;
        }

        // The offset is taken against time since boot, so later wall-clock changes do not shift
        // it. For example, server time 1,000,000 at elapsedRealtime 400 gives an offset of
        // 999,600, and 1,000 ms later getServerTimeMillis returns 1,001,000.
        final long timeOffset = serverDate.getTime() - SystemClock.elapsedRealtime();
        synchronized (lock) {
            if (timeOffset != this.timeOffset) {
                this.timeOffset = timeOffset;
            }
        }
    }
}
