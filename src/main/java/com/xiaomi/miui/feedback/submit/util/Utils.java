/*
 * Fills JSON request bodies with device, build, locale and app version data. It also offers small
 * checks for debug mode, device type and feed source, plus time formatting. fillWholeSendParam
 * calls fillRequestParam, which ends by calling fillSystemAndHardwareInfo. Each of these catches
 * and logs its own exceptions, so a failure leaves a partly filled object instead of throwing.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
    public static void fillRequestParam(Context context, JSONObject jsonObject, int appId) {
        // Any exception stops filling at that key; the keys already put stay in the object.
        try {
            jsonObject.put("model", DebugUtil.model);
            jsonObject.put("device", DebugUtil.device);
            jsonObject.put("deviceName", DebugUtil.deviceName);
            jsonObject.put("osVersion", DebugUtil.osVersion);
            jsonObject.put("miVersion", DebugUtil.miuiVersion);
            jsonObject.put("productBoard", Build.BOARD);
            jsonObject.put("productHardware", Build.HARDWARE);
            jsonObject.put("productManufacturer", Build.MANUFACTURER);
            jsonObject.put("language", getLanguage());
            jsonObject.put("region", DebugUtil.region);
            jsonObject.put("customizer", Globals.SystemInfo.CARRIER_NAME);
            jsonObject.put("miuiBigVersion", Globals.SystemInfo.MIUI_UI_VERSION_NAME);
            jsonObject.put("buildId", Build.DISPLAY);
            jsonObject.put("buildType", Build.TYPE);
            jsonObject.put("codeName", Build.VERSION.CODENAME);

            jsonObject.put("maxFreq", Globals.SystemInfo.SOC_MAX_FREQ);
            jsonObject.put("buildProduct", Build.PRODUCT);
            jsonObject.put("serialNo", Globals.SystemInfo.SERIAL_NUMBER);

            jsonObject.put("appId", appId);

            // The version name and code are read from this app's own package info, falling back to
            // "UnknownVersionName" and -1.
            jsonObject.put("bugreport_version", getVersionName(context));
            jsonObject.put("bugreport_version_code", getVersionCode(context));


            // Nests the boot properties as a child object under "systemAndHardwareInfo".
            fillSystemAndHardwareInfo(jsonObject);
        } catch (Exception e) {
            Log.error("Utils", "Exception when fillRequestParam", e);
        }
    }

    public static boolean isDebugMode() {
        // True on global builds, or when the cloud service is not installed.
        return DebugUtil.isGlobal || !BaseConstants.cloudServiceInstalled;
    }

    public static boolean isSpecialDevice() {
        // A "dsds" multi-SIM setting is enough on its own; otherwise the device name must match
        // one in the fixed list below.
        String sysDsdsConfig = SystemProperties.getProperty("persist.radio.multisim.config");
        if ("dsds".equals(sysDsdsConfig)) {
            return true;
        }

        String device = Build.DEVICE;

        return "lcsh92_wet_jb9".equals(device)
                || "lcsh92_wet_tdd".equals(device)
                || "HM2013022".equals(device)
                || "HM2013023".equals(device)
                || "armani".equals(device)
                || "HM2014011".equals(device)
                || "HM2014012".equals(device);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "UnknownVersionName";
    }

    public static void fillSystemAndHardwareInfo(JSONObject jsonObject) {
        try {
            JSONObject systemAndHardWareInfo = new JSONObject();
            // Copies the entries one by one into a new object; an exception stops the copy, and
            // then "systemAndHardwareInfo" is not added at all.
            for (Map.Entry<String, String> entry : Globals.SystemInfo.SYSTEM_BOOT_PROPERTIES.entrySet()) {
                systemAndHardWareInfo.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("systemAndHardwareInfo", systemAndHardWareInfo);
        } catch (Exception e) {
            Log.error("Utils", "Exception when fillSystemAndHardwareInfo", e);
        }
    }

    public static void fillWholeSendParam(Context context, JSONObject jsonObject, int appId, boolean needUUID) {
        fillRequestParam(context, jsonObject, appId);
        if (needUUID) {
            try {
                // The uuid is the account name; if it fails, the error is logged and the rest of
                // the object is kept.
                jsonObject.put("uuid", AccountUtil.getAccountName(context));
            } catch (Exception e) {
                Log.error("Utils", "Exception when fillWholeSendParam", e);
            }
        }
    }

    public static boolean isJiraAsync(String source) {
        return "JIRA-ASYNC".equals(source);
    }

    public static String formatTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        // Formats the time as a four-digit year, month, day, then hours, minutes and seconds run
        // together. Calendar.MONTH counts from zero, hence the +1. For example, 9:05:07 gives
        // "090507".
        return String.format(
                Locale.getDefault(),
                "%04d-%02d-%02d-%02d%02d%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        );
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static String getLanguage() {
        // Locale.toString puts a script after "_#", so "zh_CN_#Hans" is cut to "zh_CN". The '#'
        // branch handles a '#' found without a leading underscore.
        String locale = Locale.getDefault().toString();
        if (!TextUtils.isEmpty(locale)) {
            int index = locale.indexOf("_#");
            // The index must be above zero, so a marker at the very start leaves the string
            // unchanged.
            if (index > 0) {
                locale = locale.substring(0, index);
            } else {
                index = locale.indexOf('#');
                if (index > 0) {
                    locale = locale.substring(0, index);
                }
            }
        }
        return locale;
    }
}
