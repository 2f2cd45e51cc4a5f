/*
 * Defines a Binder callback that reports a feature operation's outcome as a result Bundle, a
 * success signal, or an error code with a message. Stub turns incoming transactions into calls on
 * a subclass. asInterface hands callers either the local object or a Proxy that writes onResult
 * and onError into parcels and sends them over the remote binder.
 */
package com.xiaomi.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocalFeatureManagerResponse extends IInterface {
    void onResult(Bundle bundle) throws RemoteException;

    void onSuccess();

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements ILocalFeatureManagerResponse {

        public Stub() {
            attachInterface(this, "com.xiaomi.accounts.ILocalFeatureManagerResponse");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder gives null. A binder registered in this process under DESCRIPTOR is
         * returned as is, so calls stay direct; any other binder is wrapped in a Proxy that
         * marshals each call.
         */
        public static ILocalFeatureManagerResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iinterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof ILocalFeatureManagerResponse)) {
                return (ILocalFeatureManagerResponse) iinterface;
            } else {
                return new Proxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = null;
                    // Marker 0 means the caller sent no Bundle and onResult receives null; nonzero
                    // means the Bundle follows.
                    if (data.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(data);
                    }
                    onResult(result);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // The code int is read before the message string, the same order Proxy.onError
                    // writes them.
                    int errorCode = data.readInt();
                    String errorMessage = data.readString();
                    onError(errorCode, errorMessage);
                    reply.writeNoException();
                    return true;

            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILocalFeatureManagerResponse {

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the marker the Stub checks: 1 followed by the Bundle, or 0 alone for
                    // a null result.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that blocks until the reply arrives;
                    // readException then rethrows any exception the remote side recorded.
                    remote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess() {
            }

            public void onError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    remote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder remote;
        }

        /**
         * The token that Proxy writes and Stub checks; both sides must use the same string or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.xiaomi.accounts.ILocalFeatureManagerResponse";

        /**
         * One code per callback method, 1 through 3; the sending Proxy and the decoding Stub must
         * agree on each value.
         */
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onSuccess = 2;
        static final int TRANSACTION_onResult = 1;
    }
}
