/*
 * Builds the device part of a report as a JSONObject. Network and phone type come from the system
 * TelephonyManager and the oaid from DeviceUtil. Three flags are derived from Settings values, and
 * SHA-1 and SHA-256 hex digests of the device id come from the reflection TelephonyManager
 * wrapper. The getSecureInt and getSystemInt helpers turn a missing setting into -1, so it reads
 * as false. Utils.fillWholeSendParam then adds further fields to the same object before it is
 * returned.
 */
package com.xiaomi.miui.feedback.submit.model;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.DeviceUtil;
import com.xiaomi.miui.feedback.submit.util.EncryptUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBasicData {

    private static final String TAG = "ReportBasicData";

    private ReportBasicData() {
    }

    /**
     * Returns -1 and logs a warning instead of throwing when the setting is absent. writeToJson
     * relies on this because -1 equals none of the values it compares against.
     */
    public static int getSecureInt(ContentResolver resolver, String name) {
        int value;
        try {
            value = Settings.Secure.getInt(resolver, name);
        } catch (Settings.SettingNotFoundException e) {
            value = -1;
            Log.warning(TAG, name + " not found.", e);
        }
        return value;
    }

    /**
     * Same contract as getSecureInt, but reads the Settings.System table.
     */
    public static int getSystemInt(ContentResolver resolver, String name) {
        int value;
        try {
            value = Settings.System.getInt(resolver, name);
        } catch (Settings.SettingNotFoundException e) {
            value = -1;
            Log.warning(TAG, name + " not found.", e);
        }
        return value;
    }

    public static JSONObject writeToJson(Context context, int reportType, boolean needDcBack) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        ContentResolver resolver = context.getContentResolver();
        JSONObject json = new JSONObject();
        try {
            json.put("networkName", telephonyManager.getNetworkOperatorName());
            json.put("networkType", telephonyManager.getNetworkType());
            json.put("phoneType", telephonyManager.getPhoneType());
            json.put("oaid", DeviceUtil.getOaid(context));
            // Each flag is true only for one exact value: ui_night_mode must be 2, and the other
            // two settings must be 1. Any other value, including -1 for a missing setting, gives
            // false.
            json.put("isDarkMode", getSecureInt(resolver, "ui_night_mode") == 2);
            json.put("isDcEnable", getSystemInt(resolver, "dc_back_light") == 1);
            json.put("isAutoBright", getSystemInt(resolver, "screen_brightness_mode") == 1);

            // Fully qualified because the reflection wrapper shares its simple name with the
            // android.telephony.TelephonyManager imported above.
            String imeiSha1 = EncryptUtil.sha1Hex(
                    com.xiaomi.miui.feedback.submit.reflect.miui.telephony.TelephonyManager.getInstance().getDeviceId());
            String imeiSha2 = EncryptUtil.sha256Hex(
                    com.xiaomi.miui.feedback.submit.reflect.miui.telephony.TelephonyManager.getInstance().getDeviceId());
            // digestHex returns null for a null or empty id, so in that case the hash keys are
            // left out of the JSON rather than written empty.
            if (!TextUtils.isEmpty(imeiSha1)) {
                json.put("imeiSha1", imeiSha1);
            }
            if (!TextUtils.isEmpty(imeiSha2)) {
                json.put("imeiSha2", imeiSha2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adds more fields to json in place; it runs even if the puts above stopped early.
        Utils.fillWholeSendParam(context, json, reportType, needDcBack);
        return json;
    }

}
