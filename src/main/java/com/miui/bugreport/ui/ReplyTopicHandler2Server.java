/*
 * Default reply handler for feedback stored on the feedback server. It reads only the base fields,
 * posts the reply with feedbackId, the source and the attachment URLs to the v1 add-reply
 * endpoint, and decrypts the response. Only a result of 1 counts as success here. Request building
 * and response parsing mirror the Jira handler, but there is no Jira key.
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

public class ReplyTopicHandler2Server extends ReplyTopicHandler {

    @Override
    protected void parseIntent(Intent intent) {
        // Delegates to the base version only, so the handler carries just feedbackId and no extra
        // keys.
        super.parseIntent(intent);
    }

    @Override
    public String getUrl() {
        return UriUtil.buildUrl("/feedback/api/v1/addfeedbackreply");
    }

    @Override
    public Map<String, String> buildParams(String source) {
        JSONObject object = null;
        try {
            // Unlike the Jira handler, the params carry no Jira key, only feedbackId, the source
            // and the URL lists.
            object = FeedbackProtocolUtil.buildReplyParams(feedbackId, source, imageUrls, videoUrls, logUrls);
        } catch (JSONException ex) {
            object = new JSONObject();
            Log.warning(
                    "ReplyTopicHandler2Server",
                    "Failed to make param for status.",
                    ex);
        }

        Map<String, String> params = com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil.buildRequestParams(context, object);
        try {
            // If encryption throws, the unencrypted params from buildRequestParams are returned.
            params = FeedbackProtocolUtil.postEncryptedRequest(context, getUrl(), params);
        } catch (CipherException ce) {
            Log.warning(
                    "ReplyTopicHandler2Server",
                    "Failed to encode post params.",
                    ce);
        }
        return params;
    }


    @Override
    public void handleResponse(String response) {
        // Logs the raw response at debug level, before decryption.
        Log.debug(
                "ReplyTopicHandler2Server",
                "response is " + response);
        try {
            // The response goes through FeedbackProtocolUtil.decryptContent, and that output is
            // what gets parsed as JSON.
            String jsonString = FeedbackProtocolUtil.decryptContent(context, response);
            if (!TextUtils.isEmpty(jsonString)) {
                Log.info(
                        "ReplyTopicHandler2Server",
                        "Posts comment with Response=" + jsonString);
                JSONObject jsonObject = new JSONObject(jsonString);
                // Only result 1 succeeds. A result of 5, which the Jira handler accepts, counts as
                // failure here, as does a missing result, which reads as 0.
                success = (jsonObject.optInt("result", 0) == 1);
                // Yields an empty string when the key is absent.
                content = jsonObject.optString("content");
            } else {
                Log.error(
                        "ReplyTopicHandler2Server",
                        "Response is empty for comment.");
            }
        } catch (CipherException e) {
            Log.warning(
                    "ReplyTopicHandler2Server",
                    "Failed to decode response.",
                    e);
        } catch (JSONException e) {
            Log.warning(
                    "ReplyTopicHandler2Server",
                    "Failed to parse response json.",
                    e);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers use the same feedback sid as the Jira handler.
        return FeedbackHttpUtil.buildHeaders(AccountUtil.getFeedbackSid(context), context);
    }
}
