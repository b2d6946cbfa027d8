/*
 * Holds the assets flag and its Chinese and English display names, filled by Gson from JSON. The
 * three fields are parcelled in a fixed order that the Parcel constructor reads back.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AssetSettings implements Parcelable {
    @SerializedName("assets_enabled")
    public boolean assetsEnabled;

    @SerializedName("cn_name")
    public String cnName;

    @SerializedName("en_name")
    public String enName;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a single byte, 1 or 0.
        dest.writeByte(this.assetsEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.cnName);
        dest.writeString(this.enName);
    }

    public AssetSettings() {
    }

    protected AssetSettings(Parcel in) {
        // Any nonzero byte reads back as true.
        this.assetsEnabled = in.readByte() != 0;
        this.cnName = in.readString();
        this.enName = in.readString();
    }

    public static final Creator<AssetSettings> CREATOR = new Creator<AssetSettings>() {
        @Override
        public AssetSettings createFromParcel(Parcel source) {
            return new AssetSettings(source);
        }

        @Override
        public AssetSettings[] newArray(int size) {
            return new AssetSettings[size];
        }
    };
}
