/*
 * Describes one network endpoint, with host, path, name and secure and enabled flags, sent between
 * Android components as a Parcelable. The three strings go first and the two booleans follow as
 * single bytes, and the Parcel constructor reads them back in that same order.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class EndPoint implements Parcelable {

    public String host;

    public String path;

    public boolean secure;

    public String endPointName;
    
    public boolean enabled;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.host);
        dest.writeString(this.path);
        dest.writeString(this.endPointName);
        // Booleans are written as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.secure ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public EndPoint() {
    }

    protected EndPoint(Parcel in) {
        this.host = in.readString();
        this.path = in.readString();
        this.endPointName = in.readString();
        this.secure = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<EndPoint> CREATOR = new Parcelable.Creator<EndPoint>() {
        public EndPoint createFromParcel(Parcel source) {
            return new EndPoint(source);
        }

        public EndPoint[] newArray(int size) {
            return new EndPoint[size];
        }
    };
}
