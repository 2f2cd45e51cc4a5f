/*
 * Posts a reply as a comment on Jira-backed feedback. parseIntent adds the jira_key extra to the
 * base fields. buildParams puts feedbackId, the key, the source and the attachment URLs into JSON,
 * wraps them as request params, and encrypts them for the comment-add endpoint. handleResponse
 * decrypts the reply, parses it as JSON, and treats a result of 1 or 5 as success.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.miui.bugreport.util.FeedbackProtocolUtil;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackHttpUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyTopicHandler2Jira extends ReplyTopicHandler {
    /**
     * Null when the intent has no jira_key extra.
     */
    private String jiraKey;

    @Override
    protected void parseIntent(Intent intent) {
        // The super call runs first so the outcome is reset and feedbackId is read before the key.
        super.parseIntent(intent);
        jiraKey = intent.getStringExtra("jira_key");
    }

    @Override
    public void handleResponse(String response) {
        Log.info(
                "ReplyTopic2Jira",
                "response is " + response);
        try {
            // The response goes through FeedbackProtocolUtil.decryptContent, and that output is
            // what gets parsed as JSON.
            String jsonString = FeedbackProtocolUtil.decryptContent(context, response);
            // Empty decrypted text leaves success and content unchanged from before this call.
            if (!TextUtils.isEmpty(jsonString)) {
                Log.info(
                        "ReplyTopic2Jira",
                        "Posts comment with Response=" + jsonString);
                JSONObject jsonObject = new JSONObject(jsonString);
                // A missing result reads as 0 and counts as failure. For example, 5 succeeds and 2
                // fails.
                int result = jsonObject.optInt("result", 0);
                success = (result == 1 || result == 5);
                // optString gives an empty string for a missing key, so content is never null
                // after a parsed response.
                content = jsonObject.optString("content");
            } else {
                Log.error(
                        "ReplyTopic2Jira",
                        "Response is empty for comment.");
            }
        } catch (CipherException e) {
            Log.warning(
                    "ReplyTopic2Jira",
                    "Failed to decode response.",
                    e);
        } catch (JSONException e) {
            Log.warning(
                    "ReplyTopic2Jira",
                    "Failed to parse response json.",
                    e);
        }
    }

    @Override
    public Map<String, String> buildParams(String source) {
        JSONObject object = null;
        try {
            object = FeedbackProtocolUtil.buildCommentParams(feedbackId, jiraKey, source, imageUrls, videoUrls, logUrls);
        } catch (JSONException ex) {
            // If the JSON cannot be built, an empty object is sent so the request params can still
            // be produced.
            object = new JSONObject();
            Log.warning(
                    "ReplyTopic2Jira",
                    "Failed to make param for jira comment.",
                    ex);
        }

        Map<String, String> params = com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil.buildRequestParams(context, object);
        try {
            // If encryption throws, the params from buildRequestParams are returned as they are.
            params = FeedbackProtocolUtil.postEncryptedRequest(context, getUrl(), params);
        } catch (CipherException ce) {
            Log.warning(
                    "ReplyTopic2Jira",
                    "Failed to encode post params.",
                    ce);
        }
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers carry the feedback sid taken from AccountUtil.
        return FeedbackHttpUtil.buildHeaders(AccountUtil.getFeedbackSid(context), context);
    }

    @Override
    public String getUrl() {
        return UriUtil.buildUrl("/feedback/api/v2/jiracomment/add");
    }
}
