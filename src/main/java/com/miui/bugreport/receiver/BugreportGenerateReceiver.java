/*
 * Routes bug report broadcasts. The 284 secret code or the dump-log action either shows a
 * confirmation dialog or starts the generate service directly. The confirm action sent back by
 * that dialog carries the first intent and starts the service with it. The cancel action clears
 * the completion notification and opens the output directory.
 */
package com.miui.bugreport.receiver;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.privacy.PrivacyManager;
import com.miui.bugreport.reflect.ReflectClass;
import com.miui.bugreport.service.BugreportGenerateService;
import com.miui.bugreport.ui.SubmitDialogActivity;
import com.miui.bugreport.util.ServiceUtil;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import java.io.File;

public class BugreportGenerateReceiver extends BroadcastReceiver {
    
    /**
     * Built from the app's package name when this class loads, so BugreportApp.getApp() must
     * already return the app by then.
     */
    public static final String dumpLogAction = BugreportApp.getApp().getPackageName()
            + ".service.action.DUMPLOG";
    public static final String confirmDialogAction = BugreportApp.getApp().getPackageName()
            + ".service.action.CONFIRM_DIALOG";
    
    private void startGenerateService(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BugreportGenerateService.class);
        // The sender is read by reflection and added only when non-empty, after every extra of the
        // incoming intent is copied over.
        String sender = ReflectClass.invokeForType(intent, String.class, "getSender", null);
        if (intent != null && intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }
        if (!TextUtils.isEmpty(sender)) {
            serviceIntent.putExtra("extra_sender_package_name", sender);
        }
        ServiceUtil.startServiceCompat(context, serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The secret code action matches only when the data host is 284; the dump-log action needs
        // no code.
        if ((Telephony.Sms.Intents.SECRET_CODE_ACTION.equals(intent.getAction()) && "284".equals(intent
                .getData().getHost())) || dumpLogAction.equals(intent.getAction())) {
            // The preference defaults to false, so the dialog shows unless the user turned it off;
            // the service starts directly only when no privacy authorization is pending as well.
            if (PrivacyManager.needsPrivacyAuthorization(context)
                    || !SharedPreferencesUtil.getDefaultBoolean(context, "pref_not_show_dialog_284",
                            false)) {
                SubmitDialogActivity.start(context, intent, confirmDialogAction, "284");
            } else {
                startGenerateService(context, intent);
            }
        } else if (confirmDialogAction.equals(intent.getAction())
                && "284".equals(intent.getStringExtra("extra_secret_code"))) {
            final Bundle params = intent.getExtras();
            if (params != null) {
                // The dialog returns the first intent here, so its extras and sender reach the
                // service, not those of the confirm intent.
                Intent senderIntent = (Intent) params
                        .getParcelable("extra_sender_intent");
                startGenerateService(context, senderIntent);
            }
        }else if ("miui.intent.action.CANCEL_FLOAT_NOTIFICATION".equals(intent.getAction())) {
            File dest = new File(BugreportGenerateService.DEFAULT_PATH_D);
            // With no output directory there is nothing to open, and the notification is left as
            // it is.
            if (!dest.exists()) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The complete notification (14) is posted without a tag.
            notificationManager.cancel(14);
            try {
                context.startActivity(Utils.buildOpenDirectoryIntent(context, dest.getAbsolutePath()));
            } catch (ActivityNotFoundException e) {
                Log.warning("BugreportGenerateReceiver", "", e);
            }
        }
    }

}
