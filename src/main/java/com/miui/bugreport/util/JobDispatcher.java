/*
 * Schedules FeedbackRetryService through JobScheduler with a minimum delay, and only when the
 * device is on an unmetered network. Each job id is a single slot: if a job with that id is
 * already pending, the request is dropped. Repeated retry calls therefore never push the pending
 * job's start time further out.
 */
package com.miui.bugreport.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.miui.bugreport.service.FeedbackRetryService;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.List;

public class JobDispatcher {
    /**
     * JobScheduler exists only from Lollipop on, so nothing is scheduled below it. A retry count up
     * to 20 uses job 1 after 5 hours (18000000 ms); higher counts use job 2 after 24 hours, the
     * split FeedbackRetryService applies.
     */
    public static void scheduleRetry(Context context, int retryCount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (retryCount <= 20) {
                scheduleJob(context, 1, 18000000L);
            } else {
                scheduleJob(context, 2, 86400000L);
            }
        }
    }

    private static JobInfo createJobInfo(Context context, int jobId, long latencyMillis) {
        ComponentName jobServiceName = new ComponentName(context, FeedbackRetryService.class);
        // The minimum latency is the earliest start, not an exact time, and the unmetered-network
        // requirement can delay the job further.
        JobInfo jobInfo = new JobInfo.Builder(jobId, jobServiceName)
                .setMinimumLatency(latencyMillis)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .build();
        return jobInfo;
    }

    public static void scheduleJob(Context context, int jobId, long latencyMillis) {
        JobScheduler scheduler =(JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling the same id again would replace the pending job and restart its delay, so an
        // existing one is left as it is.
        if (isJobPending(scheduler, jobId)) {
            return;
        }

        JobInfo jobInfo = createJobInfo(context, jobId, latencyMillis);
        if (jobInfo == null) {
            Log.warning("JobDispatcher", "Failed to create job info for jobId = "+jobId);
            return;
        }
        scheduler.schedule(jobInfo);
    }

    private static boolean isJobPending(JobScheduler scheduler, int jobId) {
        // Checks every pending job of this app for the id. Entries that are null are skipped.
        List<JobInfo> jobsList = scheduler.getAllPendingJobs();
        for (JobInfo job : jobsList) {
            if (job != null && job.getId() == jobId) {
                return true;
            }
        }
        return false;
    }
}
