/*
 * Handles two broadcasts. The repost action cancels the failure notification for the feedback row
 * named by its data URI and enqueues that row for repost in FeedbackComposeService. The
 * secret-code broadcast records the reflectively read sender as a statistics source and opens
 * FeedbackActivity when the host is "123".
 */
package com.miui.bugreport.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.miui.bugreport.reflect.ReflectClass;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.ui.FeedbackActivity;
import com.miui.bugreport.ui.MessagingNotification;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;

public class FeedbackComposeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (FeedbackComposeService.repostFailedFeedbackAction.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null) {
                // parseId reads the last path segment as the row id, so the URI must end in it; a
                // non-numeric ending throws NumberFormatException before the repost is enqueued.
                MessagingNotification.cancelNotification(context, ContentUris.parseId(uri));
                FeedbackComposeService.enqueueRepost(context, uri, true);
            }
        } else if (Telephony.Sms.Intents.SECRET_CODE_ACTION.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String sender = ReflectClass.invokeForType(intent, String.class, "getSender", null);
            Log.debug("FeedbackComposeReceiver", "receive uri = " + uri + ", sender = " + sender);
            // The source is tracked for every secret-code broadcast, before the host is checked.
            MiStatsSdkHelper.trackSource("compose_receiver", "activity_name", sender);
            if (uri != null && "123".equals(uri.getHost())) {
                Intent i = new Intent(context, FeedbackActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

}
