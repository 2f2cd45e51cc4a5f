// Stand-in for the passport SDK's PassportRepo (outside SDK, not served by any registry): the
// passport server requests of the sign-in pages. The blocking ones are meant for Source.from.
package com.xiaomi.passport.ui.internal;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

import java.util.List;

public interface PassportRepo {

    Source<PhoneAuthMethod> getPhoneAuthMethod(PhoneWrapper phone);

    Source<Void> sendPhoneTicket(PhoneWrapper phone, CaptchaCode captchaCode, VerificationCode verificationCode);

    /**
     * As sendPhoneTicket, also telling callback how the request goes.
     */
    Source<Void> sendPhoneTicket(PhoneWrapper phone, CaptchaCode captchaCode, VerificationCode verificationCode,
            PhoneLoginController.SendPhoneTicketCallback callback);

    RegisterUserInfo queryRegisterUserInfo(PhoneSmsAuthCredential credential) throws Exception;

    AccountInfo signInWithPhoneChoice(ChoosePhoneSmsAuthCredential credential) throws Exception;

    AccountInfo signUpWithPhoneChoice(ChoosePhoneSmsAuthCredential credential) throws Exception;

    Source<List<ActivatorPhoneInfo>> getActivatorPhoneInfos(Context context, String sid, boolean refresh);

    /**
     * A phone number of the SIM with the token that proves it.
     */
    class ActivatorPhoneInfo {
        public final String phone;
        public final String token;

        public ActivatorPhoneInfo(String phone, String token) {
            this.phone = phone;
            this.token = token;
        }
    }
}
