/*
 * Masks sensitive parts of a string before it is shown or sent. maskSensitive first replaces
 * digit-only path segments, working on a URL-decoded copy, and then replaces dotted IPv4-like
 * numbers.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyUtil {
    //去掉路径中的纯数字段
    public static String maskNumericPath(String query) {
        // Null or empty input is returned as is.
        if (TextUtils.isEmpty(query)) return query;
        String decoded = query;
        try {
            decoded = URLDecoder.decode(query, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // On a decoding failure the raw query is matched instead.
            e.printStackTrace();
        }
        Pattern p = null;
        Matcher m;
        p = Pattern.compile("(?<=(\\\\){0,3}/)\\d+?(?=(\\\\){0,3}/)");
        m = p.matcher(decoded);
        if (m.find()) {
            // The result is built from the decoded text, so a masked string comes back decoded,
            // while an unmatched one comes back in its original encoded form.
            query = m.replaceAll("***");
        }
        return query;
    }

    //去掉IP
    public static String maskIpAddress(String query) {
        Pattern p = Pattern.compile("(([0-9]{1,3})\\.){3}([0-9]{1,3})");
        Matcher m = p.matcher(query);
        if (m.find()) {
            query = m.replaceAll("**.**.**.**");
        }
        return query;
    }

    public static String maskSensitive(String query) {
        query = maskNumericPath(query);
        return maskIpAddress(query);
    }
}
