/*
 * Runs Weibo SSO authorization: startAuthorize registers the SDK with the app key and redirect
 * URL, creates an SsoHandler bound to the activity and starts authorization with an empty
 * listener. The outcome comes back through onActivityResult, which passes it to that same handler,
 * so startAuthorize must run first.
 */
package com.xiaomi.passport.ui.internal

import android.app.Activity
import android.content.Intent
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler

class WeiboSSOAuthProvider : BaseWeiboAuthProvider() {

    private lateinit var mSsoHandler: SsoHandler

    override fun startAuthorize(activity: Activity) {
        val context = activity.applicationContext
        val appKey = getAppKey(context)
        val redirectUrl = getRedirectUrl(context)
        WbSdk.install(context, AuthInfo(context, appKey, redirectUrl, ""))
        mSsoHandler = SsoHandler(activity)
        // 回调结果不在此处处理
        mSsoHandler.authorize(object : WbAuthListener {
            override fun onSuccess(oauth2AccessToken: Oauth2AccessToken?) {
            }

            override fun cancel() {
            }

            override fun onFailure(wbConnectErrorMessage: WbConnectErrorMessage?) {
            }
        })
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Throws UninitializedPropertyAccessException if startAuthorize never ran, because
        // mSsoHandler is lateinit.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data)
    }
}
