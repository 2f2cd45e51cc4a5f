/*
 * Tracks whether the device has a network connection and tells a listener when a connection comes
 * up or is lost. The constructor records the starting state, and registerReceiver listens for
 * connectivity broadcasts. Each broadcast that arrives while no CTA consent is needed runs
 * handleConnectivityChange, which compares the new state with the stored one, calls the listener,
 * then stores the new state. setListener must come before registerReceiver, since the listener is
 * called without a check.
 */
package com.miui.bugreport.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.privacy.CtaManager;

public class NetworkConnectHelper {
    private Context context;

    private boolean connected;

    private NetworkConnectListener listener;

    /**
     * Created once and reused, so repeated register and unregister calls pass the same receiver
     * instance.
     */
    private NetworkConnectivityChangedReceiver receiver;

    public NetworkConnectHelper(Context context) {
        this.context = context;
        connected = NetworkUtil.isNetworkConnected(context);
    }

    public boolean isConnected() {
        return connected;
    }

    public void registerReceiver() {
        if (receiver == null) {
            receiver = new NetworkConnectivityChangedReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (context != null) {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public void unregisterReceiver() {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void setListener(NetworkConnectListener listener) {
        this.listener = listener;
    }

    /**
     * With fromCallback true: up to up makes no call, down to up calls onNetworkTypeChanged, up to
     * down calls onNetworkLost, and down to down makes no call. With false, any down state calls
     * onNetworkLost and any up state calls onNetworkTypeChanged.
     */
    protected void handleConnectivityChange(boolean fromCallback) {
        boolean connected = NetworkUtil.isNetworkConnected(context);
        int networkType = NetworkUtil.getNetworkType(context);
        // Report a newly available connection, or the loss of one that was up before
        if ((fromCallback && this.connected) || !connected) {
            if ((!fromCallback || this.connected) && !connected) {
                this.listener.onNetworkLost();
            }
        } else {
            this.listener.onNetworkTypeChanged(networkType);
        }
        this.connected = connected;
    }

    public interface NetworkConnectListener {

        void onNetworkTypeChanged(int networkType);

        void onNetworkLost();
    }

    private class NetworkConnectivityChangedReceiver extends BroadcastReceiver {
        private NetworkConnectivityChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // While consent is pending the stored state is not updated, so the next handled
            // broadcast compares against the older value.
            if(!CtaManager.needsCtaConsent(context)) {
                handleConnectivityChange(true);
            }
        }
    }
}
