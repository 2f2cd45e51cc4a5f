/*
 * Runs a phone-number sign-in step for a view. It asks the repository which auth method applies to
 * a phone number, then either sends an SMS ticket or hands the number to password sign-in. Each
 * repository result is read through get, which takes a success lambda and then a failure lambda.
 * Each branch dismisses progress, records a tracking event and sends a matching message to the
 * view, with failure types mapped to specific error strings. The integer state is stored through
 * setState and passed back to the view when a ticket is sent.
 */
package com.xiaomi.passport.ui.internal

import android.content.Context
import android.widget.Toast
import com.xiaomi.accountsdk.account.exception.InvalidPhoneNumException
import com.xiaomi.accountsdk.account.exception.ReachLimitException
import com.xiaomi.accountsdk.account.exception.TokenExpiredException
import com.xiaomi.accountsdk.utils.AccountLog
import com.xiaomi.passport.ui.R
import com.xiaomi.passport.ui.TrackEventManager
import com.xiaomi.passport.ui.onetrack.Analytics
import com.xiaomi.passport.uicontroller.PhoneLoginController
import java.io.IOException

class PhAuthPresenter(
    val context: Context,
    private val sessionId: String,
    val view: PhAuthContract.View,
    private val providerName: String = "PHONE_SMS_AUTH_PROVIDER",
) : PhAuthContract.Presenter, PhoneLoginController.SendPhoneTicketCallback {

    private val logTag = "PhTicketSignIn"
    /**
     * Opaque integer, starting at 0, written only by setState and read by getState and by
     * sendTicket's success path.
     */
    private var state: Int = 0
    /**
     * Resolved once at construction from PassportUI using providerName, whose default is
     * "PHONE_SMS_AUTH_PROVIDER".
     */
    private val authProvider: AuthProvider? = PassportUI.getProvider(providerName)
    /**
     * All network work goes through this repository, and each call's result is consumed with
     * get(onSuccess, onFailure).
     */
    private var repo: PassportRepo = PassportRepoImpl()

    fun getState(): Int = state

    override fun onStart() {
        TODO("Not yet implemented")
    }

    override fun onStop() {
        TODO("Not yet implemented")
    }

    override fun checkPhoneAuthMethod(phone: PhoneWrapper?) {
        // A null phone shows the phone error and returns before any progress is shown or any event
        // is tracked.
        if (phone == null) {
            view.showErrorMessage(R.string.passport_error_phone_error)
            return
        }
        // Every callback path below calls view.dismissProgress() first, which pairs with this
        // view.showProgress() on success and on failure.
        view.showProgress()
        TrackEventManager.trackEvent("sms_get_phone_authmethod")
        repo.getPhoneAuthMethod(phone).get({
            TrackEventManager.trackEvent("sms_get_phone_authmethod_success")
            view.dismissProgress()
            // Only SMS and PSW lead anywhere; any other method value ends the call silently after
            // progress is dismissed.
            when (it) {
                PhoneAuthMethod.SMS -> {
                    TrackEventManager.trackEvent("sms_get_phone_authmethod_sms")
                    // The first send carries neither a captcha nor a verification code, and
                    // sendTicket shows its own progress for this step.
                    sendTicket(phone, null, null)
                    Analytics.trackEvent("phone_get_sms")
                }
                PhoneAuthMethod.PSW -> {
                    TrackEventManager.trackEvent("sms_get_phone_authmethod_psw")
                    // Throws NullPointerException if phone.getPhone() returns null.
                    view.gotoPswSignIn(phone.getPhone()!!)
                }
                else -> {
                }
            }
        }, {
            view.dismissProgress()
            // Only IO and invalid-number failures get specific handling here; every other
            // throwable is logged and shown as an unknown error.
            if (it is IOException) {
                TrackEventManager.trackEvent("sms_get_phone_authmethod_io_exception")
                view.showNetworkError(it)
            } else if (it is InvalidPhoneNumException) {
                TrackEventManager.trackEvent("sms_get_phone_authmethod_invalid_phonenum_exception")
                view.showErrorMessage(R.string.passport_error_phone_error)
            } else {
                TrackEventManager.trackEvent("sms_get_phone_authmethod_unknow_error")
                AccountLog.error(logTag, "", it)
                view.showUnknownError(it)
            }
        })
    }

    /**
     * Shows progress, tracks the attempt and asks the repository to send a ticket, passing this
     * presenter as the SendPhoneTicketCallback; captchaCode and verificationCode may be null.
     */
    override fun sendTicket(phone: PhoneWrapper, captchaCode: CaptchaCode?, verificationCode: VerificationCode?) {
        view.showProgress()
        TrackEventManager.trackEvent("sms_send_ticket")
        repo.sendPhoneTicket(phone, captchaCode, verificationCode, this)
            .get({
                TrackEventManager.trackEvent("sms_send_ticket_success")
                view.dismissProgress()
                // The view receives whatever state holds when the send succeeds, so setState must
                // be called before sendTicket for a new value to reach it.
                view.onSendTicketSuccess(phone, state)
                AccountLog.info(logTag, "sendTicket success")
            }, {
                view.dismissProgress()
                if (it is CaptchaException) {
                    TrackEventManager.trackEvent("sms_send_ticket_captcha_exception")
                    AccountLog.info(logTag, "CaptchaException")
                    // The captcha from the exception is passed to the view together with the same
                    // phone.
                    view.showCaptcha(it.captcha, phone)
                } else if (it is IOException) {
                    TrackEventManager.trackEvent("sms_send_ticket_io_exception")
                    view.showNetworkError(it)
                } else if (it is ReachLimitException) {
                    TrackEventManager.trackEvent("sms_send_ticket_reachlimit_exception")
                    // Hitting the send limit gets its own message instead of the generic error
                    // path.
                    view.showErrorMessage(R.string.passport_send_too_many_sms)
                } else if (it is InvalidPhoneNumException) {
                    TrackEventManager.trackEvent("sms_send_ticket_invalid_phonenum_exception")
                    view.showErrorMessage(R.string.passport_error_phone_error)
                } else if (it is TokenExpiredException) {
                    TrackEventManager.trackEvent("sms_send_ticket_tokenexpired_exception")
                    // The toast is shown before view.onTokenExpired().
                    Toast.makeText(
                        context,
                        R.string.passport_activate_token_expired,
                        Toast.LENGTH_SHORT
                    ).show()
                    view.onTokenExpired()
                } else {
                    TrackEventManager.trackEvent("sms_send_ticket_unknow_error")
                    AccountLog.error(logTag, "", it)
                    view.showUnknownError(it)
                }
            })
    }

    override fun onError(errorCode: PhoneLoginController.ErrorCode?, message: String?) {
        TODO("Not yet implemented")
    }

    override fun setState(i: Int) {
        state = i
    }

    override fun onTicketReceived(message: String?) {
        TODO("Not yet implemented")
    }

    override fun onResume() {
        TODO("Not yet implemented")
    }

}
