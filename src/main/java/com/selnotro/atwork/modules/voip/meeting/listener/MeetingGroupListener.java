package com.selnotro.atwork.modules.voip.meeting.listener;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.ArrayList;

/**
 * Callbacks from the meeting group to its UI, plus queries the UI answers with member and group
 * names.
 */
public interface MeetingGroupListener {
    void onMeetingJoined();
    void onMeetingLeft();
    void onMeetingEnded();
    void showMemberList();
    void hideMemberList();
    void refreshGroupView();
    void onMeetingError();
    ArrayList<String> getMemberNames();
    ArrayList<String> getGroupNames();
    void addMember(String routingId,String uid);
    void onGroupUpdated(VoipMeetingGroup voipMeetingGroup);
    void onStateChanged(int state);
    void onCountChanged(int count);
    void showToast(String txt);
}
