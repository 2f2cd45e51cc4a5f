/*
 * Builds what a request to the feedback server needs: the account cookies for a service id, turned
 * into a Cookie header, plus URL encoding of parameters and TLS setup on the connection.
 * getCookies feeds buildHeaders through joinMap, and configureConnection applies setupHttps.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Cookies, headers and connection setup shared by the feedback server requests.
 */
public class FeedbackHttpUtil {

    /** The account's cookies for the service: its user id and the service token of the sid. */
    public static Map<String, String> getCookies(String sid, Context context) {
        Map<String, String> cookies = new HashMap<>();
        String userId = AccountUtil.getAccountName(context);
        // The user id cookie is left out when no account name is available, so a signed-out device
        // sends only what the token gives, possibly nothing.
        if (!TextUtils.isEmpty(userId)) {
            cookies.put("userId", userId);
        }
        ExtendedAuthToken token = ExtendedAuthToken.parse(AccountUtil.getServiceToken(context, sid));
        // A token that does not parse adds no serviceToken cookie.
        if (token != null) {
            cookies.put("serviceToken", token.authToken);
        }
        return cookies;
    }

    public static Map<String, String> buildHeaders(String sid, Context context) {
        Map<String, String> headers = new HashMap<>();
        // Cookies are joined as "name=value; name=value", in HashMap iteration order, which is not
        // fixed. With no cookies the Cookie header is still present but empty.
        headers.put("Cookie", joinMap(getCookies(sid, context), "; "));
        return headers;
    }

    public static void configureConnection(HttpURLConnection connection) throws KeyManagementException, NoSuchAlgorithmException {
        setupHttps(connection);
    }

    public static void setupHttps(HttpURLConnection connection) throws KeyManagementException, NoSuchAlgorithmException {
        if (connection instanceof HttpsURLConnection) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults. Plain http connections are left unchanged.
            sslContext.init(null, null, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    public static Map<String, String> encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        Map<String, String> encoded = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is encoded as an empty string. URLEncoder uses form encoding, so "a
            // b&c" becomes "a+b%26c".
            String value = entry.getValue() == null ? "" : entry.getValue();
            encoded.put(URLEncoder.encode(entry.getKey(), "UTF-8"), URLEncoder.encode(value, "UTF-8"));
        }
        return encoded;
    }

    public static String joinMap(Map<String, String> map, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes only between entries: {a=1, b=2} with "&" gives "a=1&b=2", in map
            // order. Keys and values are not encoded here, and a null value prints as "null".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
