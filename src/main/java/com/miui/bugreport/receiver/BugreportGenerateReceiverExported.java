package com.miui.bugreport.receiver;

import android.content.Context;
import android.content.Intent;

public class BugreportGenerateReceiverExported extends BugreportGenerateReceiver {

    /**
     * The confirm action comes only from this app's own dialog, through the receiver that is not
     * exported, so other apps cannot skip the confirmation here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !confirmDialogAction.equals(intent.getAction())) {
            super.onReceive(context, intent);
        }
    }
}
