/*
 * Package-private final Runnable whose run just calls the static Dispatcher.dispatch.
 */
package com.xiaomi.onetrack.task;

final class TaskRunner implements Runnable {
    @Override
    public void run() {
        Dispatcher.dispatch();
    }
}
