/*
 * Acts as a short-lived foreground relay. On Android O and later it first enters the foreground
 * with a minimal notification, then starts the Intent carried in the "launch_intent" extra as an
 * ordinary service and stops itself.
 */
package com.miui.bugreport.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.miui.bugreport.R;
import com.miui.bugreport.util.NotificationHelper;

public class ForegroundService extends Service {

    private Notification buildForegroundNotification() {
        Notification.Builder b = new Notification.Builder(this)
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis());
        NotificationHelper.setBuilderChannelId(b);

        return b.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later, a service started with startForegroundService must call
        // startForeground promptly. 1000 is the notification id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1000, buildForegroundNotification());
        }
        Bundle extras = intent.getExtras();
        Intent launchIntent = null;
        if (extras != null) {
            Parcelable parcelable = extras.getParcelable("launch_intent");
            // Nothing is started when the extra is absent or is not an Intent, but the service
            // still stops itself.
            if (parcelable instanceof Intent) {
                launchIntent = (Intent) parcelable;
                startService(launchIntent);
            }
        }
        // Stops right after forwarding the intent. onDestroy then calls stopForeground(true),
        // which removes the notification.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
