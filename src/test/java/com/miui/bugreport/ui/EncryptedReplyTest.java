/*
 * Sends a reply on a server-kept report and a comment on a Jira report from a phone configured
 * with use_crypt=true. Each must end with the reply-successful toast, showing that the encrypted
 * answers are read as successes. The whole setup runs inside the test, which has a sandbox of its
 * own through its configuration.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.FeedbackDetailTest.addServerReport;
import static com.miui.bugreport.ui.FeedbackDetailTest.openSynced;
import static com.miui.bugreport.ui.FeedbackListTest.consent;
import static com.miui.bugreport.ui.FeedbackListTest.settleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.miui.bugreport.R;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.testing.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A phone on the app's default, encrypted requests: the server's answer to a reply or a comment
 * comes back encrypted too. DebugUtil reads use_crypt when it loads, once a sandbox, so this phone
 * gets a sandbox of its own (instrumenting FDSUtil, which keeps a copy of use_crypt, sets its
 * configuration apart from the other tests').
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.xiaomi.miui.feedback.sdk.fds.FDSUtil")
public class EncryptedReplyTest {

    @Test
    public void encryptedAnswersToAReplyAndAJiraCommentReadAsSent() throws Exception {
        // The text passed to Phone.setUp is the configuration that turns encrypted requests on for
        // this phone.
        FeedbackServer server = Phone.setUp("use_crypt=true\n");
        Application app = RuntimeEnvironment.getApplication();
        Phone.signIn();
        consent(app);
        long serverReport = addServerReport(server, "GPS lost", "GPS is lost in tunnels");
        long jiraReport = server.addReport(Phone.ACCOUNT_NAME, new JSONObject().put("forumTitle", "No sound")
                .put("content", "No sound in calls"));

        // The first id is a report without Jira and the second has a Jira issue, so both the reply
        // path and the comment path run.
        for (long feedbackId : new long[]{serverReport, jiraReport}) {
            FeedbackDetailActivity page = openSynced(app, feedbackId);
            ((EditText) page.findViewById(R.id.edit_reply)).setText("Still happens today");
            // The toast is reset so the wait ends only on the toast that this send produces.
            ShadowToast.reset();
            page.findViewById(R.id.btn_send).performClick();
            settleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.reply_successful), ShadowToast.getTextOfLatestToast());
        }
    }
}
