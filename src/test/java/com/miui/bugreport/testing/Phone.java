/*
 * Prepares the Robolectric device before each test. setUp clears the last test's default EventBus
 * and starts one server per class loader. It then writes the debug config that points the app at
 * that server, marks the app and a second package as system apps, and runs the app's start check
 * again. signIn then adds the numeric account with a service token for each sid. The config must
 * be on disk before the app's classes that read it load, so setUp comes first in every test's
 * set-up.
 */
package com.miui.bugreport.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.miui.bugreport.server.FeedbackServer;
import com.xiaomi.miui.feedback.sdk.constant.FeedbackConstants;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The host's part: sets the Robolectric phone up the way the app expects a phone to be. The app
 * and com.miui.cloudservice are system apps, and the debug_config file points the app at the
 * feedback server stand-in on this machine. The config is read once, when the app's DebugUtil
 * loads, so the server starts (once a sandbox) and the file is written before that.
 */
public final class Phone {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    public static final String ACCOUNT_NAME = "12345678";
    /** The account's service security: a base64 AES key. */
    public static final String SECURITY = "c2VjdXJpdHlrZXkxMjM0NQ==";
    /** A fresh storage for each test run. */
    private static final File SDCARD = new File(System.getProperty("java.io.tmpdir"), "sdcard-" + ProcessHandle.current().pid());
    /**
     * Static, so within one class loader the first setUp starts the server and later calls reuse
     * it.
     */
    private static FeedbackServer server;

    private Phone() {
    }

    /** Sets the phone up; returns the server stand-in the debug_config names. */
    public static FeedbackServer setUp() {
        // Adds no extra lines, so the config holds only the server's own.
        return setUp("");
    }

    /**
     * Sets the phone up with config lines that come first in the debug_config, so they win over
     * the server's own (the first matching key is read).
     */
    public static synchronized FeedbackServer setUp(String firstConfigLines) {
        // One shared storage for the whole run, as a phone has: the app keeps its paths from the
        // first time it reads them.
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        // Cleared before anything else, so the app's classes see a new default EventBus.
        newProcess();
        if (server == null) {
            server = new FeedbackServer();
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.setSecurity(SECURITY);
        }
        // Again at each set-up: a test class that plays another phone has a sandbox and a server
        // of its own, and its config must not stay for the app's classes that load later here.
        writeDebugConfig(firstConfigLines + server.debugConfig());
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        // Changes the package info the package manager keeps, so later lookups of the app's own
        // package report FLAG_SYSTEM.
        pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        PackageInfo cloudService = new PackageInfo();
        cloudService.packageName = "com.miui.cloudservice";
        cloudService.applicationInfo = new ApplicationInfo();
        cloudService.applicationInfo.packageName = cloudService.packageName;
        cloudService.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // Installs a second package whose application info also carries FLAG_SYSTEM.
        pm.installPackage(cloudService);
        // Robolectric creates the app before a test can install packages, so the app's own start
        // check of the system apps runs again on the phone as it now is.
        FeedbackNavigation.initialize(app);
        return server;
    }

    /** Signs the system account in, with a service token for each sid the app may use. */
    public static Account signIn() {
        Account account = null;
        // The same account gets one token per sid, and the account from the last call is returned;
        // all three are equal.
        for (String sid : new String[]{"miuifeedbackapi", "feedback_intl", "feedback_a"}) {
            // For example, sid feedback_a gets "serviceToken-feedback_a," followed by SECURITY.
            account = signIn(sid, "serviceToken-" + sid + "," + SECURITY);
        }
        return account;
    }

    /** Signs the system account in, with one service token ("authToken,security") for the sid. */
    public static Account signIn(String sid, String serviceToken) {
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
        // The account is added with no password or extras on every call, and its token is set
        // right after.
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, sid, serviceToken);
        return account;
    }

    /** Each test starts the app as a new process would: without the last one's default EventBus. */
    private static void newProcess() {
        try {
            // EventBus.getDefault creates a new instance when this static field is null, so
            // clearing it gives the next caller an EventBus with no subscribers.
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeDebugConfig(String text) {
        // This is the path the app reads its debug config from, and its parent folders are created
        // before the write.
        File config = new File(FeedbackConstants.debugConfigDir);
        config.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
