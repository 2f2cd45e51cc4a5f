// Stand-in for the passport SDK's PhoneLoginController (outside SDK, not served by any
// registry): only the callback a phone-ticket request reports to.
package com.xiaomi.passport.uicontroller;

public class PhoneLoginController {

    public interface SendPhoneTicketCallback {
        void onError(ErrorCode errorCode, String message);

        void setState(int state);

        void onTicketReceived(String message);
    }

    /**
     * Why a ticket request failed; no caller names a particular code.
     */
    public enum ErrorCode {
    }
}
