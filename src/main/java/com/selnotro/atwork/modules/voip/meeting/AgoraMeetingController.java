/*
 * Reacts to an Agora call's events by telling the meeting server about accepts, rejects and
 * leaves, and by having the task scheduler join the engine's channel. Server calls run on the
 * shared thread pool. The meeting id is read before each call is queued, so a later meeting change
 * does not redirect it. Invite results are applied back on the main thread only if the same
 * meeting is still current. The call screen is reached through AgoraCallActivity.getCurrent, and
 * steps that need it skip that part when no screen is open.
 */
package com.selnotro.atwork.modules.voip.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMembersResponseJson;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.voip.CallRole;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.service.CallService;
import com.selnotro.atwork.modules.voip.support.agora.listener.CallEventListener;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting side of an Agora call: tells the server who accepts, refuses or leaves, joins the
 * engine's channel, invites more people and keeps the call in the float window.
 */
public class AgoraMeetingController implements CallEventListener, VoipCallHelper.CallJoiner {

    private static final String TAG = "agora";

    /**
     * Uses the application context when there is one, so the long-lived controller does not keep
     * an activity.
     */
    private final Context mContext;

    public AgoraMeetingController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private String meetingId() {
        return VoipCallManager.getInstance().getMeetingId();
    }

    @Override
    public void onCallStarted() {
        VoipCallManager manager = VoipCallManager.getInstance();
        // Only the originator of a video call starts watching the members' answers here; every
        // side then asks the scheduler to join, which calls back join with this meeting's id.
        if (CallRole.Originator == manager.getSelfMember().getRole() && manager.isVideoEnabled()) {
            VoipCallHelper.getInstance().watchMembersAnswer(manager.getMembers());
        }
        VoipCallHelper.getInstance().getTaskScheduler().join(this, meetingId(), mContext);
    }

    /**
     * On the scheduler's thread: the recipient's join is known to the server by now (onAcceptCall);
     * the engine joins the channel named after the meeting.
     */
    @Override
    public void join(String channelId, Context appContext) {
        // A join that arrives after the call ended, or after it moved to another meeting, is
        // dropped, so a stale request does not go through.
        if (!VoipCallManager.getInstance().isInMeeting() || !channelId.equals(VoipCallManager.getInstance().getMeetingId())) {
            return;
        }
        VoipCallManager.getInstance().notifyMessage(channelId, "");
    }

    @Override
    public void onAcceptCall() {
        final String meetingId = meetingId();
        // Runs off the main thread; a failed server join is only logged and the call goes on.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = VoipCallHelper.getInstance().joinMeeting(mContext, meetingId);
                if (!response.isSuccess()) {
                    LogUtil.e(TAG, "join meeting " + meetingId + " failed: " + response.error);
                }
            }
        });
    }

    @Override
    public void onCallCanceled() {
        // Cancel, finish and no-answer all leave the meeting the same way; a rejection instead
        // tells the server the call was refused.
        leave(meetingId());
    }

    @Override
    public void onCallRejected() {
        final String meetingId = meetingId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                VoipCallHelper.getInstance().rejectMeeting(mContext, meetingId);
            }
        });
    }

    @Override
    public void onCallFinished(int reason) {
        leave(meetingId());
    }

    @Override
    public void onNoAnswer() {
        leave(meetingId());
    }

    private void leave(final String meetingId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                VoipCallHelper.getInstance().leaveMeeting(mContext, meetingId);
            }
        });
    }

    /**
     * Opens the people picker from the call screen with the members of the call chosen already;
     * AgoraCallActivity hands the picked people to inviteSelected.
     */
    @Override
    public void onInviteMembers() {
        Activity activity = AgoraCallActivity.getCurrent();
        if (null == activity) {
            return;
        }
        // Copies the members so the picker gets its own list with everyone in the call
        // preselected.
        List<ShowListItem> members = new ArrayList<ShowListItem>(VoipCallManager.getInstance().getMembers());
        Intent intent = UserSelectActivity.createSelectActionIntent(activity, UserSelectActivity.SelectAction.VOIP, members, CallActivity.TAG);
        activity.startActivityForResult(intent, AgoraCallActivity.REQUEST_INVITE);
    }

    /**
     * The people picked to join: the ones not in the call yet are invited on the server, and the
     * call (a one-to-one call turns into a group call) shows them as not joined yet.
     */
    public void inviteSelected(List<ShowListItem> selected) {
        final VoipCallManager manager = VoipCallManager.getInstance();
        // Outside a meeting, or with no selection, nothing happens.
        if (!manager.isInMeeting() || null == selected) {
            return;
        }
        final List<VoipMeetingMember> invited = new ArrayList<>();
        for (ShowListItem item : selected) {
            // Null entries and people already in the call are skipped, so picking only current
            // members sends no request.
            if (null == item || null != manager.findMemberById(item.getId())) {
                continue;
            }
            VoipMeetingMember member = new VoipMeetingMember(item.getId(), item.getDomainId(), CallRole.Recipient,
                    item.getTitle(), item.getAvatar(), MemberStatus.UserStatus_NotJoined);
            member.mMeetingId = manager.getMeetingId();
            // Each new member carries the meeting id and is prepared for the SDK before it goes to
            // the server.
            member.prepareForVoipSdk();
            invited.add(member);
        }
        if (invited.isEmpty()) {
            return;
        }
        final String meetingId = manager.getMeetingId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = VoipCallHelper.getInstance().inviteMembers(mContext, meetingId, invited);
                VoipCallHelper.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure, or a response body of another type, shows one toast and
                        // changes nothing.
                        if (!response.isSuccess() || !(response.responseJson instanceof InviteMembersResponseJson)) {
                            ToastUtils.showToast(R.string.voip_invite_failed);
                            return;
                        }
                        // The result is dropped if the call ended or another meeting started while
                        // the request ran.
                        if (!manager.isInMeeting() || !meetingId.equals(manager.getMeetingId())) {
                            return;
                        }
                        // Members come from the server's answer, not from the local list, and both
                        // the call and the answer watch get them.
                        ArrayList<VoipMeetingMember> members = new ArrayList<>(((InviteMembersResponseJson) response.responseJson).toMeetingMembers(meetingId));
                        if (!manager.isVideoEnabled()) {
                            manager.getMeetingGroup();
                        }
                        manager.onMembersUpdated(members);
                        VoipCallHelper.getInstance().watchMembersAnswer(members);
                    }
                });
            }
        });
    }

    /**
     * The call goes on in the float window; the call screen closes.
     */
    @Override
    public void onMinimize() {
        // An ended call is not minimized, so no float is shown for it.
        if (CallState.CallState_Ended == VoipCallHelper.getInstance().getCallState()) {
            return;
        }
        // The config is enabled before the float is shown; the screen closes last, and only if one
        // is open.
        VoipCallHelper.getInstance().getVoipConfig().setEnabled(true);
        CallService.showFloatView();
        Activity activity = AgoraCallActivity.getCurrent();
        if (null != activity) {
            activity.finish();
        }
    }

    /**
     * Runs the task on the shared thread pool between MobileDispatcher's thread start and end
     * calls; the method itself returns at once.
     */
    private static void runInBackground(final Runnable runnable) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                runnable.run();
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }
}
