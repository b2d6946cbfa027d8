/*
 * Keeps a user's notification preferences (mute, ringtone, vibrate) and flattens them into an
 * Android Parcel and back.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSettings implements Parcelable {

    public boolean muted;

    public String ringtone;

    public boolean vibrate;

    public UserSettings() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false; reading treats any
        // nonzero byte as true.
        out.writeByte(muted ? (byte)1 : (byte)0);
        // Parcel.writeString accepts null, so an unset ringtone comes back as null.
        out.writeString(ringtone);
        out.writeByte(vibrate ? (byte)1 : (byte)0);
    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them; reordering either side
     * corrupts all three values.
     */
    protected UserSettings(Parcel in) {
        muted = in.readByte() != 0;
        ringtone = in.readString();
        vibrate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserSettings> CREATOR = new Parcelable.Creator<UserSettings>() {
        @Override
        public UserSettings createFromParcel(Parcel in) {
            return new UserSettings(in);
        }

        @Override
        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };
}
