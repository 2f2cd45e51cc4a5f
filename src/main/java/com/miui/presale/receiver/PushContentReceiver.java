/*
 * Hands the push payload from the content extra to PreSaleComposeService.parsePushContent, which
 * parses and stores it off this thread; a null intent is ignored.
 */
package com.miui.presale.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.presale.service.PreSaleComposeService;

public class PushContentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        PreSaleComposeService.parsePushContent(context, intent.getStringExtra("content"));
    }
}
