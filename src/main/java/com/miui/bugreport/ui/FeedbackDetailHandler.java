/*
 * Sends a user's reply on a feedback report and loads that report for the detail screen. A reply
 * becomes a status item that is first saved at the head of the stored status list with submit
 * state 1. A background task then uploads the log, images and other files and posts the reply
 * through Volley. The listeners and a follow-up task then store state 0 on success or 2 on failure
 * in that same list and show a toast. Separately, a retry loop on a work handler refreshes a Jira
 * key from the server, and LoadStatusTask reads the report for the activity off the main thread.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.miui.bugreport.model.CookieRequest;
import com.miui.bugreport.model.FeedbackSyncItem;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.util.FeedbackStatusUtil;
import com.miui.bugreport.util.status.StatusInfoHelper;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.submit.util.ZipUtil;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.miui.feedback.ui.util.BitmapUtil;
import com.xiaomi.miui.feedback.ui.util.DateUtils;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static helpers and nested tasks live here; the private constructor prevents instances.
 */
public class FeedbackDetailHandler {
    private FeedbackDetailHandler() {

    }

    /**
     * Receives the body of the reply POST built in ReplyAsyncTask and hands it to
     * ResponseAsyncTask, so parsing runs on the thread pool rather than the calling thread.
     */
    private static class ResponseListener implements Response.Listener<String> {
        private ReplyTopicHandler topicHandler;
        private FeedbackStatusItem statusItem;

        public ResponseListener(ReplyTopicHandler handler, FeedbackStatusItem status) {
            topicHandler = handler;
            statusItem = status;
        }

        @Override
        public void onResponse(String response) {
            // An empty body only shows a toast; this path leaves the stored submit state of the
            // item unchanged.
            if (!TextUtils.isEmpty(response)) {
                ResponseAsyncTask task = new ResponseAsyncTask(topicHandler, statusItem, response);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                ToastUtil.showToastById(R.string.reply_failed);
            }
        }
    }

    /**
     * Volley calls this once the retry policy is used up or the request otherwise fails; the reply
     * is then stored as failed (2).
     */
    private static class ErrorListener implements Response.ErrorListener {
        private ReplyTopicHandler topicHandler;
        private FeedbackStatusItem statusItem;

        public ErrorListener(ReplyTopicHandler handler, FeedbackStatusItem status) {
            topicHandler = handler;
            statusItem = status;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.info("FeedbackDetailHandler", "ErrorListener: volleyError " + volleyError);
            updateSubmitStatus(topicHandler, statusItem, 2);
        }
    }

    /**
     * Runs the whole upload-then-post sequence on the thread pool; every branch ends in either a
     * queued POST or a stored failure state.
     */
    private static class ReplyAsyncTask extends AsyncTask<Void, Void, Void> {
        private ReplyTopicHandler topicHandler;
        FeedbackStatusItem statusItem;

        public ReplyAsyncTask(ReplyTopicHandler handler, FeedbackStatusItem status) {
            topicHandler = handler;
            statusItem = status;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Storing state 1 before the slow uploads puts the reply at the head of the list as in
            // progress; saveStatusList also moves a retried item to the top.
            updateSubmitStatus(topicHandler, statusItem, 1);

            String zipPath = statusItem.getLogPath();
            // A log is packed only when a path is given and it is not already a zip; if packing
            // fails, zipPath becomes null and no log file is sent.
            boolean needPackFile = !TextUtils.isEmpty(zipPath) && !FileUtil.isZipFile(zipPath);
            if (needPackFile) {
                zipPath = packUploadFile(zipPath);
            }

            List<File> files = new ArrayList<>();
            if (!TextUtils.isEmpty(zipPath)) {
                files.add(new File(zipPath));
            }

            List<File> images = new ArrayList<>();
            List<File> others = new ArrayList<>();
            if (statusItem.getImageList() != null) {
                for (String filePath : statusItem.getImageList()) {
                    // Image files are sent as compressed copies, and anything that is not an image
                    // goes through uploadVideos.
                    if (FileUtil.isImageFile(filePath)) {
                        File compressFile = BitmapUtil.getCompressedFile(new File(filePath));
                        images.add(compressFile);
                    } else {
                        others.add(new File(filePath));
                    }
                }
            }
            // The && chain short-circuits, so a failed log upload skips the image and video
            // uploads entirely.
            boolean uploadSuccess = topicHandler.uploadLogs(files);
            uploadSuccess = uploadSuccess && topicHandler.uploadImages(images);
            uploadSuccess = uploadSuccess && topicHandler.uploadVideos(others);
            if (uploadSuccess) {
                // The reply text is the status title, the same value saveStatusList later matches
                // on.
                Map<String, String> params = topicHandler.buildParams(statusItem.getStatusTitle());
                String url = topicHandler.getUrl();
                Map<String, String> headers = topicHandler.getHeaders();

                ResponseListener listener = new ResponseListener(topicHandler, statusItem);
                ErrorListener errorListener = new ErrorListener(topicHandler, statusItem);
                CookieRequest request = new CookieRequest(
                        Request.Method.POST, url, params, headers, listener, errorListener);
                // The timeout starts at 10000 ms with one retry; the 1.0 backoff multiplier raises
                // the retry's timeout to 10000 + 10000 × 1.0 = 20000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                BugreportApp.getInstance().getRequestQueue().add(request);
            } else {
                updateSubmitStatus(topicHandler, statusItem, 2);
                ToastUtil.showToastById(R.string.feedback_status_upload_log_failed);
            }
            return null;
        }
    }

    /**
     * Zips one log file into the outbox and returns the zip path, or null when no zip exists at
     * the final path.
     */
    private static String packUploadFile(String logPath) {
        Log.info("FeedbackDetailHandler", "start packUploadFile");
        // Spaces in the formatted time become dashes, so the temporary name stays a single token.
        String fileName = DateUtils.formatDateTime(System.currentTimeMillis()).trim().replace(" ", "-")
                + "-UploadFileZip";
        File tempFile = new File(PathUtil.outboxDir + File.separator + fileName + ".tmp");
        File file = new File(PathUtil.outboxDir + File.separator
                + FileUtil.getFileNameFromPath(logPath) + ".zip");
        Log.debug("FeedbackDetailHandler", "Packs files. path=" + file.getPath());
        try {
            Map<File, String> reportFiles = new HashMap<>();
            reportFiles.put(new File(logPath), null);
            ZipUtil.zipFilesForced(reportFiles, tempFile, true);
            // The zip is written to the .tmp file and only then renamed, so the final .zip path
            // never holds a half-written archive.
            if (!tempFile.renameTo(file)) {
                throw new IOException("failed to rename temporary file!");
            }
        } catch (IOException e) {
            Log.warning("FeedbackDetailHandler", "IOException when packFeedback", e);
        }
        // An IOException is only logged, so the result depends solely on whether the final file
        // exists.
        return !file.exists() ? null : file.getAbsolutePath();
    }

    /**
     * Parses the server reply off the main thread, then stores the outcome and shows a toast in
     * onPostExecute.
     */
    private static class ResponseAsyncTask extends AsyncTask<Void, Void, Void> {
        private String responseBody;
        private ReplyTopicHandler topicHandler;
        private FeedbackStatusItem statusItem;

        public ResponseAsyncTask(ReplyTopicHandler handler, FeedbackStatusItem status, String body) {
            topicHandler = handler;
            statusItem = status;
            responseBody = body;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception is logged and swallowed; onPostExecute still runs and relies on
                // isSuccess() to report the outcome.
                topicHandler.handleResponse(responseBody);
            } catch (Exception e) {
                Log.info("FeedbackDetailHandler", "onResponse: JsonError", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            String toast = topicHandler.getContent();
            Log.info("FeedbackDetailHandler", "onPostExecute " + toast);
            // On success, state 0 is stored and the files in the item's image list are deleted. A
            // handler message, if present, is used as the toast; otherwise a fixed success or
            // failure string is shown.
            if (topicHandler.isSuccess()) {
                updateSubmitStatus(topicHandler, statusItem, 0);

                // delete upload images
                FileUtil.deleteFiles(statusItem.getImageList());
                if (TextUtils.isEmpty(toast)) {
                    toast = BugreportApp.getApp().getResources().getString(R.string.reply_successful);
                }
            } else {
                updateSubmitStatus(topicHandler, statusItem, 2);
                if (TextUtils.isEmpty(toast)) {
                    toast = BugreportApp.getApp().getResources().getString(R.string.reply_failed);
                }
            }
            ToastUtil.showToast(toast);
        }
    }

    /**
     * One attempt to fetch the final Jira key; a failed attempt reschedules itself with one fewer
     * retry, 3 seconds later.
     */
    private static class UpdateJiraKeyRunnable implements Runnable {
        int retryCount;
        FeedbackReport report;

        UpdateJiraKeyRunnable(FeedbackReport r, int retry) {
            retryCount = retry;
            report = r;
        }

        @Override
        public void run() {
            // The key is re-checked first, so a key that is no longer async counts as a failure;
            // scheduleJiraKeyUpdate then sees that and stops the loop. Starting with retryCount 3
            // gives at most three runs: 3, 2 and 1, with 0 posting nothing.
            boolean success = Utils.isJiraAsync(report.getJiraKey()) && FeedbackComposeService.updateJiraKeyFromServer(BugreportApp.getApp(), report);
            if (success) {
                // The refreshed key is written to the database only after the server call
                // succeeds.
                FeedbackDatabaseUtils.updateJiraKey(BugreportApp.getApp(), report);
            } else {
                scheduleJiraKeyUpdate(report, retryCount - 1, 3000L);
            }
        }
    }

    /**
     * Posts nothing unless the report's key is still async and retries remain; this check is what
     * ends the loop started by UpdateJiraKeyRunnable.
     */
    public static void scheduleJiraKeyUpdate(final FeedbackReport report, final int retryCount, long delayMillis) {
        if (Utils.isJiraAsync(report.getJiraKey()) && retryCount > 0) {
            AndroidUtil.workHandler.postDelayed(new UpdateJiraKeyRunnable(report, retryCount), delayMillis);
        }
    }

    /**
     * Loads the report behind activity.dataUri in the background and holds the activity only
     * through a weak reference, so a closed screen is not kept alive.
     */
    public static class LoadStatusTask extends WeakAsyncTask<Void, Void, FeedbackReport, FeedbackDetailActivity> {

        public LoadStatusTask(FeedbackDetailActivity activity) {
            super(activity);
        }

        private void syncStatusList(FeedbackReport report) {
            // Status items are filtered by the source type derived from the Jira key, the same
            // derivation buildStatusItem uses.
            int sourceType = FeedbackStatusItem.getSourceType(report.getJiraKey());
            FeedbackStatusUtil.filterStatusItems(sourceType, report.getStatusList());
        }

        @Override
        protected FeedbackReport doInBackground(Void... voids) {
            FeedbackReport report = null;
            FeedbackDetailActivity activity = targetRef.get();
            // All loading is skipped when the activity is gone or finishing, and null is returned.
            if (activity != null && !activity.isFinishing()) {
                Context context = activity.getApplicationContext();
                Uri uri = activity.dataUri;
                report = FeedbackDatabaseUtils.queryReport(context, uri, null);

                if (report != null) {
                    syncStatusList(report);
                    removeMissingScreenshots(report);
                    markNewStatusRead(context, uri, report);
                }

                // The weak reference is read again because the activity may have been collected
                // during the database work.
                activity = targetRef.get();
                if (activity != null) {
                    activity.currentPath = AccountUtil.getAccountName(context);
                }
            }
            return report;
        }

        private void removeMissingScreenshots(FeedbackReport report) {
            List<String> screenshotPathList = report.getScreenshotPathList();
            if (screenshotPathList != null && !screenshotPathList.isEmpty()) {
                // The loop walks backwards so that removing index i does not shift entries not yet
                // visited. For example, [a, b, c] with b missing: c is kept, b is removed, a is
                // kept, giving [a, c].
                for (int i = screenshotPathList.size() - 1; i >= 0; --i) {
                    String path = screenshotPathList.get(i);
                    File file = new File(path);
                    if (!file.exists()) {
                        screenshotPathList.remove(i);
                    }
                }
            }
        }

        private void markNewStatusRead(final Context context, Uri uri, FeedbackReport report) {
            int newStatusCount = report.getNewStatusCount();
            if (newStatusCount > 0) {
                // The stored unread count is reset only when it is positive, which avoids a
                // database write when nothing is new.
                FeedbackDatabaseUtils.updateNewStatusCount(context, uri, 0);
            }
        }

        @Override
        protected void onPostExecute(FeedbackDetailActivity activity, FeedbackReport report) {
            // A finishing activity gets no updates, not even the loading flag.
            if (activity.isFinishing()) {
                return;
            }
            activity.setStatusLoading(false);
            // Only reports with a server feedback id can have a notification; it is cancelled by
            // the report's local id.
            if (report != null && report.getFeedbackId() > 0) {
                MessagingNotification.cancelNotification(activity.getApplicationContext(),
                        report.getID());
            }
            // The liveness check comes after the notification cancel, so that cancel still happens
            // for an activity that is no longer alive. The report passed on below may be null.
            if (!ActivityUtil.isActivityAlive(activity)) {
                return;
            }
            activity.syncReport(report);
            activity.updateRetryButton(report);
            activity.setReport(report);
        }
    }

    /**
     * Updates the stored state of one reply item: 1 while submitting, 0 on success, 2 on failure.
     */
    private static void updateSubmitStatus(ReplyTopicHandler handler, final FeedbackStatusItem item,
                                           final int submitStat) {
        // Refer to the latest status list so that other status changes are merged, not overwritten.
        FeedbackReport report = FeedbackDatabaseUtils.queryReportByFeedbackId(handler.context, handler.feedbackId);
        // If the report has been deleted meanwhile, the state change is dropped.
        if (report == null) {
            return;
        }
        saveStatusList(handler.context, report, item, submitStat);
    }

    public static void submitReply(final Context context,
                                   FeedbackReport report, String content, List<String> imageList, String logPath) {
        FeedbackStatusItem statusItem = buildStatusItem(report, content, imageList, logPath);
        executeReply(context, report, statusItem);
    }

    /**
     * The new item's title and update time together are the key saveStatusList uses to find it
     * again later.
     */
    private static FeedbackStatusItem buildStatusItem(FeedbackReport report, String content, List<String> imageList, String logPath) {
        int sourceType = FeedbackStatusItem.getSourceType(report.getJiraKey());
        FeedbackStatusItem item = new FeedbackStatusItem(sourceType);
        item.setStatusUpdateTime(System.currentTimeMillis());
        // source type 2 is a jira issue, whose replies are comments
        item.setStatusType(sourceType == 2 ? "comment" : "reply");
        item.setStatusTitle(content);
        item.setSubmitStat(1);
        item.setImageList(imageList);
        item.setLogPath(logPath);
        if (sourceType == 2) {
            item.setStatusDesc("feedback-robot");
        }
        return item;
    }

    public static void executeReply(final Context context,
                                    FeedbackReport report, FeedbackStatusItem statusItem) {
        // The intent only carries the extras that ReplyTopicHandler.create is given; no activity
        // is started with it.
        Intent intent = buildReplyIntent(report, statusItem);
        ReplyTopicHandler topicHandler = ReplyTopicHandler.create(context, intent);
        ReplyAsyncTask task = new ReplyAsyncTask(topicHandler, statusItem);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Jira-sourced items (source type 2) send their Jira key along with the feedback id; all
     * others are marked as server replies.
     */
    private static Intent buildReplyIntent(FeedbackReport report, FeedbackStatusItem statusItem) {
        Intent intent = new Intent();
        intent.putExtra("feedbackId", report.getFeedbackId());
        if (statusItem.getSourceType() == 2) {
            intent.putExtra("type", "jira");
            intent.putExtra("jira_key", report.getJiraKey());
        } else {
            intent.putExtra("type", "server");
        }
        return intent;
    }

    /**
     * Merges one item's submit state into the report's current status list, then writes the list
     * and a recomputed current status back to the report's row.
     */
    private static void saveStatusList(Context context, FeedbackReport report, FeedbackStatusItem item,
                                       int submitStat) {
        List<FeedbackStatusItem> statusList = report.getStatusList();
        if (statusList == null) {
            Log.warning("FeedbackDetailHandler", "exception statusList is null. ");
            return;
        }
        // The list is sorted before the search so that the index i found below refers to this
        // sorted order.
        FeedbackDatabaseUtils.sortStatusList(statusList);
        boolean update = false;
        int i = 0;
        for (FeedbackStatusItem existItem : statusList) {
            // An item matches when its title is equal and its update time is identical; i ends at
            // the matched index, or at the list size when nothing matches.
            if (existItem.getStatusTitle().equals(item.getStatusTitle()) && existItem.getStatusUpdateTime() == item.getStatusUpdateTime()) {
                existItem.setSubmitStat(submitStat);
                update = true;
                break;
            }
            i++;
        }
        // A retried reply that already exists is removed and reinserted at index 0 with a fresh
        // time. Because item's time changes, later state updates match the refreshed entry.
        if (submitStat == 1 && update) {
            statusList.remove(i);
            item.setStatusUpdateTime(System.currentTimeMillis()); // move to first status item
            item.setSubmitStat(1);
            statusList.add(0, item);
        } else if (submitStat == 1) {
            statusList.add(0, item);
        }
        FeedbackSyncItem syncItem = new FeedbackSyncItem(report.getFeedbackId(), report.getJiraKey());
        Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(report.getID())).build();
        StatusInfoHelper helper = StatusInfoHelper.create(syncItem.getSourceType());
        // The current status is whatever the helper for this source type finds in the list, or
        // null when no helper exists for that type.
        String currentStatus = (helper == null) ? null : helper.findStatus(statusList, false);

        FeedbackDatabaseUtils.updateFeedbackStatus(context, uri, currentStatus, statusList);
    }
}
