// Stand-in for the passport SDK's PhAuthContract (outside SDK, not served by any registry): the
// phone sign-in page and its presenter.
package com.xiaomi.passport.ui.internal;

import java.io.IOException;

public interface PhAuthContract {

    interface View {
        void showProgress();

        void dismissProgress();

        void showErrorMessage(int messageId);

        void showNetworkError(IOException e);

        void showUnknownError(Throwable e);

        /**
         * The SMS ticket is on its way; state is the presenter's send state.
         */
        void onSendTicketSuccess(PhoneWrapper phone, int state);

        void showCaptcha(String captcha, PhoneWrapper phone);

        /**
         * The number's account signs in with its password.
         */
        void gotoPswSignIn(String phone);

        /**
         * The activation token ran out; the page cannot go on.
         */
        void onTokenExpired();
    }

    interface Presenter {
        void onStart();

        void onStop();

        void onResume();

        void checkPhoneAuthMethod(PhoneWrapper phone);

        void sendTicket(PhoneWrapper phone, CaptchaCode captchaCode, VerificationCode verificationCode);
    }
}
