// Stand-in for the passport SDK's PassportWebView (outside SDK, not served by any registry): a
// WebView whose page events arrive as overridable methods.
package com.xiaomi.passport.ui.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.accountsdk.account.data.AccountInfo;

@SuppressLint("ViewConstructor")
public class PassportWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public PassportWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PassportWebView.this.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return PassportWebView.this.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * False lets the WebView load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * The page signed the user in; true when handled.
     */
    public boolean onLoginEnd(AccountInfo accountInfo) {
        return false;
    }

    /**
     * The page bound the social account; true when handled.
     */
    public boolean onBindEnd(AccountInfo accountInfo) {
        return false;
    }
}
