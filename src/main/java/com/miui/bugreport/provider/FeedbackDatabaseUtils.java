/*
 * Keeps feedback reports in the app's content provider and moves them between FeedbackReport
 * objects and table rows. Reports come in from local submission or from server JSON via
 * syncFeedbacksFromJson, and both paths go through insertReport. They are read back through query
 * methods that map each cursor row with readReportFromCursor. Server status updates are merged by
 * updateStatusFromSync, which compares the stored and new status lists, writes the merged list,
 * adjusts the unread-status count and may post a notification. State is shared through provider
 * rows, addressed by CONTENT_URI plus the local _id, and through preferences: the last submit
 * time, a per-feedback sync marker and "update_time".
 */
package com.miui.bugreport.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.miui.bugreport.model.FeedbackSyncItem;
import com.miui.bugreport.receiver.FeedbackComposeReceiver;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.service.FeedbackSyncService;
import com.miui.bugreport.ui.FeedbackDetailActivity;
import com.miui.bugreport.ui.MessagingNotification;
import com.miui.bugreport.util.FeedbackStatusPrefUtils;
import com.miui.bugreport.util.Utils;
import com.miui.bugreport.util.status.StatusInfoHelper;
import com.xiaomi.miui.feedback.common.model.FeedbackMinorInfo;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;
import com.xiaomi.miui.feedback.common.model.LogItem;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDatabaseUtils {
    /**
     * Projection used by every query here. readReportFromCursor looks columns up by name, so each
     * column it reads must appear in this array; getColumnIndex returns -1 for an absent column,
     * and the getter then throws.
     */
    private static final String[] FEEDBACK_COLUMNS = {"_id", "uuid", "package_name", "sub_type", "app_title", "app_version_name", "app_version_code", "app_server_id", "description", "title", "problemClass", "forum_tid", "jira_key", "forum_lang", "forum_log_url", "forum_img_url", "submit_time", "submit_status", "local_log_path", "local_img_path", "log_list", "last_stamp", "feedback_id", "feedback_status", "feedback_new_status_count", "system_version_info", "bbs_post_option", "minor_infos"};
    /**
     * Sorts newest first because the arguments are swapped in the comparison: items updated at 100
     * and 200 come out as 200, then 100.
     */
    public static final Comparator<FeedbackStatusItem> STATUS_UPDATE_TIME_COMPARATOR = new Comparator<FeedbackStatusItem>() {
        @Override
        public int compare(FeedbackStatusItem item1, FeedbackStatusItem item2) {
            return Long.compare(item2.getStatusUpdateTime(), item1.getStatusUpdateTime());
        }
    };

    /**
     * Holds only static helpers, so it is not meant to be instantiated.
     */
    private FeedbackDatabaseUtils() {
    }

    /**
     * Builds one row from the report and inserts it. Optional text fields are only included when
     * non-empty, and numeric ids only when positive, so those columns are left out of the insert
     * otherwise. Returns the provider's URI for the new row, which syncFeedbacksFromJson parses
     * for the _id and null-checks.
     */
    public static Uri insertReport(Context context, FeedbackReport report) {
        ContentValues values = new ContentValues();
        values.put("uuid", Long.valueOf(report.getUuid()));
        values.put("title", report.getForumTitle());
        values.put("problemClass", Integer.valueOf(report.getProblemClass()));
        values.put("description", report.getDescription());
        if (!TextUtils.isEmpty(report.getPackageName())) {
            values.put("package_name", report.getPackageName());
        }
        if (!TextUtils.isEmpty(report.getSubType())) {
            values.put("sub_type", report.getSubType());
        }
        if (!TextUtils.isEmpty(report.getAppTitle())) {
            values.put("app_title", report.getAppTitle());
        }
        if (!TextUtils.isEmpty(report.getAppVersionName())) {
            values.put("app_version_name", report.getAppVersionName());
        }
        if (report.getAppVersionCode() > 0) {
            values.put("app_version_code", Integer.valueOf(report.getAppVersionCode()));
        }
        if (report.getAppServerId() > 0) {
            values.put("app_server_id", Integer.valueOf(report.getAppServerId()));
        }
        if (!TextUtils.isEmpty(report.getForumThreadId())) {
            values.put("forum_tid", report.getForumThreadId());
        }
        if (!TextUtils.isEmpty(report.getJiraKey())) {
            values.put("jira_key", report.getJiraKey());
        }
        if (!TextUtils.isEmpty(report.getForumLang())) {
            values.put("forum_lang", report.getForumLang());
        }
        if (!TextUtils.isEmpty(report.getForumLogUrl())) {
            values.put("forum_log_url", report.getForumLogUrl());
        }
        if (!TextUtils.isEmpty(report.getAllZipFile())) {
            values.put("local_log_path", report.getAllZipFile());
        }
        if (!TextUtils.isEmpty(report.getForumImageUrls())) {
            values.put("forum_img_url", report.getForumImageUrls());
        }
        // Screenshot paths are stored as a JSON array string; readReportFromCursor turns it back
        // into a list with parseStringList.
        if (report.getScreenshotPathList().size() > 0) {
            JSONArray json = new JSONArray();
            for (String path : report.getScreenshotPathList()) {
                json.put(path);
            }
            values.put("local_img_path", json.toString());
        }
        // A zero timestamp is replaced on the caller's report object itself, so the caller
        // afterwards sees the same submit_time that was stored.
        if (report.getTimeStamp() == 0) {
            report.setTimeStamp(System.currentTimeMillis());
        }
        values.put("submit_time", Long.valueOf(report.getTimeStamp()));
        values.put("submit_status", Integer.valueOf(report.getSubmitStatus()));
        if (report.getFeedbackId() > 0) {
            values.put("feedback_id", Long.valueOf(report.getFeedbackId()));
        }
        if (!TextUtils.isEmpty(report.getSystemVersionInfo())) {
            values.put("system_version_info", report.getSystemVersionInfo());
        }
        // Minor infos and the log list are always written; the log list is Gson JSON that
        // readReportFromCursor parses back with a TypeToken.
        values.put("minor_infos", report.getMinorInfos().convertToJsonString());
        values.put("log_list", SingleGson.getGson().toJson(report.getLogItemList()));
        Uri uri = context.getContentResolver().insert(FeedbackDBConstants.FeedbackData.CONTENT_URI, values);
        // The last submit time is recorded even when the insert returned a null URI.
        FeedbackStatusPrefUtils.setLastSubmitTime(context, System.currentTimeMillis());
        return uri;
    }

    /**
     * Addresses the row by appending the report's local _id to CONTENT_URI and returns the number
     * of rows the provider updated.
     */
    public static int updateMinorInfos(Context context, FeedbackReport report) {
        Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(report.getID())).build();
        ContentValues values = new ContentValues();
        values.put("minor_infos", report.getMinorInfos().convertToJsonString());
        return context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Writes the key exactly as it is, including an empty or null value, unlike insertReport,
     * which skips empty keys.
     */
    public static int updateJiraKey(Context context, FeedbackReport report) {
        Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(report.getID())).build();
        ContentValues values = new ContentValues();
        values.put("jira_key", report.getJiraKey());
        return context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Removes, in place, every item whose type fails isReplyOrStamp. It walks from the end so that
     * removing an item does not shift the indexes still to be visited.
     */
    private static void filterSupportedStatusItems(List<FeedbackStatusItem> statusItemList) {
        for (int index = statusItemList.size() - 1; index >= 0; index--) {
            if (!FeedbackDBConstants.isReplyOrStamp(statusItemList.get(index).getStatusType())) {
                statusItemList.remove(index);
            }
        }
    }

    private static void filterNoneStatusItems(List<FeedbackStatusItem> statusItemList) {
    }

    /**
     * Returns false only when a positive "update_time" is stored in default preferences and some
     * "reply" item is newer than it. Example: stored 1000 with a reply at 1500 gives false. With
     * no stored time (0), it always returns true.
     */
    private static boolean isNoNewReply(List<FeedbackStatusItem> statusItems) {
        long lastUpdateTime = SharedPreferencesUtil.getDefaultLong(BugreportApp.getApp(), "update_time", 0L);
        if (lastUpdateTime > 0) {
            for (FeedbackStatusItem check : statusItems) {
                if (check.getStatusType().equals("reply") && check.getStatusUpdateTime() > lastUpdateTime) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Sorting happens on the caller's list, so the list passed in is filtered and reordered as a
     * side effect of serialising.
     */
    private static String toStatusJson(List<FeedbackStatusItem> statusList) {
        sortStatusList(statusList);
        return SingleGson.getGson().toJson(statusList);
    }

    /**
     * Both the detail intent and the retry broadcast carry the report's row URI, so either action
     * can locate the same row later.
     */
    private static void showSubmitFailedNotification(Context context, FeedbackReport report) {
        Log.info("FeedbackDatabaseUtils", "start updateSubmitStatusNotification");
        Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(report.getID())).build();
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.setData(uri);
        Intent repostIntent = new Intent(context, FeedbackComposeReceiver.class);
        repostIntent.setAction(FeedbackComposeService.repostFailedFeedbackAction);
        repostIntent.setData(uri);
        repostIntent.putExtra("button_show_txt", context.getString(R.string.feedback_submit_failed_notification_retry));
        String title = context.getString(R.string.feedback_submit_failed_notification_title);
        String message = context.getString(R.string.feedback_submit_failed_notification_desc);
        MessagingNotification.showNotification(context, report.getID(), title, message, intent, repostIntent, true, false);
    }

    /**
     * A null uri falls back to CONTENT_URI. The condition is used as a raw selection with no
     * arguments, and rows come back newest submit_time first. The result is never null: a null
     * cursor or zero rows give an empty list. The cursor is closed in finally on every path.
     */
    public static List<FeedbackReport> queryReports(Context context, Uri uri, String condition) {
        Log.info("FeedbackDatabaseUtils", "start getFeedbackReportListFromDatabase,condition=" + condition);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri == null ? FeedbackDBConstants.FeedbackData.CONTENT_URI : uri, FEEDBACK_COLUMNS, condition, null, "submit_time desc");
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<FeedbackReport> feedbackReportList = new ArrayList<>();
                do {
                    FeedbackReport report = readReportFromCursor(cursor);
                    if (report != null) {
                        feedbackReportList.add(report);
                    }
                } while (cursor.moveToNext());
                return feedbackReportList;
            }
            return new ArrayList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects the "reply" items, but only when the first item's source type is 1. Null input,
     * empty input or any other source type give an empty list. shouldUpdateStatus relies on this
     * count.
     */
    private static List<FeedbackStatusItem> filterReplyItems(List<FeedbackStatusItem> statusItems) {
        List<FeedbackStatusItem> result = new ArrayList<>();
        if (statusItems != null && !statusItems.isEmpty() && statusItems.get(0).getSourceType() == 1) {
            for (FeedbackStatusItem item : statusItems) {
                if (item.getStatusType().equals("reply")) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Rewrites every report in one of the listed statuses to a negative status and returns how
     * many were found. The mapping is 0→-100, 2→-1, 3→-2, 6→-5, 7→-6 and 8→-7; for example, a
     * report in status 3 becomes -2. Negative statuses are what queryFailedReports selects. Each
     * rewrite goes through updateSubmitStatus, so it can also post a failure notification.
     */
    public static int fixSubmitStatus(Context context) {
        Log.info("FeedbackDatabaseUtils", "Check to fix submit status.");
        List<FeedbackReport> list = queryReports(context, FeedbackDBConstants.FeedbackData.CONTENT_URI, "submit_status IN (0,2,3,6,7,8)");
        if (list != null && !list.isEmpty()) {
            Log.debug("FeedbackDatabaseUtils", "Some feedbacks need fix submit status. count=" + list.size());
            for (FeedbackReport report : list) {
                Log.info("FeedbackDatabaseUtils", "Fix feedback-" + report.getFeedbackId() + " old status " + report.getSubmitStatus());
                int submitStatus = report.getSubmitStatus();
                if (submitStatus != 0) {
                    if (submitStatus != 2) {
                        if (submitStatus != 3) {
                            if (submitStatus != 6) {
                                if (submitStatus != 7) {
                                    if (submitStatus == 8) {
                                        updateSubmitStatus(context, report, -7);
                                    }
                                } else {
                                    updateSubmitStatus(context, report, -6);
                                }
                            } else {
                                updateSubmitStatus(context, report, -5);
                            }
                        } else {
                            updateSubmitStatus(context, report, -2);
                        }
                    } else {
                        updateSubmitStatus(context, report, -1);
                    }
                } else {
                    updateSubmitStatus(context, report, -100);
                }
            }
            return list.size();
        }
        return 0;
    }

    /**
     * Returns 0 without querying when uuid is empty. Otherwise it counts the rows for that uuid
     * whose status is in the listed negative set; the full projection is fetched only to get the
     * row count.
     */
    public static int countFailedByUuid(Context context, String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FeedbackDBConstants.FeedbackData.CONTENT_URI, FEEDBACK_COLUMNS, "uuid = ? AND submit_status IN (-100,-1,-11,-2,-5,-51,-52,-6)", new String[]{uuid}, null);
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With no screenshots, newImgPath stays null, so updateLocalPaths leaves local_img_path as it
     * is rather than clearing it.
     */
    public static int updateLocalPathsFromReport(Context context, Uri reportUri, FeedbackReport report) {
        String newImgPath = null;
        if (report.getScreenshotPathList().size() > 0) {
            JSONArray jArray = new JSONArray();
            for (String imgPath : report.getScreenshotPathList()) {
                jArray.put(imgPath);
            }
            newImgPath = jArray.toString();
        }
        return updateLocalPaths(context, reportUri, report.getAllZipFile(), newImgPath);
    }

    /**
     * Writes only the non-empty paths. When both are empty, the provider is not called and 0 is
     * returned.
     */
    public static int updateLocalPaths(Context context, Uri reportUri, String newLogPath, String newImgPath) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(newLogPath)) {
            values.put("local_log_path", newLogPath);
        }
        if (!TextUtils.isEmpty(newImgPath)) {
            values.put("local_img_path", newImgPath);
        }
        if (values.size() > 0) {
            return context.getContentResolver().update(reportUri, values, null, null);
        }
        return 0;
    }

    /**
     * feedback_id is always overwritten, while an empty newJiraKey keeps whatever key the row
     * already has.
     */
    public static int updateFeedbackId(Context context, Uri reportUri, long newFeedbackId, String newJiraKey) {
        ContentValues values = new ContentValues();
        values.put("feedback_id", Long.valueOf(newFeedbackId));
        if (!TextUtils.isEmpty(newJiraKey)) {
            values.put("jira_key", newJiraKey);
        }
        return context.getContentResolver().update(reportUri, values, null, null);
    }

    /**
     * Merges a server status list into the stored report with the given feedback id and returns
     * the rows updated (0 if no report matches). Comparison is by position after the stored list
     * is sorted newest first, so newList is expected in that same order. newList is modified:
     * stored items missing from it are prepended. The unread count grows by the size difference
     * after that merge. For example, 3 stored items, 5 new ones and a count of 1 give a new count
     * of 3.
     */
    public static int updateStatusFromSync(Context context, FeedbackSyncItem syncItem, List<FeedbackStatusItem> newList, boolean prompt) {
        Log.info("FeedbackDatabaseUtils", "Starts to update status. syncItem=" + syncItem.toString());
        long feedbackId = syncItem.getFeedbackId();
        FeedbackReport report = queryReportByFeedbackId(context, feedbackId);
        if (report == null) {
            return 0;
        }
        Uri reportUri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(report.getID())).build();
        ArrayList<FeedbackStatusItem> statusList = new ArrayList<>();
        // The stored list is copied so that sorting and filtering it does not touch the report's
        // own list.
        statusList.addAll(report.getStatusList());
        sortStatusList(statusList);
        boolean needUpdateStatus;
        boolean needCountUpdate;
        if (newList.size() == statusList.size()) {
            // Same size: any difference updates the list, a change in the newest item counts as new status
            int statusIndex = findFirstStatusDiff(newList, statusList);
            needUpdateStatus = statusIndex >= 0;
            needCountUpdate = statusIndex == 0;
        } else if (shouldUpdateStatus(newList, statusList)) {
            needCountUpdate = true;
            needUpdateStatus = true;
        } else {
            needCountUpdate = false;
            needUpdateStatus = true;
        }
        // Without a helper for the source type, the stamp is written as null and the status info
        // is empty, which rules out the notification below.
        StatusInfoHelper helper = StatusInfoHelper.create(syncItem.getSourceType());
        String newLastStamp = helper == null ? null : helper.findStatus(newList, false);
        String newStatusInfo = helper == null ? "" : helper.findStatus(newList, true);
        // The marker set by syncFeedbacksFromJson before inserting a server report suppresses
        // counting, so the statuses of a freshly imported report are not counted as new.
        if (FeedbackStatusPrefUtils.getFeedbackSyncStatus(context, feedbackId) == feedbackId) {
            needCountUpdate = false;
        }
        int r = 0;
        if (needUpdateStatus) {
            for (FeedbackStatusItem status : statusList) {
                // Stored items that the server list lacks, and whose submit stat is non-zero, are
                // kept by marking them 2 and adding them back. Membership is tested with equals.
                // toStatusJson sorts again, so prepending does not fix their stored position.
                if (!newList.contains(status) && status.getSubmitStat() != 0) {
                    status.setSubmitStat(2);
                    newList.add(0, status);
                }
            }
            r = updateFeedbackStatus(context, reportUri, newLastStamp, newList);
            // The sync marker is cleared only after a write, so later syncs of this feedback count
            // new statuses normally.
            FeedbackStatusPrefUtils.clearFeedbackSyncStatus(context, feedbackId);
        }
        if (needCountUpdate) {
            // With equal sizes and the newest item changed, the delta is zero unless items were
            // prepended, so the count can stay the same even though a notification is shown.
            updateNewStatusCount(context, reportUri, report.getNewStatusCount() + (newList.size() - statusList.size()));
        }
        if (prompt && needCountUpdate && !TextUtils.isEmpty(newStatusInfo)) {
            showStatusChangeNotification(context, report, reportUri, newStatusInfo);
        }
        return r;
    }

    /**
     * Compares title, description, type and submit stat at each index and returns the first
     * differing index, or -1 if all match. statusList must be at least as long as newList; the
     * only caller passes lists of equal size.
     */
    private static int findFirstStatusDiff(List<FeedbackStatusItem> newList, ArrayList<FeedbackStatusItem> statusList) {
        for (int i = 0; i < newList.size(); i++) {
            FeedbackStatusItem first = newList.get(i);
            FeedbackStatusItem second = statusList.get(i);
            if (!TextUtils.equals(first.getStatusTitle(), second.getStatusTitle()) || !TextUtils.equals(first.getStatusDesc(), second.getStatusDesc()) || !TextUtils.equals(first.getStatusType(), second.getStatusType()) || first.getSubmitStat() != second.getSubmitStat()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the list sorted newest first, which also reorders the caller's list. A null newStamp
     * is written as null and clears last_stamp.
     */
    public static int updateFeedbackStatus(Context context, Uri reportUri, String newStamp, List<FeedbackStatusItem> statusList) {
        ContentValues values = new ContentValues();
        values.put("feedback_status", toStatusJson(statusList));
        values.put("last_stamp", newStamp);
        return context.getContentResolver().update(reportUri, values, null, null);
    }

    /**
     * Sets the count to an absolute value; callers compute any increment themselves.
     */
    public static int updateNewStatusCount(Context context, Uri reportUri, int newCount) {
        ContentValues values = new ContentValues();
        values.put("feedback_new_status_count", Integer.valueOf(newCount));
        return context.getContentResolver().update(reportUri, values, null, null);
    }

    /**
     * True when any row with this uuid has a positive unread-status count; a null cursor counts as
     * false.
     */
    public static boolean hasNewStatus(Context context, String uuid) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FeedbackDBConstants.FeedbackData.CONTENT_URI, FEEDBACK_COLUMNS,
                    "uuid = ? AND feedback_new_status_count > ?", new String[]{uuid, "0"}, null);
            if (cursor == null) {
                return false;
            }
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void showStatusChangeNotification(Context context, FeedbackReport report, Uri reportUri, String content) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.setData(reportUri);
        String title = context.getString(R.string.feedback_status_change_notification_title);
        // Problem class 2 gets the suggestion wording and every other class gets the bug wording;
        // both are formatted with the status text and the report title.
        String message = report.getProblemClass() == 2 ? context.getString(R.string.feedback_suggestion_status_change_notification_desc, content, report.getForumTitle()) : context.getString(R.string.feedback_bug_status_change_notification_desc, content, report.getForumTitle());
        // No action intent is passed, so this notification only opens the detail screen for the
        // row.
        MessagingNotification.showNotification(context, report.getID(), title, message, intent, null, true, false);
    }

    /**
     * Empty URLs are skipped. local_img_path is always included, so values is never empty and the
     * update always runs; passing null clears the stored screenshot paths.
     */
    public static int updateForumUrls(Context context, Uri reportUri, String logUrl, String imgUrls, String localImgPath) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(logUrl)) {
            values.put("forum_log_url", logUrl);
        }
        if (!TextUtils.isEmpty(imgUrls)) {
            values.put("forum_img_url", imgUrls);
        }
        values.put("local_img_path", localImgPath);
        if (values.size() > 0) {
            return context.getContentResolver().update(reportUri, values, null, null);
        }
        return 0;
    }

    /**
     * Builds a raw selection from the positive arguments only. For example, (42, 7) gives
     * "feedback_id=42 or forum_tid=7", (42, 0) gives "feedback_id=42", and neither positive gives
     * an empty string.
     */
    public static String buildFeedbackQuery(long feedbackId, int forumTid) {
        StringBuilder query = new StringBuilder();
        if (feedbackId > 0) {
            query.append("feedback_id");
            query.append("=");
            query.append(feedbackId);
        }
        if (forumTid > 0) {
            if (query.length() > 0) {
                query.append(" or ");
            }
            query.append("forum_tid");
            query.append("=");
            query.append(forumTid);
        }
        return query.toString();
    }

    public static FeedbackReport queryReportByFeedbackId(Context context, long feedbackId) {
        // forumTid is passed as 0, so only the feedback id goes into the selection.
        return queryReport(context, FeedbackDBConstants.FeedbackData.CONTENT_URI, buildFeedbackQuery(feedbackId, 0));
    }

    /**
     * Returns the first matching row, or null when no row matches or the cursor is null. There is
     * no sort order, so with several matches the row chosen is up to the provider. A null
     * reportUri falls back to CONTENT_URI.
     */
    public static FeedbackReport queryReport(Context context, Uri reportUri, String where) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(reportUri == null ? FeedbackDBConstants.FeedbackData.CONTENT_URI : reportUri, FEEDBACK_COLUMNS, where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return readReportFromCursor(cursor);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the cursor's current row without moving the cursor. The screenshot, status and log
     * columns are parsed from JSON only when non-empty; otherwise the report keeps its defaults
     * for them.
     */
    private static FeedbackReport readReportFromCursor(Cursor cursor) {
        if (cursor != null) {
            FeedbackReport report = new FeedbackReport();
            report.setID(cursor.getInt(cursor.getColumnIndex("_id")));
            report.setFeedbackId(cursor.getInt(cursor.getColumnIndex("feedback_id")));
            report.setUuid(cursor.getLong(cursor.getColumnIndex("uuid")));
            report.setForumTitle(cursor.getString(cursor.getColumnIndex("title")));
            report.setProblemClass(cursor.getInt(cursor.getColumnIndex("problemClass")));
            report.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            report.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
            report.setSubType(cursor.getString(cursor.getColumnIndex("sub_type")));
            report.setAppTitle(cursor.getString(cursor.getColumnIndex("app_title")));
            report.setAppVersionCode(cursor.getInt(cursor.getColumnIndex("app_version_code")));
            report.setAppVersionName(cursor.getString(cursor.getColumnIndex("app_version_name")));
            report.setAppServerId(cursor.getInt(cursor.getColumnIndex("app_server_id")));
            report.setForumThreadId(cursor.getString(cursor.getColumnIndex("forum_tid")));
            report.setJiraKey(cursor.getString(cursor.getColumnIndex("jira_key")));
            report.setForumLang(cursor.getString(cursor.getColumnIndex("forum_lang")));
            report.setForumLogUrl(cursor.getString(cursor.getColumnIndex("forum_log_url")));
            report.setAllZipFile(cursor.getString(cursor.getColumnIndex("local_log_path")));
            report.setForumImageUrls(cursor.getString(cursor.getColumnIndex("forum_img_url")));
            report.setTimeStamp(cursor.getLong(cursor.getColumnIndex("submit_time")));
            report.setLastStamp(cursor.getString(cursor.getColumnIndex("last_stamp")));
            report.setSubmitStatus(cursor.getShort(cursor.getColumnIndex("submit_status")));
            report.setSystemVersionInfo(cursor.getString(cursor.getColumnIndex("system_version_info")));
            report.setNewStatusCount(cursor.getInt(cursor.getColumnIndex("feedback_new_status_count")));
            report.setMinorInfos(FeedbackMinorInfo.convertFromJsonString(cursor.getString(cursor.getColumnIndex("minor_infos"))));
            String localImgPath = cursor.getString(cursor.getColumnIndex("local_img_path"));
            if (!TextUtils.isEmpty(localImgPath)) {
                ArrayList<String> localImgList = new ArrayList<>();
                parseStringList(localImgPath, localImgList);
                report.setScreenshotPathList(localImgList);
            }
            String statusString = cursor.getString(cursor.getColumnIndex("feedback_status"));
            if (!TextUtils.isEmpty(statusString)) {
                List<FeedbackStatusItem> statusList = parseStatusList(statusString);
                report.setStatusList(statusList);
            }
            String logListStr = cursor.getString(cursor.getColumnIndex("log_list"));
            if (!TextUtils.isEmpty(logListStr)) {
                List<LogItem> list = (List) SingleGson.getGson().fromJson(logListStr, new TypeToken<List<LogItem>>() {
                }.getType());
                report.addLogItemList(list);
            }
            return report;
        }
        return null;
    }

    /**
     * Appends the array's elements, in order, to the given list. Empty input returns without
     * touching the list, and a string that is not a JSON array is logged at verbose level and
     * ignored.
     */
    public static void parseStringList(String jsonString, List<String> list) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONArray jArray = new JSONArray(jsonString);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    list.add(jArray.getString(i));
                }
            }
        } catch (JSONException e) {
            Log.verbose("FeedbackDatabaseUtils", "Invalid json string list.", e);
        }
    }

    /**
     * The first item's source type decides the filtering: type 1 keeps only reply and stamp items,
     * type 2 goes through filterNoneStatusItems, and any other type is not filtered. The list is
     * then ordered newest first in place. Null and empty lists are left as they are.
     */
    public static void sortStatusList(List<FeedbackStatusItem> statusList) {
        if (statusList != null) {
            if (!statusList.isEmpty()) {
                int sourceType = statusList.get(0).getSourceType();
                if (sourceType != 2) {
                    if (sourceType == 1) {
                        filterSupportedStatusItems(statusList);
                    }
                } else {
                    filterNoneStatusItems(statusList);
                }
                Collections.sort(statusList, STATUS_UPDATE_TIME_COMPARATOR);
            }
        }
    }

    /**
     * True only when the new list is longer and at least one holds: the old list had replies, not
     * all replies in the new list account for the growth, or a reply is newer than the stored
     * update_time. Example with source type 1: the old list has no replies, two replies are added,
     * and no update_time is stored; every clause is false, so the change is not counted.
     */
    private static boolean shouldUpdateStatus(List<FeedbackStatusItem> newList, List<FeedbackStatusItem> oldList) {
        int deltaCount = newList.size() - oldList.size();
        return deltaCount > 0 && (filterReplyItems(oldList).size() != 0 || deltaCount != filterReplyItems(newList).size() || !isNoNewReply(newList));
    }

    public static int updateSubmitStatus(Context context, FeedbackReport report, int status) {
        // isRetry is false here, so a failed status posts the failure notification.
        return updateSubmitStatusWithRetry(context, report, status, false);
    }

    /**
     * Sets the status on the caller's report before writing it. The failure notification is shown
     * only on a non-retry update whose status isFailedStatus accepts. Every call records the last
     * submit time after the update.
     */
    public static int updateSubmitStatusWithRetry(Context context, FeedbackReport report, int status, boolean isRetry) {
        Log.debug("FeedbackDatabaseUtils", "updateFeedbackSubmitStatus feedbackId=" + report.getFeedbackId() + ",status=" + status + ",isRetry=" + isRetry);
        report.setSubmitStatus(status);
        Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(report.getID())).build();
        if (!isRetry && FeedbackDBConstants.isFailedStatus(false, status)) {
            showSubmitFailedNotification(context, report);
        }
        ContentValues values = new ContentValues();
        values.put("submit_status", Integer.valueOf(status));
        int nLine = context.getContentResolver().update(uri, values, null, null);
        FeedbackStatusPrefUtils.setLastSubmitTime(context, System.currentTimeMillis());
        return nLine;
    }

    public static List<FeedbackReport> queryFailedReports(Context context) {
        // 30 days back
        long recentTime = System.currentTimeMillis() - 2592000000L;
        // Selects negative statuses submitted inside the window, newest first as queryReports
        // orders them.
        return queryReports(context, FeedbackDBConstants.FeedbackData.CONTENT_URI, "submit_status < 0 and submit_time > " + recentTime);
    }

    private static List<FeedbackStatusItem> parseStatusList(String statusString) {
        // The TypeToken keeps the element type, so Gson builds FeedbackStatusItem objects rather
        // than generic maps.
        List<FeedbackStatusItem> statusList = (List) SingleGson.getGson().fromJson(statusString, new TypeToken<List<FeedbackStatusItem>>() {
        }.getType());
        return statusList;
    }

    /**
     * Inserts each server report whose positive feedback id is not already stored, then starts one
     * status sync for all the newly inserted rows. A JSONException on one element is logged and
     * the loop moves on to the next element.
     */
    public static void syncFeedbacksFromJson(Context context, JSONArray jFeedbacks) {
        if (jFeedbacks != null && jFeedbacks.length() != 0) {
            ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService("connectivity");
            ArrayList<FeedbackSyncItem> syncList = new ArrayList<>();
            for (int i = 0; i < jFeedbacks.length(); i++) {
                try {
                    FeedbackReport report = parseReportFromJson(jFeedbacks.getJSONObject(i));
                    if (report != null && report.getFeedbackId() > 0) {
                        Utils.parseIntOrDefault(report.getForumThreadId(), 0);
                        FeedbackReport existReport = queryReportByFeedbackId(context, report.getFeedbackId());
                        if (existReport == null) {
                            // The marker is set before inserting so that updateStatusFromSync,
                            // during the sync started below, does not count the imported statuses
                            // as new.
                            FeedbackStatusPrefUtils.setFeedbackSyncStatus(context, report.getFeedbackId());
                            Uri uri = insertReport(context, report);
                            if (uri != null) {
                                // parseId reads the numeric last path segment of the returned URI,
                                // which is the new row's _id.
                                report.setID(ContentUris.parseId(uri));
                            }
                            if (report.getID() > 0) {
                                // Only rows that actually got a positive _id are queued for status
                                // sync.
                                syncList.add(new FeedbackSyncItem(report.getFeedbackId(), report.getJiraKey()));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.warning("FeedbackDatabaseUtils", "", e);
                }
            }
            if (!syncList.isEmpty()) {
                FeedbackSyncService.syncFeedbackStatus(context, syncList, false);
            }
        }
    }

    /**
     * Returns null for null input, or when forumTid is non-empty but not an integer. When
     * feedbackId is not positive, only the id, thread id and jira key are set;
     * syncFeedbacksFromJson then skips the report.
     */
    public static FeedbackReport parseReportFromJson(JSONObject jFeedbackIssue) {
        if (jFeedbackIssue != null) {
            FeedbackReport fb = new FeedbackReport();
            fb.setFeedbackId(jFeedbackIssue.optLong("feedbackId", 0L));
            fb.setForumThreadId(jFeedbackIssue.optString("forumTid"));
            fb.setJiraKey(jFeedbackIssue.optString("jiraKey"));
            if (!TextUtils.isEmpty(fb.getForumThreadId())) {
                int forumThreadId = Utils.parseIntOrDefault(fb.getForumThreadId(), -1);
                if (forumThreadId == -1) {
                    return null;
                }
            }
            if (fb.getFeedbackId() > 0) {
                fb.setUuid(jFeedbackIssue.optLong("uuid", 0L));
                fb.setForumTitle(jFeedbackIssue.optString("forumTitle"));
                String contentText = jFeedbackIssue.optString("content");
                String prefix = fb.getForumTitle() + ":\n";
                // A leading "title:\n" prefix is stripped from the content: title "Crash" with
                // content "Crash:\nApp closes" gives "App closes".
                if (TextUtils.isEmpty(contentText) || !contentText.startsWith(prefix)) {
                    fb.setDescription(contentText);
                } else {
                    fb.setDescription(contentText.substring(prefix.length()));
                }
                fb.setPackageName(jFeedbackIssue.optString("packageName"));
                fb.setAppTitle(jFeedbackIssue.optString("appName"));
                fb.setAppVersionCode(jFeedbackIssue.optInt("appVersionCode", 0));
                fb.setAppVersionName(jFeedbackIssue.optString("appVersionName"));
                fb.setAppServerId(jFeedbackIssue.optInt("appServerId", 0));
                fb.setForumLang(jFeedbackIssue.optString("forumLang"));
                fb.setForumLogUrl(jFeedbackIssue.optString("logFile"));
                fb.setAllZipFile("#");
                fb.setForumImageUrls(jFeedbackIssue.optString("forumImg"));
                fb.setTimeStamp(jFeedbackIssue.optLong("timestamp"));
                fb.setLastStamp("");
                // Status 1 is neither negative nor in fixSubmitStatus's set, so imported reports
                // are never selected as failed or rewritten.
                fb.setSubmitStatus(1);
                fb.setSystemVersionInfo("");
                fb.setProblemClass(jFeedbackIssue.optInt("problemClass", 1));
            }
            return fb;
        }
        return null;
    }

    /**
     * Deletes every row with this feedback id except the one whose _id is exceptId. For example,
     * rows 3 and 5 with feedback id 42 and exceptId 5 leave only row 5. Any exception is logged
     * and swallowed.
     */
    public static void removeFeedbackFromDatabase(Context context, long feedbackId, long exceptId) {
        Log.info("FeedbackDatabaseUtils", "removeFeedbackFromDatabase");
        try {
            String[] paramlist = {String.valueOf(feedbackId), String.valueOf(exceptId)};
            context.getContentResolver().delete(FeedbackDBConstants.FeedbackData.CONTENT_URI, "feedback_id = ? AND _id != ?", paramlist);
        } catch (Exception e) {
            Log.warning("FeedbackDatabaseUtils", "removeFeedbackFromDatabase error :", e);
        }
    }
}
