/*
 * Parcelable with no fields: writeToParcel writes nothing and the parcel constructor reads
 * nothing, so each round trip through a Parcel gives a new empty instance. Any field added later
 * must be written and read in the same order.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import android.os.Parcel;
import android.os.Parcelable;

public class Settings implements Parcelable {
    public Settings(){

    }
    protected Settings(Parcel in) {
    }

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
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
