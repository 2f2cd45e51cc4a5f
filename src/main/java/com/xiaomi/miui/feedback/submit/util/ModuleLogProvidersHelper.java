/*
 * Collects cached log files that other apps expose through content providers. For each given
 * package it finds the providers that answer the dump-cached-log action and gives each one a
 * numbered folder name. It then queries every provider on a pool of five threads for a "logDir"
 * list of relative paths and opens each path read-only. The opened descriptors gather in one
 * shared map, guarded by synchronizing on that map, and are copied into the caller's map once all
 * tasks count down or 30 seconds pass. The caller owns the descriptors and releases them with
 * closeDescriptors.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * help fetch log for app which offer cached logs provider.
 */
public class ModuleLogProvidersHelper {
    /**
     * open the cached logs offered by the packages' log providers.
     *
     * @param packagesSet   packages name.
     * @param fileDirectory receives each opened descriptor with its relative path; files of each provider
     *                      go to a different sub directory
     */
    public static void dumpCachedLogs(
            Context context, Set<String> packagesSet, Map<ParcelFileDescriptor, String> fileDirectory) {
        // Maps each provider authority to its base folder; if two packages resolve to the same
        // authority, the folder from the later put wins.
        Map<String, String> logProviderMap = new HashMap<>();
        for (String packageName : packagesSet) {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction("com.miui.bugreport.intent.ACTION_DUMP_CACHED_LOG");
            List<ResolveInfo> providers = context.getPackageManager().queryIntentContentProviders(intent, 0);
            Log.info("ModuleProviderHelper", "query app private log provider for package: " + packageName);
            for (int i = 0; i < providers.size(); i++) {
                // Example: the second provider (i = 1) of package "a.b" gets the folder
                // "a.b-appLog/1".
                String baseLogDir = String.format("%s-appLog/%s", packageName, i);
                logProviderMap.put(providers.get(i).providerInfo.authority, baseLogDir);
            }
        }

        final int timeoutSeconds = 30;
        ExecutorService executorService = Executors.newFixedThreadPool(5);
        // There is one latch count per authority; with no providers the count is zero and the
        // await below returns at once.
        final CountDownLatch countDownLatch = new CountDownLatch(logProviderMap.size());
        final Map<ParcelFileDescriptor, String> tempMap = new HashMap<>();
        for (Map.Entry<String, String> entry : logProviderMap.entrySet()) {
            executorService.execute(
                    createDumpTask(context, entry.getKey(), entry.getValue(), countDownLatch, tempMap));
        }
        // shutdown still lets queued tasks run but accepts no new ones; it does not wait for them.
        executorService.shutdown();
        try {
            // A timeout is not reported, so only descriptors added before the wait ends are copied
            // out.
            countDownLatch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, then still copies whatever results were
            // gathered.
            Thread.currentThread().interrupt();
        }
        // Locks the same object the tasks lock on, so the copy cannot interleave with a task's
        // put.
        synchronized (tempMap) {
            fileDirectory.putAll(tempMap);
        }
    }

    /**
     * Returns a task that opens one provider's files into the shared map and counts down the latch
     * once dumpLogs returns.
     */
    private static Runnable createDumpTask(final Context context,
                                           final String authority,
                                           final String baseLogDir,
                                           final CountDownLatch countDownLatch,
                                           final Map<ParcelFileDescriptor, String> fileDirectory) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dumpLogs();
                countDownLatch.countDown();
            }

            private void dumpLogs() {
                ContentResolver contentResolver = context.getContentResolver();
                Uri logDirUri = new Uri.Builder().scheme("content").authority(authority).build();
                Cursor cursor = contentResolver.query(logDirUri, null, null, null, null);
                if (cursor == null) {
                    Log.error("ModuleProviderHelper", "logDir result: null");
                    return;
                }
                final String key = "logDir";
                // The file list comes from the cursor's extras under "logDir"; the cursor's rows
                // are never read.
                ArrayList<String> fileList = cursor.getExtras().getStringArrayList(key);
                if (fileList == null) {
                    Log.error("ModuleProviderHelper", "logDir result: null paths");
                    return;
                }
                // The HashSet drops repeated paths so each file is opened only once.
                Set<String> filesSet = new HashSet<>(fileList);
                for (String file : filesSet) {
                    if (TextUtils.isEmpty(file)) {
                        Log.warning("ModuleProviderHelper", "dump log file path is empty, ignore");
                        continue;
                    }
                    Uri fileUri = logDirUri.buildUpon().appendEncodedPath(file).build();
                    try {
                        ParcelFileDescriptor fd = contentResolver.openFileDescriptor(fileUri, "r");
                        if (fd != null) {
                            synchronized (fileDirectory) {
                                // The name used later is the base folder joined to the relative
                                // path, for example "a.b-appLog/0/x/y.log".
                                fileDirectory.put(fd, new File(baseLogDir, file).getPath());
                            }
                        } else {
                            Log.error("ModuleProviderHelper", "can't open file: " + fileUri.getAuthority() + fileUri.getPath());
                        }
                    } catch (FileNotFoundException e) {
                        Log.error("ModuleProviderHelper", "file not found: " +
                                fileUri.getAuthority() + fileUri.getPath(), e);
                    }
                }
            }
        };
        return runnable;
    }

    /**
     * close all descriptors considering it would be closed or not.
     *
     * @param descriptorSet PFD to close.
     */
    public static void closeDescriptors(Set<ParcelFileDescriptor> descriptorSet) {
        // An IOException from close is ignored so that every descriptor in the set still gets its
        // close call.
        for (ParcelFileDescriptor fd : descriptorSet) {
            try {
                fd.close();
            } catch (IOException e) {

            }
        }
    }
}
