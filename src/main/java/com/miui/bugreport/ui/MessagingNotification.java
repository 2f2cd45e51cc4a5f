/*
 * Builds, posts and cancels a notification identified by a long id. showNotification sets the
 * text, tap intent and flags, optionally adds an action button, then passes the built notification
 * through applyLedSettings and NotificationHelper before posting it. The button is a standard
 * action when BaseConstants.cloudServiceInstalled is true and a custom RemoteViews layout
 * otherwise. LED colour and blink timing come from system settings, with resource values as
 * defaults.
 */
package com.miui.bugreport.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.miui.bugreport.R;
import com.miui.bugreport.util.NotificationHelper;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.BitmapUtil;

public class MessagingNotification {
    public static void showNotification(Context context, long id, String title,
                                        String desc, Intent intent, Intent buttonIntent,
                                        boolean isCancelable, boolean isOngoing) {
        Log.info("MessagingNotification", "start updateNotification id=" + id + ",title=" + title +",description="+ desc);
        long ms = System.currentTimeMillis();
        // A null intent leaves the notification without a tap action.
        PendingIntent contentIntent = intent == null ? null : PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentTitle(title);
        builder.setContentText(desc);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setWhen(ms);
        builder.setAutoCancel(isCancelable);
        builder.setOngoing(isOngoing);
        NotificationHelper.setBuilderChannelId(builder);

        if (buttonIntent != null) {
            // The id is the request code, so buttons of different notifications stay separate
            // PendingIntents; with FLAG_UPDATE_CURRENT, a repeat for the same id with an equal
            // intent replaces the earlier extras.
            PendingIntent actionIntent = PendingIntent.getBroadcast(context, (int) id,
                    buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String notificationButtonText = buttonIntent.getStringExtra("button_show_txt");
            // Uses the retry text when the caller gives no label, whether null or empty.
            if (TextUtils.isEmpty(notificationButtonText)) {
                notificationButtonText = context.getString(R.string.feedback_submit_failed_notification_retry);
            }
            if (BaseConstants.cloudServiceInstalled) {
                builder.addAction(R.drawable.icon, notificationButtonText, actionIntent);
                Bundle bundle = new Bundle();
                bundle.putBoolean("miui.showAction", true);
                builder.setExtras(bundle);
            } else {
                // On this path the whole content is a custom layout carrying the button, so the
                // icon, title and text are set on it as well.
                RemoteViews remoteViews = buildRemoteViews(context, notificationButtonText, actionIntent);
                remoteViews.setImageViewBitmap(android.R.id.icon, BitmapUtil.applyScreenshotMask(context,
                        BitmapUtil.drawableToBitmap(context.getDrawable(R.drawable.icon))));
                remoteViews.setTextViewText(R.id.primary_text, title);
                remoteViews.setTextViewText(R.id.secondary_text, desc);
                builder.setContent(remoteViews);
            }
        }

        Notification n = builder.build();
        applyLedSettings(context, n);
        NotificationHelper.getMiuiNotification(n).setEnableFloat(true);
        NotificationHelper.getMiuiNotification(n).setMessageCount(0);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).
                notify(new Long(id).intValue(), n);
    }

    private static RemoteViews buildRemoteViews(Context context, String notificationButtonText,
                                        PendingIntent actionIntent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.float_notification);
        remoteViews.setTextViewText(R.id.action_button, notificationButtonText);
        remoteViews.setOnClickPendingIntent(R.id.action_button, actionIntent);
        return remoteViews;
    }

    /**
     * Reads the LED colour and blink period from system settings, falling back to resource
     * defaults when a key is missing, and splits the period with computeLedTimes.
     */
    private static void applyLedSettings(Context context, Notification n){
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        int defaultLedColor = context
                .getResources()
                .getColor(R.color.default_notification_color);
        int defaultLedFreq = context
                .getResources()
                .getInteger(R.integer.default_notification_led_freq);
        int color = Settings.System.getInt(context.getContentResolver(),
                "mms_breathing_light_color", defaultLedColor);
        int freq = Settings.System.getInt(context.getContentResolver(),
                "mms_breathing_light_freq", defaultLedFreq);
        n.ledARGB = color;
        int[] ledFreq = computeLedTimes(freq);
        n.ledOffMS = ledFreq[0];
        n.ledOnMS  = ledFreq[1];
        // Clearing DEFAULT_LIGHTS makes the notification use ledARGB and the timings set here
        // instead of the default light.
        n.defaults &= ~Notification.DEFAULT_LIGHTS;
    }

    /**
     * Returns {offMs, onMs}. The division runs before the multiplication, so integer rounding
     * favours on-time: 1000 gives 750 off and 250 on, 10 gives 6 off and 4 on, and any period
     * below 4 is all on.
     */
    private static int[] computeLedTimes(int freqInPeriod) {
        int offMs = freqInPeriod / 4 * 3; // off for three quarters of the period
        int onMs = freqInPeriod - offMs;
        int[] times = {0, 0};
        times[0] = offMs;
        times[1] = onMs;
        return times;
    }

    /**
     * Narrows the id to int the same way showNotification does, so a given long id reaches the
     * same notification.
     */
    public static void cancelNotification(Context context, long id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).
                cancel(new Long(id).intValue());
    }
}
