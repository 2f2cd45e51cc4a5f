/*
 * Turns Android's asynchronous service binding into a blocking call that waits, up to a timeout,
 * for the service to connect. It returns the connection together with the binder received.
 */
package com.xiaomi.phonenum.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceBindWaiter {

    public static ServiceBindResult bind(Context context, Intent intent)
            throws ServiceBindFailedException, ServiceBindTimeoutException, InterruptedException {
        // Waits at most 5 * 1000 = 5000 ms for the connection.
        return ServiceBindWaiter.bindWithTimeout(context, intent, 5 * 1000);
    }

    /**
     * 绑定服务等待结果，应该在非UI线程调用
     *
     * @param context 上下文
     * @param intent intent服务要显示
     * @param timeout 等待结果的超时时间
     * @return 绑定结果，若绑定到的字段为null, 说明并未绑定到
     * @throws ServiceBindFailedException 绑定远程服务失败
     * @throws ServiceBindTimeoutException 绑定远程服务超时
     */
    public static ServiceBindResult bindWithTimeout(Context context, Intent intent, long timeout)
            throws ServiceBindFailedException, ServiceBindTimeoutException, InterruptedException {
        // A latch with a count of 1 is released by the first onServiceConnected. A later
        // reconnection writes binders[0] again but does not change a result already returned.
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element array, so the anonymous connection can hand the binder back to this method's
        // local scope.
        final IBinder[] binders = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders[0] = service;
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. A false return means the
        // system could not start the bind at all.
        boolean success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!success) {
            throw new ServiceBindFailedException("can not bind to service intent=" + intent);
        }

        boolean waited;
        try {
            // Android delivers onServiceConnected on the main thread, so awaiting here on the main
            // thread would block that delivery and end in a timeout.
            waited = latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Unbinds before rethrowing, so an interrupted wait does not leave the binding
            // registered.
            context.unbindService(connection);
            throw e;
        }
        if (!waited) {
            // On timeout the binding is dropped, so a connection that arrives later is not kept
            // alive.
            context.unbindService(connection);
            throw new ServiceBindTimeoutException();
        }
        return new ServiceBindResult(connection, binders[0]);
    }


    /**
     * The caller owns this binding and must call unbind with the same Context once done with
     * binder. Disconnections after the bind are not reported, because onServiceDisconnected does
     * nothing.
     */
    public static class ServiceBindResult {
        public final ServiceConnection connection;
        public final IBinder binder;
        public ServiceBindResult(ServiceConnection connection,
                          IBinder binder) {
            this.connection = connection;
            this.binder = binder;
        }

        public void unbind(Context context) {
            context.unbindService(connection);
        }
    }

    public static class ServiceBindFailedException extends Exception {
        public ServiceBindFailedException(String message) {
            super(message);
        }
    }

    public static class ServiceBindTimeoutException extends Exception {
        public ServiceBindTimeoutException() {
            super();
        }
    }

}
