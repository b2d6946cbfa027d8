/*
 * Maps the JSON reply of a meeting create or query call and turns it into the app's
 * VoipMeetingGroup model. Gson fills result, with its creator string, conversation info, gateway
 * and member list. toVoipMeetingGroup then builds the group: it splits the creator into user and
 * domain, calls getMembers to convert each member tagged with the meeting id, and stamps status
 * and time. Both methods read result and its fields directly, so they need a parsed body whose
 * result, creator and members are present.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CreateOrQueryMeetingResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public MeetingResult result;

    /**
     * Inner (non-static) classes, so Gson creates them bound to the enclosing response object it
     * is filling.
     */
    public class MeetingResult {

        /**
         * 会议id
         */

        @SerializedName("id")
        public String mMeetingId;

        @SerializedName("conversation")
        public MeetingInfo mMeetingInfo;

        @SerializedName("creator")
        public String creator;

        @SerializedName("gateway")
        public MeetingGateway gateway;

        /**
         * 会议成员列表
         */
        @SerializedName("members")
        public List<VoipMeetingMemberJson> members;
    }

    public class MeetingGateway {
        @SerializedName("id")
        public String gatewayId;
    }

    public VoipMeetingGroup toVoipMeetingGroup(VoipType voipType) {
        VoipMeetingGroup meetingGroup = new VoipMeetingGroup();
        meetingGroup.mMeetingId = result.mMeetingId;

        // Splits at the first "@": "u1@d1" gives id "u1" and domain "d1". If the string has no
        // "@", indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
        String meetingCreatorId = result.creator.substring(0, result.creator.indexOf("@"));
        String meetingCreatorDomain = result.creator.substring(result.creator.indexOf("@") + 1, result.creator.length());

        UserHandleInfo userHandleInfo = new UserHandleInfo();
        userHandleInfo.mUserId = meetingCreatorId;
        userHandleInfo.mDomainId = meetingCreatorDomain;

        meetingGroup.mCreator = userHandleInfo;

        // Iterators over a CopyOnWriteArrayList work on a snapshot, so code that walks the
        // participants does not fail if the list changes meanwhile. The items come from the fresh
        // list that getMembers builds.
        meetingGroup.mParticipantList = new CopyOnWriteArrayList<>();
        meetingGroup.mParticipantList.addAll(getMembers());

        // 初始状态直接标记为失败
        meetingGroup.mStatus = CallResult.FAILED;

        meetingGroup.mMeetingInfo = result.mMeetingInfo;
        meetingGroup.mVoipType = voipType;
        // Creation time comes from the device clock at conversion, not from the server reply.
        meetingGroup.mCreateTime = System.currentTimeMillis();
        return meetingGroup;
    }

    public List<VoipMeetingMember> getMembers() {
        List<VoipMeetingMember> members = new ArrayList<>();

        // An empty members array gives an empty list, and a null one throws NullPointerException.
        // Each member gets result.mMeetingId because the member JSON carries no meeting id of its
        // own.
        for (VoipMeetingMemberJson memberJson : result.members) {
            members.add(memberJson.toVoipMeetingMember(result.mMeetingId));
        }

        return members;
    }
}
