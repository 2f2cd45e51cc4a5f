// Stand-in for the binder interface of the system ad service's Mi Family helper
// (miui.intent.action.ad.MI_FAMILY_HELPER in com.miui.systemAdSolution; outside code, not served by
// any registry). Its wire protocol is not known, so only a service living in this process (a Stub
// subclass) can be reached; any other binder gives null.
package com.miui.systemAdSolution.miFamily;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiFamilyService extends IInterface {
    /** Whether the Mi Family entry is to be shown. */
    boolean showMiFamily() throws RemoteException;

    String getMiFamilyLogoPath() throws RemoteException;

    String getMiFamilyTitle() throws RemoteException;

    /** The intent URI the entry opens for the given channel id. */
    String getMiFamilyUrl(String cid) throws RemoteException;

    void trackClick(String packageName) throws RemoteException;

    void trackView(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IMiFamilyService {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.miFamily.IMiFamilyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiFamilyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiFamilyService ? (IMiFamilyService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
