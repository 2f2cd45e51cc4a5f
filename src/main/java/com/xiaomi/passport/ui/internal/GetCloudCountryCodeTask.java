/*
 * Looks up a country code for the device's phone number on a background thread. start builds the
 * task and hands it to the shared passport executor. run then reads the phone number, asks
 * CloudHelper for that number's country code, and saves any non-empty result against the number.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.settings.CloudHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

/**
 * 获取服务器返回的国家码
 */
public class GetCloudCountryCodeTask implements Runnable {
    private Context appContext;

    private GetCloudCountryCodeTask(Context context) {
        // Keeps the application context, so the queued task holds no reference to the caller's
        // context.
        appContext = context.getApplicationContext();
    }

    public static GetCloudCountryCodeTask start(Context context) {
        GetCloudCountryCodeTask task = new GetCloudCountryCodeTask(context);
        XiaomiPassportExecutor.getSingleton().execute(task);
        return task;
    }

    @Override
    public void run() {
        String phoneNum = PhoneNumUtil.getPhoneNum();
        String countryCode = null;
        try {
            countryCode = CloudHelper.getCountryCode(phoneNum);
        } catch (IOException | AccessDeniedException | AuthenticationFailureException e) {
            AccountLog.warn("GetCloudCountryCodeTask", "get country code exception: ", e);
        }
        AccountLog.info("GetCloudCountryCodeTask", "get country code result: " + countryCode);
        if (!TextUtils.isEmpty(countryCode)) {
            PhoneNumUtil.saveCountryCode(appContext, countryCode, phoneNum);
        }
    }
}
