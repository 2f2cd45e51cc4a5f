/*
 * Builds atrace command lines and runs each one as a child process, returning true only when the
 * process exits with 0. A trace is meant to go startTracing, then any number of dumpTrace calls
 * into files from getTraceFileName and createTraceFile, then stopTracing. No state is kept between
 * calls, so that order is left to the caller. Every failure, whether a refused option, an I/O
 * error, an interrupt or a non-zero exit, is logged and comes back as false rather than thrown.
 */
package com.xiaomi.miui.feedback.ui.util.trace;

import android.os.Build;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drives the platform's atrace tool. atrace needs the shell or system uid; for any other app the
 * command cannot run and the calls return false.
 */
public class TraceUtils {
    private static final String TAG = "TraceUtils";
    /**
     * Ends in a slash but is only passed as a parent to new File(parent, child), so the slash has
     * no effect on the path.
     */
    public static final String TRACE_DIRECTORY = "/data/local/traces/";

    /**
     * Starts an asynchronous trace of the given categories into a ring buffer of bufferSizeKb per
     * CPU. allApps also traces every app's own trace points. atrace's async mode only keeps a ring
     * buffer, so a long trace (written to disk as it goes, up to maxLongTraceSizeMb or
     * maxLongTraceDurationMinutes) is refused.
     */
    public static boolean startTracing(List<String> categories, int bufferSizeKb, boolean allApps,
            boolean longTrace, int maxLongTraceSizeMb, int maxLongTraceDurationMinutes) {
        // Refused before any process starts; the size and duration limits are only used in the log
        // line.
        if (longTrace) {
            Log.warning(TAG, "Long trace not supported, max " + maxLongTraceSizeMb + " MB / "
                    + maxLongTraceDurationMinutes + " min");
            return false;
        }
        List<String> command = new ArrayList<>();
        command.add("atrace");
        command.add("--async_start");
        command.add("-c");
        command.add("-b");
        command.add(String.valueOf(bufferSizeKb));
        if (allApps) {
            command.add("-a");
            command.add("*");
        }
        // Categories go last, after every option; an empty list still runs atrace, with no
        // category named.
        command.addAll(categories);
        return run(command);
    }

    public static boolean stopTracing() {
        List<String> command = new ArrayList<>();
        command.add("atrace");
        command.add("--async_stop");
        return run(command);
    }

    /**
     * Writes the buffered trace, compressed, into outFile while tracing goes on.
     */
    public static boolean dumpTrace(File outFile) {
        List<String> command = new ArrayList<>();
        command.add("atrace");
        command.add("--async_dump");
        command.add("-z");
        command.add("-o");
        command.add(outFile.getPath());
        return run(command);
    }

    /**
     * For example "trace_cepheus_20240517_140312.ctrace" with an empty suffix.
     */
    public static String getTraceFileName(String suffix) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the stamp is always
        // eight date digits, an underscore and six time digits.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "trace_" + Build.DEVICE + "_" + time + suffix + ".ctrace";
    }

    /**
     * The file in TRACE_DIRECTORY, made world-readable so the report can pick it up. It is
     * returned even when it could not be created; dumpTrace then fails on it.
     */
    public static File createTraceFile(String fileName) {
        File file = new File(TRACE_DIRECTORY, fileName);
        try {
            // Permissions change only when this call created the file; a file that already existed
            // keeps its own mode bits.
            if (file.createNewFile()) {
                file.setReadable(true, false);
            }
        } catch (IOException | SecurityException e) {
            Log.warning(TAG, "Cannot create " + file, e);
        }
        return file;
    }

    private static boolean run(List<String> command) {
        try {
            // Merging stderr into stdout means the single drain below empties both pipes.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Drained so a chatty command cannot block on a full pipe.
            try (InputStream output = process.getInputStream()) {
                while (output.read() != -1) {
                    // discarded
                }
            }
            // Waits only after the output is fully read, so the child is never blocked writing
            // while this thread waits.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                Log.warning(TAG, command + " exited with " + exitCode);
            }
            return exitCode == 0;
        } catch (IOException e) {
            Log.warning(TAG, "Cannot run " + command, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, then falls through to return false.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
