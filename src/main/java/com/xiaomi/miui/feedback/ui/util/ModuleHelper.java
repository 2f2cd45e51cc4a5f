/*
 * Builds the data behind the feedback app's module and app lists. It decides which installed
 * packages count as built-in, using either the system flag or a server-supplied system app list.
 * It loads that list and the per-app tags from the feedback server, keeps them in shared
 * preferences with a staleness check, and turns server app entries into AppInfo objects matched
 * against installed packages. Server calls share one pipeline: parameters are filled in,
 * Base64-encoded and signed, sent as an HTTP GET, and the response is Base64-decoded into JSON
 * whose "result" of 1 means success. getSystemApps must run before isBuiltInApp or
 * getThirdAppLabels can see the server list, because it fills the shared static cache.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.PrivacyUtil;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.submit.util.EncryptUtil;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.aspectj.TraceTime;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.model.AppTagAndRecommendInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleHelper {
    private static final String TAG = "ModuleHelper";

    /**
     * Written only by getSystemApps and read by isInSystemAppList; while it is null or empty, only
     * packages with FLAG_SYSTEM count as built-in.
     */
    private static JSONArray cachedSystemApps;
    /**
     * getSystemAppPackages returns this array itself, so a caller that writes into the result
     * changes it for every later caller.
     */
    private static final String[] systemAppPackages = new String[]{
            "com.android.bluetooth",
            "com.android.quicksearchbox",
            "com.miui.gallery",
            "com.miui.player",
            "com.android.thememanager",
            "com.android.settings",
            "com.xiaomi.market",
            "com.miui.securitycenter",
            "com.android.phone",
            "com.android.contacts",
            "com.android.browser",
            "com.mi.globalbrowser",
            "com.android.mms",
            "com.android.calendar",
            "com.miui.weather2",
            "com.miui.notes",
            "com.xiaomi.gamecenter",
            "com.android.fileexplorer",
            "com.mi.android.globalFileexplorer",
            "com.miui.yellowpage",
            "com.xiaomi.payment",
            "com.miui.compass",
            "com.xiaomi.xmsf",
            "com.android.providers.downloads",
            "com.android.updater",
            "com.android.deskclock",
            "com.android.soundrecorder",
            "com.miui.fmradio",
            "com.android.calculator2",
            "com.miui.calculator",
            "com.miui.voiceassist",
            "com.android.systemui",
            "com.miui.screenlock",
            "com.android.keyguard",
            "com.xiaomi.account",
            "com.miui.cloudservice",
            "com.miui.video",
            "com.android.email",
            "com.xiaomi.o2o",
            "com.miui.bugreport",
            "com.miui.voip",
            "com.miui.home",
            "com.miui.virtualsim",
            "com.xiaomi.jr",
            "com.mipay.wallet",
            "com.miui.livetalk",
            "com.miui.cleanmaster",
            "com.xiaomi.midrop"
    };

    private static final String PRODUCT_THIRDPARTY_PKG = "com.miui.device.thirdparty";

    /**
     * Counts the entries of the lazily filled module map, so the result is 11 on every call.
     */
    public static int getModuleCount() {
        return getModuleNameResIds().size();
    }

    public static String[] getSystemAppPackages() {
        return systemAppPackages;
    }

    /**
     * A new map is built on each call. Some packages share an id: both browsers map to 111, both
     * calculators to 127, and screenlock and keyguard to 130. Several packages in
     * systemAppPackages, such as com.android.phone or com.xiaomi.xmsf, have no entry, so get
     * returns null for them.
     */
    public static HashMap<String,Integer> getPackageIdMap() {
        HashMap<String,Integer> map = new HashMap<String,Integer>();
        map.put("com.android.bluetooth", 100);
        map.put("com.miui.gallery", 103);
        map.put("com.miui.player", 104);
        map.put("com.android.thememanager", 105);
        map.put("com.android.settings", 106);
        map.put("com.xiaomi.market", 107);
        map.put("com.miui.securitycenter", 108);
        map.put("com.android.contacts", 110);
        map.put("com.android.browser", 111);
        map.put("com.mi.globalbrowser", 111);
        map.put("com.android.mms", 112);
        map.put("com.android.calendar", 113);
        map.put("com.miui.weather2", 114);
        map.put("com.miui.notes", 115);
        map.put("com.xiaomi.gamecenter", 116);
        map.put("com.android.fileexplorer", 117);
        map.put("com.mi.android.globalFileexplorer", 216);
        map.put("com.miui.yellowpage", 118);
        map.put("com.miui.compass", 120);
        map.put("com.android.providers.downloads", 122);
        map.put("com.android.updater", 123);
        map.put("com.android.deskclock", 124);
        map.put("com.android.soundrecorder", 125);
        map.put("com.miui.fmradio", 126);
        map.put("com.android.calculator2", 127);
        map.put("com.miui.calculator", 127);
        map.put("com.miui.voiceassist", 128);
        map.put("com.android.systemui", 129);
        map.put("com.miui.screenlock", 130);
        map.put("com.android.keyguard", 130);
        map.put("com.xiaomi.account", 131);
        map.put("com.miui.cloudservice", 132);
        map.put("com.miui.video", 133);
        map.put("com.android.email", 134);
        map.put("com.xiaomi.o2o", 135);
        map.put("com.miui.bugreport", 136);
        map.put("com.miui.voip", 140);
        map.put("com.miui.home", 141);
        map.put("com.miui.virtualsim", 142);
        map.put("com.xiaomi.jr", 143);
        map.put("com.mipay.wallet", 144);
        map.put("com.miui.livetalk", 145);
        map.put("com.miui.cleanmaster",146);
        map.put("com.xiaomi.midrop",147);
        return map;
    }

    @TraceTime
    public static List<String> getThirdAppLabels(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        List<String> thirdAppsNames = new ArrayList<String>();
        for (PackageInfo app : apps) {
            if (!isBuiltInApp(app)) {
                thirdAppsNames.add(app.applicationInfo.loadLabel(pm).toString().toLowerCase());
            }
        }
        return thirdAppsNames;
    }


    /**
     * True when either check matches; the list check is skipped when the flag already says system.
     */
    public static boolean isBuiltInApp(PackageInfo packageInfo) {
        return isSystemApp(packageInfo)
                || isInSystemAppList(packageInfo.packageName);
    }

    public static boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * A package matches on an exact "packageName" or when it appears anywhere inside the
     * "slaveModuleInfo" text. That second test is a substring test, so "com.miui.video" would also
     * match inside "com.miui.videoplayer". An entry that is not a JSONObject is logged and
     * skipped, so one bad entry does not stop the scan.
     */
    private static boolean isInSystemAppList(String packageName) {
        if (cachedSystemApps != null && cachedSystemApps.length() != 0) {
            for (int j = 0; j < cachedSystemApps.length(); j++) {
                try {
                    JSONObject jsonObject = cachedSystemApps.getJSONObject(j);

                    String name = jsonObject.optString("packageName");
                    if (packageName.equals(name)) {
                        return true;
                    }
                    String slave = jsonObject.optString("slaveModuleInfo");
                    if (slave.contains(packageName)) {
                        return true;
                    }
                } catch (JSONException e) {
                    Log.warning(TAG, "getJSONObject error :", e);
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Only 500 to 505 are treated as server errors; other codes, including 4xx, reach
     * getInputStream in httpGet.
     */
    private static boolean isServerErrorCode(int code) {
        return (code == 500)||(code == 501)||(code == 502)||(code == 503)||(code == 504)||(code == 505);
    }

    /**
     * Loads the system apps from the server, falling back to the cached or default list,
     * and remembers the result for {@link #isBuiltInApp(PackageInfo)}.
     */
    @TraceTime
    public static JSONArray getSystemApps(Context context) {
        // Returns null when offline, when the stored list is still fresh, or when the request
        // failed; the stored list is used in each of those cases.
        JSONArray jsonArray = getSystemAppsFromServer(context);
        if (jsonArray == null) {
            jsonArray = getSystemAppsFromCache(context);
        }
        // Assigned even when the result is null, which makes isBuiltInApp fall back to the system
        // flag alone.
        cachedSystemApps = jsonArray;
        return jsonArray;
    }

    @TraceTime
    public static JSONArray getSystemAppsFromCache(Context context) {
        JSONArray jsonArray = null;
        try {
            // When nothing is stored, the string resource module_default_json is used instead, so
            // the result is null only if the chosen string is empty or does not parse.
            String jsonString = SharedPreferencesUtil.getString(context, "systemApp", "systemAppJson", context.getString(R.string.module_default_json));
            if (!TextUtils.isEmpty(jsonString)) {
                jsonArray = new JSONArray(jsonString);
            }
        } catch (JSONException e) {
            Log.warning(TAG, "getSystemAppsFromCache Json array created failed", e);
        }
        return jsonArray;
    }

    @TraceTime
    public static JSONArray getSystemAppsFromServer(Context context) {
        JSONArray jsonArray = null;
        JSONObject data = new JSONObject();
        // No request is made while the stored list is younger than
        // Globals.AppTagInfo.appTagTimeoutMillis and present, so the method then returns null.
        if (NetworkUtil.isNetworkAvailable(context) && shouldRefreshSystemApps(context)) {

            try {
                jsonArray = requestJsonArray(context, data, UriUtil.buildUrl("/feedback/api/getsystemappv2"),
                        2, "/feedback/api/getsystemappv2");
                // An empty array, which requestJsonArray returns when "result" is not 1, is not
                // stored. It is still returned non-null, so getSystemApps keeps it and does not
                // read the stored list.
                if (jsonArray != null && jsonArray.length()!=0) {
                    SharedPreferencesUtil.putString(context, "systemApp", "systemAppJson", jsonArray.toString());
                    SharedPreferencesUtil.putLong(context, "systemApp", "systemAppLastLoadTime", System.currentTimeMillis());
                }
            } catch (Exception e) {
                Log.warning(TAG, "Exception when getSystemAppsFromServer", e);
            }
        }
        return jsonArray;
    }

    /**
     * With no recorded load time the default of 0 makes the elapsed time the full epoch time,
     * which exceeds the timeout, so a first run always refreshes.
     */
    private static boolean shouldRefreshSystemApps(Context context) {
        long systemAppLastLoadTime = SharedPreferencesUtil.getLong(context, "systemApp", "systemAppLastLoadTime", 0);
        boolean isTimeout = System.currentTimeMillis() - systemAppLastLoadTime > Globals.AppTagInfo.appTagTimeoutMillis;
        boolean hasCache = SharedPreferencesUtil.containsPreference(context, "systemApp", "systemAppJson");
        return isTimeout || !hasCache;
    }

    /**
     * Same rule as shouldRefreshSystemApps, but it reads the separate "systemAppTags" preference
     * file and keys.
     */
    private static boolean shouldRefreshSystemAppTags(Context context) {
        long systemAppTagsLastLoadTime = SharedPreferencesUtil.getLong(context, "systemAppTags", "systemAppTagsLastLoadTime", 0);
        boolean isTimeout = System.currentTimeMillis() - systemAppTagsLastLoadTime > Globals.AppTagInfo.appTagTimeoutMillis;
        boolean hasCache = SharedPreferencesUtil.containsPreference(context, "systemAppTags", "systemAppTagsJson");
        return isTimeout || !hasCache;
    }



    /**
     * Filled on the first call and returned directly afterwards; keys 1 to 11 map module ids to
     * string resources.
     */
    public static Map<Integer, Integer> getModuleNameResIds() {
        if (moduleNameResIds.size() == 0) {
            moduleNameResIds.put(1, R.string.module_system);
            moduleNameResIds.put(2, R.string.module_network);
            moduleNameResIds.put(3, R.string.module_medias);
            moduleNameResIds.put(4, R.string.module_communication);
            moduleNameResIds.put(5, R.string.module_tools);
            moduleNameResIds.put(6, R.string.module_desktop);
            moduleNameResIds.put(7, R.string.module_security);
            moduleNameResIds.put(8, R.string.module_data);
            moduleNameResIds.put(9, R.string.module_finance);
            moduleNameResIds.put(10, R.string.module_more);
            moduleNameResIds.put(11, R.string.module_google_apps);
        }
        return moduleNameResIds;
    }

    /**
     * moduleId must be one of the keys 1 to 11; for any other id the null from get cannot be
     * unboxed and the call throws.
     */
    public static String getModuleName(Context context, int moduleId) {
        Map<Integer, Integer> moduleNameResIds = getModuleNameResIds();
        return context.getResources().getString(moduleNameResIds.get(moduleId));
    }


    /**
     * Static field initializers run when the class is initialized, before any static method is
     * called, so the map exists by the time getModuleNameResIds first reads it, even though it is
     * declared below.
     */
    private static final Map<Integer, Integer> moduleNameResIds = new HashMap<Integer, Integer>();

    @TraceTime
    public static JSONObject getSystemAppTagsFromServer(Context context) {
        JSONObject data = null;
        if (NetworkUtil.isNetworkAvailable(context)&&shouldRefreshSystemAppTags(context)) {

            try {
                data = requestJsonObject(context, new JSONObject(), UriUtil.buildUrl("/feedback/api/cascadeAppTag"),
                        2, "/feedback/api/cascadeAppTag");
                if (data != null && data.length()!=0) {
                    SharedPreferencesUtil.putString(context, "systemAppTags", "systemAppTagsJson", data.toString());
                    SharedPreferencesUtil.putLong(context, "systemAppTags", "systemAppTagsLastLoadTime", System.currentTimeMillis());
                }
            } catch (Exception e) {
                Log.warning(TAG, "exception when getJsonFromServer ", e);
            }
        }
        return data;
    }

    /**
     * Reads the stored tag object and takes the array under packageName. A missing key makes
     * getJSONArray throw JSONException, which ends in the empty list, just as a missing or empty
     * cache does.
     */
    public static ArrayList<AppTagAndRecommendInfo> getSystemAppTagsFromCache(Context context, String packageName) {
        String dbJson = SharedPreferencesUtil.getString(context, "systemAppTags", "systemAppTagsJson", null);
        try {
            if (!TextUtils.isEmpty(dbJson)) {
                JSONObject jsonObject = new JSONObject(dbJson);
                JSONArray ids = jsonObject.getJSONArray(packageName);
                ArrayList<AppTagAndRecommendInfo> tagsAndShareds = SingleGson.getGson().fromJson(ids.toString(), new TypeToken<List<AppTagAndRecommendInfo>>() {
                }.getType());
                return tagsAndShareds;
            }
        } catch (JSONException e) {
            Log.warning(TAG, "getSystemAppTagsFromCache JSONException", e);
        }
        return new ArrayList<AppTagAndRecommendInfo>();
    }

    /**
     * True only when the stored tags hold at least one entry for this package.
     */
    public static boolean hasAppTags(Context mContext, String packageName) {
        List<AppTagAndRecommendInfo> list = getSystemAppTagsFromCache(mContext, packageName);
        return !list.isEmpty();
    }

    @TraceTime
    public static JSONArray getRecommendInfos(Context context, String url, String content, String problemType) {
        JSONArray jsonArray = null;
        if (!NetworkUtil.isNetworkAvailable(context)||com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode()) { // network unavailable
            return jsonArray;
        }
        try {
            if (TextUtils.isEmpty(content)) {
                return jsonArray;
            }
            JSONObject data = new JSONObject();
            data.put("content", content);
            data.put("problemType", problemType);
            String response = FeedbackProtocolUtil.postRequest(context, url,
                    FeedbackProtocolUtil.buildRequestParams(context, data), AccountUtil.getFeedbackSid(context),
                    true, true, true);
            if (!TextUtils.isEmpty(response)) {
                JSONObject resultJson = new JSONObject(response);
                int status = resultJson.getInt("result");
                if (status == 1) {
                    jsonArray = resultJson.getJSONArray("content");
                }
            }
        } catch (JSONException e) {
            Log.warning(TAG, "JSONException when getRecommendInfos ", e);
        } catch (IOException e) {
            Log.warning(TAG, "IOException when getRecommendInfos ", e);
        }
        return jsonArray;
    }

    /**
     * Uses no timestamp, so the signature leaves out "tt". A reply whose "result" is not 1 yields
     * an empty array, while a reply with no "result" key throws JSONException to the caller.
     */
    public static JSONArray requestJsonArray(Context context, JSONObject jsonObject, String serverUrl, int version, String uriSuffix) throws IOException, JSONException {
        JSONObject resultJson = requestFeedbackJson(context, jsonObject, serverUrl, version, uriSuffix, false);
        int responseResult = resultJson.getInt("result");
        JSONArray jsonArray = new JSONArray();
        if (responseResult == 1) {
            jsonArray = resultJson.getJSONArray("content");
        }
        return jsonArray;
    }

    /**
     * Same as requestJsonArray, but the request carries and signs a "tt" timestamp, and success
     * returns the "content" object.
     */
    public static JSONObject requestJsonObject(Context context, JSONObject jsonObject, String serverUrl, int version, String uriSuffix) throws IOException, JSONException {
        JSONObject resultJson = requestFeedbackJson(context, jsonObject, serverUrl, version, uriSuffix, true);
        int responseResult = resultJson.getInt("result");
        JSONObject jsonObject1 = new JSONObject();
        if (responseResult == 1) {
            jsonObject1 = resultJson.getJSONObject("content");
        }
        return jsonObject1;
    }



    /**
     * data is changed in place by fillRequestParam before encoding. The response body must be
     * URL-safe Base64 without line wraps holding UTF-8 JSON; anything else throws.
     */
    public static JSONObject requestFeedbackJson(Context context, JSONObject data, String serverUrl, int version, String uriSuffix, boolean isTimeOn) throws IOException, JSONException {
        com.xiaomi.miui.feedback.submit.util.Utils.fillRequestParam(context, data, version);
        String sendUrl = buildRequestParam(data, uriSuffix, isTimeOn, "GET");
        Log.info(TAG, "Url=" + sendUrl);
        // The query string built above is passed as httpGet's data, and the decoded bytes become
        // the JSON text.
        byte[] result = Base64.decode(httpGet(sendUrl, serverUrl, version).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
        String content = new String(result, StandardCharsets.UTF_8);
        Log.info(TAG, "Response is:" + content);
        return new JSONObject(content);
    }

    /**
     * The full URL is serverUrl + "?" + data. Connect and read time out after 10 seconds each. The
     * version parameter is not used here.
     */
    public static String httpGet(String data, String serverUrl, int version) throws IOException {
        String url = null;
        InputStream inputStream = null;
        url = serverUrl + "?" + data;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (isServerErrorCode(code)) {
                // The message is only the status code, for example "503".
                throw new IOException(code + "");
            } else {
                inputStream = conn.getInputStream();
                byte[] buffer = new byte[1024];
                StringBuilder builder = new StringBuilder();
                int len;
                // The body is read in chunks of up to 1024 bytes until read returns -1 at end of
                // stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    builder.append(new String(buffer, 0, len));
                }
                return builder.toString();
            }
        } catch (IOException e) {
            // Each IOException from this block, including the 5xx one above, is rethrown as a new
            // IOException whose message is e.toString() passed through PrivacyUtil.maskIpAddress;
            // the original exception is not attached as its cause.
            throw new IOException(PrivacyUtil.maskIpAddress(e.toString()));
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Returns "" if encoding or signing throws, so the request is then sent with an empty query.
     */
    public static String buildRequestParam(JSONObject params, String uriSuffix, boolean isTimeOn, String requestType) {
        String url = "";
        try {
            String data = params.toString();
            byte[] encodeData = Base64.encode(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
            String encodedSendData = new String(encodeData, StandardCharsets.UTF_8);
            url = buildQueryString(encodedSendData, uriSuffix, isTimeOn, requestType);
        } catch (Exception e) {
            Log.warning(TAG, "Exception when genSendUrlParam", e);
        }

        return url;
    }

    /**
     * For GET with isTimeOn the result looks like
     * "request=<base64>&tt=1700000000000&sid=miui_feedback_sdk&sign=<signature>"; for POST the
     * first key is "data". Any other requestType gets no leading key at all.
     */
    private static String buildQueryString(String encodedSendData, String uriSuffix, boolean isTimeOn, String requestType) {
        long currentTime = System.currentTimeMillis();
        String sign = "";
        StringBuilder builder = new StringBuilder();
        if ("GET".equals(requestType)) {
            builder.append("request");
            builder.append("=");
        } else if ("POST".equals(requestType)) {
            builder.append("data");
            builder.append("=");
        }
        builder.append(encodedSendData);
        if (isTimeOn) {
            // The same currentTime goes into both the signature and the "tt" parameter, so the
            // receiving side can rebuild the signed string from the query.
            sign = signParams(encodedSendData, currentTime, uriSuffix, requestType);
            builder.append("&");
            builder.append("tt");
            builder.append("=");
            builder.append(currentTime);
        } else {
            // Passing 0 makes signParams leave "tt" out, which matches the query that has no "tt"
            // here.
            sign = signParams(encodedSendData, 0, uriSuffix, requestType);
        }
        builder.append("&");
        builder.append("sid");
        builder.append("=");
        builder.append("miui_feedback_sdk");
        builder.append("&");
        builder.append("sign");
        builder.append("=");
        builder.append(sign);
        return builder.toString();
    }

    /**
     * Rebuilds the same key/value set the query string carries, then signs it with the HMAC key
     * held in secretKey. A time of 0 means no "tt" entry.
     */
    public static String signParams(String encodedSendData, long time, String uriSuffix, String requestType) {
        String secretKey = "YOUR_SIGN_SECRET_KEY";
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("sid", "miui_feedback_sdk");
        if (time != 0) {
            dataMap.put("tt", String.valueOf(time));
        }
        if ("GET".equals(requestType)) {
            dataMap.put("request", encodedSendData);
        } else if ("POST".equals(requestType)) {
            dataMap.put("data", encodedSendData);
        }
        return signRequest(requestType, uriSuffix, secretKey, dataMap);
    }


    /**
     * The signed text is requestType, "&", uriSuffix, then "&key=value" for each key in sorted
     * order, skipping "sign". For example:
     * "GET&/feedback/api/getsystemappv2&request=<b64>&sid=miui_feedback_sdk&tt=1700000000000". The
     * text and key go to EncryptUtil.hmacSha1Hex.
     */
    public static String signRequest(String requestType, String uriSuffix, String secretKey, Map<String, String> dataMap) {
        StringBuilder builder = new StringBuilder();
        builder.append(requestType);
        builder.append("&");
        builder.append(uriSuffix);
        String[] array = dataMap.keySet().toArray(new String[dataMap.size()]);
        // Sorting makes the signed text independent of HashMap iteration order; "data", "request",
        // "sid" and "tt" always come out in that order.
        Arrays.sort(array);
        for (String key : array) {
            if (TextUtils.equals(key, "sign")) {
                continue;
            }
            String value = dataMap.get(key).toString();
            builder.append("&");
            builder.append(key);
            builder.append("=");
            builder.append(value);
        }
        return EncryptUtil.hmacSha1Hex(secretKey, builder.toString());
    }

    /**
     * A missing or non-numeric "moduleId" adds 0, while a non-object entry is logged and skipped,
     * so the list can be shorter than the array.
     */
    public static List<Integer> parseModuleIds(JSONArray jsonArray) {
        List<Integer> moduleIds = new ArrayList<Integer>();
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                moduleIds.add(jsonObject.optInt("moduleId"));
            } catch (JSONException e) {
                Log.warning(TAG, "Json error", e);
            }
        }
        return moduleIds;
    }

    /**
     * First removes every entry of allTags whose mTagId equals that of any module tag, then
     * inserts moduleTags at the front in their own order. For example, allTags [1,2,3] and
     * moduleTags [3,5] become [3,5,1,2]. Duplicates inside moduleTags are kept.
     */
    public static void prependTags(List<AppTagAndRecommendInfo> allTags, List<AppTagAndRecommendInfo> moduleTags) {
        for (AppTagAndRecommendInfo module : moduleTags) {
            Iterator<AppTagAndRecommendInfo> iter = allTags.iterator();
            while (iter.hasNext()) {
                AppTagAndRecommendInfo tag = iter.next();
                if (tag.mTagId == module.mTagId) {
                    iter.remove();
                }
            }
        }
        allTags.addAll(0, moduleTags);
    }



    /**
     * add both from apps and app tag labels
     */
    @TraceTime
    public static List<AppInfo> addAppsListData(Context context, JSONArray appJsonList) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

        // Indexes installed packages by name so that each server entry and its slave modules are
        // looked up in one step.
        Map<String, PackageInfo> pkgInfoMapping = new HashMap<String, PackageInfo>();
        for (PackageInfo pkgInfo : packageInfoList) {
            pkgInfoMapping.put(pkgInfo.packageName, pkgInfo);
        }

        List<AppInfo> appsList = new ArrayList<AppInfo>();
        addAppsIntoList(appJsonList, pkgInfoMapping, pm, appsList);
        addTagsIntoTagsSearchGroup(context, appsList);
        return appsList;
    }

    @TraceTime
    public static void addTagsIntoTagsSearchGroup(Context context, List<AppInfo> outApps) {
        try {
            String jsonContent = SharedPreferencesUtil.getString(context, "systemAppTags", "systemAppTagsJson", null);
            if (TextUtils.isEmpty(jsonContent)) {
                return;
            }
            JSONObject appTagsJson = new JSONObject(jsonContent);
            for (AppInfo app : outApps) {
                app.addTagsIntoTagsSearchGroup(appTagsJson.optJSONArray(String.valueOf(app.serverId)));
            }
        } catch (JSONException e) {
            Log.warning(TAG, "JSONException when getSystemAppTags ", e);
        }
    }

    @TraceTime
    private static boolean addAppsIntoList(JSONArray appJsonList, Map<String, PackageInfo> packageInfoMap, PackageManager pm, List<AppInfo> outApps) {
        if (appJsonList == null || appJsonList.length() == 0) {
            return false;
        }
        List<AppInfo> appInfos = parseAppInfos(appJsonList);
        if (appInfos.isEmpty()) {
            return false;
        }
        for (AppInfo inApp : appInfos) {
            PackageInfo pi = packageInfoMap.get(inApp.packageName);
            if (pi != null) {
                // master app
                fillAppInfo(packageInfoMap, inApp, pm);
                outApps.add(inApp);
            } else {
                // find within slave info
                for (AppInfo.ModuleInfo sm : inApp.slaveModuleInfo) {
                    if (packageInfoMap.get(sm.packageName) != null) {
                        inApp.updateModuleInfo(sm);
                        fillAppInfo(packageInfoMap, inApp, pm);
                        outApps.add(inApp);
                        break;
                    }
                }
                // if not installed, add it with the default icon
                if (inApp.showType == 1 &&
                        !outApps.contains(inApp) &&
                        !packageInfoMap.containsKey(inApp.packageName)) {
                    // The platform's default app icon is used because there is no installed
                    // package to load an icon from.
                    inApp.icon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
                    outApps.add(inApp);
                }
            }
        }
        return true;
    }

    // Any malformed entry discards the whole list.
    private static List<AppInfo> parseAppInfos(JSONArray appJsonList) {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        int length = appJsonList.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = appJsonList.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                appInfo.readFromJson(jsonObject);
                appInfos.add(appInfo);
            } catch (JSONException e) {
                Log.warning(TAG, "Json error", e);
                return new ArrayList<AppInfo>();
            }
        }
        return appInfos;
    }

    /**
     * For each server id in orderList, it copies the first app with that serverId, sets categoryId
     * to 20 and order to the id's index, and appends the copy to appsList. The break right after
     * add stops the loop before it reads the changed list again. Ids with no match are skipped.
     * For example, [141,106] adds two copies with order 0 and 1.
     */
    public static void appendOrderedApps(List<AppInfo> appsList, List<Integer> orderList) {
        for (int i = 0; i < orderList.size(); i++) {
            int order = orderList.get(i);
            for (AppInfo app : appsList) {
                if (order != app.serverId) continue;
                AppInfo ordered = new AppInfo(app);
                ordered.categoryId = 20;
                ordered.order = i;
                appsList.add(ordered);
                break;
            }
        }
    }

    /**
     * Sorts a new array by ascending order and leaves appsList unchanged. Arrays.sort on objects
     * is stable, so apps with equal order keep their list order.
     */
    public static AppInfo[] sortAppsByOrder(List<AppInfo> appsList) {
        AppInfo[] result = appsList.toArray(new AppInfo[appsList.size()]);
        Arrays.sort(result, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                return (lhs.order - rhs.order);
            }
        });
        return result;
    }

    /**
     * Compares appSortKey without regard to case. If that comparison throws, for example on a null
     * key, it falls back to a Collator comparison of packageName and then subType.
     */
    public static AppInfo[] sortAppsBySortKey(List<AppInfo> appsList) {
        AppInfo[] result = appsList.toArray(new AppInfo[appsList.size()]);
        Arrays.sort(result, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                try {
                    return lhs.appSortKey.compareToIgnoreCase(rhs.appSortKey);
                } catch (Exception e) {
                    Log.warning(TAG, "package=" + lhs.packageName + "," + rhs.packageName);
                    Collator collator = Collator.getInstance();
                    int packageCompared = collator.compare(lhs.packageName, rhs.packageName);
                    if (packageCompared != 0) {
                        return packageCompared;
                    }
                    return collator.compare(lhs.subType, rhs.subType);
                }
            }
        });
        return result;
    }

    /**
     * Only called for packages present in packagesInfo. A title the server already gave is kept;
     * icon and version always come from the installed package.
     */
    private static void fillAppInfo(Map<String, PackageInfo> packagesInfo, AppInfo app, PackageManager pm) {
        PackageInfo pi = packagesInfo.get(app.packageName);
        if (TextUtils.isEmpty(app.appTitle)) {
            app.appTitle = pi.applicationInfo.loadLabel(pm).toString();
        }
        app.icon = pi.applicationInfo.loadIcon(pm);
        app.versionName = pi.versionName;
        app.versionCode = pi.versionCode;
    }

    /**
     * True only for the exact package name held in PRODUCT_THIRDPARTY_PKG.
     */
    public static boolean isDeviceThirdpartyPackage(String packageName) {
        return PRODUCT_THIRDPARTY_PKG.equals(packageName);
    }

}
