/*
 * Holds four watermark strings keyed "user", "discussion", "bing" and "email" in the JSON. They
 * are parcelled as four strings in a fixed order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WatermarkSettings implements Parcelable {
    @SerializedName("user")
    public String userWatermark;

    @SerializedName("discussion")
    public String discussionWatermark;

    @SerializedName("bing")
    public String bingWatermark;

    /**
     * Unlike the other three, this field's name does not end in "Watermark", yet it is parcelled
     * the same way.
     */
    @SerializedName("email")
    public String mEmail;


    public WatermarkSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the four strings in this order; swapping either side would
        // exchange values between fields.
        dest.writeString(this.userWatermark);
        dest.writeString(this.discussionWatermark);
        dest.writeString(this.bingWatermark);
        dest.writeString(this.mEmail);
    }

    protected WatermarkSettings(Parcel in) {
        // Strings written as null read back as null.
        this.userWatermark = in.readString();
        this.discussionWatermark = in.readString();
        this.bingWatermark = in.readString();
        this.mEmail = in.readString();
    }

    public static final Creator<WatermarkSettings> CREATOR = new Creator<WatermarkSettings>() {
        @Override
        public WatermarkSettings createFromParcel(Parcel source) {
            return new WatermarkSettings(source);
        }

        @Override
        public WatermarkSettings[] newArray(int size) {
            return new WatermarkSettings[size];
        }
    };
}
