/*
 * Drives the app's screens the way a user would. launch resolves the launcher entry through the
 * package manager and runs that activity to resumed. answerCta carries the consent screen's result
 * back to the screen that asked for it. visibleTexts, tap, find and first walk the view tree, and
 * seed loads the server with the robot data the screen tests ask about. Every action ends in
 * settle, which advances the main looper clock by half a second so the app's delayed work has run
 * before a test reads the screen.
 */
package com.miui.bugreport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.bugreport.server.FeedbackServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on the app's first screens: taps the launcher icon, answers the consent dialog,
 * reads and taps what the screen shows. Also the robot's questions the server holds for these
 * tests.
 */
public final class AppScreens {
    public static final String RESET = "How do I reset the phone";
    public static final String RESET_ANSWER = "Open Settings and choose Factory reset.";
    public static final String BATTERY = "Why does the battery drain fast";
    public static final String BATTERY_ANSWER = "Turn on battery saver in Settings.";
    public static final String MODULE = "Restarts and freezes";
    /**
     * The server seeded last, compared by identity, so a new server from another sandbox gets
     * seeded again.
     */
    private static FeedbackServer seeded;

    private AppScreens() {
    }

    /** The robot's questions and answers and a module, given to the server once per run (it keeps them). */
    public static void seed(FeedbackServer server) throws Exception {
        if (seeded == server) {
            return;
        }
        seeded = server;
        server.addRobotAnswer(RESET, new JSONObject().put("msgType", "text")
                .put("content", RESET_ANSWER + "<br/><a href='#battery'>" + BATTERY + "</a>"));
        server.addRobotAnswer(BATTERY, new JSONObject().put("msgType", "text").put("content", BATTERY_ANSWER));
        // One module for the system UI package, titled MODULE so tests can look it up by that
        // text.
        server.addModule(new JSONObject().put("problemType", 401).put("packageName", "com.android.systemui").put("subType", "")
                .put("title", MODULE).put("categoryId", 1).put("isForceShow", 1));
    }

    /** Puts a screen of another app on the phone, answering the action in the category. */
    public static void addScreen(ComponentName screen, String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered before its filter is attached.
        pm.addActivityIfNotPresent(screen);
        pm.addIntentFilterForActivity(screen, filter);
    }

    /** Taps the app's icon: the launcher's MAIN/LAUNCHER intent, resolved by the package manager. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to the app itself, so no other package's launcher entry can
        // answer.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // A copy aimed at the resolved class, with NEW_TASK added as a launcher adds it.
        Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is resumed and
        // drawn before settle.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** Launches the app and allows the network-use consent the first start asks for. */
    public static ActivityController<? extends Activity> launchAndConsent() throws Exception {
        ActivityController<? extends Activity> home = launch();
        answerCta(home, true);
        return home;
    }

    /**
     * Answers the CTA consent dialog the screen opened for its result, and hands the result back
     * as the system would: the screen is paused under the dialog, gets the result, then resumes.
     */
    public static void answerCta(ActivityController<? extends Activity> screen, boolean allow) throws Exception {
        // The consent screen must be the next activity started for a result, and the result is
        // later returned against this recorded request's intent.
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(CTATipActivity.class.getName(), request.intent.getComponent().getClassName());
        // Emptied so that later checks of this screen see only what it starts after the consent.
        shadowOf(screen.get()).clearNextStartedActivities();
        // The screen is paused before the consent screen is created, in the order the system runs
        // them.
        screen.pause();
        CTATipActivity cta = Robolectric.buildActivity(CTATipActivity.class, request.intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(allow ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Either answer must finish the consent screen, and its result code and data are then read
        // from its shadow.
        assertTrue(cta.isFinishing());
        shadowOf(screen.get()).receiveResult(request.intent, shadowOf(cta).getResultCode(), shadowOf(cta).getResultIntent());
        // A screen that finished on the result is not resumed.
        if (!screen.get().isFinishing()) {
            screen.resume();
        }
        settle();
    }

    /** The texts (or, when empty, the hints) of the text views a user can see, in screen order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins, and the hint is used only when the text is empty: an empty field with
            // hint "Search" adds "Search".
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            // Views with neither text nor hint add nothing.
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        // Children follow their parent in child order, so the list reads depth first from the top
        // of the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the shown view whose text is the given one (or the row holding it). */
    public static void tap(Activity screen, String text) throws Exception {
        // Searches the whole window, starting from the decor view.
        View view = find(screen.getWindow().getDecorView(), text);
        // Climbs to the nearest ancestor that has a click listener, so a label inside a clickable
        // row taps the row; if none is found, the root is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters, so styled text matches a plain string; only views
        // that are shown count.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // Returns the first match in depth-first child order.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T first(View view, Class<T> type) {
        // The view itself counts, so first(root, ViewGroup.class) on a group returns the root.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view of the type exists.
        return null;
    }

    /**
     * Lets half a second pass as on a phone: background tasks finish, their results and the main
     * thread's delayed work (the app's deferred start, after 500 ms) run.
     */
    public static void settle() throws InterruptedException {
        // Twenty steps of 25 ms give 500 ms of real time for background threads and 500 ms of main
        // looper time, so work posted with a delay of up to 500 ms runs.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
