// Stand-in for the Weibo SDK's WbSdk (outside SDK, not served by any registry): keeps the app's
// registration for later authorizations.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
