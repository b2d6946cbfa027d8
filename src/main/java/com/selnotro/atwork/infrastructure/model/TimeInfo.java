/*
 * Carries creation and modification timestamps, mapped from JSON by Gson and passed between
 * Android components as a Parcelable.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TimeInfo implements Parcelable {

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("modify_time")
    public long modifyTime;

    public TimeInfo() {
        super();
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in the Parcel constructor, or the two values swap
        // on reading.
        out.writeLong(createTime);
        out.writeLong(modifyTime);
    }

    protected TimeInfo(Parcel in) {
        createTime = in.readLong();
        modifyTime = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<TimeInfo> CREATOR = new Parcelable.Creator<TimeInfo>() {
        @Override
        public TimeInfo createFromParcel(Parcel in) {
            return new TimeInfo(in);
        }

        @Override
        public TimeInfo[] newArray(int size) {
            return new TimeInfo[size];
        }
    };
}
