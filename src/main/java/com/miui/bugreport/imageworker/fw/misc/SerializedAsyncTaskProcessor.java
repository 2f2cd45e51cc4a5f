/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread that the
 * first enqueue creates. Around each doInBackground call, the worker sends messages to a
 * main-looper handler, so onPreExecute and onPostExecute run on the main thread. Those hooks are
 * only queued, so onPreExecute may still be pending after doInBackground has started. The worker
 * and handler share the volatile stopped and currentTask fields.
 */
package com.miui.bugreport.imageworker.fw.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SerializedAsyncTaskProcessor {
    private Handler handler = null;

    /**
     * The worker checks this at most about one second apart, because each poll waits at most that
     * long.
     */
    private volatile boolean stopped = false;
    private volatile SerializedAsyncTask currentTask;
    private final boolean daemon;

    public static abstract class SerializedAsyncTask {
        public abstract void doInBackground();

        public void onPreExecute() {
        }

        public void onPostExecute() {
        }
    }

    public SerializedAsyncTaskProcessor() {
        this(false);
    }

    public SerializedAsyncTaskProcessor(boolean daemon) {
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                SerializedAsyncTask task = (SerializedAsyncTask) msg.obj;
                // Message what 0 marks the before step and 1 the after step. Both go through the
                // same looper in order, so a task's onPreExecute runs before its onPostExecute.
                switch (msg.what) {
                    case 0:
                        task.onPreExecute();
                        break;
                    case 1:
                        task.onPostExecute();
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }

        };
        this.daemon = daemon;
    }


    private ProcessPackageThread processThread;

    /**
     * Synchronized so that concurrent first calls create and start only one worker thread; the
     * daemon flag is applied at that point.
     */
    public synchronized void enqueue(SerializedAsyncTask task) {
        if (processThread == null) {
            processThread = new ProcessPackageThread();
            processThread.setDaemon(daemon);
            processThread.start();
        }
        processThread.addTask(task);
    }

    private class ProcessPackageThread extends Thread {
        private final LinkedBlockingQueue<SerializedAsyncTask> taskQueue;

        public ProcessPackageThread() {
            super("PackageProcessor");
            this.taskQueue = new LinkedBlockingQueue<SerializedAsyncTask>();
        }

        public void addTask(SerializedAsyncTask task) {
            this.taskQueue.add(task);
        }

        public void run() {
            while (!stopped) {
                try {
                    // The one-second timeout lets the loop wake and recheck stopped even when the
                    // queue is empty; null means no task arrived in time.
                    currentTask = taskQueue.poll(1, TimeUnit.SECONDS);
                    if (currentTask != null) {
                        Message msg = handler.obtainMessage(0, currentTask);
                        handler.sendMessage(msg);
                        currentTask.doInBackground();
                        msg = handler.obtainMessage(1, currentTask);
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps running while stopped is
                    // false.
                    Log.info("SerializedAsyncTaskProcessor",e.toString());
                }
            }
        }
    }
}
