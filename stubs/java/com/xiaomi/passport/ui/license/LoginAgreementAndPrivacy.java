// Stand-in for the passport SDK's LoginAgreementAndPrivacy (outside SDK, not served by any
// registry): how a host app words the agreement prompt of the sign-in pages.
package com.xiaomi.passport.ui.license;

public class LoginAgreementAndPrivacy {
    public Type type = Type.DEF;
    /**
     * Color of the links, null for the default.
     */
    public Integer linkColor;
    public boolean linkUnderline = true;
    public String appAgreement;
    public String appPrivacy;
    public String customText;

    public enum Type {
        /** The passport agreement and privacy policy only. */
        DEF,
        /** The app's own agreement and privacy policy before the passport ones. */
        APP_JOIN,
        /** customText as it is. */
        APP_CUSTOM
    }
}
