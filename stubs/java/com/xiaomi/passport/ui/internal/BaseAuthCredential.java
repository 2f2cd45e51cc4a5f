// Stand-in for the passport SDK's BaseAuthCredential (outside SDK, not served by any registry): a
// credential for the named provider and service id.
package com.xiaomi.passport.ui.internal;

public class BaseAuthCredential implements AuthCredential {
    private final String provider;
    private final String sid;

    public BaseAuthCredential(String provider, String sid) {
        this.provider = provider;
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{provider=" + provider + ", sid=" + sid + "}";
    }
}
