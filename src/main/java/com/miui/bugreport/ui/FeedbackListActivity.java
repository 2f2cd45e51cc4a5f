/*
 * Hosts FeedbackListFragment, syncs feedback on each resume, and offers an options menu with
 * privacy settings and, outside debug mode, consent withdrawal. Withdrawal runs as a chain:
 * confirmation dialog, network check, progress dialog, then a revocation check on ThreadPool. That
 * check leads either to a failure dialog or to clearAppData, which deletes exported log
 * directories and runs pm clear on the app's own package. progressDialog is the shared state: it
 * is created on the UI thread and dismissed through runOnUiThread, so worker steps can close it.
 */
package com.miui.bugreport.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.miui.bugreport.R;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.commonbase.utils.ThreadPool;
import com.miui.bugreport.privacy.PrivacyManager;
import com.miui.bugreport.util.ChinaPrivacyUtil;
import com.miui.bugreport.util.ShellUtil;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

//bugreport主页面,展示用户的反馈记录的列表
public class FeedbackListActivity extends BaseActivity {
    private static final String TAG = "FeedbackListActivity";

    /**
     * Set by showWithdrawingProgress and nulled by dismissProgressDialog, so a second dismissal
     * does nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that onScreenLayoutChanged can detach and reattach the same fragment instance.
     */
    private FeedbackListFragment listFragment;

    /**
     * Runs on the ThreadPool worker. pm clear on the app's own package ends its process, so the
     * delayed runnable fires only if the process is still alive 10000 ms later; it then dismisses
     * the dialog and repeats the clear.
     */
    private void clearAppData() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            dismissProgressDialog();
            ShellUtil.execCommand("pm clear " + getApplication().getPackageName());
        }, 10000);
        // The exported files are deleted before pm clear, since the clear can end this process and
        // nothing after it is sure to run.
        deleteExportedFiles();
        dismissProgressDialog();
        String execString = "pm clear " + getApplication().getPackageName();
        ShellUtil.execCommand(execString);
    }

    private void withdrawConsent() {
        // Checked on the UI thread before anything else, so an offline user gets an explanatory
        // dialog and no progress dialog appears.
        if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
            showNetworkUnavailableDialog();
            return;
        }
        showWithdrawingProgress();
        // The revocation check runs off the UI thread; a failure dismisses the progress and shows
        // the failure dialog, and a success goes straight to clearing data.
        ThreadPool.execute(() -> {
            boolean isPrivacyRevoked = ChinaPrivacyUtil.isPrivacyRevoked(getApplicationContext());
            Log.i(TAG, "dealWithWithdrawConsent isRevokeSuccess = " + isPrivacyRevoked);
            if (!isPrivacyRevoked) {
                dismissProgressDialog();
                showWithdrawFailedDialog();
            } else {
                clearAppData();
            }
        });
    }

    /**
     * Each of the four PathUtil directories is removed recursively through a shell command; the
     * results are not checked.
     */
    private void deleteExportedFiles() {
        String[] paths = {PathUtil.debugLogDir, PathUtil.diagLogDir, PathUtil.wlanLogDir,
                PathUtil.bugReportCacheDir};
        for (String path : paths) {
            String execString = "rm -rf " + path;
            ShellUtil.execCommand(execString);
        }
    }

    private void dismissProgressDialog() {
        // Posted to the UI thread because callers include the ThreadPool worker and the delayed
        // main-looper runnable.
        AndroidUtil.runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    private void showNetworkUnavailableDialog() {
        DialogUtil.showConfirmDialog(this, getString(R.string.toast_network_unavailable),
                getString(R.string.withdraw_consent_failed_hint_connect_net),
                getString(R.string.i_get_it), null);
    }

    private void showWithdrawFailedDialog() {
        // Wrapped in runOnUiThread because it is called from the ThreadPool worker.
        AndroidUtil.runOnUiThread(() -> DialogUtil.showConfirmDialog(FeedbackListActivity.this,
                getString(R.string.withdraw_consent_failed),
                getString(R.string.withdraw_consent_failed_hint), getString(R.string.i_get_it),
                null));
    }

    private void showWithdrawingProgress() {
        // Called on the UI thread from the confirmation path; dismissProgressDialog later closes
        // the dialog stored here.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.withdrawing));
    }
    private void showWithdrawConsentDialog() {
        AlertDialog.Builder uiBuilder = new AlertDialog.Builder(this);
        uiBuilder.setTitle(R.string.withdraw_consent);
        String appName = getString(R.string.app_name);
        // The format string receives the app name three times.
        uiBuilder.setMessage(
                getString(R.string.withdraw_consent_hint, appName, appName, appName));
        uiBuilder.setNegativeButton(android.R.string.cancel, null);
        uiBuilder.setPositiveButton(R.string.withdraw,
                (DialogInterface dialog, int which) -> withdrawConsent());
        uiBuilder.show();
    }

    @Override
    protected void onResumed() {
        Utils.syncFeedback();
    }

    @Override
    protected void onScreenLayoutChanged() {
        // Outside split mode, detaching and then reattaching the same fragment makes it rebuild
        // its view for the new layout. commitAllowingStateLoss avoids the exception a plain commit
        // throws after state is saved.
        if (listFragment != null && !SettingAdapteUtil.isSplitModeActive(this)) {
            getSupportFragmentManager().beginTransaction().detach(listFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(listFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setContentView(R.layout.feedback_main_list_fragment);
        listFragment = new FeedbackListFragment();
        listFragment.setShowFirstItem(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.list_fragment, listFragment).commit();
        setImmersionMenuEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 is routed to PrivacyManager.handleExitApp; other results get the
        // superclass handling only.
        if (requestCode == 5) {
            PrivacyManager.handleExitApp(this, data, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 1, getString(R.string.privacy_policy_title));
        // In debug mode the withdraw entry is never added, so its case below cannot be reached
        // there.
        if (!com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode()) {
            menu.add(0, 2, 2, getString(R.string.withdraw_consent));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled ids and false otherwise, which lets the framework
        // continue its default menu handling.
        switch (item.getItemId()) {
            case 2:
                showWithdrawConsentDialog();
                return true;
            case 1:
                FeedbackPreferenceFragment.launch(this);
                MiStatsSdkHelper.trackClickSimple("feedback_list_page", "setting");
                return true;
        }
        return false;
    }
}
