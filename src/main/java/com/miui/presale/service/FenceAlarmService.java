/*
 * Runs a repeating location fence check. Each start asks LocationCheck for a check with this
 * service as listener, then arms a wake-up alarm two hours later that broadcasts to
 * FenceAlarmReceive, which starts the service again. When a check finishes, location updates are
 * stopped and a leaving notification may be shown; updates are also stopped in onDestroy.
 */
package com.miui.presale.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.miui.presale.fence.FenceInfo;
import com.miui.presale.fence.LocationCheck;
import com.miui.presale.fence.NotificationUtil;
import com.miui.presale.receiver.FenceAlarmReceive;
import com.xiaomi.miui.feedback.sdk.util.Log;

public class FenceAlarmService extends Service implements
        LocationCheck.onCheckFinishListener {


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Updates are stopped before the result is examined so they end even for a null result. Only
     * fence id 200 with a data info of type 1 shows the leaving notification; any other id, or
     * missing data info, does nothing.
     */
    @Override
    public void onCheckFinished(FenceInfo fenceInfo) {
        Log.debug("FenceAlarmService", "onCheckListener");
        LocationCheck.getInstance(getApplicationContext(), this).stopLocationUpdates();
        if (fenceInfo == null) {
            return;
        }
        switch (fenceInfo.getFenceId()) {
            case 200:
                if (fenceInfo.getDataInfo() != null && fenceInfo.getDataInfo().getType() == 1) {
                    Log.debug("FenceAlarmService", "NOT_SECURITY");
                    NotificationUtil.showLeavingNotification(getApplicationContext());
                }
                break;
            default:
                break;

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            LocationCheck.getInstance(getApplicationContext(), this).checkLocation();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 1000 * 60 * 60 * 2 is 7,200,000 ms, two hours on the elapsed-realtime clock, which
        // counts during sleep and wakes the device. set cancels an earlier alarm for the same
        // PendingIntent, so repeated starts leave one pending alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000 * 60 * 60 * 2,
                PendingIntent.getBroadcast(this, 0,
                        new Intent(this, FenceAlarmReceive.class), 0));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LocationCheck.getInstance(getApplicationContext(), this).stopLocationUpdates();
    }
}
