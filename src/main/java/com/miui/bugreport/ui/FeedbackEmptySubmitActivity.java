/*
 * Submits the FeedbackReport carried in the launching intent's feedbackReport extra through
 * FeedbackComposeService. It then opens the feedback list, shows a submitting toast and finishes.
 * A missing intent or report is only logged.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.os.Bundle;

import com.miui.bugreport.R;
import com.miui.bugreport.service.FeedbackComposeService;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;

public class FeedbackEmptySubmitActivity extends BaseActivity {
    private static final String TAG = "FeedbackEmptySubmitActivity";

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);

        // 提交 Intent 中携带的反馈报告，然后跳转到反馈列表页面
        if (intent != null) {
            FeedbackReport report = (FeedbackReport) intent.getSerializableExtra("feedbackReport");
            if (report != null) {
                FeedbackComposeService.submitReport(this.getApplicationContext(), report);
            } else {
                Log.warning(TAG, "FeedbackReport is null.");
            }
        } else {
            Log.warning(TAG, "Intent is null.");
        }

        // Runs on every path, so the list opens and the submitting toast shows even when nothing
        // was submitted.
        startActivity(new Intent(this, FeedbackListActivity.class));
        ToastUtil.showToastById(R.string.feedback_submitting);
        finish();
    }
}
