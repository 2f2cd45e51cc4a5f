/*
 * Submits locally stored feedback reports in the background and retries them when they fail.
 * submitReport inserts a report into the feedback provider and queues its row URI. enqueueAction
 * records that URI in a shared static set, notifies observers of the URI and starts this service.
 * onHandleIntent holds a wake lock and process protection while submitStoredReport loads the row
 * and runSubmitFlow compresses screenshots, collects logs and hands off to FeedbackSubmitHandler,
 * whose observer writes each stage back into the database. Failures go to handleSubmitFailure,
 * which either reruns the flow at once or records the failure and schedules a retry job.
 */
package com.miui.bugreport.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.provider.FeedbackDataProvider;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.reflect.miui.process.ProcessManager;
import com.miui.bugreport.ui.MessagingNotification;
import com.miui.bugreport.util.JobDispatcher;
import com.miui.bugreport.util.MobileDataNoteUtil;
import com.miui.bugreport.util.ServiceUtil;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.submit.FeedbackSubmitHandler;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.model.ServerCustomInfo;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.miui.feedback.ui.util.BitmapUtil;
import com.xiaomi.miui.feedback.ui.util.CatchFullLogHelper;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * IntentService handles intents one at a time on a single worker thread. remainingRetries and
 * shouldShowToast therefore carry over from one intent to the next unless they are reset.
 */
public class FeedbackComposeService extends IntentService {


    /**
     * onHandleIntent compares the intent action against these two exact package-prefixed strings,
     * and any other action is ignored.
     */
    public static final String postFeedbackAction = BugreportApp.getApp().getPackageName() + ".service.action.POST_FEEDBACK";
    public static final String repostFailedFeedbackAction = BugreportApp.getApp().getPackageName() + ".service.action.REPOST_FAILED_FEEDBACK";

    /**
     * Holds URIs that are queued but not yet finished. It is static and synchronized because the
     * static enqueue helpers, callers of isPendingUri and the service thread all touch it. Each
     * entry is removed in the finally block of onHandleIntent.
     */
    private static Set<Uri> pendingUris = Collections.synchronizedSet(new HashSet<Uri>());

    /**
     * Immediate retry budget for the current run: handleSubmitFailure reruns the flow while this
     * is positive and the network is up. Starting at 2 allows three attempts, e.g. fail (2→1,
     * rerun), fail (1→0, rerun), fail (no budget: reset to 2 and schedule a job).
     */
    private int remainingRetries = 2;
    /**
     * Read from the intent extra, defaulting to true; repost jobs pass false. It also sets the
     * flag that handleSubmitFailure passes to updateSubmitStatusWithRetry.
     */
    private boolean shouldShowToast = true;

    /**
     * Receives callbacks from the FeedbackSubmitHandler created in runSubmitFlow; each callback
     * writes one stage of the submission to the feedback database.
     */
    FeedbackSubmitHandler.SubmitObserver submitObserver = new FeedbackSubmitHandler.SubmitObserver() {
        @Override
        public void onStatusChanged(FeedbackReport feedbackReport, int status) {
            FeedbackDatabaseUtils.updateSubmitStatus(getApplicationContext(), feedbackReport, status);
        }

        @Override
        public void onError(FeedbackReport feedbackReport, int errorCode, boolean needToast, String msg) {
            // Each listed error code gets its own stats tag, and some also get a toast. Codes not
            // listed get neither, but every code still reaches handleSubmitFailure below.
            switch (errorCode) {
                case -1:
                    showErrorToast(R.string.feedback_collect_log_failed);
                    MiStatsSdkHelper.trackSubmitNewReport("collect_log_err", needToast);
                    break;
                case -11:
                    showErrorToast(R.string.feedback_package_log_failed);
                    MiStatsSdkHelper.trackSubmitNewReport("pack_log_err", needToast);
                    break;
                case -7:
                    MiStatsSdkHelper.trackSubmitErrorNewReport("update_jira_key_err", msg, needToast);
                    break;
                case -6:
                    MiStatsSdkHelper.trackSubmitErrorNewReport("update_log_url_err", msg, needToast);
                    break;
                case -2:
                    showErrorToast(R.string.submit_feedback_info_failed);
                    MiStatsSdkHelper.trackSubmitErrorNewReport("submit_feedback_server_err", msg, needToast);
                    break;
                case -5:
                    MiStatsSdkHelper.trackSubmitErrorNewReport("upload_log_err", msg, needToast);
                    showErrorToast(R.string.upload_log_failed);
                    break;
                case -51:
                    MiStatsSdkHelper.trackSubmitErrorNewReport("upload_log_image_err", msg, needToast);
                    break;
                case -52:
                    MiStatsSdkHelper.trackSubmitErrorNewReport("upload_log_not_exist_err", msg, needToast);
                    showErrorToast(R.string.feedback_package_log_failed);
                    break;
            }

            // This can rerun the whole submit flow from inside this callback when retries remain.
            handleSubmitFailure(feedbackReport, errorCode, needToast);
        }

        @Override
        public void onFeedbackSubmitted(long rowId, FeedbackReport feedbackReport, Uri noteUri) {
            // Stores the server row id against the local note URI with null jira info;
            // onJiraKeyUpdated later fills that in through the same update method.
            FeedbackDatabaseUtils.updateFeedbackId(getApplication(), noteUri, rowId, null);
            FeedbackDatabaseUtils.updateJiraKey(getApplication(), feedbackReport);
            ModuleLogsHelper.sendCustomInfo(getApplicationContext(), feedbackReport);
        }

        @Override
        public void onJiraKeyUpdated(Context context, Uri noteUri, long rowId, String jiraInfo) {
            FeedbackDatabaseUtils.updateFeedbackId(context, noteUri, rowId, jiraInfo);
        }

        @Override
        public void onLogUploaded(Uri noteUri, String ossKey, String fileName) {
            FeedbackDatabaseUtils.updateForumUrls(getApplicationContext(), noteUri, ossKey, fileName, "");
        }

        @Override
        public void onPackCompleted(Uri feedbackUri, FeedbackReport feedbackReport, boolean needDeleteFiles) {
            // Pack files are deleted only when this update changed at least one row and the
            // handler asked for deletion; a zero count leaves them on disk.
            int rowStatus = FeedbackDatabaseUtils.updateLocalPathsFromReport(getApplicationContext(), feedbackUri, feedbackReport);
            if (rowStatus > 0 && needDeleteFiles) {
                deletePackFiles(feedbackReport);
            }
        }
    };

    public FeedbackComposeService() {
        super("FeedbackComposeService");
    }

    /**
     * Runs on the shared background executor, so the method returns before the row exists. The
     * service is started only if the insert returned a row URI, and always as a post with toasts
     * enabled.
     */
    public static void submitReport(final Context context, final FeedbackReport report) {
        AndroidUtil.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = FeedbackDatabaseUtils.insertReport(context, report);
                if (uri != null) {
                    enqueueAction(context, postFeedbackAction, uri, true);
                    Log.info("FeedbackComposeService", "save feedback report data to local db succ!");
                } else {
                    Log.error("FeedbackComposeService", "save feedback report data to local db failed!");
                }
            }
        });
    }

    /**
     * A repost goes through only if the stored status of the row counts as failed when the service
     * loads it.
     */
    public static void enqueueRepost(Context context, Uri uri, boolean showToast) {
        enqueueAction(context, repostFailedFeedbackAction, uri, showToast);
    }

    /**
     * Rejects URIs outside the feedback provider authority, and also URIs that are already
     * pending. A report is therefore never queued twice while a run for it is outstanding.
     */
    private static void enqueueAction(Context context, String action, Uri uri, boolean showToast) {
        if (!isValidUri(uri)) {
            Log.error("FeedbackComposeService", "uri is invalid. " + uri);
            return;
        }

        boolean isUriAdded = addPendingUri(context, uri);
        if (!isUriAdded) {
            Log.error("FeedbackComposeService", "enqueue feedback failed. " + uri);
            return;
        }
        Intent intent = new Intent(context, FeedbackComposeService.class);
        intent.setAction(action);
        intent.setData(uri);
        intent.putExtra("extra_show_toast", showToast);
        ServiceUtil.startServiceCompat(context, intent);
    }

    /**
     * Observers are notified even when add returns false for a duplicate; the return value tells
     * enqueueAction whether to start the service.
     */
    private static boolean addPendingUri(Context context, Uri uri) {
        boolean add = pendingUris.add(uri);
        context.getContentResolver().notifyChange(uri, null);
        return add;
    }

    /**
     * Notifies observers of the URI so anything that queried isPendingUri can read it again.
     */
    private static boolean removePendingUri(Context context, Uri uri) {
        boolean remove = pendingUris.remove(uri);
        context.getContentResolver().notifyChange(uri, null);
        return remove;
    }


    /**
     * Builds CONTENT_URI/<id>, the same shape that runSubmitFlow and the retry job use. The set
     * compares by Uri equality, so the shape must match exactly, e.g. id 42 becomes
     * CONTENT_URI/42.
     */
    public static boolean isPendingId(long id) {
        return isPendingUri(FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build());
    }

    public static boolean isPendingUri(Uri uri) {
        return pendingUris.contains(uri);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the working directories before any intent is handled; screenshot compression
        // writes under PathUtil.imageDir.
        PathUtil.ensureDirectories();
    }

    private static boolean isValidUri(Uri uri) {
        return uri != null && TextUtils.equals(FeedbackDataProvider.AUTHORITY, uri.getAuthority());
    }

    /**
     * A toast appears only when no immediate retry will follow (no network or no budget left) and
     * the intent allows toasts. Failures that are about to be retried at once stay silent.
     */
    private void showErrorToast(int msgResId) {
        boolean cannotSubmitNow = !canSubmitNow() && shouldShowToast;
        showToast(msgResId, cannotSubmitNow);
    }

    private void resetRetryCount() {
        remainingRetries = 2;
    }

    private void showToast(int msgResId, boolean showToast) {
        if (showToast) {
            ToastUtil.showToast(getString(msgResId));
        }
    }

    /**
     * Asks the server for this feedback's data and copies its jiraKey onto the report. It returns
     * true only when the response is non-empty, result equals 1, content is present and jiraKey is
     * non-empty and not accepted by Utils.isJiraAsync. Every other outcome, including an
     * exception, returns false.
     */
    public static boolean updateJiraKeyFromServer(Context context, FeedbackReport feedbackReport) {
        try {
            JSONObject json = new JSONObject();
            json.put("feedbackId", feedbackReport.getFeedbackId());
            Map<String, String> paramMap = FeedbackProtocolUtil.buildRequestParams(context, json);
            String url = UriUtil.buildUrl("/feedback/api/v2/getfeedbackdata");
            String res = FeedbackProtocolUtil.postRequest(context, url, paramMap,
                    AccountUtil.getFeedbackSid(context), true, true, true);
            if (TextUtils.isEmpty(res)) {
                Log.error("FeedbackComposeService", "Response is empty when updateJiraKeyFromServer.");
                MiStatsSdkHelper.trackSubmitError("update_jira_key_err", "Response is empty when updateJiraKeyFromServer.");
                return false;
            }

            JSONObject resJson = new JSONObject(res);
            int rc = resJson.optInt("result", 0);
            if (rc != 1) {
                Log.error("FeedbackComposeService", "updateJiraKeyFromServer not success. ret=" + rc);
                MiStatsSdkHelper.trackSubmitError("update_jira_key_err", "updateJiraKeyFromServer not success. ret=" + rc);
                return false;
            }
            JSONObject feedbackData = resJson.optJSONObject("content");
            // A missing content object falls through to the final return false without a stats
            // event.
            if (feedbackData != null) {
                String jiraKey = feedbackData.optString("jiraKey");
                if (TextUtils.isEmpty(jiraKey) || Utils.isJiraAsync(jiraKey)) {
                    MiStatsSdkHelper.trackSubmitError("update_jira_key_err", "get jira Key failed. is " + jiraKey);
                    return false;
                } else {
                    feedbackReport.setJiraKey(jiraKey);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.error("FeedbackComposeService", "exception when updateJiraKeyFromServer. ", e);
            MiStatsSdkHelper.trackSubmitError("update_jira_key_err", "exception when updateJiraKeyFromServer. " + e);
        }
        return false;
    }

    /**
     * This check gates both immediate retries and error toasts.
     */
    private boolean canSubmitNow() {
        return NetworkUtil.isNetworkConnected(getApplicationContext()) && remainingRetries > 0;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The partial wake lock has a five-minute timeout, so it cannot be held past that even if
        // a run takes longer.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FeedbackComposeService.class.getName());
        wakeLock.acquire(300000L/*5min*/);
        // Process protection is switched on for the whole run and switched off in finally.
        ProcessManager.protectProcess(true);
        Uri uri = intent.getData();
        try {
            shouldShowToast = intent.getBooleanExtra("extra_show_toast", true);
            String action = intent.getAction();
            if (postFeedbackAction.equals(action)) {
                // A new post gets the full retry budget. A repost keeps whatever the previous
                // intent left, which the success path and the exhausted-failure path both reset to
                // 2.
                resetRetryCount();
                submitStoredReport(uri, true);
            } else if (repostFailedFeedbackAction.equals(action)) {
                submitStoredReport(uri, false);
            }
        } finally {
            // The timed wake lock may already have expired, hence the isHeld check before release.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (uri != null) {
                // The URI is removed here even after an exception, so the same report can be
                // enqueued again.
                removePendingUri(getApplicationContext(), uri);
            }
            ProcessManager.protectProcess(false);
        }
    }

    private void submitStoredReport(Uri feedbackUri, boolean isPostAction) {
        if (feedbackUri != null) {
            FeedbackReport feedbackReport = null;
            try {
                feedbackReport = FeedbackDatabaseUtils.queryReport(getApplicationContext(), feedbackUri, null);
                if (feedbackReport != null) {
                    // Any notification for this report is cancelled before a new attempt.
                    MessagingNotification.cancelNotification(getApplicationContext(), feedbackReport.getID());
                    int status = feedbackReport.getSubmitStatus();
                    // A post always submits. A repost submits only rows whose status counts as
                    // failed, so rows already sent or in progress are skipped.
                    if (isPostAction
                            || FeedbackDBConstants.isFailedStatus(false, status)) {
                        runSubmitFlow(feedbackReport, isPostAction);
                    } else {
                        Log.info("FeedbackComposeService", "feedbackReport has been submit succ or is submitting");
                    }
                } else {
                    Log.error("FeedbackComposeService", "invalid params get from Action:" + repostFailedFeedbackAction);
                }
            } finally {
                // cleanUp runs whether or not the submit flow throws.
                if (feedbackReport != null) {
                    feedbackReport.cleanUp();
                }
            }
        }
    }

    /**
     * Logs are collected when the report needs uploaded logs, or when its stored status is -1, the
     * code handleSubmitFailure receives when log collection fails.
     */
    private boolean shouldCollectLogs(boolean isPostAction, int status, FeedbackReport feedbackReport) {
        return (isPostAction && feedbackReport.needUploadLogs())
                || status == -1
                || feedbackReport.needUploadLogs();
    }

    private void runSubmitFlow(FeedbackReport feedbackReport, final boolean isPostAction) {
        MiStatsSdkHelper.trackSubmitOrRepost(isPostAction);
        final int status = feedbackReport.getSubmitStatus();
        // The row URI is rebuilt from the report id, so database writes target CONTENT_URI/<id>.
        final Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(feedbackReport.getID())).build();
        // A fresh handler is created for each run, sharing this service's observer, so its
        // callbacks write back through this service.
        FeedbackSubmitHandler submitHandler = new FeedbackSubmitHandler(getApplicationContext(), submitObserver);


        Log.info("FeedbackComposeService", "Start submit feedback, feedbackId = " + feedbackReport.getFeedbackId());

        // Stops here when log collection failed; that path has already recorded the failure and
        // may have retried.
        if (!collectLogAndUpdate(feedbackReport, isPostAction, uri, status)) {
            return;
        }

        // A result of 200 means success and 3 means uploading on mobile data needs confirmation;
        // any other value ends the run at the check below.
        int ret = submitHandler.submitReportDefault(feedbackReport, isPostAction, status, uri, 2);
        // 3: uploading the log needs confirmation on mobile data
        if (ret == 3) {
            Log.debug("FeedbackComposeService", "uploadLogWithMobileDataCheck");
            // If the user declines, the decline callback records failure -8 and ret is forced to 4
            // so the success path is skipped. If the user accepts, submission runs again as a
            // repost from status -5.
            if (!checkMobileDataUpload(feedbackReport, isPostAction, uri)) {
                ret = 4;
            } else {
                //retry and user accept to upload data
                ret = submitHandler.submitReportDefault(feedbackReport,
                        false,
                        -5,
                        uri,
                        1);
            }
        }

        if (ret != 200) {
            Log.error("FeedbackComposeService", "exception when startSubmitFeedbackFlow. " + ret);
            return;
        }
        Log.info("FeedbackComposeService", "Submit feedback success, feedbackId = " + feedbackReport.getFeedbackId());
        // Writes status 1 and tracks either a submit success or a repost success.
        markSubmitted(feedbackReport, isPostAction);
        // Success restores the full retry budget for the next run.
        resetRetryCount();

        MobileDataNoteUtil.resetMobileDataNote(getApplicationContext());
        showToast(R.string.toast_feedback_submitted, shouldShowToast);
    }

    private void markSubmitted(FeedbackReport feedbackReport, boolean isPostAction) {
        FeedbackDatabaseUtils.updateSubmitStatus(getApplicationContext(),
                feedbackReport, 1);
        if (isPostAction) {
            MiStatsSdkHelper.trackSubmitSuccess();
        } else {
            MiStatsSdkHelper.trackRepostSuccess();
        }
    }

    /**
     * Keys are files to remove. The two dump paths are always included with a null value, and each
     * log file map entry adds its key as a file, keeping its value.
     */
    private Map<File, String> collectFilesToDelete(FeedbackReport feedbackReport) {
        Map<File, String> deleteFiles = new HashMap<>();
        deleteFiles.put(new File(PathUtil.dumpFilePath), null);
        deleteFiles.put(new File(PathUtil.dumpDirPath), null);
        if (feedbackReport.getLogFileMap() != null && feedbackReport.getLogFileMap().size() > 0) {
            for (Map.Entry<String, String> entry : feedbackReport.getLogFileMap().entrySet()) {
                File log = new File(entry.getKey());
                deleteFiles.put(log, entry.getValue());
            }
        }
        return deleteFiles;
    }

    //return false if need not continue
    private boolean collectLogAndUpdate(FeedbackReport feedbackReport, boolean isPostAction, Uri uri, int status) {
        final boolean needCollectLog = shouldCollectLogs(isPostAction, status, feedbackReport);
        Log.info("FeedbackComposeService", "collectLogAndUpdateFeedback, needCollectLog = " + needCollectLog);

        compressScreenshots(feedbackReport, uri);

        if (needCollectLog) {
            FeedbackDatabaseUtils.updateSubmitStatus(getApplicationContext(), feedbackReport,
                    2);
            DumpLogWaitHelper dumpLogWaitHelper = new DumpLogWaitHelper(this);
            try {
                ModuleLogsHelper.sendLogRequests(this, feedbackReport, dumpLogWaitHelper);
                if (!ModuleLogsHelper.handleNewFeedback(this, feedbackReport, dumpLogWaitHelper)) {
                    Log.error("FeedbackComposeService", "collect log failed!");
                    showErrorToast(R.string.feedback_collect_log_failed);
                    handleSubmitFailure(feedbackReport, -1, isPostAction);
                    MiStatsSdkHelper.trackSubmit("collect_log_err");
                    return false;
                }
            } finally {
                // The helper is destroyed even when collection throws.
                dumpLogWaitHelper.destroy();
            }
        }
        return true;
    }

    /**
     * The first action accepts the upload and returns true. The second logs, records failure -8
     * through handleSubmitFailure and returns false; runSubmitFlow treats false as a decline.
     */
    private boolean checkMobileDataUpload(FeedbackReport feedbackReport, final boolean isPostAction, Uri uri) {
        return MobileDataNoteUtil.confirmUploadOnMobileData(this, feedbackReport, isPostAction, uri, new MobileDataNoteUtil.ConfirmAction() {
            @Override
            public boolean onConfirm(FeedbackReport feedbackReport, boolean isPostAction, Uri uri) {
                return true;
            }
        }, new MobileDataNoteUtil.ConfirmAction() {
            @Override
            public boolean onConfirm(FeedbackReport feedbackReport, boolean isPostAction, Uri uri) {
                Log.info("FeedbackComposeService", "Cancel to upload log to server when mobile data.");
                handleSubmitFailure(feedbackReport, -8, isPostAction);
                return false;
            }
        });
    }

    /**
     * Tracks the failure first. While canSubmitNow holds, it spends one retry, saves the status
     * with the retry flag set and reruns runSubmitFlow as a repost. Such reruns nest inside this
     * call, bounded by remainingRetries. Once budget or network runs out, it resets the budget,
     * saves the status, increments the stored retry count and schedules a job.
     */
    private void handleSubmitFailure(FeedbackReport feedbackReport, int statusCode, boolean isPostAction) {
        if (isPostAction) {
            MiStatsSdkHelper.trackSubmitFailed(String.valueOf(statusCode));
        } else {
            MiStatsSdkHelper.trackRepostFailed(String.valueOf(statusCode));
        }

        if (canSubmitNow()) {
            --remainingRetries;
            FeedbackDatabaseUtils.updateSubmitStatusWithRetry(getApplicationContext(), feedbackReport,
                    statusCode, true);
            runSubmitFlow(feedbackReport, false);
            return;
        }

        resetRetryCount();

        FeedbackDatabaseUtils.updateSubmitStatusWithRetry(getApplicationContext(), feedbackReport,
                statusCode, !shouldShowToast);
        feedbackReport.getMinorInfos().updateRetryCount();
        FeedbackDatabaseUtils.updateMinorInfos(getApplicationContext(), feedbackReport);

        // The job is scheduled using the updated retry count. FeedbackRetryService later queues
        // failed rows again.
        JobDispatcher.scheduleRetry(getApplicationContext(), feedbackReport.getMinorInfos().getRetryCount());
    }


    /**
     * Each image path not yet named with compressed_ is re-encoded into PathUtil.imageDir, unless
     * the report's log items ask for original photos. The list entry is replaced and the original
     * deleted only when the compressed file exists, so a failed compression keeps the old path.
     * Paths are written back to the row even when nothing changed.
     */
    private void compressScreenshots(FeedbackReport feedbackReport, Uri uri) {
        if (feedbackReport.getScreenshotPathList() == null) {
            return;
        }
        String fileName;
        for (int i = 0; i < feedbackReport.getScreenshotPathList().size(); i++) {
            String screenShotFilePath = feedbackReport.getScreenshotPathList().get(i);
            if (!TextUtils.isEmpty(screenShotFilePath)
                    && !screenShotFilePath.contains("compressed_")
                    && FileUtil.isImageFile(screenShotFilePath)
                    && !ServerCustomInfo.needOriginPhoto(feedbackReport.getLogItemList())) {
                String fileNameFromPath = FileUtil.getFileNameFromPath(screenShotFilePath);
                fileName = "compressed_" + fileNameFromPath;
                // For example, a screenshot named shot.png is written to the image cache dir as
                // compressed_shot.png.
                String destFilePath = PathUtil.imageDir + File.separator + fileName;
                BitmapUtil.compressAndSaveScreenshot(screenShotFilePath, destFilePath);
                File destFile = new File(destFilePath);
                if (destFile.exists()) {
                    feedbackReport.getScreenshotPathList().set(i, destFile.getAbsolutePath());
                    FileUtil.deleteFile(screenShotFilePath);
                }
            }
        }
        FeedbackDatabaseUtils.updateLocalPathsFromReport(getApplicationContext(), uri, feedbackReport);
    }

    private void deletePackFiles(FeedbackReport feedbackReport) {
        for (Map.Entry<File, String> entry : collectFilesToDelete(feedbackReport).entrySet()) {
            try {
                File file = entry.getKey();
                // The canonical path resolves '..' and links, so the location check applies to
                // where the file really is. Only dump paths under /MIUI/debug_log/ or trace paths
                // are deleted, recursively for directories.
                String fileCanonicalPath = file.getCanonicalPath();
                if ((fileCanonicalPath.contains("/MIUI/debug_log/") && fileCanonicalPath.contains("/dump"))
                        || CatchFullLogHelper.isTracePath(fileCanonicalPath)) {
                    FileUtil.deleteRecursively(file);
                    Log.debug("FeedbackComposeService", "Delete pack file:" + fileCanonicalPath);
                }
            } catch (IOException e) {
                Log.error("FeedbackComposeService", "deleteAllPackFiles", e);
            }
        }
    }
}
