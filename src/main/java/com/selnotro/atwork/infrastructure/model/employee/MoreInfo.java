/*
 * Parcelable with no fields: writeToParcel writes nothing and the parcel constructor reads
 * nothing, so each round trip through a Parcel gives a new empty instance. Any field added later
 * must be written and read in the same order.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import android.os.Parcel;
import android.os.Parcelable;

public class MoreInfo implements Parcelable {

    public MoreInfo(){

    }

    protected MoreInfo(Parcel in) {
    }

    public static final Creator<MoreInfo> CREATOR = new Creator<MoreInfo>() {
        @Override
        public MoreInfo createFromParcel(Parcel in) {
            return new MoreInfo(in);
        }

        @Override
        public MoreInfo[] newArray(int size) {
            return new MoreInfo[size];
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
