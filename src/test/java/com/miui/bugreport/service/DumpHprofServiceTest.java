/*
 * Asks DumpHprofService for a heap dump of com.android.phone on a phone without the vendor heap
 * dumper. It then checks that the start toast was still shown, and that notification 11 reports
 * the failure and opens CatchFullLogActivity when tapped.
 */
package com.miui.bugreport.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.miui.bugreport.R;
import com.miui.bugreport.testing.Phone;
import com.miui.bugreport.ui.CatchFullLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DumpHprofService: the heap dump the full-log page asks for. */
@RunWith(RobolectricTestRunner.class)
public class DumpHprofServiceTest {
    private Application app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutTheVendorHeapDumperItTellsOfTheFailure() throws Exception {
        // start only queues the intent; runNext runs it, and settle then drains the toast and
        // notification posts.
        DumpHprofService.start(app, "com.android.phone");
        Services.runNext(app, DumpHprofService.class);
        Services.settle();

        assertEquals(app.getString(R.string.catch_full_log_start_dump_hprof), ShadowToast.getTextOfLatestToast());
        // 11 is the id the failure is posted under; its content intent is read back through the
        // shadow PendingIntent.
        Notification failed = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11);
        assertEquals(app.getString(R.string.catch_full_log_dump_hprof_failed), failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(CatchFullLogActivity.class.getName(),
                shadowOf(failed.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
