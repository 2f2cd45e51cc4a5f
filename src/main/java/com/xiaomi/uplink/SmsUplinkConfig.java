/*
 * Enumerates two uplink scenes, each paired with a short code string kept in a package-visible
 * field.
 */
package com.xiaomi.uplink;

public class SmsUplinkConfig {
    public enum UplinkScene {
        LOGIN("LG"),
        REGISTER("RG");

        String code;

        UplinkScene(String code) {
            this.code = code;
        }
    }
}
