package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.URLs;

/**
 * 常量
 */
public class Constants {

    /**
     * 获取语音验证码的URL地址
     */
    public static final String voiceCodeUrl = URLs.ACCOUNT_BASE_URL + "/pass/getCode/voice?icodeType=antispam";
}
