/*
 * Builds the feedback settings list from the preferences XML and opens the privacy policy when its
 * entry is tapped; launch starts the hosting FeedbackPreferenceActivity.
 */
package com.miui.bugreport.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.miui.bugreport.R;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;

import miuix.preference.PreferenceFragment;

public class FeedbackPreferenceFragment extends PreferenceFragment {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackPreferenceActivity.class));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // This key must exist in the XML, because the result is used without a null check.
        Preference privacyPolicy = findPreference("pref_privacy_policy_url");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String uri = PrivacyUtil.getPrivacyPolicyUrl();
                Utils.openUri(FeedbackPreferenceFragment.this.getActivity(), Uri.parse(uri));
                // Returning true marks the click as handled, so no default action runs for this
                // preference.
                return true;
            }
        });
    }
}
