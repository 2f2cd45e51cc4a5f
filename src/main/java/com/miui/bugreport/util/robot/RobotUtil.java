/*
 * Talks to the customer-service robot. It builds the JSON bodies for asking a question, searching
 * and entering the service, and sends them through RobotHttpUtil with query parameters that
 * describe the user and device. askRobot and enterService pass the raw reply through
 * checkResponse, which returns it only when it looks like a real answer and otherwise returns
 * null; searchAnswer returns the raw reply. Any exception during sending becomes an error JSON
 * with code 30022, so requestAnswer always hands back a string. TEST_MODE is read from flag files
 * once, when the class loads, and also picks the server host in KefuConstants.
 */
package com.miui.bugreport.util.robot;

import android.text.TextUtils;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.model.ChatMessageInfo;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.kefu.model.AskBody;
import com.xiaomi.miui.kefu.model.AskParam;
import com.xiaomi.miui.kefu.model.Parameter;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotUtil {

    /**
     * Fixed when the class initialises: true if either flag file exists in the debug log directory
     * at that moment.
     */
    public static final boolean TEST_MODE = hasTestFlag();

    public static class SendStatus {
    }

    private RobotUtil() {
    }

    /**
     * buildAskUrl sends the question and returns the server's reply. The reply is validated here,
     * so the result is either the answer JSON or null.
     */
    public static String askRobot(ChatMessageInfo askMsgInfo) {
        Log.verbose("RobotUtil", "Starts to ask robot for answer.");
        String askResult = buildAskUrl(askMsgInfo);
        return checkResponse(askResult);
    }

    public static String searchAnswer(String searchText) {
        String postData = buildSearchJson(searchText);
        return sendAskRequest(KefuConstants.KefuUrl.SEARCH_URL, postData);
    }

    /**
     * Each request gets a session id from a Random seeded with the current second, plus the user
     * and device fields set by fillParameter.
     */
    private static String sendAskRequest(String url, String postData) {
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        Random random = new Random(timestamp);
        String sessionId = Long.toString(random.nextLong());
        AskParam askParam = new AskParam(sessionId);
        fillParameter(askParam);
        return requestAnswer(url, askParam, postData);
    }

    public static String buildAskUrl(ChatMessageInfo askMsgInfo) {
        String postData = toAskJson(askMsgInfo);
        return sendAskRequest(KefuConstants.KefuUrl.ASK_URL, postData);
    }

    public static String enterService() {
        Log.debug("RobotUtil", "Enters service.");
        String deviceInfoJson = buildDeviceInfoJson();
        // Sent with no query parameters, only the device JSON as the body.
        String response = requestAnswer(KefuConstants.KefuUrl.ENTER_URL, null, deviceInfoJson);
        return checkResponse(response);
    }

    /**
     * Never throws. A failure while building the map or posting gives an error JSON instead, which
     * checkResponse later rejects because it contains errCode.
     */
    private static String requestAnswer(String url, Parameter parameter, String data) {
        String answer;
        try {
            Map<String, String> params = null;
            if (parameter != null) {
                params = parameter.toMap();
            }
            answer = RobotHttpUtil.postRequest(url, params, data);
        } catch (Exception e) {
            answer = buildErrorResponse(30022, "Failed to read from kefu server.");
            Log.warning("RobotUtil", "Exception when get robot answer", e);
        }
        return answer;
    }

    public static boolean hasTestFlag() {
        return new File(PathUtil.debugLogDir + "/test_flag").exists() ||
                new File(PathUtil.debugLogDir + "/test_robot").exists();
    }

    public static String buildErrorResponse(int errCode, String message) {
        return buildErrorJson(errCode, message);
    }

    public static String buildErrorJson(int errCode, String errMsg) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("errCode", errCode);
        data.put("errMsg", errMsg);
        return new JSONObject(data).toString();
    }

    /**
     * Returns the text only if it parses as a JSON object that has "msgType" and no "errCode".
     * Example: "Error:500" from postRequest fails to parse and gives null; {"errCode":30022,...}
     * also gives null.
     */
    private static String checkResponse(String responseText) {
        if (TextUtils.isEmpty(responseText)) {
            return null;
        }
        int retCode = -1;
        try {
            JSONObject response = new JSONObject(responseText);
            if (response.has("errCode") || !response.has("msgType")) {
                Log.debug("RobotUtil", "Failed to send msg. response=" + responseText);
            } else {
                retCode = 1;
            }
        } catch (JSONException e) {
            Log.verbose("RobotUtil", "Meets unknown server error.", e);
            Log.error("RobotUtil", "Invalid response : " + responseText);
        }
        return retCode == 1 ? responseText : null;
    }

    /**
     * Sets the query fields sent with ask and search requests. Each field is read when the request
     * is made, and the timestamp is in whole seconds.
     */
    private static void fillParameter(Parameter param) {
        param.setSubChannel("robot_feedback");
        param.setFromUserId(getAccountName());
        param.setFromUserType(getChannelName());
        param.setRegion(Locale.getDefault().getCountry());
        param.setTimestamp(Long.toString((System.currentTimeMillis() / 1000)));
        // Uses the time zone's short display name without daylight saving.
        param.setTimeZone(TimeZone.getDefault().getDisplayName(false, 0));
        // Example: language "en" and country "US" give "en_US"; an empty country gives "en_".
        param.setLocale(String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()));
        param.setDeviceInfo(getDeviceTag());
    }

    /**
     * The values are read at call time, so a locale change shows up in the next request.
     */
    public static String buildDeviceInfoJson() {
        HashMap<String, Object> data = new HashMap<>();
        data.put(KefuConstants.DeviceInfo.MODEL_NAME, DebugUtil.model);
        data.put(KefuConstants.DeviceInfo.OS_NAME, "MIUI");
        data.put(KefuConstants.DeviceInfo.OS_VERSION, DebugUtil.miuiVersion);
        data.put(KefuConstants.DeviceInfo.LOCALE, String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()));
        data.put(KefuConstants.DeviceInfo.COUNTRY, Locale.getDefault().getCountry());
        data.put(KefuConstants.DeviceInfo.LANGUAGE, Locale.getDefault().getLanguage());
        return new JSONObject(data).toString();
    }

    public static String getDeviceTag() {
        return DebugUtil.model + "@" + "android";
    }

    public static String getChannelName() {
        String accountName = AccountUtil.getEncryptedUserId(BugreportApp.getApp());
        // A signed-in user (non-empty encrypted id) reports "miliao"; anyone else reports
        // "bugreport".
        return TextUtils.isEmpty(accountName) ? "bugreport" : "miliao";
    }

    public static ChatMessageInfo createMessage(String content, boolean success, long time) {
        ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
        // The id is the absolute hash of a random UUID, stored as a string.
        chatMessageInfo.setMsgId(String.valueOf(Math.abs(UUID.randomUUID().hashCode())));
        chatMessageInfo.setMsgType(1);
        chatMessageInfo.setTime(time);
        chatMessageInfo.setMsgContent(content);

        // Status 0 marks success and -2 marks failure.
        chatMessageInfo.setMsgStatus(success ? 0 : -2);
        return chatMessageInfo;
    }

    /**
     * Falls back to the default robot account when the message or its user info is null.
     */
    public static String resolveUserAccount(ChatMessageInfo msgInfo) {
        String userAccount = "v001@CloudRobot";
        if (msgInfo != null && msgInfo.getUserInfo() != null) {
            userAccount = msgInfo.getUserInfo().getUserAccount();
        }
        return userAccount;
    }

    public static String getAccountName() {
        String accountName = AccountUtil.getEncryptedUserId(BugreportApp.getApp());
        // Uses the same account lookup as getChannelName, with a fixed placeholder when no one is
        // signed in.
        return TextUtils.isEmpty(accountName) ? "app@bugreport" : accountName;
    }

    public static String toAskJson(ChatMessageInfo chatMessageInfo) {
        AskBody askBody = buildAskBody(chatMessageInfo);
        return new JSONObject(askBody.toMap()).toString();
    }

    /**
     * Needs a non-null message, because it reads the message's content and id. The target account
     * comes from resolveUserAccount.
     */
    public static AskBody buildAskBody(ChatMessageInfo chatMessageInfo) {
        AskBody askBody = new AskBody();
        askBody.setToUserName(resolveUserAccount(chatMessageInfo));
        askBody.setFromUserName(getAccountName());
        askBody.setCreateTime(System.currentTimeMillis());
        askBody.setMsgType("text");
        askBody.setContent(chatMessageInfo.getMsgContent());
        askBody.setMsgId(chatMessageInfo.getMsgId());
        return askBody;
    }

    public static AskBody buildSearchBody(String searchText) {
        AskBody askBody = new AskBody();
        // Passing null always selects the default robot account.
        askBody.setToUserName(resolveUserAccount(null));
        askBody.setFromUserName(getAccountName());
        askBody.setCreateTime(System.currentTimeMillis());
        askBody.setMsgType("search");
        askBody.setContent(searchText);
        askBody.setMsgId(String.valueOf(Math.abs(UUID.randomUUID().hashCode())));
        return askBody;
    }

    public static String buildSearchJson(String searchText) {
        AskBody askBody = buildSearchBody(searchText);
        JSONObject searchJson = new JSONObject(askBody.toMap());
        try {
            JSONObject feedBackJson = new JSONObject();
            feedBackJson.put("searchType", "b2c");
            // "extra" holds the search-type object as a string rather than a nested object, so it
            // goes out as escaped JSON text. If the put fails, the error is logged and the body is
            // sent without "extra".
            searchJson.put("extra", feedBackJson.toString());
        } catch (JSONException e) {
            Log.warning("RobotUtil", "Set json search type error.", e);
        }

        return searchJson.toString();
    }
}
