/*
 * Builds a full bug report zip on request and reports the outcome by broadcast. onHandleIntent
 * holds a wake lock, announces the start and runs in the foreground under notification 13. It lets
 * a vendor dumper contribute files through the DumpListener callbacks, then calls
 * generateBugreport. That method asks modules to flush their logs and dumps the system log while
 * DumpProgressTask updates notification 13. It then gathers files and provider descriptors, zips
 * them and moves the zip into the debug log directory. A non-null result leads to a completion
 * notification, a media scan and a BUGREPORT_COMPLETE broadcast with a read grant; a null result
 * sends BUGREPORT_FAILED.
 */
package com.miui.bugreport.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.text.TextUtils;

import com.miui.bugreport.R;
import com.miui.bugreport.util.DumpLogUtil;
import com.miui.bugreport.util.NotificationHelper;
import com.miui.bugreport.util.Utils;
import com.miui.bugreport.vendor.IVendorBugReport;
import com.miui.bugreport.vendor.VendorBugReportFactory;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.ModuleLogProvidersHelper;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.submit.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BugreportGenerateService extends IntentService implements IVendorBugReport.DumpListener {
    private static final String TAG = "BugreportGenerateService";

    /**
     * Working directory where the raw log and the zip are built before the move; DEFAULT_PATH_D is
     * the final destination that the completion notification opens.
     */
    public static final String DEFAULT_PATH_E = PathUtil.tmpDir;
    public static final String DEFAULT_PATH_D = PathUtil.debugLogDir;

    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private long startTime;

    /**
     * Files reported by the vendor dumper, mapped to archive names; they are merged last in
     * collectLogFiles and cleared on release so a later request can't reuse them.
     */
    private Map<File, String> extraFiles;
    private IVendorBugReport vendorBugReport;
    /**
     * Only one progress task is kept; dumpBugreportLog cancels an unfinished earlier one before
     * starting a new one.
     */
    private DumpProgressTask dumpTask;

    /**
     * Runs while the system log is dumped and turns either elapsed time or the growing log file
     * into progress values. execute must get the log path String first and the timeout in millis
     * boxed as Long second, or the casts in doInBackground throw.
     */
    public class DumpProgressTask extends AsyncTask<Object, Long, Void> {
        @Override
        protected Void doInBackground(Object... objects) {
            // With dumpstatez support the file isn't watched at all; progress comes from elapsed
            // time and objects[0] is unused.
            if (DumpLogUtil.supportsDumpstatez()) {
                long timeout = (long) objects[1];
                pollProgressByTime(timeout);
            } else {
                File srcFile = new File((String) objects[0]);
                long timeout = (long) objects[1];
                monitorFileGrowth(srcFile, timeout);
            }
            return null;
        }

        private long fileSize(File file) {
            if (file.exists()) {
                return file.length();
            }
            return 0;
        }

        /**
         * dumpEndTime holds the time polling began, and the loop runs until cancelled or timeout
         * ms have passed since then. Each one-second tick adds a fixed step of 113595 against the
         * 13631488 total used in onProgressUpdate, so the 75% cap is reached after exactly 90
         * ticks.
         */
        private void pollProgressByTime(long timeout) {
            long dumpEndTime = System.currentTimeMillis();
            long progress = 0;
            long pollingInterval = ONE_SECOND_MILLIS;
            // poll progress by time
            while (!isCancelled() && (System.currentTimeMillis() - dumpEndTime) <= timeout) {
                progress += 113595;
                publishProgress(progress);
                try {
                    // cancel(true) interrupts this sleep; the exception is swallowed and the loop
                    // then sees isCancelled and stops.
                    Thread.sleep(pollingInterval);
                } catch (InterruptedException ignore) {

                }
            }
        }

        /**
         * Publishes the size each time the file grows. It stops when the file shrinks, when the
         * size stays unchanged for timeout ms of polling, or on cancel. A missing file counts as
         * size 0. With timeout 120000 and one-second polls, 120 unchanged polls end the loop, and
         * any growth resets that count.
         */
        private void monitorFileGrowth(File srcFile, long timeout) {
            int sleepTime = 0;
            long pollingInterval = ONE_SECOND_MILLIS;
            long previousSize = fileSize(srcFile);
            while (!isCancelled()) {
                long newFileSize = fileSize(srcFile);
                if (newFileSize < previousSize) {
                    Log.error(TAG, srcFile.toString() + " concurrent modified");
                    break;
                }
                if (newFileSize == previousSize && sleepTime >= timeout) {
                    break;
                }
                if (newFileSize > previousSize) {
                    publishProgress(newFileSize);
                    sleepTime = 0;
                } else {
                    sleepTime += pollingInterval;
                }
                try {
                    Thread.sleep(pollingInterval);
                } catch (InterruptedException e) {
                    //ignored
                }
                // Compares each round with the size from the previous poll, so a shrink is caught
                // relative to the last poll, not the starting size.
                previousSize = newFileSize;
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // The value is scaled against the fixed total below: 6815744 gives 0.5, which is shown
            // as 50%.
            long currentsize = values[0];
            // expected size used to estimate progress: 13 MB
            long totalSize = 13 * 1024 * 1024;

            double percentage = currentsize * 1.0 / totalSize;
            // progress is capped at 75%
            percentage = Math.min(percentage, 0.75) * 100;
            int progress = (int) percentage;
            // Posting under id 13, the id passed to startForeground, replaces the start
            // notification in place instead of adding a second one.
            postNotification(13, createProgressNotification(progress));
        }
    }


    // Must have a constructor with no arguments
    public BugreportGenerateService() {
        super("BugreportGenerateService");
    }

    /**
     * Tapping the notification opens the debug log directory; if no intent comes back, the
     * notification has no tap action. It is posted under id 14, so stopForeground(true), which
     * removes id 13, leaves it shown.
     */
    private Notification createCompleteNotification() {
        final Intent intent = Utils.buildOpenDirectoryIntent(this, DEFAULT_PATH_D);
        final PendingIntent pendingIntent = (intent == null) ? null :
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.small_icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.bugreport_dump_complete_notification_title))
                .setContentText(getString(R.string.bugreport_dump_complete_notification_summary))
                .setContentIntent(pendingIntent);
        NotificationHelper.setBuilderChannelId(builder);

        Notification notification = builder.build();
        NotificationHelper.getMiuiNotification(notification).setMessageCount(0);
        return notification;
    }

    /**
     * Shows an indeterminate bar; startTime must be set before this is built because setWhen reads
     * it.
     */
    private Notification createStartNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.small_icon)
                .setWhen(startTime)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentTitle(getString(R.string.bugreport_dump_start_notification_title))
                .setContentText(getString(R.string.bugreport_dump_start_notification_summary))
                .setProgress(0, 0, true);
        NotificationHelper.setBuilderChannelId(builder);

        Notification notification = builder.build();

        return notification;
    }

    /**
     * Creates the vendor dumper with this service and starts its dump; a null from the factory
     * means no vendor files, and later calls skip it.
     */
    private void initVendorBugReport() {
        vendorBugReport = com.miui.bugreport.vendor.VendorBugReportFactory.create(this);

        if (vendorBugReport != null) {
            vendorBugReport.dump();
        }
    }

    /**
     * Called after generateBugreport and from onDumpFailed; clearing extraFiles keeps vendor files
     * from leaking into the next request.
     */
    private void releaseVendorBugReport() {
        if (vendorBugReport != null) {
            vendorBugReport.stop();
        }
        extraFiles = null;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The wake lock expires on its
     * own after 300000 ms, so the finally block releases it only if it is still held. startTime is
     * set before the start notification, and the vendor dump starts before generateBugreport so
     * its files can be merged. Release comes afterwards to clear extraFiles.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                BugreportGenerateService.class.getName());

        wakeLock.acquire(300_000);
        try {
            sendStartBroadcast(intent);

            final String name = formatBugreportName("bugreport", ".zip");
            startTime = System.currentTimeMillis();
            startForeground(13, createStartNotification());

            initVendorBugReport();

            String packageName = intent.getStringExtra("extra_package_name");
            // A missing package extra falls back to com.xiaomi.account as the package whose logs
            // are filtered and dumped.
            if (TextUtils.isEmpty(packageName)) {
                packageName = "com.xiaomi.account";
            }

            final Uri path = generateBugreport(name, DEFAULT_PATH_D, DEFAULT_PATH_E, packageName);

            releaseVendorBugReport();

            stopForeground(true);
            sendResultBroadcast(path, intent);
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Recursively media-scans every regular file below path; listFiles returns null for unreadable
     * or non-directory paths, which ends that branch.
     */
    private void scanDirectory(Context context, String path) {

        File[] files = new File(path).listFiles();
        if (files == null) return;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                scanPath(context, file.getAbsolutePath());
            } else {
                scanDirectory(context, file.getAbsolutePath());
            }
        }
    }

    /**
     * Replaces extraFiles with the reported paths, each named by its last segment: /a/b/trace.log
     * becomes trace.log. They reach the zip only if this runs before collectLogFiles reads the
     * field.
     */
    @Override
    public void onDumpSucceeded(String... paths) {
        extraFiles = new HashMap<>();
        for (String path : paths) {
            String[] parts = path.split("/");
            String name = parts[parts.length - 1];
            extraFiles.put(new File(path), name);
        }
    }

    @Override
    public void onDumpFailed() {
        releaseVendorBugReport();
    }

    /**
     * With no sender package the broadcast stays open to any holder of the permission. A class
     * extra is used as given; if it is absent, the first matching receiver in the package is
     * looked up. If no class results, only the package is set. An empty class extra skips the
     * lookup and also falls back to package only.
     */
    private void setSenderTarget(Intent receiverIntent, Intent senderIntent) {
        String packageName = senderIntent.getStringExtra("extra_sender_package_name");
        String className = senderIntent.getStringExtra("extra_sender_class_name");

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (className == null) {
            className = findSenderClassName(receiverIntent, packageName);
        }
        if (!TextUtils.isEmpty(className)) {
            ComponentName componentName = new ComponentName(packageName, className);
            receiverIntent.setComponent(componentName);
            Log.info(TAG, "set component info. " + componentName.toShortString());
        } else {
            receiverIntent.setPackage(packageName);
            Log.info(TAG, "set sender package name. " + packageName);
        }
    }

    /**
     * Takes the first receiver for this action that belongs to packageName. A name starting with
     * the package is kept, and a leading dot is expanded (com.x plus .Recv gives com.x.Recv). Any
     * other name is kept as written. Returns null when no receiver of that package matches.
     */
    private String findSenderClassName(Intent intent, String packageName) {
        String className = null;

        // get broadcast receiver
        ResolveInfo resolveInfo;
        List<ResolveInfo> list = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_SIGNATURES);

        for (int i = 0; i < list.size(); i++) {
            resolveInfo = list.get(i);
            ComponentInfo componentInfo = getComponentInfo(resolveInfo);
            if (componentInfo == null) {
                continue;
            }

            // filter other packages
            if (!TextUtils.equals(packageName, componentInfo.packageName)) {
                continue;
            }

            if (TextUtils.isEmpty(componentInfo.name)) {
                continue;
            }

            if (componentInfo.name.startsWith(componentInfo.packageName)) {
                className = componentInfo.name;
            } else if (componentInfo.name.startsWith(".")) {
                className = componentInfo.packageName + componentInfo.name;
            } else {
                className = componentInfo.name;
            }
            break;
        }

        return className;
    }

    /**
     * Broadcast receivers are reported through activityInfo, so that branch normally applies;
     * returns null when no info field is set.
     */
    private ComponentInfo getComponentInfo(ResolveInfo resolveInfo) {
        if (resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo;
        } else if (resolveInfo.serviceInfo != null) {
            return resolveInfo.serviceInfo;
        } else if (resolveInfo.providerInfo != null) {
            return resolveInfo.providerInfo;
        }
        return null;
    }

    /**
     * Start and result broadcasts both require the BUGREPORT permission, so only receivers holding
     * it get them.
     */
    private void sendStartBroadcast(Intent senderIntent) {
        final Intent intent = new Intent("miui.intent.action.BUGREPORT_START");
        setSenderTarget(intent, senderIntent);
        sendBroadcast(intent, "miui.permission.BUGREPORT");
    }

    /**
     * A non-null Uri means the zip exists. It is announced by notification, media-scanned and sent
     * as a content Uri in BUGREPORT_COMPLETE. A null Uri sends BUGREPORT_FAILED with no data.
     */
    private void sendResultBroadcast(Uri path, Intent senderIntent) {
        if (path != null) {
            postNotification(14, createCompleteNotification());
            scanPath(this, path.getPath());

            final Uri contentUri = Utils.getContentUri(this, new File(path.getPath()));
            final Intent intent = new Intent("miui.intent.action.BUGREPORT_COMPLETE", contentUri);

            // grant Sender a uri permission
            grantSenderPermission(contentUri, intent, senderIntent);

            setSenderTarget(intent, senderIntent);
            sendBroadcast(intent, "miui.permission.BUGREPORT");
        } else {
            Log.error(TAG, "Failed to dump bugreport.");
            Intent intent = new Intent("miui.intent.action.BUGREPORT_FAILED");
            setSenderTarget(intent, senderIntent);
            sendBroadcast(intent, "miui.permission.BUGREPORT");
        }
    }

    /**
     * Two grants are made. The read flag on the intent covers whichever receiver gets this
     * broadcast, and grantUriPermission gives the sender package a grant of its own. Without a
     * sender package only the intent flag applies.
     */
    private void grantSenderPermission(Uri contentUri, Intent intent, Intent senderIntent) {
        // grant Sender a uri permission
        Utils.prepareIntent(intent);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final String senderPackageName = senderIntent.getStringExtra("extra_sender_package_name");
        if(!TextUtils.isEmpty(senderPackageName)){
            getApplicationContext().grantUriPermission(senderPackageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Determinate variant of the start notification; the percentage is also appended to the
     * summary, so 42 adds 42%.
     */
    private Notification createProgressNotification(int progress) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.small_icon)
                .setWhen(startTime)
                .setContentTitle(getString(R.string.bugreport_dump_start_notification_title))
                .setContentText(getString(R.string.bugreport_dump_start_notification_summary)
                        + String.format("%d%%", progress).toString())
                .setProgress(100, progress, false);
        NotificationHelper.setBuilderChannelId(builder);

        Notification notification = builder.build();
        return notification;
    }

    private void postNotification(int id, Notification notification) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /**
     * Produces prefix, a dash, the formatted current time and then the suffix, such as
     * bugreport-<time>.zip.
     */
    private String formatBugreportName(String prefix, String suffix) {
        return String.format("%s-%s%s", prefix, com.xiaomi.miui.feedback.submit.util.Utils.formatTime(
                System.currentTimeMillis()), suffix);
    }

    /**
     * Returns the moved zip's Uri, or null if the dump left no file or zipping or the move failed.
     * Module log requests go out before the dump so those logs can be collected. Descriptors are
     * closed only after zipping because the zip reads them. The raw log is deleted only on
     * success, but the WLAN and mobile log directories are deleted whenever a log was dumped.
     */
    private Uri generateBugreport(String name, String dirD, String dirE, String filterPackage) {
        Uri bugreport = null;

        ModuleLogsHelper.sendDumpCachedLog(this, filterPackage);
        ModuleLogsHelper.notifyCachedLogPackages(this);
        ModuleLogsHelper.notifyDaemonPackages(this);
        ModuleLogsHelper.generateMtdoopsLog();

        // fileId names the raw log and the zip cache file in dirE; the user-facing name is applied
        // only at the move.
        String fileId = "bugreport_" + System.currentTimeMillis();
        File bugreportLog = dumpBugreportLog(fileId, dirD, dirE);
        if (bugreportLog != null && bugreportLog.exists()) {
            Map<File, String> files = collectLogFiles(bugreportLog, filterPackage);
            Map<ParcelFileDescriptor, String> providers = collectProviderFiles(filterPackage);
            File zipFile = zipBugreport(fileId, dirE, files, providers);
            ModuleLogProvidersHelper.closeDescriptors(providers.keySet());
            bugreport = zipFile != null ? FileUtil.moveFileToDir(zipFile, dirD, name) : null;
            if (bugreport != null) {
                Log.info(TAG, "Bugreport completes. path=" + bugreport.getPath());
                FileUtil.deleteFile(bugreportLog.getPath());
            } else {
                Log.error(TAG, "Failed to make zip file.");
            }
            FileUtil.deleteRecursively(new File(PathUtil.commonWlanLogDir));
            FileUtil.deleteRecursively(new File(PathUtil.mobileLogDir));
        }

        return bugreport;
    }

    /**
     * Starts a fresh progress task with a 120-second idle timeout and dumps the system log to
     * savePath. The task is cancelled once the dump call returns. The result comes from
     * getAccountSafeFile and may be null, which generateBugreport treats as failure.
     */
    private File dumpBugreportLog(String fileId, String dirD, String dirE) {
        Log.info(TAG, "Starts to dump Bugreport");

        FileUtil.createDirectories(dirE);

        String savePath = ModuleLogsHelper.buildTempLogPath(dirE, fileId);
        // Show notify to watch dump bugreport progress.
        if (dumpTask != null && dumpTask.getStatus() != AsyncTask.Status.FINISHED) {
            dumpTask.cancel(true);
        }
        dumpTask = new DumpProgressTask();
        dumpTask.execute(savePath, ONE_SECOND_MILLIS * 120L);

        savePath = com.miui.bugreport.util.DumpLogUtil.dumpBugreportLog(savePath);

        dumpTask.cancel(true);
        File file = ModuleLogsHelper.getAccountSafeFile(getApplicationContext(), savePath, fileId, dirD);
        return file;
    }

    /**
     * Maps each source path to its archive name; a null name leaves naming to ZipUtil. Keys are
     * Files, so a later put for the same path replaces the earlier name, and extraFiles, added
     * last, overrides any entry above. The fixed system paths are added whether or not they exist.
     */
    private Map<File, String> collectLogFiles(File bugreportLog, String filterPackage) {
        Map<File, String> files = new HashMap<>();

        // Keep the bugreport log at first.
        files.put(bugreportLog, null);

        Map<String, String> logFileMap = new HashMap<>();
        ModuleLogsHelper.collectCachedLogs(getApplicationContext(), logFileMap);
        ModuleLogsHelper.collectDaemonLogs(logFileMap);
        ModuleLogsHelper.collectPackageLogs(logFileMap, filterPackage);
        ModuleLogsHelper.collectPrivateLogs(getApplicationContext(), logFileMap, filterPackage);

        for (Map.Entry<String, String> entry : logFileMap.entrySet()) {
            files.put(new File(entry.getKey()), entry.getValue());
        }

        files.put(new File("/data/aee_exp/"), "aee_exp");
        files.put(new File(PathUtil.getAeeExpPath()), "vendor_aee_exp");
        files.put(new File("/data/anr/"), "anr");
        files.put(new File("/data/system/dropbox/"), "dropbox");
        files.put(new File("/data/tombstones/"), "tombstones");
        files.put(new File(PathUtil.commonDir), "common");
        files.put(new File(PathUtil.appDebugLogDir), "debug_log");
        files.put(new File("/cache/mqsas/"), "mqsas");
        files.put(new File("/cache/recovery/"), "recovery");
        files.put(new File("/data/local/log/mtdoops.md"), null);
        files.put(new File("/data/misc/update_engine_log/"), null);
        ModuleLogsHelper.addTraceLogsToMap(files);
        files.put(new File("/data/system/whetstone/at/"), null);
        files.put(new File("/data/vendor/camera/offlinelog/"), null);

        if (extraFiles != null && !extraFiles.isEmpty()) {
            files.putAll(extraFiles);
        }

        return files;
    }

    /**
     * The Set drops duplicates, such as filterPackage also being a cached-log package. The
     * returned descriptors belong to the caller, which must close them.
     */
    private Map<ParcelFileDescriptor, String> collectProviderFiles(String filterPackage) {
        // dump cached module logs
        Set<String> modules = new HashSet<>();
        modules.add(filterPackage);
        modules.add("com.android.camera");
        modules.addAll(ModuleLogsHelper.getCachedLogPackages());
        modules.add("com.miui.voiceassist");

        Map<ParcelFileDescriptor, String> providers = new HashMap<>();
        ModuleLogProvidersHelper.dumpCachedLogs(getApplicationContext(), modules, providers);
        return providers;
    }

    /**
     * On IOException the partial zip is deleted and null is returned; the finally log line runs on
     * both paths.
     */
    private File zipBugreport(String fileId, String dirE,
                              Map<File, String> files, Map<ParcelFileDescriptor, String> providers) {
        String savePath = ModuleLogsHelper.buildZipCachePath(dirE, fileId);
        Log.info(TAG, "Zips files. path=" + savePath);

        File path = new File(savePath);
        try {
            ZipUtil.zipFilesWithDescriptors(files, providers, path);
        } catch (IOException e) {
            Log.error(TAG, "IOException", e);
            path.delete();
            return null;
        } finally {
            Log.info(TAG, "Generating bugreport zip file : finished ");
        }

        return path;
    }

    /**
     * A path that doesn't exist is not a directory, so it is broadcast as a file; a null path is
     * ignored.
     */
    public void scanPath(Context context, String path) {
        if (path == null) return;
        File file = new File(path);
        if (!file.isDirectory()) {
            // inform media scanner the file is created
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        } else {
            scanDirectory(context, path);
        }
    }
}
