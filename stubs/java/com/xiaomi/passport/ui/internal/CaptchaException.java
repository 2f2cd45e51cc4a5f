// Stand-in for the passport SDK's CaptchaException (outside SDK, not served by any registry): the
// server asks for a captcha first.
package com.xiaomi.passport.ui.internal;

public class CaptchaException extends PassportUIException {
    private final String captcha;

    /**
     * captcha is the address of the captcha image.
     */
    public CaptchaException(String captcha) {
        this.captcha = captcha;
    }

    public String getCaptcha() {
        return captcha;
    }
}
