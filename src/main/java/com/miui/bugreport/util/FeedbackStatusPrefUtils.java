/*
 * Stores per-feedback timestamps and sync markers in default shared preferences and decides when
 * to poll a feedback's status or resync its data list. Per-feedback keys append the id to a
 * prefix, so id 42 reads "pref_last_query_status_time42". Missing values read as 0, so the first
 * check after install or clearing is always due. shouldQueryStatus backs off based on how long ago
 * the last submit was, recorded through setLastSubmitTime.
 */
package com.miui.bugreport.util;

import android.content.Context;

import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

public class FeedbackStatusPrefUtils {

    public static long getLastSubmitTime(Context context) {
        return SharedPreferencesUtil.getDefaultLong(context, "pref_last_submit_time", 0L);
    }

    public static long getLastQueryStatusTime(Context context, long feedbackId) {
        return SharedPreferencesUtil.getDefaultLong(context, "pref_last_query_status_time" + feedbackId, 0L);
    }

    public static long getLastSyncListTime(Context context, long feedbackId) {
        return SharedPreferencesUtil.getDefaultLong(context, "pref_last_sync_feedback_data_list_time" + feedbackId, 0L);
    }

    public static boolean shouldSyncFeedbackList(Context context, long feedbackId) {
        long lastSyncTime = getLastSyncListTime(context, feedbackId);
        // The list is due for a resync when more than one day has passed since the last sync. A
        // list that was never synced reads 0 and is always due.
        return (System.currentTimeMillis() - lastSyncTime) > 86400000L;
    }

    public static void clearFeedbackSyncStatus(Context context, long feedbackId) {
        SharedPreferencesUtil.removeDefault(context, "pref_feedbackid_sync_status_" + feedbackId);
    }

    public static void setFeedbackSyncStatus(Context context, long feedbackId) {
        // The feedback id itself is stored as the value, so getFeedbackSyncStatus returns the id
        // when marked and 0 when cleared or never set.
        SharedPreferencesUtil.putDefaultLong(context, "pref_feedbackid_sync_status_" + feedbackId, feedbackId);
    }

    public static void setLastSubmitTime(Context context, long time) {
        SharedPreferencesUtil.putDefaultLong(context, "pref_last_submit_time", time);
    }

    /**
     * Back-off tiers by time since the last submit: under 5 minutes gives 30 s, under 1 hour gives
     * 5 minutes, under 1 day gives 1 hour, and anything older gives 1 day. For example, a submit
     * 20 minutes ago gives 300000 ms.
     */
    private static long getQueryInterval(Context context, long currTime) {
        long interval;
        long lastSubmitTime = getLastSubmitTime(context);
        if (currTime - lastSubmitTime < 300000L) {
            interval = 30000L;
        } else if (currTime - lastSubmitTime < 3600000L) {
            interval = 300000L;
        } else if (currTime - lastSubmitTime < 86400000L) {
            interval = 3600000L;
        } else {
            interval = 86400000L;
        }
        return interval;
    }

    public static void setLastQueryStatusTime(Context context, long feedbackId, long time) {
        SharedPreferencesUtil.putDefaultLong(context, "pref_last_query_status_time" + feedbackId, time);
    }

    public static void setLastSyncListTime(Context context, long feedbackId, long time) {
        SharedPreferencesUtil.putDefaultLong(context, "pref_last_sync_feedback_data_list_time" + feedbackId, time);
    }

    public static boolean shouldQueryStatus(Context context, long feedbackId, boolean forceQuery) {
        long currTime = System.currentTimeMillis();
        long lastQueryStatusTime = getLastQueryStatusTime(context, feedbackId);
        long interval = getQueryInterval(context, currTime);
        // So the one-day tier applies only when forceQuery is true. For example, with the last
        // submit 2 days ago and the last query 2 hours ago, the result is true without force and
        // false with force.
        if (!forceQuery) {
            // without forceQuery the interval is capped at one hour
            if (interval > 3600000L)
                interval = 3600000L;
        }
        return (currTime - lastQueryStatusTime) > interval;
    }

    public static long getFeedbackSyncStatus(Context context, long feedbackId) {
        return SharedPreferencesUtil.getDefaultLong(context, "pref_feedbackid_sync_status_" + feedbackId, 0L);
    }
}
