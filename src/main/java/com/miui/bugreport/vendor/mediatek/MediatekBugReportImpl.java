/*
 * Drives a vendor log daemon by writing short commands into a FIFO through a shell, then reports
 * fixed log directories to the listener. dump() sends the dump command and, after a fixed wait,
 * hands back paths chosen by API level; stop() sends the stop command and drops the listener.
 */
package com.miui.bugreport.vendor.mediatek;

import android.os.Build;

import com.miui.bugreport.vendor.IVendorBugReport;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.IOException;

public class MediatekBugReportImpl implements IVendorBugReport {
    private DumpListener listener;

    public MediatekBugReportImpl(DumpListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        execCommand("echo ds,1 > data/connsyslog/connsyslog_serv_fifo");
        listener = null;
    }

    @Override
    public void dump() {
        // execCommand reports true once the shell process starts, not when the write completes, so
        // the 5000 ms pause is the only wait before paths are reported.
        if (execCommand("echo dp,1 > data/connsyslog/connsyslog_serv_fifo")) {
            pause(1000 * 5);
            // For example, SDK 29 yields two paths, while SDK 30 or later adds data/debuglogger/
            // for three.
            if (Build.VERSION.SDK_INT <= 28) {
                listener.onDumpSucceeded("sdcard/mtklog/", "data/connsyslog/bootupLog/");
            } else if (Build.VERSION.SDK_INT <= 29) {
                listener.onDumpSucceeded("sdcard/debuglogger/", "data/connsyslog/bootupLog/");
            } else {
                listener.onDumpSucceeded("sdcard/debuglogger/", "data/debuglogger/", "data/connsyslog/bootupLog/");
            }
        } else {
            listener.onDumpFailed();
        }
    }

    private boolean execCommand(String cmd) {
        Log.debug("IVendorBugReport", "execCommand:" + cmd);
        boolean ret = false;
        Runtime runtime = Runtime.getRuntime();
        if (runtime != null) {
            try {
                runtime.exec(new String[]{"sh", "-c", cmd});
                ret = true;
            } catch (IOException e) {
            }
        }
        return ret;
    }

    private void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
