/*
 * Holds the details read from a join QR code and lets them travel between Android components as a
 * Parcelable. Gson fills the fields from the props object of a join-info reply. writeToParcel and
 * the Parcel constructor move all ten strings in one fixed order, and CREATOR rebuilds instances
 * from a Parcel.
 */
package com.selnotro.atwork.api.sdk.qrcode.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * WorkplusQrCodeInfo
 *
 * 二维码相关信息的model，包括: PIN码、过期时间、邀请人、群组或工作台信息等
 */
public class WorkplusQrCodeInfo implements Parcelable{

    @SerializedName("pinCode")
    public String pinCode;

    /**
     * Kept as a String, so it parcels with writeString but must be parsed before any arithmetic.
     */
    @SerializedName("survivalSeconds")
    public String survivalSeconds;

    @SerializedName("discussionId")
    public String discussionId;

    @SerializedName("intro")
    public String intro;

    /**
     * 群组或工作台的名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 群组或工作台的头像
     */
    @SerializedName("avatar")
    public String avatar;

    //是群组信息还是工作台
    @SerializedName("from")
    public String from;

    @SerializedName("inviter")
    public String inviter;

    @SerializedName("userId")
    public String userId;

    @SerializedName("domainId")
    public String domainId;

    /**
     * Gson can use this no-arg constructor when building an instance from JSON.
     */
    public WorkplusQrCodeInfo() {
        super();
    }

    @Override
    public int describeContents() {

        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the read order in the Parcel constructor exactly; since every
        // field is a string, a mismatch would silently shift values into the wrong fields.
        dest.writeString( this.pinCode );
        dest.writeString( this.survivalSeconds );
        dest.writeString( this.discussionId );
        dest.writeString( this.intro );
        dest.writeString(this.name);
        dest.writeString(this.from);
        dest.writeString(this.inviter);
        dest.writeString(this.userId);
        dest.writeString(this.domainId);
        // avatar is written last, after domainId, not in declaration order; the reader mirrors
        // this.
        dest.writeString(this.avatar);
    }

    /**
     * Reached through CREATOR when Android rebuilds an instance from a Parcel.
     */
    protected WorkplusQrCodeInfo(Parcel in){

        this.pinCode = in.readString();
        this.survivalSeconds = in.readString();
        this.discussionId = in.readString();
        this.intro = in.readString();
        this.name = in.readString();
        this.from = in.readString();
        this.inviter = in.readString();
        this.userId = in.readString();
        this.domainId = in.readString();
        this.avatar = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling; without it reading
     * the object from a Parcel fails.
     */
    public static final Parcelable.Creator<WorkplusQrCodeInfo> CREATOR = new Parcelable.Creator<WorkplusQrCodeInfo>() {

        @Override
        public WorkplusQrCodeInfo createFromParcel(Parcel source) {

            return new WorkplusQrCodeInfo(source);
        }

        @Override
        public WorkplusQrCodeInfo[] newArray(int size) {

            // Gives a typed array of nulls that Parcel fills when reading arrays of this type.
            return new WorkplusQrCodeInfo[size];
        }
    };

}
