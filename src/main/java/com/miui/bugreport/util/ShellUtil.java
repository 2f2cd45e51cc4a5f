/*
 * Runs one shell command to completion and reports its exit code, logging before and after.
 */
package com.miui.bugreport.util;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command line through "sh -c", so pipes, redirects and wildcards work, and waits for it.
 */
public class ShellUtil {
    private static final String TAG = "ShellUtil";

    /**
     * Returns the exit code, or -1 when the command could not be run or the wait was interrupted.
     * The output (stderr merged into stdout) is read and dropped so the command never blocks on a
     * full pipe.
     */
    public static int execCommand(String command) {
        Log.debug(TAG, "exec: " + command);
        try {
            // Merging stderr into stdout leaves a single pipe to drain, so the loop below cannot
            // stall while the other pipe fills.
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // drop the output
                }
            }
            // waitFor comes only after the output reached end of stream, which happens once the
            // command and anything holding its output have exited.
            int exitCode = process.waitFor();
            Log.debug(TAG, "exit code " + exitCode + " for: " + command);
            return exitCode;
        } catch (IOException e) {
            Log.warning(TAG, "Failed to run: " + command, e);
        } catch (InterruptedException e) {
            Log.warning(TAG, "Interrupted while running: " + command, e);
            // Restores the interrupt flag cleared by the catch, so callers up the stack still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
        return -1;
    }
}
