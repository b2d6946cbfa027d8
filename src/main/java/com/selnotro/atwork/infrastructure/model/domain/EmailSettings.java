/*
 * Holds one switch for the domain's email feature, true by default, and parcels it as a single
 * byte.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmailSettings implements Parcelable {

    @SerializedName("enabled")
    public boolean enabled = true;

    public EmailSettings() {
    }

    protected EmailSettings(Parcel in) {
        // The field initializer also runs here but is overwritten by the byte, so a parcelled
        // false stays false.
        this.enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public static final Creator<EmailSettings> CREATOR = new Creator<EmailSettings>() {
        @Override
        public EmailSettings createFromParcel(Parcel source) {
            return new EmailSettings(source);
        }

        @Override
        public EmailSettings[] newArray(int size) {
            return new EmailSettings[size];
        }
    };
}
