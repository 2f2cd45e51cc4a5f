// Stand-in for the passport SDK's SnsTokenAuthCredential (outside SDK, not served by any
// registry): a social app's access token.
package com.xiaomi.passport.ui.internal;

public class SnsTokenAuthCredential extends SNSAuthCredential {
    private final String accessToken;

    public SnsTokenAuthCredential(String provider, String appId, String accessToken, String sid) {
        super(provider, appId, sid);
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
