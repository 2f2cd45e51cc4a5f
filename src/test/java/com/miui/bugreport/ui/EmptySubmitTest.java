/*
 * Hands a ready-made FeedbackReport to FeedbackEmptySubmitActivity and follows it through. The
 * page starts the list, shows the submitting toast and finishes at once. The report is then
 * stored, and a post intent for FeedbackComposeService is started with the stored row's URI as
 * data. Running that intent sends the report to the test server.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.FeedbackListTest.consent;
import static com.miui.bugreport.ui.FeedbackListTest.startedService;
import static com.miui.bugreport.ui.FeedbackListTest.settle;
import static com.miui.bugreport.ui.FeedbackListTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.bugreport.R;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.service.Services;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A report another app hands over ready-made (FeedbackEmptySubmitActivity): it is stored, sent,
 * and the user lands on the list.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptySubmitTest {
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() {
        // The server is kept so the test can read back what it received.
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
        consent(app);
    }

    @Test
    public void handedOverReportIsSubmitted() throws Exception {
        FeedbackReport report = new FeedbackReport();
        // The account name is numeric and becomes the report's uuid.
        report.setUuid(Long.parseLong(Phone.ACCOUNT_NAME));
        report.setDescription("Wallpaper resets after every reboot");
        report.setPackageName("com.android.thememanager");
        Intent intent = new Intent().setClassName("com.miui.bugreport", FeedbackEmptySubmitActivity.class.getName())
                .putExtra("feedbackReport", report);
        FeedbackEmptySubmitActivity page = Robolectric.buildActivity(FeedbackEmptySubmitActivity.class, intent).setup().get();
        assertEquals(FeedbackListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.feedback_submitting), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        // Stored, queued and sent.
        settleUntil(() -> !FeedbackDatabaseUtils.queryReports(app, null, null).isEmpty());
        settle();
        // The compose service's post intent carries the stored row's URI, which both queries use.
        Intent post = startedService(FeedbackComposeService.class, FeedbackComposeService.postFeedbackAction);
        FeedbackReport stored = FeedbackDatabaseUtils.queryReport(app, post.getData(), null);
        assertEquals("Wallpaper resets after every reboot", stored.getDescription());
        assertEquals("com.android.thememanager", stored.getPackageName());
        // Services.handle runs the service on the intent in the test's own thread, so its effects
        // are visible on the next line.
        Services.handle(FeedbackComposeService.class, post);
        FeedbackReport sent = FeedbackDatabaseUtils.queryReport(app, post.getData(), null);
        // A status of 1 is what the report reads after a successful send.
        assertEquals(1, sent.getSubmitStatus());
        assertEquals("Wallpaper resets after every reboot", server.getReport(sent.getFeedbackId()).getString("content"));
    }
}
