/*
 * Identifies where a message came from: the target type, an id, a domain and an organisation code.
 * It is Parcelable, so it can pass between Android components. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, or values land in the wrong fields.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ChatTargetType;

public class BingSourceInfo implements Parcelable {
    public ChatTargetType sourceType;

    public String mId;

    public String mDomainId;

    /** 会话所在组织架构 */
    public String mOrgCode;

    /**
     * Sets only the type and leaves the id, domain and org code null; null strings still survive
     * the parcel round trip.
     */
    public BingSourceInfo(ChatTargetType sourceType) {
        this.sourceType = sourceType;
    }

    public BingSourceInfo(ChatTargetType sourceType, String id, String domainId, String orgCode) {
        this.sourceType = sourceType;
        mId = id;
        mDomainId = domainId;
        mOrgCode = orgCode;
    }

    public BingSourceInfo() {
        super();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored by ordinal, with -1 standing for a null type, so a null sourceType
        // comes back as null rather than failing.
        dest.writeInt(this.sourceType == null ? -1 : this.sourceType.ordinal());
        dest.writeString(this.mDomainId);
        dest.writeString(this.mId);
        dest.writeString(this.mOrgCode);
    }

    protected BingSourceInfo(Parcel in) {
        int tmpSourceType = in.readInt();
        // The stored ordinal is looked up again in ChatTargetType.values(), so it only maps back
        // to the same constant while the enum keeps its declaration order.
        this.sourceType = tmpSourceType == -1 ? null : ChatTargetType.values()[tmpSourceType];
        // Domain is read before id because writeToParcel writes it first; swapping either side
        // alone would exchange the two values.
        this.mDomainId = in.readString();
        this.mId = in.readString();
        this.mOrgCode = in.readString();
    }

    public static final Parcelable.Creator<BingSourceInfo> CREATOR = new Parcelable.Creator<BingSourceInfo>() {
        @Override
        public BingSourceInfo createFromParcel(Parcel source) {
            return new BingSourceInfo(source);
        }

        @Override
        public BingSourceInfo[] newArray(int size) {
            return new BingSourceInfo[size];
        }
    };
}
