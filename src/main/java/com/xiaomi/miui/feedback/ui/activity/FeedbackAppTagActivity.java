/*
 * Hosts one FeedbackAppTagFragment, created with the activity and given the launch intent's extras
 * as arguments. Activity results are forwarded to that fragment. Configuration changes go to a
 * ScreenLayoutChangedManager, which outside split mode detaches and reattaches the fragment to
 * rebuild its view.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.ScreenLayoutChangedManager;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;

import miuix.appcompat.app.AppCompatActivity;

public class FeedbackAppTagActivity extends AppCompatActivity {
    private ScreenLayoutChangedManager screenLayoutManager;
    private FeedbackAppTagFragment appTagFragment;

    public FeedbackAppTagActivity() {
        appTagFragment = new FeedbackAppTagFragment();
    }

    private void setupFragment() {
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        // The intent extras, such as those built by FeedbackNavigation.openAppTagPage, become the
        // fragment arguments.
        appTagFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, appTagFragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment opens nested tag pages through this activity's startActivityForResult, so
        // results arrive here and must be passed on by hand for the fragment's request code 7
        // check.
        appTagFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // screenLayoutManager is created in onCreate, which runs before any configuration change
        // is delivered.
        screenLayoutManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_app_tag);
        setupFragment();
        screenLayoutManager = new ScreenLayoutChangedManager(this) {
            @Override
            public void onScreenLayoutModeChanged(int mode) {
            }

            @Override
            public void onScreenLayoutChanged() {
                if (appTagFragment != null) {
                    if (!SettingAdapteUtil.isSplitModeActive(FeedbackAppTagActivity.this)) {
                        // 重新挂载fragment以刷新布局
                        getSupportFragmentManager().beginTransaction().detach(appTagFragment).commitAllowingStateLoss();
                        getSupportFragmentManager().beginTransaction().attach(appTagFragment).commitAllowingStateLoss();
                    }
                }
            }
        };
    }
}
