// Stand-in for the passport SDK's NeedSetPswException (outside SDK, not served by any registry):
// the new account needs a password before the sign-in ends.
package com.xiaomi.passport.ui.internal;

public class NeedSetPswException extends PassportUIException {
    private final AuthCredential authCredential;

    public NeedSetPswException(AuthCredential authCredential) {
        this.authCredential = authCredential;
    }

    public AuthCredential getAuthCredential() {
        return authCredential;
    }
}
