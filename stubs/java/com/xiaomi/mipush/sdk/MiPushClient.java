// Stand-in for the push SDK's MiPushClient (outside SDK, not served by any registry). The push
// service cannot be had here; the client keeps what the app registers with it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String alias;
    private static String registeredAppId;

    /**
     * Registers the app with the push service under its app id and key. Results reach the app's
     * PushMessageReceiver as intents; nothing answers here.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    /**
     * Only kept here; unlike the SDK, no command result for it reaches PushMessageReceiver.
     */
    public static void setAlias(Context context, String newAlias, String category) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }
}
