// Stand-in for the passport SDK's CustomUtils (outside SDK, not served by any registry): the
// settings a host app gives the sign-in pages, and the screen helpers those pages use.
package com.xiaomi.passport.ui.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.xiaomi.passport.ui.license.LoginAgreementAndPrivacy;

public class CustomUtils {
    /**
     * Whether typed phone numbers are split into groups.
     */
    public static boolean formatPhoneInput;
    /**
     * The host's own agreement and privacy texts; null for the passport ones.
     */
    public static LoginAgreementAndPrivacy agreementAndPrivacy;
    /**
     * Seconds before the skip button of the phone-account query shows.
     */
    public static int skipDelaySeconds;
    /**
     * Whether the sign-in pages show as a dialog rather than as pages.
     */
    public static boolean isDialogMode;

    /**
     * In landscape the screen width is no measure of the density, so a fixed one is used.
     */
    public static boolean useFixedDensity(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
