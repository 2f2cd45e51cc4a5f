/*
 * Sets up one silent notification channel and tags notification builders with its id, both through
 * reflection and only on API 26 and later; below that both calls do nothing.
 * createNotificationChannel has to run before a notification built with setBuilderChannelId is
 * posted, since both use the same channel id.
 */
package com.miui.bugreport.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.miui.bugreport.reflect.ReflectClass;
import com.miui.bugreport.reflect.android.app.MiuiNotification;
import com.miui.bugreport.reflect.android.app.NotificationChannel;

public class NotificationHelper {

    private static final String CHANNEL_ID = "bugreport_channel_id";

    public static MiuiNotification getMiuiNotification(Notification notification) {
        // Reads the hidden extraNotification field of the given notification and wraps whatever
        // object it holds.
        Object object = ReflectClass.getFieldValue(Notification.class, notification, "extraNotification");
        return new MiuiNotification(object);
    }

    public static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) BugreportApp.getApp().getSystemService("notification");
            NotificationChannel mChannel = NotificationChannel.create(CHANNEL_ID,
                    BugreportApp.getApp().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Null sound and null attributes make the channel silent.
            mChannel.setSound((Uri) null, (AudioAttributes) null);
            ReflectClass.invoke(notificationManager, "createNotificationChannel", new Class[]{mChannel.getTargetClass()}, mChannel.getTarget());
        }
    }

    public static void setBuilderChannelId(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 26) {
            ReflectClass.invoke(builder, "setChannelId", new Class[]{String.class}, CHANNEL_ID);
        }
    }
}
