/*
 * Fragment that completes an SNS bind or sign-in in a web page. `newInstance` puts the exception's
 * bind parameter into the arguments under "sns_bind_parameter". `onCreateView` installs a
 * `PassportWebView` whose login-end and bind-end callbacks both pass a non-null `AccountInfo` to
 * `onLoginSuccess`.
 */
package com.xiaomi.passport.ui.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.xiaomi.accountsdk.account.data.AccountInfo

internal class SnsBindSignInFragment : SnsWebLoginBaseFragment() {

    companion object {
        fun newInstance(e: NeedBindSnsException): SnsBindSignInFragment {
            val fragment = SnsBindSignInFragment()
            val args = Bundle()
            args.putParcelable("sns_bind_parameter", e.snsBindParameter)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `setWebView` must run before `initWebView`, which works on the view set here.
        setWebView(object : PassportWebView(context!!) {

            override fun onPageFinished(view: WebView?, url: String?) {
                dismissProgress()
            }

            override fun onLoginEnd(accountInfo: AccountInfo?): Boolean {
                accountInfo?.run {
                    onLoginSuccess(this)
                }
                // Returns true even when `accountInfo` is null, so that case ends with no success
                // call.
                return true
            }

            override fun onBindEnd(accountInfo: AccountInfo?): Boolean {
                accountInfo?.run {
                    onLoginSuccess(this)
                }
                // Treated exactly like a login end: a bound account is reported as a successful
                // sign-in.
                return true
            }
        })
        initWebView()
        return getContentView()
    }
}
