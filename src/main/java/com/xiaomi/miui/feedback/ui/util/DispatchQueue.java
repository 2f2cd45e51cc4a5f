/*
 * Runs a dedicated looper thread that starts itself in the constructor. post and postDelayed block
 * the caller until run has created the Handler, then queue the work on this thread.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.os.Handler;
import android.os.Looper;

public class DispatchQueue extends Thread {
    public volatile Handler handler = null;
    private final Object lock = new Object();

    public DispatchQueue(String name) {
        setName(name);
        start();
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            // The Handler is created after Looper.prepare, so it binds to this thread's looper.
            // notify then wakes a caller that is waiting in postDelayed.
            this.handler = new Handler();
            lock.notify();
        }
        Looper.loop();
    }

    public void postDelayed(final Runnable runnable, final long delay) {
        // Wait until the looper thread has created its handler
        if (handler == null) {
            synchronized (lock) {
                try {
                    // The loop re-checks after each wake-up. If the wait is interrupted, the
                    // exception is caught, handler is still null, and the runnable is dropped.
                    while (handler == null) {
                        lock.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (handler != null) {
            if (delay <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delay);
            }
        }
    }
}
