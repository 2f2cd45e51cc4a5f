/*
 * Shows the feedback settings screen by placing a new FeedbackPreferenceFragment in the layout's
 * container. replace runs on every onCreate, so after the activity is recreated the new fragment
 * takes over the container.
 */
package com.miui.bugreport.ui;

import android.os.Bundle;

import com.miui.bugreport.R;

import miuix.appcompat.app.AppCompatActivity;

public class FeedbackPreferenceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_preference);

        FeedbackPreferenceFragment feedbackPreferenceFragment = new FeedbackPreferenceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, feedbackPreferenceFragment).commit();
    }
}
