/*
 * Drives ModemLogService and LogZipService through the Services helper, with the folders under
 * PathUtil.diagLogDir as the state both tests share. The manual session test starts logging and
 * writes a session folder as the modem logger would. It then stops the session through the
 * notification's own button and waits out the bug report dump thread. Only then does it check the
 * finished notification and the folder's zip. The second test leaves one folder with a sibling zip
 * and one without, and checks that LogZipService zips only the second.
 */
package com.miui.modemlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.bugreport.R;
import com.miui.bugreport.service.Services;
import com.miui.bugreport.testing.Phone;
import com.miui.presale.Host;
import com.xiaomi.miui.feedback.submit.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** The modem log session and the zipping of the modem log folders. */
@RunWith(RobolectricTestRunner.class)
public class ModemLogServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        // Drains the service starts queued at app start, so Services.next later returns only what
        // these tests trigger.
        Host.startApp(app);
    }

    @Test
    public void manualSessionStopsFromItsNotificationAndZipsItsFolderWithABugReport() throws Exception {
        // A generator intent with mode "995" begins a manual session: the offline log property is
        // switched on and notification 12 is posted as ongoing.
        Services.handle(ModemLogService.class, new Intent(app, ModemLogService.class)
                .setAction("ModemLogGenerator").putExtra("ModemLogMode", "995"));
        // Runs the main-thread work the start posted, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", SystemProperties.get("debug.offline_log.enable"));
        Notification running = shadowOf(notifications()).getNotification(12);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the notification's RemoteViews so its text can be read and its selector button
        // clicked as a user would.
        View content = running.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.modem_tool_log_dumping_title), text(content));

        // The modem logger writes its session folder; the user taps pause.
        File folder = write(new File(PathUtil.diagLogDir, "modem_" + System.nanoTime() + "/diag.qmdl"), "qmdl").getParentFile();
        // The click fires the notification's pending intent; the service start it makes is taken
        // off the queue and run by hand.
        content.findViewById(R.id.selector).performClick();
        Intent stop = Services.next(app);
        assertEquals("service.toggle.notification", stop.getAction());
        Services.handle(ModemLogService.class, stop);
        assertEquals("false", SystemProperties.get("debug.offline_log.enable"));
        // Stopping starts the bug report dump on its own thread, and dumpThread fails the test if
        // there is none. The loop cuts dumpstate's retry wait and polls every 10 ms until the dump
        // ends, because the zip is checked only after that.
        for (Thread dump = dumpThread(); dump.isAlive(); Thread.sleep(10)) {
            Host.cutDumpstateRetryWait(dump);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Notification done = shadowOf(notifications()).getNotification(12);
        assertFalse((done.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.modem_tool_log_finish_title), text(done.contentView.apply(app, new FrameLayout(app))));
        // The zip sits beside the session folder and is named after it plus .zip. It holds the
        // qmdl file and a bugreport zip whose name has four digits, a dash and six digits.
        List<String> zipped = entries(new File(PathUtil.diagLogDir, folder.getName() + ".zip"));
        assertTrue(zipped.contains("diag.qmdl"));
        assertTrue(zipped.stream().anyMatch(name -> name.matches("bugreport-\\d{4}-\\d{6}\\.zip")));
    }

    @Test
    public void logZipServiceZipsOnlyTheFoldersThatHaveNoZipYet() throws Exception {
        // Folder names carry System.nanoTime, so each run makes new folders in the shared log
        // directory.
        File fresh = write(new File(PathUtil.diagLogDir, "fresh_" + System.nanoTime() + "/a.qmdl"), "a").getParentFile();
        File zipped = write(new File(PathUtil.diagLogDir, "zipped_" + System.nanoTime() + "/b.qmdl"), "b").getParentFile();
        // A zip file with known text beside the second folder marks it as already zipped.
        File oldZip = write(new File(zipped.getPath() + ".zip"), "kept");

        Services.handle(LogZipService.class, new Intent(app, LogZipService.class));
        assertEquals(List.of("a.qmdl"), entries(new File(fresh.getPath() + ".zip")));
        // The existing zip still holds its text, so it was neither rebuilt nor overwritten.
        assertEquals("kept", Files.readString(oldZip.toPath()));
    }

    /** The thread the service dumps the bug report on. */
    private static Thread dumpThread() {
        // Matches threads by a class name ending in ModemLogService$DumpBugreportThread and
        // returns the first live one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("ModemLogService$DumpBugreportThread")) {
                return thread;
            }
        }
        throw new AssertionError("no bug report dump started");
    }

    private static String text(View content) {
        return ((TextView) content.findViewById(R.id.primary_text)).getText().toString();
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        return file;
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            // Entry names are cut to their base name, so nested paths inside the zip compare as
            // plain file names.
            file.stream().forEach(entry -> names.add(new File(entry.getName()).getName()));
        }
        return names;
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }
}
