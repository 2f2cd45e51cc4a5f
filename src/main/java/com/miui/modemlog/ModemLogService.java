/*
 * Runs a modem log capture followed by a bug report dump, and packs both into a zip under
 * PathUtil.diagLogDir. A "ModemLogGenerator" intent records which folders already exist, then
 * starts capture by setting a system property and starting diag_mdlog_start. A second manual
 * request, the notification's pause button, or a 180 s timer in auto mode stops capture, diffs the
 * folder listing to find the capture folder, and starts DumpBugreportThread. That thread moves the
 * bug report into the capture folder, zips the folder and posts message 14, whose handling returns
 * the shared state to idle.
 */
package com.miui.modemlog;

import android.accounts.Account;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.miui.bugreport.util.DumpLogUtil;
import com.miui.bugreport.util.NotificationHelper;
import com.miui.bugreport.util.Utils;
import com.miui.presale.R;
import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ModemLogService extends IntentService
{
  private static final String TAG = ModemLogService.class.getSimpleName();
  /**
   * Folder names in diagLogDir taken just before capture starts and again when it is stopped;
   * their difference names the new capture folder.
   */
  private static HashSet<String> logsBeforeDump = new HashSet();
  private static HashSet<String> logsAfterDump = new HashSet();
  private Context context;
  private String bugreportPath;
  /**
   * workMode and state are static, so a request handled by a later instance of this IntentService
   * still sees the run in progress; state moves IDLE to DUMPING_MODEM_LOG to DUMPING_BUGREPORT and
   * back to IDLE.
   */
  private static EnumWorkMode workMode;
  private static EnumServiceStates state = EnumServiceStates.IDLE_STATE;
  /**
   * Capture folder name found by findNewLogFolder, or null when none appeared; the dump thread and
   * the finish notification read it later.
   */
  private String logFolderName;
  /**
   * Runs the auto-mode stop on its own thread once the delay has passed.
   */
  private Timer timer = new Timer();

  /**
   * Built during construction on the main thread, so messages posted from the intent worker, the
   * timer and the dump thread are all handled on the main looper. Code 11 only toasts, 12 and 13
   * refresh the notification, and 14 also resets state.
   */
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 11:
        Toast.makeText(ModemLogService.this, R.string.modem_tool_log_dumping_title, 1).show();
        break;
      case 12:
        String titleMessage = ModemLogService.this.getString(R.string.modem_tool_log_dumping_title);
        String contentMessage = ModemLogService.this.getString(R.string.modem_tool_log_dumping_desc);
        String toastText = titleMessage + ", " + contentMessage;
        ModemLogService.this.updateNotification(12, titleMessage, contentMessage);
        Toast.makeText(ModemLogService.this, toastText, 1).show();
        break;
      case 13:
        String titleMessage_bugreport = ModemLogService.this.getString(R.string.bugreport_tool_log_dumping_title);
        String contentMessage_bugreport = ModemLogService.this.getString(R.string.bugreport_tool_log_dumping_desc);
        String toastText_bugreport = titleMessage_bugreport + ", " + contentMessage_bugreport;
        ModemLogService.this.updateNotification(13, titleMessage_bugreport, contentMessage_bugreport);
        Toast.makeText(ModemLogService.this, toastText_bugreport, 1).show();
        break;
      case 14:
        String title = ModemLogService.this.getString(R.string.modem_tool_log_finish_title);
        String content = ModemLogService.this.getString(R.string.modem_tool_log_finish_desc, new Object[] { ModemLogService.this.logFolderName }) + ".zip";
        String text = title + ", " + content;
        ModemLogService.this.updateNotification(14, title, content);
        // This is the only place state returns to idle, so a run counts as busy until the dump
        // thread's message 14 is handled.
        ModemLogService.this.setState(EnumServiceStates.IDLE_STATE);
        Toast.makeText(ModemLogService.this, text, 1).show();
      }
    }
  };

  public ModemLogService()
  {
    super(TAG);
  }

  public boolean isIdle() {
    return state == EnumServiceStates.IDLE_STATE;
  }

  public boolean isDumpingBugreport() {
    return state == EnumServiceStates.DUMPING_BUGREPORT;
  }

  public boolean isDumpingModemLog() {
    return state == EnumServiceStates.DUMPING_MODEM_LOG;
  }

  /**
   * Yields prefix-MMdd-HHmmss in local time with no year, so two runs in the same second get the
   * same name.
   */
  private String withTimestamp(String prefix) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd-HHmmss");
    Calendar calendar = Calendar.getInstance();
    String timestamp = simpleDateFormat.format(calendar.getTime());
    return prefix + "-" + timestamp;
  }

  private EnumWorkMode getWorkMode() {
    return workMode;
  }

  private void setWorkMode(EnumWorkMode workMode) {
    ModemLogService.workMode = workMode;
  }

  private EnumServiceStates getState() {
    return state;
  }

  private void setState(EnumServiceStates newState) {
    state = newState;
  }

  private void listLogFolders(HashSet<String> logSet)
  {
    // Clearing first makes each call a fresh snapshot; a missing or unreadable directory leaves
    // the set empty, so every later folder would count as new.
    logSet.clear();
    String[] logFolders = new File(PathUtil.diagLogDir).list();
    if (logFolders != null)
      for (int i = 0; i < logFolders.length; i++)
        logSet.add(logFolders[i]);
  }

  /**
   * Returns the first name in logsAfterDump that is absent from logsBeforeDump, skipping
   * diag_mdlog_pid, or null if there is none. For example, before {a} and after {a, b,
   * diag_mdlog_pid} gives b. With several new names, the pick follows HashSet iteration order.
   */
  private String findNewLogFolder()
  {
    String newFolderName = null;
    for (String folder : logsAfterDump) {
      if (!logsBeforeDump.contains(folder) && (!folder.equals("diag_mdlog_pid"))) {
        newFolderName = folder;
        break;
      }
    }
    Log.debug(TAG, "getNewLogFolder = " + newFolderName);
    return newFolderName;
  }

  public void startModemLog()
  {
    Log.info(TAG, "startModemLog log");
    setState(EnumServiceStates.DUMPING_MODEM_LOG);
    // The snapshot is taken before the logger starts, so the folder the logger creates is missing
    // from logsBeforeDump and shows up in the diff.
    listLogFolders(logsBeforeDump);

    SystemProperties.setProperty("debug.offline_log.enable", "true");
    com.miui.bugreport.reflect.android.os.SystemService.start("diag_mdlog_start");

    // Manual runs get the notification with a pause button (12); auto runs only get a toast (11).
    if (getWorkMode() == EnumWorkMode.LOG_MODE_MANUAL)
      handler.obtainMessage(12).sendToTarget();
    else
      handler.obtainMessage(11).sendToTarget();
  }

  /**
   * Leaves state unchanged; startBugReport moves it to DUMPING_BUGREPORT, and the folder lookup
   * finishes before the dump thread reads logFolderName.
   */
  public void stopModemLog()
  {
    Log.info(TAG, "stopModemLog log");
    listLogFolders(logsAfterDump);

    SystemProperties.setProperty("debug.offline_log.enable", "false");
    com.miui.bugreport.reflect.android.os.SystemService.start("diag_mdlog_stop");
    logFolderName = findNewLogFolder();
    startBugReport();
  }

  public void startBugReport()
  {
    Log.info(TAG, "startBugReport log");
    setState(EnumServiceStates.DUMPING_BUGREPORT);
    if (getWorkMode() == EnumWorkMode.LOG_MODE_MANUAL)
      handler.obtainMessage(13).sendToTarget();

    // Returns at once; the thread reports completion only through message 14.
    new DumpBugreportThread().start();
  }

  /**
   * step selects the variant: 12 adds a pause button that sends service.toggle.notification back
   * to this service, and 13 hides it. 14 hides it too, opens diagLogDir on tap when an opener
   * intent exists, and cancels on tap. Every step posts under id 12, so each replaces the previous
   * one.
   */
  void updateNotification(int step, String title, String content) {
    Notification.Builder notifyBuilder = new Notification.Builder(this);
    RemoteViews notificationContent = new RemoteViews(getPackageName(), R.layout.status_bar);
    Intent openDirectoryIntent = null;
    switch (step) {
    case 12:
      notificationContent.setImageViewResource(R.id.pause, R.drawable.pause_selector);
      notificationContent.setOnClickPendingIntent(R.id.selector, buildActionIntent("service.toggle.notification"));
      notificationContent.setViewVisibility(R.id.pause, View.VISIBLE);
      break;
    case 13:
      notificationContent.setViewVisibility(R.id.pause, View.GONE);
      break;
    case 14:
      openDirectoryIntent = Utils.buildOpenDirectoryIntent(this, PathUtil.diagLogDir);
      notifyBuilder.setContentIntent(openDirectoryIntent == null ? null : PendingIntent.getActivity(this, 0, openDirectoryIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      notifyBuilder.setAutoCancel(true);
      notificationContent.setViewVisibility(R.id.pause, View.INVISIBLE);
      break;
    }

    notificationContent.setTextViewText(R.id.primary_text, title);
    notificationContent.setTextViewText(R.id.secondary_text, content);
    notificationContent.setImageViewResource(android.R.id.icon, R.drawable.notify_icon);

    notifyBuilder.setTicker(title);
    notifyBuilder.setSmallIcon(R.drawable.notify_icon);
    notifyBuilder.setContent(notificationContent);
    // Ongoing only while capturing. At step 14 the handler still sees DUMPING_BUGREPORT here
    // because it resets state afterwards, so the final notification can be dismissed.
    notifyBuilder.setOngoing(isDumpingModemLog());
    notifyBuilder.getNotification();
    NotificationHelper.setBuilderChannelId(notifyBuilder);
    Notification notification = notifyBuilder.build();
    showNotification(12, notification);
    Log.debug(TAG, "update notification: stage=" + step + ", title=" + title);
  }

  /**
   * Each non-directory gets one media-scanner broadcast. Directories are walked by scanDirectory,
   * which calls back here for files, so the whole tree is covered; a null path does nothing.
   */
  public void scanMedia(Context context, String path) {

        if (path == null) return;
        File file = new File(path);
        if (!file.isDirectory()) {
            Intent intentBroadcastScan = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intentBroadcastScan.setData(Uri.fromFile(file));
            context.sendBroadcast(intentBroadcastScan);
        } else {
            scanDirectory(context, path);
        }
    }

    private void scanDirectory(Context context, String path) {
        File[] fileList = new File(path).listFiles();
        // listFiles returns null for a missing or unreadable path, so such directories are
        // skipped.
        if (fileList == null) {
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            final File file = fileList[i];
            if (file.isFile()) {
                scanMedia(context, file.getAbsolutePath());
            } else {
                scanDirectory(context, file.getAbsolutePath());
            }
        }
    }

  /**
   * Targets this service with the given action, request code 0 and no flags.
   */
  private PendingIntent buildActionIntent(String action)
  {
    Intent intent = new Intent(this, ModemLogService.class);
    intent.setAction(action);
    return PendingIntent.getService(this, 0, intent, 0);
  }

  /**
   * Writes the top-level entries of sourceDir, by file name only, into targetDir/zipFile at level
   * 9. It returns false without writing when sourceDir is missing or empty, and logs I/O errors
   * and rethrows them as RuntimeException; a subdirectory inside sourceDir makes FileInputStream
   * fail and the call throws. For example, a capture folder holding bugreport-MMdd-HHmmss.zip
   * becomes diagLogDir/<folder>.zip, the sibling name LogZipService.hasZip looks for.
   */
  private boolean zipFiles(String sourceDir, String targetDir, String zipFile)
  {
    ZipOutputStream zipOutputStream = null;
    BufferedInputStream bufferedInputStream = null;
    File zipFileFullName = null;
    File sourceFile = null;
    try {
      zipFileFullName = new File(targetDir + File.separator + zipFile);
      Log.info(TAG, "fileToZip, sourceDir = " + sourceDir + ", targetDir = " + targetDir);
      Log.info(TAG, "fileToZip, zipFileFullName = " + zipFileFullName);
      sourceFile = new File(sourceDir);
      if (sourceFile.exists() == false) {
        Log.error(TAG, sourceDir + "does not exist");
        return false;
      }
      File[] sourceFiles = sourceFile.listFiles();
      if ((null == sourceFiles) || (sourceFiles.length < 1)) {
        Log.error(TAG, sourceDir + "is empty");
        return false;
      }
      File targetDir_Object = new File(targetDir);
      if (!targetDir_Object.exists()) targetDir_Object.mkdirs();
      zipFileFullName.createNewFile();

      zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileFullName)));
      zipOutputStream.setMethod(8);
      zipOutputStream.setLevel(9);

      byte[] buffer = new byte[10240];
      int byteCount;
      for (int i = 0; i < sourceFiles.length; i++)
      {
        ZipEntry zipEntry = new ZipEntry(sourceFiles[i].getName());
        zipOutputStream.putNextEntry(zipEntry);
        // Each input stream is closed after its entry, and the finally block closes one still open
        // if a read fails.
        bufferedInputStream = new BufferedInputStream(new FileInputStream(sourceFiles[i]), 10240);

        while ((byteCount = bufferedInputStream.read(buffer, 0, 10240)) != -1)
          zipOutputStream.write(buffer, 0, byteCount);
        bufferedInputStream.close();
      }
    } catch (Exception e) {
      Log.error(TAG, "Exception when fileToZip ", e);
      throw new RuntimeException(e);
    } finally {
      try {
        if (bufferedInputStream != null)
          bufferedInputStream.close();
        if (zipOutputStream != null)
          zipOutputStream.close();
      }
      catch (IOException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }

    return true;
  }

  public void onCreate()
  {
    super.onCreate();
    // Kept for the dump thread, which uses it for the cache directory, account lookup and media
    // scanning.
    this.context = this;
  }

  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      Log.error(TAG, "Unexpected null intent error");
      return;
    }

    String action = intent.getAction();
    Log.info(TAG, "onHandleIntent, action = " + action + ", status = " + getState());

    // Only the mode extras 995 and 66336 act; other modes and other actions are ignored.
    if ("ModemLogGenerator".equals(action)) {
      String mode = intent.getStringExtra("ModemLogMode");
      if ("995".equals(mode)) {
        handleModemLogManual();
      } else if ("66336".equals(mode)) {
        handleModemLogAuto();
      }
    } else if ("service.toggle.notification".equals(action)) {
      handleToggleNotification();
    }
  }

  private void handleModemLogManual() {
    // Accepted when idle or already in manual mode: the first request starts capture, the next
    // stops it and starts the bug report, and one arriving during the dump only shows a toast. A
    // request while an auto run is busy is just logged.
    if ((isIdle()) || (getWorkMode() == EnumWorkMode.LOG_MODE_MANUAL)) {
      Log.info(TAG, "handleModemLogManual, status = " + getState());
      if (isIdle()) {
        setWorkMode(EnumWorkMode.LOG_MODE_MANUAL);
        startModemLog();
      } else if (isDumpingModemLog()) {
        stopModemLog();
      } else if (isDumpingBugreport()) {
        handler.obtainMessage(11).sendToTarget();
      }
    }
    else Log.debug(TAG, "We are not in manual mode, should not receive this reqeust");
  }

  private void handleModemLogAuto() {
    if ((isIdle()) || (getWorkMode() == EnumWorkMode.LOG_MODE_AUTO)) {
      Log.info(TAG, "handleModemLogAuto, status = " + getState());
      if (isIdle()) {
        setWorkMode(EnumWorkMode.LOG_MODE_AUTO);
        startModemLog();

        // In milliseconds, so capture stops 180 s later on the timer thread without a second
        // request.
        int delay = 180000;
        this.timer.schedule(new TimerTask()
        {
          public void run() {
            ModemLogService.this.stopModemLog();
          }
        }
        , delay);
      }
      else {
        // A busy auto run ignores repeat requests apart from a toast.
        Log.debug(TAG, "We are still working, ignore new requests!");
        handler.obtainMessage(11).sendToTarget();
      }
    }
    else Log.debug(TAG, "We are not in auto mode, should not receive this reqeust");
  }

  /**
   * Reached from the pause button added at step 12; it acts only during a manual run, stopping
   * capture or, once the dump is running, showing a toast.
   */
  private void handleToggleNotification() {
    if ((!isIdle()) && (getWorkMode() == EnumWorkMode.LOG_MODE_MANUAL)) {
      Log.info(TAG, "handleToggleNotificationIntent, status = " + getState());
      if (isIdle()) {
        Log.debug(TAG, "Not expectiong this intent in idle state, ignore");
      } else if (isDumpingModemLog()) {
        stopModemLog();
      } else if (isDumpingBugreport()) {
        handler.obtainMessage(11).sendToTarget();
      }
    }
    else Log.debug(TAG, "We are not in manual mode, should not receive this reqeust");
  }

  private void showNotification(int notificationId, Notification notification)
  {
    NotificationManager notificationManager = (NotificationManager)getSystemService("notification");
    NotificationHelper.getMiuiNotification(notification).setMessageCount(0);
    notificationManager.notify(notificationId, notification);
  }

  /**
   * Manual runs stop on a second request or the pause button; auto runs stop on the timer.
   */
  private static enum EnumWorkMode
  {
    LOG_MODE_MANUAL, 
    LOG_MODE_AUTO;
  }

  private static enum EnumServiceStates
  {
    IDLE_STATE, 
    DUMPING_MODEM_LOG, 
    DUMPING_BUGREPORT;
  }

  private class DumpBugreportThread extends Thread
  {
    private DumpBugreportThread()
    {
    }

    /**
     * Catching RuntimeException, including the errors zipFiles rethrows, lets message 14 still be
     * sent, so state returns to idle after a failed dump.
     */
    public void run() {
      String bugreportName = withTimestamp("bugreport") + ".zip";

      try {
        dumpBugreport(bugreportName);
      } catch (RuntimeException e) {
        Log.error(TAG, "dumpBugreport failed", e);
      }
      handler.obtainMessage(14).sendToTarget();
      // bugreportPath is set only on the plain-log route. On the zip route it keeps its earlier
      // value, which is null on a fresh instance, and scanMedia does nothing for null.
      scanMedia(context, bugreportPath);
    }

    /**
     * DumpLogUtil is asked to write to tmpDir/<name>.tmp and returns the file it actually
     * produced. A zip result is moved straight into diagLogDir/<logFolderName>; any other result
     * is treated as a text log, then masked, zipped and moved there. Either way the capture folder
     * is zipped afterwards, and a failed move returns before that step.
     */
    private void dumpBugreport(String bugreportName) {
      String tmpDir = PathUtil.tmpDir;
      FileUtil.createDirectories(tmpDir);
      Log.info(TAG, "dumpBugreport " + tmpDir);
      String srcPath = tmpDir + File.separator + bugreportName + ".tmp";

      String bugreportPathResult = DumpLogUtil.dumpBugreportLog(srcPath);

      String destDir = PathUtil.diagLogDir + File.separator + logFolderName;
      if (DumpLogUtil.isZipFile(bugreportPathResult)) {
        Uri uri = FileUtil.moveFileByPath(bugreportPathResult, destDir + File.separator + bugreportName);
        if (uri == null) {
          Log.error(TAG, "Failed to move bugreport file.");
          return;
        }
        zipFiles(destDir, PathUtil.diagLogDir, logFolderName + ".zip");
        return;
      } else {
        File tempBugreport = new File(bugreportPathResult);

        String localPath = PathUtil.diagLogDir + File.separator + "bugreport_" + System.currentTimeMillis() + ".log";
        Uri uri = FileUtil.moveFileByPath(bugreportPathResult, localPath);
        if (uri == null) {
          Log.error(TAG, "Failed to move bugreport file from temporary directory to local cache directory");
        }
        else {
          File tempFile = new File(localPath);
          if (tempFile.exists()) {
            String workDir = context.getCacheDir().getPath() + File.separator + bugreportName;
            Log.debug(TAG, "dumpBugreport: create zip file=" + workDir);
            String tempBugreportPath = localPath;
            File zipBugreport = new File(workDir);

            Account[] accounts = MiAccountManager.get(context).getAccounts();
            try {
              ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipBugreport));
              BufferedReader reader = null;
              try {
                // The single inner entry is named bugreport_<epoch ms>.log, independent of the
                // outer zip name.
                zipOutputStream.putNextEntry(new ZipEntry("bugreport_" + System.currentTimeMillis() + ".log"));
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(tempBugreportPath)));
                String line;
                while ((line = reader.readLine()) != null) {
                  // Every account name is replaced in each line; for example, with account acct1
                  // the line id=acct1 becomes id=******.
                  for (Account account : accounts) {
                    line = line.replace(account.name, "******");
                  }
                  // readLine strips line terminators, so each line gets \n back and CRLF endings
                  // come out as LF; getBytes uses the platform default charset.
                  line = line + "\n";
                  byte[] lineBytes = line.getBytes();
                  zipOutputStream.write(lineBytes, 0, lineBytes.length);
                }
              }
              catch (IOException e) {
                Log.error(ModemLogService.TAG, "IOException", e);
              }
              finally {
                if (reader != null) {
                  reader.close();
                }
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
              }
              zipOutputStream.close();
            }
            catch (FileNotFoundException e) {
              Log.error(ModemLogService.TAG, "FileNotFoundException", e);
              return;
            }
            catch (IOException e) {
              Log.error(ModemLogService.TAG, "IOException", e);
            }
            finally {
              Log.info(ModemLogService.TAG, "Generating bugreport zip file : finished ");
              tempFile.delete();
            }
            // The zip is built in the cache directory and then moved into the capture folder under
            // the outer bug report name.
            uri = FileUtil.moveFileToDir(zipBugreport, destDir, bugreportName);
            if (uri == null) {
              Log.error(TAG, "Failed to move bugreport zip file.");
              return;
            }
            Log.info(TAG, "Bugreport complete, file: " + uri.getPath());
            bugreportPath = uri.getPath();
          } else {
            Log.error(TAG, "Can not find temporary bugreport file under local cache directory!");
            return;
          }
          zipFiles(destDir, PathUtil.diagLogDir, logFolderName + ".zip");
          return;
        }
      }
    }
  }
}
