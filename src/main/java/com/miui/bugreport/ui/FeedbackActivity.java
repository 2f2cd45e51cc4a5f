/*
 * Hosts a FeedbackEditFragment for composing a report and passes submitted reports to
 * FeedbackComposeService. When the intent is non-null, initPage configures the action bar,
 * installs the fragment with the intent's extras, starts a background account token request and
 * checks for updates. Activity results go to the fragment, back presses are consumed while the
 * fragment reports unsaved content, and instance state is not saved.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.updater.UpdateHelper;
import com.miui.bugreport.util.MiServiceHelper;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.activity.FeedbackBaseFragment;
import com.xiaomi.miui.feedback.ui.activity.FeedbackEditFragment;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.SoftInputUtil;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class FeedbackActivity extends BaseActivity {

    /**
     * Created together with the activity, so it is never null here. onScreenLayoutChanged detaches
     * and reattaches this same instance.
     */
    private FeedbackEditFragment feedbackFragment = new FeedbackEditFragment();

    private void setupActionBar(Intent intent) {
        ActionBar actionBar = getActionBarCompat();
        if (actionBar != null) {
            // && binds tighter than ||. The person button is added when the cloud service is
            // absent, or when MiService is missing and the app is standalone: in debug mode this
            // page stands alone, since the home page forwards straight to it.
            if (!BaseConstants.cloudServiceInstalled || !MiServiceHelper.isMiServiceAvailable(FeedbackActivity.this) && Utils.isDebugMode()) {
                actionBar.setDisplayOptions(8);
                // Opens FeedbackListActivity and records a "person" click on "frequent_page".
                personButton = new ImageButton(FeedbackActivity.this);
                personButton.setContentDescription(getString(R.string.tab_title_my_reports));
                personButton.setBackgroundResource(R.drawable.btn_person);
                personButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FeedbackActivity.this, FeedbackListActivity.class));
                        MiStatsSdkHelper.trackClickSimple("frequent_page", "person");
                    }
                });
                actionBar.setEndView(personButton);
            }

            // Without an "appTitle" extra, the title is app_name in debug mode and
            // feedback_continue otherwise.
            String title = intent.getStringExtra("appTitle");
            String defaultTitle = Utils.isDebugMode() ? getString(R.string.app_name) :
                    getString(R.string.feedback_continue);
            title = TextUtils.isEmpty(title) ? defaultTitle : title;
            actionBar.setTitle(title);
        }
        // Runs even when there is no action bar. The button is visible only in debug mode with the
        // cloud service installed.
        setPersonButtonVisible(Utils.isDebugMode() && BaseConstants.cloudServiceInstalled);
    }

    /**
     * The intent's extras become the fragment's arguments. Submitted reports go to
     * FeedbackComposeService with the application context, and query changes are ignored.
     */
    private void setupFragment(Intent intent) {
        feedbackFragment.setArguments(intent.getExtras());
        feedbackFragment.setCallback(new FeedbackBaseFragment.FragmentCallback() {

            @Override
            public void onReportSubmitted(FeedbackReport report) {
                FeedbackComposeService.submitReport(getApplicationContext(), report);
            }

            @Override
            public void onQueryChanged(String query) {
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, feedbackFragment)
                .commit();
    }

    /**
     * Static, with a WeakReference, so the background task and token callback do not keep the
     * activity alive. The task runs on workExecutor, and nothing happens when the user is logged
     * out. A verification intent is started only if the activity is still alive.
     */
    private static void checkAccountAndSync(AppCompatActivity context) {
        final WeakReference<AppCompatActivity> activityRef = new WeakReference<>(context);
        Runnable accountAccessor = new Runnable() {

            @Override
            public void run() {
                boolean loggedIn = AccountUtil.isLoggedIn(BugreportApp.getApp());
                if (!loggedIn) {
                    return;
                }
                String sid = AccountUtil.getFeedbackSid(BugreportApp.getApp());
                AccountUtil.AccountCallback callback = new AccountUtil.AccountCallback() {
                    @Override
                    public void onVerificationRequired(String verUrl, Intent intent) {
                        AppCompatActivity activity = activityRef.get();
                        if (intent != null && ActivityUtil.isActivityAlive(activity)) {
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onStatusChanged(String status) {
                    }
                };
                AccountUtil.getServiceTokenWithCallback(BugreportApp.getApp(), sid, callback);
            }

        };

        AndroidUtil.workExecutor.execute(accountAccessor);
    }

    @Override
    protected void onScreenLayoutChanged() {
        // Split mode is skipped. Detaching and then attaching with commitNow rebuilds the
        // fragment's view synchronously, so it lays out again for the new screen layout.
        if (feedbackFragment == null || SettingAdapteUtil.isSplitModeActive(this)) {
            return;
        }
        // 重新加载 Fragment
        getSupportFragmentManager().beginTransaction()
                .detach(feedbackFragment)
                .commitNow();
        getSupportFragmentManager().beginTransaction()
                .attach(feedbackFragment)
                .commitNow();
    }

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setContentView(R.layout.activity_feedback_edit);
        // A null intent leaves only the content view set.
        if (intent != null) {
            setupActionBar(intent);
            setupFragment(intent);
            checkAccountAndSync(this);
            UpdateHelper.checkUpdate(this);
            refreshState();
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before finishing so it is not left open after the page closes.
        SoftInputUtil.hideSoftInput(getApplicationContext(), getWindow().getDecorView());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to the activity are also passed on to the fragment.
        feedbackFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports unsaved content the press is consumed and the page stays open.
        // Otherwise the default back handling runs.
        boolean handleByFragment = feedbackFragment.hasUnsavedContent();
        if (handleByFragment) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * super is not called, so no state is written for the activity or its fragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存页面状态
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItems(menu);
        return false;
    }
}
