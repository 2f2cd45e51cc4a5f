/*
 * Plays the system's part for services the app starts during tests. next settles background work,
 * keeps one queue of started intents per Application, and unwraps a start that went through
 * ForegroundService. runNext and handle then run an IntentService's onHandleIntent directly on the
 * calling thread. pendingJob finds scheduled jobs, and deliver hands broadcasts to manifest
 * receivers. The queue is static and is cleared whenever a new Application appears, which keeps
 * one test's leftovers out of the next.
 */
package com.miui.bugreport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

/** Runs what the app starts: its services as the system would hand them the intents. */
public final class Services {
    private static final Deque<Intent> queue = new ArrayDeque<>();
    /**
     * The Application whose starts the queue holds, compared by identity.
     */
    private static Application queueOwner;

    private Services() {
    }

    /** Lets background tasks finish and the main looper run what they posted. */
    public static void settle() throws InterruptedException {
        // Gives about half a second of real time in 25 ms steps; idle runs only what is already
        // due on the main looper and does not move its clock, unlike AppScreens.settle.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The next service the app started; one started from the background goes through
     * ForegroundService, which is run to hand it on.
     */
    public static Intent next(Application app) throws InterruptedException {
        settle();
        // Each test gets a new Application, so a change of owner drops the intents queued for the
        // last one.
        if (queueOwner != app) {
            queue.clear();
            queueOwner = app;
        }
        // Taken in order first, so what ForegroundService hands on is the only one started after.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            queue.add(started);
        }
        Intent intent = queue.poll();
        // startCommand runs the forwarding, and the service it starts is read straight from the
        // shadow; if it starts nothing, null is returned even while other intents wait in the
        // queue.
        if (intent != null && ForegroundService.class.getName().equals(intent.getComponent().getClassName())) {
            // Flags 0 and start id 1, as for a first start.
            Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    /** Runs the next started service, which must be of the given IntentService class. */
    public static Intent runNext(Application app, Class<? extends IntentService> type) throws Exception {
        Intent intent = next(app);
        assertNotNull("no service started", intent);
        // Compares class names, so the started intent must name this exact class and not a
        // subclass.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        handle(type, intent);
        return intent;
    }

    /** The job the app has scheduled under the id. */
    public static JobInfo pendingJob(Application app, int id) {
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getId() == id) {
                return job;
            }
        }
        // Throws an AssertionError, so a missing job fails the test with its id in the message.
        throw new AssertionError("job " + id + " not scheduled");
    }

    /**
     * Delivers a broadcast to the app's receivers its manifest declares for it, as the system
     * does. For filters with data (the secret codes) Robolectric's own delivery drops the data
     * part, so the receivers the package manager resolves are called here.
     */
    public static void deliver(Application app, Intent intent) throws Exception {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Makes a fresh receiver for each resolved entry through its no-argument constructor,
            // as the system does for manifest receivers.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
            // Passes a copy of the intent aimed at that receiver's component, so the receiver
            // keeps the data the filter matched and the caller's intent is left unchanged.
            receiver.onReceive(app, new Intent(intent).setComponent(new ComponentName(app, info.activityInfo.name)));
        }
    }

    /** Runs an IntentService's onHandleIntent on this thread, as its worker thread would. */
    public static void handle(Class<? extends IntentService> type, Intent intent) throws Exception {
        // create runs onCreate but not onStartCommand, so no worker thread starts and the intent
        // is handled only by the call that follows.
        handle(Robolectric.buildService(type, intent).create().get(), intent);
    }

    /** Runs onHandleIntent of a service created on the main thread; any thread may call it. */
    public static void handle(IntentService service, Intent intent) throws Exception {
        // getDeclaredMethod looks only at the concrete class, so the service must declare
        // onHandleIntent itself; an inherited one throws NoSuchMethodException.
        Method method = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        // onHandleIntent is protected, so it must be made accessible before it can be invoked.
        method.setAccessible(true);
        // An exception thrown inside onHandleIntent arrives wrapped in an
        // InvocationTargetException.
        method.invoke(service, intent);
    }
}
