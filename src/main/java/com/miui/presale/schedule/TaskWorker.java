/*
 * WorkManager job that restarts processing of recent tasks: it reads them from the task database
 * and starts PreSaleComposeService once per task with that row's content URI, so each task resumes
 * from its stored status.
 */
package com.miui.presale.schedule;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.miui.presale.database.PreSaleDataBaseConstants;
import com.miui.presale.database.PreSaleDataBaseUtil;
import com.miui.presale.model.TaskData;
import com.miui.presale.service.PreSaleComposeService;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.List;

public class TaskWorker extends Worker {

    public TaskWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.debug("TaskWorker", "doWork.");
        List<TaskData> pendingTaskList = PreSaleDataBaseUtil.queryRecentTasks(getApplicationContext());
        if (pendingTaskList == null || pendingTaskList.isEmpty()) {
            return Result.success();
        }
        for (TaskData taskData : pendingTaskList) {
            // The local row id, not the server taskId, is appended to CONTENT_URI to address the
            // stored task.
            Uri uri = PreSaleDataBaseConstants.CONTENT_URI
                    .buildUpon()
                    .appendPath(String.valueOf(taskData.id))
                    .build();
            PreSaleComposeService.startComposeService(getApplicationContext(), uri);
        }
        // Success is returned as soon as the services are started; failures during processing are
        // rescheduled by the service itself through TaskDispatcher.
        return Result.success();
    }
}
