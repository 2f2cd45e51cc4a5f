// Stand-in for the passport SDK's SNSAuthCredential (outside SDK, not served by any registry): a
// credential from a social app.
package com.xiaomi.passport.ui.internal;

public class SNSAuthCredential extends BaseAuthCredential {
    private final String appId;

    public SNSAuthCredential(String provider, String appId, String sid) {
        super(provider, sid);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
