// Stand-in for the Weibo SDK's SsoHandler (outside SDK, not served by any registry). The Weibo
// client that grants the authorization is not part of this phone, so authorizing fails at once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("Weibo client is not available"));
    }

    /**
     * Hands the Weibo client's activity result to the pending authorization; with no client
     * there is none.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
