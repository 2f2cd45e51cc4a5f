/*
 * Launches a web page in the component that AuthComponent resolves, passing the prepared URL as an
 * intent extra.
 */
package com.xiaomi.passport.ui.internal

import android.app.Activity
import android.content.Intent
import com.xiaomi.accountsdk.utils.XMPassportUtil

/**
 * 用来控制如何打开关键页面
 */
class WebViewUtils {

    companion object {

        @JvmStatic
        fun openWebView(activity: Activity, url: String) {
            val intent = Intent()
            intent.putExtra("notification_url",
                    XMPassportUtil.prepareUrl(url))
            // An explicit component is set, so the intent needs no action to resolve.
            intent.component = AuthComponent(activity).getComponentName()
            activity.startActivity(intent)
        }

    }
}
