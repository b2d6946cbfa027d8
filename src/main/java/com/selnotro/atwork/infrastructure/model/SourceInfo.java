/*
 * Names a send target (its kind, id and domain) and moves it between screens in a parcel. The kind
 * travels as the ordinal of ChatTargetType, with -1 for null, and the Parcel constructor turns it
 * back by indexing values().
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where something is sent to: a user or a discussion (mType), its id and domain.
 */
public class SourceInfo implements Parcelable {

    public ChatTargetType mType;

    public String mSourceId;

    public String mDomainId;

    public SourceInfo() {
    }

    protected SourceInfo(Parcel in) {
        int tmpType = in.readInt();
        // The ordinal is used as an index into values(), so both ends must use the same constant
        // order in ChatTargetType. -1 restores null.
        this.mType = tmpType == -1 ? null : ChatTargetType.values()[tmpType];
        this.mSourceId = in.readString();
        this.mDomainId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first, so the constructor reads the int before the two strings.
        dest.writeInt(null == this.mType ? -1 : this.mType.ordinal());
        dest.writeString(this.mSourceId);
        dest.writeString(this.mDomainId);
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel source) {
            return new SourceInfo(source);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
}
