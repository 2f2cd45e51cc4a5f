/*
 * Sends form-encoded POST requests to the feedback server and returns the response body as a
 * string, or null on several failures. postRequest gathers the inputs: cookies when logged in, and
 * a service token as the encryption key when both login and encrypt are set. It then hands off to
 * communicateWithFeedbackServer, which does the HTTP exchange, encrypting params and decrypting
 * the reply when it has a key. An HTTP 401 comes back as AuthenticatorException, and postRequest
 * answers it by invalidating the cached token and retrying at most once. buildRequestParams wraps
 * a JSON payload into the params map these calls expect.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.utils.AESCoder;
import com.xiaomi.accountsdk.utils.CryptCoder;
import com.xiaomi.accountsdk.utils.IOUtils;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackProtocolUtil {

    /**
     * post request to host
     *
     * @param context  context
     * @param url      url
     * @param params   params
     * @param identity identity
     * @param login    login status
     * @param encrypt  whether encrypt or not
     * @param retry    whether retry or not
     * @return string of response, null on failure
     * @throws IOException exception of IO
     */
    public static String postRequest(Context context, String url, Map<String, String> params, String identity, boolean login,
                           boolean encrypt, boolean retry) throws IOException {
        // Stays null when not logged in, so no Cookie header is sent.
        Map<String, String> cookies = null;

        if (login) {
            cookies = FeedbackHttpUtil.getCookies(identity, context);
        }

        String securityStr = null;
        // Encryption needs login as well: with encrypt set but login false, securityStr stays null
        // and the request goes out unencrypted.
        if (login && encrypt) {
            securityStr = AccountUtil.getServiceTokenRetry(context, identity, true);
            // Without a key an encrypted request cannot be built, so the call gives up before any
            // network traffic.
            if (TextUtils.isEmpty(securityStr)) {
                Log.warning("FeedbackProtocolUtil", "Failed to get service token or security");
                return null;
            }
        }

        String responseText;
        try {
            responseText = FeedbackProtocolUtil.communicateWithFeedbackServer(url, cookies, params, securityStr);
        } catch (AuthenticatorException e) {
            // invalidate the cached auth token, then retry once if allowed
            String accountName = AccountUtil.getServiceToken(context, identity);
            MiAccountManager.get(context).invalidateAuthToken("com.xiaomi", accountName);
            if (retry) {
                // in calls recursively, retry is false when call out-recursively
                // so that the call won't be recursive infinitely
                return FeedbackProtocolUtil.postRequest(context, url, params, identity, login, encrypt, false);
            } else {
                // Callers see the same null here as for other failures, so they cannot tell an
                // auth failure from, say, an unsupported status code.
                return null;
            }
        }

        // May still be null, because communicateWithFeedbackServer returns null for unhandled
        // status codes and swallowed exceptions.
        return responseText;
    }

    public static String communicateWithFeedbackServer(String url, Map<String, String> cookies, Map<String, String> params, String
            serviceSecurity) throws AuthenticatorException, IOException {
        Log.info("FeedbackProtocolUtil", "Start communicateWithFeedbackServer. url=" + url);

        // Whether to encrypt depends only on whether a non-empty key was passed; the same key
        // builds the AESCoder that later decrypts the reply.
        boolean encrypt = !TextUtils.isEmpty(serviceSecurity);
        CryptCoder security = encrypt ? new AESCoder(serviceSecurity) : null;

        HttpURLConnection connection = null;

        try {
            if (encrypt) {
                // The caller's params are replaced by the output of SecureRequest.encryptParams
                // before the connection is opened, so only that output is sent.
                params = SecureRequest.encryptParams("POST", url, params, serviceSecurity, security);
            }

            connection = (HttpURLConnection) new URL(url).openConnection();

            // configure connection, FollowRedirects, Timeout, UseCaches, Headers and Cookies
            FeedbackHttpUtil.configureConnection(connection);
            // These settings run after configureConnection, so they take precedence over anything
            // it set for the same properties; with redirects off, a 302 is handled directly below.
            connection.setInstanceFollowRedirects(false);
            // Connect and read limits are 30000 ms each.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookies != null) {
                connection.setRequestProperty("Cookie", FeedbackHttpUtil.joinMap(cookies, "; "));
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            connection.connect();

            // A null or empty map sends the POST with no body at all.
            if (params != null && !params.isEmpty()) {
                // Produces "k1=v1&k2=v2" from the encoded params, written as UTF-8 bytes.
                String postParams = FeedbackHttpUtil.joinMap(FeedbackHttpUtil.encodeParams(params), "&");
                OutputStream rawOutputStream = connection.getOutputStream();
                BufferedOutputStream out = new BufferedOutputStream(rawOutputStream);
                try {
                    out.write(postParams.getBytes("UTF-8"));
                } finally {
                    // The body stream is closed before getResponseCode, so the request is complete
                    // when the status is read.
                    IOUtils.closeQuietly(out);
                }
            }

            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Log.error("FeedbackProtocolUtil", "Unauthorized to communicate with server.");
                // Thrown instead of returning null so that postRequest can invalidate the token
                // and retry; for example, a 401 on the first try triggers one more call with retry
                // set to false.
                throw new AuthenticatorException("Unauthorized http.");
            } else if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1024);
                try {
                    String line = null;
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators before decryption.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    IOUtils.closeQuietly(reader);
                }

                String response = sb.toString();
                if (encrypt) {
                    response = security.decrypt(response);
                }
                if (TextUtils.isEmpty(response)) {
                    Log.warning("FeedbackProtocolUtil", "Empty response. url=" + url);
                    return response;
                }

                Log.info("FeedbackProtocolUtil", "Success to Communicate with server. url=" + url);

                return response;
            } else {
                // Any other status falls through to the final return null.
                Log.warning("FeedbackProtocolUtil", "Unsupported http code. code=" + statusCode);
            }
        } catch (AuthenticatorException ex) {
            // Rethrown here so the generic Exception handler below does not swallow it.
            throw ex;
        } catch (CipherException ex) {
            Log.warning("FeedbackProtocolUtil", "CipherException when communication.", ex);
            // The CipherException, from encrypting params or decrypting the reply, becomes a plain
            // IOException without the original as its cause.
            throw new IOException("CipherException");
        } catch (IOException ex) {
            Log.warning("FeedbackProtocolUtil", "IOException when communication.", ex);
            throw ex;
        } catch (Exception ex) {
            // Any other exception is logged and swallowed, and the method returns null.
            Log.warning("FeedbackProtocolUtil", "Exception when communication.", ex);
        } finally {
            if (connection != null) {
                // Runs on every path, including the rethrows above.
                connection.disconnect();
            }
        }
        return null;
    }

    public static Map<String, String> buildRequestParams(Context context, JSONObject json) {
        Map<String, String> params = new HashMap<>();
        params.put("data", json.toString());
        // The DebugUtil.skipUuid flag leaves the uuid entry out entirely.
        if (!DebugUtil.skipUuid) {
            // The uuid value is the account name from AccountUtil.
            params.put("uuid", AccountUtil.getAccountName(context));
        }
        return params;
    }
}
