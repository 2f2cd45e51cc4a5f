/*
 * Serves as the shared base for the feedback fragments. It tracks AsyncTasks that subclasses start
 * so they can all be cancelled on destroy. It holds an optional FragmentCallback that a host
 * activity sets to hear about query changes and submitted reports. It also keeps layout parameters
 * and a content padding that subclasses read when sizing their views. When the responsive
 * framework reports a change while split mode is active, it picks a layout mode from the screen
 * size and rewrites those shared values through applyResponsiveLayout, without applying them to
 * any view itself.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.Globals;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import miuix.responsive.page.ResponsiveFragment;

public class FeedbackBaseFragment extends ResponsiveFragment {
    public interface FragmentCallback {
        void onQueryChanged(String query);
        void onReportSubmitted(FeedbackReport info);
    }
    /**
     * Filled by addAsyncTask, which skips null. cancelAsyncTasks empties it so the fragment drops
     * its task references.
     */
    private List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<>();
    private FragmentCallback callback;
    /**
     * Padding in pixels. It stays 0 until applyResponsiveLayout matches one of its four modes.
     */
    protected int contentPadding = 0;
    /**
     * Both start as MATCH_PARENT width and WRAP_CONTENT height (-1, -2) with zero margins.
     * applyResponsiveLayout changes only their margins, so a subclass must set them on its views
     * again to see a change.
     */
    protected LinearLayout.LayoutParams submitLayoutParams = new LinearLayout.LayoutParams(-1, -2);
    protected LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(-1, -2);

    /**
     * Calls cancel(true) on each stored task that is not already cancelled, then clears the list.
     */
    private void cancelAsyncTasks() {
        Log.info("FeedbackBaseFragment", "Destroy AsyncTask. num=" + this.asyncTasks.size());
        for (AsyncTask<?, ?, ?> task : this.asyncTasks) {
            if (!(task == null || task.isCancelled())) {
                task.cancel(true);
            }
        }
        this.asyncTasks.clear();
    }

    public FragmentCallback getCallback() {
        return this.callback;
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.BugReport_Theme_Custom_NoTitle);
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy means a cancelled AsyncTask runs onCancelled rather
        // than onPostExecute, so it does not deliver results to this dying fragment.
        cancelAsyncTasks();
        super.onDestroy();
    }

    /**
     * Hands back the same instance, so a caller can write addAsyncTask(new SomeTask()).execute().
     * A null argument is not stored, and null is returned.
     */
    protected <T1, T2, T3> AsyncTask<T1, T2, T3> addAsyncTask(AsyncTask<T1, T2, T3> asyncTask) {
        if (asyncTask != null) {
            this.asyncTasks.add(asyncTask);
        }
        return asyncTask;
    }

    @Override
    public final void onResponsiveChanged(Configuration newConfig, int layoutMode, boolean landscapeModen) {
        super.onResponsiveChanged(newConfig, layoutMode, landscapeModen);
        if (SettingAdapteUtil.isSplitModeActive(getActivity())) {
            // Example: on a large screen this calls applyResponsiveLayout(true, 32770), the half
            // layout with the first set of pad dimensions. Otherwise it calls
            // applyResponsiveLayout(false, 32772), the two-third layout, where the boolean has no
            // effect.
            applyResponsiveLayout(Utils.isLargeScreen(getActivity()), Utils.isLargeScreen(getActivity()) ? 32770 : 32772);
        }
    }

    /**
     * The boolean matters only in the half layout, where it picks between two sets of pad
     * dimensions. An unmatched mode falls to default and leaves every earlier value in place.
     */
    protected void applyResponsiveLayout(boolean landscapeModen, int layoutMode) {
        switch (layoutMode) {
            case 32769:
                Log.info("FeedbackBaseFragment", "onResponsiveLayout  RESPONSIVE_LAYOUT_ONE_THIRD");
                this.submitLayoutParams.leftMargin = Globals.PadDimens.padDimen21;
                this.submitLayoutParams.rightMargin = Globals.PadDimens.padDimen21;
                this.submitLayoutParams.bottomMargin = Globals.PadDimens.padDimen17;
                this.descLayoutParams.leftMargin = Globals.PadDimens.padDimen01;
                this.descLayoutParams.rightMargin = Globals.PadDimens.padDimen01;
                // In every mode the description's top and bottom margins come from the same
                // dimension resource.
                this.descLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.descLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.contentPadding = Globals.PadDimens.padDimen13;
                return;
            case 32770:
                Log.info("FeedbackBaseFragment", "onResponsiveLayout  RESPONSIVE_LAYOUT_HALF");
                this.submitLayoutParams.leftMargin = landscapeModen ? Globals.PadDimens.padDimen22 : Globals.PadDimens.padDimen23;
                this.submitLayoutParams.rightMargin = landscapeModen ? Globals.PadDimens.padDimen22 : Globals.PadDimens.padDimen23;
                this.submitLayoutParams.bottomMargin = landscapeModen ? Globals.PadDimens.padDimen18 : Globals.PadDimens.padDimen19;
                this.descLayoutParams.leftMargin = landscapeModen ? Globals.PadDimens.padDimen02 : Globals.PadDimens.padDimen03;
                this.descLayoutParams.rightMargin = landscapeModen ? Globals.PadDimens.padDimen02 : Globals.PadDimens.padDimen03;
                this.descLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.descLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.contentPadding = landscapeModen ? Globals.PadDimens.padDimen14 : Globals.PadDimens.padDimen15;
                return;
            case 32772:
                Log.info("FeedbackBaseFragment", "onResponsiveLayout  RESPONSIVE_LAYOUT_TWO_THIRD");
                this.submitLayoutParams.leftMargin = Globals.PadDimens.padDimen24;
                this.submitLayoutParams.rightMargin = Globals.PadDimens.padDimen24;
                this.submitLayoutParams.bottomMargin = Globals.PadDimens.padDimen20;
                this.descLayoutParams.leftMargin = Globals.PadDimens.padDimen04;
                this.descLayoutParams.rightMargin = Globals.PadDimens.padDimen04;
                this.descLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.descLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.contentPadding = Globals.PadDimens.padDimen16;
                return;
            case 32775:
                // The full layout reads every value from dimension resources instead of
                // Globals.PadDimens.
                Log.info("FeedbackBaseFragment", "onResponsiveLayout  RESPONSIVE_LAYOUT_FULL");
                this.submitLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.feedback_submit_button_margin_start);
                this.submitLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.feedback_submit_button_margin_start);
                this.submitLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_page_bottom_margin);
                this.descLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_start);
                this.descLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_start);
                this.descLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.descLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_margin_top);
                this.contentPadding = getResources().getDimensionPixelSize(R.dimen.common_page_start_margin);
                return;
            default:
                return;
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }
}
