/*
 * A Volley string request that adds the given cookies to its headers and supplies form parameters
 * from a map.
 */
package com.miui.bugreport.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.miui.bugreport.util.HttpUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CookieRequest extends StringRequest {
    private final Map<String, String> mParams;
    private final Map<String, String> mCookies;

    public CookieRequest(String url, Map<String, String> cookies, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The url-only constructor makes a GET request, and its params start as an empty map.
        super(url, listener, errorListener);
        mCookies = cookies;

        mParams = new HashMap<>();
    }

    public CookieRequest(int method, String url, Map<String, String> params, Map<String, String> cookies, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mCookies = cookies;
        mParams = params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default headers are an immutable empty map, so they are replaced with a HashMap
        // before HttpUtil adds the cookie header.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        HttpUtil.addCookieHeader(headers, mCookies);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // May be null when the second constructor received null; Volley then builds no form body.
        return mParams;
    }
}
