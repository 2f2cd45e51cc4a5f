/*
 * Captures a device bugreport into a file and returns the final path. It restarts the dumpstate
 * service (dumpstatez on API 28 and up) through init control properties, connects to its reserved
 * local socket, and streams the output into the file. In the dumpstatez case the stream ends with
 * a zip name. An init service copies that zip into tmpDir and its path replaces the text file; if
 * this fails, a plain dumpstate read is done instead. Failures are written into the output file
 * and reported to stats.
 */
package com.miui.bugreport.util;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;
import com.xiaomi.miui.feedback.sdk.util.Closeables;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DumpLogUtil {

    private static final String TAG = "DumpLogUtil";
    /**
     * The socket read timeout and the limit for retrying "Try again" reads are both five minutes.
     */
    private static final int SOCKET_HARD_TIMEOUT_MILLIS = 5 * 60 * 1000;
    private static final int CONNECTION_RETRY_ITER = 20;
    private static final int SOCKET_RETRY_ITER = 3;
    private static final String BUGREPORT_SERVICE = "dumpstate";
    private static final String BUGREPORTZ_SERVICE = BUGREPORT_SERVICE + "z";
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Synchronized so that only one dump runs at a time, since each call restarts the same system
     * service. On any exception it returns the requested path, which may hold partial output or
     * error text.
     */
    public static synchronized String dumpBugreportLog(String dstLogFile) {
        Log.debug(TAG, "Starts to dump bugreport log to path=" + dstLogFile);
        try {
            return dumpToFile(dstLogFile);
        } catch (Exception e) {
            Log.warning(TAG, "Error occurs when dump Log", e);
            MiStatsSdkHelper.trackSubmitError("dump_log_error",
                    "Error occurs when dump Log." + e);
        }
        return dstLogFile;
    }

    public static boolean isZipFile(String filePath) {
        // Null or empty paths give false. Any other path is true only if it ends in ".zip".
        return !TextUtils.isEmpty(filePath) && filePath.endsWith(".zip");
    }

    /**
     * Publishes the zip name and destination through system properties, then starts the copy
     * service up to 10 times with a 5-second wait after each start. It gives up after about 50
     * seconds if the file never appears in tmpDir. An interrupt is logged and the loop keeps
     * going.
     */
    private static boolean copyBugreportToSdcard(String bugReport) {
        SystemProperties.setProperty("sys.miui.bugreport_file", bugReport);
        SystemProperties.setProperty("sys.miui.dest_path", PathUtil.tmpDir);
        for (int i = 0; i < 10; i++) {
            SystemProperties.setProperty("ctl.start", "copy_bugreport_file");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Log.warning(TAG, "copyFileToSdcard", e);
            }
            File file = new File(PathUtil.tmpDir + File.separator + bugReport);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    private static String dumpToFile(String filePath) throws IOException {
        String path = filePath;
        // The file is created first so the stream opens on an existing path. After a successful
        // dumpstatez copy, the returned path may point elsewhere.
        FileUtil.createFile(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            path = readDumpstate(out, path, supportsDumpstatez());
        } catch (IOException e) {
            String error = "\nError occurs when connecting socket.error=\n" + e.toString();
            // Connection and read errors are written into the dump file itself, so the resulting
            // file records why it is incomplete.
            out.write(error.getBytes());
            Log.warning(TAG, "Error occurs when connecting socket.", e);
        } finally {
            Closeables.close(out);
        }
        Log.debug(TAG, "Dump bugreport complete and path=" + path);
        return path;
    }

    private static LocalSocket connectToDumpstate(String filename) throws IOException {
        LocalSocket socket = new LocalSocket();
        // The RESERVED namespace targets the socket that init creates for the service.
        LocalSocketAddress localSocketAddress = new LocalSocketAddress(filename, LocalSocketAddress.Namespace.RESERVED);
        int iter;
        // Makes up to 20 attempts with a one-second pause after each failure, so a freshly
        // restarted service has about 20 seconds to open its socket. A success breaks out before
        // the pause.
        for (iter = 0; iter < CONNECTION_RETRY_ITER; iter++) {
            try {
                socket.connect(localSocketAddress);
                if (socket.isConnected()) {
                    break;
                }
            } catch (IOException e) {
                // The first few failures are expected while the service is starting, so only later
                // attempts are logged.
                if (iter > 3) {
                    Log.debug(TAG, "Failed to connect to dumpstate. iter=" + iter, e);
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e2) {
                throw new IOException("InterruptedException when connect to dumpstate.");
            }
        }
        socket.setSoTimeout(SOCKET_HARD_TIMEOUT_MILLIS);
        if (socket.isConnected()) {
            return socket;
        }
        Log.error(TAG, "Local socket not connected.");
        throw new IOException("Socket not connected.");
    }

    private static String extractBugreportName(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        // The greedy match runs from the first "bugreport-" to the last ".zip" in the text. The
        // whole match is used as the file name.
        Pattern pattern = Pattern.compile("bugreport-.*\\.zip");
        Matcher matcher = pattern.matcher(info);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    private static String readDumpstate(OutputStream out, String filePath, boolean dumpstatez) throws IOException {
        String path = filePath;
        byte[] buffer = new byte[BUFFER_SIZE];
        LocalSocket localSocket = null;
        InputStream is = null;
        int iter = 0;
        // Up to three attempts are made. The service is restarted on each attempt, and the bytes
        // from a failed attempt stay in the output followed by a marker line.
        while (iter < SOCKET_RETRY_ITER) {
            String serviceName = dumpstatez ? BUGREPORTZ_SERVICE : BUGREPORT_SERVICE;
            try {
                // The service is stopped before it is started so that each attempt gets a fresh
                // run rather than joining one already in progress.
                SystemProperties.setProperty("ctl.stop", serviceName);
                SystemProperties.setProperty("ctl.start", serviceName);
                // Both services are read through the socket named "dumpstate", whichever service
                // was started.
                localSocket = connectToDumpstate("dumpstate");
                is = localSocket.getInputStream();
                long lastDataTime = SystemClock.elapsedRealtime();
                while (true) {
                    int length;
                    try {
                        length = is.read(buffer);
                    } catch (IOException e) {
                        // Reads failing with "Try again" are retried until the hard timeout passes
                        if (!TextUtils.equals(e.getMessage(), "Try again")
                                || SystemClock.elapsedRealtime() - lastDataTime >= SOCKET_HARD_TIMEOUT_MILLIS) {
                            throw e;
                        }
                        continue;
                    }
                    // A return of -1 means the service closed the socket, which ends a normal
                    // dump.
                    if (length == -1) {
                        break;
                    }
                    out.write(buffer, 0, length);
                    // The timeout is measured from the last successful read, so a long dump that
                    // keeps sending data is never cut off.
                    lastDataTime = SystemClock.elapsedRealtime();
                }
                if (dumpstatez) {
                    // After the loop, the buffer still holds the bytes from the last read, and
                    // finishDump searches them for the zip name.
                    path = finishDump(out, path, new String(buffer));
                }
                Log.debug(TAG, "Reads end of " + serviceName);
                break;
            } catch (IOException e2) {
                // On the third failure (iter 2) the method gives up and throws, and dumpToFile
                // catches that. Earlier failures are logged and reported, then retried after a
                // one-second pause.
                if (iter == 2) {
                    Log.warning(TAG, "Error occurs when read from socket or write to file.");
                    MiStatsSdkHelper.trackSubmitError("dump_log_error",
                            "Error occurs when read from socket or write to file." + serviceName);
                    throw new IOException("Bugreport read terminated abnormally.");
                } else {
                    Log.warning(TAG, "Error occurs when read from socket or write to file，i = " + iter, e2);
                    out.write(("\nBugreport read terminated abnormally i = " + iter + "\n").getBytes());
                    MiStatsSdkHelper.trackSubmitError("dump_log_error",
                            "Error occurs when read from socket or write to file，i = " + iter + serviceName + e2);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e3) {
                        out.write("\nInterruptedException when sleep.\n".getBytes());
                    }
                }
                iter++;
            } finally {
                // The stream and socket are closed after every attempt, whether it succeeded or
                // failed, before any retry opens new ones.
                Closeables.close(is);
                Closeables.close(localSocket);
            }
        }
        
        return path;
    }

    private static String finishDump(OutputStream out, String filePath, String preBuffer) throws IOException {
        String newFilePath = filePath;
        String fileName = extractBugreportName(preBuffer);
        Log.debug(TAG, "Bugreport file name = " + fileName);
        // If no zip name was found or the copy timed out, the method falls back to a plain
        // dumpstate read into the same stream, appending after the dumpstatez output.
        if (TextUtils.isEmpty(fileName) || !copyBugreportToSdcard(fileName)) {
            Log.warning(TAG, "Failed to dump log with new protocol.");
            newFilePath = readDumpstate(out, filePath, false);
        } else {
            // On success the text file is deleted, and the copied zip in tmpDir becomes the
            // returned path.
            FileUtil.deleteFile(filePath);
            newFilePath = PathUtil.tmpDir + File.separator + fileName;
        }

        return newFilePath;
    }

    public static boolean supportsDumpstatez() {
        // Returns true on API 28 and above, and only then is the zip-producing dumpstatez service
        // used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
