// Stand-in for the passport SDK's XiaomiPassportExecutor (outside SDK, not served by any
// registry): one shared pool for the SDK's background work.
package com.xiaomi.passport.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XiaomiPassportExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getSingleton() {
        return EXECUTOR;
    }
}
