// Stand-in for the passport SDK's Source (outside SDK, not served by any registry): a piece of
// blocking work, run on the passport executor with the result handed to the main thread, or run
// in place by get().
package com.xiaomi.passport.ui.internal;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class Source<T> {
    private final Callable<T> work;

    private Source(Callable<T> work) {
        this.work = work;
    }

    public static <T> Source<T> from(Callable<T> work) {
        return new Source<>(work);
    }

    /**
     * Runs step on this source's result; an exception of either stops the chain.
     */
    public <R> Source<R> next(Step<T, R> step) {
        return new Source<>(() -> step.apply(work.call()));
    }

    /**
     * Runs the work on the calling thread.
     */
    public T get() throws Exception {
        return work.call();
    }

    /**
     * Runs the work in the background; onSuccess or onError is then called on the main thread.
     */
    public void get(Consumer<T> onSuccess, Consumer<Throwable> onError) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        XiaomiPassportExecutor.getSingleton().execute(() -> {
            try {
                T value = work.call();
                mainHandler.post(() -> onSuccess.accept(value));
            } catch (Throwable e) {
                mainHandler.post(() -> onError.accept(e));
            }
        });
    }

    public interface Step<T, R> {
        R apply(T value) throws Exception;
    }
}
