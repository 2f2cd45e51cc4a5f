/*
 * Sends a POST to the robot server and returns the response body as a string. postRequest adds
 * query parameters through buildUrl, opens a configured connection with openPostConnection, writes
 * the UTF-8 body and reads the reply; joinParams formats cookies for the connection. A non-success
 * status code becomes a plain "Error:<code>" string rather than an exception. Connection and I/O
 * failures are thrown to the caller.
 */
package com.miui.bugreport.util.robot;

import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Closeables;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class RobotHttpUtil {

    public static String postRequest(String originUrl, Map<String, String> params, String postData) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String url = originUrl;
        // With null or empty params the URL is used unchanged.
        if (params != null && !params.isEmpty()) {
            url = buildUrl(originUrl, params);
        }
        HttpURLConnection conn = openPostConnection(url, null, "text/html;charset=UTF-8");
        // A null or empty body writes nothing, but the request still goes out as a POST.
        if (!TextUtils.isEmpty(postData)) {
            OutputStream out = conn.getOutputStream();
            BufferedOutputStream bufOut = new BufferedOutputStream(out);
            try {
                bufOut.write(postData.getBytes(StandardCharsets.UTF_8));
            } finally {
                Closeables.close(bufOut);
            }
        }
        int httpCode = conn.getResponseCode();
        String response;
        // Only 200 and 302 count as success. Because redirects are not followed, the body of a 302
        // is read as the answer.
        if (httpCode != HttpURLConnection.HTTP_OK && httpCode != HttpURLConnection.HTTP_MOVED_TEMP) {
            response = "Error:" + httpCode;
            Log.error("RobotHttpUtil", "doPost code=" + httpCode);
        } else {
            StringBuilder responseBuilder = new StringBuilder();
            // The body is decoded with the platform default charset. Lines are joined with no
            // separator, so line breaks in the body are dropped.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 1024);
            try {
                String bufStr;
                while ((bufStr = rd.readLine()) != null) {
                    responseBuilder.append(bufStr);
                }
            } finally {
                Closeables.close(rd);
            }
            response = responseBuilder.toString();
        }
        return response;
    }

    /**
     * Returns a connection that is already connected, so headers, method and the input/output
     * flags must all be set before the final connect. The caller then writes the body and reads
     * the status.
     */
    public static HttpURLConnection openPostConnection(String url, Map<String, String> cookies, String contentType) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // A TLS context started with null managers uses the system's default trust and key
        // managers. It is applied only when the URL is HTTPS.
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, null);

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        if(urlConnection instanceof HttpsURLConnection){
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
        }
        urlConnection.setInstanceFollowRedirects(false);
        // Connecting and reading are each limited to 10 seconds; a slower server fails with an
        // IOException.
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);
        urlConnection.setUseCaches(false);
        if (!TextUtils.isEmpty(contentType))
            urlConnection.setRequestProperty("Content-Type", contentType);
        if (cookies != null) {
            // Cookies are sent as "k1=v1; k2=v2" in the map's iteration order.
            urlConnection.setRequestProperty("Cookie", joinParams(cookies, "; "));
        }
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.connect();
        return urlConnection;
    }

    /**
     * Throws NullPointerException on a null origin. Each entry is appended as an encoded query
     * parameter, and any query already in the origin is kept. Example: "/a?x=1" with {y: "b c"}
     * gives "/a?x=1&y=b%20c".
     */
    public static String buildUrl(String origin, Map<String, String> params) {
        if (origin == null) {
            throw new NullPointerException("origin is not allowed null");
        }
        Uri.Builder uriBuilder = Uri.parse(origin).buildUpon();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return uriBuilder.build().toString();
    }

    /**
     * Returns null for a null map and "" for an empty one. Keys and values are written as they
     * are, without encoding, and a null value becomes "null". Example: {a:1, b:2} with "; " gives
     * "a=1; b=2".
     */
    public static String joinParams(Map<String, String> params, String delimiter) {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> entry : set) {
            if (i > 0) {
                sb.append(delimiter);
            }
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append("=");
            sb.append(value);
            i++;
        }
        return sb.toString();
    }

}
