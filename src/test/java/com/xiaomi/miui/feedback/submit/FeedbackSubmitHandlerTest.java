/*
 * Runs FeedbackSubmitHandler.submitReport against the local FeedbackServer from Phone.setUp, with
 * a signed-in account. The full submit writes two screenshots and a log under PathUtil folders and
 * submits them. It then checks the server's stored report, the jira key copied back, the uploaded
 * images, the edit that attaches the log zip, and that zip's contents. The refused update submits
 * a report the server does not know, starting from status -6, and expects result 5 and one error
 * callback. The observer records only error codes in errors, which each test reads.
 */
package com.xiaomi.miui.feedback.submit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.submit.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitHandlerTest {
    private Application app;
    private FeedbackServer server;
    /**
     * Error codes passed to onError, in order; each test gets a new list because JUnit creates a
     * new instance per test.
     */
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() {
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
    }

    @Test
    public void reportWithScreenshotsAndLogReachesTheServer() throws Exception {
        FeedbackReport report = new FeedbackReport();
        report.setDescription("The camera app closes when switching to video");
        report.setPackageName("com.android.camera");
        // Asking for a log makes the handler pack and upload a log zip, which is checked at the
        // end.
        report.getMinorInfos().setNeedLog(true);
        File shot1 = write(PathUtil.imageDir, "shot1.png", "png-one");
        File shot2 = write(PathUtil.imageDir, "shot2.png", "png-two");
        report.setScreenshotPathList(new ArrayList<>(Arrays.asList(shot1.getPath(), shot2.getPath())));
        File log = write(PathUtil.tmpDir, "camera.log", "E camera: crash");
        // The log is added by path; its base name appears in the zip below.
        report.addLogFile(log.getPath());

        // As FeedbackSubmitService runs it: from retry, upload on any network.
        int result = handler().submitReport(report, true, report.getSubmitStatus(), null, 1, 0);

        // 200 is the result of a complete submit that made no error callback.
        assertEquals(200, result);
        assertTrue(errors.isEmpty());
        // The handler sets the report's feedbackId, and the server stores the report under that
        // id.
        JSONObject stored = server.getReport(report.getFeedbackId());
        assertEquals("The camera app closes when switching to video", stored.getString("content"));
        assertEquals(server.getReport(report.getFeedbackId()).getString("jiraKey"), report.getJiraKey());
        // The key must be non-empty and must not be the JIRA-ASYNC placeholder.
        assertTrue(report.getJiraKey().length() > 0 && !"JIRA-ASYNC".equals(report.getJiraKey()));
        // Image URLs are kept as JSON array text; the first URL serves shot1's bytes, so the order
        // follows the screenshot list.
        JSONArray images = new JSONArray(report.getForumImageUrls());
        assertEquals(2, images.length());
        assertArrayEquals("png-one".getBytes(StandardCharsets.UTF_8), server.getFileAtUrl(images.getString(0)));
        // The last edit call attaches the log: it names this feedback and the report's forum log
        // URL.
        JSONObject edit = server.getEdits().get(server.getEdits().size() - 1);
        assertEquals(report.getFeedbackId(), edit.getLong("feedbackId"));
        assertEquals(report.getForumLogUrl(), edit.getString("logFile"));
        List<String> entries = zipEntries(server.getFileAtUrl(report.getForumLogUrl()));
        // containsAll allows extra entries, and the message prints all entry names on failure.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("summary.txt", "sys_version.txt", "shot1.png", "shot2.png", "camera.log")));
    }

    @Test
    public void refusedLogInfoUpdateReportsItsError() {
        FeedbackReport report = new FeedbackReport();
        report.setDescription("A report the server does not know");
        // Feedback id 999 is unknown to the server, so the log info update is refused.
        report.setFeedbackId(999);
        report.setForumLogUrl("http://127.0.0.1/none.zip");

        // Starts at submit status -6, not from retry.
        int result = handler().submitReport(report, false, -6, null, 1, 0);

        // The refused update gives result 5, and onError is called exactly once, with the starting
        // status -6.
        assertEquals(5, result);
        assertEquals(Arrays.asList(-6), errors);
    }

    private FeedbackSubmitHandler handler() {
        // Only onError records anything; the other callbacks are left empty.
        return new FeedbackSubmitHandler(app, new FeedbackSubmitHandler.SubmitObserver() {
            @Override
            public void onError(FeedbackReport reportInfo, int errCode, boolean fromRetry, String errorMsg) {
                errors.add(errCode);
            }

            @Override
            public void onFeedbackSubmitted(long feedbackId, FeedbackReport reportInfo, Uri draftPath) {
            }

            @Override
            public void onJiraKeyUpdated(Context context, Uri draftUri, long feedbackId, String jiraKey) {
            }

            @Override
            public void onLogUploaded(Uri draftPath, String forumLogId, String forumImgUrl) {
            }

            @Override
            public void onPackCompleted(Uri draftPath, FeedbackReport reportInfo, boolean screenshotOnly) {
            }

            @Override
            public void onStatusChanged(FeedbackReport reportInfo, int status) {
            }
        });
    }

    private static File write(String dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // Creates the target folder first, since the PathUtil folders may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static List<String> zipEntries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        // Reads the downloaded zip from memory and keeps only the entries' base names.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(new File(entry.getName()).getName());
            }
        }
        return names;
    }
}
