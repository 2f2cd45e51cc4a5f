/*
 * Defines a Binder interface through which a client asks a service for a phone number or an
 * account certification, submits a certification to be checked, and reads the service version.
 * Stub is the service side: it maps each incoming transaction code to a call on the subclass and
 * writes any reply. Proxy is the client side: it writes the same arguments, in the same order,
 * into a Parcel and sends them to the remote Binder. The two request calls return nothing, and
 * each carries an IAccountPhoneNumberResponse binder that the service can answer on later.
 */
package com.xiaomi.phonenum.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.phonenum.data.AccountCertification;

public interface IAccountPhoneNumberManagerService extends IInterface {
    /**
     * Service implementations extend this class and supply the four methods; the Binder machinery
     * calls onTransact for each call from another process.
     */
    public static abstract class Stub extends Binder implements IAccountPhoneNumberManagerService
    {
        public Stub()
        {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // can hand it back directly to callers in the same process.
            attachInterface(this, "com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
        }

        /**
         * Returns null for a null binder. Returns the local Stub itself when the binder lives in
         * this process, so no marshalling happens. Otherwise it wraps the binder in a Proxy that
         * makes cross-process calls.
         */
        public static IAccountPhoneNumberManagerService asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
            if(iinterface != null && (iinterface instanceof IAccountPhoneNumberManagerService))
                return (IAccountPhoneNumberManagerService)iinterface;
            else
                return new Proxy(ibinder);
        }

        /**
         * Stays null unless something assigns Proxy.sDefaultImpl. Proxy methods only fall back to
         * it when a transaction returns false.
         */
        public static IAccountPhoneNumberManagerService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case must read its arguments in exactly the order Proxy writes them. A change to
         * one side without the other misreads the Parcel.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            // This value is IBinder.INTERFACE_TRANSACTION. The reply is the descriptor string,
            // which lets a caller check which interface the binder implements.
            case 1598968902: 
                parcel1.writeString("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                return true;

            case 1:
                // enforceInterface checks the interface token the Proxy wrote first, and throws if
                // the caller used a different descriptor.
                parcel.enforceInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                // Arguments are read in the order appId, packageName, sub, response binder,
                // callbackPkg. A null response binder becomes a null callback through asInterface.
                requestPhoneNumber(parcel.readString(), parcel.readString(), parcel.readInt(), com.xiaomi.phonenum.service.IAccountPhoneNumberResponse.Stub.asInterface(parcel.readStrongBinder()), parcel.readString());
                parcel1.writeNoException();
                return true;

            case 2:
                parcel.enforceInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                requestAccountCertification(parcel.readString(), parcel.readString(), parcel.readInt(), com.xiaomi.phonenum.service.IAccountPhoneNumberResponse.Stub.asInterface(parcel.readStrongBinder()), parcel.readString());
                parcel1.writeNoException();
                return true;

            case 3:
                parcel.enforceInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                String s = parcel.readString();
                String s1 = parcel.readString();
                AccountCertification account_certification;
                // A leading int marks whether a certification follows. 0 means null, and anything
                // else means the AccountCertification fields come next.
                if(parcel.readInt() != 0)
                    account_certification = com.xiaomi.phonenum.data.AccountCertification.CREATOR.createFromParcel(parcel);
                else
                    account_certification = null;
                // The result reuses the code variable i. The reply holds the no-exception marker
                // and then this int, which Proxy.certify reads in the same order.
                i = certify(s, s1, account_certification);
                parcel1.writeNoException();
                parcel1.writeInt(i);
                return true;

            case 4:
                parcel.enforceInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                i = getVersion();
                parcel1.writeNoException();
                parcel1.writeInt(i);
                return true;
            }
            return super.onTransact(i, parcel, parcel1, j);
        }

        /**
         * Client-side implementation. Every method obtains two Parcels, writes the token and
         * arguments, calls transact with the method's code, and recycles both Parcels in finally,
         * even when an exception is thrown.
         */
        private static class Proxy
            implements IAccountPhoneNumberManagerService
        {
            /**
             * Fallback implementation, used only when transact returns false, meaning the remote
             * side did not handle the code.
             */
            public static IAccountPhoneNumberManagerService sDefaultImpl;

            public IBinder asBinder()
            {
                return mRemote;
            }

            public int certify(String s, String s1, AccountCertification account_certification)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    // Writes the same 1/0 presence marker that onTransact case 3 reads before it
                    // decides whether to unparcel a certification.
                    if(account_certification != null)
                    {
                        parcel.writeInt(1);
                        account_certification.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // The call is synchronous (flags 0), so the reply Parcel holds the result once
                    // transact returns.
                    if(!mRemote.transact(3, parcel, parcel1, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().certify(s, s1, account_certification);
                    }
                    // readException rethrows an exception the service side wrote into the reply;
                    // only then is the int result read.
                    parcel1.readException();
                    return parcel1.readInt();
                } finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * This interface method declares no RemoteException, so a failed transaction is
             * rethrown as an unchecked RuntimeException.
             */
            public void requestPhoneNumber(String s, String s1, int i, IAccountPhoneNumberResponse iaccountphonenumberresponse, String s2)
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeInt(i);
                    IBinder ibinder;
                    if(iaccountphonenumberresponse != null)
                        ibinder = iaccountphonenumberresponse.asBinder();
                    else
                        ibinder = null;
                    // A null callback is sent as a null binder, which the receiving Stub turns
                    // back into a null response.
                    parcel.writeStrongBinder(ibinder);
                    parcel.writeString(s2);
                    if(!mRemote.transact(1, parcel, parcel1, 0) && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().requestPhoneNumber(s, s1, i, iaccountphonenumberresponse, s2);
                        return;
                    }
                    parcel1.readException();
                } catch(RemoteException e)
                {
                    throw new RuntimeException(e);
                } finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same Parcel layout as requestPhoneNumber, but with transaction code 2, and
             * RemoteException reaches the caller unwrapped.
             */
            public void requestAccountCertification(String s, String s1, int i, IAccountPhoneNumberResponse iaccountphonenumberresponse, String s2)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeInt(i);
                    IBinder ibinder;
                    if(iaccountphonenumberresponse != null)
                        ibinder = iaccountphonenumberresponse.asBinder();
                    else
                        ibinder = null;
                    parcel.writeStrongBinder(ibinder);
                    parcel.writeString(s2);
                    if(!mRemote.transact(2, parcel, parcel1, 0) && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().requestAccountCertification(s, s1, i, iaccountphonenumberresponse, s2);
                        return;
                    }
                    parcel1.readException();
                } finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The call takes no arguments, only the interface token. RemoteException is wrapped in
             * RuntimeException for the same reason as in requestPhoneNumber.
             */
            public int getVersion()
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
                    if(!mRemote.transact(4, parcel, parcel1, 0) && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().getVersion();
                    }
                    parcel1.readException();
                    return parcel1.readInt();
                } catch(RemoteException e)
                {
                    throw new RuntimeException(e);
                } finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Remote binder that every call is sent to, set once by the constructor.
             */
            private IBinder mRemote;


            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

    }

    /**
     * No-op implementation: certify returns 0, asBinder returns null, and the request methods do
     * nothing.
     */
    class Default
        implements IAccountPhoneNumberManagerService
    {

        public IBinder asBinder()
        {
            return null;
        }

        public int certify(String s, String s1, AccountCertification account_certification)
        {
            return 0;
        }

        public void requestPhoneNumber(String s, String s1, int i, IAccountPhoneNumberResponse iaccountphonenumberresponse, String s2)
        {
        }

        public void requestAccountCertification(String s, String s1, int i, IAccountPhoneNumberResponse iaccountphonenumberresponse, String s2)
        {
        }

        /**
         * -1 is the value this implementation reports in place of a real version.
         */
        public int getVersion() {
            return -1;
        }

    }


    /**
     * Called by Stub on transaction code 1. The response binder is how the service can report
     * back, since the method returns nothing.
     */
    void requestPhoneNumber(String appId, String packageName, int sub,
                            IAccountPhoneNumberResponse response, String callbackPkg);

    void requestAccountCertification(String appId, String packageName, int sub,
                                     IAccountPhoneNumberResponse response, String callbackPkg)
            throws RemoteException;

    /**
     * Called by Stub on transaction code 3. card may be null, which is sent as a 0 marker with no
     * certification data.
     */
    int certify(String appId, String packageName, AccountCertification card)
            throws RemoteException;

    int getVersion();
}
