/*
 * Robolectric test of the launch path on a global build sold in Korea. System properties are
 * overridden and a permission-use screen is registered before the first launch. The test then
 * delivers the results of the permission-use screen and the KR page back to the home by hand. It
 * checks that the home hands on only to the feedback page, both right after agreeing and on a
 * fresh launch.
 */
package com.miui.bugreport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.miui.bugreport.R;
import com.miui.bugreport.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A global build sold in Korea: the launcher asks for the phone's permission-use screen, then the
 * KR consent page, once. DebugUtil reads the build's properties when it loads, once a sandbox, so
 * this phone gets a sandbox of its own (instrumenting DebugUtil sets its configuration apart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.xiaomi.miui.feedback.sdk.util.DebugUtil")
public class KrConsentTest {

    @Test
    public void krBuildAsksPermissionUseThenTheKrPageAndAfterAgreeTheNextStartAsksNothing() throws Exception {
        // Overridden first thing in the test, so the properties are already set when the app's
        // classes load.
        ShadowSystemProperties.override("ro.miui.region", "KR");
        ShadowSystemProperties.override("ro.product.mod_device", "phone_global");
        AppScreens.seed(Phone.setUp());
        ComponentName permissionUse = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.PermissionUse");
        // Registers an activity for the APP_PERMISSION_USE action, so the home's request has
        // something to resolve to on this phone.
        AppScreens.addScreen(permissionUse, "miui.intent.action.APP_PERMISSION_USE", Intent.CATEGORY_DEFAULT);

        ActivityController<? extends Activity> home = AppScreens.launch();
        ShadowActivity.IntentForResult use = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals("miui.intent.action.APP_PERMISSION_USE", use.intent.getAction());
        // The permission-use screen's answer for "allowed".
        shadowOf(home.get()).receiveResult(use.intent, 2308, null);
        ShadowActivity.IntentForResult kr = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(KrAuthorizationActivity.class.getName(), kr.intent.getComponent().getClassName());
        Activity krPage = Robolectric.buildActivity(KrAuthorizationActivity.class, kr.intent).setup().get();
        // Select-all is ticked before confirming; the KR page's result code is then passed to the
        // home unchanged.
        krPage.findViewById(R.id.cb_select_all).performClick();
        krPage.findViewById(R.id.btn_confirm).performClick();
        shadowOf(home.get()).receiveResult(kr.intent, shadowOf(krPage).getResultCode(), null);
        AppScreens.settle();
        // A global build's home hands on to the feedback page, which asks nothing more.
        Intent feedbackPage = handedOnToTheFeedbackPage(home.get());
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, feedbackPage).setup().get();
        // Nothing started for a result and not finishing: the feedback page asks nothing more once
        // agreement is stored.
        assertNull(shadowOf(feedback).getNextStartedActivityForResult());
        assertFalse(feedback.isFinishing());

        // A second launch in the same test must again hand on straight to the feedback page, which
        // shows the agreement was stored.
        handedOnToTheFeedbackPage(AppScreens.launch().get());
    }

    /** The one screen the home started: the feedback page, no consent screen. */
    private static Intent handedOnToTheFeedbackPage(Activity home) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FeedbackActivity.class.getName(), started.intent.getComponent().getClassName());
        // An empty queue here shows that no consent screen was started along with the feedback
        // page.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        return started.intent;
    }
}
