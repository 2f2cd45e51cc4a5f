// Stand-in for the passport SDK's CaptchaCode (outside SDK, not served by any registry): the
// answer to a captcha. Callers only pass it on, null on a first try.
package com.xiaomi.passport.ui.internal;

public class CaptchaCode {
}
