/*
 * Holds organization rules from JSON: a numeric limit, a permission string and a request flag. It
 * parcels them in a fixed order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrgSettings implements Parcelable {
    @SerializedName("limit")
    public int limit = 1;

    @SerializedName("permission")
    public String permission;

    /**
     * Explicitly false, which matches the Java default for a boolean.
     */
    @SerializedName("request_enabled")
    public boolean requestEnabled = false;

    public OrgSettings() {
    }

    protected OrgSettings(Parcel in) {
        this.limit = in.readInt();
        this.permission = in.readString();
        this.requestEnabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the int, string and byte in this same order.
        dest.writeInt(this.limit);
        dest.writeString(this.permission);
        dest.writeByte(this.requestEnabled ? (byte) 1 : (byte) 0);
    }

    public static final Creator<OrgSettings> CREATOR = new Creator<OrgSettings>() {
        @Override
        public OrgSettings createFromParcel(Parcel source) {
            return new OrgSettings(source);
        }

        @Override
        public OrgSettings[] newArray(int size) {
            return new OrgSettings[size];
        }
    };
}
