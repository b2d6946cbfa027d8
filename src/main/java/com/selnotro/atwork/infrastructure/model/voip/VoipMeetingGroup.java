package com.selnotro.atwork.infrastructure.model.voip;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A voip meeting as the call history keeps it: who took part, what it was held for, its media,
 * when it was called and how long it lasted, and whether it got through. Meetings sort newest
 * first.
 */
public class VoipMeetingGroup implements Parcelable, Comparable<VoipMeetingGroup> {

    public String mMeetingId;

    public String mName;

    public String mAvatar;

    public MeetingInfo mMeetingInfo;

    public VoipType mVoipType;

    public CallResult mStatus;

    public UserHandleInfo mCreator;

    public List<VoipMeetingMember> mParticipantList = new ArrayList<>();

    public long mCreateTime;

    /**
     * When the call was answered.
     */
    public long mCallTime;

    /**
     * Length of the call in milliseconds.
     */
    public long mDuration;

    /**
     * The meeting was started by someone outside this device's chats.
     */
    public boolean mFromOutSider;

    public VoipMeetingGroup() {
    }

    /**
     * The member with that user id; null when none has it.
     */
    public VoipMeetingMember findMember(String userId) {
        for (VoipMeetingMember member : mParticipantList) {
            if (null != member.mUserId && member.mUserId.equals(userId)) {
                return member;
            }
        }
        return null;
    }

    /**
     * The first member who is not the logged-in user: the other side of a one-to-one call.
     */
    public VoipMeetingMember getPeerMember(Context context) {
        for (VoipMeetingMember member : mParticipantList) {
            if (!User.isLoginUser(context, member.mUserId)) {
                return member;
            }
        }
        return null;
    }

    @Override
    public int compareTo(@NonNull VoipMeetingGroup another) {
        return Long.compare(another.mCreateTime, mCreateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMeetingId);
        dest.writeString(this.mName);
        dest.writeString(this.mAvatar);
        dest.writeParcelable(this.mMeetingInfo, flags);
        dest.writeInt(null == this.mVoipType ? -1 : this.mVoipType.ordinal());
        dest.writeInt(null == this.mStatus ? -1 : this.mStatus.ordinal());
        dest.writeParcelable(this.mCreator, flags);
        dest.writeTypedList(this.mParticipantList);
        dest.writeLong(this.mCreateTime);
        dest.writeLong(this.mCallTime);
        dest.writeLong(this.mDuration);
        dest.writeByte(this.mFromOutSider ? (byte) 1 : (byte) 0);
    }

    protected VoipMeetingGroup(Parcel in) {
        this.mMeetingId = in.readString();
        this.mName = in.readString();
        this.mAvatar = in.readString();
        this.mMeetingInfo = in.readParcelable(MeetingInfo.class.getClassLoader());
        int tmpVoipType = in.readInt();
        this.mVoipType = tmpVoipType == -1 ? null : VoipType.values()[tmpVoipType];
        int tmpStatus = in.readInt();
        this.mStatus = tmpStatus == -1 ? null : CallResult.values()[tmpStatus];
        this.mCreator = in.readParcelable(UserHandleInfo.class.getClassLoader());
        this.mParticipantList = in.createTypedArrayList(VoipMeetingMember.CREATOR);
        this.mCreateTime = in.readLong();
        this.mCallTime = in.readLong();
        this.mDuration = in.readLong();
        this.mFromOutSider = in.readByte() != 0;
    }

    public static final Creator<VoipMeetingGroup> CREATOR = new Creator<VoipMeetingGroup>() {
        @Override
        public VoipMeetingGroup createFromParcel(Parcel source) {
            return new VoipMeetingGroup(source);
        }

        @Override
        public VoipMeetingGroup[] newArray(int size) {
            return new VoipMeetingGroup[size];
        }
    };
}
