/*
 * Starts an AsyncTask on the executor CommonApplication gives for type when the platform is API 11
 * or later and that executor exists; otherwise it starts it with plain execute.
 */
package com.miui.bugreport.imageworker.common;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

@SuppressLint("NewApi")
public abstract class AsyncTaskUtils {
    public static <Params, Progress, Result> void execute(int type, AsyncTask<Params, Progress, Result> task, Params... params) {
        if (Build.VERSION.SDK_INT >= 11 && CommonApplication.getExecutor(type) != null) {
            task.executeOnExecutor(CommonApplication.getExecutor(type), params);
        } else {
            task.execute(params);
        }
    }
}
