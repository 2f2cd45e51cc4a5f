// Stand-in for the account SDK's SimpleRequest (outside SDK, not served by any registry): plain
// HTTP GETs through HttpURLConnection.
package com.xiaomi.accountsdk.request;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SimpleRequest {
    private static final int TIMEOUT_MS = 30000;

    /**
     * GETs url with params as query and cookies as Cookie header. 401 raises
     * AuthenticationFailureException, 403 AccessDeniedException, any other non-2xx IOException.
     * With readBody false the content has no body.
     */
    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies,
            boolean readBody) throws IOException, AccessDeniedException, AuthenticationFailureException {
        return get(url, params, cookies, null, readBody);
    }

    static StringContent get(String url, Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> entry : cookies.entrySet()) {
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    cookie.append(entry.getKey()).append('=').append(entry.getValue());
                }
                connection.setRequestProperty("Cookie", cookie.toString());
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthenticationFailureException("authentication failure for " + url);
            }
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AccessDeniedException("access denied for " + url);
            }
            if (code < 200 || code >= 300) {
                throw new IOException("unexpected http code " + code + " for " + url);
            }
            if (!readBody) {
                return new StringContent(null);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new StringContent(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class StringContent {
        private final String body;

        public StringContent(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "StringContent{body=" + body + "}";
        }
    }
}
