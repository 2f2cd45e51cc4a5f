/*
 * Gathers the log files for a feedback report into the report's file map and asks other packages
 * to dump their cached logs. A caller first runs sendLogRequests, which registers each package it
 * broadcasts to with a DumpLogWaitHelper. It then runs handleNewFeedback, which dumps and
 * desensitizes a bugreport, adds fixed paths and the reporter's dump paths, dispatches each
 * LogItem by logType, asks the module log providers for cached logs and blocks on that same
 * helper. Map keys are paths to include; values are null or a name for the entry. The other public
 * methods are the collectors it uses, plus broadcasts that callers can send on their own.
 */
package com.miui.bugreport.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.miui.bugreport.util.DumpLogUtil;
import com.miui.bugreport.util.ShellUtil;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.LogItem;
import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.ModuleLogProvidersHelper;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleLogsHelper {

    // all daemon packages need to collect logs
    private static final String[] daemonPackages = {
            "com.miui.daemon"
    };
    // all logs cached by application need to collect.
    //需要特殊处理的包名，需要再调用dump
    private static final String[] cachedLogPackages = {
            "com.miui.cloudservice",
            "com.miui.cloudbackup",
            "com.miui.micloudsync",
            "com.xiaomi.account",
            "com.xiaomi.xmsf",
            "com.xiaomi.simactivate.service",
            "com.xiaomi.finddevice",
            "com.miui.cloudservice.sysbase"
    };

    // gets all packages of daemon.
    public static List<String> getDaemonPackages() {
        // Arrays.asList returns a fixed-size list over the array itself, so callers can iterate or
        // addAll it, but an add on it throws.
        return Arrays.asList(daemonPackages);
    }

    // notify packages that need dump cached log
    public static void notifyDaemonPackages(Context context) {
        // Broadcasts only: unlike sendLogRequests, nothing is registered with a wait helper, so no
        // caller waits for these dumps.
        for (String packageName : daemonPackages) {
            sendDumpCachedLog(context, packageName);
        }
    }

    /**
     * Asks the packages whose cached logs the report wants (log type 5: the cached-log packages,
     * type 6: the daemons) to dump them, and has waitHelper wait for each one's completion
     * broadcast. handleNewFeedback then collects the files and waits.
     */
    public static void sendLogRequests(Context context, FeedbackReport feedbackReport,
                                       DumpLogWaitHelper waitHelper) {
        for (LogItem logItem : feedbackReport.getLogItemList()) {
            // Any other logType yields no packages here; a package named by two items is
            // registered and broadcast to twice.
            List<String> packages = logItem.logType == 5 ? getCachedLogPackages()
                    : logItem.logType == 6 ? getDaemonPackages() : Collections.<String>emptyList();
            for (String packageName : packages) {
                // The package is registered before the broadcast, so a completion that arrives
                // quickly still finds it pending.
                waitHelper.addPendingPackage(packageName);
                sendDumpCachedLog(context, packageName);
            }
        }
    }

    /**
     * Returns false, with nothing added to fileMap, only when the bugreport dump or its
     * desensitized copy yields no path. Otherwise it returns true after
     * waitHelper.awaitCompletion, so the call blocks for as long as that wait does.
     */
    public static boolean handleNewFeedback(Context context, FeedbackReport feedbackReport,
                                            DumpLogWaitHelper waitHelper) {
        final Map<String, String> fileMap = feedbackReport.getLogFileMap();
        final Map<ParcelFileDescriptor, String> descriptorMap = feedbackReport.getLogDescriptors();

        // starts to dump bugreport.
        String bugreportPath = dumpBugreport(context, "bugreport_" + System.currentTimeMillis(), PathUtil.draftDir);

        if (TextUtils.isEmpty(bugreportPath)) {
            Log.warning("ModuleLogsHelper", "handle new feedback failed! logfile path is null!");
            return false;
        }
        // Example: with draftDir /d, the dump is first written as /d/bugreport_123.log.tmp. Unless
        // it is a zip, it is desensitized into /d/bugreport_123.log, which becomes this map key.
        fileMap.put(bugreportPath, null);

        // commonDir is added whole; collectWifiSnifferLogs copies the sniffer logs into it on
        // Android P and later, so the copy made in case 1 below is picked up through this entry.
        fileMap.put(PathUtil.commonDir, null);

        fileMap.put(PathUtil.appDebugLogDir, null);

        fileMap.put("/data/mqsas/xms/telephony_statistic.txt", null);
        // collect logs from application.
        collectPackageLogs(fileMap, feedbackReport.getPackageName());

        // collects external private logs of application.
        collectPrivateLogs(context, fileMap, feedbackReport.getPackageName());

        // Packages whose cached logs are requested from the log providers. It is a set, so a
        // package named by several items is asked once, and the reporting package is always in it.
        final Set<String> waitSentPackages = new HashSet<>();
        waitSentPackages.add(feedbackReport.getPackageName());
        // processes all logs need to collect.
        for (LogItem logItem : feedbackReport.getLogItemList()) {
            switch (logItem.logType) {
                // collects the log path of the item.
                case 0:
                    // logType 0 adds the item's own path with no name.
                    fileMap.put(logItem.logPath, null);
                    break;
                case 1:
                    // Cases 1 to 3 write outside fileMap. Sniffer logs are copied into commonDir
                    // or under debugLogDir, GPS logs reach the report through addLogFile, and
                    // traces through addLogFilesToMap.
                    collectWifiSnifferLogs(feedbackReport.getPackageName());
                    break;
                // collects gps logs.
                case 2:
                    collectGpsLogs(feedbackReport);
                    break;
                case 3:
                    ModuleLogsHelper.addTraceLogs(feedbackReport);
                    break;
                case 4:
                    // Only the existing file is collected; generateMtdoopsLog, which starts the
                    // service that produces it, is not called here.
                    fileMap.put("/data/local/log/mtdoops.md", null);
                    break;
                // All cached logs used by application.
                case 5:
                    collectCachedLogs(context, fileMap);
                    waitSentPackages.addAll(getCachedLogPackages());
                    break;
                // All cached logs used by daemon.
                case 6:
                    collectDaemonLogs(fileMap);
                    waitSentPackages.addAll(getDaemonPackages());
                    break;
                // logs provided by the related package.
                case 8:
                    // logType 8 only adds the item's related package to the request set; no file
                    // is collected for it directly.
                    waitSentPackages.add(logItem.relativePackageName);
                    break;
                // files found under the log path of the item.
                case 5959:
                case 9434:
                case 334334:
                case 477477:
                case 995995:
                case 996996:
                    // These logTypes share one rule: every file under the item's logPath except
                    // those listed in preFileList.
                    collectLogItemFiles(fileMap, logItem);
                    break;
                default:
                    break;
            }
        }

        // processes for application cached logs.
        ModuleLogProvidersHelper.dumpCachedLogs(context, waitSentPackages, descriptorMap);

        // waits until logs collection done.
        waitHelper.awaitCompletion();

        // Reached only after the wait; the collectors above only log their failures, so true
        // doesn't mean every source was gathered.
        return true;
    }

    /**
     * dump bugreport to file path.
     */
    private static String dumpBugreport(Context context, String logName, String path) {
        Log.debug("ModuleLogsHelper", "Starts to dump Bugreport.");
        FileUtil.createDirectories(path);
        String bugreportPath = buildTempLogPath(path, logName);
        // The path DumpLogUtil returns replaces the temp path. If it is a zip file,
        // getAccountSafeFile returns it as is; otherwise it desensitizes it into logName.log.
        bugreportPath = DumpLogUtil.dumpBugreportLog(bugreportPath);
        File processedFile = getAccountSafeFile(context, bugreportPath, logName, path);
        // A null here makes handleNewFeedback give up.
        return processedFile == null ? null : processedFile.getAbsolutePath();
    }

    /**
     * collects and adds package path log to map.
     */
    public static void collectPackageLogs(Map<String, String> map, String packageName) {
        // An empty or null path leaves the map untouched; otherwise the entry is named after the
        // package, e.g. com.example.app-dump.
        String logPath = PathUtil.getDumpPath(packageName);
        if (!TextUtils.isEmpty(logPath)) {
            Log.info("ModuleLogsHelper", "Collects app logs for package:" + packageName);
            map.put(logPath, String.format("%s-dump", packageName));
        }
    }

    /**
     * collects and adds private package path log to map.
     */
    public static void collectPrivateLogs(Context context, Map<String, String> map, String packageName) {
        // Same rule as collectPackageLogs, but for the external dump path and with the -appDump
        // suffix.
        String logPath = PathUtil.getExternalDumpPath(context, packageName);
        if (!TextUtils.isEmpty(logPath)) {
            Log.info("ModuleLogsHelper", "Collects app private logs for package:" + packageName);
            map.put(logPath, String.format("%s-appDump", packageName));
        }
    }
    //数据安全处理
    public static File getAccountSafeFile(Context context,
                                          String filePath,
                                          String fileName,
                                          String path) {
        // Zip outputs skip desensitizing and are returned as is, without an existence check.
        if (DumpLogUtil.isZipFile(filePath)) {
            return new File(filePath);
        }
        String desPath = buildLogPath(path, fileName);
        Log.debug("ModuleLogsHelper", "Gets account safe file. path=" + desPath);
        // The desensitized copy goes to path/fileName.log. A null or missing result is turned into
        // null, so the caller sees one failure value.
        File processedFile = PrivacyUtil.desensitizeBugReport(context, filePath, desPath);
        if (processedFile == null || !processedFile.exists()) {
            Log.warning("ModuleLogsHelper", "Failed to get account safe data.");
            return null;
        } else {
            return processedFile;
        }
    }
    public static String buildLogPath(String path, String logName) {
        // Example: ("/d", "bugreport_123") gives "/d/bugreport_123.log".
        return path + File.separator + logName + ".log";
    }

    public static String buildZipCachePath(String path, String logName) {
        // Example: ("/d", "bugreport_123") gives "/d/bugreport_123.zip.cache".
        return path + File.separator + logName + ".zip.cache";
    }

    public static String buildTempLogPath(String path, String logName) {
        // The .log.tmp name is where dumpBugreport writes before the result is desensitized into
        // the .log name.
        return path + File.separator + logName + ".log.tmp";
    }

    /**
     * collects and adds all daemon log files to map
     */
    public static void collectDaemonLogs(Map<String, String> map) {
        // get package names of daemons and collect daemon logs
        List<String> daemonPackages = getDaemonPackages();
        // Each daemon contributes only its dump path; unlike collectCachedLogs, no external
        // private path is added.
        for (String packageName : daemonPackages) {
            collectPackageLogs(map, packageName);
        }
    }

    /**
     * collects wifi sniffer logs for feedback reporter.
     */
    public static void collectWifiSnifferLogs(String packageName) {
        // An empty package name skips both branches, even though the newer branch doesn't use it.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // starts to copy wifi-sniffer logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the vendor wlan_logs directory is copied by shell into commonDir;
            // a failure is logged and swallowed.
            String removedSniffer = "cp -rf /data/vendor/wlan_logs " + PathUtil.commonDir;
            try {
                ShellUtil.execCommand(removedSniffer);
            } catch (Exception e) {
                Log.warning("ModuleLogsHelper", "Exception for close wifi sniffer mode:", e);
            }
        } else {
            // Before P, the logs are copied from external storage into the package's dump
            // directory under debugLogDir.
            String source = Environment.getExternalStorageDirectory() + "/wlan_logs/";
            String dest = PathUtil.debugLogDir + packageName + "/dump";
            FileUtil.createDirectories(dest);
            FileUtil.copyFile(new File(source), new File(dest));
        }
    }

    /**
     * collects all debug files for gps.
     */
    public static void collectGpsLogs(FeedbackReport report) {
        String packageName = report.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // starts to copy debug log information.
        FileUtil.createDirectories(PathUtil.debugLogDir + packageName + "/dump");
        FileUtil.createDirectories(PathUtil.brcmDir);
        FileUtil.createDirectories(PathUtil.brcmTemDir);
        String removedGps = "rm -rf " + PathUtil.brcmDir + "/*";
        String removedTemp = "rm -rf " + PathUtil.brcmTemDir + "/*";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Three sources are copied into brcmTemDir. Then brcmDir is emptied, and the temp
            // directory is tarred and gzipped to stdout. That stream is split into 50 MB pieces
            // named with the prefix brcmDir/log, to which split adds suffixes such as aa and ab.
            // Finally the temp copy is removed.
            String cpGps = "cp -rf " + " /data/gps/log/ " + " " + PathUtil.brcmTemDir;
            String cpVendorGps = "cp -rf " + " /data/vendor/gps/log/ " + " " + PathUtil.brcmTemDir;
            String cpDiag = "cp -rf " + PathUtil.diagLogDir + " " + PathUtil.brcmTemDir;
            // The commands run in order inside one try, so an exception from any of them skips the
            // rest, which can leave the temp copy in place. The exception is only logged.
            try {
                ShellUtil.execCommand(cpGps);
                ShellUtil.execCommand(cpVendorGps);
                ShellUtil.execCommand(cpDiag);

                ShellUtil.execCommand(removedGps);
                String archiveLog = "tar cvzf - " + PathUtil.brcmTemDir
                        + " |split -b 50m - " + PathUtil.brcmDir + "/log";
                ShellUtil.execCommand(archiveLog);
                ShellUtil.execCommand(removedTemp);
            } catch (Exception e) {
                Log.warning("ModuleLogsHelper", "Exception for close gps catch log:", e);
            }
        } else {
            // Before P only /data/gps/log is copied; the archive steps are the same.
            String source = "/data/gps/log/";
            String dest = PathUtil.brcmTemDir;
            try {
                ShellUtil.execCommand("cp -rf " + source + " " + dest);

                ShellUtil.execCommand(removedGps);
                String archiveLog = "tar cvzf - " + PathUtil.brcmTemDir
                        + " |split -b 50m - " + PathUtil.brcmDir + "/log";
                ShellUtil.execCommand(archiveLog);
                ShellUtil.execCommand(removedTemp);
            } catch (Exception e) {
                Log.warning("ModuleLogsHelper", "Exception for close gps catch log:", e);
            }
        }
        // brcmDir is added even when a command failed, so the report may carry an empty or partial
        // directory.
        report.addLogFile(PathUtil.brcmDir);
    }

    /**
     * collect files from logItem into file map.
     */
    public static void collectLogItemFiles(Map<String, String> fileMap, LogItem logItem) {
        // An item without a logPath contributes nothing.
        if (TextUtils.isEmpty(logItem.logPath)) {
            return;
        }
        // gets all files of paths.
        List<String> filePaths = FileUtil.listFilePaths(logItem.logPath);
        String sdcard = Environment.getExternalStorageDirectory().getPath();

        // classifies each files to archive.
        for (String path : filePaths) {
            // Skips empty entries, files already listed in preFileList, and paths that no longer
            // exist.
            if (TextUtils.isEmpty(path) || logItem.preFileList.contains(path) || !new File(path).exists()) {
                continue;
            }
            // The entry name is the path with the external storage root removed, e.g.
            // /storage/emulated/0/logs/a.txt becomes /logs/a.txt; paths outside that root keep
            // their full path as the name.
            String fileName = path.replace(sdcard, "");
            fileMap.put(path, fileName);
        }
    }
    /**
     * Notify all applications need dump logs.
     */
    public static void notifyCachedLogPackages(Context context) {
        // Like notifyDaemonPackages, this broadcasts without registering any waits.
        for (String packageName : cachedLogPackages) {
            sendDumpCachedLog(context, packageName);
        }
    }    /**
     * collects all cached logs from applications.
     */
    public static void collectCachedLogs(Context context, Map<String, String> fileMap) {
        // Each cached-log package contributes both its dump path and its external private dump
        // path.
        for (String packageName : cachedLogPackages) {
            collectPackageLogs(fileMap, packageName);
            collectPrivateLogs(context, fileMap, packageName);
        }
    }

    /**
     * gets all packages of applications whose cached logs are collected.
     */
    public static List<String> getCachedLogPackages() {
        return Arrays.asList(cachedLogPackages);
    }    /**
     * notify application to dump its cached logs.
     */
    public static void sendDumpCachedLog(Context context, String packageName) {
        // setPackage restricts the broadcast to one package, so only that package's receivers get
        // it.
        Intent intent = new Intent("com.miui.core.intent.ACTION_DUMP_CACHED_LOG");
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
        Log.info("ModuleLogsHelper", "Notify package:" + packageName);
    }

    /**
     * notify application with customInfo
     */
    public static void sendCustomInfo(Context context, FeedbackReport report) {
        for (LogItem logItem : report.getLogItemList()) {
            // Only logType 9 items trigger a broadcast; each sends the feedback id, the report
            // description and the item's customInfo to the item's related package.
            if (logItem.logType == 9) {
                Intent intent = new Intent("com.miui.bugreport.intent.ACTION_CUSTOM_INFO");
                intent.setPackage(logItem.relativePackageName);
                intent.putExtra("feedbackId", report.getFeedbackId());
                intent.putExtra("content", report.getDescription());
                intent.putExtra("customInfo", logItem.customInfo);
                context.sendBroadcast(intent);
                Log.debug("ModuleLogsHelper", "Notify custom info:" + logItem.relativePackageName);
            }
        }
    }

    /**
     * generate Mtdoops log.
     */
    public static void generateMtdoopsLog() {
        try {
            // Setting ctl.start asks Android's init to start the named service; any exception is
            // logged and ignored.
            SystemProperties.setProperty("ctl.start", "mtdoopslog");
        } catch (Exception e) {
            Log.warning("ModuleLogsHelper", "exception when generateMtdoopsLog.", e);
        }
    }

    public static void addTraceLogs(FeedbackReport feedbackReport) {
        // Adds up to three trace files, those whose names sort last, through the report's own
        // method.
        feedbackReport.addLogFilesToMap(listRecentTraces());
    }

    // lists up to three trace files, sorted by name in descending order.
    private static List<File> listRecentTraces() {
        List<File> traceList = new ArrayList<>();
        File traceDir = new File("/data/local/traces/");
        // A missing or unlistable directory gives an empty list, never null.
        if (!traceDir.exists()) {
            return traceList;
        }
        File[] files = traceDir.listFiles();
        if (files == null) {
            return traceList;
        }
        // Arrays.asList wraps the array, so the sort below reorders the array in place.
        List<File> traceFiles = Arrays.asList(files);

        Collections.sort(traceFiles, new Comparator<File>() {
            @Override
            public int compare(File file, File newFile) {
                // The arguments are swapped to sort in descending order: names t1, t3, t2 come out
                // as t3, t2, t1.
                return newFile.getName().compareTo(file.getName());
            }
        });

        // The min covers directories with fewer than three files; the result is a view over the
        // sorted list.
        return traceFiles.subList(0, Math.min(3, traceFiles.size()));
    }

    public static void addTraceLogsToMap(Map<File, String> map) {
        // Same selection as addTraceLogs, written into a map the caller supplies, through
        // FeedbackReport's static helper.
        FeedbackReport.addLogFilesToMap(map, listRecentTraces());
    }

}
