/*
 * A Runnable that passes its task to the processor's enqueue; both fields must be set before run.
 */
package com.miui.bugreport.imageworker.fw.misc;

class SerializedAsyncTaskEnqueuer implements Runnable {
    SerializedAsyncTaskProcessor.SerializedAsyncTask task;
    SerializedAsyncTaskProcessor processor;

    @Override
    public void run() {
        processor.enqueue(task);
    }

}
