// Stand-in for the passport SDK's PassportRepoImpl (outside SDK, not served by any registry). The
// passport server and the system phone-number service cannot be had here, so every request fails
// the way an unreachable server does.
package com.xiaomi.passport.ui.internal;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

import java.io.IOException;
import java.util.List;

public class PassportRepoImpl implements PassportRepo {

    @Override
    public Source<PhoneAuthMethod> getPhoneAuthMethod(PhoneWrapper phone) {
        return Source.from(PassportRepoImpl::unreachable);
    }

    @Override
    public Source<Void> sendPhoneTicket(PhoneWrapper phone, CaptchaCode captchaCode, VerificationCode verificationCode) {
        return Source.from(PassportRepoImpl::unreachable);
    }

    @Override
    public Source<Void> sendPhoneTicket(PhoneWrapper phone, CaptchaCode captchaCode, VerificationCode verificationCode,
            PhoneLoginController.SendPhoneTicketCallback callback) {
        // The callback is not called here: the request fails the same way as the three-argument
        // sendPhoneTicket, so a caller that waits on the callback hears nothing from it.
        return sendPhoneTicket(phone, captchaCode, verificationCode);
    }

    @Override
    public RegisterUserInfo queryRegisterUserInfo(PhoneSmsAuthCredential credential) throws IOException {
        return unreachable();
    }

    @Override
    public AccountInfo signInWithPhoneChoice(ChoosePhoneSmsAuthCredential credential) throws IOException {
        return unreachable();
    }

    @Override
    public AccountInfo signUpWithPhoneChoice(ChoosePhoneSmsAuthCredential credential) throws IOException {
        return unreachable();
    }

    @Override
    public Source<List<ActivatorPhoneInfo>> getActivatorPhoneInfos(Context context, String sid, boolean refresh) {
        return Source.from(() -> {
            throw new IOException("phone number service is not available");
        });
    }

    private static <T> T unreachable() throws IOException {
        throw new IOException("passport server is not reachable");
    }
}
