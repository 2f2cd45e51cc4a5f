/*
 * Drives the edit page end to end under Robolectric, as a client app would reach it. Each test
 * opens FeedbackEditActivity from the intent that FeedbackNavigation.openBugReport started for a
 * plain caller activity. It fills in or leaves the fields, then checks what reached the
 * FeedbackServer returned by Phone.setUp. The submit click only leaves a started-service intent,
 * so runService builds FeedbackSubmitService from that intent and calls onHandleIntent on the test
 * thread; the report then appears in server.getReports and its images in server.getEdits. After
 * any click that posts work, settle gives background threads time and drains the main looper.
 */
package com.xiaomi.miui.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.activity.FeedbackEditActivity;
import com.xiaomi.miui.feedback.ui.service.FeedbackSubmitService;
import com.xiaomi.miui.feedback.ui.widget.FeedbackReportViewContainer;
import com.xiaomi.miui.feedback.ui.widget.ScreenshotContainerLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * The SDK path: another app opens the edit page through FeedbackNavigation, the user fills it in
 * and submits, and FeedbackSubmitService sends the report.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEditPageTest {
    /**
     * Set in setUp; startedService reads started-service intents from its shadow, and
     * addScreenshot passes it to FileProvider.getUriForFile.
     */
    private Application app;
    /**
     * Tests read the last entry of getReports and getEdits, so reports already on the server from
     * earlier submissions don't disturb the assertions.
     */
    private FeedbackServer server;

    @Before
    public void setUp() {
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        // An app using the SDK on a phone without the bug-report system app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags &= ~ApplicationInfo.FLAG_SYSTEM;
        // Called only after the FLAG_SYSTEM bit is cleared, so whatever initialize reads from the
        // package info already sees a package that is not built in.
        FeedbackNavigation.initialize(app);
        Phone.signIn();
    }

    @Test
    public void filledInReportIsSubmittedThroughTheService() throws Exception {
        // The customInfo string asks for both occurrence time and frequency, which is why the test
        // below chooses a reproductivity and an occurrence time before submitting.
        server.addModule(new JSONObject().put("problemType", 106).put("packageName", "com.android.settings").put("subType", "")
                .put("title", "Settings").put("categoryId", 1).put("isForceShow", true)
                .put("customInfo", "{\"needOccurTime\":true,\"needOccurFrequency\":true}"));
        FeedbackEditActivity page = open();
        description(page).getDescriptionEditText().setText("Settings closes when I open the display page");
        page.findViewById(R.id.select_problem_button).performClick();
        // List position 1 is expected back as reproductivityIndex 2 further down, so the report
        // numbers the choices one higher than the dialog's list positions.
        chooseReproductivity(page, 1);
        // Opening the occur-time picker and accepting its default is what gives the positive
        // occurrenceTimestamp checked below.
        page.findViewById(R.id.choose_occur_time_container).performClick();
        positive(ShadowDialog.getLatestDialog());
        addScreenshot(page, "first.png");
        addScreenshot(page, "second.png");
        settle();
        // Both picks must have landed in the layout before submitting, or the forumImg count at
        // the end would be short.
        assertEquals(2, ((ScreenshotContainerLayout) page.findViewById(R.id.screenshot_layout)).getScreenshotFiles().size());

        submitAnsweringDialogs(page);

        // The service intent captured from the submit click runs here, synchronously, and only
        // then does the report reach the server.
        runService(startedService(FeedbackSubmitService.class));
        JSONObject report = server.getReports().get(server.getReports().size() - 1);
        assertEquals("Settings closes when I open the display page", report.getString("content"));
        assertEquals("com.android.settings", report.getString("packageName"));
        assertTrue(report.getLong("occurrenceTimestamp") > 0);
        assertEquals(2, report.getInt("reproductivityIndex"));
        assertEquals(106, report.getInt("problemType"));
        JSONObject edit = server.getEdits().get(server.getEdits().size() - 1);
        // forumImg holds a JSON array encoded as a string, one entry per attached screenshot, so
        // two screenshots give length 2.
        assertEquals(2, new JSONArray(edit.getString("forumImg")).length());
    }

    @Test
    public void customFieldTheModuleAsksForIsSentAsTyped() throws Exception {
        // A module of its own: the server keeps the modules the other tests add.
        server.addModule(new JSONObject().put("problemType", 107).put("packageName", "com.android.phone").put("subType", "")
                .put("title", "Phone").put("categoryId", 1).put("isForceShow", true)
                .put("customInfo", "{\"hint\":\"IMEI\",\"toast\":\"The IMEI is needed\"}"));
        FeedbackEditActivity page = controller("com.android.phone", "Phone").get();
        description(page).getDescriptionEditText().setText("Phone shows the wrong IMEI");
        page.findViewById(R.id.select_problem_button).performClick();
        page.findViewById(R.id.choose_occur_time_container).performClick();
        positive(ShadowDialog.getLatestDialog());
        // The custom field is written only after settling, once the page has laid out
        // custom_info_layout for this module. The text is expected back unchanged as the report's
        // customInfo.
        settle();
        ((TextView) page.findViewById(R.id.custom_info_layout)).setText("IMEI 1234");

        submitAnsweringDialogs(page);

        runService(startedService(FeedbackSubmitService.class));
        JSONObject report = server.getReports().get(server.getReports().size() - 1);
        assertEquals("IMEI 1234", report.getString("customInfo"));
    }

    @Test
    public void screenshotsWhoseFilesAreGoneAreDroppedOnResume() throws Exception {
        ActivityController<FeedbackEditActivity> controller = controller();
        addScreenshot(controller.get(), "first.png");
        addScreenshot(controller.get(), "second.png");
        ScreenshotContainerLayout screenshots = controller.get().findViewById(R.id.screenshot_layout);
        // The files are deleted without telling the layout; assertTrue fails the test if a file
        // was already missing.
        for (File file : screenshots.getScreenshotFiles()) {
            assertTrue(file.delete());
        }

        // Pause then resume runs onResume again, and the layout is expected to have dropped every
        // entry whose file no longer exists.
        controller.pause().resume();
        assertEquals(0, screenshots.getScreenshotFiles().size());
    }

    @Test
    public void leavingWithTextKeepsADraftForTheNextOpen() throws Exception {
        ActivityController<FeedbackEditActivity> first = controller();
        description(first.get()).getDescriptionEditText().setText("A draft about the display page");
        // Taking the first page through pause, stop and destroy is what leaves the draft. The
        // second open builds a new activity from a fresh intent and must show the same text.
        first.pause().stop().destroy();

        FeedbackEditActivity again = open();
        assertEquals("A draft about the display page", description(again).getDescriptionEditText().getText().toString());
    }

    @Test
    public void emptyDescriptionIsRefusedWithAToast() throws Exception {
        FeedbackEditActivity page = open();
        // The description was never filled in, so this click must be refused before any service
        // starts.
        page.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals(app.getString(R.string.toast_description_required), ShadowToast.getTextOfLatestToast());
        // startedService drains the started-service queue and returns null when no intent names
        // FeedbackSubmitService.
        assertNull(startedService(FeedbackSubmitService.class));
    }

    private FeedbackEditActivity open() throws Exception {
        return controller().get();
    }

    /**
     * The package and title used by every test that needs no module of its own.
     */
    private ActivityController<FeedbackEditActivity> controller() throws Exception {
        return controller("com.android.settings", "Settings");
    }

    /**
     * Goes through FeedbackNavigation: a plain activity acts as the caller, openBugReport records
     * the intent it starts, and the edit page is built from that very intent, so it sees exactly
     * the extras the navigation put in.
     */
    private ActivityController<FeedbackEditActivity> controller(String packageName, String appTitle) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putString("appTitle", appTitle);
        FeedbackNavigation.openBugReport(caller, bundle, -1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Fails here if the navigation routed to any activity other than the edit page.
        assertEquals(FeedbackEditActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; settle then lets the page's background loads post
        // their results.
        ActivityController<FeedbackEditActivity> controller = Robolectric.buildActivity(FeedbackEditActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static FeedbackReportViewContainer description(Activity page) {
        return page.findViewById(R.id.reportview_container_layout);
    }

    /**
     * index is a position in the dialog's list, not the value that gets sent; see the offset of
     * one checked in the first test.
     */
    private static void chooseReproductivity(Activity page, int index) {
        page.findViewById(R.id.layout_reproductivity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's ListView is found by walking the decor view rather than by id.
        shadowOf(findList(dialog.getWindow().getDecorView())).performItemClick(index);
        positive(dialog);
    }

    /**
     * Writes a 20 by 30 PNG into PathUtil.tmpDir, then adds it through the page's own picker flow.
     * The add icon's click starts an activity for result, and the result hands back a content URI
     * for the file.
     */
    private void addScreenshot(Activity page, String name) throws Exception {
        File file = new File(PathUtil.tmpDir, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScreenshotContainerLayout screenshots = page.findViewById(R.id.screenshot_layout);
        // The add icon is looked for in the layout's last child, where the test expects it after
        // each screenshot added.
        screenshots.getChildAt(screenshots.getChildCount() - 1).findViewById(R.id.icon_add).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // getUriForFile throws IllegalArgumentException unless this authority is one the app
        // declares for a FileProvider that covers tmpDir.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(app, "com.miui.bugreport.fileprovider", file)));
        settle();
    }

    /**
     * Accepts up to six dialogs in turn after the submit click, stopping as soon as the latest
     * dialog is gone or no longer showing.
     */
    private static void submitAnsweringDialogs(Activity page) throws Exception {
        page.findViewById(R.id.btn_submit).performClick();
        settle();
        for (int i = 0; i < 6; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can still return a dialog that was already dismissed, so isShowing
            // is what tells whether a new one is waiting.
            if (dialog == null || !dialog.isShowing()) {
                break;
            }
            positive(dialog);
            settle();
        }
    }

    /**
     * Casts to the AppCompat AlertDialog; any other kind of dialog makes this throw
     * ClassCastException.
     */
    private static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Pops started-service intents until one names the given class. Intents for other services are
     * consumed along the way, and null comes back when none match.
     */
    private Intent startedService(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The service is created through Robolectric, then its declared onHandleIntent is called by
     * reflection. setAccessible reaches it whatever its access, and the work finishes on the test
     * thread before the assertions run.
     */
    private void runService(Intent intent) throws Exception {
        FeedbackSubmitService service = Robolectric.buildService(FeedbackSubmitService.class, intent).create().get();
        Method handle = FeedbackSubmitService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Twenty rounds of a 25 ms sleep followed by a main-looper idle, about half a second in all.
     * The sleeps give background threads real time to post, and each idle runs what they posted.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
