// Stand-in for the account SDK's XiaomiUserCoreInfo (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.account.data;

public class XiaomiUserCoreInfo {
    public String region;

    public enum Flag {
        SETTING_INFO
    }
}
