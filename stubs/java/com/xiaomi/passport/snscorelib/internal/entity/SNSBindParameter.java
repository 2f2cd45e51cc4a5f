// Stand-in for the passport SNS library's SNSBindParameter (outside SDK, not served by any
// registry): what the server hands back when a social account must be bound first. It travels in
// fragment arguments; no caller reads anything from it.
package com.xiaomi.passport.snscorelib.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSBindParameter implements Parcelable {

    public static final Creator<SNSBindParameter> CREATOR = new Creator<SNSBindParameter>() {
        @Override
        public SNSBindParameter createFromParcel(Parcel source) {
            return new SNSBindParameter();
        }

        @Override
        public SNSBindParameter[] newArray(int size) {
            return new SNSBindParameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
