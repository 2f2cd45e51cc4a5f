/*
 * Base class for third-party (SNS) sign-in providers. `start` records the sid, launches the
 * subclass's auth UI and reports an analytics event. When the result comes back, a subclass can
 * call `setCodeCredential`, which stores a code credential in the companion object.
 * `signInWithAuthCredential` then turns a code or token credential into an `SNSRequest` login. The
 * companion state is shared by every provider instance. A `NeedLoginForBindException` from either
 * login leaves its bind parameter there, so later screens can read it with `getBindParameter` or
 * check it with `hasBindParameter`.
 */
package com.xiaomi.passport.ui.internal

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.xiaomi.accountsdk.account.data.AccountInfo
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter
import com.xiaomi.passport.snscorelib.internal.entity.SNSLoginParameter
import com.xiaomi.passport.snscorelib.internal.request.SNSRequest
import com.xiaomi.passport.ui.onetrack.Analytics

import org.json.JSONObject

internal abstract class SNSAuthProvider(name: String) : AuthProvider(name) {

    /**
     * Assigned only by `start`. `setCodeCredential` and `getPhonesJson` read it, so calling either
     * before `start` throws `UninitializedPropertyAccessException`.
     */
    lateinit var sid: String

    companion object {
        /**
         * Kept in the companion object, so every provider instance shares one slot for each value
         * and the last write wins; the clear methods reset them to null.
         */
        private var bindParameterValue: SNSBindParameter? = null
        private var authCredentialValue: SNSAuthCredential? = null

        fun getAuthCredential(): SNSAuthCredential? {
            return authCredentialValue
        }

        fun setAuthCredential(credential: SNSAuthCredential?) {
            this.authCredentialValue = credential
        }

        fun getBindParameter(): SNSBindParameter? {
            return bindParameterValue
        }

        fun setBindParameter(bindParameter: SNSBindParameter?) {
            this.bindParameterValue = bindParameter
        }

        fun clearAuthCredential() {
            setAuthCredential(null)
        }

        fun clearBindParameter() {
            setBindParameter(null)
        }

        fun hasBindParameter(): Boolean {
            return getBindParameter() != null
        }
    }

    /**
     * Same effect as `setBindParameter`; the login catch block calls it so the bind parameter
     * survives the rethrown exception.
     */
    private fun storeBindParameter(bindParameter: SNSBindParameter) {
        bindParameterValue = bindParameter
    }


    protected abstract fun launchAuth(activity: Activity)

    abstract fun getProviderId(): String?

    abstract fun getAppId(context: Context): String

    protected abstract fun getEventName(): String

    open fun getRequestCode(): Int {
        return -100
    }

    /**
     * 授权页返回得到授权信息回调到这里
     */
    open fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    /**
     * `sid` is set before `launchAuth` so that a credential built from the auth result, as in
     * `setCodeCredential`, carries this sid.
     */
    internal fun start(activity: Activity, sid: String, fragmentName: String) {
        this.sid = sid
        launchAuth(activity)
        Analytics.reportOneTrack(
            getEventName(),
            mapOf("fragmentName" to fragmentName)
        )
    }

    protected final override fun signInWithAuthCredential(
        context: Context,
        credential: AuthCredential
    ): Source<AccountInfo> {
        // Any credential that is not an `SNSAuthCredential` fails here at once, before a `Source`
        // is created.
        if (credential !is SNSAuthCredential) throw IllegalStateException("not support originAuthCredential:$credential")
        return Source.from {
            try {
                // Code credentials go to `loginByCode` and token credentials to `loginByToken`;
                // any other `SNSAuthCredential` subtype is rejected.
                when (credential) {
                    is SnsCodeAuthCredential -> loginByCode(
                        context,
                        credential
                    )
                    is SnsTokenAuthCredential -> loginByToken(
                        context,
                        credential
                    )
                    else -> throw IllegalStateException("not support originAuthCredential:$credential")
                }
            } catch (e: SNSRequest.NeedLoginForBindException) {
                // Stored before rethrowing so callers that catch the exception can find the
                // parameter through `getBindParameter`.
                storeBindParameter(e.snsBindParameter)
                throw e
            }
        }
    }

    /**
     * Builds the credential from this provider's name, its app id, the given code and the sid from
     * `start`. It stores the result in the shared slot instead of returning it.
     */
    protected fun setCodeCredential(context: Context, code: String) {
        setAuthCredential(
            SnsCodeAuthCredential(
                name,
                getAppId(context),
                code,
                sid
            )
        )
    }

    private fun loginByCode(
        context: Context,
        credential: SnsCodeAuthCredential
    ): AccountInfo {
        // Both login paths send the same phones JSON, app id and sid; only code versus access
        // token differs.
        return SNSRequest.snsLoginByCode(
            SNSLoginParameter.Builder().setPhones(getPhonesJson(context)).setCode(
                credential.code
            ).setAppId(credential.appId).setSid(credential.sid).build()
        )
    }

    private fun loginByToken(
        context: Context,
        credential: SnsTokenAuthCredential
    ): AccountInfo {
        return SNSRequest.snsLoginByAccessToken(
            SNSLoginParameter.Builder().setPhones(getPhonesJson(context)).setAccessToken(
                credential.accessToken
            ).setAppId(credential.appId).setSid(credential.sid).build()
        )
    }

    // JSON of the activator phone infos passed along with the SNS login request
    private fun getPhonesJson(context: Context): String {
        // Yields "{}" when activator phones are disabled or the list is null. Two entries with
        // phones p1 and p2 and tokens t1 and t2 give {"p1":"t1","p2":"t2"}. `putOpt` skips an
        // entry whose phone or token is null, and a repeated phone keeps the last token.
        val phones = JSONObject()
        if (!PassportUI.isActivatorPhoneDisabled()) {
            val phoneList = PassportRepoImpl().getActivatorPhoneInfos(context, sid, false).get()
            phoneList?.forEach { phones.putOpt(it.phone, it.token) }
        }
        return phones.toString()
    }

}
