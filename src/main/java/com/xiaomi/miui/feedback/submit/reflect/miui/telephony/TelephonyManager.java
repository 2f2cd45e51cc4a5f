/*
 * Reads the device id through a reflection wrapper over a TelephonyManager class, with
 * miui.telephony or android.telephony chosen by BaseConstants.cloudServiceInstalled. getInstance
 * picks the class and the instance. getDeviceId then picks the getter by the same flag, the SDK
 * level and Utils.isSpecialDevice. ReportBasicData hashes its result.
 */
package com.xiaomi.miui.feedback.submit.reflect.miui.telephony;

import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.reflect.ReflectClass;
import com.xiaomi.miui.feedback.submit.util.Utils;

public class TelephonyManager extends ReflectClass {

    private TelephonyManager(Class<?> clazz, Object instance) {
        super(clazz,  instance);
    }

    public static TelephonyManager getInstance() {
        Class<?> clazz;
        Object instance;
        if (BaseConstants.cloudServiceInstalled) {
            clazz = forName("miui.telephony.TelephonyManager");
            instance = invokeStatic(clazz, "getDefault");
        } else {
            clazz = forName("android.telephony.TelephonyManager");
            instance = invokeStatic(clazz, "from", BaseConstants.appContext);
        }
        return new TelephonyManager(clazz, instance);
    }

    /**
     * With the flag set, getSmallDeviceId is used; otherwise devices before Lollipop use
     * getDeviceId and later ones use getImei.
     */
    public String getDeviceId() {
        if (BaseConstants.cloudServiceInstalled) {
            return invokeForType(instance, String.class, "getSmallDeviceId", null, new Object[0]);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // android L之前的版本通过标准API getDeviceId获取
            return invokeForType(instance, String.class, "getDeviceId", null, new Object[0]);
        } else {
            String imei = "";
            if(!Utils.isSpecialDevice()) {
                imei = invokeForType(instance, String.class, "getImei", null, new Object[0]);
            } else {
                // 取slot 1 和 slot 2的imei中的较小值作为返回依据
                String imei0 = invokeForType(instance, String.class, "getImei", new Class[]{int.class}, new Object[]{0});
                String imei1 = invokeForType(instance, String.class, "getImei", new Class[]{int.class}, new Object[]{1});
                if (!TextUtils.isEmpty(imei0) && !TextUtils.isEmpty(imei1)) {
                    // When both slots have a value, the lexicographically smaller string wins, so
                    // "123" beats "45" because strings compare by character, not by number. Equal
                    // values return imei1, which is the same text.
                    imei = (imei0.compareTo(imei1) >= 0) ? imei1 : imei0;
                } else if (TextUtils.isEmpty(imei0)) {
                    imei = imei1;
                } else {
                    imei = imei0;
                }
            }
            return imei;
        }
    }
}
