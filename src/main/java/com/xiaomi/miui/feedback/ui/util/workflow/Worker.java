/*
 * A workflow step; execute must call callback.onComplete for the next step to run.
 */
package com.xiaomi.miui.feedback.ui.util.workflow;

abstract public class Worker {

    abstract public void execute(WorkCallback callback);

    public interface WorkCallback {
        void onComplete();
    }
}
