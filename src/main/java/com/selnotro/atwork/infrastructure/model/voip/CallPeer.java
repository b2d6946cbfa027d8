package com.selnotro.atwork.infrastructure.model.voip;

/**
 * A member as the running call sees it: the engine's id for it, its video view and what it is
 * doing right now (muted, speaking, sharing video or its desktop).
 */
public class CallPeer {

    /**
     * The member this peer shows; a peer made for an engine user starts with an empty one that
     * the call fills in.
     */
    private VoipMeetingMember mMember = new VoipMeetingMember();

    private int mSdkUserId;

    private Object mVideoView;

    private NumberType mNumberType = NumberType.NONE;

    private boolean mMuted;

    private boolean mSpeaking;

    private boolean mVideoShared;

    private boolean mDesktopSharing;

    private boolean mSelf;

    public VoipMeetingMember getMember() {
        return mMember;
    }

    public void setMember(VoipMeetingMember member) {
        mMember = member;
    }

    public String getUserId() {
        return null == mMember ? null : mMember.mUserId;
    }

    public String getDomainId() {
        return null == mMember ? null : mMember.mDomainId;
    }

    /**
     * Whether the member has joined, left or refused; null without a member.
     */
    public MemberStatus getStatus() {
        return null == mMember ? null : mMember.getUserStatus();
    }

    public int getSdkUserId() {
        return mSdkUserId;
    }

    public void setSdkUserId(int sdkUserId) {
        mSdkUserId = sdkUserId;
    }

    /**
     * The engine's view showing this member's video; null while there is none.
     */
    public Object getVideoView() {
        return mVideoView;
    }

    public void setVideoView(Object videoView) {
        mVideoView = videoView;
    }

    public NumberType getNumberType() {
        return mNumberType;
    }

    public void setNumberType(NumberType numberType) {
        mNumberType = numberType;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public void setSpeaking(boolean speaking) {
        mSpeaking = speaking;
    }

    public boolean isVideoShared() {
        return mVideoShared;
    }

    public void setVideoShared(boolean videoShared) {
        mVideoShared = videoShared;
    }

    public void setDesktopSharing(boolean desktopSharing) {
        mDesktopSharing = desktopSharing;
    }

    public boolean isSelf() {
        return mSelf;
    }

    public void setSelf(boolean self) {
        mSelf = self;
    }
}
