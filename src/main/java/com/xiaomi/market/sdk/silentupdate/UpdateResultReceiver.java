/*
 * Passes install results broadcast as com.xiaomi.market.DOWNLOAD_INSTALL_RESULT to one callback at
 * a time, through one shared instance registered on AppGlobal's context. register swaps the
 * callback on every call but registers only once. unregister clears both.
 */
package com.xiaomi.market.sdk.silentupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.market.sdk.AppGlobal;

public class UpdateResultReceiver extends BroadcastReceiver {

    private static final UpdateResultReceiver instance = new UpdateResultReceiver();

    private volatile Callback callback;
    private volatile boolean registered;

    public static UpdateResultReceiver getInstance() {
        return instance;
    }

    public void unregister() {
        callback = null;
        // Needs a prior register; Android's unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered.
        AppGlobal.getContext().unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        // A missing packageName extra compares as null and is dropped like any other package.
        if (!TextUtils.equals(context.getPackageName(), packageName)) {
            return;
        }

        if (callback != null && intent.getExtras() != null) {
            callback.onResult(intent.getExtras());
        }
    }

    public void register(Callback callback) {
        // Replaced even when already registered, so the latest caller gets all later results.
        this.callback = callback;
        if (registered) return;

        IntentFilter filter = new IntentFilter("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        AppGlobal.getContext().registerReceiver(this, filter);
        registered = true;
    }

    public interface Callback {
        void onResult(@NonNull Bundle extras);
    }

}
