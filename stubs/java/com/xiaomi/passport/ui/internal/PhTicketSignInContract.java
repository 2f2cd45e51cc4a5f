// Stand-in for the passport SDK's PhTicketSignInContract (outside SDK, not served by any
// registry): the SMS-ticket sign-in page and its presenter.
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import java.io.IOException;

public interface PhTicketSignInContract {

    interface View {
        void showProgress();

        void dismissProgress();

        void onSendTicketSuccess();

        void onSendTicketFailed();

        void showCaptcha(String captcha, PhoneWrapper phone);

        void showNetworkError(IOException e);

        void showErrorMessage(int messageId);

        void showUnknownError(Throwable e);

        void showInvalidTicket();

        void onSignInSuccess(AccountInfo accountInfo);

        void showNotification(String notificationUrl);

        void onNeedBindSns(NeedBindSnsException e);

        /**
         * The number belonged to another account; the user chooses between signing in to it and
         * signing up anew.
         */
        void onPhoneRecycled(PhoneSmsAuthCredential authCredential, RegisterUserInfo userInfo);

        void onNeedSetPassword(AuthCredential authCredential);

        void onSetPasswordIllegal(ChoosePhoneSmsAuthCredential authCredential, int messageId);
    }

    interface Presenter {
        void sendSmsTicket(PhoneWrapper phone, CaptchaCode captchaCode, VerificationCode verificationCode);

        void signInWithTicket(PhoneWrapper phone, String ticket);

        void signInWithChoice(PhoneSmsAuthCredential authCredential, RegisterUserInfo userInfo);

        void signUpWithChoice(PhoneSmsAuthCredential authCredential, RegisterUserInfo userInfo);

        void signInWithCredential(ChoosePhoneSmsAuthCredential authCredential);
    }
}
