/*
 * Dumps the heap of one package on request and zips it into the debug log directory. start()
 * passes the package name as an intent extra. onHandleIntent then shows a toast and runs dumpHprof
 * on the worker thread, which asks the MQS event manager for the dump and waits for its output
 * under /data/mqsas. It zips that output and reports dumping, failure or completion through a
 * single notification slot.
 */
package com.miui.bugreport.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.miui.bugreport.R;
import com.miui.bugreport.reflect.miui.frameworks.MQSEventManagerDelegate;
import com.miui.bugreport.ui.CatchFullLogActivity;
import com.miui.bugreport.ui.MessagingNotification;
import com.miui.bugreport.util.ServiceUtil;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.submit.util.ZipUtil;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;

import java.io.File;

public class DumpHprofService extends IntentService {
    private static final String TAG = "DumpHprofService";

    public DumpHprofService() {
        super("DumpHprofService");
    }

    public static void start(Context context, String packageName) {
        final Intent intent = new Intent(context, DumpHprofService.class);
        intent.putExtra("packageName", packageName);
        ServiceUtil.startServiceCompat(context, intent);
    }

    /**
     * Status 1 means dumping, 2 failed and 3 done. An empty result from dumpHeap fails at once.
     * Otherwise the output is zipped only if it appears within the wait, and a failed zip also
     * ends in status 2.
     */
    private void dumpHprof(String packageName) {
        showNotification(1);
        MQSEventManagerDelegate eventManager = MQSEventManagerDelegate.create();
        String result = eventManager.dumpHeap(packageName);
        if (TextUtils.isEmpty(result)) {
            showNotification(2);
            return;
        }
        String dumpPath = "/data/mqsas/" + result;
        boolean success = waitForFile(dumpPath);
        if (success) {
            String savePath = PathUtil.debugLogDir;
            String logName = "hprof-" + com.xiaomi.miui.feedback.submit.util.Utils.formatTime(System.currentTimeMillis()) + ".zip";
            success = ZipUtil.zipDir(dumpPath, savePath + logName);
        }
        showNotification(success ? 3 : 2);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        String packageName = intent.getStringExtra("packageName");
        ToastUtil.showToastById(R.string.catch_full_log_start_dump_hprof);
        dumpHprof(packageName);
    }

    /**
     * Polls every 20 s, and the timeout test comes before each sleep. At 120 s elapsed is not yet
     * above 120000, so one more sleep runs and the last check can come at about 140 s. An
     * interrupt is logged and polling goes on.
     */
    private boolean waitForFile(String path) {
        File file = new File(path);
        long timeout = 120 * 1000L;
        long now = System.currentTimeMillis();
        while (!file.exists()) {
            if (System.currentTimeMillis() - now > timeout) {
                break;
            }
            try {
                Thread.sleep(20 * 1000L);
            } catch (InterruptedException e) {
                Log.error(TAG, "InterruptedException when checkFileExistence.", e);
            }
        }
        return file.exists();
    }

    /**
     * Every status shares notification id 11, so each call replaces the previous one. Dumping has
     * no tap intent, failure opens CatchFullLogActivity and success opens the debug log directory;
     * any other status leaves title and content null.
     */
    private void showNotification(int status) {
        String title = null;
        String content = null;
        Intent intent = null;
        Context context = getApplicationContext();
        switch (status) {
            case 1:
                // dumping
                title = getString(R.string.bugreport_dump_start_notification_title);
                content = getString(R.string.bugreport_dump_start_notification_summary);
                break;
            case 2:
                // failed
                intent = new Intent(context, CatchFullLogActivity.class);
                title = getString(R.string.catch_full_log_dump_hprof_failed);
                content = getString(R.string.catch_full_log_notification_content);
                break;
            case 3:
                intent = Utils.buildOpenDirectoryIntent(context, PathUtil.debugLogDir);
                title = getString(R.string.bugreport_dump_complete_notification_title);
                content = getString(R.string.bugreport_dump_complete_notification_summary);
                break;
            default:
                break;
        }
        MessagingNotification.showNotification(context, 11L,
                title, content, intent, null, true, false);
    }
}
