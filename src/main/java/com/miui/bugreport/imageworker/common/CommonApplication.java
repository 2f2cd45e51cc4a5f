/*
 * Holds process-wide setup for the image worker: init hands the application to GlobalData, and
 * getExecutor maps a task type to the thread pool that tasks of that type run on.
 */
package com.miui.bugreport.imageworker.common;

import android.app.Application;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Set-up of the image worker for the application: the global display data and the executors its
 * AsyncTasks run on, chosen by task type.
 */
public class CommonApplication {
    /**
     * Task type of the bitmap loading tasks (ImageWorker).
     */
    public static final int EXECUTOR_TYPE_IMAGE = 1;

    /**
     * At most two threads, so no more than two images load at once; the pool is shared by the
     * whole process and nothing here shuts it down.
     */
    private static final Executor imageExecutor = Executors.newFixedThreadPool(2);

    /**
     * Must run once, before any image is loaded: GlobalData holds the context and the thumbnail size.
     */
    public static void init(Application application) {
        GlobalData.init(application);
    }

    /**
     * The executor for the task type, or null for a type that has none (the task then runs on
     * AsyncTask's default serial executor).
     */
    public static Executor getExecutor(int type) {
        return type == EXECUTOR_TYPE_IMAGE ? imageExecutor : null;
    }
}
