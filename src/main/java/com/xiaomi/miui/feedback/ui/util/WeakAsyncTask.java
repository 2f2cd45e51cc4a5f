/*
 * An AsyncTask base whose UI-thread hooks look up a weakly held target. They forward to
 * overridable target versions only while the target is still reachable, so the task itself does
 * not keep it from being collected.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target (a fragment, a view) only weakly. The UI-thread hooks get the
 * target and are skipped once it has been collected; doInBackground reads targetRef itself.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, T> extends AsyncTask<Params, Progress, Result> {
    protected final WeakReference<T> targetRef;

    public WeakAsyncTask(T target) {
        targetRef = new WeakReference<>(target);
    }

    /**
     * Final, so subclasses override the target versions instead. Each hook takes one strong local
     * reference, which keeps the target alive for the length of the call.
     */
    @Override
    protected final void onPreExecute() {
        T target = targetRef.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(Progress... values) {
        T target = targetRef.get();
        if (target != null) {
            onProgressUpdate(target, values);
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        T target = targetRef.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected void onPreExecute(T target) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(T target, Progress... values) {
    }

    protected void onPostExecute(T target, Result result) {
    }
}
