/*
 * Declares what a running call or meeting exposes: state queries (whether one is running, its id,
 * group, members, video and mute state), commands (suspend video, pass a message on, end the
 * meeting) and change notices for the group, members, title, subject, invitations and one member's
 * status. Implementations must return a non-null member list, which may be empty.
 */
package com.selnotro.atwork.infrastructure;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * What the call screens and the SDK side see of the running call or meeting.
 */
public interface VoipMeetingInterface {

    boolean isInMeeting();

    String getMeetingId();

    VoipMeetingGroup getMeetingGroup();

    @NonNull
    List<VoipMeetingMember> getMembers();

    boolean isVideoEnabled();

    boolean isAudioMuted();

    void suspendVideo(int code);

    void notifyMessage(String json, @NonNull String callExtra);

    void endMeeting();

    void onGroupChanged(VoipMeetingGroup group);

    void onMembersUpdated(ArrayList<VoipMeetingMember> members);

    void onTitleChanged(String title);

    void onSubjectChanged(String subject);

    void onMembersInvited(List<String> userIds);

    void updateMember(@NonNull VoipMeetingMember member, MemberStatus status);
}
