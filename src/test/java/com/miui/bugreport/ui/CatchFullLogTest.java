/*
 * Robolectric tests that drive the full-log capture page from an intent built by the SDK, through
 * its dialogs, the start broadcast and the ongoing notification, and then follow the result into
 * the edit page or the heap-dump app picker. Every test starts from the same phone prepared in
 * setUp. The shared helpers come from FeedbackListTest, and settle runs pending work before each
 * assertion reads state. Sent broadcasts and posted notifications are read back from Robolectric's
 * shadows. The heap-dump test adds an item to the static CatchFullLogConstants.logItems list and
 * removes it again in finally.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.FeedbackListTest.answerDialogs;
import static com.miui.bugreport.ui.FeedbackListTest.button;
import static com.miui.bugreport.ui.FeedbackListTest.consent;
import static com.miui.bugreport.ui.FeedbackListTest.findRow;
import static com.miui.bugreport.ui.FeedbackListTest.open;
import static com.miui.bugreport.ui.FeedbackListTest.resolved;
import static com.miui.bugreport.ui.FeedbackListTest.startedService;
import static com.miui.bugreport.ui.FeedbackListTest.settle;
import static com.miui.bugreport.ui.FeedbackListTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.bugreport.R;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.service.DumpHprofService;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.model.FullLogInfo;
import com.xiaomi.miui.feedback.ui.util.CatchFullLogConstants;
import com.xiaomi.miui.feedback.ui.util.CatchFullLogHelper;
import com.xiaomi.miui.feedback.ui.widget.FeedbackReportViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Full-log capture: another app asks for one by secret code (VIEW_FEEDBACK_FULL_LOG); the page
 * starts it, keeps a notification up, and on completion opens the edit page with the log.
 */
@RunWith(RobolectricTestRunner.class)
public class CatchFullLogTest {
    /**
     * The application under test, set in setUp and used to read strings, broadcasts and the
     * notification manager.
     */
    private Application app;

    /**
     * Phone.setUp runs before the application is fetched; the account is signed in and consent is
     * recorded afterwards, so each page opens already signed in and consented.
     */
    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
        consent(app);
    }

    /**
     * Follows one capture from request to submitted report. Code "5959" starts by broadcast and a
     * notification with id 10 appears. Leaving goes home, and the notification's intent reopens
     * the page. Completing the Bluetooth row removes the notification, and the edit page submits a
     * report whose first log is the diag log directory.
     */
    @Test
    public void captureStartsNotifiesAndCompletesIntoTheEditPage() throws Exception {
        // The page is driven to visible before anything is read, so its privacy dialog is already
        // showing.
        CatchFullLogActivity page = open(CatchFullLogActivity.class, fullLogIntent(secretCode("5959"))).start().resume().visible().get();
        settle();
        // The capture's privacy notice, then the capture starts through the secret code.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The broadcasts are recorded in send order, so the element at size() - 1 is the most
        // recent one: the start request.
        Intent start = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.provider.Telephony.SECRET_CODE", start.getAction());
        assertEquals("android_secret_code://5959", start.getDataString());
        assertEquals("start", start.getStringExtra("extra_action"));
        // The ongoing notification is posted under id 10; the test later asserts that the same id
        // is absent after completion.
        Notification ongoing = notifications().getNotification(10);
        assertEquals(app.getString(R.string.catch_full_log_notification_title), ongoing.extras.getString(Notification.EXTRA_TITLE));

        // The user goes home while it runs and comes back through the notification.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The second dialog's positive button leaves the page, which shows up as a started
        // activity with CATEGORY_HOME.
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, so opening
        // it acts like a tap on the notification.
        Intent back = shadowOf(ongoing.contentIntent).getSavedIntent();
        CatchFullLogActivity again = open(CatchFullLogActivity.class, back).start().resume().visible().get();
        settle();
        RecyclerView items = again.findViewById(R.id.rv_problem);
        // The row is found by its title text; its complete button ends the capture, and the
        // assertion that follows shows that this also cancels notification 10.
        findRow(items, R.id.tv_title, app.getString(R.string.catch_full_log_item_title_bt)).findViewById(R.id.tv_complete).performClick();
        settle();
        assertNull(notifications().getNotification(10));

        // The edit page opens with the capture's folder as a log of the report.
        FeedbackActivity edit = open(FeedbackActivity.class, resolved(shadowOf(again).getNextStartedActivity())).start().resume().visible().get();
        settle();
        ((FeedbackReportViewContainer) edit.findViewById(R.id.reportview_container_layout)).getDescriptionEditText()
                .setText("Bluetooth headset keeps disconnecting");
        // The module the user picks on the module page.
        edit.findViewById(R.id.layout_feedback_choose_module).performClick();
        // The module page is started for a result; receiveResult returns package, title and
        // problem type 12 as if Bluetooth had been picked there.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("packageName", "com.android.bluetooth")
                .putExtra("appTitle", "Bluetooth").putExtra("extra_problem_type", 12));
        settle();
        // The occur-time chooser opens a dialog whose positive button accepts the proposed time.
        edit.findViewById(R.id.choose_occur_time_container).performClick();
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        edit.findViewById(R.id.btn_submit).performClick();
        // answerDialogs answers every dialog the submission raises, so the submit goes through.
        answerDialogs();
        settleUntil(() -> !FeedbackDatabaseUtils.queryReports(app, null, null).isEmpty());
        // Other reports may be stored as well, so the description picks out this one.
        FeedbackReport sent = FeedbackDatabaseUtils.queryReports(app, null, null).stream()
                .filter(r -> r.getDescription().equals("Bluetooth headset keeps disconnecting")).findFirst().get();
        // Both sides go through canonical paths, so the comparison does not depend on how the
        // directory path is written.
        assertEquals(new File(PathUtil.diagLogDir).getCanonicalPath(), sent.getLogItemList().get(0).logPath);
    }

    /**
     * A second capture request, made while one runs, only shows the catching toast and sends no
     * broadcast. A failure result then ends the capture: a failure toast, no notification, no
     * current full log, and an enabled start button again.
     */
    @Test
    public void oneCaptureAtATimeAndAFailedStartEndsIt() throws Exception {
        open(CatchFullLogActivity.class, fullLogIntent(secretCode("5959"))).start().resume().visible();
        // answerDialogs accepts the privacy notice, which starts capture "5959".
        answerDialogs();
        // The broadcast count before the second request; an unchanged count afterwards proves that
        // nothing was sent.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        // Another capture asked for while this one runs is refused.
        CatchFullLogActivity again = open(CatchFullLogActivity.class, fullLogIntent(secretCode("9434"))).start().resume().visible().get();
        settle();
        assertEquals(app.getString(R.string.toast_catch_full_log_catching), ShadowToast.getTextOfLatestToast());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        // The capture tool reports that it could not start.
        app.sendBroadcast(new Intent("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT").putExtra("extra_is_success", false));
        settle();
        assertEquals(app.getString(R.string.toast_catch_full_log_open_failed), ShadowToast.getTextOfLatestToast());
        assertNull(notifications().getNotification(10));
        // A null current full log means no capture is recorded as running any more.
        assertNull(CatchFullLogHelper.getCurrentFullLog(app));
        RecyclerView items = again.findViewById(R.id.rv_problem);
        // On the refused page, the Bluetooth row's start button is enabled again, so a new capture
        // can be started.
        assertTrue(findRow(items, R.id.tv_title, app.getString(R.string.catch_full_log_item_title_bt)).findViewById(R.id.tv_start).isEnabled());
    }

    /**
     * A mode-1 item with code "432432" makes the page start the app picker for a result. Picking
     * the camera there and passing the picker's result back starts DumpHprofService with that
     * package name.
     */
    @Test
    public void heapDumpPickStartsTheDumpForThePickedApp() throws Exception {
        // The list has no heap-dump entry of its own (mode 1): one made for this test.
        FullLogInfo heap = new FullLogInfo(R.string.catch_full_log_item_title_trace, R.string.catch_full_log_item_content_need_open,
                R.string.catch_full_log_action_start, R.string.catch_full_log_privacy_content_trace, "432432", PathUtil.debugLogDir, 1);
        // logItems is static and shared between tests, hence the removal in finally even when an
        // assertion fails.
        CatchFullLogConstants.logItems.add(heap);
        try {
            PackageInfo camera = new PackageInfo();
            camera.packageName = "com.android.camera";
            camera.applicationInfo = new ApplicationInfo();
            camera.applicationInfo.packageName = camera.packageName;
            // The camera is installed as a system package; the picker below is expected to list
            // it.
            camera.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(camera);
            CatchFullLogActivity page = open(CatchFullLogActivity.class, fullLogIntent(secretCode("432432"))).start().resume().visible().get();
            answerDialogs();

            ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
            // The picker is built from the page's own request intent, and setup runs it to
            // resumed.
            SystemAppActivity picker = Robolectric.buildActivity(SystemAppActivity.class, pick.intent).setup().get();
            RecyclerView apps = picker.findViewById(R.id.list_app);
            // Rows are searched only after the list layout has become visible.
            settleUntil(() -> picker.findViewById(R.id.list_view_layout).getVisibility() == View.VISIBLE);
            findRow(apps, R.id.app_package_name, "com.android.camera").performClick();
            // The picker's result code and intent go back to the page as its activity result.
            shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // The dump itself is DumpHprofServiceTest's.
            assertEquals("com.android.camera", startedService(DumpHprofService.class, null).getStringExtra("packageName"));
        } finally {
            CatchFullLogConstants.logItems.remove(heap);
        }
    }

    /**
     * Builds the bundle that viewFullLog receives, with the code under "extra_secret_code".
     */
    private static Bundle secretCode(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_secret_code", code);
        return bundle;
    }

    /**
     * Read fresh on each call from the system notification manager's shadow.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE));
    }

    /** The intent another app sends through the SDK, resolved as the phone would. */
    static Intent fullLogIntent(Bundle bundle) {
        // A plain activity acts as the calling app; viewFullLog starts an activity from it, and
        // that recorded intent is resolved and returned.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackNavigation.viewFullLog(caller, bundle);
        return resolved(shadowOf(caller).getNextStartedActivity());
    }
}
