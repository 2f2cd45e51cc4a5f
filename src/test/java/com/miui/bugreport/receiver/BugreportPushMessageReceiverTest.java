/*
 * Sets up a signed-in phone whose fake server holds a report with a developer comment, and stores
 * a matching local row. It then sends the two push broadcasts in turn. The arrived message queues
 * FeedbackSyncService for the pushed feedback_id, and running that service stores the comment in
 * the row's status list. The receive message opens FeedbackDetailActivity on the row's URI.
 */
package com.miui.bugreport.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.service.FeedbackSyncService;
import com.miui.bugreport.service.Services;
import com.miui.bugreport.testing.Phone;
import com.miui.bugreport.ui.FeedbackDetailActivity;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A reply pushed by the feedback server, as the push service hands it to the app. */
@RunWith(RobolectricTestRunner.class)
public class BugreportPushMessageReceiverTest {
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() {
        // setUp returns the fake feedback server that the test adds reports and comments to.
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
    }

    @Test
    public void replyPushSyncsTheReportAndItsClickOpensIt() throws Exception {
        long feedbackId = server.addReport(Phone.ACCOUNT_NAME, new JSONObject().put("content", "NFC fails"));
        FeedbackReport report = new FeedbackReport();
        // The uuid is the account name parsed as a long, so that name must be numeric.
        report.setUuid(Long.parseLong(Phone.ACCOUNT_NAME));
        report.setDescription("NFC fails");
        report.setFeedbackId(feedbackId);
        // The row carries the server's jiraKey, the same key the comment is filed under.
        report.setJiraKey(server.getReport(feedbackId).getString("jiraKey"));
        report.setSubmitStatus(1);
        Uri uri = FeedbackDatabaseUtils.insertReport(app, report);
        server.addJiraComment(feedbackId, "developer", "Please try the new build");
        // The content is JSON holding feedback_id, and the extras mark the push as a reply.
        MiPushMessage message = new MiPushMessage(new JSONObject().put("feedback_id", feedbackId).toString(),
                Collections.singletonMap("pushType", "reply"), false);

        app.sendBroadcast(push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, message));
        // runNext runs the queued sync and returns the intent it ran, so its extra can be checked.
        Intent sync = Services.runNext(app, FeedbackSyncService.class);
        assertEquals(feedbackId, sync.getLongExtra("feedback_id", 0));
        assertTrue(FeedbackDatabaseUtils.queryReport(app, uri, null).getStatusList().stream()
                .anyMatch(item -> "Please try the new build".equals(item.getJiraComment())));

        app.sendBroadcast(push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, message));
        Services.settle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page gets the URI that insertReport returned, not a new one.
        assertEquals(uri, detail.getData());
    }

    private Intent push(String action, MiPushMessage message) {
        // setPackage keeps the broadcast within this app's own receivers.
        return new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
    }
}
