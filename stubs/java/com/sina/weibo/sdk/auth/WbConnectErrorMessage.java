// Stand-in for the Weibo SDK's WbConnectErrorMessage (outside SDK, not served by any registry).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
