/*
 * Pairs a phone and its SMS ticket under the phone-SMS provider name and a sid.
 */
package com.xiaomi.passport.ui.internal

internal open class PhoneSmsAuthCredential(
    val phone: PhoneWrapper, val ticket: String, sid: String
) : BaseAuthCredential("PHONE_SMS_AUTH_PROVIDER", sid) {
    var extraInfo: String? = null

}
