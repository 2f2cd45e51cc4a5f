/*
 * Runs a system trace for camera issues from "start" and "stop" commands. Start and dump each run
 * on AndroidUtil.backgroundExecutor, and their outcomes are recorded in static flags. stopTrace
 * ends tracing only after a dump has succeeded, so a dump must come first.
 */
package com.xiaomi.miui.feedback.ui.util;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.trace.TraceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatchCameraTrace {
    private static final String TAG = "BugReport-CatchCameraTrace";
    private static boolean traceStarted = false;
    private static boolean traceDumped = false;
    /**
     * Fixed list of trace categories, copied into a new ArrayList for each start.
     */
    private static final List<String> TRACE_CATEGORIES = Arrays.asList("am", "binder_driver",
        "camera", "dalvik", "freq", "gfx", "hal", "idle", "input", "memory", "memreclaim",
        "res", "sched", "view", "webview", "wm");

    private CatchCameraTrace() {
    }

    public static void stopTrace() {
        // traceDumped is written on the background thread, so this sees true only after a dump
        // task has finished successfully.
        if (traceDumped) {
            TraceUtils.stopTracing();
        }
    }

    public static void handleCommand(String command) {
        Log.debug(TAG, "doCatchCameraLog");
        // Any other command string is logged and ignored; a null command throws
        // NullPointerException.
        if (command.equals("start")) {
            startTrace();
        } else if (command.equals("stop")) {
            dumpTrace();
        }
    }

    public static void startTrace() {
        Log.debug(TAG, "traceStart");
        AndroidUtil.backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                traceStarted = TraceUtils.startTracing(new ArrayList<String>(TRACE_CATEGORIES),
                    8192, true, false, 200, 1440);
                if (!traceStarted) {
                    Log.warning(TAG, "start trace failed");
                }
            }
        });
    }

    public static void dumpTrace() {
        Log.debug(TAG, "traceDump");
        AndroidUtil.backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                File traceFile =
                    TraceUtils.createTraceFile(TraceUtils.getTraceFileName(""));
                traceDumped = TraceUtils.dumpTrace(traceFile);
                if (!traceDumped) {
                    // A failed dump deletes the new file so that no empty or partial trace is left
                    // behind.
                    traceFile.delete();
                    Log.warning(TAG, "dump trace failed");
                }
            }
        });
    }
}
