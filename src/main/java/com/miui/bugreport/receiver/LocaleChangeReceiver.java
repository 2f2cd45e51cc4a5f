/*
 * On a locale change, deletes the systemAppJson and systemAppLastLoadTime entries from the
 * "systemApp" preferences, so anything reading them afterwards finds neither value.
 */
package com.miui.bugreport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(Intent.ACTION_LOCALE_CHANGED, action)) {
            SharedPreferencesUtil.removePreference(context, "systemApp", "systemAppJson");
            SharedPreferencesUtil.removePreference(context, "systemApp", "systemAppLastLoadTime");
        }
    }
}
