// Stand-in for the account SDK's IAccountManagerResponse (outside SDK, not served by any
// registry): the Binder callback an account request answers through.
package com.xiaomi.accounts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAccountManagerResponse extends IInterface {

    abstract class Stub extends Binder implements IAccountManagerResponse {
        private static final String DESCRIPTOR = "com.xiaomi.accounts.IAccountManagerResponse";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The local object for a same-process binder, otherwise a proxy over the binder; null for
         * null.
         */
        public static IAccountManagerResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountManagerResponse) {
                return (IAccountManagerResponse) local;
            }
            // A cross-process binder gets back an object whose only method is asBinder, unlike an
            // AIDL-generated Proxy, which sends each interface call through transact.
            return () -> binder;
        }
    }
}
