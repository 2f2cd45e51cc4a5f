/*
 * Defines a binder IPC interface with a single call, exchange, which sends an optional Bundle and
 * returns an optional Bundle. Stub is the service side. Its asInterface returns the local object
 * when the binder lives in the same process, and otherwise wraps the binder in Proxy. Proxy writes
 * the interface token, a presence flag and the Bundle, then transacts code 1. Stub.onTransact
 * checks the token, reads the same layout, calls exchange, and writes a no-exception header, a
 * flag and the result. Proxy reads these back in that same order, so both sides must keep the
 * layout in step.
 */
package com.xiaomi.udevid;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUDevIdService extends IInterface {
    Bundle exchange(Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements IUDevIdService {
        public Stub() {
            attachInterface(this, "com.xiaomi.udevid.IUDevIdService");
        }

        public static IUDevIdService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.xiaomi.udevid.IUDevIdService");
            if (iInterface == null || !(iInterface instanceof IUDevIdService)) {
                return new Proxy(iBinder);
            }
            return (IUDevIdService) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // interface descriptor query
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.xiaomi.udevid.IUDevIdService");
                return true;
            }
            data.enforceInterface("com.xiaomi.udevid.IUDevIdService");
            // A leading int of 0 stands for a null Bundle, and any other value means a Bundle
            // follows; Proxy writes 1 or 0 to match.
            Bundle result = exchange(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IUDevIdService {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public Bundle exchange(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.udevid.IUDevIdService");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.binder.transact(1, data, reply, 0);
                    // readException rethrows any exception recorded by the service side, so it
                    // must run before the result flag and Bundle are read.
                    reply.readException();
                    Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    return result;
                } finally {
                    // The finally block recycles both parcels even when transact or unparcelling
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
