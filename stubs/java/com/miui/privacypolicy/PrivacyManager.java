// Stand-in for the privacy-policy SDK's PrivacyManager (outside SDK, not served by any registry).
// The policy server cannot be had here: consent is recorded on the device only, in the SDK's own
// preferences (SharePreferenceUtils, file privacy_sdk), and no newer policy is ever reported.
package com.miui.privacypolicy;

import android.content.Context;

public class PrivacyManager {
    /**
     * Result of an agreement or revocation that was recorded.
     */
    public static final int RESULT_SUCCESS = 1;

    /**
     * Records that the user agreed to policyName now; idContent identifies the device to the
     * server and is not needed here.
     */
    public static int privacyAgree(Context context, String policyName, String idContent) {
        SharePreferenceUtils.putLong(context, policyName, System.currentTimeMillis());
        return RESULT_SUCCESS;
    }

    /**
     * Withdraws the user's agreement to policyName.
     */
    public static int privacyRevoke(Context context, String policyName, String idContent) {
        SharePreferenceUtils.putLong(context, policyName, 0L);
        return RESULT_SUCCESS;
    }

    /**
     * The JSON description of a newer version of policyName the user has yet to agree to, or null
     * when there is none; only the server knows of newer versions, so this is always null here.
     */
    public static String requestPrivacyUpdate(Context context, String policyName, String idContent) {
        return null;
    }
}
