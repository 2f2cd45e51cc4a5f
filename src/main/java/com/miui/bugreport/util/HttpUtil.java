/*
 * Builds request headers from cookie maps for the app's network calls.
 */
package com.miui.bugreport.util;

import com.miui.bugreport.util.robot.RobotHttpUtil;

import java.util.Map;

/**
 * Header helpers for the app's Volley requests.
 */
public class HttpUtil {

    /**
     * Puts the cookies into headers as one "Cookie: k1=v1; k2=v2" entry; null or empty cookies add
     * nothing.
     */
    public static void addCookieHeader(Map<String, String> headers, Map<String, String> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        // An existing Cookie entry in headers is replaced, not merged.
        headers.put("Cookie", RobotHttpUtil.joinParams(cookies, "; "));
    }
}
