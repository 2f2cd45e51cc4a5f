/*
 * Shows the conversation of one submitted feedback report and lets the user reply with text,
 * screenshots and a log file, or resubmit a failed report. initPage builds the list and reply
 * views and records the data URI. Each resume starts a status load and registers a ContentObserver
 * on the feedback table. Observer changes travel through the handler as message 100 into another
 * load, and onPause unregisters the observer. report stays null until setReport is called, and
 * until then every button only shows a waiting toast. statusLoading and synced keep loads from
 * overlapping and make the remote sync start once per intent.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.Group;

import com.miui.bugreport.R;
import com.miui.bugreport.model.FeedbackSyncItem;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.service.FeedbackSyncService;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.SoftInputUtil;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;
import com.xiaomi.miui.feedback.ui.util.UiUtils;
import com.xiaomi.miui.feedback.ui.util.document.DocumentUtil;
import com.xiaomi.miui.feedback.ui.widget.ScreenshotContainerLayout;

import java.util.ArrayList;

import miuix.appcompat.widget.PopupMenu;
import miuix.recyclerview.widget.RecyclerView;

public class FeedbackDetailActivity extends BaseActivity {
    /**
     * The report URI from the launching intent, replaced when a new intent arrives.
     */
    Uri dataUri = null;
    /**
     * Ensures the remote status sync starts at most once per page init or new intent.
     */
    private boolean synced = false;
    /**
     * Guards against concurrent load tasks. It is cleared through setStatusLoading, onNewIntent or
     * initPage.
     */
    protected boolean statusLoading = false;
    RecyclerView detailList;
    FeedbackDetailListAdapter adapter;
    private EditText replyEdit;
    private Button retryButton;
    private Group replyGroup;
    private Button moreButton;
    public ScreenshotContainerLayout screenshotLayout;
    public FileAttachmentLayout fileAttachmentLayout;
    FeedbackDetailObserver observer;
    private View anchorView;
    private FeedbackReport report;
    /**
     * Passed to the adapter along with each report update.
     */
    String currentPath;

    /**
     * A single listener serves the more, retry and send buttons, and branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // FeedbackReport had not been inited
            if (report == null) {
                ToastUtil.showToast(FeedbackDetailActivity.this.getResources().getString(R.string.feedback_detail_waiting));
                return;
            }
            switch (v.getId()) {
                case R.id.btn_more:
                    // The menu is anchored to anchorView rather than to the button itself.
                    PopupMenu menu = new PopupMenu(FeedbackDetailActivity.this, anchorView);
                    menu.inflate(R.menu.menu_upload_file);
                    menu.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.upload_image:
                                Utils.pickMedia(FeedbackDetailActivity.this,
                                        ScreenshotContainerLayout.maxScreenshots);
                                break;
                            case R.id.upload_log:
                                Intent intent = Utils.buildGetContentIntent(FeedbackDetailActivity.this,
                                        PathUtil.debugLogDir);
                                // Log picks use request code 4, which matches the case handled in
                                // onActivityResult.
                                startActivityForResult(intent, 4);
                                break;
                            default:
                                break;
                        }
                        return true;
                    });
                    menu.show();
                    break;
                case R.id.btn_retry:
                    // Clears the failure notification, then re-enqueues the report by its row URI;
                    // for example, id 42 gives CONTENT_URI/42. The button stays disabled with
                    // uploading text until updateRetryButton next runs.
                    MessagingNotification.cancelNotification(FeedbackDetailActivity.this, report.getID());
                    Uri uri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(report.getID())).build();
                    FeedbackComposeService.enqueueRepost(FeedbackDetailActivity.this, uri, true);

                    retryButton.setText(R.string.feedback_detail_feedback_attach_uploading);
                    retryButton.setEnabled(false);
                    break;
                case R.id.btn_send:
                    // A reply that fails the minimum-byte check with 9 is rejected with a toast
                    // and nothing is sent.
                    if (!UiUtils.checkTextMinBytes(replyEdit, R.string.toast_min_description_count, 9)) {
                        break;
                    }
                    String text = replyEdit.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        // The reply is HTML-escaped, so "a<b" is sent as "a&lt;b".
                        text = TextUtils.htmlEncode(text);
                    }

                    // The screenshot and log paths are read here, before the reset below clears
                    // the attachment layouts.
                    FeedbackDetailHandler.submitReply(FeedbackDetailActivity.this, report, text,
                            screenshotLayout.getScreenshotFilesPath(),
                            fileAttachmentLayout.getLogFilePath());

                    replyEdit.getText().clear();
                    SoftInputUtil.hideSoftInput(FeedbackDetailActivity.this, replyEdit);
                    // Scrolls the list back to its first position after sending.
                    detailList.scrollToPosition(0);

                    // reset screenshot and log
                    screenshotLayout.reset();
                    screenshotLayout.setVisibility(View.GONE);
                    fileAttachmentLayout.setVisibility(View.GONE);
                    fileAttachmentLayout.reset();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        moreButton = (Button) findViewById(R.id.btn_more);
        retryButton = (Button) findViewById(R.id.btn_retry);
        replyGroup = (Group) findViewById(R.id.reply_container);
        screenshotLayout = (ScreenshotContainerLayout) findViewById(R.id.screenshot_layout);
        fileAttachmentLayout = (FileAttachmentLayout) findViewById(R.id.file_attachment_layout);
        screenshotLayout.init(this);
        screenshotLayout.setGoneIfNone(true);
        fileAttachmentLayout.initViews();

        final Button sendButton = (Button) findViewById(R.id.btn_send);
        // Send stays disabled until the reply text is non-empty. Attachments alone never enable
        // it.
        sendButton.setEnabled(false);
        replyEdit = (EditText) findViewById(R.id.edit_reply);
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        moreButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
    }

    /**
     * The flag stops a resume and observer notifications from starting overlapping loads. The
     * thread-pool executor keeps this load from queuing behind AsyncTask's default serial
     * executor.
     */
    private void loadStatus() {
        if (statusLoading) {
            return;
        }
        statusLoading = true;
        trackTask(new FeedbackDetailHandler.LoadStatusTask(this)).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResumed() {
        // A new observer is created on each resume and unregistered in onPause, so at most one is
        // registered at a time. With notifyForDescendants false, only notifications on CONTENT_URI
        // itself trigger it, not those on child URIs such as CONTENT_URI/42.
        loadStatus();
        observer = new FeedbackDetailObserver(handler);
        getContentResolver().registerContentObserver(FeedbackDBConstants.FeedbackData.CONTENT_URI, false, observer);
    }

    @Override
    protected void onScreenLayoutChanged() {
        // Split mode is handled in applyLayoutDimens, so each layout change reapplies the margin
        // in exactly one of the two methods. Setting the adapter again forces rows to rebind with
        // the new margin.
        if (SettingAdapteUtil.isSplitModeActive(this)) {
            return;
        }
        adapter.setAppTagMarginStart(pageStartMargin);
        detailList.setAdapter(adapter);
    }

    public void setReport(FeedbackReport report) {
        this.report = report;
    }

    public void setStatusLoading(boolean status) {
        statusLoading = status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data is ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            // A multi-select result arrives as a list under "pick-result-data". A single pick
            // falls back to getData.
            case 1:
                // Open screenshot-related UI components
                screenshotLayout.setVisibility(View.VISIBLE);
                // Support to update multiple pictures
                ArrayList<Uri> imgUriList = data.getParcelableArrayListExtra("pick-result-data");
                if (imgUriList != null && imgUriList.size() > 0) {
                    for (Uri uri : imgUriList) {
                        updateScreenshot(uri);
                    }
                } else {
                    updateScreenshot(data.getData());
                }
                break;
            case 4:
                // The document picker's URI is resolved to a file path, and if it cannot be
                // resolved nothing is attached.
                String filePath = DocumentUtil.getFilePath(this, data.getData());
                if (!TextUtils.isEmpty(filePath)) {
                    fileAttachmentLayout.setVisibility(View.VISIBLE);
                    fileAttachmentLayout.setLogFile(filePath);
                }
                break;
        }
    }

    /**
     * Created on the main thread without an explicit looper, so observer notifications and the
     * loads they trigger run on the main thread. Message 100 is the only one it acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    loadStatus();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // Resets the load and sync flags so the following onResumed reloads the report and syncs
        // it again for the new URI.
        dataUri = intent.getData();
        statusLoading = false;
        synced = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer is null if the page pauses before its first resume.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setContentView(R.layout.activity_feedback_detail);
        detailList = (RecyclerView) findViewById(R.id.feedback_detail_list);
        anchorView = findViewById(R.id.anchor_view);
        detailList.setSpringEnabled(false);
        detailList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        adapter = new FeedbackDetailListAdapter(this);
        if (!SettingAdapteUtil.isSplitModeActive(this)) {
            adapter.setAppTagMarginStart(pageStartMargin);
        }
        detailList.setAdapter(adapter);

        initViews();

        dataUri = intent.getData();
        statusLoading = false;
        synced = false;
        setTitle(R.string.feedback_detail_title);
    }

    /**
     * Chooses between the retry button and the reply controls. A failed submit shows an enabled
     * retry and hides reply; a pending one shows a disabled uploading button and hides reply;
     * otherwise reply is shown. This method hides the more button for source type 2 and never
     * shows it again.
     */
    protected void updateRetryButton(FeedbackReport report) {
        if (report == null) {
            return;
        }

        if (FeedbackStatusItem.getSourceType(report.getJiraKey()) == 2) {
            moreButton.setVisibility(View.GONE);
        }

        boolean pending = FeedbackComposeService.isPendingId(report.getID());
        if (FeedbackDBConstants.isFailedStatus(pending, report.getSubmitStatus())) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setEnabled(true);
            retryButton.setText(R.string.feedback_submit_failed_notification_retry);
            retryButton.setTextColor(getResources().getColor(R.color.feedback_submit_color));
            retryButton.setBackground(getResources().getDrawable(R.drawable.feedback_detail_btn_bg_warn_light));
            replyGroup.setVisibility(View.GONE);
        } else if (pending) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setEnabled(false);
            retryButton.setText(getString(R.string.feedback_detail_feedback_attach_uploading));
            retryButton.setTextColor(getResources().getColor(R.color.feedback_detail_default_blue));
            retryButton.setBackground(getResources().getDrawable(R.drawable.feedback_detail_btn_bg_warn_single_white));
            replyGroup.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE);
            replyGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call refreshes the adapter and schedules a jira key update with 3 and 0L. The remote
     * status sync starts only on the first call after init or a new intent.
     */
    protected void syncReport(FeedbackReport report) {
        if (report == null) {
            return;
        }
        adapter.updateReport(report, currentPath);
        FeedbackDetailHandler.scheduleJiraKeyUpdate(report, 3, 0L);

        if (!synced) {
            FeedbackSyncItem syncItem = new FeedbackSyncItem(report.getFeedbackId(), report.getJiraKey(), true);
            FeedbackSyncService.startSyncFeedbackStatus(getApplicationContext(), syncItem);
            synced = true;
        }
    }

    @Override
    protected void applyLayoutDimens(boolean inMultiWindowMode, int rotation) {
        super.applyLayoutDimens(inMultiWindowMode, rotation);
        if (!SettingAdapteUtil.isSplitModeActive(this)) {
            return;
        }
        adapter.setAppTagMarginStart(pageStartMargin);
        detailList.setAdapter(adapter);
    }

    private void updateScreenshot(Uri uri) {
        Log.debug("FeedbackDetailActivity", "updateScreenshotAsync, uri = " + uri);
        screenshotLayout.addScreenshot(null, uri);
    }

    /**
     * Forwards every change as message 100 to the same handler that delivers onChange, so the
     * resulting reload runs on the main thread.
     */
    private static class FeedbackDetailObserver extends ContentObserver {
        Handler handler;

        public FeedbackDetailObserver(Handler handler) {
            super(handler);

            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Log.info("FeedbackDetailActivity", "FeedbackDetailObserver onChange");
            handler.obtainMessage(100).sendToTarget();
        }
    }
}
