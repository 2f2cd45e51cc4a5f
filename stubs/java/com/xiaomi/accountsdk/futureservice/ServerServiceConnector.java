// Stand-in for the account SDK's ServerServiceConnector (outside SDK, not served by any registry):
// the service connection a client binds with. I is the service's Binder interface, T the result
// of the remote call and R what the caller receives.
package com.xiaomi.accountsdk.futureservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ServerServiceConnector<I, T, R> implements ServiceConnection {
    protected final Context context;
    protected final String serviceAction;
    protected final String servicePackage;
    protected final Handler handler;
    private volatile I service;

    protected ServerServiceConnector(Context context, String serviceAction, String servicePackage, Handler handler) {
        this.context = context;
        this.serviceAction = serviceAction;
        this.servicePackage = servicePackage;
        this.handler = handler;
    }

    /**
     * Turns the bound service's binder into its interface.
     */
    protected abstract I binderToServiceType(IBinder binder);

    /**
     * The remote call, made once the service is bound.
     */
    protected abstract T callServiceWork() throws RemoteException;

    /**
     * The bound service, null before it connects and after it disconnects.
     */
    protected final I getIService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binderToServiceType(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
