/*
 * Hosts a FeedbackEditFragment built from the launching intent's extras. When the fragment submits
 * a report, the activity hands it to FeedbackSubmitService. It also relays activity results to the
 * fragment and lets Back leave only when the fragment reports no unsaved content.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.service.FeedbackSubmitService;
import com.xiaomi.miui.feedback.ui.util.SoftInputUtil;

import miuix.appcompat.app.AppCompatActivity;

public class FeedbackEditActivity extends AppCompatActivity {
    private FeedbackEditFragment editFragment = new FeedbackEditFragment();

    private void initFragment() {
        this.editFragment.setArguments(getIntent().getExtras());
        // Only report submission matters here, so query changes are ignored.
        this.editFragment.setCallback(new FeedbackBaseFragment.FragmentCallback() {
            @Override
            public void onQueryChanged(String query) {
            }

            @Override
            public void onReportSubmitted(FeedbackReport info) {
                // Uses the application context to start the submission rather than the activity.
                FeedbackSubmitService.startSubmit(FeedbackEditActivity.this.getApplicationContext(), info);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.editFragment).commit();
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window closes, whichever path calls finish.
        SoftInputUtil.hideSoftInput(getApplicationContext(), getWindow().getDecorView());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is handed every result, whatever its request code.
        this.editFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the fragment has unsaved content, Back is consumed and the activity stays open.
        if (!this.editFragment.hasUnsavedContent()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_edit);
        initFragment();
    }

    // Intentionally saves no instance state.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
