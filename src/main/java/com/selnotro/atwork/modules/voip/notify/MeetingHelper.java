/*
 * Static helpers that read a MeetingPostMessage to decide meeting permissions, to register and
 * query meeting groups and to fill in missing fields. createMeetingGroup registers a
 * VoipMeetingGroup with the VoipCallHelper singleton under the message's meeting id.
 * assignDomainFromMember and syncVoipType later look that group up by the same id and fall back to
 * values in the message when it is absent. The permission checks accept only USER-type meetings
 * and treat mMeetingInfo.mId as an owner's user id, comparing it alongside the creator's id.
 */
package com.selnotro.atwork.modules.voip.notify;

import android.content.Context;

import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.MeetingPostMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

public class MeetingHelper {

    /**
     * 发起人或主持人
     */
    public static boolean isCreatorOrMeetingOwner(Context context, MeetingPostMessage meetingPostMessage) {
        String loginUserId = AccountManager.getInstance().getLoginUserId(context);
        // The constant is on the left, so a null meeting type yields false instead of throwing;
        // for other types the result is always false.
        return MeetingInfo.MeetingType.USER.equals(meetingPostMessage.mMeetingInfo.mType)
            && (meetingPostMessage.mCreator.mUserId.equals(loginUserId) || meetingPostMessage.mMeetingInfo.mId.equals(loginUserId));
    }

    /**
     * 变更人是发起人或主持人
     */
    public static boolean isOperatorCreatorOrOwner(MeetingPostMessage meetingPostMessage) {
        // Same test as isCreatorOrMeetingOwner, but applied to the user who made the change
        // (mOperator) instead of the login user.
        return MeetingInfo.MeetingType.USER.equals(meetingPostMessage.mMeetingInfo.mType)
            && (meetingPostMessage.mCreator.mUserId.equals(meetingPostMessage.mOperator.mUserId) || meetingPostMessage.mMeetingInfo.mId.equals(meetingPostMessage.mOperator.mUserId));
    }

    /**
     * 发起者、主持人判断
     */
    public static boolean canOperateMeeting(Context context, MeetingPostMessage meetingPostMessage) {
        // Both sides must hold: the login user and the operator must each be the creator or the
        // owner, though not necessarily the same one.
        return isCreatorOrMeetingOwner(context, meetingPostMessage) && isOperatorCreatorOrOwner(meetingPostMessage);
    }

    public static boolean isCurrentMeetingGroup(MeetingPostMessage message) {
        // message.mMeetingId must be non-null because equals is called on it.
        return message.mMeetingId.equals(VoipCallHelper.getInstance().getCurrentMeeting().getMeetingId());
    }

    /**
     * Builds a group from the message and adds it to VoipCallHelper; fromOutSiderMsg is stored as
     * given.
     */
    public static void createMeetingGroup(MeetingPostMessage message, boolean fromOutSiderMsg) {
        VoipMeetingGroup voipCallGroup = new VoipMeetingGroup();
        voipCallGroup.mParticipantList.addAll(message.mMemberList);
        voipCallGroup.mCreateTime = System.currentTimeMillis();
        // The group's creator is the operator of this message, not message.mCreator.
        voipCallGroup.mCreator = message.mOperator;
        voipCallGroup.mMeetingId = message.mMeetingId;
        voipCallGroup.mMeetingInfo = message.mMeetingInfo;
        // mGateWay is read without a check, so it must be set on the message.
        voipCallGroup.mVoipType = message.mGateWay.mVoipType;
        // Only the avatar read is guarded; mMeetingInfo itself is copied even when null.
        if (message.mMeetingInfo != null) {
            voipCallGroup.mAvatar = message.mMeetingInfo.mAvatar;
        }
        // The group is registered with status FAILED, and nothing in this method changes it.
        voipCallGroup.mStatus = CallResult.FAILED;
        voipCallGroup.mFromOutSider = fromOutSiderMsg;
        VoipCallHelper.getInstance().addMeetingGroup(voipCallGroup);
    }

    /**
     * 转移信息到UserHandleInfo
     */
    public static void assignDomainFromGroup(Context context, VoipCallInfo voipCallGroup, UserHandleInfo item) {
        // Domain is picked in order: the login user's own domain, then the callee's if the ids
        // match, else the caller's.
        if (User.isLoginUser(context, item.mUserId)) {
            item.mDomainId = AccountManager.getInstance().getLoginUserDomainId(context);
        } else {
            if (item.mUserId.equals(voipCallGroup.mCallee.mUserId)) {
                item.mDomainId = voipCallGroup.mCallee.mDomainId;
            } else {
                // Any user who is not the login user and not the callee, such as a third
                // participant, gets the caller's domain.
                item.mDomainId = voipCallGroup.mCaller.mDomainId;
            }
        }
    }

    /**
     * 转移信息到UserHandleInfo
     */
    public static void assignDomainFromMember(Context context, MeetingPostMessage message, UserHandleInfo item) {
        // The login user gets the account's own domain; any other user gets the domain stored for
        // that member in the registered group.
        if (User.isLoginUser(context, item.mUserId)) {
            item.mDomainId = AccountManager.getInstance().getLoginUserDomainId(context);
        } else {
            VoipMeetingGroup meetingGroup = VoipCallHelper.getInstance().getMeetingGroup(message.mMeetingId);
            VoipMeetingMember meetingMember = null;
            if (null != meetingGroup) {
                // Looks the member up by item's user id.
                meetingMember = meetingGroup.findMember(item.mUserId);
            }
            if (null != meetingMember) {
                item.mDomainId = meetingMember.mDomainId;
            } else {
                // Reached when no group is registered for the meeting id or the group has no such
                // member, so the sender's domain mFromDomain is used.
                item.mDomainId = message.mFromDomain;
            }
        }
    }

    public static void syncVoipType(MeetingPostMessage message) {
        // Only a missing type is filled in; if no group is registered either, it stays null.
        if (message.mGateWay.mVoipType == null) {
            VoipMeetingGroup meetingGroup = VoipCallHelper.getInstance().getMeetingGroup(message.mMeetingId);
            if (null != meetingGroup) {
                message.mGateWay.mVoipType = meetingGroup.mVoipType;
            }
        }
    }
}
