// Stand-in for the passport SDK's BaseAuthProvider (outside SDK, not served by any registry): a
// provider with its own sign-in page and the repository it signs in through.
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.AccountInfo;

public abstract class BaseAuthProvider extends AuthProvider {
    protected final PassportRepo passportRepo = new PassportRepoImpl();

    protected BaseAuthProvider(String name) {
        super(name);
    }

    public abstract BaseSignInFragment createFragment(String sid, Bundle callerInfo);

    public abstract void attachPresenter(String sid, BaseSignInFragment fragment);

    protected abstract Source<AccountInfo> signIn(Context context, AuthCredential credential);

    @Override
    protected final Source<AccountInfo> signInWithAuthCredential(Context context, AuthCredential credential) {
        return signIn(context, credential);
    }
}
