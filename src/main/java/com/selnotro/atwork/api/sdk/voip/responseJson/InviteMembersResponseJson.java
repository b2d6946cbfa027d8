/*
 * Maps an invite reply whose result is a bare array of members, and converts it to
 * VoipMeetingMember objects under a meeting id that the caller supplies.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<VoipMeetingMemberJson> mMemberList = new ArrayList<>();

    /**
     * The reply carries no meeting id, so the caller's meetingId is stamped on every converted
     * member. Order follows the JSON array.
     */
    public List<VoipMeetingMember> toMeetingMembers(String meetingId) {

        List<VoipMeetingMember> voipMeetingMemberList = new ArrayList<>();
        for (VoipMeetingMemberJson voipMeetingMemberJson : mMemberList) {
            voipMeetingMemberList.add(voipMeetingMemberJson.toVoipMeetingMember(meetingId));
        }
        return voipMeetingMemberList;
    }
}
