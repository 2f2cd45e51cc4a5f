/*
 * Credential that exposes a token through getToken; its constructor passes null for both
 * base-class values.
 */
package com.xiaomi.passport.ui.internal;

import org.jetbrains.annotations.NotNull;

public final class IdPswAuthCredential extends IdPswBaseAuthCredential {

    @NotNull
    public final String getToken() {
        return token;
    }

    @NotNull
    private String token;

    protected IdPswAuthCredential() {
        super(null, null);
    }
}
