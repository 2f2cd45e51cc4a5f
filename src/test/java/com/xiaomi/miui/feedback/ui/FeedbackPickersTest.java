/*
 * Drives the feedback edit page and the pages it opens under Robolectric, against the server
 * object that Phone.setUp returns and that each test fills with modules, tags, answers or
 * agreements first. A typical test builds the edit page from an intent and clicks one of its rows.
 * It then builds the picker from the intent the page recorded as started for result, searches or
 * clicks in that picker, and hands the result back through receiveResult. Background work gets
 * time to finish through settle, which alternates short real sleeps with idling the main looper.
 * submit fills the fields a report still needs, answers each dialog, runs the submit service's
 * handler directly, and returns the one report the server gained. Counts taken from the server's
 * request log show how often the app calls an endpoint.
 */
package com.xiaomi.miui.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.ui.activity.FeedbackAppTagActivity;
import com.xiaomi.miui.feedback.ui.activity.FeedbackEditActivity;
import com.xiaomi.miui.feedback.ui.activity.FeedbackModuleActivity;
import com.xiaomi.miui.feedback.ui.activity.FeedbackThirdAppActivity;
import com.xiaomi.miui.feedback.ui.service.FeedbackSubmitService;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;
import com.xiaomi.miui.feedback.ui.widget.FeedbackEditFragmentItem;
import com.xiaomi.miui.feedback.ui.widget.FeedbackReportViewContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The edit page's pickers as a user reaches them: the edit page's own click starts the picker,
 * the picker is built from the started intent, the user searches and chooses, and the picker's
 * result goes back to the edit page under the request code it was started with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FeedbackPickersTest {
    private Application app;
    /**
     * Records every request the app makes and every report it submits; the checks compare against
     * counts taken earlier in the same test, so requests from earlier steps don't upset them.
     */
    private FeedbackServer server;

    @Before
    public void setUp() {
        // The server comes first and signIn last, so every test starts with the server in place
        // and the user signed in.
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Phone.signIn();
    }

    @Test
    public void moduleFoundBySearchIsShownAndSubmitted() throws Exception {
        // The labels let a search for "pictu" find Camera although its title doesn't contain that
        // text; customInfo is given here as a JSON string rather than a nested object.
        server.addModule(module(301, "com.example.camera", "Camera", 3).put("subType", "rear")
                .put("labels", "photo,picture").put("customInfo", "{\"needOccurFrequency\":true}"));
        server.addModule(module(302, "com.example.notepad", "Notepad", 5));
        FeedbackEditActivity page = openEditPage();
        description(page).getDescriptionEditText().setText("Every photo I take comes out dark and grainy");
        Activity modules = openPicker(page, R.id.layout_feedback_choose_module, FeedbackModuleActivity.class);
        // The server recommends the module for the description typed on the edit page.
        await(modules.findViewById(R.id.module_recomm_layout), "Camera");

        // Before any search the grid shows both modules, so the null check after the search proves
        // the filter removed Notepad.
        assertNotNull(find(grid(modules), TextView.class, "Notepad"));
        search(modules, "pictu");
        assertNull(find(grid(modules), TextView.class, "Notepad"));
        click(find(grid(modules), TextView.class, "Camera"));
        // returnResult also asserts that choosing Camera finished the picker.
        returnResult(page, modules);

        assertEquals("Camera", itemText(page, R.id.layout_feedback_choose_module));
        // The module's customInfo asks for the reproductivity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_reproductivity).getVisibility());
        JSONObject report = submit(page);
        assertEquals("com.example.camera", report.getString("packageName"));
        assertEquals("rear", report.getString("subType"));
        // The numeric problemType 301 comes back in the report as the string "301".
        assertEquals("301", report.getString("problemType"));
    }

    @Test
    public void recommendedModuleIsReportedAsViewedRelatedOnSubmit() throws Exception {
        server.addModule(module(301, "com.example.camera", "Camera", 3).put("labels", "photo"));
        FeedbackEditActivity page = openEditPage();
        description(page).getDescriptionEditText().setText("Every photo I take comes out dark and grainy");
        Activity modules = openPicker(page, R.id.layout_feedback_choose_module, FeedbackModuleActivity.class);
        await(modules.findViewById(R.id.module_recomm_layout), "Camera");
        // The click lands in the recommended area rather than the grid, and the submit event's
        // flags tell the two apart.
        click(find(modules.findViewById(R.id.module_recomm_layout), TextView.class, "Camera"));
        returnResult(page, modules);
        submit(page);

        // The fallback text keeps the assertion message readable when no submit_success line was
        // logged.
        String event = ShadowLog.getLogsForTag("MiStat").stream().map(log -> log.msg)
                .filter(message -> message.contains("submit_success")).findFirst().orElse("no event");
        assertTrue(event, event.contains("is_view_related_question=true"));
        assertTrue(event, event.contains("is_module_from_guess=false"));
    }

    @Test
    public void moduleListIsLoadedAgainOnlyAfterFiveMinutes() throws Exception {
        // The page opens before Radio is added, so the module list the app loads while opening
        // lacks Radio.
        FeedbackEditActivity page = openEditPage();
        server.addModule(module(303, "com.example.radio", "Radio", 3));
        // Request log entries have the form "METHOD path" and are matched exactly.
        int loads = count("GET /feedback/api/getsystemappv2");
        Activity modules = openPicker(page, R.id.layout_feedback_choose_module, FeedbackModuleActivity.class);
        search(modules, "radio");
        // Radio is absent because the picker reused the list loaded when the page opened, and the
        // next check shows that no new request was made.
        assertNull(find(grid(modules), TextView.class, "Radio"));
        assertRequests("GET /feedback/api/getsystemappv2", loads);

        // The app reads the wall clock, which the host cannot move: the stored load time is moved
        // back instead.
        moveBack("systemApp", "systemAppLastLoadTime", 6 * 60 * 1000L);
        modules = openPicker(page, R.id.layout_feedback_choose_module, FeedbackModuleActivity.class);
        search(modules, "radio");
        await(grid(modules), "Radio");
        assertRequests("GET /feedback/api/getsystemappv2", loads + 1);
    }

    @Test
    public void signedGetIsAcceptedAndItsUrlSafeAnswerDecoded() throws Exception {
        // Six '?' give a '_' in URL-safe Base64 wherever they fall in the answer.
        server.addModule(module(304, "com.example.maps", "地图??????", 6));
        String path = "/feedback/api/getsystemappv2";
        // The helper is called directly with an empty JSON object; the name only comes back intact
        // if the URL-safe answer is decoded.
        JSONArray apps = ModuleHelper.requestJsonArray(app, new JSONObject(), UriUtil.buildUrl(path), 2, path);
        assertTrue(apps.toString().contains("地图??????"));
    }

    @Test
    public void thirdPartyModuleLeadsToTheAppPickerAndTheAppIsSubmitted() throws Exception {
        install("com.example.zither", "Zither", false);
        install("com.example.quicknotes", "Quick Notes", false);
        install("com.example.files", "文件", false);
        install("com.example.almanac", "Almanac", false);
        // The only app flagged as built in, so both app lists below leave it out.
        install("com.example.systemnotes", "System Notes", true);
        server.addModule(module(305, "com.miui.device.thirdparty", "Other apps", 10));
        FeedbackEditActivity page = openEditPage();
        Activity modules = openPicker(page, R.id.layout_feedback_choose_module, FeedbackModuleActivity.class);
        // The entry for other apps is found by the names of the apps installed.
        search(modules, "notes");
        // The entry's text gains the matched app name, lowercased and in parentheses on a second
        // line.
        click(find(grid(modules), TextView.class, "Other apps\n(quick notes)"));
        returnResult(page, modules);

        // The edit page goes on to the app picker, with what was searched for.
        Activity apps = startedPicker(page, FeedbackThirdAppActivity.class);
        // The list is read only after the loading layout stops being visible, because the rows are
        // filled in the background.
        settleUntil(() -> apps.findViewById(R.id.loading_app_layout).getVisibility() != View.VISIBLE);
        // Only the app matching "notes" that isn't built in is listed, so System Notes is missing.
        assertEquals(List.of("Quick Notes"), texts(apps.findViewById(R.id.list_app), R.id.app_name));
        // Going back clears the search, so the full list of installed apps that aren't built in
        // shows.
        apps.onBackPressed();
        settle();
        // Installed apps that are not built in, in the order of their pinyin.
        assertEquals(List.of("Almanac", "Quick Notes", "文件", "Zither"), texts(apps.findViewById(R.id.list_app), R.id.app_name));
        click(find(apps.findViewById(R.id.list_app), TextView.class, "Quick Notes"));
        returnResult(page, apps);

        assertEquals("Quick Notes", itemText(page, R.id.layout_third_package_name));
        description(page).getDescriptionEditText().setText("Notes vanish after the phone restarts");
        JSONObject report = submit(page);
        assertEquals("com.miui.device.thirdparty", report.getString("packageName"));
        assertEquals("com.example.quicknotes", report.getString("thirdAppPackageName"));
        // Every app installed by this test reports version "2.1".
        assertEquals("2.1", report.getString("thirdAppVersionName"));
    }

    @Test
    public void tagTreeIsWalkedDownToALeafThatIsSubmitted() throws Exception {
        server.addModule(module(306, "com.example.gallery", "Gallery", 3));
        // In a tag the customInfo is a nested JSON object, while modules above carry it as a
        // string.
        JSONObject leaf = tag(62, "Blurry pictures", 1).put("customInfo", new JSONObject().put("needOccurFrequency", true));
        server.addAppTag("306", tag(63, "Crashes", 2));
        // Photos is added after Crashes but has the lower sort value, and it lists first below.
        server.addAppTag("306", tag(61, "Photos", 1).put("appTagList", new JSONArray().put(leaf).put(tag(64, "Lost albums", 2))));
        FeedbackEditActivity page = openEditPage();
        Activity modules = openPicker(page, R.id.layout_feedback_choose_module, FeedbackModuleActivity.class);
        search(modules, "gallery");
        click(find(grid(modules), TextView.class, "Gallery"));
        returnResult(page, modules);

        // The module has tags, so the edit page goes on to the tag page, one level at a time.
        Activity top = startedPicker(page, FeedbackAppTagActivity.class);
        assertEquals(List.of("Photos", "Crashes"), texts(top.findViewById(R.id.rv_app_tag), R.id.tv_title));
        click(find(top.findViewById(R.id.rv_app_tag), TextView.class, "Photos"));
        // A tag that has children opens the next level instead of finishing the page.
        assertFalse(top.isFinishing());
        Activity next = startedPicker(top, FeedbackAppTagActivity.class);
        click(find(next.findViewById(R.id.rv_app_tag), TextView.class, "Blurry pictures"));
        // Results travel back one level at a time: the leaf's result goes to the top tag page, and
        // that page's result goes to the edit page.
        returnResult(top, next);
        returnResult(page, top);

        assertEquals("Blurry pictures", itemText(page, R.id.choose_app_tag_container));
        // The leaf's customInfo asks for the reproductivity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_reproductivity).getVisibility());
        description(page).getDescriptionEditText().setText("Pictures look blurry in the gallery");
        JSONObject report = submit(page);
        // appTagInfo is stored in the report as a JSON string, so it is parsed before the tag id
        // is read.
        assertEquals(62, new JSONObject(report.getString("appTagInfo")).getInt("tagId"));
    }

    @Test
    public void moduleNeedingAFullLogOffersTheFullLogPage() throws Exception {
        server.addModule(module(307, "com.example.wireless", "Wireless", 2)
                .put("customInfo", "{\"logList\":[{\"logType\":995995}]}"));
        FeedbackEditActivity page = openEditPage();
        Activity modules = openPicker(page, R.id.layout_feedback_choose_module, FeedbackModuleActivity.class);
        search(modules, "wireless");
        click(find(grid(modules), TextView.class, "Wireless"));
        returnResult(page, modules);

        // Accepting the dialog that appears after the module is chosen leads to the full log page.
        positive(ShadowDialog.getLatestDialog());
        Intent fullLog = shadowOf(page).getNextStartedActivity();
        assertEquals("miui.intent.action.VIEW_FEEDBACK_FULL_LOG", fullLog.getAction());
        // The module's logType is passed on as a string extra.
        assertEquals("995995", fullLog.getStringExtra("extra_secret_code"));
        // The edit page closes itself once the full log page is started.
        assertTrue(page.isFinishing());
    }

    @Test
    public void relatedAnswerShownWhileTypingOpensTheAnswerPage() throws Exception {
        server.setRelatedAnswerConfig(1, 5);
        server.addRelatedAnswer("battery drain", "", new JSONObject().put("type", "faq").put("title", "Saving battery")
                .put("answer", new JSONObject().put("steps", "Turn on battery saver")));
        FeedbackEditActivity page = openEditPage();
        // The user stops for longer than the configured interval, types, then stops typing.
        Thread.sleep(1100);
        description(page).getDescriptionEditText().setText("My battery drains overnight");
        // Advancing the main looper's clock by three seconds lets the delay that follows typing
        // run out, so the related question can be requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The first row of the popup's list is the single answer added above.
        shadowOf((ListView) popup.getContentView().findViewById(R.id.lv_related)).performItemClick(0);
        ShadowActivity.IntentForResult detail = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("miui.intent.action.VIEW_FEEDBACK_ANSWER_DETAIL", detail.intent.getAction());
        // The answer page is started for result with request code 6.
        assertEquals(6, detail.requestCode);
        assertEquals("Saving battery", detail.intent.getStringExtra("frequent_question_name"));
        assertEquals("Turn on battery saver", new JSONObject(detail.intent.getStringExtra("frequent_question_result")).getString("steps"));
    }

    @Test
    public void logAuthorizationIsAskedUntilAgreedAndCheckedAgainAfterTenDays() throws Exception {
        // A phone without the cloud service keeps the agreement on the server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.miui.cloudservice").applicationInfo.flags = 0;
        FeedbackNavigation.initialize(app);
        server.clearAgreements();
        int checks = count("POST /feedback/api/v1/agreement/check");
        int confirms = count("POST /feedback/api/v1/agreement/confirm");
        // All three pages below are opened about the same package, so the same agreement is
        // checked each time.
        Intent aboutSettings = new Intent(app, FeedbackEditActivity.class).putExtra("packageName", "com.android.settings");

        FeedbackEditActivity page = openEditPage(aboutSettings);
        // Opening the page makes exactly one agreement check.
        assertRequests("POST /feedback/api/v1/agreement/check", checks + 1);
        description(page).getDescriptionEditText().setText("The screen flickers at low brightness");
        submit(page);
        assertRequests("POST /feedback/api/v1/agreement/confirm", confirms + 1);
        // After the submit, the server holds an agreement whose value is 1.
        assertTrue(server.getAgreements().containsValue(1));

        // Agreed, and not to be asked again: no check within ten days, and no dialog.
        page = openEditPage(aboutSettings);
        // The count stays where it was, so the second page made no check.
        assertRequests("POST /feedback/api/v1/agreement/check", checks + 1);
        description(page).getDescriptionEditText().setText("The screen flickers at low brightness");
        submit(page);
        assertRequests("POST /feedback/api/v1/agreement/confirm", confirms + 1);

        // Ten days on, the agreement withdrawn on the server is asked for again.
        server.clearAgreements();
        // Eleven days is more than the ten days after which the agreement is checked again.
        moveBack("com.miui.bugreport_preferences", "pref_log_authorization_load_time", 11 * 24 * 3600 * 1000L);
        page = openEditPage(aboutSettings);
        assertRequests("POST /feedback/api/v1/agreement/check", checks + 2);
        description(page).getDescriptionEditText().setText("The screen flickers at low brightness");
        submit(page);
        assertRequests("POST /feedback/api/v1/agreement/confirm", confirms + 2);
    }

    // ---- helpers ----

    private static JSONObject module(int problemType, String packageName, String title, int categoryId) throws Exception {
        // subType defaults to empty and isForceShow is always 1; callers add other keys with put
        // on the returned object.
        return new JSONObject().put("problemType", problemType).put("packageName", packageName).put("subType", "")
                .put("title", title).put("categoryId", categoryId).put("isForceShow", 1);
    }

    private static JSONObject tag(int tagId, String showContent, int sort) throws Exception {
        // Every tag belongs to problemType 306, which is the Gallery module in the tag test.
        return new JSONObject().put("tagId", tagId).put("showContent", showContent).put("sort", sort).put("problemType", 306);
    }

    /**
     * Installs a package through the shadow package manager, with a fixed label and version and,
     * when asked, the system flag.
     */
    private void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel supplies the app's name without any resources.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Waits for the app's background requests to arrive, then counts them. */
    private void assertRequests(String request, int expected) throws Exception {
        // settleUntil gives up after its 40 rounds, and it stops as soon as the count reaches
        // expected, so a missing request and an extra one both fail the assertEquals.
        settleUntil(() -> count(request) >= expected);
        assertEquals(expected, count(request));
    }

    private int count(String request) {
        return (int) server.getRequestLog().stream().filter(request::equals).count();
    }

    private void moveBack(String preferences, String key, long millis) {
        SharedPreferences prefs = app.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // A missing key reads as 0, which makes the stored time negative; commit writes it at
        // once, before the next page reads it.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - millis).commit();
    }

    private static View grid(Activity modules) {
        return modules.findViewById(R.id.feedback_modules_list);
    }

    /** The texts of the rows' views with the given id, in list order. */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children, so rows outside the screen would
        // be missed; the tall screen set in @Config keeps the short lists here fully laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private FeedbackEditActivity openEditPage() throws Exception {
        return openEditPage(new Intent(app, FeedbackEditActivity.class));
    }

    private FeedbackEditActivity openEditPage(Intent intent) throws Exception {
        // setup takes the activity through create, start, resume and visible, as launching it
        // would.
        FeedbackEditActivity page = Robolectric.buildActivity(FeedbackEditActivity.class, intent).setup().get();
        settle();
        return page;
    }

    /** Clicks the edit page's row and builds the picker from the intent the page started. */
    private <T extends Activity> T openPicker(Activity from, int rowId, Class<T> picker) throws Exception {
        from.findViewById(rowId).performClick();
        return startedPicker(from, picker);
    }

    private <T extends Activity> T startedPicker(Activity from, Class<T> picker) throws Exception {
        // Each call takes the next start the activity recorded, and it asserts that the intent
        // names the expected picker class.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(picker, started.intent).setup().get();
        settle();
        return activity;
    }

    /** Hands the finished picker's result to the activity that started it. */
    private static void returnResult(Activity to, Activity picker) throws Exception {
        assertTrue(picker.isFinishing());
        // The picker's own intent is what lets Robolectric find the request code that the starting
        // activity used.
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    private static void search(Activity picker, String text) throws Exception {
        // Tapping the search entry shows the search box, which is taken to be the first EditText
        // in the window.
        picker.findViewById(R.id.search_object).performClick();
        find(picker.getWindow().getDecorView(), EditText.class, null).setText(text);
        settle();
    }

    private static String itemText(Activity page, int rowId) {
        return ((FeedbackEditFragmentItem) page.findViewById(rowId)).getItemText().toString();
    }

    private static FeedbackReportViewContainer description(Activity page) {
        return page.findViewById(R.id.reportview_container_layout);
    }

    /** Fills in the rest a bug report needs, submits answering every dialog, runs the service. */
    private JSONObject submit(Activity page) throws Exception {
        // The report count before the submit lets the report this call adds be found by its index.
        int before = server.getReports().size();
        // The occurrence time dialog is accepted with whatever value it preselects.
        page.findViewById(R.id.choose_occur_time_container).performClick();
        positive(ShadowDialog.getLatestDialog());
        // The reproductivity row is answered only when a module or tag made it visible, taking the
        // first choice.
        if (page.findViewById(R.id.layout_reproductivity).getVisibility() == View.VISIBLE) {
            page.findViewById(R.id.layout_reproductivity).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            shadowOf(find(dialog.getWindow().getDecorView(), ListView.class, null)).performItemClick(0);
            positive(dialog);
        }
        page.findViewById(R.id.btn_submit).performClick();
        settle();
        // Dialogs are answered one after another until the latest one is no longer showing, with
        // settle after each so the next can appear.
        for (Dialog dialog; (dialog = ShadowDialog.getLatestDialog()) != null && dialog.isShowing(); settle()) {
            // Where a dialog offers "don't show again", the user takes it.
            CheckBox notAgain = find(dialog.getWindow().getDecorView(), CheckBox.class, null);
            if (notAgain != null) {
                notAgain.setChecked(true);
            }
            positive(dialog);
        }
        // Every started service is drained from the shadow's queue, and only the submit service is
        // run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (FeedbackSubmitService.class.getName().equals(intent.getComponent().getClassName())) {
                FeedbackSubmitService service = Robolectric.buildService(FeedbackSubmitService.class, intent).create().get();
                // onHandleIntent is called by reflection so the submission runs at once on the
                // test thread.
                Method handle = FeedbackSubmitService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
        }
        // Exactly one report must have arrived; a second submission or none fails here.
        assertEquals(before + 1, server.getReports().size());
        return server.getReports().get(before);
    }

    private static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the dialog's handlers run before the caller carries on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the list row that holds the view, or the view itself outside a list. */
    private static void click(View view) throws Exception {
        View row = view;
        // Climbs to the view whose parent is the RecyclerView, so the row's own click listener
        // gets the click; outside a list the climb reaches the top and the view itself is clicked.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        (row.getParent() instanceof RecyclerView ? row : view).performClick();
        settle();
    }

    /** The first view of the type under root whose text contains the given text (any when null). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // The search is depth first, checking a view before its children, and a match needs the
        // text only to be contained, so "Other apps" would also match a longer label.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().contains(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a view with the text to show under root. */
    private static void await(View root, String text) throws Exception {
        settleUntil(() -> find(root, TextView.class, text) != null);
        assertNotNull(text, find(root, TextView.class, text));
    }

    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 40 rounds, each about half a second of real time, so a condition that never
        // holds costs about twenty seconds before the caller's assertion fails.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    private static void settle() throws InterruptedException {
        // Twenty sleeps of 25 ms give background threads real time to finish, and idling after
        // each one runs whatever they posted to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
