/*
 * Holds the status and message fields shared by API response bodies, which Gson fills from the
 * keys "status" and "message". It is Parcelable: writeToParcel writes status then message, and the
 * protected Parcel constructor reads them back in that same order, so a subclass adding fields
 * must write and read them after these two.
 */
package com.selnotro.atwork.api.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BasicResponseJSON implements Parcelable {
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;

    public BasicResponseJSON() {
    }

    protected BasicResponseJSON(Parcel in) {
        status = in.readInt();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<BasicResponseJSON> CREATOR = new Parcelable.Creator<BasicResponseJSON>() {
        @Override
        public BasicResponseJSON createFromParcel(Parcel in) {
            return new BasicResponseJSON(in);
        }

        @Override
        public BasicResponseJSON[] newArray(int size) {
            return new BasicResponseJSON[size];
        }
    };
}
