/*
 * Holds settings read from JSON: an enabled flag, seven int read times and a long retention time.
 * The int read times are four text times, named for word counts, plus image and voice times. The
 * Parcel writer and the Parcel constructor pass all eight values in one fixed order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EphemeronSettings implements Parcelable {
    @SerializedName("enabled")
    public boolean mEnabled;

    /**
     * The four text read times differ only by the number in their JSON keys: 15, 30, 100 and 140.
     * Nothing in this class chooses among them.
     */
    @SerializedName("text_read_time_words15")
    public int textReadTimeWords15;

    @SerializedName("text_read_time_words30")
    public int textReadTimeWords30;

    @SerializedName("text_read_time_words100")
    public int textReadTimeWords100;

    @SerializedName("text_read_time_words140")
    public int textReadTimeWords140;

    @SerializedName("image_read_time")
    public int imageReadTime;

    @SerializedName("voice_read_time")
    public int voiceReadTime;

    /**
     * The only long field. It is written with writeLong and read with readLong; reading it with
     * readInt would take the wrong width.
     */
    @SerializedName("msg_retention_time")
    public long msgRetentionTime;

    public EphemeronSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor mirrors this order: the flag byte, six ints, then the long.
        dest.writeByte(this.mEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.textReadTimeWords15);
        dest.writeInt(this.textReadTimeWords30);
        dest.writeInt(this.textReadTimeWords100);
        dest.writeInt(this.textReadTimeWords140);
        dest.writeInt(this.imageReadTime);
        dest.writeInt(this.voiceReadTime);
        dest.writeLong(this.msgRetentionTime);
    }

    protected EphemeronSettings(Parcel in) {
        this.mEnabled = in.readByte() != 0;
        this.textReadTimeWords15 = in.readInt();
        this.textReadTimeWords30 = in.readInt();
        this.textReadTimeWords100 = in.readInt();
        this.textReadTimeWords140 = in.readInt();
        this.imageReadTime = in.readInt();
        this.voiceReadTime = in.readInt();
        this.msgRetentionTime = in.readLong();
    }

    public static final Creator<EphemeronSettings> CREATOR = new Creator<EphemeronSettings>() {
        @Override
        public EphemeronSettings createFromParcel(Parcel source) {
            return new EphemeronSettings(source);
        }

        @Override
        public EphemeronSettings[] newArray(int size) {
            return new EphemeronSettings[size];
        }
    };
}
