/*
 * Tests of the consent screens asked before the app's pages open, and of the privacy-policy update
 * offered on start. setUp seeds AppScreens with Phone.setUp's result and records no consent, so
 * launch() meets the gate. Each request is read as an activity started for a result with its
 * request code, and it is answered through receiveResult. tearDown clears any policy update
 * offered by the privacy library, so one test's offer never reaches the next.
 */
package com.miui.bugreport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import androidx.appcompat.app.AlertDialog;

import com.miui.bugreport.R;
import com.miui.bugreport.privacy.PrivacyManager;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order of the consent screens BaseActivity's gate asks for (PrivacyManager), the KR consent
 * page, and the policy server's newer privacy policy asked on start.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentGateTest {
    private Application app;

    /**
     * Unlike the other UI tests, no consent is recorded here, so every launch goes through the
     * gate.
     */
    @Before
    public void setUp() throws Exception {
        AppScreens.seed(Phone.setUp());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The class is written out in full because the app's own PrivacyManager is imported under
        // the same simple name; passing nulls withdraws the offer.
        com.miui.privacypolicy.PrivacyManager.offerPolicyUpdate(null, null, null);
    }

    /**
     * A resolvable declare screen is asked first, with request code 100. Its allow answer (result
     * 1) lets the home show its content, which the RESET text proves.
     */
    @Test
    public void systemPermissionDeclareScreenIsAskedBeforeTheAppsOwnAndItsAllowOpensTheHome() throws Exception {
        ComponentName declare = new ComponentName("com.miui.securitycenter", "com.miui.securitycenter.PermissionDeclare");
        // Registering a handler for the action and the default category is what makes the gate
        // find a declare screen.
        AppScreens.addScreen(declare, "miui.intent.action.SYSTEM_PERMISSION_DECLARE", Intent.CATEGORY_DEFAULT);

        ActivityController<? extends Activity> home = AppScreens.launch();
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals("miui.intent.action.SYSTEM_PERMISSION_DECLARE", request.intent.getAction());
        assertEquals(100, request.requestCode);
        // The declare screen's allow answer.
        shadowOf(home.get()).receiveResult(request.intent, 1, null);
        AppScreens.settle();
        assertTrue(AppScreens.visibleTexts(home.get().getWindow().getDecorView()).contains(AppScreens.RESET));
    }

    @Test
    public void withoutTheCloudServiceNoCtaIsAskedButThePrivacyAuthorization() throws Exception {
        // The cloud service's system flag is cleared, and navigation is initialized again after
        // the change. With no CTA, the privacy authorization is asked with code 101 and the app's
        // package under "key".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.miui.cloudservice").applicationInfo.flags &= ~ApplicationInfo.FLAG_SYSTEM;
        FeedbackNavigation.initialize(app);

        ShadowActivity.IntentForResult request = shadowOf(AppScreens.launch().get()).getNextStartedActivityForResult();
        assertEquals("miui.intent.action.PRIVACY_AUTHORIZATION_DIALOG", request.intent.getAction());
        assertEquals(101, request.requestCode);
        assertEquals(app.getPackageName(), request.intent.getStringExtra("key"));
    }

    /**
     * KR consent is requested with code 103. Confirm stays disabled with only the user-protocol
     * box ticked and becomes enabled once the privacy box is ticked too. Confirm finishes with
     * RESULT_OK, and exit finishes with RESULT_CANCELED.
     */
    @Test
    public void krConsentNeedsTheTwoRequiredBoxesAndAnswersWithItsButtons() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyManager.startKrAuthorization(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);

        Activity page = Robolectric.buildActivity(KrAuthorizationActivity.class, request.intent).setup().get();
        page.findViewById(R.id.cb_user_protocol).performClick();
        assertFalse(page.findViewById(R.id.btn_confirm).isEnabled());
        page.findViewById(R.id.cb_privacy).performClick();
        assertTrue(page.findViewById(R.id.btn_confirm).isEnabled());
        page.findViewById(R.id.btn_confirm).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // A second page, opened from the same request, is answered through exit.
        Activity refused = Robolectric.buildActivity(KrAuthorizationActivity.class, request.intent).setup().get();
        refused.findViewById(R.id.tv_exit).performClick();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }

    /**
     * After consent, the library offers policy version "2" with localized names. Each launch shows
     * the update dialog until it is agreed. Cancel leads to the must-know dialog, and after Agree
     * a further launch shows no new dialog.
     */
    @Test
    public void newerPolicyIsAskedOnEachStartUntilAgreedAndItsCancelLeadsToTheMustKnowDialog() throws Exception {
        AppScreens.launchAndConsent();
        Map<String, String> names = new HashMap<>();
        names.put("zh_CN", "\u9690\u79c1\u653f\u7b56");
        names.put("en_US", "Feedback Privacy Policy 2");
        com.miui.privacypolicy.PrivacyManager.offerPolicyUpdate("feedback", "2", names);
        // The policy title is wrapped as the update hint and the must-know text show it.
        String policyTitle = "\u300a" + app.getString(R.string.privacy_policy_title) + "\u300b";

        AppScreens.launch();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = AppScreens.visibleTexts(update.getWindow().getDecorView());
        // texts.toString() is the failure message, so a failed check prints what was on screen.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.privacy_policy_update_hint,
                app.getString(R.string.app_name), "Feedback Privacy Policy 2", policyTitle)));
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppScreens.settle();
        AlertDialog mustKnow = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(mustKnow.isShowing());
        assertTrue(AppScreens.visibleTexts(mustKnow.getWindow().getDecorView())
                .contains(app.getString(R.string.user_must_known_content, policyTitle)));

        // Not agreed yet: the next start asks again; its Agree ends the asking.
        AppScreens.launch();
        update = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different, showing dialog proves that the next launch asked again rather than leaving
        // the must-know dialog up.
        assertTrue(update != mustKnow && update.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle();
        // Equal counts of shown dialogs before and after a launch mean that nothing was asked once
        // the update was agreed.
        int shown = ShadowDialog.getShownDialogs().size();
        AppScreens.launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
