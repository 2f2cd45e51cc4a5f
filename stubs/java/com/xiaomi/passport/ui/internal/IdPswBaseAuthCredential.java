// Stand-in for the passport SDK's IdPswBaseAuthCredential (outside SDK, not served by any
// registry): an account id and password.
package com.xiaomi.passport.ui.internal;

public class IdPswBaseAuthCredential implements AuthCredential {
    private final String id;
    private final String password;

    public IdPswBaseAuthCredential(String id, String password) {
        this.id = id;
        this.password = password;
    }
}
