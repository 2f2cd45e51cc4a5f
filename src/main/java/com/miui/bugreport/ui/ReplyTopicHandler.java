/*
 * Base class for posting a user's reply to an existing feedback thread. create picks a subclass
 * from the intent's type extra, stores the application context and the type, and then calls
 * parseIntent, which resets the outcome and reads feedbackId. The upload methods fill the URL
 * lists that a subclass's buildParams puts into the request. Together with getUrl and getHeaders,
 * this forms the HTTP call, and handleResponse then sets the values read through isSuccess and
 * getContent. The expected order is create, uploads, request building, then handleResponse.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.bugreport.util.UploadUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ReplyTopicHandler {
    protected Context context;
    protected String type;
    protected String content;
    protected long feedbackId;
    /**
     * Filled by the upload methods and read by the subclasses' buildParams.
     */
    protected List<String> logUrls = new ArrayList<String>();
    protected List<String> videoUrls = new ArrayList<String>();
    protected List<String> imageUrls = new ArrayList<String>();
    protected boolean success;

    public static ReplyTopicHandler create(Context context, Intent intent) {
        ReplyTopicHandler instance = null;

        // The intent must be non-null. A null or unknown type falls through to the server handler
        // with a warning.
        String type = intent.getStringExtra("type");
        if ("jira".equals(type)) {
            instance = new ReplyTopicHandler2Jira();
        } else if ("server".equals(type)) {
            instance = new ReplyTopicHandler2Server();
        } else {
            Log.warning("ReplyTopicHandler", "Not supported reply type. type=" + type);
            instance = new ReplyTopicHandler2Server();
        }
        // Keeps the application context, so the handler does not hold on to an activity.
        instance.context = context.getApplicationContext();
        instance.type = type;
        // Runs after context and type are set. Subclasses override it to read their own extras on
        // top of the base reset.
        instance.parseIntent(intent);
        return instance;
    }

    protected boolean uploadLogs(List<File> logs) {
        // Clearing first keeps a second upload call from adding duplicate URLs.
        logUrls.clear();
        return uploadFiles(logs, logUrls);
    }

    protected boolean uploadVideos(List<File> videos) {
        videoUrls.clear();
        return uploadFiles(videos, videoUrls);
    }

    protected boolean uploadImages(List<File> images) {
        imageUrls.clear();
        return uploadFiles(images, imageUrls);
    }

    /**
     * Uploads files in order and stops at the first one that returns no URL, leaving the earlier
     * URLs in the list. For example, with three files where the second fails, one URL remains and
     * the result is false. A null or empty file list counts as success.
     */
    private boolean uploadFiles(List<File> files, List<String> urls) {
        if (files != null && !files.isEmpty()) {
            boolean allUploaded = true;
            for (File f : files) {
                String url = UploadUtil.uploadFile(context, f, 3);
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                } else {
                    return false;
                }
            }
            allUploaded = (urls.size() == files.size());
            return allUploaded;
        } else {
            return true;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Clears only the outcome. The URL lists and feedbackId are left as they are.
     */
    protected void reset() {
        success = false;
        content = null;
    }

    public abstract Map<String, String> getHeaders();

    public abstract Map<String, String> buildParams(String source);

    public abstract String getUrl();

    public abstract void handleResponse(String response);

    public String getContent() {
        return content;
    }

    protected void parseIntent(Intent intent) {
        reset();
        // Defaults to 0 when the extra is missing.
        feedbackId = intent.getLongExtra("feedbackId", 0);
    }

}
