/*
 * Tests of one report's page, opened from its database row after a list sync, as the list and
 * notifications open it. openSynced brings the server's reports in through FeedbackSyncService,
 * finds the local row by feedback id and builds the page on that row's URI. texts lays out the
 * timeline at a fixed size and joins its visible texts, which settleUntil polls. Replies go to the
 * test server, which records each request with its endpoint.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.FeedbackListTest.consent;
import static com.miui.bugreport.ui.FeedbackListTest.runService;
import static com.miui.bugreport.ui.FeedbackListTest.settle;
import static com.miui.bugreport.ui.FeedbackListTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.bugreport.R;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.service.FeedbackSyncService;
import com.miui.bugreport.testing.Phone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * One report's page, opened with its row (as the list and the notifications open it): the
 * timeline with the server's replies, and a reply the server then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailTest {
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() {
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
        consent(app);
    }

    /**
     * The timeline shows the report's content and the engineer's reply. A typed reply reaches the
     * server's addfeedbackreply endpoint with the report's feedback id.
     */
    @Test
    public void timelineShowsServerRepliesAndAReplyReachesTheServer() throws Exception {
        long feedbackId = addServerReport(server, "Battery drains", "Battery drains overnight");
        server.addReply(feedbackId, "Engineer", "Please try the latest update");
        FeedbackDetailActivity page = openSynced(app, feedbackId);
        RecyclerView timeline = page.findViewById(R.id.feedback_detail_list);
        settleUntil(() -> texts(timeline).contains("Please try the latest update"));
        assertTrue(texts(timeline).contains("Please try the latest update"));
        assertTrue(texts(timeline).contains("Battery drains overnight"));

        ((EditText) page.findViewById(R.id.edit_reply)).setText("It still drains after updating");
        page.findViewById(R.id.btn_send).performClick();
        settleUntil(() -> server.getRepliesAdded().stream().anyMatch(r -> r.optLong("feedbackId") == feedbackId));
        JSONObject reply = server.getRepliesAdded().get(server.getRepliesAdded().size() - 1);
        assertEquals("/feedback/api/v1/addfeedbackreply", reply.getString("endpoint"));
        assertEquals(feedbackId, reply.getLong("feedbackId"));
        assertEquals("It still drains after updating", reply.getString("content"));
    }

    /**
     * A Jira report has no more button. "Still" (5 bytes) is refused with the minimum-count toast
     * and stays in the box. "Still drops at night" (20 bytes) goes to the jiracomment endpoint
     * with the report's Jira key.
     */
    @Test
    public void jiraReportTakesCommentsOfAtLeastNineBytes() throws Exception {
        long feedbackId = server.addReport(Phone.ACCOUNT_NAME, new JSONObject().put("forumTitle", "Wi-Fi drops")
                .put("content", "Wi-Fi drops every hour"));
        server.addJiraComment(feedbackId, "engineer", "Looking into it");
        FeedbackDetailActivity page = openSynced(app, feedbackId);
        RecyclerView timeline = page.findViewById(R.id.feedback_detail_list);
        settleUntil(() -> texts(timeline).contains("Looking into it"));
        assertTrue(texts(timeline).contains("Looking into it"));
        assertEquals(View.GONE, page.findViewById(R.id.btn_more).getVisibility());
        // The count of recorded replies before sending; get(sent) below is the first one added
        // after it.
        int sent = server.getRepliesAdded().size();

        EditText reply = page.findViewById(R.id.edit_reply);
        reply.setText("Still");
        page.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals(app.getString(R.string.toast_min_description_count), ShadowToast.getTextOfLatestToast());
        assertEquals("Still", reply.getText().toString());

        reply.setText("Still drops at night");
        page.findViewById(R.id.btn_send).performClick();
        settleUntil(() -> server.getRepliesAdded().size() > sent);
        JSONObject comment = server.getRepliesAdded().get(sent);
        assertEquals("/feedback/api/v2/jiracomment/add", comment.getString("endpoint"));
        assertEquals(server.getReport(feedbackId).getString("jiraKey"), comment.getString("jiraKey"));
        assertEquals("Still drops at night", comment.getString("comment"));
    }

    /**
     * The reply carries four picture URLs and a link whose text holds a dollar sign; the page must
     * still show the text that comes before the link.
     */
    @Test
    public void developerReplyWithFourPicturesAndALinkWithADollarSignIsShown() throws Exception {
        long feedbackId = addServerReport(server, "Camera blurs", "Photos come out blurred");
        server.addReply(feedbackId, "Engineer", "Fixed for <a href='#repair'>$5 repairs</a>",
                "http://127.0.0.1/1.jpg", "http://127.0.0.1/2.jpg", "http://127.0.0.1/3.jpg", "http://127.0.0.1/4.jpg");
        FeedbackDetailActivity page = openSynced(app, feedbackId);
        RecyclerView timeline = page.findViewById(R.id.feedback_detail_list);
        // The link itself is cut from the text, which ends before it.
        settleUntil(() -> texts(timeline).contains("Fixed for"));
        assertTrue(texts(timeline).contains("Fixed for"));
    }

    /** A report the server keeps itself, with no Jira issue. */
    static long addServerReport(FeedbackServer server, String title, String content) throws Exception {
        // Jira creation is switched off only for this one report and switched back on in finally,
        // so later reports get a Jira issue even if adding fails.
        server.setCreateJira(false);
        try {
            return server.addReport(Phone.ACCOUNT_NAME, new JSONObject().put("forumTitle", title).put("content", content));
        } finally {
            server.setCreateJira(true);
        }
    }

    /** Brings the server's reports in through the app's list sync and opens the report's row. */
    static FeedbackDetailActivity openSynced(Application app, long feedbackId) throws Exception {
        // Starting the sync only queues it; runService then runs the service so the reports are in
        // the database before the query.
        FeedbackSyncService.startSyncUserFeedbackList(app);
        runService(FeedbackSyncService.class, null);
        // The server's feedback id maps to the local row id, which forms the content URI the page
        // opens.
        long id = FeedbackDatabaseUtils.queryReportByFeedbackId(app, feedbackId).getID();
        Uri row = FeedbackDBConstants.FeedbackData.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        FeedbackDetailActivity page = Robolectric.buildActivity(FeedbackDetailActivity.class,
                new Intent(app, FeedbackDetailActivity.class).setData(row)).setup().get();
        settle();
        return page;
    }

    /** Texts of the laid-out rows, joined. */
    static String texts(RecyclerView list) {
        // The exact 480 by 4000 measure and layout make the RecyclerView bind and attach its rows;
        // without a layout it has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder out = new StringBuilder();
        collect(list, out);
        return out.toString();
    }

    /**
     * Walks the tree depth-first, appending the text of each TextView whose own visibility is
     * VISIBLE, one per line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
