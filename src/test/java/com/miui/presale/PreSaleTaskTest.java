/*
 * Covers presale log tasks from the push to the server. A push broadcast starts
 * PreSaleComposeService, which stores the task through PreSaleDataBaseUtil, then collects, uploads
 * and reports its log; the WorkManager worker later restarts unfinished tasks. WorkManager runs
 * inline through executors set in setUp, and its job is read from JobScheduler and started by hand
 * in runWorkJob. Compose services run on a worker thread in run, which answers cached-log
 * broadcasts and shortens dumpstate waits while it polls. Results are read from the task store and
 * from the FeedbackServer that Phone.setUp returns.
 */
package com.miui.presale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.miui.bugreport.server.FeedbackServer;
import com.miui.bugreport.service.Services;
import com.miui.bugreport.testing.Phone;
import com.miui.presale.database.PreSaleDataBaseUtil;
import com.miui.presale.model.TaskData;
import com.miui.presale.model.TaskData.TaskStatus;
import com.miui.presale.schedule.TaskDispatcher;
import com.miui.presale.service.PreSaleComposeService;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Log tasks the presale server pushes: stored, run on this device, and run again by the worker. */
@RunWith(RobolectricTestRunner.class)
public class PreSaleTaskTest {
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        // Phone.setUp returns the local FeedbackServer, which records uploads and grab log
        // reports.
        server = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Host.startApp(app);
        // On a phone work-runtime's InitializationProvider sets WorkManager up at the process
        // start; Robolectric creates no provider until it is used, so the host does it here.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Both executors run tasks inline on the calling thread, so enqueued work is scheduled and
        // run without background threads.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // Every test starts on mobile data; the first test switches to Wi-Fi later.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @Test
    public void pushedLogTaskWaitsForWifiThenTheWorkerUploadsItsLog() throws Exception {
        Phone.signIn();
        // isWifi true asks for the upload to happen over Wi-Fi only.
        push(new JSONObject().put("taskId", 77).put("device", DebugUtil.device).put("isWifi", true).put("logType", "284"));
        // The push starts PreSaleComposeService; run executes it and returns the task's URI in the
        // store.
        Uri uri = run(Services.next(app));

        // The log is collected once; over mobile data the upload is refused on each retry.
        TaskData task = PreSaleDataBaseUtil.queryTask(app, uri, null);
        // With mobile data active the upload step fails. The task stops at UPLOAD_LOG_FAILED with
        // its collected log still on disk and nothing reported to the server.
        assertEquals(TaskStatus.UPLOAD_LOG_FAILED, task.taskStatus);
        assertTrue(new File(task.logPath).exists());
        assertNull(grabbed(77));
        // The failure leaves exactly one WorkManager job with the system.
        JobInfo job = workJob();
        // Counted from when the work was enqueued.
        assertEquals(30 * 60 * 1000L, job.getMinLatencyMillis(), 1000);
        // The job needs only some network, not Wi-Fi, so it may start on mobile data too.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        network(ConnectivityManager.TYPE_WIFI);
        // Runs the job without waiting out its 30 min latency; the worker then starts a compose
        // service for the stored task.
        runWorkJob(job);
        // The worker's start for this task is found by its URI and run the same way as the push's.
        run(startedTasks().get(uri));
        task = PreSaleDataBaseUtil.queryTask(app, uri, null);
        assertEquals(TaskStatus.SUCCESS, task.taskStatus);
        // After a successful upload the local log file is gone, and the grab report carries the
        // uploaded URL and this device.
        assertFalse(new File(task.logPath).exists());
        JSONObject grabbed = grabbed(77);
        assertEquals(task.logUrl, grabbed.getString("logUrl"));
        assertEquals(DebugUtil.device, grabbed.getString("device"));
        assertNotNull(server.getFileAtUrl(task.logUrl));
    }

    @Test
    public void pushThatHoldsNoTaskIsPassedOver() throws Exception {
        // A concurrent list, since crashes may be reported from any thread the pushes start.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Plain text that is not JSON must be passed over without a crash.
            push("Your phone is ready");
            // A task without isWifi still counts as a task and starts a compose service.
            push(new JSONObject().put("taskId", 8).put("device", DebugUtil.device).put("logType", "284"));
            assertNotNull(Services.next(app));
        } finally {
            // Restored in finally, so a failed assert does not leave the handler in place for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // List equality compares elements, so an empty ArrayList matches an empty crash list, and
        // a failure prints the crashes.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void configTaskSetsTheLogBuffersOfItsOwnDeviceOnly() throws Exception {
        JSONObject buffers = new JSONObject().put("persist.logd.size", "8M").put("persist.logd.size.radio", "4M");
        // The first config task names another device and must not change any property.
        push(new JSONObject().put("taskId", 5).put("device", "another_phone").put("logType", "config")
                .put("logBufferConfig", buffers.toString()));
        run(Services.next(app));
        // An unset property reads as the empty string.
        assertEquals("", SystemProperties.get("persist.logd.size"));

        push(new JSONObject().put("taskId", 6).put("device", DebugUtil.device).put("logType", "config")
                .put("logBufferConfig", buffers.toString()));
        run(Services.next(app));
        assertEquals("8M", SystemProperties.get("persist.logd.size"));
        assertEquals("4M", SystemProperties.get("persist.logd.size.radio"));
        // For its own device the task also sets ctl.start to logd-reinit, which asks init to start
        // that service.
        assertEquals("logd-reinit", SystemProperties.get("ctl.start"));
    }

    @Test
    public void workerResumesRecentUnfinishedTasksFromTheirFailedStep() throws Exception {
        // Task 41 already has its log uploaded and only failed to report the URL, so it resumes
        // from the report step.
        TaskData uploaded = task(41, TaskStatus.UPDATE_LOG_URL_FAILED, System.currentTimeMillis());
        uploaded.logUrl = "http://fds.example/presale/41.zip";
        Uri resumed = PreSaleDataBaseUtil.insertTask(app, uploaded);
        Uri done = PreSaleDataBaseUtil.insertTask(app, task(42, TaskStatus.SUCCESS, System.currentTimeMillis()));
        // Task 43 was created 31 days ago, 31 × 86,400,000 = 2,678,400,000 ms before now, and the
        // worker passes it over. Task 42 is passed over because it is finished.
        Uri old = PreSaleDataBaseUtil.insertTask(app, task(43, TaskStatus.UPLOAD_LOG_FAILED, System.currentTimeMillis() - 31 * 86400000L));
        // The upload count before the worker runs, so the check below can show that no second
        // upload happened.
        int uploads = server.getUploadedNames().size();

        // Enqueues the worker; with the inline executors its job reaches JobScheduler at once.
        TaskDispatcher.schedule();
        runWorkJob(workJob());
        Map<Uri, Intent> started = startedTasks();
        // Neither the finished task nor the old one gets a compose service start.
        assertFalse(started.containsKey(done) || started.containsKey(old));
        run(started.get(resumed));

        // Its log was uploaded before: only the server is told again.
        assertEquals(TaskStatus.SUCCESS, PreSaleDataBaseUtil.queryTask(app, resumed, null).taskStatus);
        assertEquals(uploaded.logUrl, grabbed(41).getString("logUrl"));
        assertEquals(uploads, server.getUploadedNames().size());
    }

    /** The tasks the worker started, by URI (the store may hold other tests' tasks too). */
    private Map<Uri, Intent> startedTasks() throws Exception {
        Map<Uri, Intent> started = new HashMap<>();
        // Drains every queued service start; a later intent for the same URI replaces an earlier
        // one in the map.
        for (Intent intent; (intent = Services.next(app)) != null; ) {
            started.put(intent.getData(), intent);
        }
        return started;
    }

    /** What the server was told of the task, or null. */
    private JSONObject grabbed(int taskId) {
        for (JSONObject grabbed : server.getGrabLogTasks()) {
            // optString turns a numeric or text taskId into text and gives an empty string when
            // the field is absent, so entries without a taskId never match.
            if (String.valueOf(taskId).equals(grabbed.optString("taskId"))) {
                return grabbed;
            }
        }
        return null;
    }

    /**
     * Builds a task for this device with log type 284 and the given status and creation time; the
     * caller inserts it into the store.
     */
    private static TaskData task(int taskId, int status, long createTime) {
        TaskData task = new TaskData();
        task.taskId = taskId;
        task.device = DebugUtil.device;
        task.logType = "284";
        task.taskStatus = status;
        task.taskCreateTime = createTime;
        return task;
    }

    /** The push service hands the app a pass-through message with the task. */
    private void push(Object task) throws Exception {
        // toString sends a JSONObject as its JSON text and a String as it is.
        MiPushMessage message = new MiPushMessage(task.toString(), null, true);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Idling the main looper lets the receiver run before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs PreSaleComposeService on its worker thread, answering each cached-log request as the
     * logging packages do (and cutting dumpstate's retry waits short); returns the task's URI.
     */
    private Uri run(Intent intent) throws Exception {
        // Fails early if the intent does not start the compose service.
        assertEquals(PreSaleComposeService.class.getName(), intent.getComponent().getClassName());
        // The service is created on the test thread, but its intent is handled on the worker
        // thread below.
        PreSaleComposeService service = Robolectric.buildService(PreSaleComposeService.class, intent).create().get();
        Thread worker = new Thread(() -> {
            try {
                Services.handle(service, intent);
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so failures are rethrown unchecked
                // and end the worker thread.
                throw new IllegalStateException(e);
            }
        });
        // Holds the requests already answered, so a request still in the broadcast list on the
        // next poll gets no second reply.
        Set<Intent> answered = new HashSet<>();
        worker.start();
        while (worker.isAlive()) {
            // Copied in one go: the worker may be sending more meanwhile.
            for (Intent request : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if ("com.miui.core.intent.ACTION_DUMP_CACHED_LOG".equals(request.getAction()) && answered.add(request)) {
                    // The reply names the request's target package as its sender.
                    app.sendBroadcast(new Intent("com.miui.core.intent.ACTION_DUMP_CACHED_LOG_COMPLETE")
                            .putExtra("extra_sender_package_name", request.getPackage()));
                }
            }
            // Delivers the replies and any other work posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Host.cutDumpstateRetryWait(worker);
            // Polls every 10 ms until the worker thread ends.
            Thread.sleep(10);
        }
        // The intent's data is the task's URI in the store.
        return intent.getData();
    }

    private void network(int type) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Reports a connected network of the given type as the active one, available and with
        // subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The job WorkManager has handed the system for the task worker. */
    private JobInfo workJob() {
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        // Exactly one pending job is expected, and it must target WorkManager's SystemJobService.
        assertEquals(1, jobs.size());
        assertEquals(SystemJobService.class.getName(), jobs.get(0).getService().getClassName());
        return jobs.get(0);
    }

    /** Starts the job as the system does once it is due and its network is there. */
    private void runWorkJob(JobInfo job) {
        // The parameters carry the job's id and extras and leave the network and trigger data
        // null.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null);
        // onStartJob is called directly, so latency and network constraints are not waited for;
        // the test sets the network it wants beforehand.
        Robolectric.buildService(SystemJobService.class).create().get().onStartJob(params);
    }
}
