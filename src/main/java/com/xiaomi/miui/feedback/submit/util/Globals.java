/*
 * Namespace of nested constant holders. Only SystemInfo holds values; they are read from system
 * properties through SystemProperties when SystemInfo is first initialized.
 */
package com.xiaomi.miui.feedback.submit.util;

import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;

import java.util.HashMap;

public class Globals {

    public interface FeedbackReportKey {
    }

    public interface FeedbackMinorInfoKey {
    }

    public interface JiraAsyncCreation {
    }

    public interface PackageNames {
    }

    public interface SystemInfo {
        /**
         * A missing property defaults to an empty string here. MIUI_UI_VERSION_NAME uses the
         * overload without a default.
         */
        String CARRIER_NAME = SystemProperties.getProperty("ro.carrier.name","");
        String MIUI_UI_VERSION_NAME = SystemProperties.getProperty("ro.miui.ui.version.name");
        String SOC_MAX_FREQ = SystemProperties.getProperty("ro.soc.maxfreq","");
        String SERIAL_NUMBER = SystemProperties.getProperty("ro.serialno","");
        /**
         * An anonymous HashMap subclass filled by an instance initializer with two boot
         * properties, each defaulting to an empty string. It is built once and shared.
         */
        HashMap<String, String> SYSTEM_BOOT_PROPERTIES = new HashMap<String, String>() {
            {
                put("ro.boot.hwversion", SystemProperties.getProperty("ro.boot.hwversion",""));
                put("ro.product.cert", SystemProperties.getProperty("ro.product.cert",""));
            }
        };
    }

    public static class StatusJsonKey {
    }

    public interface PrivacyAuthorization {

        interface AgreementDataType {
        }

        interface AgreementStatus {
        }

        interface SecretInfoKey {
        }

        interface ConfirmType {
        }
    }
}
