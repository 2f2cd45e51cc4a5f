// Stand-in for the passport SDK's VerificationCode (outside SDK, not served by any registry): the
// answer to a verification. Callers only pass it on, null on a first try.
package com.xiaomi.passport.ui.internal;

public class VerificationCode {
}
