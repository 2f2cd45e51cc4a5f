/*
 * Turns feedback-status server responses into sorted lists of FeedbackStatusItem and builds the
 * JSON bodies for reply, comment and sync requests. getStatusItems picks a parser by hideOption.
 * With 2 it reads a "content" object holding "jiraStatus" and "jiraComment" arrays into source-2
 * items. With 1 it reads a "content" array where each entry can yield a stamp item and a reply
 * item of source 1. Either way FeedbackDatabaseUtils.sortStatusList orders the result, and a bad
 * single entry is logged and skipped rather than dropping the list. The encryption helpers read
 * the security key from the current account's feedback service token and pass data through
 * untouched when DebugUtil.useCrypt is false.
 */
package com.miui.bugreport.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.miui.bugreport.model.FeedbackSyncItem;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.utils.AESCoder;
import com.xiaomi.feedback.common.constants.ReplyConstant;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;
import com.xiaomi.miui.feedback.common.model.RelatedAnswer;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackProtocolUtil extends com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil {
    
    /**
     * Any hideOption other than 1 or 2 gets an empty mutable list, never null.
     */
    public static List<FeedbackStatusItem> getStatusItems(JSONObject response, int hideOption) {
        if (hideOption == 2) {
            return parseJiraStatus(response);
        } else if (hideOption == 1) {
            return parseServerStatus(response);
        }
        return new ArrayList<FeedbackStatusItem>();
    }

    private static List<FeedbackStatusItem> parseJiraStatus(JSONObject response) {
        List<FeedbackStatusItem> statusItems = new ArrayList<>();
        try {
            // All three getters throw when a key is missing, so a response lacking "content" or
            // either array ends in the catch and returns an empty list before anything is parsed.
            JSONObject content = response.getJSONObject("content");
            JSONArray jiraStatus = content.getJSONArray("jiraStatus");
            JSONArray jiraComment = content.getJSONArray("jiraComment");

            if (jiraStatus.length() > 0) {
                parseJiraStatusList(jiraStatus, statusItems);
            }
            if (jiraComment.length() > 0) {
                parseJiraComments(jiraComment, statusItems);
            }

            // Statuses and comments are appended first and sorted together, so both kinds end up
            // in one ordered list.
            FeedbackDatabaseUtils.sortStatusList(statusItems);
        } catch (JSONException e) {
            Log.warning("FeedbackProtocolUtil", "Jira status result error.", e);
        }
        return statusItems;
    }

    private static List<FeedbackStatusItem> parseServerStatus(JSONObject response) {
        List<FeedbackStatusItem> statusItems = new ArrayList<>();
        try {
            // If "content" is missing or not an array, getJSONArray throws and the empty list is
            // returned.
            JSONArray serverStatus = response.getJSONArray("content");
            if (serverStatus != null && serverStatus.length() > 0) {
                parseServerStatusList(serverStatus, statusItems);
                FeedbackDatabaseUtils.sortStatusList(statusItems);
            }
        } catch (JSONException e) {
            Log.warning("FeedbackProtocolUtil", "Server status result error.", e);
        }
        return statusItems;
    }

    public static void parseJiraComments(JSONArray jiraComments, List<FeedbackStatusItem> result) {
        if (jiraComments != null && jiraComments.length() > 0) {
            for (int i = 0; i < jiraComments.length(); i++) {
                try {
                    JSONObject commentItem = jiraComments.getJSONObject(i);
                    FeedbackStatusItem statusItem = new FeedbackStatusItem(2);
                    statusItem.setStatusType("comment");
                    statusItem.setJiraComment(commentItem.getString("body"));
                    statusItem.setJiraAuthor(parseJiraAuthor(commentItem));
                    // parseJiraTime yields 0 for an unparsable timestamp, so such a comment is
                    // stored with time 1.
                    long time = parseJiraTime(commentItem.getString("updated"));
                    // A comment's time is its "updated" time plus 1 ms. For example, 1000 becomes
                    // 1001, so it never ties with a status carrying the same raw timestamp.
                    statusItem.setStatusUpdateTime(time + 1L);

                    result.add(statusItem);
                } catch (JSONException e) {
                    Log.warning("FeedbackProtocolUtil", "Failed to parse jira comment item.", e);
                }
            }
        }
    }

    public static void parseServerStatusList(JSONArray serverStatus, List<FeedbackStatusItem> result) {
        if (serverStatus != null && serverStatus.length() > 0) {
            for (int i = 0; i < serverStatus.length(); i++) {
                try {
                    JSONObject statusItem = serverStatus.getJSONObject(i);
                    // The stamp is appended before the reply from the same entry. Only
                    // getJSONObject can throw here, which skips that one entry; the two helpers
                    // use opt* getters.
                    parseServerStamp(statusItem, result);
                    parseServerReply(statusItem, result);
                } catch (JSONException e) {
                    Log.warning("FeedbackProtocolUtil", "JSONException when parseServerStatusItemList", e);
                }
            }
        }
    }

    public static void parseJiraStatusList(JSONArray jiraStatus, List<FeedbackStatusItem> result) {
        if (jiraStatus != null && jiraStatus.length() > 0) {
            for (int i = 0; i < jiraStatus.length(); i++) {
                try {
                    JSONObject item = jiraStatus.getJSONObject(i);
                    FeedbackStatusItem statusItem = new FeedbackStatusItem(2);
                    statusItem.setStatusType("status");
                    statusItem.setStatusTitle(item.getString("status"));
                    // Status items keep the raw parsed time, unlike comments, and carry an empty
                    // author.
                    statusItem.setStatusUpdateTime(parseJiraTime(item.getString("updateTime")));
                    statusItem.setJiraAuthor("");

                    result.add(statusItem);
                } catch (JSONException e) {
                    Log.warning("FeedbackProtocolUtil", "Failed to parse jira status item.", e);
                }
            }
        }
    }

    /**
     * Throws JSONException when "updateAuthor" or its "name" is missing, which makes
     * parseJiraComments skip the whole comment.
     */
    private static String parseJiraAuthor(JSONObject jiraItem) throws JSONException {
        JSONObject authorInfo = jiraItem.getJSONObject("updateAuthor");
        return authorInfo.getString("name");
    }

    private static long parseJiraTime(String time) {
        long result = 0;
        try {
            // The pattern expects milliseconds and a numeric zone offset such as +0800. A new
            // formatter is built on each call because SimpleDateFormat instances are not safe to
            // share across threads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            result = sdf.parse(time).getTime();
        } catch (ParseException e) {
            Log.warning("FeedbackProtocolUtil", "Failed to parse jira update time. time="+time);
        }
        return result;
    }

    private static void parseServerReply(JSONObject serverReply, List<FeedbackStatusItem> result) {
        // optString returns "" for missing keys, so the emptiness checks below treat absent and
        // empty alike.
        String replyContent = serverReply.optString("content");
        String replyRelatedAnswer = serverReply.optString("relatedAnswer");
        String imageListString = serverReply.optString("image");
        List<String> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(imageListString)) {
            // The "image" field is itself a JSON string holding a list, decoded with Gson, which
            // is the mirror of how buildReplyParams encodes it.
            imageList = SingleGson.getGson().fromJson(imageListString, new TypeToken<List<String>>(){}.getType());
        }

        // A reply item is created only when there is text, related answers or at least one image.
        // An entry carrying only a status produces just the stamp.
        if ((!TextUtils.isEmpty(replyContent)) || (!TextUtils.isEmpty(replyRelatedAnswer)) || !imageList.isEmpty()) {
            FeedbackStatusItem statusItem = new FeedbackStatusItem(1);
            statusItem.setStatusType("reply");

            String replyName = serverReply.optString("userName");
            // "User" is the name buildReplyParams sends, so the user's own replies get an empty
            // author, while any other non-empty name is shown as "Developer".
            if (TextUtils.isEmpty(replyName) || "User".equalsIgnoreCase(replyName)) {
                statusItem.setForumAuthor("");
            } else {
                statusItem.setForumAuthor("Developer");
            }

            statusItem.setForumReply(replyContent);

            // A missing createTime reads as 0. The reply keeps the raw value, while the stamp from
            // the same entry gets createTime + 1.
            long time = serverReply.optLong("createTime");
            statusItem.setStatusUpdateTime(time);
            if (!TextUtils.isEmpty(replyRelatedAnswer)) {
                statusItem.setRelatedAnswerList(SingleGson.getGson().fromJson(replyRelatedAnswer,
                        new TypeToken<List<RelatedAnswer>>(){}.getType()));
            }
            // Gson can return null for a "null" JSON string, so the image list is set only when
            // decoding gave a list.
            if (imageList != null) {
                statusItem.setImageList(imageList);
            }
            JSONObject reportLog = serverReply.optJSONObject("log");
            if (reportLog != null) {
                JSONArray jsonArray = reportLog.optJSONArray("log");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Only the first path in the nested "log" array is kept.
                    statusItem.setLogPath(jsonArray.optString(0));
                }
            }

            result.add(statusItem);
        }
    }

    private static void parseServerStamp(JSONObject serverStatusItem, List<FeedbackStatusItem> result) {
        // A missing status reads as -1.
        int stampStatus = serverStatusItem.optInt("status", -1);
        // A status code with no entry in cnStatusNames gives an empty or null name, and no stamp
        // is added.
        String stamp = ReplyConstant.cnStatusNames.get(stampStatus);
        if (!TextUtils.isEmpty(stamp)) {
            FeedbackStatusItem statusItem = new FeedbackStatusItem(1);
            statusItem.setStatusType("stamp");
            statusItem.setStatusTitle(stamp);
            long time = serverStatusItem.optLong("createTime");
            statusItem.setStatusUpdateTime(time+1);
            result.add(statusItem);
        }
    }

    /**
     * @param url url request
     * @param postParams https params
     * @return postParams unchanged if encryption is disabled, otherwise the encrypted params
     */
    public static Map<String, String> postEncryptedRequest(Context context, String url,
                                                           Map<String, String> postParams) throws CipherException {
        // With encryption off, the caller's own map is returned.
        if (!com.xiaomi.miui.feedback.sdk.util.DebugUtil.useCrypt) {
            return postParams;
        }
        // Both encrypting methods take the key from the current account's feedback service token on
        // every call.
        String securityKey = ExtendedAuthToken.parse(AccountUtil.getServiceToken(context, AccountUtil.getFeedbackSid(context))).security;
        return SecureRequest.encryptParams("POST", url, postParams, securityKey, new AESCoder(securityKey));
    }

    public static String encryptContent(Context context, String content) throws CipherException {
        if (!com.xiaomi.miui.feedback.sdk.util.DebugUtil.useCrypt) {
            return content;
        }
        // Uses the same per-call key derivation as postEncryptedRequest. CipherException from the
        // coder propagates to the caller.
        String securityKey = ExtendedAuthToken.parse(AccountUtil.getServiceToken(context, AccountUtil.getFeedbackSid(context))).security;
        AESCoder aesCoder = new AESCoder(securityKey);
        return aesCoder.encrypt(content);
    }

    public static String decryptContent(Context context, String content) throws CipherException {
        if (!com.xiaomi.miui.feedback.sdk.util.DebugUtil.useCrypt) {
            return content;
        }
        // Decryption only succeeds with the key from the same account token that encrypted the
        // content, because the key is re-read from the current token.
        String securityKey = ExtendedAuthToken.parse(AccountUtil.getServiceToken(context, AccountUtil.getFeedbackSid(context))).security;
        AESCoder aesCoder = new AESCoder(securityKey);
        return aesCoder.decrypt(content);
    }

    /**
     * "image" and "video" are JSON strings produced by Gson, not nested JSON arrays, and "log" is
     * a string built by buildLogJson.
     */
    public static JSONObject buildCommentParams(long feedbackId, String jiraKey, String content,
           List<String> imagePaths, List<String> videoPaths, List<String> logUuidPathList) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("feedbackId", feedbackId);
        params.put("jiraKey", jiraKey);
        params.put("comment", content);
        params.put("log", buildLogJson(logUuidPathList));
        params.put("image", SingleGson.getGson().toJson(imagePaths));
        params.put("video", SingleGson.getGson().toJson(videoPaths));
        return params;
    }

    public static JSONObject buildReplyParams(long feedbackId, String replyContent, List<String> imagePaths, List<String> videoPaths, List<String> logUuidPathList) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("feedbackId", feedbackId);
        // The fixed name "User" lets parseServerReply recognise these replies as the user's own.
        params.put("userName", "User");
        params.put("content", replyContent);
        params.put("log", buildLogJson(logUuidPathList));
        params.put("image", SingleGson.getGson().toJson(imagePaths));
        params.put("video", SingleGson.getGson().toJson(videoPaths));
        return params;
    }

    /**
     * Produces a doubly encoded string. For example, the list ["a"] becomes {"log":"[\"a\"]"},
     * which is then stored as a string field.
     */
    private static String buildLogJson(List<String> logList) throws JSONException {
        JSONObject log = new JSONObject();
        log.put("log", SingleGson.getGson().toJson(logList));
        return log.toString();
    }

    public static JSONObject buildSyncParams(Context context, FeedbackSyncItem feedbackSyncItem) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("feedbackId", feedbackSyncItem.getFeedbackId());
        params.put("bugreport_version", com.xiaomi.miui.feedback.submit.util.Utils.getVersionName(context));
        params.put("bugreport_version_code", com.xiaomi.miui.feedback.submit.util.Utils.getVersionCode(context));
        // The jiraKey is sent only for source type 2; other sources send id and app version alone.
        if (feedbackSyncItem.getSourceType() == 2) {
            params.put("jiraKey", feedbackSyncItem.getJiraKey());
        }
        return params;
    }
}
