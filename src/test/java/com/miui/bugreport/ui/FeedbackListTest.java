/*
 * Robolectric tests of the feedback list page, opened with the intent another app builds through
 * FeedbackNavigation and resolved to the real activity. Phone.setUp supplies a FeedbackServer that
 * tests fill with reports. Rows reach the provider either through the list sync service, which the
 * tests run by hand, or by direct insertion. Services the page starts are read from the
 * application's started-service queue, unwrapped from ForegroundService and run by calling
 * onHandleIntent reflectively. Other tests in the package import the static helpers here (open,
 * consent, findRow, settle, viewListIntent), so changes to them reach those tests too.
 */
package com.miui.bugreport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.bugreport.R;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.service.FeedbackSyncService;
import com.miui.bugreport.service.ForegroundService;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * My feedback: another app opens the list (VIEW_FEEDBACK_LIST); it shows the signed-in account's
 * reports, synced from the server, and opens one; signed out it asks for a login.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListTest {
    private Application app;
    /**
     * The server returned by Phone.setUp; reports added to it are what the list sync brings into
     * the provider.
     */
    private FeedbackServer server;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the phone Phone.setUp prepares and gets
        // a fresh server.
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listShowsTheAccountsReportsAndOpensOne() throws Exception {
        Phone.signIn();
        // The report is filed under Phone.ACCOUNT_NAME, the account Phone.signIn signed in, so
        // that account's sync picks it up; the returned id is later compared with the report the
        // detail page opens.
        long feedbackId = server.addReport(Phone.ACCOUNT_NAME, new JSONObject().put("forumTitle", "Camera freezes")
                .put("content", "Camera freezes:\nThe preview stops after a second").put("packageName", "com.android.camera"));
        // open only creates the page; start and resume wait until the consent result below has
        // been delivered, because the created page first starts the consent activity for a result.
        ActivityController<FeedbackListActivity> controller = open(FeedbackListActivity.class, viewListIntent());
        // The CTA gate comes first: the app's own consent page, allowed the way a user would.
        ShadowActivity.IntentForResult cta = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(CTATipActivity.class.getName(), cta.intent.getComponent().getClassName());
        // setup drives the consent page through its full lifecycle, so its dialog is showing
        // before the button is looked up.
        CTATipActivity consent = Robolectric.buildActivity(CTATipActivity.class, cta.intent).setup().get();
        // The positive button is the allow answer; it sets the consent page's result code, which
        // is read back two lines below.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the result code is handed
        // to the list page.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(controller.get()).receiveResult(cta.intent, shadowOf(consent).getResultCode(), null);
        controller.start().resume().visible();
        // Lets the resumed page start its list sync, so the sync intent is queued before
        // runService looks for it.
        settle();

        // The list sync the page starts brings the server's report into the provider.
        runService(FeedbackSyncService.class, "com.miui.bugreport.service.action.SYNC_USER_FEEDBACK_LIST");
        RecyclerView list = controller.get().findViewById(R.id.rv_history);
        // The list loads from the provider off the main thread, so the row may appear only after
        // several settle rounds; settleUntil stops as soon as the row is found or after 20 rounds.
        settleUntil(() -> findRow(list, R.id.title, "Camera freezes") != null);
        View row = findRow(list, R.id.title, "Camera freezes");
        assertNotNull("report row", row);
        row.performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page is addressed by the report's provider URI, and querying that URI must
        // give back the server id that addReport returned.
        assertTrue(detail.getData().toString().startsWith("content://com.miui.bugreport.DataProvider/feedback_datas/"));
        assertEquals(feedbackId, FeedbackDatabaseUtils.queryReport(app, detail.getData(), null).getFeedbackId());
    }

    @Test
    public void listKeepsToTheAccountAndRetriesAFailedReport() throws Exception {
        Phone.signIn();
        // Storing the allow answer directly lets this page open without the consent activity that
        // the first test goes through.
        consent(app);
        // 87654321 is a uuid other than the signed-in account's, with submit status 1; the list
        // must not show this row.
        insert(87654321L, "Another account's report", 1);
        // The signed-in account's uuid is Phone.ACCOUNT_NAME parsed as a number; submit status -3
        // is the row this test expects to carry a retry button.
        Uri failed = insert(Long.parseLong(Phone.ACCOUNT_NAME), "Upload never finished", -3);
        FeedbackListActivity page = open(FeedbackListActivity.class, viewListIntent()).start().resume().visible().get();
        RecyclerView list = page.findViewById(R.id.rv_history);
        settleUntil(() -> findRow(list, R.id.title, "Upload never finished") != null);
        // Checked only after the account's own row has appeared, so the other account's row had
        // the same chance to be loaded.
        assertNull(findRow(list, R.id.title, "Another account's report"));
        View retry = findRow(list, R.id.title, "Upload never finished").findViewById(R.id.feedback_retry_upload);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Retry must start FeedbackComposeService with repostFailedFeedbackAction and the failed
        // row's URI as data; startedService unwraps the intent if it went through
        // ForegroundService.
        assertEquals(failed, startedService(FeedbackComposeService.class, FeedbackComposeService.repostFailedFeedbackAction).getData());
    }

    @Test
    public void signedOutListAsksForALogin() throws Exception {
        // Consent is stored but Phone.signIn is not called, so the page opens with no account.
        consent(app);
        FeedbackListActivity page = open(FeedbackListActivity.class, viewListIntent()).start().resume().visible().get();
        settle();
        // Signed out, the login reminder takes the place of the history list instead of an empty
        // list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.feedback_remind_login_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.feedback_history_list_layout).getVisibility());
    }

    /** A row as the app stores a composed report. */
    private Uri insert(long uuid, String title, int submitStatus) {
        // Only uuid, title, description and submit status are set; insertReport returns the row's
        // content URI, which the retry test compares with the started service's data.
        FeedbackReport report = new FeedbackReport();
        report.setUuid(uuid);
        report.setForumTitle(title);
        report.setDescription(title);
        report.setSubmitStatus(submitStatus);
        return FeedbackDatabaseUtils.insertReport(app, report);
    }

    /** The intent another app sends through the SDK, resolved as the phone would. */
    static Intent viewListIntent() {
        // viewListIntent needs an activity to start from; that activity's shadow records the
        // intent it starts instead of launching it, and the intent is taken back from there.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackNavigation.viewFeedbackList(caller);
        return resolved(shadowOf(caller).getNextStartedActivity());
    }

    static Intent resolved(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The copy gets the activity class the package manager resolves the intent to, so callers
        // can check and build exactly that page; if nothing resolves, resolveActivity returns null
        // and this line throws.
        return new Intent(intent).setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** Creates the page the intent resolves to, which must be the given one. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Fails before any lifecycle runs if the intent would open a different page; only create
        // is called, so each caller chooses how far to drive the lifecycle.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).create();
    }

    /** The answer the app's consent page (CTATipActivity) stores when the user allows. */
    static void consent(Application app) {
        // Tests that are not about consent call this before opening a page, so the page skips its
        // consent step.
        SharedPreferencesUtil.putDefaultBoolean(app, "pref_cta_allow_connect", true);
    }

    static View button(Dialog dialog, int which) {
        // Works only for androidx AlertDialog instances; any other Dialog throws
        // ClassCastException.
        return ((AlertDialog) dialog).getButton(which);
    }

    /** Answers yes to each dialog the page shows in turn. */
    static void answerDialogs() throws InterruptedException {
        settle();
        // Stops when no dialog is showing, or after six clicks, so a page that keeps opening
        // dialogs cannot keep the test looping.
        for (int i = 0; i < 6 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /** The laid-out row whose view with the id shows the text. */
    static View findRow(RecyclerView list, int id, String text) {
        // Measuring and laying out at a fixed 480 by 2000 size makes the RecyclerView attach child
        // views for its current data; only rows that fit within that height become children and
        // can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(id);
            // contentEquals compares the text whatever CharSequence type the TextView holds; rows
            // with no view of that id are skipped.
            if (title != null && text.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The next started intent of the service (with the action, if given); one started from the
     * background comes through ForegroundService, which hands it on.
     */
    static Intent startedService(Class<?> type, String action) {
        // Each getNextStartedService call consumes an intent, so services queued ahead of the
        // wanted one are dropped and a later call cannot find them.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ForegroundService.class.getName().equals(intent.getComponent().getClassName())) {
                // ForegroundService carries the real intent in the launch_intent extra; if that
                // extra is missing, intent becomes null and the next line throws.
                intent = intent.getParcelableExtra("launch_intent");
            }
            if (type.getName().equals(intent.getComponent().getClassName()) && (action == null || action.equals(intent.getAction()))) {
                return intent;
            }
        }
        // Reached only when the queue runs out without a match.
        throw new AssertionError("not started: " + type.getSimpleName() + " " + action);
    }

    /** Runs the service's next started intent as the service would; returns the intent. */
    static Intent runService(Class<? extends IntentService> type, String action) throws Exception {
        Intent intent = startedService(type, action);
        // The service is created with the intent and then handed it directly, so the work runs
        // synchronously on the test thread instead of on IntentService's worker thread.
        IntentService service = Robolectric.buildService(type, intent).create().get();
        // getDeclaredMethod finds onHandleIntent only if type itself declares it; setAccessible is
        // needed because the method is called from outside the service.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        return intent;
    }

    /** Lets background work and the main looper run until done holds (at most 10 s). */
    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so this returns at once if it already holds; 20
        // rounds of about 0.5 s give the 10 s cap.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    static void settle() throws InterruptedException {
        // Twenty 25 ms sleeps, each followed by running everything queued on the main looper, so
        // results that background threads post during a sleep get handled.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
