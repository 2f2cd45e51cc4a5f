/*
 * Runs pushed pre-sale log tasks. A push payload is parsed into a TaskData row, and the row's
 * content URI is handed to this IntentService, which reloads the row and drives it through the
 * collect, upload and server-report steps. Each step writes its in-progress or failed status to
 * the database, so a later run skips what is already done. A failed step is retried in place up to
 * three times while the network is connected; after that a delayed WorkManager job restarts
 * pending tasks. Config tasks instead write log buffer system properties.
 */
package com.miui.presale.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.service.DumpLogWaitHelper;
import com.miui.bugreport.service.ModuleLogsHelper;
import com.miui.bugreport.util.ServiceUtil;
import com.miui.bugreport.util.UploadUtil;
import com.miui.presale.database.PreSaleDataBaseUtil;
import com.miui.presale.model.TaskData;
import com.miui.presale.model.TaskData.TaskStatus;
import com.miui.presale.schedule.TaskDispatcher;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.LogItem;
import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.submit.FeedbackSubmitHandler;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class PreSaleComposeService extends IntentService {

    /**
     * Retries left for the intent being handled; reset to 3 before each task and decremented by
     * finishWithStatus.
     */
    private int retryCount;

    public PreSaleComposeService() {
        super("PreSaleComposeService");
    }

    /**
     * The task row URI travels as the intent data; onHandleIntent reloads the task from the
     * database with it rather than reading extras.
     */
    public static void startComposeService(Context context, Uri uri) {
        Intent startIntent = new Intent(context, PreSaleComposeService.class);
        startIntent.setData(uri);
        ServiceUtil.startServiceCompat(context, startIntent);
    }

    /**
     * Parsing and the database insert run on a background executor, off the caller's thread; any
     * exception, including malformed JSON, is only logged and no task is started.
     */
    public static void parsePushContent(final Context context, final String content) {
        AndroidUtil.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskData taskData = SingleGson.getGson().fromJson(content, TaskData.class);
                    if (taskData == null) {
                        Log.warning("PreSaleComposeService", "Push extra is null.");
                        return;
                    }
                    Uri uri = PreSaleDataBaseUtil.insertTask(context, taskData);
                    // Start service to upload log.
                    PreSaleComposeService.startComposeService(context, uri);
                } catch (Exception e) {
                    Log.warning("PreSaleComposeService", "parsePushContent.", e);
                }
            }
        });
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            Log.warning("PreSaleComposeService", "Intent is null.");
            return;
        }
        // Hold a 5 min wakelock while the task is processed.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, PreSaleComposeService.class.getName());
        wakeLock.acquire(5 * 60 * 1000L);
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                // Reloading from the database gives the task whatever logPath, logUrl and status
                // earlier runs stored.
                TaskData taskData = PreSaleDataBaseUtil.queryTask(getApplicationContext(), uri,
                        null);
                // The counter is an instance field, so it must be reset per intent; IntentService
                // handles intents one at a time, so tasks never share it concurrently.
                resetRetryCount();
                processTask(taskData);
            }
        } catch (Exception e) {
            Log.warning("PreSaleComposeService", "onHandleIntent.", e);
        } finally {
            // The timed wake lock may already have expired after 5 minutes, and releasing a lock
            // that is not held throws, so isHeld is checked first.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private void processTask(TaskData taskData) {
        // Validation must come first: switching on a null logType would throw.
        if (!isValidPushData(taskData)) {
            return;
        }
        switch (taskData.logType) {
            case "config":
                updateLogBufferConfig(taskData.logBufferConfig);
                break;
            case "284":
                runTaskSteps(taskData);
                break;
            // Any other log type is dropped without a status update.
            default:
                break;
        }
    }

    /**
     * Each step is skipped when the stored fields show it is already done. Example: a run whose
     * server update failed leaves logUrl set and status 3100, so a rerun skips collection (logUrl
     * set) and upload (3100 is not below 3000) and only repeats the server update.
     */
    private void runTaskSteps(TaskData taskData) {
        if (needsLogCollection(taskData)) {
            if (!collectLogs(taskData)) {
                finishWithStatus(taskData, TaskStatus.COLLECT_LOG_FAILED);
                return;
            }
        }
        if (needsLogUrlUpdate(taskData)) {
            if (!uploadLog(taskData)) {
                finishWithStatus(taskData, TaskStatus.UPLOAD_LOG_FAILED);
                return;
            }
        }
        if (isUnfinished(taskData)) {
            if (!updateLogUrlToServer(taskData)) {
                finishWithStatus(taskData, TaskStatus.UPDATE_LOG_URL_FAILED);
                return;
            }
        }
        updateTaskStatus(taskData, TaskStatus.SUCCESS);
    }

    /**
     * Records the failure, then either reruns processTask recursively with one retry fewer, which
     * ends once retryCount reaches 0, or hands the task to the delayed job. With a connected
     * network one intent gives a task up to four attempts.
     */
    private void finishWithStatus(TaskData taskData, int failedStatus) {
        updateTaskStatus(taskData, failedStatus);
        if (shouldRetry()) {
            retryCount--;
            processTask(taskData);
        } else {
            TaskDispatcher.schedule();
        }
    }

    private void resetRetryCount() {
        retryCount = 3;
    }

    private boolean shouldRetry() {
        // A disconnected network ends retries whatever the count, sending the task straight to the
        // scheduled job.
        return NetworkUtil.isNetworkConnected(getApplicationContext()) && retryCount > 0;
    }

    private boolean isValidPushData(TaskData taskData) {
        if (taskData == null) {
            Log.warning("PreSaleComposeService", "Push extra is null.");
            return false;
        }
        // Only tasks whose device equals DebugUtil.device are run; an empty or different device is
        // rejected and logged with the task id.
        if (TextUtils.isEmpty(taskData.device) || !TextUtils.equals(taskData.device, DebugUtil.device)) {
            Log.warning("PreSaleComposeService", "Device is not match = " + taskData.device + " and task id = " + taskData.taskId);
            return false;
        }
        if (TextUtils.isEmpty(taskData.logType)) {
            Log.warning("PreSaleComposeService", "Log type is illegal = " + taskData.logType + " and task id = " + taskData.taskId);
            return false;
        }
        return true;
    }

    /**
     * buffers is a JSON object mapping system property names to values; entries with an empty key
     * or value are skipped. A null or malformed string throws inside the try and is only logged,
     * and then no property is written.
     */
    private void updateLogBufferConfig(String buffers) {
        try {
            JSONObject jsonObject = new JSONObject(buffers);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String size = jsonObject.optString(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(size)) {
                    continue;
                }
                SystemProperties.setProperty(key, size);
            }
            // Written after the loop, so init starts logd-reinit once, with every property already
            // set.
            SystemProperties.setProperty("ctl.start", "logd-reinit");
        } catch (Exception e) {
            Log.warning("PreSaleComposeService", "Update log buffer failed.", e);
        }
    }

    /**
     * Returns false if the module log handling or the packing fails; the wait helper is destroyed
     * on every path. On success the packed zip path is stored, so a later run can skip collection
     * while that file still exists.
     */
    private boolean collectLogs(TaskData taskData) {
        updateTaskStatus(taskData, TaskStatus.COLLECTING_LOG);
        DumpLogWaitHelper dumpLogWaitHelper = new DumpLogWaitHelper(PreSaleComposeService.this);
        FeedbackReport feedbackReport = buildFeedbackReport();
        try {
            ModuleLogsHelper.sendLogRequests(PreSaleComposeService.this, feedbackReport, dumpLogWaitHelper);
            if (!ModuleLogsHelper.handleNewFeedback(PreSaleComposeService.this, feedbackReport, dumpLogWaitHelper)) {
                return false;
            }
            if (!FeedbackSubmitHandler.packFeedback(PreSaleComposeService.this, feedbackReport)) {
                return false;
            }
        } finally {
            dumpLogWaitHelper.destroy();
        }
        taskData.logPath = feedbackReport.getAllZipFile();
        PreSaleDataBaseUtil.updateLogPath(getApplicationContext(), taskData);
        return true;
    }

    private boolean uploadLog(TaskData taskData) {
        updateTaskStatus(taskData, TaskStatus.UPLOADING_LOG);
        // Wifi-only tasks fail this step on other networks, which sends them through retry or the
        // scheduled job.
        if (taskData.isWifi && !NetworkUtil.isWifiConnected(getApplicationContext())) {
            Log.warning("PreSaleComposeService", "Wait for wifi.");
            return false;
        }
        if (TextUtils.isEmpty(taskData.logPath)) {
            Log.warning("PreSaleComposeService", "Log path is empty when upload.");
            return false;
        }
        String logUrl = UploadUtil.uploadFile(getApplicationContext(), new File(taskData.logPath), 3);
        // The URL is persisted before the file is deleted, so a run stopped between the two steps
        // still has the URL and skips collection.
        if (!TextUtils.isEmpty(logUrl)) {
            taskData.logUrl = logUrl;
            PreSaleDataBaseUtil.updateLogUrl(getApplicationContext(), taskData);
            // Remove the local log file after upload.
            FileUtil.deleteFile(taskData.logPath);
            return true;
        }
        // An empty URL means the upload failed; the local file is kept for the next attempt.
        return false;
    }

    /**
     * Reports the uploaded URL for the server task id. Success needs a non-empty JSON response
     * whose result field is 1; a missing field defaults to 0, and any exception, including
     * timeout, connection and SSL errors, is logged and yields false.
     */
    private boolean updateLogUrlToServer(TaskData taskData) {
        updateTaskStatus(taskData, TaskStatus.UPDATING_LOG_URL);
        String logDataServer = "/feedback/grabLogData";
        String response;
        try {
            final Map<String, String> params = new HashMap<>();
            params.put("taskId", taskData.taskId + "");
            params.put("logUrl", taskData.logUrl);
            params.put("device", DebugUtil.device);
            params.put("miVersion", DebugUtil.miuiVersion);
            params.put("androidVersion", DebugUtil.osVersion);
            params.put("uuid", AccountUtil.getAccountName(getApplicationContext()));
            response = FeedbackProtocolUtil.postRequest(getApplicationContext(),
                    UriUtil.buildUrl(logDataServer), params,
                    AccountUtil.getFeedbackSid(getApplicationContext()),
                    false, false, true);
            Log.debug("PreSaleComposeService", "updateUrl2Server:response=" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                int result = json.optInt("result", 0);
                return result == 1;
            }
        } catch (SocketTimeoutException e) {
            Log.warning("PreSaleComposeService", "SocketTimeoutException when update feedback log data", e);
        } catch (ConnectException e) {
            Log.warning("PreSaleComposeService", "ConnectException when update feedback log data", e);
        } catch (SSLException e) {
            Log.warning("PreSaleComposeService", "SSLException when update feedback log data", e);
        } catch (IOException e) {
            Log.warning("PreSaleComposeService", "IOException when update feedback log data", e);
        } catch (Exception e) {
            Log.warning("PreSaleComposeService", "exception when update feedback log data ", e);
        }
        return false;
    }

    /**
     * Each status change is written to the database at once, so the stored status shows the last
     * step entered even if the process dies.
     */
    private void updateTaskStatus(TaskData taskData, int status) {
        Log.debug("PreSaleComposeService", "Update task status = " + status);
        taskData.taskStatus = status;
        PreSaleDataBaseUtil.updateTaskStatus(getApplicationContext(), taskData);
    }

    /**
     * Collection is needed only when no URL is stored yet and the stored zip path is empty or its
     * file no longer exists.
     */
    private boolean needsLogCollection(TaskData taskData) {
        if (!TextUtils.isEmpty(taskData.logUrl)) {
            return false;
        }
        if (TextUtils.isEmpty(taskData.logPath)) {
            return true;
        }
        return !new File(taskData.logPath).exists();
    }

    private boolean isUnfinished(TaskData taskData) {
        // Relies on SUCCESS being the highest code; every in-progress and failed code is below it.
        return taskData.taskStatus < TaskStatus.SUCCESS;
    }

    private boolean needsLogUrlUpdate(TaskData taskData) {
        // True when no URL is stored, or when the status is below UPDATING_LOG_URL (3000), so a
        // task holding a URL but a status of 2000 enters the upload step again.
        return TextUtils.isEmpty(taskData.logUrl) || taskData.taskStatus < TaskStatus.UPDATING_LOG_URL;
    }

    /**
     * Builds the report passed to the log helpers, with a fixed package name and four log items; a
     * fresh report is made for each collection.
     */
    private FeedbackReport buildFeedbackReport() {
        FeedbackReport feedbackReport = new FeedbackReport();
        feedbackReport.setPackageName("com.xiaomi.account");
        feedbackReport.getLogItemList().add(new LogItem(3, ""));
        feedbackReport.getLogItemList().add(new LogItem(4, ""));
        feedbackReport.getLogItemList().add(new LogItem(5, ""));
        feedbackReport.getLogItemList().add(new LogItem(6, ""));
        return feedbackReport;
    }
}
