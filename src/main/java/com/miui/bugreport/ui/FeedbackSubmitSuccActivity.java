/*
 * Confirms that a submission went through and takes the user back to FeedbackActivity from the
 * button, the home button or back.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.submit.util.Utils;

public class FeedbackSubmitSuccActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setContentView(R.layout.feedback_submit_succ_layout);

        findViewById(R.id.feedback_submit_succ_btn).setOnClickListener(this);

        // Both descriptions get the same visibility: shown outside debug mode and hidden in it.
        boolean isDebugMode = Utils.isDebugMode();
        findViewById(R.id.feedback_submit_succ_desc1)
                .setVisibility(isDebugMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.feedback_submit_succ_desc2)
                .setVisibility((!isDebugMode) ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a new FeedbackActivity. Finishing is optional because onBackPressed lets the
     * superclass close this screen instead.
     */
    private void goToFeedback(boolean finished) {
        startActivity(new Intent(this, FeedbackActivity.class));
        if (finished) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goToFeedback(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The feedback screen is started before super closes this one.
        goToFeedback(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        goToFeedback(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
