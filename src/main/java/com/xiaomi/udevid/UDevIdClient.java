/*
 * Adapts the account SDK's server-service connector to this binder interface: the connected
 * IBinder is turned into an IUDevIdService through Stub.asInterface, so subclasses can call it
 * directly.
 */
package com.xiaomi.udevid;

import android.os.IBinder;

import com.xiaomi.accountsdk.futureservice.ServerServiceConnector;

public class UDevIdClient {
    abstract static class ConnectorBase<T> extends ServerServiceConnector<IUDevIdService, T, T> {
        @Override
        protected final IUDevIdService binderToServiceType(IBinder iBinder) {
            return IUDevIdService.Stub.asInterface(iBinder);
        }

        protected ConnectorBase() {
            super(null, null, null, null);
        }
    }
}
