/*
 * Handles push library callbacks. Pass-through payloads are rebroadcast inside the app as
 * PUSH_CONTENT. Notifications whose pushType extra is "reply" start a background task that reads
 * feedback_id from the JSON content and maps it to a local row URI. It then syncs that feedback's
 * status when the notification arrives, or opens FeedbackDetailActivity when it is clicked. A
 * successful register command sets the account name as the push alias. If the feedback id has no
 * local row, arrival falls back to syncing the whole user feedback list, and a click does nothing.
 */
package com.miui.bugreport.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.model.FeedbackSyncItem;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.service.FeedbackSyncService;
import com.miui.bugreport.ui.FeedbackDetailActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BugreportPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "BugreportPushMessageReceiver";
    private static final String FEEDBACK_ID = "feedback_id";
    private static final String MESSAGE_TYPE_ARRIVED = "arrived";
    private static final String MESSAGE_TYPE_CLICKED = "clicked";
    /**
     * Set from the first command argument of a successful register result, and only logged.
     */
    private String mRegId;
    private MessageArriveAndClickTask mMessageArriveAndClickTask;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String messageContent = message.getContent();
        if (!TextUtils.isEmpty(messageContent)) {
            Log.debug(TAG, "Push content is = " + messageContent);
            String packageName = context.getPackageName();
            Intent i = new Intent(packageName + ".intent.action.PUSH_CONTENT");
            // Limiting the broadcast to this package keeps the push content inside the app; an
            // empty content is logged and not sent.
            i.setPackage(packageName);
            i.putExtra("content", messageContent);
            context.sendBroadcast(i);
        } else {
            Log.error(TAG, "Push content is empty.");
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.debug(TAG, "onNotificationMessageArrived");
        if (isFeedbackServerPush(message)) {
            // Only "reply" pushes get a task; the JSON parsing and database lookups then run on
            // the AsyncTask background thread, not the receiver callback.
            mMessageArriveAndClickTask = new MessageArriveAndClickTask(message.getContent(), MESSAGE_TYPE_ARRIVED);
            mMessageArriveAndClickTask.execute();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.debug(TAG, "onNotificationMessageClicked");
        if (isFeedbackServerPush(message)) {
            mMessageArriveAndClickTask = new MessageArriveAndClickTask(message.getContent(), MESSAGE_TYPE_CLICKED);
            mMessageArriveAndClickTask.execute();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null. A register result with arguments ["abc"] gives cmdArg1
        // "abc" and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 marks success; the alias is set only when an account name is
            // available.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                String accountName = AccountUtil.getAccountName(context);
                if (!TextUtils.isEmpty(accountName)) {
                    Log.debug(TAG, "set mid as alias");
                    MiPushClient.setAlias(context, accountName, null);
                }
                Log.debug(TAG, "Push register success.");
                Log.info(TAG, "onCommandResult mRegId = " + mRegId);
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                Log.info(TAG, "onReceiveRegisterResult getResultCode = " + message.getResultCode());
            }
        }
    }

    /**
     * Returns true only when the extras map has pushType "reply" in any letter case. Null extras,
     * a missing key or any other type return false, which makes both notification callbacks ignore
     * the message.
     */
    private boolean isFeedbackServerPush(MiPushMessage message) {
        Map<String, String> extra = message.getExtra();
        if (extra != null) {
            String notificationType = extra.get("pushType");
            if ("reply".equalsIgnoreCase(notificationType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Carries the raw JSON content and the event type. doInBackground resolves the URI and, for
     * arrivals, starts the sync; onPostExecute opens details for clicks with a resolved URI.
     */
    public class MessageArriveAndClickTask extends AsyncTask<String, Void, Uri> {
        private String messageJson;
        private String eventType;

        public MessageArriveAndClickTask(String messageJson, String eventType) {
            this.messageJson = messageJson;
            this.eventType = eventType;
        }

        @Override
        protected Uri doInBackground(String... params) {
            Log.info(TAG, "MessageArriveAndClickTask feedbackUri = " + messageJson);
            // Arrival triggers syncing here on the background thread; a click only returns the URI
            // so the activity starts from onPostExecute.
            Uri feedbackUri = getFeedbackUri(BugreportApp.getApp(), messageJson);

            if (MESSAGE_TYPE_ARRIVED.equals(eventType)) {
                syncFeedback(feedbackUri);
            }
            return feedbackUri;
        }

        @Override
        protected void onPostExecute(Uri feedbackUri) {
            if (MESSAGE_TYPE_CLICKED.equals(eventType) && feedbackUri != null) {
                startToDetails(feedbackUri);
            }
        }
    }

    /**
     * With a URI, the stored report's feedback id and JiraKey become one sync item, and a URI
     * whose report lookup returns null syncs nothing. With no URI, the id was unparsable or
     * unknown locally, so the whole user feedback list is synced instead.
     */
    private void syncFeedback(Uri feedbackUri) {
        if (feedbackUri != null) {
            FeedbackReport report = FeedbackDatabaseUtils.queryReport(BugreportApp.getApp(), feedbackUri, null);
            if (report != null) {
                FeedbackSyncItem item = new FeedbackSyncItem(report.getFeedbackId(), report.getJiraKey());
                FeedbackSyncService.startSyncFeedbackStatus(BugreportApp.getApp(), item);
            }
        } else {
            FeedbackSyncService.startSyncUserFeedbackList(BugreportApp.getApp());
        }
    }

    private void startToDetails(Uri feedbackUri) {
        if (feedbackUri != null) {
            Intent i = new Intent(BugreportApp.getApp(), FeedbackDetailActivity.class);
            i.setData(feedbackUri);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BugreportApp.getApp().startActivity(i);
        } else {
            Log.warning(TAG, "this report has not get from server!");
        }
    }

    /**
     * For content {"feedback_id": 42}, it finds the local report with feedback id 42; if that
     * report's row id is 7, it returns CONTENT_URI/7. A missing key or malformed JSON
     * (JSONException), an id of 0 or less, or no matching report all yield null.
     */
    private Uri getFeedbackUri(Context context, String json) {
        Uri feedbackUri = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            long feedbackId = jsonObj.getLong(FEEDBACK_ID);
            Log.info(TAG, "getFeedbackUri feedbackId = " + feedbackId);
            if (feedbackId > 0) {
                FeedbackReport report = FeedbackDatabaseUtils.queryReportByFeedbackId(context, feedbackId);
                if (report != null) {
                    feedbackUri = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(report.getID()))
                            .build();
                }
            }
        } catch (JSONException e) {
            Log.warning(TAG, "getFeedbackUri JSONException", e);
        }
        return feedbackUri;
    }
}
