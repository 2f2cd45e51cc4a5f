// Stand-in for the passport SDK's AuthProvider (outside SDK, not served by any registry): a way to
// sign in, known by its name.
package com.xiaomi.passport.ui.internal;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;

public abstract class AuthProvider {
    private final String name;

    protected AuthProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Source<AccountInfo> startSignIn(Context context, AuthCredential credential) {
        return signInWithAuthCredential(context, credential);
    }

    protected abstract Source<AccountInfo> signInWithAuthCredential(Context context, AuthCredential credential);
}
