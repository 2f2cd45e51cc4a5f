/*
 * Drives FeedbackComposeService through the fake server. A signed-in submit is posted with its log
 * zip. A signed-out submit fails with status -2, a retry job and a notification whose button
 * reposts. Without the cloud service, the retry button sits in the notification's own RemoteViews
 * layout. Mobile-data questions are answered from a worker thread. Rows are read back through
 * FeedbackDatabaseUtils at each step, and notification ids equal row ids.
 */
package com.miui.bugreport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.bugreport.R;
import com.miui.bugreport.provider.FeedbackDatabaseUtils;
import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The app's own submit path: FeedbackComposeService posts what the feedback page hands it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackComposeServiceTest {
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() {
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void reportFromTheFeedbackPageIsPostedWithTheLogsThePhoneGives() throws Exception {
        // Signing in first lets the post succeed; the next test leaves it out to force a failure.
        Phone.signIn();
        FeedbackReport report = pageReport("Bluetooth drops\nafter the phone sleeps");
        // Asks the service to gather logs, which is why the posted report has a logFile zip to
        // read.
        report.getMinorInfos().setNeedLog(true);

        // As FeedbackActivity hands on what its page submits.
        FeedbackComposeService.submitReport(app, report);
        // runNext returns the intent it ran, and that intent's data is the stored row's URI.
        Intent post = Services.runNext(app, FeedbackComposeService.class);

        FeedbackReport row = FeedbackDatabaseUtils.queryReport(app, post.getData(), null);
        // 1 is the posted status, and the row gets the server's feedback id and jiraKey back.
        assertEquals(1, row.getSubmitStatus());
        JSONObject sent = server.getReport(row.getFeedbackId());
        assertEquals("Bluetooth drops\nafter the phone sleeps", sent.getString("content"));
        assertEquals(sent.getString("jiraKey"), row.getJiraKey());
        // dumpstate refuses this app: the dump holds the socket error and is packed all the same.
        assertTrue(zipEntry(server.getFileAtUrl(sent.getString("logFile")), "bugreport_").contains("Bugreport read terminated abnormally"));
    }

    @Test
    public void failedPostLeavesARetryNotificationWhoseButtonPostsAgain() throws Exception {
        // Not signed in: the post can't be made.
        FeedbackComposeService.submitReport(app, pageReport("Camera freezes"));
        Uri uri = Services.runNext(app, FeedbackComposeService.class).getData();

        FeedbackReport row = FeedbackDatabaseUtils.queryReport(app, uri, null);
        // -2 is the failed-post status; one failure leaves the retry count at 1.
        assertEquals(-2, row.getSubmitStatus());
        assertEquals(1, row.getMinorInfos().getRetryCount());
        JobInfo job = Services.pendingJob(app, 1);
        // 5 × 3600 × 1000 = 18,000,000 ms, so the retry waits at least five hours and runs only on
        // an unmetered network.
        assertEquals(5 * 3600 * 1000L, job.getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        // The notification id is the row id cast to int.
        Notification failed = shadowOf(notifications()).getNotification((int) row.getID());
        assertEquals(app.getString(R.string.feedback_submit_failed_notification_title), failed.extras.getString(Notification.EXTRA_TITLE));

        Phone.signIn();
        // The first action is the retry button; signing in beforehand lets the repost succeed,
        // after which the notification is removed.
        failed.actions[0].actionIntent.send();
        Services.runNext(app, FeedbackComposeService.class);
        row = FeedbackDatabaseUtils.queryReport(app, uri, null);
        assertEquals(1, row.getSubmitStatus());
        assertNotNull(server.getReport(row.getFeedbackId()));
        assertNull(shadowOf(notifications()).getNotification((int) row.getID()));
    }

    @Test
    public void withoutTheCloudServiceTheRetryButtonIsInTheNotificationsOwnLayout() throws Exception {
        // The package is removed before FeedbackNavigation.initialize runs again, so that call
        // sees it missing.
        shadowOf(app.getPackageManager()).removePackage("com.miui.cloudservice");
        FeedbackNavigation.initialize(app);
        FeedbackComposeService.submitReport(app, pageReport("Camera freezes"));
        Uri uri = Services.runNext(app, FeedbackComposeService.class).getData();

        Notification failed = shadowOf(notifications()).getNotification((int) ContentUris.parseId(uri));
        // Inflates the RemoteViews into real views so its text and button can be found by id.
        View content = failed.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.feedback_submit_failed_notification_title),
                ((TextView) content.findViewById(R.id.primary_text)).getText().toString());
        content.findViewById(R.id.action_button).performClick();
        // The click only queues the repost; next reads its action and data without running it.
        Intent repost = Services.next(app);
        assertEquals(FeedbackComposeService.repostFailedFeedbackAction, repost.getAction());
        assertEquals(uri, repost.getData());
    }

    @Test
    public void uploadsOverMobileDataAskAboveTheLimits() throws Exception {
        Phone.signIn();
        // Allowed once on the feedback page: 200 KB goes without asking, and the allowance is used up.
        SharedPreferencesUtil.putDefaultBoolean(app, "pref_can_upload_log_when_mobile_data", true);
        // 200 × 1024 = 204,800 bytes goes through without a question while the allowance is set,
        // and the upload clears the allowance.
        Uri small = uploadFailedRow(200 * 1024);
        assertEquals(1, repost(small, null));
        assertEquals(false, SharedPreferencesUtil.getDefaultBoolean(app, "pref_can_upload_log_when_mobile_data", true));

        // Not allowed: the user is asked, and a refusal fails the upload with -8.
        assertEquals(-8, repost(uploadFailedRow(200 * 1024), false));

        // 10 MB or more is asked about even when allowed.
        SharedPreferencesUtil.putDefaultBoolean(app, "pref_can_upload_log_when_mobile_data", true);
        SharedPreferencesUtil.putDefaultBoolean(app, "pref_not_show_mobile_data_note_when_log_upload", true);
        // 10 × 1024 × 1024 = 10,485,760 bytes is asked about even with the allowance and the
        // don't-show-note preference both set; answering yes gives 1.
        assertEquals(1, repost(uploadFailedRow(10 * 1024 * 1024), true));
    }

    /** A report as the feedback page fills it in for the signed-in account. */
    private static FeedbackReport pageReport(String description) {
        FeedbackReport report = new FeedbackReport();
        report.setUuid(Long.parseLong(Phone.ACCOUNT_NAME));
        // The forum title is the first line of the description, for example "Bluetooth drops".
        report.setForumTitle(description.split("\n")[0]);
        report.setDescription(description);
        report.setPackageName("com.android.bluetooth");
        return report;
    }

    /** A posted report whose packed log of the given size failed to upload. */
    private Uri uploadFailedRow(int size) throws Exception {
        JSONObject data = new JSONObject().put("content", "Wi-Fi is slow");
        long feedbackId = server.addReport(Phone.ACCOUNT_NAME, data);
        // The file is never a real zip: setLength only gives it an exact size, which is all the
        // size checks read.
        File zip = new File(PathUtil.tmpDir, "log-" + feedbackId + ".zip");
        zip.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.setLength(size);
        }
        FeedbackReport report = pageReport("Wi-Fi is slow");
        report.setFeedbackId(feedbackId);
        report.setJiraKey(server.getReport(feedbackId).getString("jiraKey"));
        report.setAllZipFile(zip.getPath());
        // -5 marks the row as posted but with its log upload failed, the state a repost resumes
        // from.
        report.setSubmitStatus(-5);
        return FeedbackDatabaseUtils.insertReport(app, report);
    }

    /**
     * Reposts the row as its detail page does, answering each mobile-data question with answer
     * (null: none may be asked); returns the row's status afterwards.
     */
    private int repost(Uri uri, Boolean answer) throws Exception {
        FeedbackComposeService.enqueueRepost(app, uri, true);
        Intent intent = Services.next(app);
        FeedbackComposeService service = Robolectric.buildService(FeedbackComposeService.class, intent).create().get();
        // The service runs on its own thread because it waits for the dialog answer, while this
        // thread has to keep the main looper running to show and click that dialog.
        Thread worker = new Thread(() -> {
            try {
                Services.handle(service, intent);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Clears any dialog from an earlier repost so it is not taken as a new question.
        ShadowDialog.reset();
        worker.start();
        int asked = 0;
        while (worker.isAlive()) {
            // Runs the main-thread tasks the worker has posted, such as showing a dialog.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                assertNotNull("asked about mobile data", answer);
                ((AlertDialog) dialog).getButton(answer ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                asked++;
            }
            // Polls every 20 ms until the worker ends.
            Thread.sleep(20);
        }
        // With null, no question may be asked; with an answer, at least one must be.
        assertEquals(answer != null, asked > 0);
        return FeedbackDatabaseUtils.queryReport(app, uri, null).getSubmitStatus();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * Returns the rest of the first entry whose base name starts with the prefix, and fails the
     * test if no entry matches.
     */
    private static String zipEntry(byte[] zip, String namePrefix) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (new File(entry.getName()).getName().startsWith(namePrefix)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError("no " + namePrefix + " in the zip");
    }
}
