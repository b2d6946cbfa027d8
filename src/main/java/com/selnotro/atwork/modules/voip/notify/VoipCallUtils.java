package com.selnotro.atwork.modules.voip.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.CallRole;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.CallType;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ProductType;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.meeting.AgoraMeetingController;
import com.selnotro.atwork.modules.voip.service.CallService;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry points of the call part for the rest of the app: whether a call is going on, the member
 * limit tips, the duration text, and starting a call (placing one, or showing one that came in).
 */
public class VoipCallUtils {

    /**
     * A call or meeting runs on either engine: it has started and has not ended yet (an ended
     * call's members stay readable until the next call starts).
     */
    public static boolean isHandlingVoipMeeting() {
        if (ProductType.QSY == AppConfig.voipSdkType) {
            return VoipCallController.getInstance().isInMeeting()
                    && CallState.CallState_Ended != VoipCallController.getInstance().getCallState();
        }
        return VoipCallManager.getInstance().isInMeeting()
                && CallState.CallState_Ended != VoipCallHelper.getInstance().getCallState();
    }

    /**
     * Calls are switched on in the settings file and a user is logged in.
     */
    public static boolean isVoipEnabled(Context context) {
        return AppConfig.voipEnabled && AccountManager.getInstance().isLogin(context);
    }

    /**
     * "At most N people can join the call", N being the limit the caller works with.
     */
    public static String getMaxMemberTip(Context context, int maxCount) {
        return context.getString(R.string.voip_max_member_tip, maxCount);
    }

    public static void showMaxMemberCountTip(Activity activity, int maxCount) {
        if (null == activity) {
            return;
        }
        ToastUtils.showToast(getMaxMemberTip(activity, maxCount));
    }

    /**
     * The one chosen person who is not the logged-in user; null when there is none.
     */
    @Nullable
    public static ShowListItem findTargetUser(Context context, List<? extends ShowListItem> selectedUsers) {
        if (null == selectedUsers) {
            return null;
        }
        for (ShowListItem item : selectedUsers) {
            if (null != item && !User.isLoginUser(context, item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on: 65 gives "01:05", 3725 gives "1:02:05".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        String time = String.format("%02d:%02d", minutes, secs);
        return hours > 0 ? hours + ":" + time : time;
    }

    /**
     * Starts a call on the configured engine and opens the call screen.
     * <p>
     * An outgoing call (originator) has no meeting id yet: the meeting is created on the server
     * first (which invites the others over the IM link), then the screen opens. An incoming call
     * (not originator) carries the meeting id, its group when the server sent one, and the
     * inviter; the screen opens ringing.
     *
     * @param activity   the screen to start from; null starts the call screen in a new task
     * @param members    everyone in the call, the logged-in user included
     * @param creator    the user shown as the one who started it; the logged-in user when null
     */
    public static void startCall(final Activity activity, final MeetingInfo meetingInfo, final VoipType voipType, final boolean isGroup,
                                 final List<? extends ShowListItem> members, final boolean originator, final String meetingId,
                                 final VoipMeetingGroup meetingGroup, final UserHandleInfo inviter, final UserHandleInfo creator) {
        final Context context = null != activity ? activity : AtworkApplication.appContext;
        if (isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        CallService.init();

        if (originator && TextUtils.isEmpty(meetingId)) {
            final List<VoipMeetingMember> callMembers = toMembers(context, members, creator);
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = VoipCallHelper.getInstance().createMeeting(context, meetingInfo, voipType, callMembers);
                    final CreateOrQueryMeetingResponseJson json = response.isSuccess() && response.responseJson instanceof CreateOrQueryMeetingResponseJson
                            ? (CreateOrQueryMeetingResponseJson) response.responseJson : null;
                    VoipCallHelper.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == json || null == json.result) {
                                ToastUtils.showToast(R.string.voip_start_call_failed);
                                return;
                            }
                            VoipMeetingGroup group = json.toVoipMeetingGroup(voipType);
                            group.mMeetingInfo = null != json.result.mMeetingInfo ? json.result.mMeetingInfo : meetingInfo;
                            showCall(activity, context, group, voipType, isGroup, true, null);
                        }
                    });
                }
            });
            return;
        }

        VoipMeetingGroup group = meetingGroup;
        if (null == group) {
            group = new VoipMeetingGroup();
            group.mMeetingId = meetingId;
            group.mMeetingInfo = meetingInfo;
            group.mVoipType = voipType;
            group.mCreator = null != creator ? creator : inviter;
            group.mCreateTime = System.currentTimeMillis();
            group.mParticipantList = new CopyOnWriteArrayList<>(toMembers(context, members, group.mCreator));
        }
        showCall(activity, context, group, voipType, isGroup, originator, inviter);
    }

    /**
     * Hands the meeting to the engine and opens its screen. The meeting is kept in the history as
     * not connected until the call gets through.
     */
    static void showCall(Activity activity, Context context, VoipMeetingGroup group, VoipType voipType, boolean isGroup,
                         boolean originator, UserHandleInfo inviter) {
        VoipMeetingMember self = null;
        VoipMeetingMember peer = null;
        String loginUserId = AccountManager.getInstance().getLoginUserId(context);
        for (VoipMeetingMember member : group.mParticipantList) {
            boolean isCreator = null != group.mCreator && member.mUserId.equals(group.mCreator.mUserId);
            member.setRole(isCreator ? CallRole.Originator : CallRole.Recipient);
            member.mMeetingId = group.mMeetingId;
            if (ProductType.QSY != AppConfig.voipSdkType) {
                member.prepareForVoipSdk();
            }
            if (member.mUserId.equals(loginUserId)) {
                self = member;
            } else if (null == peer) {
                peer = member;
            }
        }
        if (null == self) {
            ToastUtils.showToast(R.string.voip_start_call_failed);
            return;
        }
        self.setRole(originator ? CallRole.Originator : CallRole.Recipient);
        if (originator) {
            self.setUserStatus(MemberStatus.UserStatus_Joined);
        }
        if (null == group.mMeetingInfo) {
            group.mMeetingInfo = new MeetingInfo();
            group.mMeetingInfo.mType = isGroup ? MeetingInfo.MeetingType.MULTI : MeetingInfo.MeetingType.USER;
            group.mMeetingInfo.mId = isGroup || null == peer ? group.mMeetingId : peer.mUserId;
        }
        group.mVoipType = voipType;
        VoipCallHelper.getInstance().addMeetingGroup(group);

        Intent intent;
        if (ProductType.QSY == AppConfig.voipSdkType) {
            VoipCallHelper.getInstance().startQsyCall(group, self, isGroup ? null : peer);
            intent = QsyCallActivity.newIntent(context);
            intent.putExtra(QsyCallActivity.EXTRA_CALL_FLAGS, VoipType.VIDEO == voipType
                    ? CallType.CallType_Audio.value() | CallType.CallType_Video.value() : CallType.CallType_Audio.value());
        } else {
            CallParams params = isGroup ? new CallParams(self, null, group) : new CallParams(self, peer, null);
            VoipCallManager.getInstance().startSession(group.mMeetingId, group.mMeetingInfo, voipType, params);
            // after the session, which drops the engine of the call before
            VoipCallManager.getInstance().init(context);
            VoipCallManager.getInstance().setEventListener(new AgoraMeetingController(context));
            VoipCallManager.getInstance().getCallSession().mCaller = group.mCreator;
            VoipCallManager.getInstance().getCallSession().mCallee = isGroup ? null : (originator ? peer : self);
            VoipCallHelper.getInstance().setCurrentCall(VoipCallManager.getInstance().getCallSession());
            intent = AgoraCallActivity.newIntent(context);
        }
        VoipCallHelper.getInstance().setCallState(CallState.CallState_Idle);
        intent.putExtra("extra_voip_type", voipType);
        intent.putExtra("extra_start_from_outside", false);
        intent.putExtra("extra_inviter", (Parcelable) inviter);
        if (null == activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The chosen people as call members, with the creator (or the logged-in user) among them.
     */
    static List<VoipMeetingMember> toMembers(Context context, List<? extends ShowListItem> items, UserHandleInfo creator) {
        List<VoipMeetingMember> members = new ArrayList<>();
        if (null != items) {
            for (ShowListItem item : items) {
                if (null == item || null == item.getId() || containsMember(members, item.getId())) {
                    continue;
                }
                VoipMeetingMember member = new VoipMeetingMember(item.getId(), item.getDomainId(), CallRole.Recipient,
                        item.getTitle(), item.getAvatar(), MemberStatus.UserStatus_NotJoined);
                members.add(member);
            }
        }
        User loginUser = AtworkApplication.getLoginUser();
        if (!containsMember(members, loginUser.mUserId)) {
            members.add(0, new VoipMeetingMember(loginUser.mUserId, loginUser.mDomainId, CallRole.Recipient,
                    loginUser.getTitle(), loginUser.mAvatar, MemberStatus.UserStatus_NotJoined));
        }
        return members;
    }

    private static boolean containsMember(List<VoipMeetingMember> members, String userId) {
        for (VoipMeetingMember member : members) {
            if (member.mUserId.equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
