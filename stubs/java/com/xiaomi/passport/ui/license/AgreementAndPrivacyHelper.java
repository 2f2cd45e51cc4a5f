// Stand-in for the passport SDK's AgreementAndPrivacyHelper (outside SDK, not served by any
// registry): the passport agreement and privacy policy as links for LinkSpanHelper. Their pages
// belong to the host, so each link carries a name ("user_agreement", "privacy_policy") that the
// host's link listener opens.
package com.xiaomi.passport.ui.license;

public class AgreementAndPrivacyHelper {

    public static String getUserAgreement() {
        return "<a href=\"user_agreement\">User Agreement</a>";
    }

    public static String getPrivacyPolicy() {
        return "<a href=\"privacy_policy\">Privacy Policy</a>";
    }
}
