/*
 * Server response with a result code, a description and interval and minimum-word settings. It
 * counts as a success only when result is 1, data is present and intervalTime is positive.
 */
package com.xiaomi.miui.feedback.ui.model;

public class RelatedConfigInfoBean {
    public int result;
    public String description;
    public ConfigInfo data;

    public class ConfigInfo {
        public long intervalTime;
        public long minWords;
    }

    public boolean isSuccess() {
        return result == 1 && data != null && data.intervalTime > 0;
    }
}
