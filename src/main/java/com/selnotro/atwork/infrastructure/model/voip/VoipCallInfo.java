package com.selnotro.atwork.infrastructure.model.voip;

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

}
