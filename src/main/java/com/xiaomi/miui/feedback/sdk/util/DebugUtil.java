/*
 * Reads device and feature settings into static constants when the class loads. Each value comes
 * from a debug config file if that file holds the key, and otherwise from system properties or
 * Build fields. getConfig gives a file value precedence over the default, and readConfigValue
 * scans the file once for each key looked up.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.constant.FeedbackConstants;
import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DebugUtil {
    public static final String device;
    public static final String deviceName;
    /**
     * Assigned before the static block because it comes earlier in the source; getConfig reads it,
     * so if it ran later every setting would ignore the config file.
     */
    public static final boolean hasConfigFile = configFileExists();
    public static final String miuiVersion;
    public static final String model;
    public static final boolean usePassport;
    public static final boolean useCrypt;
    public static final boolean isGlobal;
    public static final String domain;
    public static final String osVersion;
    public static final String region;
    public static final boolean useHttps;
    public static final boolean PRIVACYMODE;
    public static final boolean skipUuid;

    protected static String getConfig(String key, String defaultValue) {
        if (hasConfigFile) {
            String configValue = readConfigValue(key);
            if (configValue != null) {
                return configValue;
            }
        }
        return defaultValue;
    }

    static {
        region = getConfig("region", getRegion());
        device = getConfig("device", Build.DEVICE);
        deviceName = getConfig("device_name", getDeviceName());
        // Derived from deviceName instead of read from the file; any device name containing
        // "_global", including one set in the config file, makes it true.
        isGlobal = deviceName.contains("_global");
        domain = getConfig("domain", "");
        // Only the string "true", in any letter case, turns a flag on, so a config value such as
        // "yes" or "1" turns use_https off.
        useHttps = parseBoolean(getConfig("use_https", "true"));
        usePassport = parseBoolean(getConfig("use_passport", "true"));
        useCrypt = parseBoolean(getConfig("use_crypt", "true"));
        model = getConfig("model", getModel());
        osVersion = getConfig("os_version", Build.VERSION.RELEASE);
        miuiVersion = getConfig("miui_version", Build.VERSION.INCREMENTAL);
        PRIVACYMODE = parseBoolean(getConfig("privacy_mode", "false"));
        skipUuid = parseBoolean(getConfig("skip_uuid", "false"));
    }

    private static boolean parseBoolean(String value) {
        return "true".equalsIgnoreCase(value);
    }

    private static String getDeviceName() {
        String property = SystemProperties.getProperty("ro.product.mod_device", "");
        // Falls back to the device constant, which the static block has already assigned because
        // device is set on the line before deviceName.
        return TextUtils.isEmpty(property) ? com.xiaomi.miui.feedback.sdk.util.DebugUtil.device : property;
    }

    private static String getRegion() {
        // Uses "INTL" when the property is not set.
        return SystemProperties.getProperty("ro.miui.region", "INTL");
    }

    private static boolean configFileExists() {
        return new File(FeedbackConstants.debugConfigDir).exists();
    }

    private static String getModel() {
        String property = SystemProperties.getProperty("ro.product.marketname", "");
        return TextUtils.isEmpty(property) ? Build.MODEL : property;
    }

    // Reads "key=value" lines; '#' starts a comment.
    private static String readConfigValue(String key) {
        // Opens the file again for each key, so when the file exists, loading the class reads it
        // up to twelve times, once for each getConfig call in the static block.
        File configFile = new File(FeedbackConstants.debugConfigDir);
        BufferedReader bufferedReader;
        if (configFile.exists()) {
                bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(configFile));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        Log.info("DebugUtil", "Cannot found key=" + key);
                        break;
                    }
                    line = line.trim();
                    int indexOf = line.indexOf('#');
                    // A line whose '#' is at index 0 is skipped entirely, a later '#' cuts the
                    // line there, and -1 (no '#') leaves the line whole.
                    if (indexOf != 0) {
                        if (indexOf > 0) {
                            line = line.substring(0, indexOf);
                        }
                        // The limit of 2 keeps any further '=' in the value, so "domain=a=b" gives
                        // "a=b". A line without '=' yields one part and is ignored, and the first
                        // matching line wins.
                        String[] keyValue = line.split("=", 2);
                        if (keyValue.length >= 2 && TextUtils.equals(key, keyValue[0].trim())) {
                            String value = keyValue[1].trim();
                            Log.info("DebugUtil", "Found key/value. key='" + key + "',value='" + value + "'");
                            return value;
                        }
                    }
                }
            } catch (Exception e) {
                // A read error is logged and the method returns null, so getConfig falls back to
                // the default; the finally block closes the reader on every path.
                Log.warning("DebugUtil", "Failed to read robot config file.", e);
            } finally {
                Closeables.close(bufferedReader);
            }
        }
        return null;
    }
}
