/*
 * Holds the parties of a call, either a group or two members, and carries them through an Android
 * Parcel. getParticipants flattens whichever form is set into one list. The Parcel constructor
 * reads the three fields in the same order writeToParcel writes them, and CREATOR builds instances
 * through that constructor.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import java.util.ArrayList;
import java.util.List;

public class CallParams implements Parcelable {

    public VoipMeetingMember firstMember = null;
    public VoipMeetingMember secondMember = null;
    public VoipMeetingGroup group = null;

    public CallParams() {
        this.firstMember = null;
        this.secondMember = null;
        this.group = null;
    }

    public CallParams(VoipMeetingMember firstMember, VoipMeetingMember secondMember, VoipMeetingGroup group) {
        this.firstMember = firstMember;
        this.secondMember = secondMember;
        this.group = group;
    }


    /**
     * Only the group field decides this; the member fields are not checked.
     */
    public boolean isGroupCall() {
        return null != group;
    }

    /**
     * Returns a new list on each call, so callers may change it freely; with no group, both member
     * slots are added as they stand, even if one is null.
     */
    public List<UserHandleInfo> getParticipants() {
        List<UserHandleInfo> participants = new ArrayList<>();
        if (null != group) {
            participants.addAll(group.mParticipantList);
        } else {
            participants.add(firstMember);
            participants.add(secondMember);
        }
        return participants;
    }

    /**
     * Must read first member, second member, then group, exactly as writeToParcel writes them; any
     * change in order on one side would put values into the wrong fields.
     */
    protected CallParams(Parcel in) {
        firstMember = in.readParcelable(VoipMeetingMember.class.getClassLoader());
        secondMember = in.readParcelable(VoipMeetingMember.class.getClassLoader());
        group = in.readParcelable(VoipMeetingGroup.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(firstMember, flags);
        dest.writeParcelable(secondMember, flags);
        dest.writeParcelable(group, flags);
    }

    /**
     * Android uses this field to rebuild instances and arrays when unparceling.
     */
    public static final Creator<CallParams> CREATOR = new Creator<CallParams>() {
        @Override
        public CallParams createFromParcel(Parcel in) {
            return new CallParams(in);
        }

        @Override
        public CallParams[] newArray(int size) {
            return new CallParams[size];
        }
    };
}
