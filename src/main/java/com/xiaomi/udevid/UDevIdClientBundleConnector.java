/*
 * A connector whose work is one exchange call on the bound service with an empty Bundle, returning
 * whatever Bundle the service replies with.
 */
package com.xiaomi.udevid;

import android.os.Bundle;
import android.os.RemoteException;

final class UDevIdClientBundleConnector extends UDevIdClient.ConnectorBase<Bundle> {
    @Override
    protected Bundle callServiceWork() throws RemoteException {
        return getIService().exchange(new Bundle());
    }


}
