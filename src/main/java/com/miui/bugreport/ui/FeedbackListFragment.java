/*
 * Shows the signed-in user's submitted feedback as a list. Depending on the account and the query
 * result, it instead shows a login prompt or an empty-list hint. updateHistoryListLayout decides
 * which of the three layouts is visible. It runs on resume, on tab selection, after a login
 * callback and when the feedback content URI changes while the fragment is resumed. The list path
 * starts an AsyncQueryHandler query, and onQueryComplete hands the cursor to FeedbackListAdapter,
 * which binds each row's title, time and status. onCreateView must run before the other paths,
 * because it creates the views, adapter, query handler and observer they use.
 */
package com.miui.bugreport.ui;

import android.accounts.Account;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.bugreport.R;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.service.FeedbackSyncService;
import com.miui.bugreport.util.status.StatusInfoHelper;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseCursorAdapter;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.AnimUtil;
import com.xiaomi.miui.feedback.ui.util.DateUtils;
import com.xiaomi.miui.feedback.ui.util.ScreenUtil;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;

import miuix.recyclerview.widget.RecyclerView;

public class FeedbackListFragment extends BaseTabFragment implements View.OnClickListener {
    private static final String TAG = "FeedbackListFragment";
    /**
     * Message code that refreshHandler reacts to. FeedbackListObserver sends the literal 100, so
     * the two values must stay equal.
     */
    private static final int FEEDBACK_LIST_ITEM_CHANGE = 100;
    private View rootView;
    private View historyListLayout;
    private View historyEmptyLayout;
    private View remindLoginLayout;
    private View loginButton;
    private ImageView remindSmileView;
    private Context appContext;
    /**
     * While true, a click at position 0 returns early instead of opening a detail screen.
     */
    private boolean showFirstItem = true;

    /**
     * Columns that bindCursorItem reads by name. A column dropped here makes getColumnIndex return
     * -1 when a row is bound.
     */
    private static final String[] projection = {
            "_id",
            "feedback_id",
            "forum_tid",
            "jira_key",
            "title",
            "submit_time",
            "submit_status",
            "last_stamp",
            "feedback_new_status_count",
            "feedback_status"};

    /**
     * Numeric account id parsed from the account name. A value of 0 means no account or an
     * unparsable name; a positive value selects the rows that belong to this user.
     */
    long accountId = 0L;

    RecyclerView recyclerView;
    FeedbackListAdapter adapter;
    FeedbackListObserver observer;

    protected QueryHandler queryHandler = null;

    /**
     * Refreshes only while resumed, so change notifications that arrive otherwise are dropped.
     * onResume runs updateHistoryListLayout again, so nothing is lost.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEEDBACK_LIST_ITEM_CHANGE:
                    if (isResumed()) {
                        updateHistoryListLayout();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Passed to AccountUtil.login. A "login" status rebuilds the list, and any other status falls
     * back to the login prompt. Verification requests are ignored.
     */
    AccountUtil.AccountCallback accountCallback = new AccountUtil.AccountCallback() {
        @Override
        public void onStatusChanged(String status) {
            if ("login".equals(status)) {
                Log.info(TAG, "STATUS_LOG_IN");
                updateHistoryListLayout();
            } else {
                Log.info(TAG, "NOT STATUS_LOG_IN");
                showRemindLoginLayout();
            }
        }

        @Override
        public void onVerificationRequired(String state, Intent intent) {
        }
    };

    /**
     * accountId is reset to 0 on every call so that a signed-out or unparsable account never keeps
     * a stale id. For example, a name of "123456" gives 123456 and shows the list, while a name
     * that fails Long.parseLong leaves 0 and shows the prompt.
     */
    private void updateHistoryListLayout() {
        Log.info(TAG, "updateFeedbackHistoryListLayout");
        Account userAccount = AccountUtil.getAccount(appContext);
        accountId = 0L;
        if (null != userAccount) {
            try {
                accountId = Long.parseLong(userAccount.name);
            } catch (NumberFormatException e) {
                Log.warning(TAG, "NumberFormatException when parse xiaomi account name", e);
            }
        }
        if (accountId > 0L) {
            showHistoryList();
        } else {
            showRemindLoginLayout();
        }
    }

    /**
     * Only switches visibility; no query runs and the adapter keeps whatever cursor it already
     * has.
     */
    private void showRemindLoginLayout() {
        remindLoginLayout.setVisibility(View.VISIBLE);
        historyEmptyLayout.setVisibility(View.GONE);
        historyListLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the image once: after the first call remindSmileView is non-null, so later calls skip
     * the load. The elapsed milliseconds are logged.
     */
    private void initRemindSmileView() {
        if (remindSmileView == null) {
            long begin = System.currentTimeMillis();
            remindSmileView = (ImageView) remindLoginLayout.findViewById(R.id.remind_login_smile);
            Glide.with(this)
                    .asDrawable()
                    .load(Integer.valueOf(R.drawable.bug))
                    .into(remindSmileView);
            long end = System.currentTimeMillis();
            Log.info(TAG, "initRemindSmileView cost " + (end - begin));
        }
    }

    /**
     * Shows the list layout before the query returns. onQueryComplete may then replace it with the
     * empty layout.
     */
    private void showHistoryList() {
        remindLoginLayout.setVisibility(View.GONE);
        historyEmptyLayout.setVisibility(View.GONE);
        historyListLayout.setVisibility(View.VISIBLE);
        startQuery();
    }

    /**
     * Acts only in split mode. The work is posted so that it runs after layout, when
     * getMeasuredWidth reports the real width rather than 0. That width is turned into a layout
     * scale, converted from dp to pixels and applied as both the start and end margin. It is
     * applied only when the params support margins.
     */
    private void adjustLoginHintMargins() {
        if (!SettingAdapteUtil.isSplitModeActive(getActivity())) {
            return;
        }

        final View loginHintLayout = rootView.findViewById(R.id.login_hint_layout);
        rootView.findViewById(R.id.login_layout).post(() -> {
            int horizontalMargin = ScreenUtil.getInstance().dpToPx(SettingAdapteUtil.getLayoutScaleForWidth(
                    rootView.findViewById(R.id.login_layout).getMeasuredWidth()));
            ViewGroup.LayoutParams pm = loginHintLayout.getLayoutParams();
            if (pm instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pm;
                marginLayoutParams.setMarginStart(horizontalMargin);
                marginLayoutParams.setMarginEnd(horizontalMargin);
                loginHintLayout.setLayoutParams(marginLayoutParams);
            }
        });
    }

    /**
     * Cancelling token 0 and then starting with token 0 makes a new query replace one still
     * pending. The selection concatenates accountId, a long, so only a number enters it. Rows come
     * newest submission first.
     */
    private void startQuery() {
        Log.info(TAG, "start Query");
        try {
            queryHandler.cancelOperation(0);
            queryHandler.startQuery(0, null, FeedbackDBConstants.FeedbackData.CONTENT_URI, projection,
                    "uuid = " + accountId,
                    null, "submit_time desc");
        } catch (SQLiteException e) {
            Log.warning(TAG, "start query error", e);
        }
    }

    /**
     * Does nothing until the fragment is attached. The status sync starts only outside debug mode
     * and only with a network connection. The local appContext shadows the field of the same name.
     */
    @Override
    public void onTabSelected() {
        if (isAdded()) {
            initRemindSmileView();
            updateHistoryListLayout();
            Context appContext = getActivity().getApplicationContext();

            if (!Utils.isDebugMode() && NetworkUtil.isNetworkConnected(appContext)) {
                FeedbackSyncService.startSyncCurrentUserLocalFeedbackStatus(appContext, false);
            }
        }
    }

    public void setShowFirstItem(boolean showFirstItem) {
        this.showFirstItem = showFirstItem;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records leaving the page together with the current login state.
        MiStatsSdkHelper.trackLoginState("feedback_list_page", "leave_page", AccountUtil.isLoggedIn(getActivity().getApplicationContext()));
    }

    @Override
    public void onClick(View btn) {
        if (btn.getId() == R.id.feedback_login_btn) {
            AccountUtil.login(getActivity(), accountCallback);
            MiStatsSdkHelper.trackClickSimple("feedback_list_page", "login");
        }
    }

    /**
     * Paired with the registration in onResume, so changes are observed only while resumed. Any
     * failure is logged and ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (observer != null) {
                getActivity().getContentResolver().unregisterContentObserver(observer);
            }
        } catch (Throwable thr) {
            Log.debug(TAG, "unregisterContentObserver error : " + thr.toString());
        }
    }

    /**
     * The layout is refreshed before the observer is registered. With notifyForDescendants false,
     * only notifications for the exact CONTENT_URI reach the observer, not those for per-item
     * URIs.
     */
    @Override
    public void onResume() {
        Log.info(TAG, "onResume");
        super.onResume();
        updateHistoryListLayout();

        try {
            getActivity().getContentResolver().registerContentObserver(
                    FeedbackDBConstants.FeedbackData.CONTENT_URI, false, observer);
        } catch (Throwable thr) {
            Log.debug(TAG, "registerContentObserver error : " + thr.toString());
        }

    }

    /**
     * The adapter is set before its click listener is attached. The query handler and observer are
     * created here, so onResume and startQuery depend on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.feedback_history_list_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_history);
        adapter = new FeedbackListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0 && showFirstItem) {
                    return;
                }
                Intent detailIntent = new Intent(getActivity(), FeedbackDetailActivity.class);
                // The adapter's item id becomes the row path of the detail URI; for example, id 42
                // gives CONTENT_URI/42.
                long feedbackId = adapter.getItemId(position);
                detailIntent.setData(
                        FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(feedbackId)).build());
                FeedbackListFragment.this.startActivity(detailIntent);
                MiStatsSdkHelper.trackClickSimple("feedback_list_page", "feedback_item");
            }
        });
        // Header view that keeps the top margin of the page.
        View topView = new View(getActivity());
        // The spacer's height comes from the common page top margin dimension, and it spans the
        // full width.
        ViewGroup.LayoutParams topParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.common_page_top_margin));
        topView.setLayoutParams(topParams);
        adapter.setHeaderView(topView);
        historyListLayout = rootView.findViewById(R.id.feedback_history_list_layout);
        historyEmptyLayout = rootView.findViewById(R.id.feedback_history_list_empty_layout);
        remindLoginLayout = rootView.findViewById(R.id.feedback_remind_login_layout);
        loginButton = remindLoginLayout.findViewById(R.id.feedback_login_btn);
        loginButton.setOnClickListener(this);
        adjustLoginHintMargins();

        TextView descText = (TextView) remindLoginLayout.findViewById(R.id.feedback_remind_login_desc);
        String desc = getString(R.string.feedback_report_remind_login_desc);
        // The second part of the description is appended only outside debug mode.
        if (!Utils.isDebugMode()) {
            desc += getString(R.string.feedback_report_remind_login_desc2);
        }
        descText.setText(desc);
        queryHandler = new QueryHandler(appContext.getContentResolver());
        observer = new FeedbackListObserver(refreshHandler);
        MiStatsSdkHelper.trackLoginState("feedback_list_page", "enter_page", AccountUtil.isLoggedIn(getActivity().getApplicationContext()));
        return rootView;
    }

    /**
     * Acts only in split mode. It applies the base class's button params and content padding, and
     * setting the adapter again rebinds the rows.
     */
    @Override
    protected void applyResponsiveLayout(boolean inSplitMode, int splitModeScale) {
        super.applyResponsiveLayout(inSplitMode, splitModeScale);
        if (!SettingAdapteUtil.isSplitModeActive(getActivity())) {
            return;
        }
        loginButton.setLayoutParams(submitLayoutParams);
        adapter.setItemPadding(contentPadding);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTabTitle() {
        return TAG;
    }

    /**
     * Runs a single query type, so token and cookie are not inspected on completion.
     */
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // If the activity is gone, the cursor is closed instead of being handed to the
            // adapter, so it is not left open.
            if (!ActivityUtil.isActivityAlive(getActivity())) {
                if (cursor == null) {
                    return;
                }
                try {
                    cursor.close();
                } finally {
                    Log.info(TAG, "onQueryComplete cursor close");
                }
                return;
            }
            // A null cursor counts as empty: the adapter keeps its old cursor and the empty hint
            // is shown.
            boolean isEmptyListHint = true;
            if (cursor != null) {
                adapter.changeCursor(cursor);
                isEmptyListHint = cursor.getCount() > 0 ? false : true;
            }
            historyEmptyLayout.setVisibility(isEmptyListHint ? View.VISIBLE : View.GONE);
            historyListLayout.setVisibility(isEmptyListHint ? View.GONE : View.VISIBLE);
            Log.info(TAG, "mHistoryListEmptyLayout:" + historyEmptyLayout.getVisibility() + ",mHistoryListLayout:" +
                    historyListLayout.getVisibility());
        }
    }

    /**
     * Adapter for the feedback history list.
     */
    public class FeedbackListAdapter extends BaseCursorAdapter {
        private int itemPadding;

        /**
         * Starts without a cursor until the first query completes. Row padding defaults to a
         * dimension resource.
         */
        public FeedbackListAdapter(Context context) {
            super(context, null);
            itemPadding = context.getResources().getDimensionPixelSize(R.dimen.feedback_app_tag_margin_start);
        }

        /**
         * notifyDataSetChanged rebinds the visible rows so the new padding takes effect.
         */
        public void setItemPadding(int padding) {
            itemPadding = padding;
            notifyDataSetChanged();
        }

        @Override
        public void bindCursorItem(BaseViewHolder holder, Cursor cursor) {
            // Holders are reused across rows, so scale and padding are reset on every bind.
            AnimUtil.resetScale(holder.itemView);
            holder.itemView.setPadding(itemPadding, 0, itemPadding, 0);
            holder.setText2(R.id.title, cursor.getString(cursor
                    .getColumnIndex("title")));
            long submitTime = cursor.getLong(cursor
                    .getColumnIndex("submit_time"));
            final int submitStatus = cursor.getInt(cursor
                    .getColumnIndex("submit_status"));
            int newNotifyCount = cursor.getInt(cursor
                    .getColumnIndex("feedback_new_status_count"));
            String lastStamp = cursor.getString(cursor
                    .getColumnIndex("last_stamp"));
            final long feedbackId = cursor.getLong(cursor.getColumnIndex("_id"));
            String jiraKey = cursor.getString(cursor.getColumnIndex("jira_key"));
            // A source type of 0 is replaced by 1 before the status helper is built.
            int sourceType = FeedbackStatusItem.getSourceType(jiraKey);
            if (sourceType == 0) {
                sourceType = 1;
            }

            StatusInfoHelper statusInfo = null;
            final Uri feedbackUri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(feedbackId)).build();

            // Set submit time
            holder.setText2(R.id.time, DateUtils.formatDateTime(submitTime));
            // A failed submission shows the retry button and the failed icon and hides the latest
            // status. Every other row hides retry and shows its status instead.
            if (FeedbackDBConstants.isFailedStatus(FeedbackComposeService.isPendingUri(feedbackUri), submitStatus)) {
                holder.setVisibility2(R.id.feedback_retry_upload, View.VISIBLE);
                holder.setCompoundDrawables(R.id.title, 0, 0, R.drawable.feedback_submit_failed, 0);
                holder.setVisibility2(R.id.latest_status, View.GONE);

                holder.setOnClickListener2(R.id.feedback_retry_upload, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A retry cancels this row's notification and queues a repost of the same
                        // row URI.
                        MessagingNotification.cancelNotification(context, feedbackId);
                        FeedbackComposeService.enqueueRepost(context, feedbackUri, true);
                        MiStatsSdkHelper.trackClickSimple("feedback_list_page", "repost");
                    }
                });
            } else {
                holder.setVisibility2(R.id.feedback_retry_upload, View.GONE);
                // The notify icon appears only when the count of new status entries is positive;
                // otherwise the compound drawables are cleared.
                if (newNotifyCount > 0) {
                    holder.setCompoundDrawables(R.id.title, 0, 0, R.drawable.notify_icon, 0);
                } else {
                    holder.setCompoundDrawables(R.id.title, 0, 0, 0, 0);
                }
                statusInfo = StatusInfoHelper.create(sourceType, lastStamp);
                holder.setVisibility2(R.id.latest_status, View.VISIBLE);
                // Without a last stamp, the text falls back to a title derived from the submit
                // status and pending state. The helper built above is then not used.
                if (TextUtils.isEmpty(lastStamp)) {
                    holder.setText2(R.id.latest_status,
                            FeedbackDBConstants.getStatusTitle(FeedbackComposeService.isPendingUri(feedbackUri), submitStatus));
                } else {
                    holder.setText2(R.id.latest_status, statusInfo.getDisplayStatus());
                }
            }
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.feedback_list_item;
        }
    }

    /**
     * Holds only the handler and forwards each change to it as a message.
     */
    private static class FeedbackListObserver extends ContentObserver {
        Handler h;

        public FeedbackListObserver(Handler h) {
            super(h);
            this.h = h;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 100 matches FEEDBACK_LIST_ITEM_CHANGE, which is handled by refreshHandler.
            h.obtainMessage(100).sendToTarget();
        }
    }

}
