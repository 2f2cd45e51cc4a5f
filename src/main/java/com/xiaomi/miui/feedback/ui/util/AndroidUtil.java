/*
 * Process-wide threads and handlers, created once when the class loads: a cached pool, a
 * single-thread executor, a main-thread handler and a handler on its own looper thread. A helper
 * runs work on the main thread.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared threads: backgroundExecutor runs independent jobs in parallel, workExecutor runs its jobs
 * one after another in submission order.
 */
public class AndroidUtil {
    public static final Executor backgroundExecutor = Executors.newCachedThreadPool();
    public static final Executor workExecutor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs posted jobs one after another on a background thread, for work that waits or repeats.
     */
    public static final Handler workHandler = newWorkHandler();

    private static Handler newWorkHandler() {
        HandlerThread thread = new HandlerThread("work");
        // The thread is started first because getLooper waits for it to prepare its looper. It is
        // never quit, so it lives as long as the process.
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns. From any other thread it is
        // only queued, so callers must not rely on its effects right after the call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
