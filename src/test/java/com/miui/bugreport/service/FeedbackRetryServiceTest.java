/*
 * Tests the retry path for reports that failed to post. row() writes report rows straight into the
 * local database, and the app then schedules a retry job. runJob builds the JobParameters the
 * system would pass and starts FeedbackRetryService. runJobAndTakeReposts gathers the repost
 * intents the job queued for FeedbackComposeService. setUp must run Phone.setUp and signIn before
 * any row is written, so the server, the config and the account exist first.
 */
package com.miui.bugreport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.testing.Phone;
import com.miui.bugreport.util.JobDispatcher;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.ui.util.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** FeedbackRetryService: the scheduled job that posts failed reports again. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRetryServiceTest {
    /**
     * 31 * DAY is 2,678,400,000, which is above int's maximum, so the product has to be a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() {
        // This must come before the application is used, since it writes the config and marks the
        // app as a system app; signIn follows because it needs that set-up done.
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
    }

    @Test
    public void reportsLeftInFlightAreFailedAndThenPostedByTheRetryJob() throws Exception {
        // These are paired by index with failed: a row left at inFlight[i] must end at failed[i]
        // after the first sync, so status 3 becomes -2 and status 8 becomes -7.
        int[] inFlight = {0, 2, 3, 6, 7, 8};
        int[] failed = {-100, -1, -2, -5, -6, -7};
        Uri[] rows = new Uri[inFlight.length];
        for (int i = 0; i < inFlight.length; i++) {
            // The rows have no retries counted and are stamped now, so job 1 is the one expected
            // to hold them.
            rows[i] = row(inFlight[i], 0, 0);
        }
        // A new process: the app's first sync marks what was left in flight as failed and
        // schedules the retry.
        Globals.isReady = false;
        Utils.startFeedbackSync();
        // Runs the sync's onHandleIntent on this thread, so the statuses are final once it
        // returns.
        Services.runNext(app, FeedbackSyncService.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(failed[i], FeedbackDatabaseUtils.queryReport(app, rows[i], null).getSubmitStatus());
            // -7 (the Jira key not yet known) counts as submitted: no failure is told of.
            assertEquals(failed[i] != -7, shadowOf(notifications).getNotification((int) ContentUris.parseId(rows[i])) != null);
        }

        // Job 1 handles reports with no retries yet, and every repost it queued is gathered by
        // report URI.
        Map<Uri, Intent> reposts = runJobAndTakeReposts(1);
        // rows[5] was left at 8 and failed as -7, and reposting it leaves it at -7.
        Services.handle(FeedbackComposeService.class, reposts.get(rows[5]));
        assertEquals(-7, FeedbackDatabaseUtils.queryReport(app, rows[5], null).getSubmitStatus());
        // rows[2] was left at 3 and failed as -2; posting it again turns the row to 1, and the
        // server then holds its content under the feedback id the row now keeps.
        Services.handle(FeedbackComposeService.class, reposts.get(rows[2]));
        FeedbackReport row = FeedbackDatabaseUtils.queryReport(app, rows[2], null);
        assertEquals(1, row.getSubmitStatus());
        assertEquals("Music skips", server.getReport(row.getFeedbackId()).getString("content"));
    }

    @Test
    public void eachJobRetriesItsOwnReportsOfTheLastThirtyDays() throws Exception {
        // The retry count selects the job: the row with 20 retries is expected in job 1 and the
        // row with 21 in job 2, as the two runs below assert.
        Uri few = row(-2, 20, 0);
        Uri many = row(-5, 21, 0);
        // This row is 31 days old, one day past the thirty-day window, so neither job reposts it
        // even though it failed.
        Uri old = row(-2, 0, 31 * DAY);
        // Status 1 means submitted, so this row is never reposted.
        Uri done = row(1, 0, 0);
        // Scheduling for a report at 21 retries creates job 2, which waits at least a day and runs
        // only on an unmetered network.
        JobDispatcher.scheduleRetry(app, 21);
        assertEquals(DAY, Services.pendingJob(app, 2).getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, Services.pendingJob(app, 2).getNetworkType());

        Map<Uri, Intent> second = runJobAndTakeReposts(2);
        assertTrue(second.containsKey(many));
        assertFalse(second.containsKey(few) || second.containsKey(old) || second.containsKey(done));
        // Job 1 is scheduled only now, so the first run could not have taken its rows.
        JobDispatcher.scheduleRetry(app, 20);
        Map<Uri, Intent> first = runJobAndTakeReposts(1);
        assertTrue(first.containsKey(few));
        assertFalse(first.containsKey(many) || first.containsKey(old) || first.containsKey(done));
    }

    /** A report row with the status, the retries counted so far and its age. */
    private Uri row(int status, int retries, long age) {
        FeedbackReport report = new FeedbackReport();
        // The account name is numeric, so it parses to the uuid that ties the row to the signed-in
        // account.
        report.setUuid(Long.parseLong(Phone.ACCOUNT_NAME));
        report.setForumTitle("Music skips");
        report.setDescription("Music skips");
        report.setSubmitStatus(status);
        // The age is subtracted from the current clock, so an age of 31 * DAY dates the row 31
        // days back.
        report.setTimeStamp(System.currentTimeMillis() - age);
        for (int i = 0; i < retries; i++) {
            // Each call counts one retry, so retries = 21 leaves a count of 21.
            report.getMinorInfos().updateRetryCount();
        }
        return FeedbackDatabaseUtils.insertReport(app, report);
    }

    /** Starts the scheduled job as the system does when it is due. */
    private void runJob(int id) {
        JobInfo job = Services.pendingJob(app, id);
        // Built with the job's own id and extras, as the system would pass them; the remaining
        // arguments are null or false.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null);
        FeedbackRetryService service = Robolectric.buildService(FeedbackRetryService.class).create().get();
        // A false return from onStartJob means the work is already done on this thread and no
        // jobFinished call is owed, so the reposts are queued by the time this returns.
        assertFalse(service.onStartJob(params));
    }

    /** The reposts the job started, by report URI. */
    private Map<Uri, Intent> runJobAndTakeReposts(int id) throws Exception {
        runJob(id);
        Map<Uri, Intent> started = new HashMap<>();
        // Drains every started service; an intent that is not a repost fails the test and shows
        // the intent in the message.
        for (Intent intent; (intent = Services.next(app)) != null; ) {
            assertEquals(intent.toString(), FeedbackComposeService.repostFailedFeedbackAction, intent.getAction());
            // Keyed by the intent's data URI, which is the report row, so a second intent for the
            // same row replaces the first.
            started.put(intent.getData(), intent);
        }
        return started;
    }
}
