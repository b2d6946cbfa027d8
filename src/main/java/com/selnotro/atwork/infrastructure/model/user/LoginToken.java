/*
 * Holds the tokens and expiry data from a login response, mapped from JSON by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor keep one order: three strings, the long expiry, the client id, then the
 * initial-password flag as one byte, 1 for true.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginToken implements Parcelable {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("issued_time")
    public String issuedTime;

    @SerializedName("expire_time")
    public long expireTime;
    
    @SerializedName("client_id")
    public String clientId;

    /**
     * Stays false when the JSON omits initial_password, since Gson builds the object through the
     * no-arg constructor and then sets only the keys it finds.
     */
    @SerializedName("initial_password")
    public boolean initialPassword = false;

    public LoginToken() {
    }

    protected LoginToken(Parcel in) {
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.issuedTime = in.readString();
        this.expireTime = in.readLong();
        this.clientId = in.readString();
        this.initialPassword = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeString(this.issuedTime);
        dest.writeLong(this.expireTime);
        dest.writeString(this.clientId);
        dest.writeByte(this.initialPassword ? (byte) 1 : (byte) 0);
    }

    public static final Creator<LoginToken> CREATOR = new Creator<LoginToken>() {
        public LoginToken createFromParcel(Parcel source) {
            return new LoginToken(source);
        }

        public LoginToken[] newArray(int size) {
            return new LoginToken[size];
        }
    };
}
