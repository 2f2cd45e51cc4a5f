/*
 * Streams bytes to a URL with an HTTP PUT and returns the server's reply text. uploadFile opens a
 * local file and hands it to uploadStream. uploadStream sets up the connection through
 * configureConnection, sends the bytes with copyStream, then reads the response body back with
 * copyStream too. Most failures become a null result, while unauthorized replies and I/O errors
 * are thrown to the caller.
 */
package com.xiaomi.miui.feedback.sdk.fds;

import android.accounts.AuthenticatorException;

import com.xiaomi.accountsdk.utils.IOUtils;
import com.xiaomi.miui.feedback.sdk.util.FeedbackHttpUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.PrivacyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class FDSFileUtil {
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    private static final String TAG = "FDSFileUtil";

    /**
     * A missing file returns null instead of throwing, because FileNotFoundException is caught
     * here before it could reach the caller as an IOException. The file's current length becomes
     * the declared upload size.
     */
    public static String uploadFile(String src, String uploadUrl) throws AuthenticatorException, IOException {
        Log.info(TAG, "Start to upload file. file=" + src);
        try {
            File file = new File(src);
            InputStream inputStream = new FileInputStream(file);
            return uploadStream(inputStream, uploadUrl, file.length());
        } catch (FileNotFoundException e) {
            Log.warning(TAG, "FileNotFoundException when upload file:" + src, e);
            return null;
        }
    }

    /**
     * contentSize must equal the number of bytes the stream yields, since fixed-length streaming
     * declares exactly that body length. The result is the response body for 200 or 302, an
     * AuthenticatorException for 401, and null for other codes, copy failures and HTTPS setup
     * errors.
     */
    public static String uploadStream(InputStream inputStream, String uploadUrl, long contentSize) throws AuthenticatorException, IOException {
        Log.info(TAG, "Start to upload data from input stream. url="
                + PrivacyUtil.maskNumericPath(uploadUrl));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            configureConnection(conn, "PUT");
            conn.setDoOutput(true);
            // Both output settings must come before connect(), because HttpURLConnection rejects
            // them once connected.
            conn.setFixedLengthStreamingMode(contentSize);
            conn.connect();
            boolean uploadSuccess = copyStream(inputStream, conn.getOutputStream());
            if (!uploadSuccess) {
                Log.warning(TAG, "Failed to read from input stream or upload to output stream.");
                return null;
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Log.error(TAG, "Unauthorized to communicate with server.");
                throw new AuthenticatorException("Unauthorized http.");
            }
            // Redirects are not followed, so a 302 reply is accepted as it is and its own body is
            // returned.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
                boolean getResponseSucces = copyStream(conn.getInputStream(), outputStream);
                if (!getResponseSucces) {
                    Log.warning(TAG, "Failed to read upload response.");
                    return null;
                }
                return outputStream.toString();
            }
            Log.warning(TAG, "Unsupported http code. code=" + code);
            return null;
        } catch (GeneralSecurityException e) {
            Log.warning(TAG, "Https set error when upload file.", e);
            return null;
        } catch (AuthenticatorException e) {
            // Authentication failures are passed on to the caller.
            throw e;
        } catch (IOException e) {
            Log.warning(TAG, "IOException when upload file.", e);
            throw e;
        } catch (Exception e) {
            Log.warning(TAG, "Exception when upload file.", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Timeouts are in milliseconds, so each is 30 seconds. A ProtocolException from
     * setRequestMethod is an IOException and is rethrown by uploadStream.
     */
    private static void configureConnection(HttpURLConnection conn, String requestMethod) throws ProtocolException, KeyManagementException, NoSuchAlgorithmException {
        FeedbackHttpUtil.setupHttps(conn);
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "");
        conn.setDoInput(true);
        conn.setRequestMethod(requestMethod);
    }

    /**
     * Returns true only when the whole input was read to its end and written without an
     * IOException. Both streams are closed whatever the outcome, including the connection streams
     * that uploadStream passes in.
     */
    protected static boolean copyStream(InputStream input, OutputStream output) {
        BufferedInputStream in = new BufferedInputStream(input);
        BufferedOutputStream out = new BufferedOutputStream(output);
        try {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int readBufferLen;
            while ((readBufferLen = in.read(buffer)) != -1) {
                out.write(buffer, 0, readBufferLen);
            }
            return true;
        } catch (IOException e) {
            Log.warning(TAG, "Failed to Read or write.", e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return false;
    }
}
