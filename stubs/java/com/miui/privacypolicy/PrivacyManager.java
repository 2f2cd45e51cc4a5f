// Stand-in for the privacy-policy SDK's PrivacyManager (outside SDK, not served by any registry).
// The policy server cannot be had here: consent is recorded on the device only, in the SDK's own
// preferences (SharePreferenceUtils, file privacy_sdk), and a newer policy is reported only when
// one was offered through offerPolicyUpdate (a test's part as the policy server).
package com.miui.privacypolicy;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PrivacyManager {
    /**
     * Result of an agreement or revocation that was recorded.
     */
    public static final int RESULT_SUCCESS = 1;

    private static String offeredPolicyName;
    private static String offeredVersion;
    private static Map<String, String> offeredNames;

    /**
     * Records that the user agreed to policyName now, and to its offered version if there is one;
     * idContent identifies the device to the server and is not needed here.
     */
    public static int privacyAgree(Context context, String policyName, String idContent) {
        long now = System.currentTimeMillis();
        SharePreferenceUtils.putLong(context, policyName, now);
        if (policyName.equals(offeredPolicyName)) {
            SharePreferenceUtils.putLong(context, versionKey(policyName, offeredVersion), now);
        }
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
     * The JSON description (policyName, version, translation: the policy's name per language) of
     * the offered newer version of policyName while the user has yet to agree to it, or null when
     * there is none.
     */
    public static String requestPrivacyUpdate(Context context, String policyName, String idContent) {
        if (!policyName.equals(offeredPolicyName)
                || SharePreferenceUtils.getLong(context, versionKey(policyName, offeredVersion), 0L) != 0L) {
            return null;
        }
        try {
            return new JSONObject().put("policyName", offeredPolicyName).put("version", offeredVersion)
                    .put("translation", new JSONObject(offeredNames)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Makes the next checks find this version of the policy, with its name per language
     * ("en_US", "zh_CN", ...); a null policyName offers none.
     */
    public static void offerPolicyUpdate(String policyName, String version, Map<String, String> namesByLanguage) {
        offeredPolicyName = policyName;
        offeredVersion = version;
        offeredNames = namesByLanguage;
    }

    private static String versionKey(String policyName, String version) {
        return policyName + "_version_" + version;
    }
}
