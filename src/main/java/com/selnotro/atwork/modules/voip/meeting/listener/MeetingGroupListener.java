package com.selnotro.atwork.modules.voip.meeting.listener;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.ArrayList;

/**
 * The meeting side of a Tang (QSY) call, as VoipCallController and the call screen ask it: the
 * server's meeting (join, refuse, leave), the members' names, the quick replies and the phone
 * numbers.
 */
public interface MeetingGroupListener {
    /** Join the meeting on the server; the conference is joined with what it answers. */
    void requestJoinMeeting();
    /** The invite button: pick people to add. */
    void onMeetingLeft();
    /** Minimize: the call goes on in the float window. */
    void onMeetingEnded();
    void onCallAccepted();
    void onCallCanceled();
    void onCallRejected();
    void onMeetingError();
    /** The quick replies a recipient may answer a call with. */
    ArrayList<String> getMemberNames();
    ArrayList<String> getGroupNames();
    /** Load the name and avatar of a member. */
    void requestMemberInfo(String userId, String domainId);
    void onGroupUpdated(VoipMeetingGroup voipMeetingGroup);
    /** The call is over; duration in seconds, 0 when unknown. */
    void onCallFinished(int duration);
    /** The quick reply at this index was chosen. */
    void onCountChanged(int count);
    void showToast(String txt);
    /** The logged-in user's phone numbers a call can switch to. */
    ArrayList<String> getPhoneNumbers();
}
