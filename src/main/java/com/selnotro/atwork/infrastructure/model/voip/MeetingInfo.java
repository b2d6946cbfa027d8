/*
 * Describes what a voip meeting targets and travels as a Parcelable and Serializable value. The
 * type goes into the parcel as its enum ordinal.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a voip meeting is held for: a one-to-one call with a user (mId is that user), a
 * discussion (mId is the discussion) or a group of chosen users.
 */
public class MeetingInfo implements Parcelable, Serializable {

    public enum MeetingType {
        USER,
        DISCUSSION,
        MULTI
    }

    @SerializedName("id")
    public String mId;

    @SerializedName("type")
    public MeetingType mType;

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("avatar")
    public String mAvatar;

    public MeetingInfo() {
    }

    protected MeetingInfo(Parcel in) {
        this.mId = in.readString();
        int tmpType = in.readInt();
        // A value of -1 restores null, and any other value indexes values(). For example, 1 reads
        // back as DISCUSSION, so reordering MeetingType changes what parcelled numbers mean.
        this.mType = tmpType == -1 ? null : MeetingType.values()[tmpType];
        this.mOrgCode = in.readString();
        this.mAvatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        // Stores the ordinal (0 for USER, 1 for DISCUSSION, 2 for MULTI), with -1 marking a null
        // type. The constructor reads the fields in this same order.
        dest.writeInt(null == this.mType ? -1 : this.mType.ordinal());
        dest.writeString(this.mOrgCode);
        dest.writeString(this.mAvatar);
    }

    public static final Creator<MeetingInfo> CREATOR = new Creator<MeetingInfo>() {
        @Override
        public MeetingInfo createFromParcel(Parcel source) {
            return new MeetingInfo(source);
        }

        @Override
        public MeetingInfo[] newArray(int size) {
            return new MeetingInfo[size];
        }
    };
}
