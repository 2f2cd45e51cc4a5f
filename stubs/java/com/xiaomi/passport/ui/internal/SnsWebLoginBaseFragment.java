// Stand-in for the passport SDK's SnsWebLoginBaseFragment (outside SDK, not served by any
// registry): a sign-in page made of a web view.
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.xiaomi.accountsdk.account.data.AccountInfo;

public class SnsWebLoginBaseFragment extends BaseSignInFragment {
    private final ProgressHolder progressHolder = new ProgressHolder();
    private WebView webView;
    private FrameLayout contentView;

    protected void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Puts the web view into the page and shows progress until the page calls dismissProgress.
     */
    protected void initWebView() {
        contentView = new FrameLayout(requireContext());
        contentView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressHolder.showProgress(requireActivity());
    }

    protected View getContentView() {
        return contentView;
    }

    protected void dismissProgress() {
        progressHolder.dismissProgress();
    }

    /**
     * Ends the sign-in: the activity finishes with RESULT_OK.
     */
    protected void onLoginSuccess(AccountInfo accountInfo) {
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
