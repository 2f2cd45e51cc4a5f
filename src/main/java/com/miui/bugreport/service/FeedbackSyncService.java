/*
 * Runs feedback-sync work on the IntentService worker thread, one intent at a time. The static
 * start methods build an intent carrying an action string and extras and pass it to
 * ServiceUtil.startServiceCompat; onHandleIntent then dispatches on that action while holding a
 * partial wake lock. Status syncing turns either intent extras or unresolved rows from the local
 * database into a FeedbackSyncItem list, and syncFeedbackStatus posts each item to the replies
 * endpoint and writes the parsed statuses back through FeedbackDatabaseUtils. Other actions repair
 * stale submit states and reschedule uploads, merge the account's server-side feedback list into
 * the database, and cache whether the account holder is staff in shared preferences. The numeric
 * account id from getXiaomiAccountId gates the account-bound actions and keys the preference
 * timestamps that throttle them.
 */
package com.miui.bugreport.service;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.text.TextUtils;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.model.FeedbackSyncItem;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.util.FeedbackStatusPrefUtils;
import com.miui.bugreport.util.JobDispatcher;
import com.miui.bugreport.util.ServiceUtil;
import com.miui.bugreport.util.status.StatusInfoHelper;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.Globals;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackSyncService extends IntentService {

    private static final String FEEDBACK_SYNC_TAG="FeedbackSyncService";

    /**
     * The name passed to IntentService becomes the name of its worker thread.
     */
    public FeedbackSyncService() {
        super(FeedbackSyncService.class.getSimpleName());
    }

    /**
     * The extra keys must match those read back in addSyncItemFromIntent.
     * notify_status_change_flag is not set here, so onHandleIntent falls back to its default of
     * true.
     */
    public static void startSyncFeedbackStatus(Context context, FeedbackSyncItem item) {
        Intent intent = new Intent(context, FeedbackSyncService.class);
        intent.setAction("com.miui.bugreport.service.action.SYNC_FEEDBACK_STATUS");
        intent.putExtra("feedback_id", item.getFeedbackId());
        intent.putExtra("jira_key", item.getJiraKey());
        intent.putExtra("sync_toast_error", item.needToastError());
        ServiceUtil.startServiceCompat(context, intent);
    }

    /**
     * No extras are sent; the handler itself decides whether a repair is due.
     */
    public static void startFixErrorSubmitStatus(Context context) {
        Intent intent = new Intent(context, FeedbackSyncService.class);
        intent.setAction("com.miui.bugreport.service.action.FIX_ERROR_FEEDBACK_SUBMIT_STATUS");
        ServiceUtil.startServiceCompat(context, intent);
    }

    /**
     * autoSync travels as auto_sync_status and is handed to
     * FeedbackStatusPrefUtils.shouldQueryStatus together with the account id.
     */
    public static void startSyncCurrentUserLocalFeedbackStatus(Context context, boolean autoSync) {
        Intent intent = new Intent(context, FeedbackSyncService.class);
        intent.setAction("com.miui.bugreport.service.action.SYNC_CURENT_USER_LOCAL_FEEDBACK_STATUS");
        intent.putExtra("auto_sync_status", autoSync);
        ServiceUtil.startServiceCompat(context, intent);
    }

    public static void startSyncUserFeedbackList(Context context) {
        Intent intent = new Intent(context, FeedbackSyncService.class);
        intent.setAction("com.miui.bugreport.service.action.SYNC_USER_FEEDBACK_LIST");
        ServiceUtil.startServiceCompat(context, intent);
    }

    /**
     * Treats the account name as a numeric id. For example, "123456" gives 123456, while no
     * account, an empty name or a non-numeric name such as "user@x" gives 0. Callers use a value >
     * 0 as the sign of a usable account.
     */
    private long getXiaomiAccountId(Context context) {
        Account account = AccountUtil.getAccount(context);
        if (account == null || TextUtils.isEmpty(account.name)) {
            return 0;
        }
        try {
            return Long.parseLong(account.name);
        } catch (NumberFormatException e) {
            Log.warning(FEEDBACK_SYNC_TAG, "NumberFormatException when get xiaomi account id");
        }
        return 0;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        PathUtil.ensureDirectories();

        final String action = intent.getAction();
        Log.info(FEEDBACK_SYNC_TAG, "receive action :" + action);
        // Without a PowerManager the intent is dropped unhandled rather than run without a wake
        // lock.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm == null) {
            Log.warning(FEEDBACK_SYNC_TAG,"onHandleIntent : getSystemService(Context.POWER_SERVICE) == null");
            return;
        }
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, FeedbackSyncService.class.getName());
        // The 2 * 60 * 1000 = 120000 ms timeout lets the lock lapse after two minutes even if a
        // request hangs. The finally block releases it sooner once the work ends.
        wakeLock.acquire(2 * 60 * 1000L);
        try {
            // A missing feedback_id, or one <= 0, leaves the list empty, so syncFeedbackStatus
            // only logs a size of 0.
            if ("com.miui.bugreport.service.action.SYNC_FEEDBACK_STATUS".equals(action)) {
                List<FeedbackSyncItem> feedbackList = new ArrayList<FeedbackSyncItem>();
                addSyncItemFromIntent(intent, feedbackList);
                boolean showNotification = intent.getBooleanExtra("notify_status_change_flag", true);
                syncFeedbackStatus(getApplicationContext(), feedbackList, showNotification);
            } else if ("com.miui.bugreport.service.action.SYNC_CURENT_USER_LOCAL_FEEDBACK_STATUS".equals(action)) {
                long xiaomiAccountId = getXiaomiAccountId(getApplicationContext());
                final boolean autoSyncStatus = intent.getBooleanExtra("auto_sync_status", false);
                // All three checks must pass. shouldQueryStatus is evaluated last, so it is only
                // consulted when there is an account id and a service token.
                if (xiaomiAccountId > 0 && AccountUtil.hasServiceToken(getApplicationContext())
                        && FeedbackStatusPrefUtils.shouldQueryStatus(getApplicationContext(), xiaomiAccountId, autoSyncStatus)) {
                    // The query time is stored before syncing, so a sync that later fails or
                    // throws still counts toward the throttle.
                    FeedbackStatusPrefUtils.setLastQueryStatusTime(getApplicationContext(), xiaomiAccountId, System.currentTimeMillis());
                    syncUserLocalFeedbackStatus(xiaomiAccountId);
                }
            } else if ("com.miui.bugreport.service.action.FIX_ERROR_FEEDBACK_SUBMIT_STATUS".equals(action)) {
                // The repair runs only while Globals.isReady is false and a previous submit time
                // is recorded. It resets submit states, schedules an immediate retry with delay 0,
                // and reports the account's failed-submission count.
                if(!Globals.isReady
                        && FeedbackStatusPrefUtils.getLastSubmitTime(BugreportApp.getApp().getApplicationContext()) > 0) {
                    // fix error status of submitted feedbacks
                    FeedbackDatabaseUtils.fixSubmitStatus(getApplicationContext());
                    // start submit
                    JobDispatcher.scheduleRetry(getApplicationContext(), 0);
                    // upload submit fail count
                    MiStatsSdkHelper.trackClick(
                            "frequent_page", "submit_failed_count",
                            String.valueOf(FeedbackDatabaseUtils.countFailedByUuid(
                            getApplicationContext(), AccountUtil.getAccountName(getApplicationContext()))));
                }
                // This is set whether or not the repair ran, so later FIX intents in the same
                // process skip the repair while the flag stays true.
                Globals.isReady = true;
            } else if ("com.miui.bugreport.service.action.SYNC_USER_FEEDBACK_LIST".equals(action)) {
                long xiaomiAccountId = getXiaomiAccountId(getApplicationContext());
                // Unlike the local status sync, no timestamp is written here. saveSyncTimestamp
                // records one only after a successful, non-empty list is merged.
                if (xiaomiAccountId > 0 && AccountUtil.hasServiceToken(getApplicationContext())
                        && FeedbackStatusPrefUtils.shouldSyncFeedbackList(getApplicationContext(), xiaomiAccountId)) {
                    syncUserServerFeedbackList();
                }
            } else if ("com.miui.bugreport.service.action.ACTION_SYNC_USER_IDENTITY".equals(action)) {
                syncStaffStatus(getApplicationContext());
            }
        } catch (Exception e) {
            // An exception from any action is logged and swallowed, and the intent is not
            // redelivered.
            Log.warning(FEEDBACK_SYNC_TAG, "Failed to sync with feedback server.", e);
        } finally {
            // If the 120000 ms timeout has already dropped the lock, the isHeld check skips the
            // release call.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Adds at most one item. A feedback_id that is missing or <= 0 adds nothing, and jira_key may
     * be null.
     */
    private void addSyncItemFromIntent(Intent intent, List<FeedbackSyncItem> feedbackList) {
        long feedbackid = intent.getLongExtra("feedback_id", 0);
        String jiraKey = intent.getStringExtra("jira_key");
        boolean syncToastError = intent.getBooleanExtra("sync_toast_error", false);
        if (feedbackid > 0) {
            feedbackList.add(new FeedbackSyncItem(feedbackid, jiraKey, syncToastError));
        }
    }

    /**
     * Returns the parsed statuses on success. It returns null for an empty response, for a result
     * other than 1, or on any exception, including JSON parse errors, and callers treat null as
     * "skip this item".
     */
    private static List<FeedbackStatusItem> fetchFeedbackReplies(
            Context context, FeedbackSyncItem item) {
        List<FeedbackStatusItem> statusList = null;
        try {
            // Two FeedbackProtocolUtil classes are involved. The bugreport one, fully qualified,
            // builds the item's JSON; the imported SDK one wraps it into request parameters and
            // posts it.
            JSONObject syncParams = com.miui.bugreport.util.FeedbackProtocolUtil.buildSyncParams(context, item);
            Map<String, String> apiParams = FeedbackProtocolUtil.buildRequestParams(context, syncParams);

            String response = FeedbackProtocolUtil.postRequest(
                    context, UriUtil.buildUrl("/feedback/api/v1/getfeedbackreplies"), apiParams, AccountUtil.getFeedbackSid(context),
                    true, true, true);
            if (TextUtils.isEmpty(response)) {
                Log.error(FEEDBACK_SYNC_TAG, "Response is empty to sync status.");
                return null;
            }

            JSONObject respJo = new JSONObject(response);
            // A missing "result" field reads as 0 and is handled like a failure.
            int ret = respJo.optInt("result", 0);
            if (ret != 1) {
                Log.error(FEEDBACK_SYNC_TAG, "Synced status not success. ret=" + ret);
                return null;
            }
            // Statuses are parsed according to the item's source type.
            statusList = com.miui.bugreport.util.FeedbackProtocolUtil.getStatusItems(respJo, item.getSourceType());
        } catch (Exception e) {
            Log.warning(FEEDBACK_SYNC_TAG, "exception when sync status from server. " + item.toString(), e);
        }

        return statusList;
    }

    /**
     * feedbackList must not be null, because its size is read first. Invalid items are skipped,
     * and a null status list or an exception for one item only skips that item, so the rest of the
     * list is still synced.
     */
    public static void syncFeedbackStatus(
            Context context, List<FeedbackSyncItem> feedbackList, boolean showNotification) {
        Log.info(FEEDBACK_SYNC_TAG, "start syncFeedbackStatus,feedbackList.size=" + feedbackList.size());

        for (FeedbackSyncItem item : feedbackList) {
            if (!item.isValid()) {
                continue;
            }
            try {
                List<FeedbackStatusItem> statusList = fetchFeedbackReplies(context, item);
                if (statusList == null) {
                    continue;
                }
                // notify status changes only for items of source type 2
                FeedbackDatabaseUtils.updateStatusFromSync(
                        context, item, statusList, showNotification && item.getSourceType() == 2);
            } catch (Exception e) {
                Log.warning(FEEDBACK_SYNC_TAG, "exception when sync feedback status. " + item.toString(), e);
            }
        }
    }

    /**
     * Selects this account's rows with submit_status = 1, newest submit first, and keeps those
     * whose stored last_stamp does not describe a resolved state. The uuid in the where clause
     * comes from a long, so it holds only digits.
     */
    private void syncUserLocalFeedbackStatus(long accountId) {
        List<FeedbackSyncItem> itemList = new ArrayList<FeedbackSyncItem>();
        Cursor c = null;
        try {
            String uuid = String.valueOf(accountId);
            String whereClause = "uuid = " + uuid + " AND submit_status = 1";
            Log.info(FEEDBACK_SYNC_TAG, "start syncUserLocalFeedbackStatus");
            c = getApplicationContext().getContentResolver().query(FeedbackDBConstants.FeedbackData.CONTENT_URI,
                    new String[] { "feedback_id", "forum_tid", "jira_key", "last_stamp" },
                    whereClause, null, "submit_time desc");
            if (c != null && c.moveToFirst()) {
                do {
                    // Column indexes follow the projection order: 0 is feedback_id, 2 is jira_key
                    // and 3 is last_stamp.
                    long feedbackId = c.getLong(0);
                    String jiraKey = c.getString(2);
                    String laststatus = c.getString(3);
                    // The source type comes from the jira key. When StatusInfoHelper.create
                    // returns null, the row is skipped along with resolved ones.
                    int sourceType = FeedbackStatusItem.getSourceType(jiraKey);
                    StatusInfoHelper statusInfoHelper =
                            StatusInfoHelper.create(sourceType, laststatus);
                    if (feedbackId > 0 && statusInfoHelper != null && !statusInfoHelper.isResolved()) {
                        itemList.add(new FeedbackSyncItem(feedbackId, jiraKey));
                    }
                } while (c.moveToNext());
            }
        } finally {
            // The cursor is closed before any network request starts.
            if (c != null) {
                c.close();
            }
        }
        if (!itemList.isEmpty()) {
            // showNotification is true here, but syncFeedbackStatus still limits notifications to
            // items of source type 2.
            syncFeedbackStatus(getApplicationContext(), itemList, true);
        }
    }

    /**
     * Looks the flag up once per account. The preference key "isStaff" + uuid holds -1 while
     * unknown and 1 or 0 once fetched, and the server is queried only while it is -1. An empty
     * response, a result other than 1, or an exception leaves -1, so a later identity action tries
     * again.
     */
    public void syncStaffStatus(Context context) {
        final String uuid = AccountUtil.getAccountName(context);
        if (!TextUtils.isEmpty(uuid)) {
            if (-1L == SharedPreferencesUtil.getDefaultLong(context, "isStaff" + uuid, -1L)) {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uuid", uuid);

                    String response = FeedbackProtocolUtil.postRequest(
                            context, UriUtil.buildUrl("/feedback/api/v2/ismier"), params,
                            AccountUtil.getFeedbackSid(context), true, true, true);

                    if (TextUtils.isEmpty(response)) {
                        Log.error(FEEDBACK_SYNC_TAG, "Response is empty to sync status.");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("result", 0);
                    if (ret != 1) {
                        Log.error(FEEDBACK_SYNC_TAG, "Synced status not success. ret=" + ret);
                        return;
                    }
                    // A missing isStaff field reads as false and is stored as 0, which also ends
                    // further queries for this account.
                    final boolean isStaff = jsonObject.optBoolean("isStaff");
                    SharedPreferencesUtil.putDefaultLong(
                            context, "isStaff" + uuid, isStaff ? 1L : 0L);
                } catch (Exception e) {
                    Log.warning(FEEDBACK_SYNC_TAG, "JSONException", e);
                }
            }
        }
    }

    /**
     * The account id is read again here and is 0 if the account is gone by then.
     */
    private void saveSyncTimestamp() {
        long accountId = getXiaomiAccountId(getApplicationContext());
        FeedbackStatusPrefUtils.setLastSyncListTime(getApplicationContext(), accountId, System.currentTimeMillis());
    }

    /**
     * Posts the request data filled by Utils.fillRequestParam with 2. When the result is 1 and the
     * content is non-empty, the entries are merged into the database and the sync time is
     * recorded. Any other outcome leaves the stored time unchanged.
     */
    private void syncUserServerFeedbackList() {
        Log.info(FEEDBACK_SYNC_TAG, "start syncUserServerFeedbackList");
        try {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject headerData = new JSONObject();
            Utils.fillRequestParam(BugreportApp.getApp(), headerData, 2);
            params.put("data", headerData.toString());
            String response = FeedbackProtocolUtil.postRequest(getApplicationContext(),
                    UriUtil.buildUrl("/feedback/api/v2/feedbackdatalist"), params, AccountUtil.getFeedbackSid(getApplicationContext()), true,
                    true, true);
            if (TextUtils.isEmpty(response)) {
                Log.info(FEEDBACK_SYNC_TAG,"syncUserServerFeedbackList response is " + null);
                return;
            }
            JSONObject respJo = new JSONObject(response);
            if (respJo.optInt("result", 0) == 1) {
                // getJSONArray throws if "content" is missing or is not an array, and the catch
                // below logs that.
                JSONArray contentArray = respJo.getJSONArray("content");
                if (contentArray == null || contentArray.length() == 0) {
                    return;
                }
                FeedbackDatabaseUtils.syncFeedbacksFromJson(getApplicationContext(), contentArray);
                saveSyncTimestamp();
            }
        } catch (Exception e) {
            Log.warning(FEEDBACK_SYNC_TAG,"exception when sync feedback data list", e);
        }
    }
}
