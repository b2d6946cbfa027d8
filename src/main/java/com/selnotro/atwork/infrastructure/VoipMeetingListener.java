/*
 * Contract between a VoIP meeting and its observer. The on methods report changes to status,
 * invited or updated members, group, title, subject and single member status. The other methods
 * let the caller read the observer's meeting state (in a meeting, id, group, members, video, audio
 * mute), show a message, or end the meeting.
 */
package com.selnotro.atwork.infrastructure;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.List;

public interface VoipMeetingListener {

    void onStatusChanged(int status);
    void onMembersInvited(List<String> memberIds);
    void onMembersUpdated(ArrayList<VoipMeetingMember> members);
    void onGroupChanged(VoipMeetingGroup group);
    void onTitleChanged(String title);
    void onSubjectChanged(String subject);

    boolean isInMeeting();
    String getMeetingId();
    VoipMeetingGroup getMeetingGroup();

    void notifyMessage(String title, String message);

    boolean isVideoEnabled();
    void onMemberStatusChanged(@NonNull VoipMeetingMember member, MemberStatus oldMemberStatus);

    boolean isAudioMuted();

    void endMeeting();
    /**
     * Implementations must return a list, empty when there are no members, and never null.
     */
    @NonNull
    List<VoipMeetingMember> getMembers();
}
