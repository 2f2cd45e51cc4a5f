// Stand-in for the passport SDK's AccountLoginPageFooter (outside SDK, not served by any
// registry): only the listener a host implements to open the agreement links.
package com.xiaomi.passport.ui.view;

import android.view.View;

public class AccountLoginPageFooter {

    public interface OnActionListener {
        /**
         * link is the href of the tapped link.
         */
        void onAgreementLinkClick(View widget, String link);
    }
}
