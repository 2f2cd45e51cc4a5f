/*
 * Drives a feedback report through fixed stages: packing logs and screenshots into a zip, posting
 * the report to the feedback server to get an id, uploading screenshots and the zip, sending the
 * resulting file references back, and polling for an issue key that the server assigned
 * asynchronously. submitReport runs the stages in that order and returns a stage-specific code at
 * the first failure, or 200. The should* predicates use the retry flag, the previous error code
 * and the report's state to decide which stages run again. The FeedbackReport is changed as it
 * goes (status, id, key, zip path, URLs), so later stages read what earlier ones wrote, and every
 * status change and failure goes to the SubmitObserver.
 */
package com.xiaomi.miui.feedback.submit;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.PrivacyUtil;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.submit.model.AbsSrcFile;
import com.xiaomi.miui.feedback.submit.model.ReportBasicData;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.MobileDataNoteUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.submit.util.UploadUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.submit.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSubmitHandler {
    /**
     * Holds the application context rather than the one passed in, so the handler never keeps a
     * shorter-lived context alive.
     */
    private Context appContext;
    /**
     * Called directly on the submitting thread for every status change, error and result; it is
     * never null-checked, so the constructor must get a non-null observer.
     */
    private SubmitObserver observer;

    public class MobileType {
    }

    public class SubmitStatus {
    }

    /**
     * Callbacks for submission progress. The error codes raised in this class are -11 (packing),
     * -2 (posting the report), -51 (a screenshot upload), -52 (zip missing on disk), -5 (zip
     * upload), -6 (log info update) and -7 (issue key fetch).
     */
    public interface SubmitObserver {
        void onError(FeedbackReport reportInfo, int errCode, boolean fromRetry, String errorMsg);

        void onFeedbackSubmitted(long feedbackId, FeedbackReport reportInfo, Uri draftPath);

        void onJiraKeyUpdated(Context context, Uri draftUri, long feedbackId, String jiraKey);

        void onLogUploaded(Uri draftPath, String forumLogId, String forumImgUrl);

        void onPackCompleted(Uri draftPath, FeedbackReport reportInfo, boolean screenshotOnly);

        void onStatusChanged(FeedbackReport reportInfo, int status);
    }

    public FeedbackSubmitHandler(Context context, SubmitObserver ob) {
        this.appContext = context.getApplicationContext();
        // Creates the working directories first, because packFeedback writes its draft and outbox
        // files into them.
        PathUtil.ensureDirectories();
        this.observer = ob;
    }

    /**
     * Posts the report again when retrying, when the last failure was -1, -11 or -2, or when there
     * is no server id yet. For example, errCode -5 with feedback id 42 gives false, so only the
     * later stages repeat and no second report is created.
     */
    private boolean shouldSubmitFeedback(boolean fromRetry, int errCode, FeedbackReport reportInfo) {
        return fromRetry || errCode == -1 || errCode == -11 || errCode == -2 || reportInfo.getFeedbackId() <= 0;
    }

    /**
     * Packs when the report asks for logs, or when the previous attempt failed with -1 or -11; the
     * retry flag alone never forces packing.
     */
    private boolean shouldPackLog(boolean fromRetry, int errCode, FeedbackReport reportInfo) {
        return (fromRetry && reportInfo.needUploadLogs()) || errCode == -1 || errCode == -11 || reportInfo.needUploadLogs();
    }

    /**
     * Needs a zip path on the report, then runs on retry, for any failure at or before the upload
     * stage, or when no log URL has been stored yet. For example, errCode -6 with a stored log URL
     * gives false, so the zip is not uploaded again.
     */
    private boolean shouldUploadZip(boolean fromRetry, int errCode, FeedbackReport reportInfo) {
        return !TextUtils.isEmpty(reportInfo.getAllZipFile()) && (fromRetry || errCode == -1 || errCode == -11 || errCode == -2 || errCode == -5 || errCode == -51 || errCode == -52 || errCode == -8 || TextUtils.isEmpty(reportInfo.getForumLogUrl()));
    }

    /**
     * Needs a stored log URL. Because uploadLogToServer stores that URL, a zip uploaded earlier in
     * the same submitReport call can satisfy this check; errors up to -6 make it run again.
     */
    private boolean shouldUploadLog(boolean fromRetry, int errCode, FeedbackReport reportInfo) {
        return !TextUtils.isEmpty(reportInfo.getForumLogUrl()) && (fromRetry || errCode == -1 || errCode == -11 || errCode == -2 || errCode == -5 || errCode == -51 || errCode == -52 || errCode == -8 || errCode == -6);
    }

    /**
     * Runs only while Utils.isJiraAsync accepts the current key; -7 is included, so a failed key
     * fetch can be retried on its own without redoing earlier stages.
     */
    private boolean isJiraAsyncUpdate(boolean fromRetry, String jiraKey, int errCode) {
        return Utils.isJiraAsync(jiraKey) && (fromRetry || errCode == -1 || errCode == -11 || errCode == -2 || errCode == -5 || errCode == -51 || errCode == -52 || errCode == -8 || errCode == -6 || errCode == -7);
    }

    /**
     * Passes a fixed mobile limit of 102400 through to MobileDataNoteUtil.
     */
    public int submitReportDefault(FeedbackReport reportInfo, boolean fromRetry, int errCode, Uri draftPath, int uploadType) {
        return submitReport(reportInfo, fromRetry, errCode, draftPath, uploadType, 102400L);
    }

    /**
     * Return codes: 1 packing failed, 2 posting failed, 3 upload deferred because of mobile data,
     * 4 upload failed, 5 log info update failed, 6 key fetch failed, 200 all needed stages done.
     * The later stages send reportInfo.getFeedbackId() to the server, so the posting stage has to
     * come before them.
     */
    public int submitReport(FeedbackReport reportInfo, boolean fromRetry, int errCode, Uri draftPath, int uploadType, long mobileLimit) {
        if (!packLogAndUpdateFeedback(reportInfo, fromRetry, draftPath, errCode)) {
            return 1;
        }
        if (shouldSubmitFeedback(fromRetry, errCode, reportInfo) && !uploadFeedbackToServer(reportInfo, fromRetry, draftPath)) {
            return 2;
        }
        if (shouldUploadZip(fromRetry, errCode, reportInfo)) {
            int uploadResult = uploadFeedbackFiles(reportInfo, fromRetry, draftPath, uploadType, mobileLimit);
            // A result of 0 means the upload succeeded, and the remaining stages go on.
            if (uploadResult == 4 || uploadResult == 3) {
                return uploadResult;
            }
        }
        if (shouldUploadLog(fromRetry, errCode, reportInfo) && !updateFeedbackServerLogInfo(reportInfo, fromRetry)) {
            return 5;
        }
        if (isJiraAsyncUpdate(fromRetry, reportInfo.getJiraKey(), errCode) && !updateJiraKey(reportInfo, fromRetry, draftPath)) {
            return 6;
        }
        return 200;
    }

    /**
     * Packs in two cases: when shouldPackLog holds (status 2), or, without logs, when screenshots
     * exist but no zip has been made yet. A report that already has a zip and needs no logs skips
     * packing. onPackCompleted fires on every successful return, even when nothing was packed.
     */
    private boolean packLogAndUpdateFeedback(FeedbackReport reportInfo, boolean fromRetry, Uri draftPath, int errCode) {
        boolean shouldPackLog = shouldPackLog(fromRetry, errCode, reportInfo);
        Log.debug("FeedbackSubmitHandler", "Start packLogAndUpdateFeedback, needPackLog = " + shouldPackLog);
        if (shouldPackLog) {
            reportInfo.setSubmitStatus(2);
            this.observer.onStatusChanged(reportInfo, 2);
            if (!packFeedback(this.appContext, reportInfo)) {
                Log.warning("FeedbackSubmitHandler", "pack feedback failed!");
                this.observer.onError(reportInfo, -11, fromRetry, "pack feedback failed!");
                return false;
            }
        } else if (reportInfo.getScreenshotPathList().size() > 0 && TextUtils.isEmpty(reportInfo.getAllZipFile()) && !packFeedback(this.appContext, reportInfo)) {
            Log.warning("FeedbackSubmitHandler", "pack Screenshot failed!");
            this.observer.onError(reportInfo, -11, fromRetry, "pack Screenshot failed!");
            return false;
        }
        Log.debug("FeedbackSubmitHandler", "packLogAndUpdateFeedback success.");
        this.observer.onPackCompleted(draftPath, reportInfo, shouldPackLog);
        return true;
    }

    private int getUploadTargetType(FeedbackReport reportInfo) {
        // Returns 5 when the report already carries a key and 3 otherwise; the value goes to
        // UploadUtil.uploadFile as the target type.
        return !TextUtils.isEmpty(reportInfo.getJiraKey()) ? 5 : 3;
    }

    private boolean uploadFeedbackToServer(FeedbackReport reportInfo, boolean fromRetry, Uri draftPath) {
        Log.debug("FeedbackSubmitHandler", "Start uploadFeedback2Server.");
        reportInfo.setSubmitStatus(3);
        this.observer.onStatusChanged(reportInfo, 3);
        // submitFeedback has already sent -2 to the observer on every failure, so this method only
        // logs and returns false.
        long feedbackId = submitFeedback(reportInfo, fromRetry);
        Log.debug("FeedbackSubmitHandler", "uploadFeedback2Server feedbackId = " + feedbackId);
        if (feedbackId <= 0) {
            Log.warning("FeedbackSubmitHandler", "submitFeedback failed!");
            return false;
        }
        this.observer.onFeedbackSubmitted(feedbackId, reportInfo, draftPath);
        return true;
    }

    /**
     * On a mobile data connection, uploadType 1 always uploads, 2 uploads only within the mobile
     * limit, and 3 returns 3 (deferred) without uploading; other types upload. Off mobile data it
     * always uploads. The result is 0 on success and 4 on failure.
     */
    private int uploadFeedbackFiles(FeedbackReport reportInfo, boolean fromRetry, Uri draftPath, int uploadType, long mobileLimit) {
        if (NetworkUtil.isMobileDataConnected(this.appContext) && uploadType != 1) {
            if (uploadType != 2) {
                if (uploadType == 3) {
                    return 3;
                }
            } else if (!MobileDataNoteUtil.isWithinMobileDataLimit(this.appContext, reportInfo, mobileLimit)) {
                return 3;
            }
        }
        if (uploadLogToServer(reportInfo, fromRetry, draftPath)) {
            return 0;
        }
        return 4;
    }

    private boolean updateFeedbackServerLogInfo(FeedbackReport reportInfo, boolean fromRetry) {
        Log.debug("FeedbackSubmitHandler", "Start updateFeedbackServerLogInfo.");
        // Status 7 marks the log info update stage.
        reportInfo.setSubmitStatus(7);
        this.observer.onStatusChanged(reportInfo, 7);
        if (!updateFeedbackLogData(reportInfo, fromRetry)) {
            Log.warning("FeedbackSubmitHandler", "updateFeedbackServerLogInfo failed!");
            return false;
        }
        Log.debug("FeedbackSubmitHandler", "updateFeedbackServerLogInfo success, feedbackId = " + reportInfo.getFeedbackId());
        return true;
    }

    private boolean updateJiraKey(FeedbackReport reportInfo, boolean fromRetry, Uri draftPath) {
        Log.debug("FeedbackSubmitHandler", " Start updateJiraKey.");
        // Status 8 marks the key fetch stage. On success the observer gets the key that
        // fetchJiraKeyFromServer has just stored on the report.
        reportInfo.setSubmitStatus(8);
        this.observer.onStatusChanged(reportInfo, 8);
        if (fetchJiraKeyFromServer(this.appContext, reportInfo, fromRetry)) {
            this.observer.onJiraKeyUpdated(this.appContext, draftPath, reportInfo.getFeedbackId(), reportInfo.getJiraKey());
            Log.debug("FeedbackSubmitHandler", "updateJiraKey success, feedbackId = " + reportInfo.getFeedbackId());
            return true;
        }
        Log.warning("FeedbackSubmitHandler", "updateJiraKey fail.");
        return false;
    }

    /**
     * Returns the server's feedback id, or 0 on any failure, and every failure path reports -2.
     * The request body starts from the system version JSON cached on the report; when that is
     * empty or cannot be parsed, it is built again with the inverse of DebugUtil.PRIVACYMODE.
     */
    private long submitFeedback(FeedbackReport reportInfo, boolean fromRetry) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(reportInfo.getSystemVersionInfo())) {
            try {
                jsonObject = new JSONObject(reportInfo.getSystemVersionInfo());
            } catch (JSONException e) {
                Log.warning("FeedbackSubmitHandler", "parse system version info failed!", e);
            }
        }
        // The socket, connect and SSL catches come before the general IOException catch, so each
        // of them gets its own message; JSON errors and other failures land in the final Exception
        // catch.
        try {
            if (jsonObject == null) {
                Log.info("FeedbackSubmitHandler", "system version info is null,get system version info now");
                jsonObject = ReportBasicData.writeToJson(this.appContext, reportInfo.getAppId(), DebugUtil.PRIVACYMODE ? false : true);
            }
            // Adds the report's own fields and its metadata to the same object that holds the
            // version info, so one JSON body carries both.
            reportInfo.writeToJson(jsonObject, false);
            reportInfo.setMetaToJson(jsonObject);
            jsonObject.put("feedbackVersion", 1);
            String response = null;
            // When the account app itself reports an account exception, pdevId is added and
            // postRequest is called with both flags off that the normal path turns on.
            if (reportInfo.getMinorInfos().isAccountException() && "com.xiaomi.account".equals(reportInfo.getPackageName())) {
                jsonObject.put("pdevId", reportInfo.getMinorInfos().getAccountPDevId());
                response = FeedbackProtocolUtil.postRequest(this.appContext, UriUtil.buildUrl("/feedback/api/v2/feedbackdata"), FeedbackProtocolUtil.buildRequestParams(this.appContext, jsonObject), AccountUtil.getFeedbackSid(this.appContext), false, false, true);
            } else {
                response = FeedbackProtocolUtil.postRequest(this.appContext, UriUtil.buildUrl("/feedback/api/v2/feedbackdata"), FeedbackProtocolUtil.buildRequestParams(this.appContext, jsonObject), AccountUtil.getFeedbackSid(this.appContext), true, true, true);
            }
            if (!TextUtils.isEmpty(response)) {
                Log.info("FeedbackSubmitHandler", "Submit feedback with Response=" + response);
                // feedbackId and jiraKey are stored on the report even when the id is missing;
                // optLong falls back to 0, which the next check treats as a failure.
                JSONObject json = new JSONObject(response);
                reportInfo.setFeedbackId(json.optLong("feedbackId", 0L));
                reportInfo.setJiraKey(json.optString("jiraKey"));
                String content = json.optString("content");
                if (reportInfo.getFeedbackId() <= 0) {
                    // The server's content field is passed along in the error message so the
                    // observer can see why no id came back.
                    this.observer.onError(reportInfo, -2, fromRetry, "Response is error. content is " + content);
                }
                return reportInfo.getFeedbackId();
            }
            Log.warning("FeedbackSubmitHandler", "Response is empty when submitFeedback.");
            this.observer.onError(reportInfo, -2, fromRetry, "Response is empty.");
            return 0L;
        } catch (SocketTimeoutException e2) {
            Log.warning("FeedbackSubmitHandler", "SocketTimeoutException when submit feedback", e2);
            this.observer.onError(reportInfo, -2, fromRetry, "SocketTimeoutException");
            return 0L;
        } catch (ConnectException e3) {
            Log.warning("FeedbackSubmitHandler", "ConnectException when submit feedback", e3);
            this.observer.onError(reportInfo, -2, fromRetry, "ConnectException");
            return 0L;
        } catch (SSLException e4) {
            Log.warning("FeedbackSubmitHandler", "SSLException when submit feedback", e4);
            this.observer.onError(reportInfo, -2, fromRetry, "SSLException");
            return 0L;
        } catch (IOException e5) {
            Log.warning("FeedbackSubmitHandler", "IOException when submit feedback", e5);
            this.observer.onError(reportInfo, -2, fromRetry, e5.getMessage());
            return 0L;
        } catch (Exception e6) {
            Log.warning("FeedbackSubmitHandler", "exception when submit feedback", e6);
            this.observer.onError(reportInfo, -2, fromRetry, "exception when submit feedback");
            return 0L;
        }
    }

    /**
     * Uploads the screenshots in list order and stores their URLs as a JSON array string, where
     * index i matches list position i. The first failed upload aborts and returns false;
     * uploadFile has already reported -51 for it. A null or empty list returns true and leaves the
     * stored image URLs unchanged.
     */
    private boolean uploadScreenshots(FeedbackReport reportInfo, boolean fromRetry) {
        if (reportInfo == null) {
            return false;
        }
        JSONArray screenshotUrlArray = new JSONArray();
        List<String> screenshotPathList = reportInfo.getScreenshotPathList();
        if (screenshotPathList != null && screenshotPathList.size() > 0) {
            int targetType = getUploadTargetType(reportInfo);
            for (int i = 0; i < screenshotPathList.size(); i++) {
                String screenshotPath = screenshotPathList.get(i);
                File f = new File(screenshotPath);
                String url = uploadFile(this.appContext, f, targetType, reportInfo, -51, fromRetry);
                if (TextUtils.isEmpty(url)) {
                    Log.warning("FeedbackSubmitHandler", "Fail to upload the screenshot(img path: " + screenshotPath + ").");
                    return false;
                }
                try {
                    screenshotUrlArray.put(i, url);
                } catch (JSONException e) {
                    Log.warning("FeedbackSubmitHandler", "uploadScreenshots: ", e);
                    this.observer.onError(reportInfo, -51, fromRetry, "uploadScreenshots json error");
                    return false;
                }
            }
            if (screenshotUrlArray.length() > 0) {
                reportInfo.setForumImageUrls(screenshotUrlArray.toString());
                return true;
            }
            reportInfo.setForumImageUrls("");
            Log.warning("FeedbackSubmitHandler", "Fail to upload screenshots.");
            this.observer.onError(reportInfo, -51, fromRetry, "Fail to upload screenshots. length 0");
            return false;
        }
        return true;
    }

    /**
     * Sends the feedback id, thread id, image URLs and log URL to the edit endpoint. Only a
     * response whose result is 1 counts as success; a missing result defaults to 0. An empty
     * response returns false without an onError call.
     */
    private boolean updateFeedbackLogData(FeedbackReport reportInfo, boolean fromRetry) {
        String response;
        Log.debug("FeedbackSubmitHandler", "Start update feedback log data");
        try {
            JSONObject json = new JSONObject();
            json.put("feedbackId", reportInfo.getFeedbackId());
            json.put("forumTid", reportInfo.getForumThreadId());
            json.put("forumImg", reportInfo.getForumImageUrls());
            json.put("logFile", reportInfo.getForumLogUrl());
            // The parameters are logged only after PrivacyUtil.maskNumericPath has masked them.
            Log.info("FeedbackSubmitHandler", "updateFeedbackLogData:param=" + PrivacyUtil.maskNumericPath(json.toString()));
            // This is the negation of the account-app test in submitFeedback, so ordinary reports
            // take the v2 endpoint. The account-app case adds pdevId and uses the spec endpoint
            // with the same flags as the account-app path there.
            if (!reportInfo.getMinorInfos().isAccountException() || !"com.xiaomi.account".equals(reportInfo.getPackageName())) {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("data", json.toString());
                response = FeedbackProtocolUtil.postRequest(this.appContext, UriUtil.buildUrl("/feedback/api/v2/editfeedbackdata"), requestParams, AccountUtil.getFeedbackSid(this.appContext), true, true, true);
            } else {
                json.put("pdevId", reportInfo.getMinorInfos().getAccountPDevId());
                Map<String, String> requestParams2 = new HashMap<>();
                requestParams2.put("data", json.toString());
                response = FeedbackProtocolUtil.postRequest(this.appContext, UriUtil.buildUrl("/feedback/api/spec/editfeedbackdata"), requestParams2, AccountUtil.getFeedbackSid(this.appContext), false, false, true);
            }
            Log.debug("FeedbackSubmitHandler", "updateFeedbackLogData:response=" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonResponse = new JSONObject(response);
                int result = jsonResponse.optInt("result", 0);
                if (result == 1) {
                    return true;
                }
                this.observer.onError(reportInfo, -6, fromRetry, "SUBMIT_RESULT not SUCCESS");
                return false;
            }
            return false;
        } catch (SocketTimeoutException e) {
            Log.warning("FeedbackSubmitHandler", "SocketTimeoutException when update feedback log data", e);
            this.observer.onError(reportInfo, -6, fromRetry, "SocketTimeoutException");
            return false;
        } catch (ConnectException e2) {
            Log.warning("FeedbackSubmitHandler", "ConnectException when update feedback log data", e2);
            this.observer.onError(reportInfo, -6, fromRetry, "ConnectException");
            return false;
        } catch (SSLException e3) {
            Log.warning("FeedbackSubmitHandler", "SSLException when update feedback log data", e3);
            this.observer.onError(reportInfo, -6, fromRetry, "SSLException");
            return false;
        } catch (IOException e4) {
            Log.warning("FeedbackSubmitHandler", "IOException when update feedback log data", e4);
            this.observer.onError(reportInfo, -6, fromRetry, e4.getMessage());
            return false;
        } catch (Exception e5) {
            Log.warning("FeedbackSubmitHandler", "exception when update feedback log data ", e5);
            this.observer.onError(reportInfo, -6, fromRetry, "exception when update feedback log data");
            return false;
        }
    }

    /**
     * Screenshots go first, then the zip. On success the log id is stored and the observer
     * notified, then the local zip and screenshots are deleted. After that, a later run depends on
     * the stored log URL rather than on those files.
     */
    private boolean uploadLogToServer(FeedbackReport reportInfo, boolean fromRetry, Uri draftPath) {
        Log.debug("FeedbackSubmitHandler", "Start uploadLog2Server.");
        reportInfo.setSubmitStatus(6);
        this.observer.onStatusChanged(reportInfo, 6);
        if (!uploadScreenshots(reportInfo, fromRetry)) {
            Log.warning("FeedbackSubmitHandler", "uploadLog2Server: uploadScreenShots error! ");
            return false;
        }
        String zipFilePath = reportInfo.getAllZipFile();
        File f = new File(zipFilePath);
        if (!f.exists()) {
            Log.warning("FeedbackSubmitHandler", "The log file is not exist. path=" + zipFilePath);
            // The zip path can still be set while the file itself is gone, for example after an
            // earlier successful run deleted it; this is reported as -52.
            this.observer.onError(reportInfo, -52, fromRetry, "The log file is not exist");
            return false;
        }
        int uploadTargetType = getUploadTargetType(reportInfo);
        String forumLogId = uploadFile(this.appContext, f, uploadTargetType, reportInfo, -5, fromRetry);
        if (TextUtils.isEmpty(forumLogId)) {
            Log.warning("FeedbackSubmitHandler", "Failed to upload the log file. path=" + zipFilePath);
            return false;
        }
        Log.debug("FeedbackSubmitHandler", "uploadLog2Server success, feedbackId = " + reportInfo.getFeedbackId());
        reportInfo.setForumLogUrl(forumLogId);
        this.observer.onLogUploaded(draftPath, reportInfo.getForumLogUrl(), reportInfo.getForumImageUrls());
        FileUtil.deleteFile(reportInfo.getAllZipFile());
        FileUtil.deleteFiles(reportInfo.getScreenshotPathList());
        return true;
    }

    /**
     * Asks the server for the feedback's current data and succeeds only when result is 1, a
     * content object is present, and its key is non-empty and no longer accepted by
     * Utils.isJiraAsync. A missing content object returns false without an onError call; any
     * exception is reported as -7.
     */
    private boolean fetchJiraKeyFromServer(Context context, FeedbackReport reportInfo, boolean fromRetry) {
        try {
            JSONObject json = new JSONObject();
            json.put("feedbackId", reportInfo.getFeedbackId());
            Map<String, String> requestParams = FeedbackProtocolUtil.buildRequestParams(context, json);
            String response = FeedbackProtocolUtil.postRequest(context, UriUtil.buildUrl("/feedback/api/v2/getfeedbackdata"), requestParams, AccountUtil.getFeedbackSid(context), true, true, true);
            if (TextUtils.isEmpty(response)) {
                Log.warning("FeedbackSubmitHandler", "Response is empty when updateJiraKeyFromServer.");
                this.observer.onError(reportInfo, -7, fromRetry, "Response is empty when updateJiraKeyFromServer.");
                return false;
            }
            JSONObject jsonResponse = new JSONObject(response);
            int result = jsonResponse.optInt("result", 0);
            if (result == 1) {
                JSONObject content = jsonResponse.optJSONObject("content");
                if (content != null) {
                    String jiraKey = content.optString("jiraKey");
                    if (TextUtils.isEmpty(jiraKey) || Utils.isJiraAsync(jiraKey)) {
                        this.observer.onError(reportInfo, -7, fromRetry, "jira key is empty.");
                    } else {
                        reportInfo.setJiraKey(jiraKey);
                        return true;
                    }
                }
                return false;
            }
            Log.warning("FeedbackSubmitHandler", "updateJiraKeyFromServer not success. ret=" + result);
            this.observer.onError(reportInfo, -7, fromRetry, "updateJiraKeyFromServer not success. ret=" + result);
            return false;
        } catch (Exception e) {
            this.observer.onError(reportInfo, -7, fromRetry, "exception when updateJiraKeyFromServer. ");
            return false;
        }
    }

    /**
     * Writes the summary and system version draft files, zips them with the report's files and log
     * descriptors into a .tmp file, and only then renames it to .zip. A partly written archive
     * therefore never carries the .zip name. An IOException is only logged; the result depends
     * only on whether the .zip exists at the end.
     */
    public static boolean packFeedback(Context context, FeedbackReport reportInfo) {
        Log.debug("FeedbackSubmitHandler", "Start packFeedback.");
        JSONObject basicData = ReportBasicData.writeToJson(context, reportInfo.getAppId(), true ^ DebugUtil.PRIVACYMODE);
        reportInfo.saveToDraft(basicData.toString(), PathUtil.summaryFile, PathUtil.sysVersionFile);
        // The name is the formatted current time, trimmed, with spaces turned into dashes,
        // followed by the report's hash code. Two reports packed in the same formatted time unit
        // therefore still get different names.
        String fileName = Utils.formatTime(System.currentTimeMillis()).trim().replace(" ", "-") + "-" + reportInfo.hashCode();
        File fileTmp = new File(PathUtil.outboxDir + File.separator + fileName + ".tmp");
        File file = new File(PathUtil.outboxDir + File.separator + fileName + ".zip");
        try {
            Map<File, String> toBeZippedSrcFiles = collectZipEntries(reportInfo);
            Map<ParcelFileDescriptor, String> fds = reportInfo.getLogDescriptors();
            ZipUtil.zipFilesWithDescriptors(toBeZippedSrcFiles, fds, fileTmp);
            writeZipWithinLimit(context, reportInfo, fileTmp, toBeZippedSrcFiles, fds);
            if (!fileTmp.renameTo(file)) {
                throw new IOException("failed to rename temporary file!");
            }
        } catch (IOException e) {
            Log.warning("FeedbackSubmitHandler", "IOException when packFeedback", e);
        }
        // Clears the draft directory whether or not zipping succeeded.
        FileUtil.deleteDirectoryContents(PathUtil.draftDir);
        if (!file.exists()) {
            return false;
        }
        Log.debug("FeedbackSubmitHandler", "packFeedback success, path=" + file.getPath());
        // The absolute path stored here is what shouldUploadZip and uploadLogToServer later check
        // and read.
        reportInfo.setAllZipFile(file.getAbsolutePath());
        return true;
    }

    /**
     * Maps each source file to the folder it gets inside the archive: null for the summary, the
     * system version file and the screenshots, and the log map's value for each log path. Keys are
     * Files in a HashMap, so a path listed twice appears once; log entries are added last and win.
     */
    public static Map<File, String> collectZipEntries(FeedbackReport reportInfo) {
        Map<File, String> toBeZippedSrcFiles = new HashMap<>();
        toBeZippedSrcFiles.put(new File(PathUtil.summaryFile), null);
        toBeZippedSrcFiles.put(new File(PathUtil.sysVersionFile), null);
        if (reportInfo.getScreenshotPathList() != null) {
            for (String path : reportInfo.getScreenshotPathList()) {
                toBeZippedSrcFiles.put(new File(path), null);
            }
        }
        if (reportInfo.getLogFileMap() != null && reportInfo.getLogFileMap().size() > 0) {
            for (Map.Entry<String, String> entry : reportInfo.getLogFileMap().entrySet()) {
                toBeZippedSrcFiles.put(new File(entry.getKey()), entry.getValue());
            }
        }
        return toBeZippedSrcFiles;
    }

    // Re-packs the archive without entries that would push it past 500 MB, newest files first.
    public static void writeZipWithinLimit(Context context, FeedbackReport reportInfo, File fileTmp, Map<File, String> toBeZippedSrcFiles, Map<ParcelFileDescriptor, String> fds) throws IOException {
        // The limit 524288000 is 500 × 1024 × 1024; an archive below it is kept as it is.
        if (fileTmp.length() < 524288000) {
            return;
        }
        Map<File, String> toBeZippedSrcFiles2 = new HashMap<>();
        for (Map.Entry<File, String> entry : toBeZippedSrcFiles.entrySet()) {
            File f = entry.getKey();
            String folderName = entry.getValue();
            long size = FileUtil.getTotalSize(f);
            // A top-level entry under the limit is kept whole. An oversized plain file is left out
            // and its path is added to the report's ignore list. An oversized directory is split
            // into its files.
            if (size < 524288000) {
                toBeZippedSrcFiles2.put(f, folderName);
            } else if (f.isFile()) {
                reportInfo.getIgnoreFileList().add(f.getPath());
            } else {
                List<String> fileList = FileUtil.listFilePaths(f.getPath());
                if (fileList != null && !fileList.isEmpty()) {
                    Collections.sort(fileList, new Comparator<String>() {
                        @Override
                        public int compare(String path1, String path2) {
                            // Compares path2 against path1, so files sort by descending
                            // last-modified time and the newest are considered first.
                            return Long.compare(new File(path2).lastModified(), new File(path1).lastModified());
                        }
                    });
                    // Running total over the sorted files. For example, with files of 300, 150 and
                    // 100 MB, newest first, the totals are 300, 450 and 550 MB, so the third file
                    // goes to the ignore list. The total keeps growing, so every file after the
                    // first overflow is left out too.
                    long tmpSize = 0;
                    for (String path : fileList) {
                        File pathFile = new File(path);
                        tmpSize += FileUtil.getTotalSize(pathFile);
                        if (tmpSize < 524288000) {
                            // Kept files are placed in the archive under their path with the
                            // external storage root removed.
                            toBeZippedSrcFiles2.put(pathFile, path.replace(Environment.getExternalStorageDirectory().getPath(), ""));
                        } else {
                            reportInfo.getIgnoreFileList().add(path);
                        }
                    }
                }
            }
        }
        Map<ParcelFileDescriptor, String> toBeZippedFds = new HashMap<>();
        for (Map.Entry<ParcelFileDescriptor, String> entry2 : fds.entrySet()) {
            // Each descriptor is measured through AbsSrcFile. Descriptors at or over the limit are
            // dropped, but unlike files they are not added to the ignore list.
            long size2 = AbsSrcFile.fromFileDescriptor(entry2.getKey().getFileDescriptor()).length();
            if (size2 < 524288000) {
                toBeZippedFds.put(entry2.getKey(), entry2.getValue());
            }
        }
        // The summary and system version files are written again before the second zip, and that
        // zip overwrites the same temporary file that packFeedback then renames.
        JSONObject basicData = ReportBasicData.writeToJson(context, reportInfo.getAppId(), true ^ DebugUtil.PRIVACYMODE);
        reportInfo.saveToDraft(basicData.toString(), PathUtil.summaryFile, PathUtil.sysVersionFile);
        ZipUtil.zipFilesWithDescriptors(toBeZippedSrcFiles2, toBeZippedFds, fileTmp);
    }

    /**
     * Returns whatever UploadUtil.uploadFile gives back, or null after one of the listed
     * exceptions. Each caught exception is reported with the caller's errCode, which is -51 for
     * screenshots and -5 for the zip. Any other exception is not caught here.
     */
    private String uploadFile(Context context, File f, int type, FeedbackReport reportInfo, int errCode, boolean fromRetry) {
        try {
            String url = UploadUtil.uploadFile(context, f, type);
            return url;
        } catch (AuthenticatorException e) {
            Log.warning("FeedbackSubmitHandler", "AuthenticatorException in upload file when error " + errCode, e);
            this.observer.onError(reportInfo, errCode, fromRetry, e.getMessage());
            return null;
        } catch (SocketTimeoutException e2) {
            Log.warning("FeedbackSubmitHandler", "SocketTimeoutException in upload file when error " + errCode, e2);
            this.observer.onError(reportInfo, errCode, fromRetry, "SocketTimeoutException");
            return null;
        } catch (ConnectException e3) {
            Log.warning("FeedbackSubmitHandler", "ConnectException in upload file when error " + errCode, e3);
            this.observer.onError(reportInfo, errCode, fromRetry, "ConnectException");
            return null;
        } catch (SSLException e4) {
            Log.warning("FeedbackSubmitHandler", "SSLException in upload file when error " + errCode, e4);
            this.observer.onError(reportInfo, errCode, fromRetry, "SSLException");
            return null;
        } catch (IOException e5) {
            Log.warning("FeedbackSubmitHandler", "IOException in upload file when error " + errCode, e5);
            this.observer.onError(reportInfo, errCode, fromRetry, e5.getMessage());
            return null;
        }
    }
}
