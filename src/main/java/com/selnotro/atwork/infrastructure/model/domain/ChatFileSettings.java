/*
 * Holds the chat file rules read from JSON: read-only, watermark and expiry flags and a retention
 * day count. Parcel writing and reading pass the fields in the same fixed order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChatFileSettings implements Parcelable {

    @SerializedName("read_only")
    public boolean mReadOnly;

    @SerializedName("show_watermark")
    public boolean showWatermark;

    @SerializedName("enable_expired")
    public boolean enableExpired;

    /**
     * Stays 0 when the JSON omits "retention_days".
     */
    @SerializedName("retention_days")
    public int retentionDays;

    public ChatFileSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.mReadOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showWatermark ? (byte) 1 : (byte) 0);
        // The three booleans go out as single bytes and the int goes last. The Parcel constructor
        // must read them in this same order, or values land in the wrong fields.
        dest.writeByte(enableExpired ? (byte) 1 : (byte) 0);
        dest.writeInt(retentionDays);
    }

    protected ChatFileSettings(Parcel in) {
        this.mReadOnly = in.readByte() != 0;
        this.showWatermark = in.readByte() != 0;
        this.enableExpired = in.readByte() != 0;
        this.retentionDays = in.readInt();
    }

    public static final Creator<ChatFileSettings> CREATOR = new Creator<ChatFileSettings>() {
        @Override
        public ChatFileSettings createFromParcel(Parcel source) {
            return new ChatFileSettings(source);
        }

        @Override
        public ChatFileSettings[] newArray(int size) {
            return new ChatFileSettings[size];
        }
    };
}
