/*
 * Drives the SMS-ticket screen in two steps: it asks the repository to send a phone ticket, then
 * turns the ticket the user enters into a credential and passes it to the auth provider registered
 * under `name`. Each outcome reaches the view through its callbacks, and most also record a
 * tracking event. The choice methods wrap an existing credential with register info and a sign-in
 * flag. All sign-in paths share one private method that owns the progress indicator and maps each
 * failure type to a view reaction.
 */
package com.xiaomi.passport.ui.internal

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.xiaomi.accountsdk.account.data.RegisterUserInfo
import com.xiaomi.accountsdk.account.exception.InvalidPhoneNumException
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException
import com.xiaomi.accountsdk.account.exception.NeedNotificationException
import com.xiaomi.accountsdk.account.exception.ReachLimitException
import com.xiaomi.accountsdk.account.exception.TokenExpiredException
import com.xiaomi.accountsdk.account.exception.UserRestrictedException
import com.xiaomi.accountsdk.utils.AccountLog
import com.xiaomi.passport.ui.R
import com.xiaomi.passport.ui.TrackEventManager
import java.io.IOException

internal class PhTicketSignInPresenter(val context: Context,
                                       private val sid: String,
                                       val view: PhTicketSignInContract.View,
                                       private val name: String = "PHONE_SMS_AUTH_PROVIDER") : PhTicketSignInContract.Presenter {
    private val logTag = "PhTicketSignIn"
    /**
     * Looked up once in init and may be null; it is dereferenced with !! only when a sign-in
     * starts, so a missing provider fails at that point rather than at construction.
     */
    private val authProvider: AuthProvider?
    private var passportRepo: PassportRepo = PassportRepoImpl()

    init {
        this.authProvider = PassportUI.getProvider(name)
    }

    override fun sendSmsTicket(phone: PhoneWrapper, captchaCode: CaptchaCode?,
                               verificationCode: VerificationCode?) {
        TrackEventManager.trackEvent("sms_click_regain_send_ticket")
        // Any failure calls onSendTicketFailed first, then the when picks the first matching
        // exception type for a specific message.
        passportRepo.sendPhoneTicket(phone, captchaCode, verificationCode)
                .get({
                    TrackEventManager.trackEvent("sms_regain_send_ticket_success")
                    view.onSendTicketSuccess()
                },{throwable ->
                    view.onSendTicketFailed()
                    when {
                        throwable is CaptchaException -> {
                            TrackEventManager.trackEvent("sms_regain_send_ticket_captcha_exception")
                            // The phone is passed along with the captcha so the view can resend
                            // the ticket for the same number once the captcha is solved.
                            view.showCaptcha(throwable.captcha, phone)
                        }
                        throwable is IOException -> {
                            TrackEventManager.trackEvent("sms_regain_send_ticket_io_exception")
                            view.showNetworkError(throwable)
                        }
                        throwable is ReachLimitException -> {
                            TrackEventManager.trackEvent("sms_regain_send_ticket_reach_limit_exception")
                            view.showErrorMessage(R.string.passport_send_too_many_sms)
                        }
                        throwable is InvalidPhoneNumException -> {
                            TrackEventManager.trackEvent("sms_regain_send_ticket_invalid_phonenum_exception")
                            view.showErrorMessage(R.string.passport_error_phone_error)
                        }
                        throwable is TokenExpiredException -> {
                            TrackEventManager.trackEvent("sms_regain_send_ticket_token_expired_exception")
                            // Token expiry is reported with a Toast on the presenter's context
                            // instead of through a view callback.
                            Toast.makeText(context, R.string.passport_activate_token_expired, Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            TrackEventManager.trackEvent("sms_regain_send_ticket_unknow_error")
                            // Unclassified send failures are logged with an empty message before
                            // the view shows a generic error.
                            AccountLog.error(logTag, "", throwable)
                            view.showUnknownError(throwable)
                        }
                    }
                })
    }

    /**
     * Binds the presenter's sid to the phone and ticket; the result goes through the provider's
     * phone-SMS check of register status.
     */
    fun createCredential(phone: PhoneWrapper, ticket: String): PhoneSmsAuthCredential {
        return PhoneSmsAuthCredential(phone, ticket, sid)
    }

    override fun signInWithTicket(phone: PhoneWrapper, ticket: String) {
        // An empty ticket is rejected locally with no request and no tracking event; a non-empty
        // ticket is not validated here.
        if (TextUtils.isEmpty(ticket)) {
            view.showInvalidTicket()
            return
        }
        val credential = createCredential(phone, ticket)
        signInWithAuthCredential(credential)
    }

    override fun signInWithChoice(authCredential: PhoneSmsAuthCredential,
                                  userInfo: RegisterUserInfo) {
        // The flag is true because the user chose sign-in; the provider builds the same credential
        // with true for a number that is registered and not recycled.
        val newCredential = ChoosePhoneSmsAuthCredential(authCredential, userInfo, true)
        signInWithAuthCredential(newCredential)
    }

    override fun signUpWithChoice(authCredential: PhoneSmsAuthCredential,
                                  userInfo: RegisterUserInfo) {
        // The flag is false for sign-up, matching how the provider handles a number with no
        // registration.
        val newCredential = ChoosePhoneSmsAuthCredential(authCredential, userInfo, false)
        signInWithAuthCredential(newCredential)
    }

    override fun signInWithCredential(authCredential: ChoosePhoneSmsAuthCredential) {
        signInWithAuthCredential(authCredential)
    }

    /**
     * Takes the base credential type, so both plain and choice credentials arrive here. The click
     * event is tracked on every call, including retries from the choice methods.
     */
    private fun signInWithAuthCredential(authCredential: PhoneSmsAuthCredential) {
        // Progress is shown before the request, and both callbacks dismiss it first, so no outcome
        // leaves it on screen.
        view.showProgress()
        TrackEventManager.trackEvent("sms_click_next_after_get_ticket")
        authProvider!!.startSignIn(context, authCredential)
                .get({accountInfo ->
                    view.dismissProgress()
                    view.onSignInSuccess(accountInfo)
                    TrackEventManager.trackEvent("sms_ticket_login_success")
                },{throwable ->
                    view.dismissProgress()
                    when {
                        throwable is IOException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_io_exception")
                            AccountLog.error(logTag, "", throwable)
                            view.showNetworkError(throwable)
                        }
                        throwable is NeedNotificationException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_need_notification_exception")
                            val url = throwable.notificationUrl
                            view.showNotification(url)
                        }
                        // This branch records no tracking event and hands the exception itself to
                        // the view.
                        throwable is NeedBindSnsException -> {
                            view.onNeedBindSns(throwable)
                        }
                        throwable is InvalidVerifyCodeException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_invalid_verifycode_exception")
                            // The server rejecting the ticket is shown the same way as the
                            // empty-ticket check in signInWithTicket.
                            view.showInvalidTicket()
                        }
                        throwable is InvalidPhoneNumException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_invalid_phonenum_exception")
                            view.showErrorMessage(R.string.passport_error_phone_error)
                        }
                        throwable is PhoneRecycleException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_phone_recycle_exception")
                            // Raised by the provider when the register status is neither
                            // not-registered nor registered-not-recycled; the credential and info
                            // handed to the view are what signInWithChoice and signUpWithChoice
                            // take back.
                            view.onPhoneRecycled(throwable.authCredential, throwable.userInfo)
                        }
                        throwable is UserRestrictedException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_user_restricted_exception")
                            view.showErrorMessage(R.string.phone_bind_too_many)
                        }
                        throwable is TokenExpiredException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_token_expired_exception")
                            Toast.makeText(context, R.string.passport_activate_token_expired, Toast.LENGTH_SHORT).show()
                        }
                        throwable is NeedSetPswException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_need_set_psw_exception")
                            // The credential is returned to the view so the password step can
                            // continue the same sign-in.
                            view.onNeedSetPassword(throwable.authCredential)
                        }
                        throwable is SetPswIllegalException -> {
                            TrackEventManager.trackEvent("sms_ticket_login_set_psw_illegal_exception")
                            // Same as the previous branch, plus the password requirement notice to
                            // explain why the password was refused.
                            view.onSetPasswordIllegal(throwable.getAuthCredential(), R.string.passport_password_req_notice)
                        }
                        else -> {
                            TrackEventManager.trackEvent("sms_ticket_login_unknow_error")
                            // Any exception not matched above is logged and shown as an unknown
                            // error.
                            AccountLog.error(logTag, "", throwable)
                            view.showUnknownError(throwable)
                        }
                    }
                })
    }
}
