/*
 * Carries the phone SMS credential back to whoever catches this exception.
 */
package com.xiaomi.passport.ui.internal

internal class SetPswIllegalException(private val authCredential: ChoosePhoneSmsAuthCredential) :
    PassportUIException() {

    fun getAuthCredential(): ChoosePhoneSmsAuthCredential {
        return authCredential
    }
}
