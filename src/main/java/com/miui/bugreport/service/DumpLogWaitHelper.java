/*
 * Lets a caller block until a set of packages report that their cached logs are dumped, or until a
 * deadline passes. The constructor registers a receiver for the completion action and starts the
 * wait clock. addPendingPackage records packages, and the receiver removes each sender as its
 * broadcast arrives and wakes the waiter. awaitCompletion waits on the shared pendingPackages set.
 * destroy must be called to unregister the receiver.
 */
package com.miui.bugreport.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.miui.bugreport.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.HashSet;
import java.util.Set;

public class DumpLogWaitHelper {
    private static final String TAG = "DumpLogWaitHelper";

    /**
     * 180000 ms, counted from construction rather than from the call to awaitCompletion.
     */
    static long DEFAULT_TIMEOUT = 3 * 60 * 1000;

    private final Set<String> pendingPackages = new HashSet<>();
    private long waitStartTime;
    private long waitDuration;
    private Context context;

    private DumpLogCompleteReceiver receiver;

    public DumpLogWaitHelper(Context context) {
        this.context = context.getApplicationContext();
        registerReceiver();
        setDefaultWaitTime();
    }

    /**
     * Deadline is waitStartTime plus waitDuration: a helper built at T and awaited at T+60 s waits
     * at most 120 s, and a value of zero or below means the deadline has passed.
     */
    private long getRemainingTime() {
        long now = System.currentTimeMillis();
        return (waitStartTime + waitDuration - now);
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new DumpLogCompleteReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.miui.core.intent.ACTION_DUMP_CACHED_LOG_COMPLETE");

        if (context != null) {
            context.registerReceiver(receiver, filter);
            Log.debug(TAG, "Register dumpLogCompleteReceiver.");
        }
    }

    private void setDefaultWaitTime() {
        setWaitTime(DEFAULT_TIMEOUT);
    }

    private void unregisterReceiver() {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            Log.debug(TAG, "unregister dumpLogCompleteReceiver.");
        }
        receiver = null;
    }

    /**
     * Returns at once when nothing is pending. wait releases the set's monitor, so
     * removePendingPackage can take it and call notifyAll. Each wakeup recomputes the remaining
     * time, which also absorbs spurious wakeups. The receiver is registered without a handler, so
     * it runs on the main thread; this method must run elsewhere or it can only time out.
     */
    void awaitCompletion() {
        synchronized (pendingPackages) {
            if (pendingPackages.isEmpty()) {
                Log.debug(TAG, "No package to wait for completion.");
                return;
            }

            Log.info(TAG, "Wait for completion. packages=" + pendingPackages.toString());
            long remainingTime = getRemainingTime();
            try {
                while (!pendingPackages.isEmpty() && remainingTime > 0) {
                    Log.debug(TAG, "Wait for completion. timeout=" + remainingTime);
                    pendingPackages.wait(remainingTime);
                    remainingTime = getRemainingTime();
                }
            } catch (InterruptedException e) {
                Log.warning(TAG, "InterruptedException when waiting for completion.", e);
            }
            if (remainingTime <= 0) {
                Log.info(TAG, "Timeout to wait for completion. packages=" + pendingPackages.toString());
            } else {
                Log.info(TAG, "All packages complete.");
            }
        }
    }

    public void destroy() {
        unregisterReceiver();
    }

    /**
     * The sender comes from a reflective getSender call on the intent, with the sender-package
     * extra as fallback; a broadcast with no identifiable sender is ignored.
     */
    private class DumpLogCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"com.miui.core.intent.ACTION_DUMP_CACHED_LOG_COMPLETE".equals(intent.getAction())) {
                return;
            }
            String senderPackageName = ReflectClass.invokeForType(intent, String.class, "getSender", null, new Object[0]);
            if (TextUtils.isEmpty(senderPackageName)) {
                senderPackageName = intent.getStringExtra("extra_sender_package_name");
            }

            Log.info(TAG, "Receive package completion. package=" + senderPackageName);
            if (!TextUtils.isEmpty(senderPackageName)) {
                removePendingPackage(senderPackageName);
            }
        }
    }

    /**
     * Empty names and packages already pending are ignored. A package must be added before its
     * completion broadcast arrives, or that broadcast finds nothing to remove.
     */
    void addPendingPackage(String packageName) {
        synchronized (pendingPackages) {
            if (!TextUtils.isEmpty(packageName) && !pendingPackages.contains(packageName)) {
                pendingPackages.add(packageName);
                Log.info(TAG, "Add a package to wait for completion. package=" + packageName);
            }
        }
    }

    private void setWaitTime(long waitDuration) {
        waitStartTime = System.currentTimeMillis();
        this.waitDuration = waitDuration;
        Log.debug(TAG, "Set wait time. now=" + waitStartTime + ",wait=" + this.waitDuration);
    }

    /**
     * notifyAll fires only when a pending package is actually removed, so unknown or repeated
     * completions don't wake the waiter.
     */
    private void removePendingPackage(String packageName) {
        synchronized (pendingPackages) {
            Log.debug(TAG, "A waiting package completion. package=" + packageName);
            if (!TextUtils.isEmpty(packageName) && pendingPackages.contains(packageName)) {
                pendingPackages.remove(packageName);
                pendingPackages.notifyAll();
            }
        }
    }
}
