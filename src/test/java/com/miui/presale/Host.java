/*
 * Static helpers shared by the presale and modem log tests. One lets the app finish starting and
 * discards the service starts it queued. The other shortens dumpstate retry waits on a given
 * thread.
 */
package com.miui.presale;

import android.app.Application;

import com.miui.bugreport.service.Services;
import com.miui.bugreport.ui.AppScreens;
import com.miui.bugreport.util.DumpLogUtil;

/** The phone around the presale and modem-log jobs. */
public final class Host {
    private Host() {
    }

    /**
     * Lets the app's deferred start run: it makes the app's folders and starts its feedback sync,
     * which is taken off the started services (not run) so the jobs' own starts come next.
     */
    public static void startApp(Application app) throws Exception {
        AppScreens.settle();
        // Each call removes one queued service start; the loop ends once the queue is empty.
        while (Services.next(app) != null) {
            continue;
        }
    }

    /**
     * dumpstate refuses this app: DumpLogUtil retries its socket for about 60 s before it writes
     * the error into the dump. Called while thread may be dumping, this cuts short the wait
     * between retries it is in, so the dump fails at once with the same outcome.
     */
    public static void cutDumpstateRetryWait(Thread thread) {
        StackTraceElement[] stack = thread.getStackTrace();
        // Only a thread whose top frame is a sleep is touched; an empty stack means the thread has
        // not started or has already ended.
        if (stack.length == 0 || !stack[0].getMethodName().startsWith("sleep")) {
            return;
        }
        for (StackTraceElement frame : stack) {
            // The interrupt is sent only when DumpLogUtil is on the stack, so sleeps elsewhere,
            // such as the tests' own polling, are left alone.
            if (DumpLogUtil.class.getName().equals(frame.getClassName())) {
                thread.interrupt();
                return;
            }
        }
    }
}
