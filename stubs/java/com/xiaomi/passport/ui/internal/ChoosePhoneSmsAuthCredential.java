// Stand-in for the passport SDK's ChoosePhoneSmsAuthCredential (outside SDK, not served by any
// registry): an SMS credential with the user's choice to sign in to (true) or sign up with
// (false) the account of the number.
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

public class ChoosePhoneSmsAuthCredential extends PhoneSmsAuthCredential {
    private final RegisterUserInfo userInfo;
    private final boolean signIn;

    public ChoosePhoneSmsAuthCredential(PhoneSmsAuthCredential credential, RegisterUserInfo userInfo, boolean signIn) {
        super(credential.getPhone(), credential.getTicket(), credential.getSid());
        this.userInfo = userInfo;
        this.signIn = signIn;
    }

    public RegisterUserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isSignIn() {
        return signIn;
    }
}
