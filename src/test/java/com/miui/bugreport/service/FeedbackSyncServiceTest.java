/*
 * Tests FeedbackSyncService against the server that Phone.setUp started. Each test seeds the
 * server, and for the status sync a matching local row, then starts a sync the way the app does.
 * Services.runNext runs the queued service on this thread before the rows are read back through
 * FeedbackDatabaseUtils. The status test also watches the row URI for a change notice and checks
 * the notification the sync posted.
 */
package com.miui.bugreport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.ContentObserver;
import android.net.Uri;

import com.miui.bugreport.R;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** FeedbackSyncService brings the server's reports and their statuses into the local rows. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSyncServiceTest {
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() {
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
    }

    @Test
    public void statusSyncTakesTheServersRepliesAndTellsOfTheChange() throws Exception {
        // The server assigns the new report a feedback id and a key, and the local row below
        // copies both so the sync can match it to this server report.
        long feedbackId = server.addReport(Phone.ACCOUNT_NAME, new JSONObject().put("content", "GPS is lost").put("forumTitle", "GPS is lost"));
        FeedbackReport report = new FeedbackReport();
        report.setUuid(Long.parseLong(Phone.ACCOUNT_NAME));
        report.setForumTitle("GPS is lost");
        report.setDescription("GPS is lost");
        report.setFeedbackId(feedbackId);
        report.setJiraKey(server.getReport(feedbackId).getString("jiraKey"));
        // Status 1 marks the row as submitted, as a report the server already holds would be.
        report.setSubmitStatus(1);
        Uri uri = FeedbackDatabaseUtils.insertReport(app, report);
        // A comment added on the server after the row was written is the change the sync must
        // bring in.
        server.addJiraComment(feedbackId, "developer", "Fixed in the next build");
        List<Uri> changed = new ArrayList<>();
        // With notifyForDescendants false, only a change notified on exactly this row's URI is
        // recorded.
        app.getContentResolver().registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changedUri) {
                changed.add(changedUri);
            }
        });

        // As the list page asks for it.
        FeedbackSyncService.startSyncCurrentUserLocalFeedbackStatus(app, false);
        // Runs the started sync on this thread, so its database writes and its notification are
        // done when it returns.
        Services.runNext(app, FeedbackSyncService.class);

        FeedbackReport row = FeedbackDatabaseUtils.queryReport(app, uri, null);
        assertTrue(comments(row).toString(), comments(row).contains("Fixed in the next build"));
        assertTrue(changed.contains(uri));
        // Notifications are posted under the row's ID cast to int.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) row.getID());
        assertEquals(app.getString(R.string.feedback_status_change_notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void listSyncInsertsTheAccountsReportsFromTheServer() throws Exception {
        // The content is the title, a colon and a line break, then the text, so "Crash:\nThe
        // gallery stops" is expected to be stored as just "The gallery stops".
        long mine = server.addReport(Phone.ACCOUNT_NAME, new JSONObject().put("forumTitle", "Crash").put("content", "Crash:\nThe gallery stops"));
        // This report belongs to another account, and the list sync must not insert it.
        long theirs = server.addReport("87654321", new JSONObject().put("forumTitle", "Other").put("content", "Other"));

        FeedbackSyncService.startSyncUserFeedbackList(app);
        Services.runNext(app, FeedbackSyncService.class);

        FeedbackReport row = FeedbackDatabaseUtils.queryReportByFeedbackId(app, mine);
        assertEquals("The gallery stops", row.getDescription());
        // Rows inserted from the server list are taken as already submitted (1).
        assertEquals(1, row.getSubmitStatus());
        assertEquals(server.getReport(mine).getString("jiraKey"), row.getJiraKey());
        // Its statuses come along, without counting as news.
        assertTrue(row.getStatusList().size() > 0);
        assertEquals(0, row.getNewStatusCount());
        assertNull(FeedbackDatabaseUtils.queryReportByFeedbackId(app, theirs));
    }

    /**
     * Gathers each status item's comment text in list order, so a failed assert prints them all.
     */
    private static List<String> comments(FeedbackReport row) {
        List<String> texts = new ArrayList<>();
        for (FeedbackStatusItem item : row.getStatusList()) {
            texts.add(item.getJiraComment());
        }
        return texts;
    }
}
