/*
 * Submits a FeedbackReport passed in an Intent on the IntentService worker, and retries the
 * submission when it fails. startSubmit puts the report in the "feedback_report" extra and starts
 * the service. onHandleIntent resets the retry budget to 3 and makes the first attempt with
 * isSubmitFirst true. The observer shares remainingRetries with the service: each onError while
 * the budget is above zero spends one unit and resubmits with isSubmitFirst false, so one intent
 * leads to at most four attempts. A result code of 200 stops the camera trace.
 */
package com.xiaomi.miui.feedback.ui.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.FeedbackSubmitHandler;
import com.xiaomi.miui.feedback.ui.util.CatchCameraTrace;

public class FeedbackSubmitService extends IntentService
{
    /**
     * Retry budget shared by two methods: onHandleIntent sets it and the observer's onError spends
     * it. It is reset once per intent, not between retries.
     */
    private int remainingRetries;
    private FeedbackSubmitHandler.SubmitObserver submitObserver = new FeedbackSubmitHandler.SubmitObserver()
    {
        @Override
        public void onError(FeedbackReport report, int errorCode, boolean isTempService, String serviceTokenAuthName)
        {
            // Once the budget reaches zero, the error is dropped and nothing is retried. Starting
            // from 3, three errors resubmit with the budget left at 2, 1 and 0, and a fourth error
            // is ignored.
            if (hasRetriesLeft()) {
                remainingRetries--;
                submitReport(report, false);
            }
        }

        @Override
        public void onFeedbackSubmitted(long errorCode, FeedbackReport serviceTokenAuthName, Uri isTempService)
        {
        }

        @Override
        public void onJiraKeyUpdated(Context report, Uri errorCode, long isTempService, String serviceTokenAuthName)
        {

        }

        @Override
        public void onLogUploaded(Uri report, String errorCode, String isTempService)
        {
        }

        @Override
        public void onPackCompleted(Uri report, FeedbackReport serviceTokenAuthName, boolean isTempService)
        {
        }

        @Override
        public void onStatusChanged(FeedbackReport report, int errorCode)
        {
        }
    };

    public FeedbackSubmitService() {
        super("FeedbackSubmitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Resetting before each report gives every intent its own three retries.
            resetRetryCount();
            FeedbackReport report = (FeedbackReport)intent.getSerializableExtra("feedback_report");
            submitReport(report, true);
        }
        else {
            Log.warning("FeedbackSubmitService", "Intent is null.");
        }
    }

    private void resetRetryCount() {
        this.remainingRetries = 3;
    }

    private void submitReport(FeedbackReport report, boolean isSubmitFirst) {
        if (report == null) {
            Log.warning("FeedbackSubmitService", "FeedbackReport is null.");
            return;
        }

        // Each attempt builds a fresh handler bound to the same observer, so retries started from
        // onError pass back through this method.
        FeedbackSubmitHandler handler = new FeedbackSubmitHandler(getApplicationContext(), submitObserver);
        int resultCode = handler.submitReport(report, isSubmitFirst, report.getSubmitStatus(), null, 1, 0L);

        // Only a result of 200 stops the trace; any other code leaves it running.
        if (200 == resultCode)
            CatchCameraTrace.stopTrace();
    }

    private boolean hasRetriesLeft() {
        return this.remainingRetries > 0;
    }

    /**
     * Entry point for callers. The extra key must match the one onHandleIntent reads back with
     * getSerializableExtra.
     */
    public static void startSubmit(Context context, FeedbackReport report) {
        Intent intent = new Intent(context, FeedbackSubmitService.class);
        intent.putExtra("feedback_report", report);
        context.startService(intent);
    }
}
