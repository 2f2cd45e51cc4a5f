/*
 * Decides whether the phone has left the place of its first location fix and reports the answer to
 * a listener. checkLocation either feeds the newest last-known fix straight into onLocationChanged
 * or asks a provider for updates, whose fixes reach the same method on the main looper.
 * onLocationChanged stores the first fix it ever sees as the centre in SharedPreferences, compares
 * every later fix against it, and builds a FenceInfo for the current listener. Requested updates
 * keep arriving, each reported, until stopLocationUpdates is called.
 */
package com.miui.presale.fence;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.miui.feedback.sdk.util.Log;

/**
 * Checks whether the phone is still inside the store fence. The first fix ever taken becomes the
 * fence centre (kept in prefs presale_fence); a later fix more than FENCE_RADIUS away from it is
 * reported as outside.
 */
public class LocationCheck implements LocationListener {
    private static final String TAG = "LocationCheck";
    private static final String PREF_NAME = "presale_fence";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    /** Radius of the store fence in metres. */
    private static final float FENCE_RADIUS = 1000f;

    /**
     * Single process-wide instance holding the application context, so no activity is kept alive.
     */
    private static LocationCheck sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    /**
     * Replaced by every getInstance call, so only the most recent caller hears the results.
     */
    private onCheckFinishListener mListener;

    public interface onCheckFinishListener {
        void onCheckFinished(FenceInfo fenceInfo);
    }

    private LocationCheck(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One checker per process; each call makes listener the one told of the next result.
     */
    public static synchronized LocationCheck getInstance(Context context, onCheckFinishListener listener) {
        if (sInstance == null) {
            sInstance = new LocationCheck(context.getApplicationContext());
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    /**
     * Checks with the newest known fix at once; with none known, asks the network (else the GPS)
     * provider for one on the main thread and checks when it comes. Without location permission or
     * an enabled provider nothing is reported. Nothing here blocks; the result always comes through
     * the listener.
     */
    public void checkLocation() throws InterruptedException {
        try {
            Location newest = null;
            // getProviders(true) lists only enabled providers; the fix with the latest time wins,
            // whatever its accuracy.
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                onLocationChanged(newest);
                return;
            }
            // Only the first enabled provider of the two gets a request, the network one preferred
            // over GPS.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // minTime 0 and minDistance 0 ask for every fix as soon as it comes; delivery
                    // on the main looper lets checkLocation be called from any thread.
                    mLocationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                    return;
                }
            }
            Log.warning(TAG, "No location provider is enabled.");
        } catch (SecurityException e) {
            // getProviders, getLastKnownLocation and requestLocationUpdates throw
            // SecurityException without location permission, and the listener is then never
            // called.
            Log.warning(TAG, "No location permission.", e);
        }
    }

    public void stopLocationUpdates() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int type = FenceInfo.DataInfo.TYPE_SECURITY;
        // No centre yet: this fix becomes the centre and is reported as inside.
        if (!prefs.contains(KEY_LATITUDE)) {
            // Coordinates are kept as the raw bits of the doubles in longs, because
            // SharedPreferences has no double type and a float would lose precision.
            prefs.edit()
                    .putLong(KEY_LATITUDE, Double.doubleToLongBits(location.getLatitude()))
                    .putLong(KEY_LONGITUDE, Double.doubleToLongBits(location.getLongitude()))
                    .apply();
        } else {
            Location centre = new Location(location.getProvider());
            centre.setLatitude(Double.longBitsToDouble(prefs.getLong(KEY_LATITUDE, 0L)));
            centre.setLongitude(Double.longBitsToDouble(prefs.getLong(KEY_LONGITUDE, 0L)));
            // distanceTo gives metres; e.g. a fix 1,200 m from the centre exceeds the 1,000 m
            // radius and is reported as outside, while exactly 1,000 m still counts as inside.
            if (location.distanceTo(centre) > FENCE_RADIUS) {
                type = FenceInfo.DataInfo.TYPE_NOT_SECURITY;
            }
        }
        Log.debug(TAG, "Fence check: type=" + type);
        // With no listener set the result is only logged, though a first fix still gets stored as
        // the centre.
        if (mListener != null) {
            mListener.onCheckFinished(new FenceInfo(FenceInfo.FENCE_STORE, new FenceInfo.DataInfo(type)));
        }
    }

    // Abstract in LocationListener before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
