/*
 * Declares the account operations offered over Binder, plus a server-side Stub that decodes
 * incoming calls into them. onTransact switches on the transaction code and checks the interface
 * token. It then reads each argument from the parcel in the exact order the caller wrote it, calls
 * the matching abstract method, and writes a no-exception header and any return value into the
 * reply. A nullable Account or Bundle is preceded by an int marker, where nonzero means the object
 * follows. Methods that take an IAccountManagerResponse return nothing in the reply, and the
 * nested Proxy only holds a remote binder.
 */
package com.xiaomi.accounts;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountManagerService extends IInterface {
    /**
     * The arguments are decoded in this order: the callback binder, two strings, a string array, a
     * boolean sent as an int, and an optional Bundle. The reply carries only the no-exception
     * header.
     */
    void addAccountWithFeatures(IAccountManagerResponse accountmanagerresponse, String s, String s1, String as[], boolean flag, Bundle bundle);

    /**
     * The only method here whose boolean result goes back to the caller, written as int 1 for true
     * and 0 for false.
     */
    boolean addAccountExplicitly(Account account, String s, Bundle bundle);

    void clearPassword(Account account, String s);

    void confirmCredentials(IAccountManagerResponse iaccountmanagerresponse, Account account, Bundle bundle, boolean flag);

    /**
     * The returned array is written with writeTypedArray, so a null result reaches the caller as
     * length -1, and each element carries its own null marker.
     */
    Account[] getAccountsByType(String s);

    void getAccountsByFeatures(IAccountManagerResponse iaccountmanagerresponse, String s, String as[]);

    void getAuthTokenLabel(IAccountManagerResponse iaccountmanagerresponse, String s, String s1);

    void getAuthToken(IAccountManagerResponse iaccountmanagerresponse, Account account, String s, boolean flag, Bundle bundle);

    void getAuthTokenByFeatures(IAccountManagerResponse iaccountmanagerresponse, Account account, String s, boolean flag, boolean flag1, Bundle bundle);

    /**
     * The returned string, like those of getUserData and peekAuthToken, is written after the
     * no-exception header and may be null.
     */
    String getPassword(Account account);

    String getUserData(Account account, String s);

    void hasFeatures(IAccountManagerResponse iaccountmanagerresponse, Account account, String as[]);

    String peekAuthToken(Account account, String s);

    void removeAccount(IAccountManagerResponse iaccountmanagerresponse, Account account);

    void removeAccountExplicitly(Account account);

    /**
     * keyPolicy travels as a plain int and the boolean as an int that counts as true when nonzero;
     * both are read after the Account and the string.
     */
    void setAccountFlags(Account account, String s, int keyPolicy, boolean flag);

    void setAuthToken(Account account, String s, String s1);

    /**
     * Unlike the other setters, the account arrives as a plain String read before passwordCipher,
     * with no Account marker.
     */
    void setPassword(String account, String passwordCipher);

    void setUserData(Account account, String s, String s1);

    /**
     * Takes no Account: after the callback binder, only a string and a boolean int are read.
     */
    void updateCredentials(IAccountManagerResponse iaccountmanagerresponse, String s, boolean flag);

    /**
     * Abstract, so a concrete subclass supplies the interface methods while this class turns raw
     * transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IAccountManagerService {

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface with the same
            // string in this process returns it directly instead of a proxy.
            attachInterface(this, "com.xiaomi.accounts.IAccountManagerService");
        }

        @Override
        public IBinder asBinder() {
            // On the server side the Binder is the object itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {

                // Answers the framework's interface query with the descriptor and skips the token
                // check, so a client can learn what this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.xiaomi.accounts.IAccountManagerService");
                    return true;
                }

                case TRANSACTION_getPassword: {
                    // Reads the interface token the caller wrote first and throws
                    // SecurityException on a mismatch, so a parcel meant for another interface is
                    // not decoded here.
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account = null;
                    // Marker int: 0 means a null Account was sent and nothing more is read for it;
                    // any other value means the Account's fields follow. Example: a parcel of
                    // token, 1, then an Account gives getPassword a non-null account.
                    if (parcel.readInt() != 0) {
                        account = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s = getPassword(account);
                    // The header goes in before the result because the caller reads the exception
                    // status first and the value second.
                    reply.writeNoException();
                    reply.writeString(s);
                    return true;
                }

                case TRANSACTION_getUserData: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account = null;
                    if (parcel.readInt() != 0) {
                        account = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    // The key string comes after the Account, so a null Account takes up only its
                    // marker int before the string.
                    String s1 = parcel.readString();
                    String s = getUserData(account, s1);
                    reply.writeNoException();
                    reply.writeString(s);
                    return true;
                }

                case TRANSACTION_getAccountsByType: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    String s2 = parcel.readString();
                    Account[] aaccount = getAccountsByType(s2);
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the accounts as a return
                    // value.
                    reply.writeTypedArray(aaccount, 1);
                    return true;
                }

                case TRANSACTION_hasFeatures: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    // The callback arrives as a strong binder and is turned into an
                    // IAccountManagerResponse before the Account is read.
                    IAccountManagerResponse iaccountmanagerresponse = com.xiaomi.accounts.IAccountManagerResponse.Stub.asInterface(parcel.readStrongBinder());
                    Account account1 = null;
                    if (parcel.readInt() != 0) {
                        account1 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    // createStringArray yields null when the caller wrote a length of -1, so the
                    // features array may be null.
                    String as[] = parcel.createStringArray();
                    hasFeatures(iaccountmanagerresponse, account1, as);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAccountsByFeatures: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse1 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    // No Account marker in this call: after the callback binder come only a string
                    // and the string array.
                    String s3 = parcel.readString();
                    String as1[] = parcel.createStringArray();
                    getAccountsByFeatures(iaccountmanagerresponse1, s3, as1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addAccountExplicitly: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account2 = null;
                    if (parcel.readInt() != 0) {
                        account2 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s4 = parcel.readString();
                    Bundle bundle = null;
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    boolean flag = addAccountExplicitly(account2, s4, bundle);
                    reply.writeNoException();
                    // The boolean result goes back as int 1 or 0.
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                }

                case TRANSACTION_removeAccount: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse2 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    Account account3 = null;
                    if (parcel.readInt() != 0) {
                        account3 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    removeAccount(iaccountmanagerresponse2, account3);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPassword: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    // Both values are plain strings read in order; the first names the account
                    // without an Account object.
                    String s5 = parcel.readString();
                    String s6 = parcel.readString();
                    setPassword(s5, s6);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_peekAuthToken: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account4 = null;
                    if (parcel.readInt() != 0) {
                        account4 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s7 = parcel.readString();
                    String s8 = peekAuthToken(account4, s7);
                    reply.writeNoException();
                    reply.writeString(s8);
                    return true;
                }

                case TRANSACTION_setAuthToken: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account5 = null;
                    if (parcel.readInt() != 0) {
                        account5 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s9 = parcel.readString();
                    String s10 = parcel.readString();
                    setAuthToken(account5, s9, s10);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_clearPassword: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account6 = null;
                    if (parcel.readInt() != 0) {
                        account6 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s11 = parcel.readString();
                    clearPassword(account6, s11);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_removeAccountExplicitly: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account7 = null;
                    if (parcel.readInt() != 0) {
                        account7 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    removeAccountExplicitly(account7);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setUserData: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account8 = null;
                    if (parcel.readInt() != 0) {
                        account8 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s12 = parcel.readString();
                    String s13 = parcel.readString();
                    setUserData(account8, s12, s13);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setAccountFlags: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    Account account9 = null;
                    if (parcel.readInt() != 0) {
                        account9 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s14 = parcel.readString();
                    // Reads must follow the write order exactly: token, Account marker and
                    // Account, string, the keyPolicy int, then the boolean int. Swapping any two
                    // would hand one field's bytes to another.
                    int k = parcel.readInt();
                    boolean flag1 = parcel.readInt() != 0;
                    setAccountFlags(account9, s14, k, flag1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAuthTokenByFeatures: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse3 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    Account account10 = null;
                    if (parcel.readInt() != 0) {
                        account10 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s15 = parcel.readString();
                    // Two booleans in a row, each an int where any nonzero value is true, then the
                    // Bundle marker.
                    boolean flag2 = parcel.readInt() != 0;
                    boolean flag5 = parcel.readInt() != 0;
                    Bundle bundle5 = null;
                    if (parcel.readInt() != 0) {
                        bundle5 = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    getAuthTokenByFeatures(iaccountmanagerresponse3, account10, s15,
                            flag2, flag5, bundle5);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addAccountWithFeatures: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse4 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    String s16 = parcel.readString();
                    String s17 = parcel.readString();
                    // The string array sits between the two strings and the boolean, so a caller
                    // writing them in another order would shift every later read.
                    String as2[] = parcel.createStringArray();
                    boolean flag3 = parcel.readInt() != 0;
                    Bundle bundle6 = null;
                    if (parcel.readInt() != 0) {
                        bundle6 = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    addAccountWithFeatures(iaccountmanagerresponse4, s16, s17, as2,
                            flag3, bundle6);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAuthToken: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse5 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    Account account11 = null;
                    if (parcel.readInt() != 0) {
                        account11 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    String s18 = parcel.readString();
                    // Here the boolean is read before the Bundle marker.
                    boolean flag4 = parcel.readInt() != 0;
                    Bundle bundle7 = null;
                    if (parcel.readInt() != 0) {
                        bundle7 = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    getAuthToken(iaccountmanagerresponse5, account11, s18, flag4, bundle7);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_updateCredentials: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse6 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    String s19 = parcel.readString();
                    // flag5 is also declared in the getAuthTokenByFeatures case; the braces around
                    // each case give it its own scope, so the names do not clash.
                    boolean flag5 = parcel.readInt() != 0;
                    updateCredentials(iaccountmanagerresponse6, s19, flag5);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_confirmCredentials: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse7 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    Account account12 = null;
                    if (parcel.readInt() != 0) {
                        account12 = (Account) Account.CREATOR.createFromParcel(parcel);
                    }
                    // In this case the Bundle is read before the boolean, matching the method's
                    // parameter order.
                    Bundle bundle9 = null;
                    if (parcel.readInt() != 0) {
                        bundle9 = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    boolean flag6 = parcel.readInt() != 0;
                    confirmCredentials(iaccountmanagerresponse7, account12,
                            bundle9, flag6);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAuthTokenLabel: {
                    parcel.enforceInterface("com.xiaomi.accounts.IAccountManagerService");
                    IAccountManagerResponse iaccountmanagerresponse8 =
                            com.xiaomi.accounts.IAccountManagerResponse.Stub
                                    .asInterface(parcel.readStrongBinder());
                    String s20 = parcel.readString();
                    String s21 = parcel.readString();
                    // Only the reply header is written; the two strings go to the method
                    // unchanged.
                    getAuthTokenLabel(iaccountmanagerresponse8, s20, s21);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder.onTransact, which serves the
            // framework's own codes and returns false for the rest.
            return super.onTransact(code, parcel, reply, flags);
        }

        /**
         * Client-side holder for a remote binder. asBinder returns that remote object rather than
         * this, and because the class is abstract it leaves every interface method to a subclass.
         */
        private static abstract class Proxy implements IAccountManagerService {

            public IBinder asBinder() {
                return remote;
            }

            private IBinder remote;
        }

        /**
         * Codes run from 1 to 20, each used once, starting at Binder.FIRST_CALL_TRANSACTION, which
         * is 1. A client must send the same number for each method, or the wrong case decodes its
         * arguments.
         */
        static final int TRANSACTION_confirmCredentials = 19;
        static final int TRANSACTION_getAuthToken = 17;
        static final int TRANSACTION_getAuthTokenByFeatures = 15;
        static final int TRANSACTION_getAuthTokenLabel = 20;
        static final int TRANSACTION_getAccountsByType = 3;
        static final int TRANSACTION_getAccountsByFeatures = 5;
        static final int TRANSACTION_getPassword = 1;
        static final int TRANSACTION_getUserData = 2;
        static final int TRANSACTION_hasFeatures = 4;
        static final int TRANSACTION_peekAuthToken = 9;
        static final int TRANSACTION_clearPassword = 11;
        static final int TRANSACTION_addAccountExplicitly = 6;
        static final int TRANSACTION_addAccountWithFeatures = 16;
        static final int TRANSACTION_removeAccount = 7;
        static final int TRANSACTION_removeAccountExplicitly = 12;
        static final int TRANSACTION_setAuthToken = 10;
        static final int TRANSACTION_setAccountFlags = 14;
        static final int TRANSACTION_setPassword = 8;
        static final int TRANSACTION_setUserData = 13;
        static final int TRANSACTION_updateCredentials = 18;
    }
}
