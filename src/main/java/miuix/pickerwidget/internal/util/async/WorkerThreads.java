package miuix.pickerwidget.internal.util.async;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.ArrayMap;

import java.util.Map;

/**
 * Class that manages several worker threads.
 */
public class WorkerThreads {

    /**
     * One entry per name; refCount counts acquire calls not yet matched by release.
     */
    private static final Map<String, ThreadWrapper> threads = new ArrayMap<>();

    private WorkerThreads() {
    }

    /**
     * Retrieves the Looper of a background thread with the specified name.
     */
    public static synchronized Looper acquire(String name) {
        ThreadWrapper thread = threads.get(name);
        if (thread == null) {
            thread = new ThreadWrapper(name);
            threads.put(name, thread);
        } else {
            // Every acquire must be paired with exactly one release, or the thread never quits.
            thread.refCount++;
        }
        // getLooper waits until the new thread has prepared its Looper.
        return thread.thread.getLooper();
    }

    /**
     * Called to release the resources held by the HandlerThread with
     * the specified name.
     */
    public static synchronized void release(String name) {
        ThreadWrapper thread = threads.get(name);
        if (thread != null) {
            // The thread quits only on the last release; releasing an unknown name does nothing.
            if (--thread.refCount == 0) {
                threads.remove(name);
                thread.thread.quitSafely();
            }
        }
    }

    private static class ThreadWrapper {

        final HandlerThread thread;
        int refCount;

        ThreadWrapper(String threadName) {
            refCount = 1;
            thread = new HandlerThread(threadName);
            thread.start();
        }
    }
}
