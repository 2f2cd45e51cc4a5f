/*
 * Answers yes/no questions about the device's active network. Each public method fetches the
 * current NetworkInfo afresh through getActiveNetworkInfo and tests its connection state or type.
 * No state is kept between calls, so each answer reflects only the moment it is asked, and two
 * calls in a row may disagree.
 */
package com.miui.bugreport.commonbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network from ConnectivityManager.
 */
public class NetworkUtil {

    /**
     * Null when the connectivity service is unavailable or when no network is active; every caller
     * treats that as not connected, and getNetworkType as -1.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * isAvailable only says a connection is possible; unlike isNetworkConnected, it can be true
     * before a connection has been set up.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * True when the active network is a connected mobile (cellular) network.
     */
    public static boolean isMobileDataConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The ConnectivityManager TYPE_* of the active network, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }
}
