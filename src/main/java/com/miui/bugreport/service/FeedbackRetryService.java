/*
 * Runs a scheduled retry by queuing failed feedback rows back into FeedbackComposeService as
 * silent reposts. The job id picks the group: id 1 takes reports retried at most 20 times and id 2
 * those retried more than 20 times. Any other id queues nothing.
 */
package com.miui.bugreport.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;

import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;

import java.util.List;

public class FeedbackRetryService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // The query and the queuing run on the background executor. The false returned below
        // reports the job as finished at once, without waiting for that work.
        final int jobId = jobParameters.getJobId();
        AndroidUtil.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.info("FeedbackRetryService", "Start to retry failed feedback and job id = " + jobId);
                List<FeedbackReport> feedbackReportList = FeedbackDatabaseUtils.queryFailedReports(getApplicationContext());
                if (feedbackReportList != null && !feedbackReportList.isEmpty()) {
                    switch (jobId) {
                        case 1:
                            for (FeedbackReport feedbackReport : feedbackReportList) {
                                if (feedbackReport.getMinorInfos().getRetryCount() <= 20) {
                                    Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon()
                                            .appendPath(String.valueOf(feedbackReport.getID())).build();
                                    // Toasts are off for these background reposts, and
                                    // enqueueRepost drops any row that is already pending.
                                    FeedbackComposeService.enqueueRepost(getApplicationContext(), uri, false);
                                }
                            }
                            break;
                        case 2:
                            for (FeedbackReport feedbackReport : feedbackReportList) {
                                if (feedbackReport.getMinorInfos().getRetryCount() > 20) {
                                    Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon()
                                            .appendPath(String.valueOf(feedbackReport.getID())).build();
                                    FeedbackComposeService.enqueueRepost(getApplicationContext(), uri, false);
                                }

                            }
                            break;
                    }
                }
            }
        });

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to reschedule the job when it is stopped.
        return false;
    }
}
