/*
 * Schedules one delayed pass over pending pre-sale tasks through WorkManager, running TaskWorker
 * once a network is connected; PreSaleComposeService calls this when a task has used up its
 * in-place retries.
 */
package com.miui.presale.schedule;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.concurrent.TimeUnit;

public class TaskDispatcher {
    public static void schedule() {
        try {
            // Cancelling by the same tag first keeps at most one pending TaskWorker request, so
            // each new failure restarts the 30 minute delay instead of stacking jobs.
            cancelPending();
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest taskWorkRequest = new OneTimeWorkRequest.Builder(TaskWorker.class)
                    .setConstraints(constraints)
                    .setInitialDelay(30L, TimeUnit.MINUTES)
                    .addTag(TaskWorker.class.getSimpleName())
                    .build();
            WorkManager.getInstance().enqueue(taskWorkRequest);
        } catch (Exception e) {
            // Any failure while scheduling is only logged, so the task then waits for its next
            // push or scheduled run.
            Log.warning("TaskDispatcher", "Schedule task job failed.", e);
        }
    }

    private static void cancelPending() {
        WorkManager.getInstance().cancelAllWorkByTag(TaskWorker.class.getSimpleName());
    }
}
