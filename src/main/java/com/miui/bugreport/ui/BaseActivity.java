/*
 * Base for the app's pages that holds page setup until privacy authorization is settled. onCreate
 * builds the screen layout manager and, if no privacy dialog is shown, runs initPage. Otherwise
 * onActivityResult resumes after the privacy flow and either runs initPage or finishes. onStart
 * and onResume are final and call the onStarted and onResumed hooks only once initialized is set.
 * It also keeps layout dimensions that follow screen and split-mode changes, cancels tracked
 * AsyncTasks on destroy, and handles the shared options menu.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.miui.bugreport.R;
import com.miui.bugreport.privacy.PrivacyManager;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.util.ChinaPrivacyUtil;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.Globals;
import com.xiaomi.miui.feedback.ui.util.ScreenLayoutChangedManager;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.responsive.page.ResponsiveActivity;

/**
 * Handle common operations.
 */

public class BaseActivity extends ResponsiveActivity {
    /**
     * Tasks registered through trackTask; onDestroy cancels them and empties this list.
     */
    private List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<>();

    protected ImageButton personButton;
    /**
     * True from an initialized onResume until onPause.
     */
    public boolean resumed = false;
    private ScreenLayoutChangedManager screenLayoutManager;

    /**
     * Set by BaseActivity.initPage, so an override must call super, or the start and resume hooks
     * never run.
     */
    protected boolean initialized = false;

    /**
     * Pixel sizes for page and item layout. They are reset from resources on a layout-mode change,
     * or from pad dimensions in applyLayoutDimens, and stay 0 until one of those runs.
     */
    protected int pageStartMargin = 0;
    protected int itemMinHeight = 0;
    protected int itemStartMargin = 0;


    /**
     * Called once in onCreate with the launch intent, before the privacy check, so it runs even if
     * the page never initializes.
     */
    protected void onIntentReceived(Intent intent) {
    }

    /**
     * Called in onCreate when the authorization has been settled.
     */
    protected void initPage(Bundle state, Intent intent) {
        // initPage may run from onCreate with the saved state, or later from onActivityResult with
        // a null state, so subclasses can't rely on state being restored.
        initialized = true;
        fixSmallTitle();
    }

    protected void onResumed() {
    }

    protected void onStarted() {
    }

    protected void refreshState() {
        // check new status.
        new CheckNewStatusTask(this).execute();
    }

    /**
     * Null is ignored; the task is returned unchanged, so a caller can write trackTask(new
     * SomeTask()).execute().
     */
    protected <T extends AsyncTask<?, ?, ?>> T trackTask(T task) {
        if (task != null) {
            asyncTasks.add(task);
        }
        return task;
    }




    protected void fixSmallTitle() {
        ActionBar ab = getActionBarCompat();
        if (ab == null) {
            return;
        }
        // Globals.isBackground is sticky: once one page is launched with need_fixed_small_title,
        // every later page that calls this also gets expand state 0 and a non-resizable title.
        if (Globals.isBackground || getIntent().getBooleanExtra("need_fixed_small_title", false)) {
            Globals.isBackground = true;
            ab.setExpandState(0);
            ab.setResizable(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only privacy request codes are handled here. On acceptance the check runs again, since
        // another privacy dialog may still be due, and initPage runs only when none is shown. A
        // refusal finishes the page.
        if (PrivacyManager.isPrivacyRequestCode(requestCode)) {
            boolean continues = PrivacyManager.handleActivityResult(getApplicationContext(), requestCode, resultCode);
            if (continues) {
                if (!PrivacyManager.checkAndShowPrivacyDialog(this)) {
                    initPage(null, getIntent());
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // screenLayoutManager is built in onCreate, which the framework always runs before any
        // configuration change.
        screenLayoutManager.onConfigurationChanged(newConfig);
    }


    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        screenLayoutManager = new ScreenLayoutChangedManager(this) {
            @Override
            public void onScreenLayoutModeChanged(int screenLayoutMode) {
                // On a layout-mode change, the dimensions go back to the resource values.
                pageStartMargin = getResources().getDimensionPixelSize(R.dimen.common_page_start_margin);
                itemMinHeight = getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_bg_min_height);
                itemStartMargin = getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_bg_start_margin);
            }

            @Override
            public void onScreenLayoutChanged() {
                BaseActivity.this.onScreenLayoutChanged();
            }
        };

        onIntentReceived(getIntent());
        // A true result means the privacy flow is pending, and initialization then waits for
        // onActivityResult.
        if (!PrivacyManager.checkAndShowPrivacyDialog(this)) {
            ChinaPrivacyUtil.startPrivacyCheck(this);
            initPage(state, getIntent());
        }
    }

    private void cancelAsyncTasks() {
        Log.info("BaseActivity", "Destroy AsyncTask. num=" + asyncTasks.size());
        for (AsyncTask<?, ?, ?> task : asyncTasks) {
            if (task != null && !task.isCancelled()) {
                // cancel(true) allows a running task to be interrupted; tasks already cancelled
                // are skipped, and the list is cleared afterwards.
                task.cancel(true);
            }
        }
        asyncTasks.clear();
    }


    @Override
    protected void onDestroy() {
        cancelAsyncTasks();
        super.onDestroy();

    }

    protected void onScreenLayoutChanged() {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These item ids match those created in addMenuItems.
        switch (item.getItemId()) {
            case 1:
                FeedbackNavigationLayout.openCatchFullLog(this);
                return true;
            case 2:
                FeedbackNavigationLayout.openFirstAid(this);
                return true;
            case 3:
                FeedbackNavigation.viewFeedbackList(this);
                return true;
        }
        return false;
    }

    @Override
        protected void onPause() {
            super.onPause();
            this.resumed = false;
            MiStatsSdkHelper.trackPageEnd(getClass().getSimpleName());
        }

    @Override
    protected final void onResume() {
        super.onResume();
        // Before initialization nothing runs here, including stats tracking and the privacy
        // recheck.
        if (!this.initialized) {
            return;
        }
        this.resumed = true;
        // Authorization can be withdrawn while the page is away; the page then finishes on return.
        if (PrivacyManager.needsPrivacyAuthorization((Context) this)) {
            finish();
        }
        MiStatsSdkHelper.trackPageStart(getClass().getSimpleName());
        onResumed();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (!this.initialized) {
            return;
        }
        onStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    protected void addMenuItems(Menu menu) {
        menu.add(0, 1, 1, getString(R.string.title_catch_full_log));
        final Intent firstAidIntent = new Intent("com.miui.securitycenter.action.FIRST_AID_KIT");
        // The first-aid item is added only when some activity resolves its intent; without one,
        // the menu holds only ids 1 and 3.
        final boolean hasFirstAid = getPackageManager().resolveActivity(firstAidIntent, 0) != null;
        if (hasFirstAid) {
            menu.add(0, 2, 2, getString(R.string.title_first_aid));
        }
            menu.add(0, 3, 3, getString(R.string.tab_title_my_reports));
    }

    /**
     * Shows or hides the person button (my reports); does nothing while the page has added none.
     */
    protected void setPersonButtonVisible(boolean visible) {
        if (personButton != null) {
            personButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Checks in the background whether the signed-in account has reports with a new status, then
     * switches the person button's drawable. It reaches the activity only through targetRef.
     */
    private static class CheckNewStatusTask extends WeakAsyncTask<Void, Void, Boolean, BaseActivity> {
        private CheckNewStatusTask(BaseActivity obj) {
            super(obj);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BaseActivity activity = (BaseActivity) targetRef.get();
            // The result is false when the activity is gone, the task is cancelled, or there is no
            // service token.
            if (activity == null || isCancelled()) {
                return false;
            }
            Context caxt = activity.getApplicationContext();
            if (AccountUtil.hasServiceToken(caxt)) {
                String account = AccountUtil.getAccountName(caxt);
                return FeedbackDatabaseUtils.hasNewStatus(caxt, account);
            }
            return false;
        }

        @Override
        protected void onPostExecute(BaseActivity activity, Boolean hasNew) {
            // Skips a finishing page or one without a person button.
            if (activity.isFinishing() || activity.personButton == null) {
                return;
            }
            int id = hasNew ? R.drawable.btn_person_noticed : R.drawable.btn_person;
            activity.personButton.setBackgroundResource(id);
        }
    }
    @Override
    public void onResponsiveChanged(Configuration newConfig, int mode, boolean isPortrait) {
        super.onResponsiveChanged(newConfig, mode, isPortrait);
        // Dimensions change only in split mode: a half split maps to 32770 and any other split to
        // 32772. Outside split mode the fields keep their values.
        if (SettingAdapteUtil.isSplitModeActive(this)) {
            // 32770: half layout, 32772: two-third layout
            applyLayoutDimens(Utils.isHalfSplitMode(this), Utils.isHalfSplitMode(this)
                    ? 32770
                    : 32772);
            }
        }
    /**
     * Unlisted layout types leave the fields unchanged. Per their log lines, 32769 and 32775 are
     * both full layouts; the first takes pad dimensions and the second resource values.
     */
    protected void applyLayoutDimens(boolean isLRFromSplitView, int responsiveLayoutType) {
        switch (responsiveLayoutType) {
            case 32769:
                Log.info("BaseActivity", "baseactivity onResponsiveLayout  RESPONSIVE_LAYOUT_FULL");
                pageStartMargin = Globals.PadDimens.padDimen13;
                itemMinHeight = Globals.PadDimens.padDimen05;
                itemStartMargin = Globals.PadDimens.padDimen09;
                break;
            case 32770:
                Log.info("BaseActivity", "baseactivity onResponsiveLayout  RESPONSIVE_LAYOUT_HALF");
                // In the half layout, the first argument picks between two sets of pad dimensions;
                // onResponsiveChanged passes the half-split flag here.
                pageStartMargin = isLRFromSplitView ? Globals.PadDimens.padDimen14 : Globals.PadDimens.padDimen15;
                itemMinHeight = isLRFromSplitView ? Globals.PadDimens.padDimen06 : Globals.PadDimens.padDimen07;
                itemStartMargin = isLRFromSplitView ? Globals.PadDimens.padDimen10 : Globals.PadDimens.padDimen11;
                break;
            case 32772:
                Log.info("BaseActivity", "baseactivity onResponsiveLayout  RESPONSIVE_LAYOUT_TWO_THIRD");
                pageStartMargin = Globals.PadDimens.padDimen16;
                itemMinHeight = Globals.PadDimens.padDimen08;
                itemStartMargin = Globals.PadDimens.padDimen12;
                break;
            case 32775:
                Log.info("BaseActivity", "baseactivity onResponsiveLayout  RESPONSIVE_LAYOUT_FULL");
                pageStartMargin = getResources().getDimensionPixelSize(R.dimen.common_page_start_margin);
                itemMinHeight = getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_bg_min_height);
                itemStartMargin = getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_bg_start_margin);
                break;
        }
    }
}
