/*
 * Robolectric test that reaches the settings page through the list page's menu and checks that its
 * privacy-policy entry starts a VIEW intent for the URL from PrivacyUtil. The helpers come from
 * FeedbackListTest, and setUp stores consent so the list opens without its consent step.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.FeedbackListTest.consent;
import static com.miui.bugreport.ui.FeedbackListTest.findRow;
import static com.miui.bugreport.ui.FeedbackListTest.open;
import static com.miui.bugreport.ui.FeedbackListTest.settle;
import static com.miui.bugreport.ui.FeedbackListTest.viewListIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;

import com.miui.bugreport.R;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings page, reached from the list's menu: its privacy-policy entry opens the policy.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencePageTest {
    private Application app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        consent(app);
    }

    @Test
    public void privacyPolicyEntryOpensThePolicy() throws Exception {
        FeedbackListActivity list = open(FeedbackListActivity.class, viewListIntent()).start().resume().visible().get();
        // clickMenuItem(1) clicks the menu item with id 1, which this test expects to start the
        // settings page.
        shadowOf(list).clickMenuItem(1);
        Intent settings = shadowOf(list).getNextStartedActivity();
        FeedbackPreferenceActivity page = Robolectric.buildActivity(FeedbackPreferenceActivity.class, settings).setup().get();
        settle();
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyUtil.getPrivacyPolicyUrl()));
        // A browser activity is registered for exactly this VIEW intent, so the policy URL has an
        // activity to resolve to on this phone.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The preference list is a RecyclerView, so findRow lays it out and finds the entry by the
        // text of its android title view.
        findRow(fragment.getListView(), android.R.id.title, app.getString(R.string.pref_privacy_policy_title)).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(browse.getData(), opened.getData());
    }
}
