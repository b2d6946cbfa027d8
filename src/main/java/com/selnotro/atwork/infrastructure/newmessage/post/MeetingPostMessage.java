/*
 * Parses a received meeting event map in three steps: envelope keys first, then the keys every
 * body carries, then the meeting's own keys. Nested maps give the meeting info, creator, operator
 * and gateway. Each member map becomes a VoipMeetingMember tagged with the meeting id. The message
 * is a Notice that is neither shown nor revocable.
 */
package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.voip.VoipGateway;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A voip meeting event (body_type MEETING): a meeting was created, joined, left or ended. Body
 * keys: meeting_id, operation, meeting_info {id, type, org_code, avatar}, creator and operator
 * {user_id, domain_id, name, avatar}, gateway {voip_type} and members (a list of users).
 */
public class MeetingPostMessage extends PostMessage {

    @Expose
    public String mMeetingId;

    @Expose
    public String mOperation;

    @Expose
    public MeetingInfo mMeetingInfo;

    @Expose
    public UserHandleInfo mCreator;

    @Expose
    public UserHandleInfo mOperator;

    /**
     * Starts as an empty gateway, and mMemberList as an empty list, so both are non-null even when
     * the body lacks gateway or members.
     */
    @Expose
    public VoipGateway mGateWay = new VoipGateway();

    @Expose
    public List<VoipMeetingMember> mMemberList = new ArrayList<>();

    public static MeetingPostMessage fromMap(Map<String, Object> map) {
        MeetingPostMessage message = new MeetingPostMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        // Without a body only the envelope fields are set: meeting id, info, creator and operator
        // stay null, and the gateway and member list keep their empty defaults.
        if (null == body) {
            return message;
        }
        message.mMeetingId = getString(body, "meeting_id");
        message.mOperation = getString(body, "operation");
        if (body.get("meeting_info") instanceof Map) {
            Map<String, Object> info = (Map<String, Object>) body.get("meeting_info");
            message.mMeetingInfo = new MeetingInfo();
            message.mMeetingInfo.mId = getString(info, "id");
            // An unknown or missing type gives null rather than failing, because getEnum matches
            // constant names ignoring case and falls back otherwise.
            message.mMeetingInfo.mType = getEnum(info, "type", MeetingInfo.MeetingType.class, null);
            message.mMeetingInfo.mOrgCode = getString(info, "org_code");
            message.mMeetingInfo.mAvatar = getString(info, "avatar");
        }
        // toUser never returns null: a missing or non-map creator or operator becomes a
        // UserHandleInfo with every field null.
        message.mCreator = toUser(body.get("creator"));
        message.mOperator = toUser(body.get("operator"));
        if (body.get("gateway") instanceof Map) {
            message.mGateWay = VoipGateway.fromMap((Map<String, Object>) body.get("gateway"));
        }
        if (body.get("members") instanceof List) {
            for (Object item : (List) body.get("members")) {
                // Non-map entries are skipped; each member keeps the default Recipient role,
                // NotJoined status and a uid of 0 until prepareForVoipSdk is called.
                if (item instanceof Map) {
                    UserHandleInfo user = toUser(item);
                    VoipMeetingMember member = new VoipMeetingMember();
                    member.mUserId = user.mUserId;
                    member.mDomainId = user.mDomainId;
                    member.mShowName = user.mShowName;
                    member.mAvatar = user.mAvatar;
                    member.mMeetingId = message.mMeetingId;
                    message.mMemberList.add(member);
                }
            }
        }
        return message;
    }

    private static UserHandleInfo toUser(Object value) {
        UserHandleInfo user = new UserHandleInfo();
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            user.mUserId = getString(map, "user_id");
            user.mDomainId = getString(map, "domain_id");
            user.mShowName = getString(map, "name");
            user.mAvatar = getString(map, "avatar");
        }
        return user;
    }

    @Override
    public MessageType getType() {
        return MessageType.Notice;
    }

    @Override
    public boolean isShowable() {
        return false;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
