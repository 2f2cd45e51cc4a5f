/*
 * Posts the notification shown when the phone leaves the store fence. A builder with icon, title,
 * text and auto-cancel first gets its channel set by NotificationHelper, then the system
 * notification manager posts it under one fixed id.
 */
package com.miui.presale.fence;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.miui.bugreport.util.NotificationHelper;
import com.miui.presale.R;

/**
 * Notifications of the store fence.
 */
public class NotificationUtil {
    /**
     * A fixed id, so each new leaving notification replaces the one still shown instead of
     * stacking beside it.
     */
    private static final int LEAVING_NOTIFICATION_ID = 15;

    /**
     * Tells that the phone has left the store; a later one replaces it.
     */
    public static void showLeavingNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(context.getString(R.string.presale_leaving_notification_title))
                .setContentText(context.getString(R.string.presale_leaving_notification_content))
                .setAutoCancel(true);
        // Called before build, so whatever it sets on the builder is part of the posted
        // notification.
        NotificationHelper.setBuilderChannelId(builder);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(LEAVING_NOTIFICATION_ID, builder.build());
    }
}
