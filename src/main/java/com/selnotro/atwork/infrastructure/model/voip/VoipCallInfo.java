package com.selnotro.atwork.infrastructure.model.voip;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

public class VoipCallInfo {

    public String meetingId;
    public MeetingInfo mMeetingInfo;

    public VoipType mVoipType;

    public VoipMeetingMember firstMember = null;
    public VoipMeetingMember secondMember = null;
    public VoipMeetingGroup group = null;

    public CallParams callParams = null;

    /**
     * Starts at -1 rather than Java's default 0 until a state is assigned.
     */
    public int callState = -1;

    public long startTime;

    /**
     * Who placed the call and who was called (the other side of a one-to-one call).
     */
    public UserHandleInfo mCaller;
    public UserHandleInfo mCallee;

    public String getMeetingId() {
        return meetingId;
    }

    /**
     * The call came in: the logged-in user (first member) did not place it.
     */
    public boolean isIncoming() {
        return null != firstMember && CallRole.Recipient == firstMember.getRole();
    }

}
