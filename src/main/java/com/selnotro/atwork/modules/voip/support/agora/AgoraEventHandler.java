/*
 * Turns the Agora engine's callbacks into changes on the shared call model held by VoipCallManager
 * and VoipCallHelper. Every callback except onError hands its work to the main thread through
 * post; onAudioVolumeIndication first drops a null speaker array. Remote members are found by
 * their engine uid, and events for an unknown uid are ignored. After a change, refresh asks the
 * registered CallStateListener to redraw. A dropped connection sets Disconnected and may schedule
 * a delayed move to ReConnecting.
 */
package com.selnotro.atwork.modules.voip.support.agora;

import android.os.Handler;
import android.os.Looper;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The Agora engine's events for the running call: who is in the channel, their audio and video,
 * and the state of the connection. The engine calls on its own thread; the call's state is
 * changed on the main thread.
 */
public class AgoraEventHandler extends IRtcEngineEventHandler {

    private static final String TAG = "agora";

    /** Delay before a dropped channel is joined again. */
    private static final long RECONNECT_DELAY_MILLIS = 2000;

    /**
     * Bound to the main looper, so every posted runnable and the delayed reconnect step run on the
     * main thread, where the call's members and state are changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallManager manager = VoipCallManager.getInstance();
                // A late join is ignored: nothing changes if the meeting was left, if the channel
                // is not the current meeting id, or if the call has already ended.
                if (!manager.isInMeeting() || !channel.equals(manager.getMeetingId())
                        || CallState.CallState_Ended == VoipCallHelper.getInstance().getCallState()) {
                    return;
                }
                LogUtil.e(TAG, "joined channel " + channel + " as " + uid);
                VoipMeetingMember self = manager.getSelfMember();
                self.setUserStatus(MemberStatus.UserStatus_Joined);
                manager.setPendingFlag(true);
                // A group call is on as soon as one is in it; a one-to-one call once both are.
                VoipMeetingMember peer = manager.getPeerMember();
                // In a one-to-one call whose peer has not joined yet, the state becomes Waiting.
                // The later onUserJoined for the peer then moves it to Calling, because self is
                // Joined by then.
                if (manager.isVideoEnabled() || (null != peer && MemberStatus.UserStatus_Joined == peer.getUserStatus())) {
                    manager.updateCallState(CallState.CallState_Calling);
                } else {
                    manager.updateCallState(CallState.CallState_Waiting);
                }
                refresh();
            }
        });
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        post(new Runnable() {
            @Override
            public void run() {
                // A rejoin returns straight to Calling and only needs a meeting in progress,
                // without the channel and ended checks of a first join.
                if (VoipCallManager.getInstance().isInMeeting()) {
                    VoipCallManager.getInstance().updateCallState(CallState.CallState_Calling);
                }
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallManager manager = VoipCallManager.getInstance();
                VoipMeetingMember member = manager.findMemberByUid(uid);
                // The uid belongs to no member of this call, so the event is dropped.
                if (null == member) {
                    return;
                }
                member.setUserStatus(MemberStatus.UserStatus_Joined);
                // Cancels whatever the group task scheduler keeps under this member's user id.
                VoipCallHelper.getInstance().getGroupTaskScheduler().cancel(member.mUserId);
                // The state becomes Calling only once self has joined as well. If the peer joins
                // before our own join completes, onJoinChannelSuccess sees the peer as Joined and
                // sets Calling itself.
                if (MemberStatus.UserStatus_Joined == manager.getSelfMember().getUserStatus()) {
                    manager.updateCallState(CallState.CallState_Calling);
                }
                refresh();
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallManager manager = VoipCallManager.getInstance();
                VoipMeetingMember member = manager.findMemberByUid(uid);
                if (null == member) {
                    return;
                }
                member.setUserStatus(MemberStatus.UserStatus_Left);
                // The video and speaking flags are cleared so the redraw shows neither for a
                // member who has left.
                member.isVideoOn = false;
                member.speaking = false;
                // the other side of a one-to-one call left: the call is over
                if (!manager.isVideoEnabled() && CallState.CallState_Ended != VoipCallHelper.getInstance().getCallState()) {
                    // Returns before refresh. The Ended check keeps a second offline event from
                    // hanging up again.
                    manager.hangUp();
                    return;
                }
                refresh();
            }
        });
    }

    @Override
    public void onUserMuteAudio(final int uid, final boolean muted) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipMeetingMember member = VoipCallManager.getInstance().findMemberByUid(uid);
                if (null != member) {
                    member.isMuted = muted;
                    refresh();
                }
            }
        });
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipMeetingMember member = VoipCallManager.getInstance().findMemberByUid(uid);
                if (null != member) {
                    member.isVideoOn = !muted;
                    refresh();
                }
            }
        });
    }

    /**
     * Marks who is speaking; CallTimeoutScheduler clears the mark 3 s after the last report.
     */
    @Override
    public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, int totalVolume) {
        // This check runs on the engine's thread, before anything is posted.
        if (null == speakers) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallManager manager = VoipCallManager.getInstance();
                for (AudioVolumeInfo speaker : speakers) {
                    // uid 0 stands for the local user
                    VoipMeetingMember member = 0 == speaker.uid ? manager.getSelfMember() : manager.findMemberByUid(speaker.uid);
                    // Only a positive volume marks a member. Each such report schedules the
                    // removal under the member's id again, so someone who keeps talking stays
                    // marked.
                    if (null != member && speaker.volume > 0) {
                        member.speaking = true;
                        manager.getCallService().scheduleRemoval(member.getId());
                    }
                }
                // Redraws even when no reported uid matched a member.
                refresh();
            }
        });
    }

    /**
     * The link to the channel dropped. While the call screen allows it, the channel is joined
     * again after a short wait; each try shows as reconnecting.
     */
    @Override
    public void onConnectionInterrupted() {
        post(new Runnable() {
            @Override
            public void run() {
                final VoipCallManager manager = VoipCallManager.getInstance();
                if (!manager.isInMeeting() || CallState.CallState_Ended == VoipCallHelper.getInstance().getCallState()) {
                    return;
                }
                // Disconnected is set whether or not a reconnect step follows.
                manager.updateCallState(CallState.CallState_Disconnected);
                if (AgoraCallActivity.isNeedReconnect()) {
                    // After RECONNECT_DELAY_MILLIS (2000 ms) the state moves to ReConnecting only
                    // if the meeting is still on and the state is still Disconnected. If a rejoin
                    // has set Calling by then, or the call has ended, nothing changes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runnable goes straight to mHandler instead of through post, so
                            // it makes the same start and end calls around its work itself.
                            MobileDispatcher.IxnodorThreadStart();
                            if (manager.isInMeeting() && CallState.CallState_Disconnected == VoipCallHelper.getInstance().getCallState()) {
                                manager.updateCallState(CallState.CallState_ReConnecting);
                            }
                            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                        }
                    }, RECONNECT_DELAY_MILLIS);
                }
            }
        });
    }

    @Override
    public void onError(int err) {
        // Errors are only logged, on the engine's thread; the call state is left as it is.
        LogUtil.e(TAG, "engine error " + err);
    }

    private void refresh() {
        // With no listener registered, the changes stay in the model until a screen reads them.
        if (null != VoipCallManager.getInstance().getStateListener()) {
            VoipCallManager.getInstance().getStateListener().refreshUi();
        }
    }

    /**
     * Every posted runnable runs between the IxnodorThreadStart and IxnodorThreadEnd calls on the
     * main thread.
     */
    private void post(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                runnable.run();
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }
}
