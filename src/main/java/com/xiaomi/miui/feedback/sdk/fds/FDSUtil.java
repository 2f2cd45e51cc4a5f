/*
 * Uploads a local file through presigned URLs and returns a download URL for it. uploadFile gives
 * the name a random suffix and builds one request object from the static flags. It then asks the
 * feedback server for an upload URL, PUTs the file through FDSFileUtil, sets an expiration on the
 * same request and asks for a download URL. Both URL calls post the request as JSON and pass the
 * reply through parseUrlResponse. uploadFile turns any missing URL or empty upload reply into an
 * IOException.
 */
package com.xiaomi.miui.feedback.sdk.fds;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.xiaomi.feedback.common.model.FeedbackServerResult;
import com.xiaomi.miui.feedback.sdk.model.FDSPresignedUrlRequest;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.PrivacyUtil;
import com.xiaomi.miui.feedback.sdk.util.RegionUtil;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FDSUtil {
    private static final String TAG = "FDSUtil";

    private static final String FDS_BUCKET_NAME_OF_FEEDBACK = "feedback";
    /**
     * Ninety days in milliseconds: 90 × 24 × 60 × 60 × 1000 = 7,776,000,000, which exceeds the int
     * range and so needs the long literal.
     */
    private static final long FDS_DEFAULT_DOWNLOAD_EXPIRATION = 90L * 24 * 60 * 60 * 1000;
    private static final String FDS_FEEDBACK_ACCESS_KEY = "YOUR_FDS_ACCESS_KEY";
    private static final long DEBUG_MIID = 12345678L;

    private static final String FDS_STS_URL_UPLOAD = "/feedback/api/v2/fds/getUploadUrl";
    private static final String FDS_STS_URL_DOWNLOAD = "/feedback/api/v2/fds/getDownloadUrl";

    /**
     * These three flags start from the debug config and are copied into each new request by
     * buildUrlRequest. Changing them affects only uploads started afterwards.
     */
    public static boolean useHttps = DebugUtil.useHttps;

    public static boolean usePassport = DebugUtil.usePassport;


    public static boolean useCrypt = DebugUtil.useCrypt;

    /**
     * For location "/data/logs" and fileName "trace.zip", the file read is "/data/logs/trace.zip"
     * and the object name looks like "trace-Ab3kZ9qLmX.zip". An IOException is thrown when any
     * step yields nothing, and an AuthenticatorException when the upload is unauthorized.
     */
    public static String uploadFile(Context context, String location, String fileName) throws AuthenticatorException, IOException {
        String filePath = String.format("%s/%s", location, fileName);
        String cloudFileName = appendRandomSuffix(fileName);
        Log.debug(TAG, "Upload file=" + filePath + " object name=" + cloudFileName);
        FDSPresignedUrlRequest urlRequest = buildUrlRequest(context, cloudFileName);
        String url = fetchUploadUrl(context, urlRequest);
        // Appending an empty string turns a null url into the text "null", so the log call always
        // gets a string; the empty check comes only after logging.
        Log.info(TAG, "Gen File upload url. url=" + PrivacyUtil.maskSensitive(url + ""));
        if (TextUtils.isEmpty(url)) {
            Log.warning(TAG, "Failed to gen upload url. fileName=" + fileName);
            throw new IOException("Failed to gen upload url.");
        }
        try {
            String uploadResult = FDSFileUtil.uploadFile(filePath, url);
            if (TextUtils.isEmpty(uploadResult)) {
                Log.warning(TAG, "Failed to upload file. file=" + fileName);
                throw new IOException("Failed to upload file.");
            }
        } catch (AuthenticatorException e) {
            Log.warning(TAG, "MiAccount not ok.", e);
            throw e;
        } catch (OutOfMemoryError e) {
            System.gc();
            Log.warning(TAG, "OutOfMemoryError when upload file.", e);
            throw e;
        }
        // The request was already serialized for the upload-url call, so this expiration reaches
        // only the download-url request.
        urlRequest.setExpiration(FDS_DEFAULT_DOWNLOAD_EXPIRATION);
        String downloadUrl = fetchDownloadUrl(context, urlRequest);
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.warning(TAG, "Failed to get download url. file=" + fileName);
            throw new IOException("Failed to get download url.");
        }
        Log.debug(TAG, "Upload file success.");
        return downloadUrl;
    }

    /**
     * An IOException from the server call propagates, while any unusable reply surfaces as null
     * from parseUrlResponse.
     */
    public static String fetchUploadUrl(Context context, FDSPresignedUrlRequest request) throws IOException {
        String result = requestUploadUrl(context, request);
        return parseUrlResponse(result, "upload url");
    }


    /**
     * The whole request travels as JSON under one parameter, and the passport and encryption
     * choices follow the flags that buildUrlRequest copied into it.
     */
    public static String requestDownloadUrl(Context context, FDSPresignedUrlRequest fdsUrlRequest) throws IOException {
        String baseUrl = FDS_STS_URL_DOWNLOAD;
        String requestUrl = UriUtil.buildUrl(baseUrl);
        Log.info( TAG, "request download url. requestUrl=" + PrivacyUtil.maskSensitive(requestUrl + ""));
        Map<String, String> params = buildRequestParams(fdsUrlRequest);
        return FeedbackProtocolUtil.postRequest(context, requestUrl, params, AccountUtil.getFeedbackSid(context), fdsUrlRequest.isUsePassport(),
                fdsUrlRequest.isUseCrypt(), true);
    }

    /**
     * Each call builds a fresh request that captures the static flags and the current region
     * result at that moment.
     */
    private static FDSPresignedUrlRequest buildUrlRequest(Context context, String objectName) {
        FDSPresignedUrlRequest fdsUrlRequest = new FDSPresignedUrlRequest();
        fdsUrlRequest.setUseHttps(useHttps);
        fdsUrlRequest.setUsePassport(usePassport);
        fdsUrlRequest.setUseCrypt(useCrypt);
        fdsUrlRequest.setService(FDS_BUCKET_NAME_OF_FEEDBACK);
        fdsUrlRequest.setAccessKey(FDS_FEEDBACK_ACCESS_KEY);
        fdsUrlRequest.setObjectName(objectName);
        fdsUrlRequest.setDebugMiId(DEBUG_MIID);
        fdsUrlRequest.setGlobal(RegionUtil.isInternational());
        return fdsUrlRequest;
    }

    /**
     * Differs from requestDownloadUrl only in the endpoint path and returns the raw reply text for
     * fetchUploadUrl to parse.
     */
    public static String requestUploadUrl(Context context, FDSPresignedUrlRequest fdsUrlRequest) throws IOException {
        String baseUrl = FDS_STS_URL_UPLOAD;
        String requestUrl = UriUtil.buildUrl(baseUrl);
        Log.info(TAG, "Request upload url. requestUrl=" + PrivacyUtil.maskSensitive(requestUrl + ""));
        Map<String, String> params = buildRequestParams(fdsUrlRequest);

        return FeedbackProtocolUtil.postRequest(context, requestUrl, params, AccountUtil.getFeedbackSid(context), fdsUrlRequest.isUsePassport(),
                fdsUrlRequest.isUseCrypt(), true);
    }

    /**
     * Serializes with the shared Gson instance at call time, so the single "request" entry
     * reflects the request's state when this runs.
     */
    private static Map<String, String> buildRequestParams(FDSPresignedUrlRequest fdsUrlRequest) {
        Map<String, String> params = new HashMap<>();
        Object request = fdsUrlRequest;
        params.put("request", SingleGson.getGson().toJson(request));
        return params;
    }

    public static String fetchDownloadUrl(Context context, FDSPresignedUrlRequest request) throws IOException {
        String result = requestDownloadUrl(context, request);
        return parseUrlResponse(result, "download url");
    }

    /**
     * Checks in order for an empty reply, JSON that fails to parse or parses to null, a result not
     * marked successful, and content that is not a String. Each of these returns null after a
     * warning.
     */
    private static String parseUrlResponse(String urlResponse, String urlType) {
        Log.info( TAG, "parse " + urlType + ". response=" + PrivacyUtil.maskSensitive(urlResponse));
        if (TextUtils.isEmpty(urlResponse)) {
            Log.warning( TAG, "Empty response to get " + urlType);
            return null;
        }
        FeedbackServerResult result = null;
        try {
            result = SingleGson.getGson().fromJson(urlResponse, FeedbackServerResult.class);
        } catch (JsonParseException e) {
            Log.warning( TAG, "Malformed " + urlType + " response.", e);
        }
        if (result == null) {
            Log.warning( TAG, "Failed to parse " + urlType + " response. response=" + urlResponse);
            return null;
        }
        if (!result.isSuccess()) {
            Log.warning( TAG, "Failed to get " + urlType + ". response=" + urlResponse);
            return null;
        }
        // Non-String content throws ClassCastException on the cast, which the catch turns into
        // null; null content passes the cast and is returned as null.
        try {
            return (String) result.getContent();
        } catch (Exception e) {
            Log.warning( TAG, "Not a valid url string. content=" + result.getContent(), e);
            return null;
        }
    }

    /**
     * Inserts a dash and ten random characters before the last dot, so "a.tar.gz" becomes
     * "a.tar-<10 chars>.gz". A name without a dot gets the suffix at its end, and ".env" becomes
     * "-<10 chars>.env" because its dot is at index 0.
     */
    public static String appendRandomSuffix(String fileName) {
        int dotIndexNow = fileName.lastIndexOf(".");
        StringBuilder stringBuilder = new StringBuilder(64);
        if (dotIndexNow != -1) {
            stringBuilder.append(fileName.substring(0, dotIndexNow));
            stringBuilder.append("-");
            stringBuilder.append(randomString(10));
            stringBuilder.append(fileName.substring(dotIndexNow));
        } else {
            stringBuilder.append(fileName);
            stringBuilder.append("-");
            stringBuilder.append(randomString(10));
        }
        return stringBuilder.toString();
    }

    /**
     * Sixty-two letters and digits, so a ten-character suffix has 62^10 possible values.
     */
    private static final String TEXT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * A new Random is created on each call, and a length of zero or less returns an empty string.
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(TEXT.length());
            sb.append(TEXT.charAt(index));
        }
        return sb.toString();
    }
}
