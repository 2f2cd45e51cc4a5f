// Stand-in for the push SDK's MiPushMessage (outside SDK, not served by any registry): a message
// pushed to the app, either passed through to it or shown as a notification.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final String content;
    private final Map<String, String> extra;
    private final boolean passThrough;

    public MiPushMessage(String content, Map<String, String> extra, boolean passThrough) {
        this.content = content;
        this.extra = extra;
        this.passThrough = passThrough;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    /**
     * True for a message handed to the app as it is, false for one shown as a notification.
     */
    public boolean isPassThrough() {
        return passThrough;
    }
}
