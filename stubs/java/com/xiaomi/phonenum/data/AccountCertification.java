// Stand-in for the phone-number SDK's AccountCertification (outside SDK, not served by any
// registry): the certification card passed to the phone-number service. Its content belongs to
// the service; no caller here reads any of it.
package com.xiaomi.phonenum.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountCertification implements Parcelable {

    public static final Creator<AccountCertification> CREATOR = new Creator<AccountCertification>() {
        @Override
        public AccountCertification createFromParcel(Parcel source) {
            return new AccountCertification();
        }

        @Override
        public AccountCertification[] newArray(int size) {
            return new AccountCertification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so an unparcelled copy is empty; the SDK class carries its fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
