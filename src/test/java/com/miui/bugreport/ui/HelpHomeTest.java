/*
 * Robolectric tests of the launcher path, driven through AppScreens: launching and consenting, the
 * home's frequent questions, search, the answer page and the way to the feedback page. The tests
 * count the robot requests the fake server records to show which answers come from a cache rather
 * than a new request. Each page is opened by taking the next intent the current page started,
 * building that activity from it and settling. The last test drives the feedback page to submit
 * and runs the compose service by hand, so the report reaches both the provider and the server.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.AppScreens.BATTERY;
import static com.miui.bugreport.ui.AppScreens.BATTERY_ANSWER;
import static com.miui.bugreport.ui.AppScreens.RESET;
import static com.miui.bugreport.ui.AppScreens.RESET_ANSWER;
import static com.miui.bugreport.ui.AppScreens.settle;
import static com.miui.bugreport.ui.AppScreens.tap;
import static com.miui.bugreport.ui.AppScreens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.miui.bugreport.R;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.service.ForegroundService;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.ui.activity.FeedbackModuleActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The app's start from the launcher: the consent, the help home with the robot's frequent
 * questions, search, the answer page and its solved / not solved prompt, and the way to the
 * feedback page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpHomeTest {
    /**
     * Typed into the feedback page's first EditText, and later expected back as the content of the
     * report the server received.
     */
    private static final String PROBLEM = "The phone restarts by itself when I open the camera";
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        // Seeded before any launch, so the pages each test opens find the server already filled.
        AppScreens.seed(server);
    }

    @Test
    public void startShowsTheHomeWithTheRobotsFrequentQuestions() throws Exception {
        Activity home = AppScreens.launchAndConsent().get();
        List<String> texts = visibleTexts(home.getWindow().getDecorView());
        // texts.toString() as the message lists every visible text if the heading is missing.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.title_frequent_question_feedback_main)));
        assertTrue(texts.contains(RESET));
        assertTrue(texts.contains(BATTERY));
        assertTrue(texts.contains(app.getString(R.string.feedback_continue)));
    }

    @Test
    public void typedQuestionShowsTheRobotsAnswers() throws Exception {
        Activity home = AppScreens.launchAndConsent().get();
        search(home, "battery");
        List<String> texts = visibleTexts(home.getWindow().getDecorView());
        // Search replaces the frequent-questions heading with the answer heading and lists only
        // the matching questions: BATTERY matches "battery" and RESET does not.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.title_answer_feedback_main)));
        assertTrue(texts.contains(BATTERY));
        assertFalse(texts.contains(RESET));
        assertFalse(texts.contains(app.getString(R.string.title_frequent_question_feedback_main)));
    }

    @Test
    public void frequentQuestionOpensItsAnswerWithRelatedQuestions() throws Exception {
        Activity home = AppScreens.launchAndConsent().get();
        tap(home, RESET);
        // open checks that the next started activity is the answer page before building it.
        Activity answer = open(home, FeedbackAnswerDetailsActivity.class).get();
        List<String> texts = visibleTexts(answer.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(RESET));
        assertTrue(texts.contains(RESET_ANSWER));
        assertTrue(texts.contains(app.getString(R.string.title_related_question)));
        assertTrue(texts.contains(BATTERY));
    }

    @Test
    public void solvedAndNotSolvedAreTheAnswerPagesResult() throws Exception {
        Activity home = AppScreens.launchAndConsent().get();
        tap(home, RESET);
        // peekNextStartedActivity leaves the intent in the queue, so open can still consume it;
        // the same intent later builds a second answer page for the not-solved case.
        Intent request = shadowOf(home).peekNextStartedActivity();
        Activity solved = open(home, FeedbackAnswerDetailsActivity.class).get();
        tap(solved, app.getString(R.string.question_feedback_resolved));
        // Solved sets RESULT_OK on the answer page and replaces both choices with the result text.
        assertEquals(Activity.RESULT_OK, shadowOf(solved).getResultCode());
        List<String> texts = visibleTexts(solved.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.question_feedback_result)));
        assertFalse(texts.contains(app.getString(R.string.question_feedback_unresolved)));

        Activity unsolved = Robolectric.buildActivity(FeedbackAnswerDetailsActivity.class, request).setup().get();
        settle();
        tap(unsolved, app.getString(R.string.question_feedback_unresolved));
        // Not solved first asks with a dialog; the page finishes with RESULT_CANCELED only after
        // that dialog's positive button.
        assertFalse(unsolved.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(unsolved.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unsolved).getResultCode());
    }

    @Test
    public void searchAnswersAreCachedAndOpenWithoutAskingAgain() throws Exception {
        Activity home = AppScreens.launchAndConsent().get();
        // Counts are compared as differences because the launch itself has already sent robot
        // requests.
        int searches = requests("/kefu/search");
        search(home, "battery");
        // Searching "battery", clearing the field and searching "battery" again must send only one
        // more search request, so the repeated search is answered from a cache.
        search(home, "");
        search(home, "battery");
        assertEquals(searches + 1, requests("/kefu/search"));
        // Opening a search result must send no /kefu/ask request, so its answer is already held
        // from the search.
        int asks = requests("/kefu/ask");
        tap(home, BATTERY);
        Activity answer = open(home, FeedbackAnswerDetailsActivity.class).get();
        assertTrue(visibleTexts(answer.getWindow().getDecorView()).contains(BATTERY_ANSWER));
        assertEquals(asks, requests("/kefu/ask"));
    }

    @Test
    public void offlineAQuestionWithoutACachedAnswerOnlyShowsAToast() throws Exception {
        // A null active network takes the phone offline; the home then shows its network error
        // text.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity home = AppScreens.launchAndConsent().get();
        assertTrue(visibleTexts(home.getWindow().getDecorView()).contains(app.getString(R.string.net_error_feedback_main)));
        // Offline, RESET has no cached answer, so tapping it only shows the toast and starts no
        // page.
        tap(home, RESET);
        assertEquals(app.getString(R.string.toast_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void refusedConsentClosesTheAppAndIsAskedAgain() throws Exception {
        // Counted before the launch: refusing consent must send no /kefu/enter request.
        int enters = requests("/kefu/enter");
        ActivityController<? extends Activity> home = AppScreens.launch();
        AppScreens.answerCta(home, false);
        assertTrue(home.get().isFinishing());
        assertEquals(enters, requests("/kefu/enter"));

        // A new launch must reach the consent page again, showing that the refusal was not stored.
        AppScreens.answerCta(AppScreens.launch(), true);
    }

    @Test
    public void acceptedConsentIsRemembered() throws Exception {
        AppScreens.launchAndConsent();
        Activity again = AppScreens.launch().get();
        // After accepting, a second launch starts nothing for a result, so the consent page is
        // skipped and the home shows its questions straight away.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertTrue(visibleTexts(again.getWindow().getDecorView()).contains(RESET));
    }

    @Test
    public void continueFeedbackOpensTheFeedbackPageWhoseReportReachesTheProviderAndTheServer() throws Exception {
        Phone.signIn();
        Activity home = AppScreens.launchAndConsent().get();
        tap(home, app.getString(R.string.feedback_continue));
        Activity page = open(home, FeedbackActivity.class).get();
        // AppScreens.first returns the first EditText in the page's view tree, which takes the
        // problem text.
        AppScreens.first(page.getWindow().getDecorView(), EditText.class).setText(PROBLEM);
        // Choosing a module starts FeedbackModuleActivity for a result; its result code and intent
        // are delivered back to the feedback page by hand.
        page.findViewById(R.id.layout_feedback_choose_module).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        Activity modules = Robolectric.buildActivity(FeedbackModuleActivity.class, pick.intent).setup().get();
        settle();
        tap(modules, AppScreens.MODULE);
        shadowOf(page).receiveResult(pick.intent, shadowOf(modules).getResultCode(), shadowOf(modules).getResultIntent());
        settle();
        // The occurrence-time dialog is confirmed with its positive button without changing its
        // value.
        page.findViewById(R.id.choose_occur_time_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        page.findViewById(R.id.btn_submit).performClick();
        settle();
        // Without logs: the report goes straight to the server.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // The submit starts a service from the background, so the report reaches the provider and
        // the server only once that service runs here.
        runStartedService();
        FeedbackReport row = FeedbackDatabaseUtils.queryReports(app, null, null).get(0);
        // Submit status 1 is what this test expects once the report has been sent; the server
        // holds the report under the row's feedback id.
        assertEquals(1, row.getSubmitStatus());
        JSONObject sent = server.getReport(row.getFeedbackId());
        assertEquals(PROBLEM, sent.getString("content"));
        assertEquals("com.android.systemui", sent.getString("packageName"));
    }

    /** Runs the service the app started, through ForegroundService as the app starts it from the background. */
    private void runStartedService() throws Exception {
        // Settles first so a service started from background work is already queued.
        settle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            // A ForegroundService intent is run through its real startCommand, so that service
            // starts FeedbackComposeService in turn and this loop then reads that intent from the
            // queue.
            if (ForegroundService.class.getName().equals(name)) {
                Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
            } else if (FeedbackComposeService.class.getName().equals(name)) {
                FeedbackComposeService service = Robolectric.buildService(FeedbackComposeService.class, intent).create().get();
                Method handle = FeedbackComposeService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                // Stops after the first compose service run, so any services started later stay
                // queued.
                return;
            }
        }
        // Reached when the queue empties without a FeedbackComposeService intent.
        fail("FeedbackComposeService was not started");
    }

    private static void search(Activity home, String text) throws Exception {
        // Clicking search_object opens search; the text is then set on the first EditText in the
        // window, and an empty text clears the search.
        home.findViewById(R.id.search_object).performClick();
        AppScreens.first(home.getWindow().getDecorView(), EditText.class).setText(text);
        settle();
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the page to resumed and visible; the settle after it lets the page's loads
        // finish before the caller reads its views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    private int requests(String path) throws Exception {
        int count = 0;
        for (JSONObject request : server.getRobotRequests()) {
            // Counts the recorded robot requests whose path matches exactly.
            count += path.equals(request.getString("path")) ? 1 : 0;
        }
        return count;
    }
}
