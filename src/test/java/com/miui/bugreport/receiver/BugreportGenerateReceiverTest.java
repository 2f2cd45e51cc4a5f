/*
 * Follows the dialed bug-report code from end to end. The first dial opens a confirmation page,
 * which first asks CTATipActivity for a result and then shows a dialog with a don't-ask-again box.
 * Confirming queues BugreportGenerateService, whose run leaves a zip named in the completion
 * broadcast and posts notification 14. Closing the float notification removes it and opens an
 * activity. A second dial then queues the service straight away.
 */
package com.miui.bugreport.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.miui.bugreport.R;
import com.miui.bugreport.service.BugreportGenerateService;
import com.miui.bugreport.service.Services;
import com.miui.bugreport.testing.Phone;
import com.miui.bugreport.ui.CTATipActivity;
import com.miui.bugreport.ui.SubmitDialogActivity;
import com.xiaomi.miui.feedback.submit.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** The *#*#284#*#* bug report: dialed secret code, confirmation, and the zip it leaves. */
@RunWith(RobolectricTestRunner.class)
public class BugreportGenerateReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void secretCodeAsksOnceThenWritesTheBugReportZip() throws Exception {
        // settle lets the receiver's work finish before the started activity is read.
        Services.deliver(app, secretCode());
        Services.settle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(SubmitDialogActivity.class.getName(), ask.getComponent().getClassName());

        // The user agrees to the network notice, ticks "don't ask again" and confirms.
        SubmitDialogActivity page = Robolectric.buildActivity(SubmitDialogActivity.class, ask).setup().get();
        // The page asks CTATipActivity for a result before it shows anything else.
        Intent cta = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CTATipActivity.class.getName(), cta.getComponent().getClassName());
        // Delivers result code 1 to the page; the dialog is read only after this, because the page
        // shows it in reply.
        shadowOf(page).receiveResult(cta, 1, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first CheckBox found depth-first in the dialog.
        checkBox(dialog.getWindow().getDecorView()).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the service intent that the positive click queued.
        Services.runNext(app, BugreportGenerateService.class);

        // dumpstate refuses this app: the dump holds the socket error and is zipped all the same.
        File zip = new File(PathUtil.debugLogDir, broadcast("miui.intent.action.BUGREPORT_COMPLETE").getData().getLastPathSegment());
        // Entries are compared by base name, so any folder inside the zip does not matter.
        assertTrue(entries(zip).stream().anyMatch(name -> name.startsWith("bugreport_")));
        assertNotNull(broadcast("miui.intent.action.BUGREPORT_START"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification done = shadowOf(notifications).getNotification(14);
        assertEquals(app.getString(R.string.bugreport_dump_complete_notification_title), done.extras.getString(Notification.EXTRA_TITLE));

        // The float notification's close opens the folder instead.
        Services.deliver(app, new Intent("miui.intent.action.CANCEL_FLOAT_NOTIFICATION"));
        assertNull(shadowOf(notifications).getNotification(14));
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // Next time the report starts at once.
        Services.deliver(app, secretCode());
        // The box ticked earlier skips the dialog, so the next queued intent is already the
        // service; next only reads it and does not run it.
        assertEquals(BugreportGenerateService.class.getName(), Services.next(app).getComponent().getClassName());
    }

    /**
     * Returns the first matching broadcast in send order and fails the test by naming the action
     * when there is none.
     */
    private Intent broadcast(String action) {
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(broadcast.getAction())) {
                return broadcast;
            }
        }
        throw new AssertionError("no " + action);
    }

    private static Intent secretCode() {
        // Scheme android_secret_code with host 284, the form the secret-code broadcast takes for
        // *#*#284#*#*.
        return new Intent(Telephony.Sms.Intents.SECRET_CODE_ACTION, Uri.parse("android_secret_code://284"));
    }

    /**
     * Depth-first search; views that are not a ViewGroup skip the loop through its condition, and
     * null means no box was found.
     */
    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            // Keeps base names only, which is what the prefix check in the test needs.
            file.stream().forEach(entry -> names.add(new File(entry.getName()).getName()));
        }
        return names;
    }
}
