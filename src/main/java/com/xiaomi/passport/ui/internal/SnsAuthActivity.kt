/*
 * Hosts an SNS web page in a `PassportWebView` and waits for a redirect carrying an authorization
 * code. The page URL comes from the "url" intent extra, and a progress indicator shows until a
 * page finishes loading. When any navigation URL has a "code" query parameter, the activity
 * returns that code as the "code" extra with `RESULT_OK` and finishes. Back first walks the web
 * history, and the close button finishes the activity with no code.
 */
package com.xiaomi.passport.ui.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.xiaomi.passport.ui.R

internal class SnsAuthActivity : AppCompatActivity() {

    lateinit var mWebView: WebView

    override fun onBackPressed() {
        // Back steps through pages inside the web view; only on the first page does it leave the
        // activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private val progressHolder = ProgressHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.passport_webview_layout)
        this@SnsAuthActivity.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        this@SnsAuthActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)
        this@SnsAuthActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this@SnsAuthActivity.supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<TextView>(R.id.close_btn)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.close_btn)!!
            .setOnClickListener {
                finish()
            }

        mWebView = object : PassportWebView(this) {
            override fun onPageFinished(view: WebView?, url: String?) {
                progressHolder.dismissProgress()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // For a redirect whose query is "state=x&code=abc", `code` is "abc" and the
                // activity returns it; a URL without a code parameter is handled by the base
                // class.
                val code = Uri.parse(url).getQueryParameter("code")
                return if (code != null) {
                    Intent().run {
                        this.putExtra("code", code)
                        setResult(Activity.RESULT_OK, this)
                        // Returning true stops the web view from loading the redirect target after
                        // the code has been captured.
                        finish()
                        true
                    }
                } else super.shouldOverrideUrlLoading(view, url)
            }


        }
        mWebView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<RelativeLayout>(R.id.webview_container)!!.addView(mWebView)

        progressHolder.showProgress(this)


        val bindUrl = intent.getStringExtra("url")
        // A missing "url" extra makes `!!` throw a `NullPointerException` here, after the progress
        // indicator is already shown.
        mWebView.loadUrl(bindUrl!!)
    }
}
