/*
 * Holds four encryption switches (database, file, VoIP, IM) read from JSON. Each switch is false
 * unless the JSON sets it to true. fromJson falls back to an all-false instance for null input.
 * The Parcelable methods store each boolean as one byte and write and read the four bytes in the
 * same order.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BeeWorksEncryption implements Parcelable {
    @SerializedName("db")
    public boolean dbEncryption = false;

    @SerializedName("file")
    public boolean fileEncryption = false;

    @SerializedName("voip")
    public boolean voipEncryption = false;

    @SerializedName("im")
    public boolean imEncryption = false;

    /**
     * Null input gives a fresh instance with every flag false rather than null. Non-null input is
     * parsed by JsonUtil, whose handling of malformed text decides what comes back.
     */
    public static BeeWorksEncryption fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new BeeWorksEncryption();
        }
        return JsonUtil.fromJson(jsonObject.toString(), BeeWorksEncryption.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as 1 or 0. The reader treats any nonzero byte as true, so the four
        // bytes must keep this order on both sides.
        dest.writeByte(this.dbEncryption ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fileEncryption ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voipEncryption ? (byte) 1 : (byte) 0);
        dest.writeByte(this.imEncryption ? (byte) 1 : (byte) 0);
    }

    public BeeWorksEncryption() {
    }

    protected BeeWorksEncryption(Parcel in) {
        this.dbEncryption = in.readByte() != 0;
        this.fileEncryption = in.readByte() != 0;
        this.voipEncryption = in.readByte() != 0;
        this.imEncryption = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BeeWorksEncryption> CREATOR = new Parcelable.Creator<BeeWorksEncryption>() {
        @Override
        public BeeWorksEncryption createFromParcel(Parcel source) {
            return new BeeWorksEncryption(source);
        }

        @Override
        public BeeWorksEncryption[] newArray(int size) {
            return new BeeWorksEncryption[size];
        }
    };
}
