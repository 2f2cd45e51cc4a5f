/*
 * Opens the crash preview with a JSON crash report in "extra_fc_report" and checks the flow. The
 * stack is shown as sent, and the copy menu puts it on the clipboard with a toast. Send broadcasts
 * the dump request and finishes the page.
 */
package com.miui.bugreport.ui;

import static com.miui.bugreport.ui.FeedbackListTest.consent;
import static com.miui.bugreport.ui.FeedbackListTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.miui.bugreport.R;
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
 * The crash preview another app opens with a crash report: it shows the stack, copies it, and
 * asks for a bug-report dump on send.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashPreviewTest {
    /**
     * A two-line stack; the tab and newline must survive unchanged into both the text view and the
     * clipboard.
     */
    private static final String STACK = "java.lang.IllegalStateException: no camera\n\tat com.android.camera.Camera.open(Camera.java:42)";
    private Application app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        consent(app);
    }

    @Test
    public void previewShowsCopiesAndSendsTheStack() throws Exception {
        Intent intent = new Intent().setClassName("com.miui.bugreport", MiuiFcPreviewActivity.class.getName())
                .putExtra("extra_fc_report", new JSONObject().put("stack_track", STACK).put("package_name", "com.android.camera").toString());
        MiuiFcPreviewActivity page = Robolectric.buildActivity(MiuiFcPreviewActivity.class, intent).setup().get();
        assertEquals(STACK, ((TextView) page.findViewById(R.id.content_textview)).getText().toString());

        // clickMenuItem returns true only when the page handled the copy item.
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_copy));
        settle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(STACK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.toast_report_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // Without the system's crash service the dump is asked for by broadcast.
        page.findViewById(R.id.button_send).performClick();
        // The last recorded broadcast is the one the send button just made.
        Intent dump = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("miui.intent.action.DUMP_KLO_BUGREPORT", dump.getAction());
        assertTrue(page.isFinishing());
    }
}
