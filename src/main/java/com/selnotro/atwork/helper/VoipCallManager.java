/*
 * Holds the app's single VoIP call session and drives the Agora RtcEngine for it. A call begins
 * with startSession, which builds a VoipCallInfo from CallParams, and init, which creates the
 * engine. startCall or answerCall then sets the state to Init, and notifyMessage joins the
 * channel. updateCallState keeps the current state in VoipCallHelper and uses each change to start
 * rings, the elapsed-time timer, vibration and listener callbacks. endMeeting and hangUp take the
 * call down again. Member lookups read the group's participant list when the session has a group,
 * and the self/peer pair otherwise.
 */
package com.selnotro.atwork.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.VoipMeetingListener;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.CallRole;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.ActivityUtil;
import com.selnotro.atwork.infrastructure.utils.AudioRouteUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;
import com.selnotro.atwork.modules.voip.notify.RingPlayer;
import com.selnotro.atwork.modules.voip.service.CallTimeoutScheduler;
import com.selnotro.atwork.modules.voip.support.agora.AgoraEventHandler;
import com.selnotro.atwork.modules.voip.support.agora.listener.CallEventListener;
import com.selnotro.atwork.modules.voip.support.agora.listener.CallStateListener;
import com.selnotro.atwork.modules.voip.tone.VibrationHelper;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoipCallManager implements VoipMeetingListener {

    /**
     * Lock used only for the first creation of the singleton in getInstance.
     */
    private static Object sLock = new Object();

    /**
     * volatile so that the double-checked locking in getInstance never hands a half-built instance
     * to another thread.
     */
    public static volatile VoipCallManager instance = null;

    private RtcEngine rtcEngine;

    private CallEventListener eventListener = null;

    private CallStateListener stateListener = null;

    /**
     * The current call; null means no call, and most getters return null, -1, "" or false while it
     * is null.
     */
    private VoipCallInfo callSession = null;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private AgoraEventHandler engineEventHandler = new AgoraEventHandler();

    private ScheduledFuture timerFuture;

    /**
     * A single thread, so ticks of CallTimerTask run one at a time and off the main thread.
     */
    private ScheduledExecutorService timerExecutor = Executors.newScheduledThreadPool(1);

    private CallTimeoutScheduler callService = new CallTimeoutScheduler();

    /**
     * Whole seconds since the timer started, recomputed from startTimeMillis on each tick.
     */
    private long elapsedSeconds = 0;

    private long startTimeMillis = 0;

    private boolean pendingFlag = false;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static VoipCallManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new VoipCallManager();
                }
            }
        }

        return instance;
    }

    /**
     * Must run after startSession, because startSession calls resetSession and that drops the
     * engine reference. Until init runs, every engine-backed method here returns false or does
     * nothing. The volume indication asks Agora for volume reports every 500 ms.
     */
    public void init(Context ctx) {
        LogUtil.e("key", "version -> " + RtcEngine.getSdkVersion());

        rtcEngine = RtcEngine.create(ctx, AppConfig.agoraAppId, engineEventHandler);
        rtcEngine.setLogFile(FilePaths.getInstance().getVoipLogPath());
        rtcEngine.enableAudioVolumeIndication(500, 3);
    }

    public CallTimeoutScheduler getCallService() {
        return callService;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * Cancels any earlier schedule first, so only one tick stream ever updates elapsedSeconds. The
     * zero initial delay makes the first tick report 0 at once.
     */
    private void startTimer() {
        stopTimer();

        startTimeMillis = System.currentTimeMillis();
        elapsedSeconds = 0;
        timerFuture = timerExecutor.scheduleAtFixedRate(CallTimerTask.create(this), 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the timer thread, and only while a state listener is set. Elapsed time comes from
     * the wall clock, not from a tick count, so a late tick causes no drift. For example, a start
     * at 1000 ms and a tick at 62500 ms gives (62500 - 1000) / 1000 = 61. The value is also copied
     * into the session's startTime field.
     */
    void updateElapsedTime() {
        if (getStateListener() != null) {
            elapsedSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000;

            LogUtil.e("agora","time counting ->" + elapsedSeconds);

            // The call notification is only refreshed while the app is flagged as in the
            // foreground.
            if(BaseApplication.sIsInForeground){
                VoipNotificationManager.getInstance().showCallNotification(AtworkApplication.appContext,elapsedSeconds);
            }

            VoipCallInfo callInfo = VoipCallManager.getInstance().getCallSession();
            if(callInfo != null){
                callInfo.startTime = elapsedSeconds;
            }

            getStateListener().onTimeUpdated(elapsedSeconds);
        }
    }

    /**
     * Cancels with interruption allowed and drops the future, so that a later startTimer or
     * stopTimer sees no timer.
     */
    private void stopTimer() {
        if (timerFuture != null) {
            timerFuture.cancel(true);
            timerFuture = null;
        }
    }

    /**
     * True only while a call exists and its callState slot holds something other than -1;
     * getCallUid and onStatusChanged write a uid into that slot.
     */
    public boolean isUidAssigned() {
        return isInMeeting() && -1 != callSession.callState;
    }

    @Override
    public void notifyMessage(String meetingId, String message) {

        if (rtcEngine != null) {
            int uid = getSelfMember().getUid();
            VoipCallManager.getInstance().updateCallState(CallState.CallState_StartCall);
            if (AppConfig.voipEncryptionEnabled) {
                int result = rtcEngine.setEncryptionSecret(meetingId);
                LogUtil.e("key", "voip setEncryptionSecret result -> " + (result == 0));
            }
            rtcEngine.joinChannel(null, meetingId, "", uid);

            LogUtil.e("key", "meeting id -> " + meetingId);
            LogUtil.e("key", "uid -> " + uid);
        }
    }

    @Override
    public boolean isAudioMuted() {
        return isInMeeting() && getSelfMember().isVideoOn;
    }

    /**
     * The session's callState field is used here as the uid shown in the main video view (see
     * swapVideoViews and getCallUid); outside a call the value is dropped.
     */
    @Override
    public void onStatusChanged(int status) {
        if (isInMeeting()) {
            callSession.callState = status;
        }

    }

    /**
     * Returns -1 with no call. On first use in a call, the slot is filled with the self member's
     * uid, so the main view shows self until a swap changes it.
     */
    public int getCallUid() {
        int currentUid = -1;
        if (isInMeeting()) {
            if (-1 == getCallSession().callState) {
                getCallSession().callState = getSelfMember().getUid();
            }

            currentUid = getCallSession().callState;
        }
        return currentUid;
    }

    public void clearEngine() {
        rtcEngine = null;
    }

    @Override
    public boolean isInMeeting() {
        return null != callSession;
    }

    public VoipCallInfo getCallSession() {
        return callSession;
    }

    /**
     * Always starts from a clean manager through resetSession, which also clears listeners and the
     * engine reference. For a group call only the group is copied, and secondMember stays null;
     * because the group is then non-null, isVideoEnabled returns true for the whole session. For a
     * one-to-one call the group stays null and both members are set.
     */
    public void startSession(String meetingId, MeetingInfo mMeetingInfo,
                             VoipType mVoipType, CallParams params) {
        resetSession();
        callSession = new VoipCallInfo();
        callSession.meetingId = meetingId;
        callSession.mMeetingInfo = mMeetingInfo;
        callSession.mVoipType = mVoipType;

        callSession.callParams = params;
        if (params.isGroupCall()) {
            callSession.firstMember = params.firstMember;
            callSession.group = params.group;
        } else {
            callSession.firstMember = params.firstMember;
            callSession.secondMember = params.secondMember;

        }
    }

    public void setMeetingId(String id) {
        if (isInMeeting()) {
            callSession.meetingId = id;
        }

    }

    public void setEventListener(CallEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setStateListener(CallStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public CallEventListener getEventListener() {
        return eventListener;
    }

    public CallStateListener getStateListener() {
        return stateListener;
    }

    @Override
    public String getMeetingId() {
        // Returns an empty string rather than null when no call exists.
        return isInMeeting() ? callSession.meetingId : "";
    }

    /**
     * 群组成员变更
     */
    @Override
    public void onMembersUpdated(ArrayList<VoipMeetingMember> members) {
        if (isInMeeting()) {
            for(VoipMeetingMember member : members) {
                member.setUserStatus(MemberStatus.UserStatus_NotJoined);
                getMeetingGroup().mParticipantList.remove(member);
            }
            getMeetingGroup().mParticipantList.addAll(members);
            if (getStateListener() != null) {
                getStateListener().refreshUi();
            }
        }

    }

    @Override
    public void onGroupChanged(VoipMeetingGroup group) {
        if (isInMeeting()) {
            callSession.group = group;
            if (getStateListener() != null) {
                getStateListener().refreshUi();
            }
        }
    }

    @Override
    public VoipMeetingGroup getMeetingGroup() {
        if (null != callSession.group) {
            return callSession.group;
        }
        VoipMeetingGroup testGroup = new VoipMeetingGroup();
        testGroup.mParticipantList = new CopyOnWriteArrayList<>();
        testGroup.mParticipantList.add(getSelfMember());
        testGroup.mParticipantList.add(getPeerMember());

        callSession.group = testGroup;

        return callSession.group;
    }

    @Override
    public void endMeeting() {
        stopTimer();

        updateCallState(CallState.CallState_Ending);
        updateCallState(CallState.CallState_Ended);

        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }

        if (isVideoEnabled()) {
            VoipCallHelper.getInstance().getGroupTaskScheduler().cancelAll();
            getCallService().cancelAll();
        }

        VoipCallHelper.getInstance().release();
        VoipCallHelper.getInstance().getTaskScheduler().cancelAll();

        VoipNotificationManager.getInstance().cancelCallNotification(AtworkApplication.appContext);
    }

    /**
     * The state is read before endMeeting, because endMeeting moves it to Ended. If the call had
     * got past Idle and Init, for example it was Calling, the listener gets onCallFinished(-1).
     * Otherwise a hang-up before that point reports onCallCanceled for the caller and
     * onCallRejected for the callee. A member with any other role just ends the meeting, with no
     * callback.
     */
    public void hangUp() {
        if (isInMeeting()) {
            if (CallRole.Originator == getSelfMember().getRole()) {// 自己为主叫
                CallState preState = VoipCallHelper.getInstance().getCallState();
                VoipCallManager.getInstance().endMeeting();
                if (CallState.CallState_Idle != preState && CallState.CallState_Init != preState) {
                    finishCall(-1);
                } else {
                    if ((CallRole.Originator == getSelfMember().getRole())
                            && (null != getEventListener())) {
                        getEventListener().onCallCanceled();
                    }
                }
            } else if (CallRole.Recipient == getSelfMember().getRole()) {// 自己为被叫
                CallState preState = VoipCallHelper.getInstance().getCallState();
                VoipCallManager.getInstance().endMeeting();
                if (CallState.CallState_Idle != preState && CallState.CallState_Init != preState) {
                    finishCall(-1);
                } else {
                    if (null != getEventListener()) {
                        getEventListener().onCallRejected();
                    }
                }
            } else {
                VoipCallManager.getInstance().endMeeting();
            }
        }

    }

    /**
     * Does nothing without an event listener. After onCallFinished the listener is cleared, so a
     * second call here makes no second callback.
     */
    private void finishCall(int reason) {
        if (null != getEventListener()) {
            ActivityUtil.stopRingAndVibration();
            getEventListener().onCallFinished(reason);
            setEventListener(null);
        }
    }


    /**
     * False when there is no engine or the SDK returns a non-zero code.
     */
    public boolean setSpeakerphone(boolean speakerOn) {
        return rtcEngine != null && rtcEngine.setEnableSpeakerphone(speakerOn) == 0;
    }

    /**
     * Without an engine, the answer comes from the platform audio route instead of Agora.
     */
    public boolean isSpeakerphoneOn(Context context) {
        return rtcEngine != null ? rtcEngine.isSpeakerphoneEnabled() : AudioRouteUtils.isSpeakerphoneEnabled(context);
    }

    /**
     * Silences both directions: the local microphone stream and every remote stream.
     */
    public void setMuted(boolean muted) {
        muteLocalAudio(muted);
        muteRemoteAudio(muted);
    }

    /**
     * The self member's isMuted flag is only changed when the SDK accepts the call (returns 0), so
     * the flag follows the real stream state.
     */
    public boolean muteLocalAudio(boolean muted) {
        boolean success = false;
        if ( rtcEngine != null && rtcEngine.muteLocalAudioStream(muted) == 0) {
            success = true;
            getSelfMember().isMuted = muted;
        }

        return success;
    }

    public boolean muteRemoteAudio(boolean muted) {
        return rtcEngine != null && rtcEngine.muteAllRemoteAudioStreams(muted) == 0;
    }

    /**
     * As with muting, isVideoOn on the self member changes only after the engine reports success.
     */
    public boolean enableVideo(boolean enable) {
        boolean success = false;
        if (rtcEngine != null) {
            if (enable) {
                success = rtcEngine.enableVideo() == 0;
            } else {
                success = rtcEngine.disableVideo() == 0;
            }
        }

        if (success && getSelfMember() != null) {
            getSelfMember().isVideoOn = enable;
        }
        return success;
    }

    @Nullable
    public SurfaceView createRendererView(Context context) {
        // Returns null when init has not run, so callers must handle a missing view.
        return rtcEngine != null ? RtcEngine.CreateRendererView(context) : null;
    }


    /**
     * The uid decides the path: the self member's uid binds the local preview, and any other uid
     * binds that remote user's stream with render mode 1.
     */
    public boolean setupVideo(SurfaceView surface, int peerUid) {
        return getSelfMember().getUid() == peerUid ? setupLocalVideo(surface) : setupRemoteVideo(surface, peerUid);
    }

    private boolean setupLocalVideo(SurfaceView surface) {
        return rtcEngine != null && rtcEngine.setupLocalVideo(new VideoCanvas(surface)) == 0;
    }

    private boolean setupRemoteVideo(SurfaceView surface, int peerUid) {
        boolean success = false;
        if (rtcEngine != null) {
            success = rtcEngine.setupRemoteVideo(new VideoCanvas(surface, 1, peerUid))
                    == 0;
        }

        return success;
    }

    /**
     * Despite the name, this detaches rendering for the uid by giving the engine a canvas with a
     * null view. The local canvas is cleared for self, and the remote canvas for anyone else.
     */
    public boolean setupVideoForUid(int uid) {
        return getSelfMember().getUid() == uid ? clearLocalVideo() : clearRemoteVideo(uid);
    }

    private boolean clearRemoteVideo(int uid) {
        boolean success = false;
        if (rtcEngine != null) {
            success = rtcEngine
                    .setupRemoteVideo(new VideoCanvas(null, 1, uid))
                    == 0;
        }

        return success;
    }

    private boolean clearLocalVideo() {
        return rtcEngine != null && rtcEngine.setupLocalVideo(new VideoCanvas(null)) == 0;
    }

    /**
     * Exchanges which members the main and small views show. Both uids are first detached from
     * their surfaces. The small view's uid is then recorded as the main uid through
     * onStatusChanged, so the next getCallUid returns it. Finally the tags and members are swapped
     * and both views refreshed. For example, with main 5 and small 9, both are detached, 9 becomes
     * the main uid, and the small view gets member 5.
     */
    public void swapVideoViews(MeetingVideoModeMainBigView mainMemberView, MeetingVideoModeItemView smallMemberView) {

        int bigViewUid = getCallUid();
        int smallViewUid = smallMemberView.member.getUid();

        setupVideoForUid(bigViewUid);
        setupVideoForUid(smallViewUid);

        onStatusChanged(smallViewUid);

        mainMemberView.setTag(smallViewUid);
        mainMemberView.setMember(smallMemberView.member);

        smallMemberView.setTag(bigViewUid);
        smallMemberView.setMember(findMemberByUid(bigViewUid));

        mainMemberView.refresh();
        smallMemberView.refresh();
    }

    public boolean setFrontCamera() {
        // Only works on the concrete RtcEngineImpl, because setVideoCamera is not called through
        // the RtcEngine type; otherwise it returns false.
        return rtcEngine != null && rtcEngine instanceof RtcEngineImpl
                && ((RtcEngineImpl) rtcEngine).setVideoCamera(1) == 0;
    }

    public boolean switchCamera() {
        return rtcEngine != null && rtcEngine.switchCamera() == 0;
    }

    /**
     * Acts only when the state really changes. ReConnecting always goes through, even when
     * repeated, so the listener hears every reconnect attempt. The new state is stored in
     * VoipCallHelper before the listener is told.
     */
    public void updateCallState(CallState state) {
        CallState oldState = VoipCallHelper.getInstance().getCallState();

        if (state != oldState || CallState.CallState_ReConnecting == state) { // State change

            VoipCallHelper.getInstance().setCallState(state);

            if (getStateListener() != null) {
                getStateListener().onCallStateChanged(state);
            }

            switch (state) {

                // The ring plays for everyone except the caller of a call whose session has a
                // group.
                case CallState_Init:// 初始化通话. 初始状态

                    //call start
                    if (!isVideoEnabled() || CallRole.Originator != getSelfMember().getRole()) {
                        RingPlayer.getInstance().schedulePlay(AtworkApplication.appContext);
                    }
                    break;

                // The timer restarts only when Calling is not reached from ReConnecting or
                // Disconnected, so a reconnect keeps counting from the original start. The caller
                // gets a short vibration when the other side answers, and ringing stops for
                // everyone.
                case CallState_Calling: // 正在通话. 接听后的状态

                    //call answer
                    if (CallState.CallState_ReConnecting != oldState &&  CallState.CallState_Disconnected != oldState){ //非重连
                        startTimer();
                    }
                    //震动
                    if (CallRole.Originator == getSelfMember().getRole()) {
                        VibrationHelper.vibrate2(AtworkApplication.appContext, 100);
                    }

                    RingPlayer.getInstance().stop();
                    break;


                case CallState_Ended: // 通话终止. 挂断后的状态

                    //call end
                    RingPlayer.getInstance().release();
                    break;

            }
        }
    }


    /**
     * The state is reset to Idle first, so the following Init always counts as a change and its
     * ring logic runs. onCallStarted goes only to the caller.
     */
    public void startCall() {
        resetCallState();

        updateCallState(CallState.CallState_Init);
        if ((null != getEventListener()) && (CallRole.Originator == getSelfMember().getRole())) {

            getEventListener().onCallStarted();
        }
    }

    /**
     * Same steps as startCall; a callee gets no onCallStarted, because only the Originator role
     * triggers it.
     */
    public void answerCall() {

        resetCallState();

        updateCallState(CallState.CallState_Init);
        if ((null != getEventListener()) && (CallRole.Originator == getSelfMember().getRole())) {
            getEventListener().onCallStarted();
        }
    }

    public boolean hasMember(int uid) {
        return findMemberByUid(uid) != null;
    }

    public boolean isMemberJoined(int uid) {
        VoipMeetingMember member = findMemberByUid(uid);
        return member != null && MemberStatus.UserStatus_Joined == member.getUserStatus();
    }

    /**
     * With a group, the participant list is searched in order and the first uid match wins.
     * Without one, only self and peer are checked. Returns null with no call or no match.
     */
    @Nullable
    public VoipMeetingMember findMemberByUid(int uid) {
        if (isInMeeting()) {
            if (isVideoEnabled()) {
                for (VoipMeetingMember member : callSession.group.mParticipantList) {
                    if (uid == member.getUid()) {
                        return member;
                    }
                }
            } else {
                if (uid == getSelfMember().getUid()) {
                    return getSelfMember();
                }

                if (uid == getPeerMember().getUid()) {
                    return getPeerMember();
                }
            }
        }
        return null;
    }

    @Nullable
    public VoipMeetingMember findMemberById(String memberId) {
        if (isInMeeting()) {
            if (isVideoEnabled()) {
                for (VoipMeetingMember member : callSession.group.mParticipantList) {
                    if (memberId.equals(member.getId())) {
                        return member;
                    }
                }
            } else {
                if (memberId.equals(getSelfMember().getId())) {
                    return getSelfMember();
                }

                if (memberId.equals(getPeerMember().getId())) {
                    return getPeerMember();
                }
            }
        }
        return null;
    }

    /**
     * Counts only members that are not the logged-in user and whose status is Joined or NotJoined.
     * Returns false when there are none.
     */
    public boolean anyMemberVideoOn() {
        boolean anyMemberVideoOn = false;
        for (VoipMeetingMember member : getMembers()) {
            if (!User.isLoginUser(AtworkApplication.appContext, member.getId()) && member.isVideoOn) {
                anyMemberVideoOn = true;
                break;
            }
        }

        return anyMemberVideoOn;
    }

    /**
     * Only joined members other than the logged-in user are checked, so an empty or self-only call
     * counts as all muted.
     */
    public boolean allMembersMuted() {
        boolean allMuted = true;
        for (VoipMeetingMember member : getJoinedMembers()) {
            if (!User.isLoginUser(AtworkApplication.appContext, member.getId()) && !member.isMuted) {
                allMuted = false;
                break;
            }
        }

        return allMuted;
    }

    @Override
    @NonNull
    public List<VoipMeetingMember> getMembers() {
        List<VoipMeetingMember> members = new ArrayList<>();
        for (VoipMeetingMember member : getAllMembers()) {
            if (MemberStatus.UserStatus_Joined.equals(member.getUserStatus())
                    || (MemberStatus.UserStatus_NotJoined.equals(member.getUserStatus()))) {
                members.add(member);
            }
        }
        return members;
    }

    @NonNull
    public List<VoipMeetingMember> getJoinedMembers() {
        List<VoipMeetingMember> members = new ArrayList<>();
        for (VoipMeetingMember member : getAllMembers()) {
            if (MemberStatus.UserStatus_Joined.equals(member.getUserStatus())) {
                members.add(member);
            }
        }
        return members;
    }

    @NonNull
    public List<VoipMeetingMember> getAllMembers() {
        List<VoipMeetingMember> members = new ArrayList<>();
        if (isVideoEnabled()) {
            members.addAll(getCallSession().group.mParticipantList);
        } else {
            members.add(getSelfMember());
            members.add(getPeerMember());
        }

        return members;
    }

    public VoipMeetingMember getSelfMember() {
        return isInMeeting() ? callSession.firstMember : null;
    }

    public VoipMeetingMember getPeerMember() {
        return isInMeeting() ? callSession.secondMember : null;
    }

    /**
     * Copies the mGateWay field from the response members onto the members kept in the call's
     * CallParams: second, first, then each group participant. Matching uses equals through
     * indexOf, and members with no match keep their old gateway.
     */
    public void restoreMemberGateways(List<VoipMeetingMember> peerMembers) {
        if (isInMeeting()) {
            CallParams params = callSession.callParams;

            if (params.secondMember != null) {
                copyGateway(peerMembers, params.secondMember);
            }

            if (params.firstMember != null) {
                copyGateway(peerMembers, params.firstMember);
            }

            if (params.group != null) {
                for(VoipMeetingMember member : params.group.mParticipantList) {
                    copyGateway(peerMembers, member);
                }
            }

        }
    }

    private void copyGateway(List<VoipMeetingMember> getUserRspMembers, VoipMeetingMember mine) {
        int indexOf = getUserRspMembers.indexOf(mine);
        if (-1 != indexOf) {
            VoipMeetingMember newMine = getUserRspMembers.get(indexOf);
            mine.mGateWay = newMine.mGateWay;
        }
    }

    /**
     * Needs an active session; returns null for a call without a group.
     */
    public VoipMeetingGroup getCurrentMeetingGroup() {
        return callSession.group;
    }

    @Override
    public boolean isVideoEnabled() {
        // True whenever the session has a group, which includes a one-to-one call after
        // getMeetingGroup has built one.
        return isInMeeting() && callSession.group != null;
    }

    @Override
    public void onMemberStatusChanged(@NonNull VoipMeetingMember mine, MemberStatus oldMemberStatus) {
        if (isInMeeting()) {
            VoipMeetingMember member = findMemberById(mine.getId());
            if (member != null) {
                member.setUserStatus(mine.getUserStatus());
                if (VoipCallManager.getInstance().getStateListener() != null) {
                    VoipCallManager.getInstance().getStateListener().refreshUi();
                }
            }
        }
    }

    @Override
    public void onTitleChanged(String title) {
        List<String> tmpList = new ArrayList<>();
        tmpList.add(title);
        onMembersInvited(tmpList);
    }

    @Override
    public void onMembersInvited(List<String> tmpList) {
        if (isVideoEnabled()) {
            removeMemberIds(tmpList);
            if (VoipCallManager.getInstance().getStateListener() != null) {
                VoipCallManager.getInstance().getStateListener().refreshUi();
            }
        }
    }

    public void removeMemberIds(List<String> memberIds) {
        for(String memberId : memberIds) {
            removeMemberById(memberId);
        }
    }

    /**
     * Matches on mUserId and removes only the first match. Needs a session with a group, because
     * the group list is read directly.
     */
    public void removeMemberById(String userId) {
        VoipMeetingMember leaver = null;
        for (VoipMeetingMember member : getCurrentMeetingGroup().mParticipantList) {
            if (userId.equals(member.mUserId)) {
                leaver = member;
                break;
            }
        }
        if (leaver != null) {
            getCurrentMeetingGroup().mParticipantList.remove(leaver);
        }
    }

    @Override
    public void onSubjectChanged(String subject) {
        if (getStateListener() != null) {
            getStateListener().showMessage(subject);
        }
    }

    public void resetCallState() {
        VoipCallHelper.getInstance().setCallState(CallState.CallState_Idle);
    }

    public void setPendingFlag(boolean flag) {
        pendingFlag = flag;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    /**
     * Puts the manager back to its no-call state. The engine reference is dropped, so init must
     * run again, and the session, listeners, counters and pending flag are cleared. The call state
     * becomes Idle directly, so no listener or ring logic runs.
     */
    public void resetSession() {
        clearEngine();
        callSession = null;

        VoipCallHelper.getInstance().setCallState(CallState.CallState_Idle);
        setEventListener(null);
        setStateListener(null);

        elapsedSeconds = 0;
        startTimeMillis = 0;

        setPendingFlag(false);
    }

}
