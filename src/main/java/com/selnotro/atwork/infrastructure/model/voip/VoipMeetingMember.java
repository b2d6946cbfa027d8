/*
 * Holds one voip meeting participant on top of the inherited user handle: meeting id, gateway,
 * role, join status, engine uid, phone number and the mute, video, speaking and selection flags.
 * It serves list screens through ShowListItem and titles a member by show name, or by user id when
 * that is empty. It crosses process boundaries as a Parcelable, whose writeToParcel and Parcel
 * constructor must handle the same fields in the same order after the superclass part.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.voip.VoipGateway;

/**
 * A member of a voip meeting: the user, the side the user is on, whether the user has joined,
 * and the audio and video state. mUid is the number the voip engine knows the member by.
 */
public class VoipMeetingMember extends UserHandleInfo implements ShowListItem {

    public String mMeetingId;

    public VoipGateway mGateWay;

    /**
     * Defaults to Recipient, and mUserStatus to NotJoined, for members built with the no-arg
     * constructor, as the meeting message parser does; the six-argument constructor replaces both,
     * even with null.
     */
    public CallRole mRole = CallRole.Recipient;

    public MemberStatus mUserStatus = MemberStatus.UserStatus_NotJoined;

    public int mUid;

    public String mPhoneNumber;

    public boolean isMuted;

    public boolean isVideoOn;

    public boolean speaking;

    /**
     * Selection state for ShowListItem pickers; like speaking, it is not written to the parcel, so
     * a member read back from one has both false.
     */
    public boolean mSelect;

    public VoipMeetingMember() {
    }

    public VoipMeetingMember(String userId, String domainId, CallRole role, String showName, String avatar,
                             MemberStatus status) {
        this.mUserId = userId;
        this.mDomainId = domainId;
        this.mRole = role;
        this.mShowName = showName;
        this.mAvatar = avatar;
        this.mUserStatus = status;
    }

    public CallRole getRole() {
        return mRole;
    }

    public void setRole(CallRole role) {
        mRole = role;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getUid() {
        return mUid;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public MemberStatus getUserStatus() {
        return mUserStatus;
    }

    public void setUserStatus(MemberStatus status) {
        mUserStatus = status;
    }

    /**
     * Gives the member the number the voip engine (other than QSY) knows it by: a non-negative
     * int made from the user id, the same on every device.
     */
    public void prepareForVoipSdk() {
        // Clearing the sign bit keeps the result in 0..Integer.MAX_VALUE, so a hash of -5 becomes
        // 2147483643; a null user id gives 0.
        mUid = null == mUserId ? 0 : (mUserId.hashCode() & 0x7fffffff);
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return TextUtils.isEmpty(mShowName) ? mUserId : mShowName;
    }

    @Override
    public String getTitlePinyin() {
        return null;
    }

    @Override
    public String getParticipantTitle() {
        return getTitle();
    }

    @Override
    public String getInfo() {
        return mInfo;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean isSelect) {
        mSelect = isSelect;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first because the Parcel constructor calls super(in) before
        // reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mMeetingId);
        dest.writeSerializable(this.mGateWay);
        // Enums travel as ordinals, with -1 standing for null; the reader maps them back through
        // values(), so CallRole and MemberStatus must have the same constant order on both sides.
        dest.writeInt(null == this.mRole ? -1 : this.mRole.ordinal());
        dest.writeInt(null == this.mUserStatus ? -1 : this.mUserStatus.ordinal());
        dest.writeInt(this.mUid);
        dest.writeString(this.mPhoneNumber);
        dest.writeByte(this.isMuted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVideoOn ? (byte) 1 : (byte) 0);
    }

    protected VoipMeetingMember(Parcel in) {
        super(in);
        this.mMeetingId = in.readString();
        this.mGateWay = (VoipGateway) in.readSerializable();
        int tmpRole = in.readInt();
        this.mRole = tmpRole == -1 ? null : CallRole.values()[tmpRole];
        int tmpStatus = in.readInt();
        this.mUserStatus = tmpStatus == -1 ? null : MemberStatus.values()[tmpStatus];
        this.mUid = in.readInt();
        this.mPhoneNumber = in.readString();
        this.isMuted = in.readByte() != 0;
        this.isVideoOn = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild members from a parcel, and uses newArray for arrays of them.
     */
    public static final Parcelable.Creator<VoipMeetingMember> CREATOR = new Parcelable.Creator<VoipMeetingMember>() {
        @Override
        public VoipMeetingMember createFromParcel(Parcel source) {
            return new VoipMeetingMember(source);
        }

        @Override
        public VoipMeetingMember[] newArray(int size) {
            return new VoipMeetingMember[size];
        }
    };
}
