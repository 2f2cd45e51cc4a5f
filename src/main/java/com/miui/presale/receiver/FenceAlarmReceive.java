/*
 * Restarts FenceAlarmService whenever its broadcast arrives, including the two-hour alarm that
 * service arms, so the pair forms a repeating location check; the intent contents are ignored.
 */
package com.miui.presale.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.presale.service.FenceAlarmService;
import com.xiaomi.miui.feedback.sdk.util.Log;

public class FenceAlarmReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, FenceAlarmService.class);
        Log.debug("FenceAlarmReceive", "onStartCommand");
        context.startService(service);
    }
}
