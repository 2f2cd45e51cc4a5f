/*
 * Lists the full-log capture options from CatchFullLogConstants.logItems and lets the user start,
 * cancel or complete one capture at a time. A capture starts from a row's start button or from a
 * secret code in the launch intent. Both paths pass through showPrivacyDialog and then
 * startCatching: mode 0 sends a "start" secret code and shows a notification and a dialog, while
 * mode 1 opens SystemAppActivity and then starts DumpHprofService with the package it returns. The
 * catchInfo field is persisted with saveCurrentFullLog, restored by loadCatchState, and cleared by
 * stopCatching or by a failure broadcast.
 */
package com.miui.bugreport.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.miui.bugreport.R;
import com.miui.bugreport.service.DumpHprofService;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.ui.model.FullLogInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.util.CatchFullLogConstants;
import com.xiaomi.miui.feedback.ui.util.CatchFullLogHelper;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;

import miuix.appcompat.app.AlertDialog;
import miuix.recyclerview.widget.RecyclerView;
import miuix.responsive.map.ResponsiveStateManager;

public class CatchFullLogActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ProblemAdapter problemAdapter;

    /**
     * Created once and reused if registerResultReceiver runs again. It is registered in initPage
     * and unregistered in onDestroy.
     */
    private StartCatchResultReceiver resultReceiver;
    /**
     * Null means no catch is running. While it is non-null, every row's start button is disabled,
     * and it is the value written by saveCurrentFullLog.
     */
    private FullLogInfo catchInfo = null;
    /**
     * Only showCatchingDialog assigns this, and it keeps the latest dialog shown. The failure
     * receiver dismisses it if it is still on screen.
     */
    private AlertDialog catchDialog;

    /**
     * Reads "extra_secret_code" from the launch intent. A missing intent, an empty code or a code
     * with no matching entry returns without doing anything.
     */
    private void handleSecretCodeIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String secretCode = intent.getStringExtra("extra_secret_code");
        if (TextUtils.isEmpty(secretCode)) {
            return;
        }
        // While a capture runs, the same code (compared ignoring case) reopens the catching dialog
        // and any other code only shows a toast, so a second capture never starts from here.
        if (catchInfo != null && catchInfo.isCatching()) {
            // 捕获已经开始
            if (secretCode.equalsIgnoreCase(catchInfo.getSecretCode())) {
                showCatchingDialog();
            } else {
                ToastUtil.showToast(getString(R.string.toast_catch_full_log_catching));
            }
            return;
        }

        FullLogInfo entry = CatchFullLogHelper.findFullLogBySecretCode(secretCode);
        if (entry == null) {
            return;
        }

        showPrivacyDialog(entry);
    }

    /**
     * useLargeTextCard stays true on devices that are not large-screen. On large screens it is
     * true only when the responsive state equals 32769, or equals 32770 while folding. Setting the
     * adapter again makes the list rebind with the new values.
     */
    private void updateProblemLayout() {
        boolean useLargeTextCard = true;
        if (Utils.isLargeScreenDevice()) {
            int stateFlags = ResponsiveStateManager.getInstance().getState(this);
            boolean isFoldingMode = Utils.isFolding(this);
            useLargeTextCard = stateFlags == 32769 || (isFoldingMode && stateFlags == 32770);
        }
        // Guards calls from onScreenLayoutChanged that arrive before initViews has created the
        // adapter.
        if (problemAdapter == null) {
            return;
        }
        problemAdapter.applyLayoutParams(pageStartMargin, itemMinHeight, itemStartMargin, useLargeTextCard);
        recyclerView.setAdapter(problemAdapter);
    }

    private void initViews() {
        ActionBar actionBar = getActionBarCompat();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_catch_full_log));
        }

        recyclerView = findViewById(R.id.rv_problem);
        recyclerView.setSpringEnabled(false);
        problemAdapter = new ProblemAdapter(this);
        View header = getLayoutInflater().inflate(R.layout.item_catch_full_log_header, null);
        View footer = getLayoutInflater().inflate(R.layout.item_catch_full_log_footer, null);
        ((TextView) footer.findViewById(R.id.tv_content)).setText(getString(R.string.catch_full_log_item_content_need_open, 1, 2, 3));
        problemAdapter.setHeaderView(header);
        problemAdapter.setFooterView(footer);
        problemAdapter.setItems(CatchFullLogConstants.logItems);
        // In split mode the row dimensions come from applyLayoutDimens, so here the adapter is
        // only attached.
        if (SettingAdapteUtil.isSplitModeActive(this)) {
            recyclerView.setAdapter(problemAdapter);
        } else {
            updateProblemLayout();
        }
    }

    private void registerResultReceiver() {
        if (resultReceiver == null) {
            resultReceiver = new StartCatchResultReceiver();
        }
        // Only the result action is registered, and onReceive checks the action again.
        IntentFilter iteFilter = new IntentFilter();
        iteFilter.addAction("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT");
        registerReceiver(resultReceiver, iteFilter);
    }

    /**
     * Restores the capture saved by an earlier session so the matching row shows as running when
     * the page opens again. A mode 0 capture also gets its notification posted again.
     */
    private void loadCatchState() {
        // 获取捕获信息
        catchInfo = CatchFullLogHelper.getCurrentFullLog(getApplicationContext());
        if (catchInfo == null) {
            return;
        }
        if (catchInfo.getLogMode() == 0) {
            showCatchNotification();
        }
        // Sets the flag that bindItem reads, so the restored capture renders with its complete and
        // cancel buttons.
        catchInfo.setIsCatching(true);
        problemAdapter.notifyDataSetChanged();
    }

    /**
     * The confirm button sends the user to the home screen through goToHome. The dialog is kept in
     * catchDialog so a failure broadcast can close it.
     */
    private void showCatchingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.catch_full_log_dialog_title);
        builder.setMessage(R.string.catch_full_log_dialog_content);
        builder.setPositiveButton(R.string.catch_full_log_dialog_confirm_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CatchFullLogHelper.goToHome(CatchFullLogActivity.this);
            }
        });
        catchDialog = builder.show();
    }

    /**
     * Uses notification id 10, the same id that stopCatching and the failure receiver cancel.
     * Tapping the notification reopens this activity.
     */
    private void showCatchNotification() {
        // 通过通知栏提示当前已开始捕获
        Intent notifyIntent = new Intent(getApplicationContext(), CatchFullLogActivity.class);
        MessagingNotification.showNotification(getApplicationContext(),
                10L,
                getString(R.string.catch_full_log_notification_title),
                getString(R.string.catch_full_log_notification_content),
                notifyIntent,
                null,
                false, true);
    }

    /**
     * 非分屏模式下刷新列表的展示
     */
    @Override
    protected void onScreenLayoutChanged() {
        // In split mode applyLayoutDimens handles the layout, so this returns early.
        if (SettingAdapteUtil.isSplitModeActive(CatchFullLogActivity.this)) {
            return;
        }

        updateProblemLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startCatching uses for mode 1 entries. A cancelled result or
        // one with no data starts nothing.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The package name returned by SystemAppActivity is what DumpHprofService.start receives.
        String packageName = data.getStringExtra("packageName");
        // 启动捕获
        DumpHprofService.start(getApplicationContext(), packageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only set once initPage has run, hence the null check.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
    }

    /**
     * The skip flag is stored per secret code. For example, code "abc" uses the key
     * "pref_not_show_full_log_privacy_dialog_abc". When that flag is true the capture starts at
     * once. Otherwise the dialog's confirm button stores the checkbox state and then starts the
     * capture, and cancel does nothing.
     */
    private void showPrivacyDialog(final FullLogInfo entry) {
        String sharedKey = "pref_not_show_full_log_privacy_dialog_" + entry.getSecretCode();
        if (SharedPreferencesUtil.getDefaultBoolean(getApplicationContext(), sharedKey, false)) {
            startCatching(entry);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.privacy_policy_title);
            builder.setMessage(entry.getPrivacyContent());
            builder.setCheckBox(false, getResources().getString(R.string.bugreport_dialog_not_show_again));
            builder.setNegativeButton(R.string.submit_dialog_cancel, null);
            builder.setPositiveButton(R.string.submit_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferencesUtil.putDefaultBoolean(getApplicationContext(), sharedKey,
                            ((AlertDialog) dialog).isChecked());

                    startCatching(entry);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Clears the shared itemNames list and refills it from the entry's log path, so file paths
     * from an earlier entry do not remain. For mode 1 the actual start happens later, in
     * onActivityResult. Any other mode only sets the flag and saves.
     */
    private void startCatching(FullLogInfo entry) {
        // 重新收集日志文件
        CatchFullLogConstants.itemNames.clear();
        FileUtil.collectFilePaths(CatchFullLogConstants.itemNames, entry.getLogPath());
        switch (entry.getLogMode()) {
            case 0:
                // catchInfo is assigned only in mode 0. This value is what the save below persists
                // and what disables every start button.
                catchInfo = entry;
                CatchFullLogHelper.sendSecretCode(getApplicationContext(), entry.getSecretCode(), "start");
                showCatchNotification();
                showCatchingDialog();
                break;
            case 1:
                startActivityForResult(new Intent(this, SystemAppActivity.class), 1);
                break;
        }

        // The flag is set for every mode. However, bindItem treats only mode 0 entries as
        // catching, so a mode 1 row keeps showing its start button.
        entry.setIsCatching(true);
        problemAdapter.notifyDataSetChanged();
        // 更新捕获信息
        CatchFullLogHelper.saveCurrentFullLog(getApplicationContext(), catchInfo);
    }

    /**
     * A null entry is ignored. Mode 0 entries also cancel notification 10 and send "stop". Every
     * stop clears catchInfo and the saved state, which enables all start buttons again.
     */
    private void stopCatching(FullLogInfo entry) {
        if (entry == null) {
            return;
        }
        if (entry.getLogMode() == 0) {
            // 取消通知
            MessagingNotification.cancelNotification(getApplicationContext(), 10L);

            CatchFullLogHelper.sendSecretCode(getApplicationContext(), entry.getSecretCode(), "stop");
        }
        entry.setIsCatching(false);
        problemAdapter.notifyDataSetChanged();

        // 更新捕获信息
        catchInfo = null;
        CatchFullLogHelper.saveCurrentFullLog(getApplicationContext(), null);
    }

    /**
     * The order matters. initViews must create the adapter before loadCatchState notifies it, and
     * loadCatchState must run before handleSecretCodeIntent so that a running capture is detected.
     */
    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setContentView(R.layout.activity_catch_full_log);
        initViews();
        registerResultReceiver();
        loadCatchState();
        handleSecretCodeIntent();
    }

    /**
     * Acts only in split mode, mirroring updateProblemLayout. curComponentWidth must equal 32769,
     * or equal 32770 when isLargeScreenSizeDp is set, to choose the large text card.
     */
    @Override
    protected void applyLayoutDimens(boolean isLargeScreenSizeDp, int curComponentWidth) {
        super.applyLayoutDimens(isLargeScreenSizeDp, curComponentWidth);
        if (!SettingAdapteUtil.isSplitModeActive(this)) {
            return;
        }
        boolean useLargeTextCard = curComponentWidth == 32769 || (isLargeScreenSizeDp && (curComponentWidth == 32770));
        // The adapter may still be null if this runs before initViews.
        if (problemAdapter != null) {
            problemAdapter.applyLayoutParams(pageStartMargin, itemMinHeight, itemStartMargin, useLargeTextCard);
            recyclerView.setAdapter(problemAdapter);
        }
    }

    /**
     * Binds one row per FullLogInfo between the header and footer views. The constructor fills the
     * dimensions from resources with isPad set to true, and applyLayoutParams later replaces them.
     */
    private class ProblemAdapter extends BaseAdapter<FullLogInfo> {
        private int marginStart;
        private int minItemHeight;
        private int backgroundMarginStart;
        private boolean isPad;

        public ProblemAdapter(Context context) {
            marginStart = context.getResources().getDimensionPixelSize(R.dimen.feedback_app_tag_margin_start);
            minItemHeight = context.getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_bg_min_height);
            backgroundMarginStart = context.getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_bg_start_margin);
            isPad = true;
        }

        /**
         * Relies on the header and footer views being set already, as initViews does before its
         * first call. The call to notifyDataSetChanged makes every row pick up the new values.
         */
        public void applyLayoutParams(int marginStart, int minItemHeight, int backgroundMarginStart, boolean isPad) {
            this.marginStart = marginStart;
            this.minItemHeight = minItemHeight;
            this.backgroundMarginStart = backgroundMarginStart;
            this.isPad = isPad;
            headerView.setPadding(marginStart, getResources().getDimensionPixelSize(R.dimen.common_page_top_margin), marginStart, 0);
            footerView.setPadding(marginStart, 0, marginStart, 0);
            notifyDataSetChanged();
        }

        @Override
        protected int getItemLayout(int type) {
            return R.layout.item_catch_full_log;
        }

        @Override
        protected void bindItem(@NonNull final BaseViewHolder holder, int position, int type) {
            final FullLogInfo info = items.get(position);
            // A row counts as catching only if its flag is set and its log mode is 0.
            final boolean isCatching = info.isCatching() && (info.getLogMode() == 0);

            holder.setText2(R.id.tv_title, getResources().getString(info.getTitle()));

            // 设置内容块最低高度
            holder.itemView.setMinimumHeight(isCatching ? minItemHeight : getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_min_height));
            // Catching rows get top and bottom margins and the larger minimum height. Other rows
            // get zero margins and the item minimum height.
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerParams.topMargin = isCatching ? getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_margin_top) : 0;
            containerParams.bottomMargin = isCatching ? getResources().getDimensionPixelSize(R.dimen.catch_full_log_item_margin_bottom) : 0;
            holder.itemView.setLayoutParams(containerParams);

            // 设置背景
            FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The background is inset equally on both sides by backgroundMarginStart, and it is
            // visible only while the row is catching.
            backgroundParams.leftMargin = backgroundParams.rightMargin = backgroundMarginStart;
            ImageView background = (ImageView) holder.getView(R.id.iv_background);
            background.setLayoutParams(backgroundParams);
            background.setVisibility(isCatching ? View.VISIBLE : View.GONE);

            // 设置按钮组边距以及可见性
            holder.setPadding2(R.id.layout_content, marginStart, 0, marginStart, 0);
            // The start button shows when the row is not catching. While it is catching, isPad
            // true shows tv_complete and tv_cancel, and isPad false shows the _pad pair, so only
            // one pair is ever visible.
            holder.setVisibility2(R.id.tv_start, isCatching ? View.GONE : View.VISIBLE);
            holder.setVisibility2(R.id.tv_complete, isPad && isCatching ? View.VISIBLE : View.GONE);
            holder.setVisibility2(R.id.tv_cancel, isPad && isCatching ? View.VISIBLE : View.GONE);
            holder.setVisibility2(R.id.tv_complete_pad, !isPad && isCatching ? View.VISIBLE : View.GONE);
            holder.setVisibility2(R.id.tv_cancel_pad, !isPad && isCatching ? View.VISIBLE : View.GONE);
            holder.setVisibility2(R.id.tv_catching, isCatching ? View.VISIBLE : View.GONE);
            // Disabled on every row while any capture is recorded, not just on the row that is
            // running.
            holder.setEnabled2(R.id.tv_start, catchInfo == null);
            holder.setOnClickListener2(R.id.tv_start, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting from a row goes through the same privacy check as a secret code.
                    showPrivacyDialog(info);
                }
            });
            holder.setOnClickListener2(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel stops the capture without opening feedback.
                    stopCatching(info);
                }
            });
            holder.setOnClickListener2(R.id.tv_complete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping first clears the notification and the saved state before the entry
                    // goes to openFeedbackWithFullLog.
                    stopCatching(info);
                    CatchFullLogHelper.openFeedbackWithFullLog(CatchFullLogActivity.this, info);
                }
            });
            holder.setOnClickListener2(R.id.tv_cancel_pad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopCatching(info);
                }
            });

            holder.setOnClickListener2(R.id.tv_complete_pad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopCatching(info);
                    CatchFullLogHelper.openFeedbackWithFullLog(CatchFullLogActivity.this, info);
                }
            });
        }
    }

    /**
     * Only a failure result does anything. A missing "extra_is_success" defaults to true, so the
     * broadcast counts as success.
     */
    private class StartCatchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT".equals(action)) {
                boolean isSuccess = intent.getBooleanExtra("extra_is_success", true);
                // With no capture recorded there is nothing to roll back. Otherwise this undoes
                // what startCatching set up: the flag, catchInfo, the saved state, notification 10
                // and the dialog. It then shows a toast.
                if (!isSuccess && catchInfo != null) {
                    catchInfo.setIsCatching(false);
                    problemAdapter.notifyDataSetChanged();

                    catchInfo = null;
                    CatchFullLogHelper.saveCurrentFullLog(context, null);
                    MessagingNotification.cancelNotification(getApplicationContext(), 10L);

                    if (catchDialog != null && catchDialog.isShowing()) {
                        catchDialog.dismiss();
                    }

                    ToastUtil.showToast(getString(R.string.toast_catch_full_log_open_failed));
                }
            }
        }
    }
}
