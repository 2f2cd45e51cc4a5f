/*
 * Robolectric tests of two prompts. One is the market update dialog on the feedback page, shown
 * only when the update agent has an update on offer. The other is the dialog that sends the user
 * to the Service app when it is installed. Dialogs are counted through ShadowDialog's list of
 * shown dialogs, so each check compares counts taken before and after a page opens.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.AppScreens.settle;
import static com.miui.bugreport.ui.AppScreens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.miui.bugreport.R;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/**
 * The market's update prompt on the feedback page, and the redirect to the Service app when the
 * phone has it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndRedirectTest {
    private static final String SERVICE_APP = "com.miui.miservice";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppScreens.seed(Phone.setUp());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The update agent keeps the offer between tests, so it is cleared after each one.
        XiaomiUpdateAgent.offerUpdate(null);
    }

    @Test
    public void offeredUpdateIsPromptedOnTheFeedbackPageAndOnlyThen() throws Exception {
        // With no update offered, opening the feedback page must add no dialog to those shown
        // before it.
        int shown = openFeedbackPage(AppScreens.launchAndConsent().get());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Offered before the second launch; the dialog must show the version "2.0.1" in its
        // content string.
        XiaomiUpdateAgent.offerUpdate(new UpdateResponse("2.0.1", "Faster uploads", 3_000_000L));
        shown = openFeedbackPage(AppScreens.launch().get());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.update_dialog_title)));
        assertTrue(texts.contains(app.getString(R.string.update_dialog_content_version, "2.0.1")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button must leave the agent in its arranged state.
        assertTrue(XiaomiUpdateAgent.isArranged());
    }

    @Test
    public void withTheServiceAppTheHomeSendsTheUserThere() throws Exception {
        ComponentName service = new ComponentName(SERVICE_APP, SERVICE_APP + ".MainActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE_APP;
        // The package is installed and a launcher activity is registered for it, so the phone has
        // a Service app to open.
        pm.installPackage(info);
        AppScreens.addScreen(service, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

        Activity home = AppScreens.launchAndConsent().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.mi_service_dialog_title)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(service, shadowOf(home).getNextStartedActivity().getComponent());
        // Accepting also disables MainTabActivity's component and finishes the home.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, MainTabActivity.class)));
        assertTrue(home.isFinishing());
    }

    /** Taps "continue" on the home and opens the feedback page; returns the dialogs shown before it. */
    private int openFeedbackPage(Activity home) throws Exception {
        AppScreens.tap(home, app.getString(R.string.feedback_continue));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // Dialogs are counted before the page is built, so the caller can tell whether the page
        // itself showed any.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        settle();
        return shown;
    }
}
