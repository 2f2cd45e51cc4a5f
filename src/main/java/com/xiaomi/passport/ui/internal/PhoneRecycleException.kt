/*
 * Carries the credential and register info of a number whose status marks it recycled.
 */
package com.xiaomi.passport.ui.internal

import com.xiaomi.accountsdk.account.data.RegisterUserInfo

internal class PhoneRecycleException(
    val authCredential: PhoneSmsAuthCredential,
    val userInfo: RegisterUserInfo
) : PassportUIException() {

}
