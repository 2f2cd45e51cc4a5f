/*
 * A generic Volley request that decodes the response body as JSON into the given class with a
 * shared Gson instance and passes the object to a listener.
 */
package com.miui.bugreport.model;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JsonRequest<T> extends Request<T> {
    private Response.Listener<T> mListener;
    private Class<T> mClazz;
    private Map<String, String> mParams;

    public JsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        mListener = listener;
        mClazz = clazz;
        mParams = params;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the parsed object once parsing succeeds.
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers; if that name is unsupported,
            // the catch decodes with the platform default instead.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Only the encoding failure is caught here, so a JSON parse error from Gson is not
            // handled in this method. The cache headers are kept so Volley can cache the result.
            return Response.success(SingleGson.getGson().fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            String json = new String(response.data);
            return Response.success(SingleGson.getGson().fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
