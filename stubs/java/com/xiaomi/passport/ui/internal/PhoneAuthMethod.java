// Stand-in for the passport SDK's PhoneAuthMethod (outside SDK, not served by any registry): how
// the account of a phone number signs in.
package com.xiaomi.passport.ui.internal;

public enum PhoneAuthMethod {
    /** With a ticket sent by SMS. */
    SMS,
    /** With the account password. */
    PSW
}
