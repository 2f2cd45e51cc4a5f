/*
 * Phone SMS provider: creates the phone auth fragment and its presenter, and turns a credential
 * into a deferred account-info request. Choice credentials go straight to sign-in or sign-up
 * according to their flag. Plain credentials first query register info and pick the path from the
 * returned status.
 */
package com.xiaomi.passport.ui.internal

import android.content.Context
import android.os.Bundle
import com.xiaomi.accountsdk.account.data.AccountInfo
import com.xiaomi.accountsdk.account.data.RegisterUserInfo

internal class PhoneSmsAuthProvider : BaseAuthProvider("PHONE_SMS_AUTH_PROVIDER") {

    override fun createFragment(sid: String, callerInfo: Bundle?): BaseSignInFragment {
        return PhAuthFragment.newInstance(sid, callerInfo)
    }

    override fun attachPresenter(sid: String, fragment: BaseSignInFragment) {
        val phAuthFragment = fragment as PhAuthFragment
        // Requires the fragment to be a PhAuthFragment implementing PhAuthContract.View and to be
        // attached, since the cast fails otherwise and context!! throws when it is null.
        phAuthFragment.setPresenter(PhAuthPresenter(phAuthFragment.context!!, sid,
                fragment as PhAuthContract.View))
    }

    override fun signIn(context: Context, credential: AuthCredential): Source<AccountInfo> {
        // The choice check must come first because ChoosePhoneSmsAuthCredential is accepted
        // wherever PhoneSmsAuthCredential is, so reversing the order would send choice credentials
        // through the register query again.
        return if (credential is ChoosePhoneSmsAuthCredential) {
            // signUp or signIn with choice
            signInOrSignUpWithChoice(credential)
        } else if (credential is PhoneSmsAuthCredential) {
            trySignInWithAuthCredential(credential)
        } else {
            // Unsupported credential types throw at once instead of producing a failing Source.
            throw IllegalStateException("not support originAuthCredential:$credential")
        }
    }

    private fun signInOrSignUpWithChoice(credential: ChoosePhoneSmsAuthCredential): Source<AccountInfo> {
        return if (credential.isSignIn) {
            // signIn
            Source.from {
                this@PhoneSmsAuthProvider.passportRepo.signInWithPhoneChoice(credential)
            }
        } else {
            // signUp
            Source.from {
                this@PhoneSmsAuthProvider.passportRepo.signUpWithPhoneChoice(credential)
            }
        }
    }

    private fun trySignInWithAuthCredential(credential: PhoneSmsAuthCredential): Source<AccountInfo> {
        return Source
                .from {
                    // The first request only fetches register info; the real sign-in or sign-up is
                    // chained after it.
                    this@PhoneSmsAuthProvider.passportRepo.queryRegisterUserInfo(credential)
                }
                .next { registerUserInfo ->
                    // a missing or any other status means the phone number was recycled
                    when (registerUserInfo.status) {
                        RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED -> {
                            // Not registered: signs up, building the choice credential with the
                            // flag false.
                            this@PhoneSmsAuthProvider.passportRepo.signUpWithPhoneChoice(ChoosePhoneSmsAuthCredential(credential, registerUserInfo, false))
                        }
                        RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED -> {
                            // Registered and not recycled: signs in, building the choice
                            // credential with the flag true.
                            this@PhoneSmsAuthProvider.passportRepo.signInWithPhoneChoice(ChoosePhoneSmsAuthCredential(credential, registerUserInfo, true))
                        }
                        else -> {
                            // Other statuses stop the chain, carrying the original credential and
                            // info so a later explicit choice can retry through
                            // signInOrSignUpWithChoice.
                            throw PhoneRecycleException(credential, registerUserInfo)
                        }
                    }
                }
    }


}
