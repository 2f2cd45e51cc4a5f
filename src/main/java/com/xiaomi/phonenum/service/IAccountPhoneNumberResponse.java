/*
 * Defines the callback Binder interface a service uses to deliver either a Bundle result or an
 * error code and message back to the client. Stub is the receiving side in the client's process:
 * it turns transaction codes 1 and 2 into onResult and onError calls. Proxy is the sending side:
 * it writes the arguments and sends them one-way, so the sender never waits for the client.
 */
package com.xiaomi.phonenum.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountPhoneNumberResponse extends IInterface {

    void onResult(Bundle bundle);

    void onError(int errCode, String errMsg);

    /**
     * Clients extend this class to receive answers. Its binder is what gets passed as the response
     * argument of the manager service's request calls.
     */
    public static abstract class Stub extends Binder implements IAccountPhoneNumberResponse
    {
        public Stub()
        {
            attachInterface(this, "com.xiaomi.phonenum.service.IAccountPhoneNumberResponse");
        }

        /**
         * Returns null for a null binder, the local Stub when the binder is in the same process,
         * and otherwise a Proxy around it.
         */
        public static IAccountPhoneNumberResponse asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberResponse");
            if(iinterface != null && (iinterface instanceof IAccountPhoneNumberResponse))
                return (IAccountPhoneNumberResponse)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException
        {
            switch(i)
            {
            // Answers IBinder.INTERFACE_TRANSACTION with the descriptor, so a caller can identify
            // the interface.
            case 1598968902:
                parcel1.writeString("com.xiaomi.phonenum.service.IAccountPhoneNumberResponse");
                return true;

            case 1:
                parcel.enforceInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberResponse");
                Bundle bundle;
                // A 1/0 presence marker comes first, matching Proxy.onResult. A 0 delivers a null
                // Bundle to onResult.
                if(parcel.readInt() != 0)
                    bundle = Bundle.CREATOR.createFromParcel(parcel);
                else
                    bundle = null;
                // Nothing is written to the reply, because the Proxy sends these calls one-way
                // with no reply Parcel.
                onResult(bundle);
                return true;

            case 2:
                parcel.enforceInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberResponse");
                // Reads the error code and then the message, the same order in which Proxy.onError
                // writes them.
                onError(parcel.readInt(), parcel.readString());
                return true;
            }
            return super.onTransact(i, parcel, parcel1, j);
        }

        /**
         * Sending side. It needs only one Parcel per call, because one-way transactions return no
         * reply.
         */
        private static class Proxy
                implements IAccountPhoneNumberResponse
        {
            public IBinder asBinder()
            {
                return mRemote;
            }

            public void onResult(Bundle bundle)
            {
                Parcel parcel = Parcel.obtain();
                try {

                    parcel.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberResponse");
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flag 1 is IBinder.FLAG_ONEWAY. transact returns without waiting for the
                    // receiver to run onResult, and the reply Parcel is null.
                    mRemote.transact(1, parcel, null, 1);
                } catch (RemoteException e) {
                    // one-way callback: the receiving side is gone, nothing to report to
                } finally {
                    parcel.recycle();
                }
            }

            public void onError(int i, String s)
            {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberResponse");
                    parcel.writeInt(i);
                    parcel.writeString(s);
                    // Sent one-way as well, so the sender does not know whether the client handled
                    // the error.
                    mRemote.transact(2, parcel, null, 1);
                } catch (RemoteException e) {
                    // one-way callback: the receiving side is gone, nothing to report to
                } finally {
                    parcel.recycle();
                }
            }

            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

    }

    /**
     * No-op callback. Both results and errors are dropped, and asBinder returns null.
     */
    class Default
            implements IAccountPhoneNumberResponse
    {
        public void onResult(Bundle bundle)
        {
        }

        public void onError(int i, String s)
        {
        }

        public IBinder asBinder()
        {
            return null;
        }

    }

}
