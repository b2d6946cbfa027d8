/*
 * Singleton that sits between the call screens and a native conference engine, for both 1v1 and
 * group voice and video calls. After init creates the engine, startCall wipes all previous call
 * data through resetState and sets the Init state; notifyMessage then joins the conference with
 * the call extra, and engine callbacks (onConfJoined, onMemberAdded, onUserUpdated, onMemberQuit,
 * desktop-share events, onConfLeft) move the state forward through setCallState. Members are
 * mirrored in a lazily built CallPeer list that fillMember fills from selfMember, peerMember or
 * meetingGroup plus what the engine reports. Two listeners are kept: getCallCallback() returns the
 * MeetingGroupListener for call-level requests and the final onCallFinished, and getCallListener()
 * returns the VoipMeetingListener that receives UI updates. Duration, no-answer and leave timers
 * run on java.util.Timer threads and post their work back through mHandler.
 */
package com.selnotro.atwork.modules.voip.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMembersResponseJson;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipNotificationManager;
import com.selnotro.atwork.infrastructure.VoipMeetingInterface;
import com.selnotro.atwork.infrastructure.model.voip.CallPeer;
import com.selnotro.atwork.infrastructure.model.voip.CallRole;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.CallType;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.NumberType;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.ActivityUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.voip.support.call.engine.CallHandler;
import com.selnotro.atwork.modules.voip.support.call.engine.CameraHandler;
import com.selnotro.atwork.modules.voip.support.call.engine.DesktopShareView;
import com.selnotro.atwork.modules.voip.support.call.engine.VoipEngine;
import com.selnotro.atwork.modules.voip.meeting.call.AddMembersRunnable;
import com.selnotro.atwork.modules.voip.meeting.call.ControllerStateTask;
import com.selnotro.atwork.modules.voip.meeting.call.RefreshGroupViewRunnable;
import com.selnotro.atwork.modules.voip.meeting.listener.MeetingGroupListener;
import com.selnotro.atwork.modules.voip.meeting.listener.VoipMeetingListener;
import com.selnotro.atwork.modules.voip.support.call.util.CameraPermissionHelper;
import com.selnotro.atwork.modules.voip.tone.ToneManager;
import com.selnotro.atwork.modules.voip.support.call.util.UserIdHelper;
import com.selnotro.atwork.modules.voip.tone.VibrationHelper;
import com.selnotro.atwork.utils.ToastUtils;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.PhoneCallNum;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 该类是 call 与 sdk 之间交互的保证, 不管是 sdk 的数据, 还是 call 界面的状态, 都需通过此类进行控制.
 */
public class VoipCallController implements VoipMeetingInterface {

    /**
     * Set by init and used for the AudioManager, vibration, chat messages and invitation requests;
     * while it is null applyAudioRoute and isSystemSpeakerOn return at once.
     */
    private static Context appContext = null;

    //--------------------------------------------------------------------------------------------------------------------

    private VoipEngine engine;

    // self, peer
    private VoipMeetingMember selfMember = null;
    /**
     * The other party of a 1v1 call; fillMember can also create it as a placeholder when an
     * unknown user shows up and no peer exists yet.
     */
    private VoipMeetingMember peerMember = null;
    /**
     * A non-null group is what isVideoEnabled() checks, so it decides group mode throughout the
     * class; getMeetingGroup() and onGroupChanged can set it in the middle of a call.
     */
    private VoipMeetingGroup meetingGroup = null;

    // selected call type
    private int callTypeFlags = CallType.CallType_Audio.value() | CallType.CallType_Video.value();

    // call state
    private CallState callState = CallState.CallState_Idle;

    /**
     * Starts on the main looper; resetState replaces it with new Handler(), which binds to the
     * looper of the thread that runs resetState, and every later post and timer callback goes
     * there.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // call extra (json)
    private String callExtra = "";

    /**
     * Returned by getCallCallback(); finishCall sets it back to null, so every call-level callback
     * after that is skipped until setCallListener runs again.
     */
    private MeetingGroupListener callListener = null;
    /**
     * Returned by getCallListener(); takes UI events such as state changes, durations, tips and
     * video view hand-offs.
     */
    private VoipMeetingListener viewListener = null;


    // 是否为 1v1 电话
    private boolean isOneToOne = false;

    // 电话号码
    private String phoneNumber = "";

    // 电话状态
    private PhoneState phoneState = PhoneState.PhoneState_Idle;


    /**
     * Along with mMeetingInfo and conversationId, set by setupMeeting and cleared by resetConfig
     * when the call reaches Ended or resetState runs.
     */
    private VoipType mVoipType;
    private MeetingInfo mMeetingInfo;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private VoipCallController() {
        callState = CallState.CallState_Idle;
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static VoipCallController getInstance() {
        if (instance == null) {
            instance = new VoipCallController();
        }

        return instance;
    }

    /**
     * Must run before any call method, since engine is dereferenced without null checks elsewhere.
     * If VoipEngine.init throws, the exception is printed and the engine is not created on this
     * pass.
     */
    public void init(Context ctx, String siteCode) {
        try {
            appContext = ctx;
            VoipEngine.init(ctx, siteCode);
            if (engine == null) {
                engine = new VoipEngine();
            }
            ToneManager.getInstance().init(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------------------------------
    // call control
    public void startCall(int flags, VoipMeetingMember self, VoipMeetingMember peer) {
        // resetState runs first: it releases the old engine, makes a new one and clears members,
        // timers and meeting info, so setupMeeting has to be called after startCall or its values
        // are lost.
        resetState();
        wasConnected = false;
        callTypeFlags = flags;
        selfMember = self;
        peerMember = peer;
        isOneToOne = true;
        setCallState(CallState.CallState_Init);

        // Only the caller gets the 60-second no-answer timer; a recipient in a 1v1 call has no
        // timeout here.
        if (self.getRole() == CallRole.Originator) {
            startNoAnswerTimer();
        }

        // Posted so the listener sees these requests after startCall returns; member info is asked
        // for both sides, and only the originator asks to join now, while a recipient joins
        // through acceptCall.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallCallback() != null) {
                    getCallCallback().requestMemberInfo(getSelfMember().mUserId, getSelfMember().mDomainId);
                    getCallCallback().requestMemberInfo(getPeerMember().mUserId, getPeerMember().mDomainId);

                    if (getSelfMember().getRole() == CallRole.Originator) {
                        getCallCallback().requestJoinMeeting();
                    }
                }
            }
        });
    }

    /**
     * Group variant: same reset and Init state as the 1v1 overload, but no no-answer timer is
     * started and isOneToOne stays false.
     */
    public void startCall(int flags, VoipMeetingMember self, VoipMeetingGroup group) {
        resetState();
        wasConnected = false;
        callTypeFlags = flags;
        selfMember = self;
        meetingGroup = group;
        isOneToOne = false;
        setCallState(CallState.CallState_Init);

        mHandler.post(RefreshGroupViewRunnable.create(this));
    }

    /**
     * Group form of the posted block in the 1v1 startCall: info is requested only for self, the
     * current group (possibly null) is handed to onGroupUpdated, and only the originator asks to
     * join.
     */
    public void refreshGroupView() {
        if (getCallCallback() != null) {
            getCallCallback().requestMemberInfo(getSelfMember().mUserId, getSelfMember().mDomainId);
            getCallCallback().onGroupUpdated(getMeetingGroup3());

            if (getSelfMember().getRole() == CallRole.Originator) {
                getCallCallback().requestJoinMeeting();
            }
        }
    }

    public void setCallListener(MeetingGroupListener listener) {
        callListener = listener;
    }

    public void setViewListener(VoipMeetingListener listener) {
        viewListener = listener;
    }

    /**
     * True whenever a meeting group exists, which means group mode; calling getMeetingGroup()
     * during a 1v1 call creates a group and makes this true from then on.
     */
    @Override
    public boolean isVideoEnabled() {
        return meetingGroup != null;
    }

    public CallState getCallState() {
        return callState;
    }


    public VoipMeetingMember getSelfMember() {
        return selfMember;
    }


    public VoipMeetingMember getPeerMember() {
        return peerMember;
    }

    /**
     * Without a group (a 1v1 call) this sets meetingGroup to a new two-person group built from self
     * and peer; once it has run, isVideoEnabled() returns true. An existing group is returned as it
     * is.
     */
    @Override
    public VoipMeetingGroup getMeetingGroup() {
        if (meetingGroup != null) {
            return meetingGroup;
        }
        meetingGroup = new VoipMeetingGroup();
        // A CopyOnWriteArrayList lets loops over the participants run on a snapshot while
        // fillMember appends placeholders to the same list.
        meetingGroup.mParticipantList = new CopyOnWriteArrayList<>();
        meetingGroup.mParticipantList.add(getSelfMember());
        meetingGroup.mParticipantList.add(getPeerMember());
        return meetingGroup;
    }

    /**
     * Unlike getMeetingGroup(), returns the field as it is and may return null.
     */
    public VoipMeetingGroup getMeetingGroup3() {
        return meetingGroup;
    }

    public MeetingGroupListener getCallCallback() {
        return callListener;
    }

    public VoipMeetingListener getCallListener() {
        return viewListener;
    }

    /**
     * The state and elapsed call time are read before endMeeting changes them. The elapsed time is
     * passed on to finishCall.
     */
    public void endCall() {
        VoipMeetingMember self = getSelfMember();
        if (self == null) {
            return;
        }

        if (self.getRole() == CallRole.Originator) {
            CallState state = getCallState();
            // The cast truncates; elapsedSeconds is already whole seconds from updateElapsed.
            int count = (int) elapsedSeconds;
            endMeeting();

            // Idle or Init means the call never got past setup, so no duration is reported; the
            // originator instead gets onCallCanceled one second later, posted through mHandler.
            if (state != CallState.CallState_Idle && state != CallState.CallState_Init) {
                finishCall(count);
            } else if (self.getRole() == CallRole.Originator) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getCallCallback() != null) {
                            getCallCallback().onCallCanceled();
                        }
                    }
                }, 1000);
            }
        } else if (self.getRole() == CallRole.Recipient) {
            CallState state = getCallState();
            int count = (int) elapsedSeconds;
            endMeeting();

            // A recipient ending the call while still in Idle or Init is reported as a rejection,
            // right away and without a delay.
            if (state != CallState.CallState_Idle && state != CallState.CallState_Init) {
                finishCall(count);
            } else if (getCallCallback() != null) {
                getCallCallback().onCallRejected();
            }
        }

        LogUtil.e("qsy", "qsy click end call time -> " + System.currentTimeMillis());
    }

    /**
     * Unlike endCall, the originator gets onCallCanceled at once and in every state, before the
     * meeting is torn down, and a recipient gets no rejection callback.
     */
    public void hangUp() {
        VoipMeetingMember self = getSelfMember();
        if (self == null) {
            return;
        }

        if (CallRole.Originator == self.getRole()) {
            if (getCallCallback() != null) {
                getCallCallback().onCallCanceled();
            }

            CallState state = getCallState();
            int count = (int) elapsedSeconds;
            endMeeting();

            if (CallState.CallState_Idle != state && CallState.CallState_Init != state) {
                finishCall(count);
            }
        } else if (CallRole.Recipient == self.getRole()) {
            CallState state = getCallState();
            int count = (int) elapsedSeconds;
            endMeeting();

            if (CallState.CallState_Idle != state && CallState.CallState_Init != state) {
                finishCall(count);
            }
        }
    }

    /**
     * Only asks the listener to join and reports acceptance; the call state is moved on later by
     * onConfJoined and the member callbacks. With no call listener nothing happens.
     */
    public void acceptCall() {
        if (getCallCallback() != null) {
            LogUtil.e("qsy", "qsy click accpet call time -> " + System.currentTimeMillis());
            getCallCallback().requestJoinMeeting();
            getCallCallback().onCallAccepted();
        }
    }

    /**
     * A dial-out that is connecting or connected is hung up first through stopPhoneCall, which
     * also sets phoneState back to Idle; the stored number is then cleared before the engine's
     * audio starts.
     */
    public void startPhoneCall() {
        if (engine.isValid()) {
            CallHandler h = engine.getCallHandler();
            if (h != null) {
                if (phoneState == PhoneState.PhoneState_Connecting ||
                        phoneState == PhoneState.PhoneState_Connected) {
                    stopPhoneCall();
                }

                phoneNumber = "";
                h.startAudio();
            }
        }
    }

    /**
     * Stops engine audio only; phoneState and phoneNumber are left as they are.
     */
    public void stopPhoneAudio() {
        if (engine.isValid()) {
            CallHandler h = engine.getCallHandler();
            if (h != null) {
                h.stopAudio();
            }
        }
    }

    /**
     * Counts below 3 are ignored; for 3 or more, onCallFailedUi is posted to the view listener.
     */
    public void onSpeakerCountChanged(int nCount) {
        if (nCount < 3) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallListener() != null) {
                    getCallListener().onCallFailedUi();
                }
            }
        });
    }

    /**
     * Only turning the camera on can start the call; turning it off leaves the state untouched.
     */
    public void onCameraToggled(boolean currToggled) {
        if (currToggled) {
            tryStartCall();
        }
    }

    /**
     * Reads the engine's "audioDataReady" property; false when there is no call handler yet.
     */
    public boolean isAudioReady() {
        boolean bRet = false;

        CallHandler h = engine.getCallHandler();
        if (h == null) {
            return bRet;
        }

        CGNetTangVariant v = new CGNetTangVariant();
        h.getPropertyValue("audioDataReady", v);
        bRet = v.getBoolVal();

        return bRet;
    }

    /**
     * Moves the call into Calling and starts the duration clock when conditions allow; returns
     * true if it did so or the call is already Calling. Only Init, StartCall and Waiting can
     * advance: a 1v1 call needs audio ready and the peer present under its user id or its phone
     * number, while a group call needs only audio. For example, a 1v1 call in Waiting with audio
     * ready and the peer found by name goes to Calling with elapsed time 0, while an Ended call
     * returns false.
     */
    private boolean tryStartCall() {
        if (getCallState() == CallState.CallState_Calling) {
            return true;
        }

        boolean bStarted = false;
        boolean audioReady = isAudioReady();

        if (getCallState() == CallState.CallState_Init ||
                getCallState() == CallState.CallState_StartCall ||
                getCallState() == CallState.CallState_Waiting) {
            if (!isVideoEnabled()) {
                boolean phoneJoined = isPeerPhoneJoined();
                boolean peerJoined = isPeerJoined();
                if (audioReady && (peerJoined || phoneJoined)) {
                    setCallState(CallState.CallState_Calling);
                    startDurationTimer();
                    bStarted = true;
                }
            } else if (audioReady) {
                setCallState(CallState.CallState_Calling);
                startDurationTimer();
                bStarted = true;
            }
        }

        return bStarted;
    }

    /**
     * The peer counts as joined by phone when the engine lists a user named by the peer's phone
     * number whose audio status is 4.
     */
    private boolean isPeerPhoneJoined() {
        if (peerMember != null && !TextUtils.isEmpty(peerMember.getPhoneNumber()) && engine.isValid()) {
            IGNetTangUser user = engine.findUserByName(peerMember.getPhoneNumber());
            // audio status 4: joined by telephone
            if (user != null && user.getAudioStatus() == 4) {
                return true;
            }
        }

        return false;
    }

    /**
     * Engine users are looked up by name, and app users carry their user id as that name.
     */
    private boolean isPeerJoined() {
        return peerMember != null && engine.isValid() && engine.findUserByName(peerMember.mUserId) != null;
    }

    /**
     * Requires a valid engine and self present in it (SDK id not 0). If a dial-out is already
     * connecting or connected it is hung up and the new dial waits one second; otherwise only
     * audio is stopped and dialing is immediate.
     */
    public void dialPhone(String phoneNO) {

        // self user Id
        if (engine.isValid() == false) {
            return;
        }

        long userId = getSelfUserId();
        if (userId == 0) {
            return;
        }

        CallHandler h = engine.getCallHandler();
        if (h == null) {
            return;
        }

        // phone hang up
        boolean bSleep = false;
        if (phoneState == PhoneState.PhoneState_Connecting ||
                phoneState == PhoneState.PhoneState_Connected) {
            bSleep = true;
            stopPhoneCall();
        } else {
            stopPhoneAudio();
        }

        // set phoneNumber
        phoneNumber = phoneNO;

        if (bSleep) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhoneCallNum called = new PhoneCallNum();
                    called.setNUserID(getSelfUserId());
                    called.setSPhoneNum(phoneNumber);
                    // One entry binding self's SDK id to the number; the count passed to dial
                    // matches the array size of 1.
                    phoneCallNumArray nums = new phoneCallNumArray(1);
                    nums.setitem(0, called);

                    CallHandler h = engine.getCallHandler();
                    if (h != null) {
                        h.dial(nums, 1);
                    }

                    // state
                    phoneState = PhoneState.PhoneState_Connecting;

                    // display
                    if (getCallCallback() != null) {
                        getCallCallback().showToast(phoneNumber);
                    }
                }
            }, 1000);
        } else {

            PhoneCallNum called = new PhoneCallNum();
            called.setNUserID(userId);
            called.setSPhoneNum(phoneNumber);
            phoneCallNumArray nums = new phoneCallNumArray(1);
            nums.setitem(0, called);

            h.dial(nums, 1);

            // state
            phoneState = PhoneState.PhoneState_Connecting;

            if (getCallCallback() != null) {
                getCallCallback().showToast(phoneNumber);
            }
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * With an invalid engine it returns before clearing phoneNumber. A hang-up is sent only from
     * Connecting or Connected, and phoneState is set to Idle before the hang-up request goes out.
     */
    public void stopPhoneCall() {
        if (engine.isValid() == false) {
            return;
        }

        if (phoneState != PhoneState.PhoneState_Idle &&
                phoneState != PhoneState.PhoneState_Disconnect) {
            phoneState = PhoneState.PhoneState_Idle;
            CallHandler h = engine.getCallHandler();
            if (h != null) {
                long userId = getSelfUserId();

                intArray ari = new intArray(1);
                ari.setitem(0, userId);
                h.hangUp(ari, 1);
            }
        }

        phoneNumber = "";
    }

    /**
     * Three independent steps run for every update: a phone-state check for self, a start attempt
     * when the peer's phone user appears, and a member refresh through markSpeaking.
     */
    public void onUserUpdated(final IGNetTangUser user) {
        if (user == null) {
            return;
        }

        // state
        if (getSelfUserId() == user.getUserID() &&
                (phoneState == PhoneState.PhoneState_Connecting ||
                        phoneState == PhoneState.PhoneState_Connected)) {
            // The check runs one second later, leaving time for the engine to report self's new
            // audio status.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPhoneConnected();
                }
            }, 1000);
        }

        // controller
        if (user.getUserType() == 0x01 &&
                peerMember != null &&
                !TextUtils.isEmpty(peerMember.getPhoneNumber()) &&
                user.getUserName().equals(peerMember.getPhoneNumber())) {
            tryStartCall();
        }

        markSpeaking(UserIdHelper.getUserId(user));
    }

    /**
     * Reads self's engine audio status: Connecting becomes Connected at status 4 and the view gets
     * video enabled; Connected becomes Disconnect once the status falls below 4. Statuses 5 and 6
     * while Connecting leave the state unchanged.
     */
    private void onPhoneConnected() {
        IGNetTangUser su = null;
        if (engine.isValid() == true) {
            su = engine.getUserByID(getSelfUserId());
        }

        if (su == null) {
            return;
        }

        long audioStatus = su.getAudioStatus();

        if (phoneState == PhoneState.PhoneState_Connecting) {
            if (audioStatus == 4) {
                phoneState = PhoneState.PhoneState_Connected;

                if (getCallListener() != null) {
                    getCallListener().handleEvent(phoneState);
                }


                setVideoEnabled(true);
            }
        } else if (phoneState == PhoneState.PhoneState_Connected) {
            if (audioStatus < 4) {
                phoneState = PhoneState.PhoneState_Disconnect;

                if (getCallListener() != null) {
                    getCallListener().handleEvent(phoneState);
                }
            }
        }
    }

    /**
     * Only forwards to the view listener; it does not touch meetingGroup, which is what
     * isVideoEnabled() checks.
     */
    public void setVideoEnabled(boolean enableVideo) {
        if (getCallListener() != null) {
            getCallListener().setVideoEnabled(enableVideo);
        }
    }

    /**
     * Mutes or unmutes self by SDK id; nothing happens while self isn't in the engine (id 0).
     */
    public void setSpeakerMute(boolean bMute) {
        // self user Id
        if (engine.isValid() == false) {
            return;
        }

        long userId = getSelfUserId();
        if (userId == 0) {
            return;
        }

        CallHandler h = engine.getCallHandler();
        if (h == null) {
            return;
        }

        intArray ari = new intArray(1);
        ari.setitem(0, userId);
        if (bMute) {
            h.mute(ari, 1);
        } else {
            h.unmute(ari, 1);
        }
    }

    public void setSpeakerphone(boolean bOn) {
        // Without a valid engine the system AudioManager route is switched and the same flag is
        // passed to the view listener's setMuted; with an engine only the engine's speaker is
        // toggled.
        if (engine.isValid() == false) {

            applyAudioRoute(bOn);
            setMuted(bOn);
            return;
        }

        CallHandler h = engine.getCallHandler();
        if (h == null) {
            return;
        }

        if (bOn) {
            h.enableSpeaker();
        } else {
            h.disableSpeaker();
        }
    }

    /**
     * Mirrors setSpeakerphone: the system speaker state without a valid engine, otherwise the
     * engine's "loudSpeakerStatus" property, or false when there is no call handler.
     */
    public boolean isSpeakerphoneOn2() {
        if (engine.isValid() == false) {
            return isSystemSpeakerOn();
        }

        boolean bRet = false;

        CallHandler h = engine.getCallHandler();
        if (h == null) {
            return bRet;
        }

        CGNetTangVariant v = new CGNetTangVariant();
        h.getPropertyValue("loudSpeakerStatus", v);
        bRet = v.getBoolVal();

        return bRet;
    }


    public void setMuted(boolean bMuted) {
        if (getCallListener() != null) {
            getCallListener().setMuted(bMuted);
        }
    }

    /**
     * Turning on switches to communication mode first. Turning off only disables the speaker and leaves
     * the mode unchanged.
     */
    private void applyAudioRoute(boolean on) {
        if (appContext == null) {
            return;
        }

        if (on) {
            try {
                AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    am.setSpeakerphoneOn(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure reading the AudioManager, including a missing context, gives false.
     */
    private boolean isSystemSpeakerOn() {
        boolean bRet = false;

        if (appContext == null) {
            return bRet;
        }

        try {
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            bRet = am.isSpeakerphoneOn();
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    //--------------------------------------------------------------------------------------------------------------------
    // member list

    private List<CallPeer> memberList = null;
    /**
     * Speakers shown by showWarning; null means getSpeakerNames reseeds it from the member list,
     * while setSpeaking starts it empty.
     */
    private List<CallPeer> speakerList = null;

    /**
     * Returns a new list holding only members whose status is Joined or NotJoined, so Left and
     * Rejected members are left out of the UI.
     */
    @Override
    public @NonNull List<VoipMeetingMember> getMembers() {
        List<CallPeer> callPeerList = getMemberList();
        List<VoipMeetingMember> memberList = new ArrayList<>();
        for (CallPeer peer : callPeerList) {
            VoipMeetingMember member = peer.getMember();
            if (MemberStatus.UserStatus_Joined.equals(member.getUserStatus()) || MemberStatus.UserStatus_NotJoined.equals(member.getUserStatus())) {
                memberList.add(member);
            }
        }
        return memberList;
    }

    /**
     * Built on first use from the current self, peer or group and the engine's users, then kept up
     * to date only through upsertMember and removals; resetState sets it back to null for the next
     * call.
     */
    public @NonNull List<CallPeer> getMemberList() {
        if (memberList == null) {
            memberList = buildMemberList();
        }

        return memberList;
    }

    /**
     * Creates or refreshes the CallPeer for a user from fillMember. If fillMember fails, an
     * existing entry is removed and a new one is not added, and null is returned. For example, in
     * a 1v1 call with peer "b", an unknown user "c" makes fillMember return false, so null comes
     * back and the list stays as it was.
     */
    public CallPeer upsertMember(final String userId, final String domainId) {
        List<CallPeer> memberList = getMemberList();
        CallPeer memberPeer = findMemberByUserId(userId, memberList);

        if (memberPeer != null) {
            if (fillMember(userId, domainId, memberPeer) == false) {
                memberList.remove(memberPeer);
                memberPeer = null;
            }
        } else {
            // add (join in)
            memberPeer = new CallPeer();
            if (fillMember(userId, domainId, memberPeer) == false) {
                memberPeer = null;
            } else {
                memberList.add(memberPeer);
            }
        }

        return memberPeer;
    }

    /**
     * Matches on the engine's numeric id; entries for users not in the engine hold 0, so only
     * non-zero ids are meaningful here.
     */
    CallPeer findMemberById(long userId) {
        List<CallPeer> memberList = getMemberList();
        if (memberList == null) {
            return null;
        }

        CallPeer memberPeer = null;
        for (CallPeer peer : memberList) {
            if (peer == null) {
                continue;
            }

            if (peer.getSdkUserId() == userId) {
                memberPeer = peer;
                break;
            }
        }

        return memberPeer;
    }

    public int getUserCount() {
        if (engine.isValid() == false) {
            return 0;
        }

        return (int) engine.getUserCount();
    }

    /**
     * Order matters: the member is refreshed first, so its video flag and status come from the
     * engine before the speaker list, tone and start attempt use them; sendCallRequest is posted
     * last and acts only for a 1v1 peer that has a phone number.
     */
    public void onMemberAdded(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        CallPeer nPeer = upsertMember(userId, VoipCallHelper.getInstance().getMemberDomainId(conversationId, userId));
        if (nPeer != null) {

            // hasVideo?
            if (nPeer.isVideoShared()) {
                addSpeaker(nPeer.getSdkUserId());
            }

            if (getCallListener() != null) {
                getCallListener().onCallConnected();
            }

            // The join tone and vibration play only for a group call already in Calling while the
            // engine reports at least one user.
            if (getCallState() == CallState.CallState_Calling &&
                    isVideoEnabled() == true &&
                    getUserCount() >= 1) {

                VibrationHelper.vibrate2(appContext, 100);
                ToneManager.getInstance().play(3, 0);
            }

            // controller
            tryStartCall();

            // call
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendCallRequest(userId);
                }
            });
        }
    }

    /**
     * Re-syncs one member from the engine and then adds it to or drops it from the video list
     * depending on whether it shares video; an empty user id, as getUserIdName returns for an
     * unknown SDK id, is ignored.
     */
    public void markSpeaking(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        CallPeer nPeer = upsertMember(userId, VoipCallHelper.getInstance().getMemberDomainId(conversationId, userId));
        if (nPeer != null) {
            if (nPeer.isVideoShared()) {
                addSpeaker(nPeer.getSdkUserId());
            } else {
                removeSpeaker(nPeer.getSdkUserId());
            }

            if (getCallListener() != null) {
                getCallListener().onCallConnected();
            }
        }
    }

    /**
     * In a 1v1 call (no group), when the other side leaves while the call isn't already ending and
     * at most one engine user is left, the call is ended. finishCall(0) runs here only if
     * endMeeting reached Ended at once; otherwise the leave timer finishes it.
     */
    public void onMemberQuit(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (isVideoEnabled() == false &&
                selfMember != null &&
                userId.equals(selfMember.mUserId) == false &&
                getCallState() != CallState.CallState_Ending &&
                getUserCount() <= 1) {
            endMeeting();
            if (getCallState() == CallState.CallState_Ended) {
                finishCall(0);
            }

        } else {
            // Any other departure only updates the member: its video and speaking entries go, and
            // the entry stays in memberList marked Left so getMembers filters it out.
            CallPeer peer = findMemberByUserId(userId, getMemberList());
            if (peer != null) {

                // 讲话人
                if (peer.isVideoShared()) {
                    removeSpeaker(peer.getSdkUserId());
                }

                setSpeaking(peer.getUserId(), false);

                // 参会人
                peer.getMember().setUserStatus(MemberStatus.UserStatus_Left);


                if (getCallListener() != null) {
                    getCallListener().onCallConnected();
                }
            }
        }
    }

    /**
     * Updates one member's speaking flag and keeps speakerList in step by user id; only a real
     * change reaches showWarning. For example, "a" speaking true and not listed is added and the
     * names are shown, while a second true for "a" changes nothing and shows nothing.
     */
    public void setSpeaking(String userId, boolean bSpeaking) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String domainId = VoipCallHelper.getInstance().getMemberDomainId(conversationId, userId);

        if (speakerList == null) {
            speakerList = new ArrayList<>();
        }
        CallPeer peer = upsertMember(userId, domainId);
        if (peer != null) {
            peer.setSpeaking(bSpeaking);
            if (getCallListener() != null) {
                getCallListener().onCallConnected();
            }
        }


        // update list
        CallPeer olds = null;
        for (CallPeer p : speakerList) {
            if (p != null &&
                    p.getMember().mUserId.equals(userId)) {
                olds = p;
                break;
            }
        }

        boolean bChanged = false;
        if (olds != null) {
            if (!bSpeaking) {
                bChanged = true;
                speakerList.remove(olds);
            }
        } else {
            if (bSpeaking && peer != null) {
                bChanged = true;
                speakerList.add(peer);
            }
        }

        // view
        if (getCallListener() != null && bChanged == true) {
            getCallListener().showWarning(getSpeakerNames());
        }
    }

    /**
     * Joins the show names of speakerList with single spaces, so ["Ann", "Bo"] gives "Ann Bo";
     * empty when the engine is invalid or there are no members, in which case speakerList is also
     * dropped.
     */
    public String getSpeakerNames() {
        String names = "";
        if (engine.isValid() == false) {
            return names;
        }

        List<CallPeer> memberList = getMemberList();
        if (memberList == null || memberList.size() == 0) {
            speakerList = null;
            return names;
        }

        if (speakerList == null) {
            speakerList = new ArrayList<>();

            // 初始化讲话人表
            for (CallPeer peer : memberList) {
                if (peer != null && peer.isSpeaking()) {
                    speakerList.add(peer);
                }
            }
        }

        // names
        boolean bFirst = true;
        for (CallPeer peer : speakerList) {
            if (peer != null) {
                if (bFirst) {
                    names = peer.getMember().mShowName;
                    bFirst = false;
                } else {
                    names += " ";
                    names += peer.getMember().mShowName;
                }
            }
        }

        return names;
    }

    //--------------------------------------------------------------------------------------------------------------------
    // speaker list

    private String activeSpeakerId = "";
    /**
     * Set by suspendVideo when the local view should come back; resumeVideo reads it and clears it
     * along with activeSpeakerId.
     */
    private boolean activeSpeakerFlag = false;

    /**
     * Set by enableConfSpeak and cleared by disableConfSpeak and resetState; view swaps in
     * notifySpeakerChange and onMemberLeft happen only while it is set together with isOneToOne.
     */
    private boolean conferenceActive = false;

    /**
     * Members sharing video; null means getVideoMembers rebuilds it from memberList, while
     * clearSpeakerViews empties it without setting it to null, so it is not reseeded after that.
     */
    private List<CallPeer> videoMemberList = null;

    /**
     * Returns null when the engine is invalid or there are no members. Once built it is the shared
     * list that addSpeaker, removeSpeaker and switchSpeaker modify in place.
     */
    public List<CallPeer> getVideoMembers() {
        List<CallPeer> v = null;
        if (engine.isValid() == false) {
            return v;
        }

        List<CallPeer> memberList = getMemberList();
        if (memberList == null || memberList.size() == 0) {
            videoMemberList = null;
            return v;
        }

        if (videoMemberList == null) {
            videoMemberList = new ArrayList<>();

            // 初始化参会人表 (视频中)
            for (CallPeer peer : memberList) {
                if (peer != null && peer.isVideoShared()) {
                    videoMemberList.add(peer);
                }
            }
        }

        return videoMemberList;
    }

    /**
     * A member already in the video list is only marked as sharing, with no notification;
     * otherwise it is looked up by SDK id in memberList, marked, appended and announced through
     * notifySpeakerChange. An unknown id changes nothing.
     */
    public void addSpeaker(long userId) {
        List<CallPeer> memberList = getMemberList();
        if (memberList == null) {
            return;
        }

        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }

        CallPeer member = null;
        for (CallPeer peer : videoMembers) {
            if (peer == null) {
                continue;
            }

            if (peer.getSdkUserId() == userId) {
                peer.setVideoShared(true);
                member = peer;
                break;
            }
        }

        boolean bShow = false;
        if (member == null) {
            bShow = true;

            for (CallPeer peer : memberList) {
                if (peer == null) {
                    continue;
                }

                if (peer.getSdkUserId() == userId) {
                    peer.setVideoShared(true);
                    member = peer;
                    break;
                }
            }

            if (member != null) {
                videoMembers.add(member);
            }
        }

        if (member != null && bShow == true) {
            notifySpeakerChange(member);
        }
    }

    /**
     * The tip is always shown; views are rearranged only while conferenceActive and isOneToOne are
     * both set.
     */
    private void notifySpeakerChange(CallPeer member) {
        if (getCallListener() != null) {
            getCallListener().showTip(member.getMember().mUserId);
        }


        // For a remote member, if another remote video member already holds a view, that view
        // stays; otherwise the new member is switched in. For self, its preview is bound when it
        // shares video.
        if (this.conferenceActive == true && this.isOneToOne == true) {

            // 非本地用户, 替换
            if (selfMember.mUserId.equals(member.getMember().mUserId) == false) {
                boolean bReplace = true;

                CallPeer localPeer = null;
                CallPeer otherPeer = null;

                List<CallPeer> videoMembers = getVideoMembers();
                if (videoMembers == null) {
                    return;
                }

                for (CallPeer peer : videoMembers) {

                    // 去掉空白
                    if (peer == null) {
                        continue;
                    }

                    // 获取 local
                    if (peer.getMember().mUserId.equals(selfMember.mUserId) == true) {
                        localPeer = peer;
                    } else {
                        // other peer that has video
                        if (otherPeer == null && peer.getMember().mUserId.equals(member.getMember().mUserId) == false
                                && peer.getVideoView() != null) {
                            otherPeer = peer;
                            bReplace = false;
                        }
                    }

                    // 查询完毕
                    if (localPeer != null &&
                            otherPeer != null) {
                        break;
                    }
                }

                // force 切换
                if (bReplace == true) {
                    // The remote member is switched in first and the local view re-bound second,
                    // so a local view that already exists ends up restarted on a view from the
                    // listener.
                    switchSpeaker(member.getMember().mUserId);
                    if (localPeer != null && localPeer.getVideoView() != null) {
                        switchSpeaker(localPeer.getMember().mUserId);
                    }
                }

            } else {

                // view 初始化
                if (member.isVideoShared()) {
                    bindMemberView(member);
                }
            }
        }
    }

    /**
     * The member is marked not sharing and taken out of the video list before onMemberLeft
     * rearranges views; an id not in the list does nothing.
     */
    public void removeSpeaker(long userId) {
        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }

        CallPeer speaker = null;
        for (CallPeer peer : videoMembers) {
            if (peer == null) {
                continue;
            }

            if (peer.getSdkUserId() == userId) {
                speaker = peer;
                break;
            }
        }

        // remove
        if (speaker != null) {
            speaker.setVideoShared(false);
            videoMembers.remove(speaker);

            onMemberLeft(speaker);
        }
    }

    /**
     * Runs only with a view listener. A remote member with a view hands its place to the first
     * other remote member without a view, or else back to the local preview; when neither exists,
     * disableConfSpeak turns the video layout off. If self leaves, its own view is released and
     * the layout is turned off once no member has a view.
     */
    private void onMemberLeft(CallPeer member) {
        if (getCallListener() != null) {
            getCallListener().showTipOnLeft(member.getMember().mUserId);

            if (this.conferenceActive == true && this.isOneToOne == true) {
                // 非本地用户, 替换
                if (selfMember.mUserId.equals(member.getMember().mUserId) == false) {
                    // remote --> local (切换为本地)
                    if (member.getVideoView() != null) {
                        boolean bReplace = true;

                        CallPeer localPeer = null;
                        CallPeer otherPeer = null;

                        List<CallPeer> videoMembers = getVideoMembers();
                        if (videoMembers == null) {
                            return;
                        }
                        for (CallPeer peer : videoMembers) {

                            // 去掉空白
                            if (peer == null) {
                                continue;
                            }

                            // 获取 local
                            if (peer.getMember().mUserId.equals(selfMember.mUserId) == true) {
                                localPeer = peer;
                            } else {
                                // other peer without video
                                if (otherPeer == null && peer.getMember().mUserId.equals(member.getMember().mUserId) == false
                                        && peer.getVideoView() == null) {
                                    otherPeer = peer;
                                    bReplace = false;
                                }
                            }

                            // 查询完毕
                            if (localPeer != null &&
                                    otherPeer != null) {
                                break;
                            }
                        }


                        // Set only when the remote view is released and no local view remains to
                        // show.
                        boolean bClear = false;

                        // force 切换
                        if (bReplace == true) {
                            // 现在的切换
                            updateMemberView(member, false);

                            // 本地
                            if (localPeer != null && localPeer.getVideoView() != null) {
                                bindMemberView(localPeer);
                            } else {
                                bClear = true;
                            }
                        } else {
                            // 现在的切换
                            updateMemberView(member, false);

                            // 加之后的
                            bindMemberView(otherPeer);
                        }

                        if (bClear == true) {
                            disableConfSpeak();
                        }
                    }
                } else {
                    // local --> local (不变)
                    if (member.getVideoView() != null) {
                        // 现在的切换
                        updateMemberView(member, false);
                    }

                    // 没有人了
                    if (countSpeakers() == 0) {
                        disableConfSpeak();
                    }
                }
            }
        }
    }

    /**
     * Finds the video member by SDK id and, 100 ms later, sends its user and domain id to
     * setMemberState; members without video are ignored.
     */
    public void showSpeakerView(long userId) {
        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }

        CallPeer speaker = null;
        for (CallPeer peer : videoMembers) {
            if (peer == null) {
                continue;
            }

            if (peer.getSdkUserId() == userId) {
                speaker = peer;
                break;
            }
        }

        if (speaker != null) {
            final String userKey = speaker.getMember().mUserId;
            final String domainId = speaker.getMember().mDomainId;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getCallListener() != null) {

                        getCallListener().setMemberState(userKey, domainId);
                    }
                }
            }, 100);
        }
    }

    public void enableConfSpeak() {
        this.conferenceActive = true;
    }

    @Override
    public boolean isAudioMuted() {
        return this.conferenceActive;
    }

    /**
     * Views are handed back to the listener before the flag is cleared, then the view listener
     * gets onCallEnded.
     */
    public void disableConfSpeak() {
        this.clearSpeakerViews(true);
        this.conferenceActive = false;

        if (getCallListener() != null) {
            getCallListener().onCallEnded();
        }
    }

    /**
     * Remote views are stopped, optionally handed back through putExtra and detached; the local
     * view is dealt with after the loop (preview stopped, handed back, SDK user released) and the
     * video list is emptied. endMeeting passes false so no views are returned there.
     */
    private void clearSpeakerViews(boolean bNotify) {
        if (videoMemberList == null) {
            return;
        }

        CallPeer localPeer = null;
        for (CallPeer peer : videoMemberList) {
            if (peer == null) {
                continue;
            }

            if (peer.getVideoView() != null) {
                if (selfMember.mUserId.equals(peer.getMember().mUserId) == false) {
                    stopUserRender(peer.getSdkUserId());

                    if (bNotify && getCallListener() != null) {
                        getCallListener().putExtra(peer.getMember().mUserId, peer.getVideoView());
                    }

                    peer.setVideoView(null);
                } else {
                    localPeer = peer;
                }
            }
        }

        if (localPeer != null && localPeer.getVideoView() != null) {
            stopPreview();

            if (bNotify && getCallListener() != null) {
                getCallListener().putExtra(localPeer.getMember().mUserId, localPeer.getVideoView());
            }

            clearUserView(localPeer.getSdkUserId());
            localPeer.setVideoView(null);
        }

        if (videoMemberList != null) {
            videoMemberList.clear();
        }
    }

    /**
     * Needs the view listener and self. A target already in the video list is bound with
     * bindMemberView. Self without video takes the view the listener returns for its id, starts
     * the preview on it, gets remote video prepared on the next handler turn and joins the video
     * list; any other user not in the list is ignored.
     */
    public void switchSpeaker(String userId) {

        // view initialized?
        if (getCallListener() == null || selfMember == null) {
            return;
        }

        CallPeer lPeer = null;

        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers != null) {
            for (CallPeer peer : videoMembers) {
                if (peer == null) {
                    continue;
                }

                if (peer.getMember().mUserId.equals(userId)) {
                    lPeer = peer;
                    break;
                }
            }
        }


        // 本地无视频
        if (lPeer == null && userId.equals(selfMember.mUserId)) {
            CallPeer cPeer = findMemberByUserId(userId, getMemberList());
            if (cPeer != null) {
                final Object info = getCallListener().getExtra(userId);
                if (info != null) {
                    removeView(info);

                    final long sdkUserId = cPeer.getSdkUserId();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUserView(sdkUserId);
                        }
                    });

                    cPeer.setVideoView(info);
                    cPeer.setVideoShared(true);

                    videoMembers.add(cPeer);
                }
            }
        } else if (lPeer != null) {

            // bind
            bindMemberView(lPeer);
        }
    }

    /**
     * Self with a view: the preview stops, the view goes back via putExtra, and the preview
     * restarts on the view getExtra now returns. Self without a view: preview starts on that view
     * and remote video is prepared on the next handler turn. A remote member with a view has its
     * render stopped and restarted on the returned view on the next turn; without one it starts
     * rendering at once.
     */
    private void bindMemberView(CallPeer speaker) {
        if (getCallListener() == null || speaker == null) {
            return;
        }

        String userId = speaker.getMember().mUserId;
        if (selfMember.mUserId.equals(userId)) {
            if (speaker.getVideoView() != null) {
                stopPreview();

                if (getCallListener() != null) {
                    getCallListener().putExtra(speaker.getMember().mUserId, speaker.getVideoView());
                }

                speaker.setVideoView(null);

                Object info = getCallListener().getExtra(userId);
                if (info != null) {
                    removeView(info);
                    speaker.setVideoView(info);
                }
            } else {
                Object info = getCallListener().getExtra(userId);
                if (info != null) {
                    removeView(info);

                    final long sdkUserId = speaker.getSdkUserId();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUserView(sdkUserId);
                        }
                    });

                    speaker.setVideoView(info);
                }
            }
        } else if (speaker.getVideoView() != null) {
            stopUserRender(speaker.getSdkUserId());

            if (getCallListener() != null) {
                getCallListener().putExtra(speaker.getMember().mUserId, speaker.getVideoView());
            }

            final Object info = getCallListener().getExtra(userId);
            if (info != null) {
                final long sdkUserId = speaker.getSdkUserId();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startRemoteRender(sdkUserId, info);
                    }
                });

                speaker.setVideoView(info);
            }
        } else {
            Object info = getCallListener().getExtra(userId);
            if (info != null) {
                startRemoteRender(speaker.getSdkUserId(), info);
                speaker.setVideoView(info);
            }
        }
    }

    /**
     * Searches the full member list, not only the video list, so members without video can still
     * be released.
     */
    public void updateMemberViewById(String userId, boolean bAdd) {
        CallPeer member = null;

        List<CallPeer> memberList = getMemberList();
        if (memberList != null) {
            for (CallPeer peer : memberList) {
                if (peer != null && peer.getMember().mUserId.equals(userId)) {
                    member = peer;
                    break;
                }
            }
        }

        if (member != null) {
            updateMemberView(member, bAdd);
        }
    }

    /**
     * Detaches the member's view and hands it back to the listener. bAdd also releases the SDK
     * user for self with a view or for any member without one; a remote member with a view is only
     * stopped.
     */
    private void updateMemberView(CallPeer member, boolean bAdd) {
        if (member == null) {
            return;
        }

        if (member.getVideoView() != null) {
            if (selfMember.mUserId.equals(member.getMember().mUserId)) {
                stopPreview();

                if (getCallListener() != null) {
                    getCallListener().putExtra(member.getMember().mUserId, member.getVideoView());
                }

                if (bAdd) {
                    clearUserView(member.getSdkUserId());
                }
            } else {
                stopUserRender(member.getSdkUserId());

                if (getCallListener() != null) {
                    getCallListener().putExtra(member.getMember().mUserId, member.getVideoView());
                }
            }

            member.setVideoView(null);
        } else if (bAdd) {
            clearUserView(member.getSdkUserId());
        }
    }

    /**
     * Moves an existing video member's rendering to a new view; users not in the video list are
     * ignored.
     */
    public void resetMemberView(String userId, Object view) {
        CallPeer member = null;

        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers != null) {
            for (CallPeer peer : videoMembers) {
                if (peer != null && peer.getMember().mUserId.equals(userId)) {
                    member = peer;
                    break;
                }
            }
        }

        if (member != null) {
            resetRenderWindow(member.getSdkUserId(), view);
            member.setVideoView(view);
        }
    }

    /**
     * Counts video members that currently hold a view, not everyone sharing video.
     */
    public int countSpeakers() {
        int count = 0;

        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers != null) {
            for (CallPeer peer : videoMembers) {
                if (peer != null && peer.getVideoView() != null) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Saves which view is on screen and detaches all video views, so resumeVideo can restore them.
     * Nothing is saved when conferenceActive is off or no member has a view.
     */
    @Override
    public void suspendVideo(int code) {
        CallPeer remotePeer = null;
        activeSpeakerId = "";
        activeSpeakerFlag = false;

        if (!isAudioMuted() || countSpeakers() == 0) {
            return;
        }

        CallPeer localPeer = null;
        // countSpeakers() above being non-zero guarantees getVideoMembers() is not null here.
        for (CallPeer peer : getVideoMembers()) {
            if (peer == null) {
                continue;
            }

            if (peer.isSelf()) {
                localPeer = peer;
            } else if (remotePeer == null && peer.getVideoView() != null) {
                // first remote peer shown
                remotePeer = peer;
            } else if (peer.getVideoView() != null) {
                updateMemberView(peer, false);
            }
        }

        // remember the shown speaker so that it can be restored
        if (remotePeer != null && remotePeer.getVideoView() != null) {
            if (localPeer != null) {
                if (localPeer.getVideoView() != null) {
                    updateMemberView(localPeer, false);
                }
                activeSpeakerFlag = true;
            }

            updateMemberView(remotePeer, false);
            activeSpeakerId = remotePeer.getMember().mUserId;
        } else if (localPeer != null) {
            if (localPeer.getVideoView() != null) {
                updateMemberView(localPeer, false);
            }

            activeSpeakerId = localPeer.getMember().mUserId;
            activeSpeakerFlag = true;
        }
    }

    public boolean hasActiveSpeaker() {
        return activeSpeakerId.length() != 0;
    }

    public String getActiveSpeakerId() {
        return activeSpeakerId;
    }

    public boolean getActiveSpeakerFlag() {
        return activeSpeakerFlag;
    }

    /**
     * Restores what suspendVideo saved, then clears it. Group mode not marked one-to-one discards
     * it. In group mode the saved user is switched back if still sharing or if it is self;
     * otherwise the saved remote user is switched in and then self too when it was saved or the
     * flag is set. For example, saved "A" with the flag in a 1v1 call switches "A" in, then the
     * local view.
     */
    public void resumeVideo(boolean oneToOne) {
        this.isOneToOne = oneToOne;

        if (!oneToOne && isVideoEnabled()) {
            activeSpeakerId = "";
            activeSpeakerFlag = false;
            return;
        }

        if (!hasActiveSpeaker()) {
            activeSpeakerId = "";
            activeSpeakerFlag = false;
            return;
        }

        if (isVideoEnabled()) {
            boolean bFound = false;
            for (CallPeer peer : getVideoMembers()) {
                if (peer != null && peer.getMember().mUserId.equals(activeSpeakerId)) {
                    bFound = true;
                    enableConfSpeak();
                    switchSpeaker(activeSpeakerId);
                    break;
                }
            }

            if (!bFound && selfMember != null && selfMember.mUserId.equals(activeSpeakerId)) {
                enableConfSpeak();
                switchSpeaker(activeSpeakerId);
            }
        } else {
            List<CallPeer> videoMembers = getVideoMembers();
            if (videoMembers != null) {
                for (CallPeer peer : videoMembers) {
                    if (peer != null && selfMember != null
                            && !selfMember.mUserId.equals(peer.getMember().mUserId)
                            && peer.getMember().mUserId.equals(activeSpeakerId)) {
                        enableConfSpeak();
                        switchSpeaker(activeSpeakerId);
                        break;
                    }
                }
            }

            if ((selfMember != null && selfMember.mUserId.equals(activeSpeakerId)) || activeSpeakerFlag) {
                enableConfSpeak();
                switchSpeaker(selfMember.mUserId);
            }
        }

        activeSpeakerId = "";
        activeSpeakerFlag = false;
    }

    public boolean hasMemberView(String userId) {
        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return false;
        }

        for (CallPeer peer : videoMembers) {
            if (peer != null && peer.getMember().mUserId.equals(userId) && peer.getVideoView() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cycles cameraIndex through the device cameras, clamping it to the last one first; with 2
     * cameras index 1 becomes 0, and with a single camera the index stays at 0 and the method
     * returns. Only a local member in the video list is switched.
     */
    public void switchCamera() {
        List<CallPeer> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }

        CameraHandler cam = engine.getCameraHandler();
        if (cam == null) {
            return;
        }

        long c = cam.getCameraCount();
        if (c <= 0) {
            return;
        }

        if (cameraIndex >= c) {
            cameraIndex = (int) c - 1;
        }

        CallPeer localPeer = null;
        for (CallPeer peer : videoMembers) {
            if (peer != null && peer.getMember().mUserId.equals(selfMember.mUserId)) {
                localPeer = peer;
                break;
            }
        }

        if (localPeer == null) {
            return;
        }

        int oldIndex = cameraIndex;
        cameraIndex = (cameraIndex + 1) % (int) c;
        if (oldIndex == cameraIndex || cameraIndex < 0 || cameraIndex >= c) {
            return;
        }

        // A local view already showing is moved to the new camera and its preview restarted on the
        // same view; without one, the listener's view is used to start the preview.
        if (localPeer.getVideoView() != null) {
            cam.switchCamera(localPeer.getSdkUserId(), cameraIndex);
            stopPreview();
            removeView(localPeer.getVideoView());
            resetRenderWindow(localPeer.getSdkUserId(), localPeer.getVideoView());
            return;
        }

        Object info = getCallListener().getExtra(localPeer.getUserId());
        if (info != null) {
            removeView(info);
            localPeer.setVideoView(info);
        }
    }

    // starts the local camera preview on the given view
    private void removeView(Object view) {
        // Does nothing unless cameraIndex lies within the device's camera count.
        if (engine.isValid() == false || view == null) {
            return;
        }

        CameraHandler cam = engine.getCameraHandler();
        if (cam == null) {
            return;
        }

        long c = cam.getCameraCount();
        if (cameraIndex >= 0 && cameraIndex < c) {
            cam.startPreview(cameraIndex, view, 1);
        }
    }

    private void stopPreview() {
        CameraHandler cam = engine.getCameraHandler();
        if (cam != null) {
            cam.stopPreview();
        }
    }

    /**
     * Render starts at once; the render size, taken from the local render fields, is applied on
     * the next handler turn after re-checking the engine.
     */
    private void startRemoteRender(final long userId, Object view) {
        if (engine.isValid() == false) {
            return;
        }

        CameraHandler cam = engine.getCameraHandler();
        if (cam == null) {
            return;
        }

        cam.startRender(userId, view, 1);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (engine.isValid() == false) {
                    return;
                }

                CameraHandler c = engine.getCameraHandler();
                if (c == null) {
                    return;
                }

                c.setRenderSize(userId, localRenderWidth, localRenderHeight);
            }
        });
    }

    private void resetRenderWindow(long userId, Object view) {
        if (engine.isValid() == false || view == null) {
            return;
        }

        CameraHandler cam = engine.getCameraHandler();
        if (cam != null) {
            cam.resetRenderWindow(userId, view, 1);
        }
    }

    /**
     * Prepares the user's video at the remote render size, and only when cameraIndex is within the
     * device's camera count.
     */
    private void refreshUserView(long userId) {
        if (engine.isValid() == false) {
            return;
        }

        CameraHandler cam = engine.getCameraHandler();
        if (cam == null) {
            return;
        }

        // prepare video
        long c = cam.getCameraCount();
        if (cameraIndex >= 0 && cameraIndex < c) {
            cam.startRemoteVideo(userId, cameraIndex, remoteRenderWidth, remoteRenderHeight);
        }
    }

    /**
     * The SDK user is released only when cameraIndex fits the device's camera count.
     */
    private void clearUserView(long userId) {
        if (engine.isValid() == false) {
            return;
        }

        CameraHandler cam = engine.getCameraHandler();
        if (cam == null) {
            return;
        }

        long c = cam.getCameraCount();
        if (cameraIndex >= 0 && cameraIndex < c) {
            cam.releaseUser(userId);
        }
    }

    private void stopUserRender(long userId) {
        if (engine.isValid() == false) {
            return;
        }

        CameraHandler cam = engine.getCameraHandler();
        if (cam == null) {
            return;
        }

        cam.stopUserVideo(userId);
    }

    //--------------------------------------------------------------------------------------------------------------------
    // video render
    private int cameraIndex = 1;
    /**
     * Fixed sizes: the remote pair is used by refreshUserView and the local pair by
     * startRemoteRender.
     */
    private int remoteRenderWidth = 360, remoteRenderHeight = 640;
    private int localRenderWidth = 360, localRenderHeight = 640;

    public void attachDesktopView(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        if (engine.isValid() == false) {
            return;
        }

        DesktopShareView v = engine.getDesktopShareView();
        if (v != null) {
            v.attachView(imageView);
        }
    }

    /**
     * Skipped while Ending or Ended; endMeeting calls it before setting Ending, so the guard
     * doesn't block it there. The view listener is told on the next handler turn.
     */
    public void stopDesktopViewer() {
        if (engine.isValid() == false ||
                getCallState() == CallState.CallState_Ending ||
                getCallState() == CallState.CallState_Ended) {
            return;
        }

        DesktopShareView v = engine.getDesktopShareView();
        if (v != null) {
            v.stopView();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallListener() != null) {
                        getCallListener().onDesktopViewerStopped();
                    }
                }
            });
        }
    }

    // desktop share
    public void checkDesktopShare() {
        // Polls the viewer 100 ms later; a non-zero sharer is recorded, refreshed through
        // markSpeaking and announced. A zero result leaves shareUserId as it was and sends no
        // notice.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine.isValid() == false) {
                    return;
                }

                DesktopShareView v = engine.getDesktopShareView();
                if (v == null) {
                    return;
                }

                // share user
                CGNetTangVariant v2 = new CGNetTangVariant();
                v.getPropertyValue("shareUserID", v2);
                if (v2.getUintVal() != 0) {
                    shareUserId = v2.getUintVal();
                    markSpeaking(getUserIdName(shareUserId));

                    if (getCallListener() != null) {
                        getCallListener().onDesktopShared();
                    }
                }
            }
        }, 100);
    }

    /**
     * Unlike checkDesktopShare, the sharer is reset to 0 first and the listener is told even when
     * nobody is sharing.
     */
    public void onDesktopShared() {
        DesktopShareView v = engine.getDesktopShareView();
        if (v == null) {
            return;
        }

        // share user
        CGNetTangVariant v2 = new CGNetTangVariant();
        v.getPropertyValue("shareUserID", v2);
        shareUserId = 0;
        if (v2.getUintVal() != 0) {
            shareUserId = v2.getUintVal();
            markSpeaking(getUserIdName(shareUserId));
        }

        if (getCallListener() != null) {
            getCallListener().onDesktopShared();
        }
    }

    /**
     * The id is cleared before markSpeaking so that fillMember marks the former sharer as no
     * longer desktop sharing; the view listener then gets onCallFailed.
     */
    public void onDesktopShareStoped() {
        long t = shareUserId;
        shareUserId = 0;
        markSpeaking(getUserIdName(t));
        if (getCallListener() != null) {
            getCallListener().onCallFailed();
        }
    }

    // desktop viewer
    public void onDesktopViewerStarted() {
        // Forwards as onCallStarted on the view listener.
        if (getCallListener() != null) {
            getCallListener().onCallStarted();
        }
    }

    public void onDesktopViewerStopped() {
        onDesktopShareStoped();
    }

    /**
     * Engine id of the member sharing a desktop; 0 means nobody, and fillMember compares against
     * it to set the desktop-sharing flag.
     */
    private long shareUserId = 0;

    public boolean isDesktopSharing() {
        return (shareUserId != 0);
    }

    public CallPeer getSharingMember() {
        if (!isDesktopSharing())
            return null;
        return findMemberById(shareUserId);
    }

    public DesktopShareView getDesktopViewer() {
        if (engine.isValid() == false) {
            return null;
        }

        return engine.getDesktopShareView();
    }

    /**
     * Success tries to start the call; a 1v1 call that can't start yet and is in StartCall goes to
     * Waiting, which tryStartCall still accepts when the peer appears later. Network and
     * conference-info failures end the call with duration 0, and any other status is ignored.
     */
    public void onConfJoined(int status) {
        // initialized
        if (TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED) {
            if (tryStartCall()) {
            } else {
                // "wait" for start
                if (isVideoEnabled() == false && getCallState() == CallState.CallState_StartCall) {
                    setCallState(CallState.CallState_Waiting);
                }
            }
        } else if (TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {
            onReconnected();
        } else if (TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED ||
                TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED) {
            // Going through Ending before Ended lets the view listener see both transitions; Ended
            // also clears the meeting info.
            setCallState(CallState.CallState_Ending);
            setCallState(CallState.CallState_Ended);

            finishCall(0);
        } else if (TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED ||
                TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED) {
            setCallState(CallState.CallState_Ending);
            setCallState(CallState.CallState_Ended);

            finishCall(0);
        }
    }

    /**
     * A network drop only marks Disconnected so reconnectConf can recover. Any other reason stops
     * both timers, ends, reports duration 0 and then resetState releases this engine and creates a
     * fresh one.
     */
    public void onConfLeft(int reason) {
        if (TANG_LEFTCONF_REASON.swigToEnum(reason) == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            setCallState(CallState.CallState_Disconnected);
        } else {
            cancelDurationTimer();
            cancelNoAnswerTimer();
            setCallState(CallState.CallState_Ended);

            finishCall(0);
            resetState();
        }
    }

    /**
     * Only an audio-session error with message id 0 while a dial-out is Connecting counts as a
     * failed dial: phone state and number are reset, the view is told, and video is disabled in
     * the view.
     */
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
        if (info == null) {
            return;
        }

        if (this.phoneState == PhoneState.PhoneState_Connecting &&
                info.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO &&
                info.getMessageID() == 0) {
            this.phoneState = PhoneState.PhoneState_Idle;
            this.phoneNumber = "";

            if (getCallListener() != null) {
                getCallListener().handleEvent(this.phoneState);
            }

            setVideoEnabled(false);
        }
    }

    @Override
    public void notifyMessage(String json, @NonNull String callExtra) {
        // Returns at once when the engine is already valid, when no call is set up or when the
        // call has Ended; otherwise the call extra is stored for the join.
        if (engine.isValid() || selfMember == null || getCallState() == CallState.CallState_Ended) {
            return;
        }

        this.callExtra = callExtra;

        // 1v1 originator calling a telephone number
        boolean bDialPhone = !isVideoEnabled() &&
                selfMember.getRole() == CallRole.Originator &&
                peerMember != null &&
                !TextUtils.isEmpty(peerMember.getPhoneNumber());

        // A 1v1 originator calling an app user joins only once a non-empty extra arrives while
        // still in Init. Group calls, recipients and 1v1 calls to a phone number join right away
        // with the extra given.
        if (!isVideoEnabled() && selfMember.getRole() != CallRole.Recipient && !bDialPhone) {
            if (!isVideoEnabled() && selfMember != null && selfMember.getRole() == CallRole.Originator &&
                    this.callExtra.length() > 0 &&
                    getCallState() == CallState.CallState_Init) {
                setCallState(CallState.CallState_StartCall);
                engine.joinConf(this.callExtra);
            }
        } else {
            setCallState(CallState.CallState_StartCall);
            engine.joinConf(callExtra);
        }
    }

    /**
     * Tears the call down in order: timers, phone dial, audio, desktop viewer, then Ending. A
     * group call ends the conference when nobody else is left (isConfEmpty) and otherwise leaves
     * it; a 1v1 call always ends it. A result of 0 keeps the state at Ending and the 2-second
     * leave timer then calls onConfLeft; any other result, or -1 with no valid engine, sets Ended
     * at once.
     */
    @Override
    public void endMeeting() {
        if (selfMember == null) {
            return;
        }

        cancelDurationTimer();
        cancelNoAnswerTimer();
        stopPhoneCall();
        stopPhoneAudio();
        stopDesktopViewer();

        int result = -1;
        setCallState(CallState.CallState_Ending);

        if (isVideoEnabled()) {
            if (engine.isValid()) {
                clearSpeakerViews(false);
                result = isConfEmpty() ? engine.endConf() : engine.leaveConf();
                startLeaveTimer();
            }
        } else if (engine.isValid()) {
            clearSpeakerViews(false);
            result = engine.endConf();
            startLeaveTimer();
        }

        if (result != 0) {
            setCallState(CallState.CallState_Ended);
        }

        if (isVideoEnabled()) {
            VoipCallHelper.getInstance().getGroupTaskScheduler().cancelAll();
        }

        VoipNotificationManager.getInstance().cancelCallNotification(AtworkApplication.appContext);
    }

    /**
     * Any non-zero result from the engine falls back to Disconnected.
     */
    public void reconnectConf() {
        if (engine.isValid() == false) {
            return;
        }

        setCallState(CallState.CallState_ReConnecting);
        if (engine.reconnectConf() != 0) {
            setCallState(CallState.CallState_Disconnected);
        }
    }

    /**
     * Only a call that was ReConnecting or Disconnected returns to Calling; the duration timer
     * isn't restarted, since a network drop never cancelled it.
     */
    public void onReconnected() {
        if (getCallState() == CallState.CallState_ReConnecting ||
                getCallState() == CallState.CallState_Disconnected) {
            setCallState(CallState.CallState_Calling);
        }
    }

    /**
     * Switches into group mode and re-syncs members in three passes: entries already listed, then
     * every group participant, then engine users still missing. isOneToOne is cleared, so video
     * view swaps stop.
     */
    @Override
    public void onGroupChanged(VoipMeetingGroup group) {
        if (group == null) {
            return;
        }

        meetingGroup = group;
        isOneToOne = false;

        List<CallPeer> memberList = getMemberList();
        if (memberList != null && memberList.size() > 0) {
            for (CallPeer peer : memberList) {
                if (peer != null) {
                    upsertMember(peer.getUserId(), peer.getDomainId());
                }
            }
        }

        for (VoipMeetingMember member : meetingGroup.mParticipantList) {
            if (member != null) {
                upsertMember(member.mUserId, member.mDomainId);
            }
        }

        if (engine.isValid()) {
            long c = engine.getUserCount();
            for (int i = 0; i < c; i++) {
                IGNetTangUser u = engine.getUserAt(i);
                if (u == null) {
                    continue;
                }

                String userId = UserIdHelper.getUserId(u);
                if (findMemberByUserId(userId, memberList) == null) {
                    CallPeer peer = new CallPeer();
                    fillMember(userId, VoipCallHelper.getInstance().getMemberDomainId(conversationId, userId), peer);
                    memberList.add(peer);
                }
            }
        }

        if (getCallListener() != null) {
            getCallListener().onCallConnected();
        }
    }

    /**
     * The update is handed to the handler as an AddMembersRunnable instead of being applied on the
     * caller's thread.
     */
    @Override
    public void onMembersUpdated(final ArrayList<VoipMeetingMember> members) {
        mHandler.post(AddMembersRunnable.create(this, members));
    }

    /**
     * Only for group calls. A user already among the participants is set back to NotJoined and a
     * new one is appended; each is then refreshed from the engine, and a single onCallConnected
     * follows the batch. For example, a participant "c" marked Left and absent from the engine
     * comes out NotJoined.
     */
    public void addMembers(ArrayList<VoipMeetingMember> members) {
        if (meetingGroup == null) {
            return;
        }

        for (VoipMeetingMember member : members) {
            if (member == null) {
                continue;
            }

            boolean bFound = false;
            for (VoipMeetingMember groupMember : meetingGroup.mParticipantList) {
                if (groupMember != null && member.mUserId.equals(groupMember.mUserId)) {
                    groupMember.setUserStatus(MemberStatus.UserStatus_NotJoined);
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                meetingGroup.mParticipantList.add(member);
            }

            upsertMember(member.mUserId, member.mDomainId);
        }

        if (getCallListener() != null) {
            getCallListener().onCallConnected();
        }
    }

    /**
     * The title is treated as a single user id and passed to onMembersInvited, which removes that
     * id from the group.
     */
    @Override
    public void onTitleChanged(String title) {
        List<String> userIds = new ArrayList<>();
        userIds.add(title);
        onMembersInvited(userIds);
    }

    /**
     * Removes the listed ids from the group and the member list, then refreshes the view; ignored
     * without a group.
     */
    @Override
    public void onMembersInvited(List<String> userIds) {
        if (meetingGroup == null) {
            return;
        }

        removeGroupMembers(userIds);
        if (getCallListener() != null) {
            getCallListener().onCallConnected();
        }
    }

    public void removeGroupMembers(List<String> idList) {
        for (String accuId : idList) {
            removeGroupMember(accuId);
        }
    }

    /**
     * Expects meetingGroup to be non-null, as the callers ensure; the first participant with the
     * id is removed from the group and its CallPeer from memberList.
     */
    public void removeGroupMember(String accuId) {
        VoipMeetingMember target = null;
        for (VoipMeetingMember member : meetingGroup.mParticipantList) {
            if (accuId.equals(member.mUserId)) {
                target = member;
                break;
            }
        }

        if (target != null) {
            meetingGroup.mParticipantList.remove(target);
        }

        removeMemberFromList(accuId);
    }

    /**
     * Wraps one member for updateMembers; ignored outside group mode.
     */
    @Override
    public void updateMember(@NonNull VoipMeetingMember member, MemberStatus status) {
        List<VoipMeetingMember> members = new ArrayList<>();
        members.add(member);
        updateMembers(members, status);
    }

    public void updateMembers(List<VoipMeetingMember> members, MemberStatus status) {
        if (meetingGroup == null) {
            return;
        }

        applyMemberStatus(members, status);
        if (getCallListener() != null) {
            getCallListener().onCallConnected();
        }
    }

    /**
     * A listed participant takes the status, and an unknown member is given it and appended. The
     * upsert afterwards lets fillMember override it from the engine: applying Joined to someone
     * the engine doesn't list ends as Left.
     */
    public void applyMemberStatus(List<VoipMeetingMember> members, MemberStatus status) {
        for (VoipMeetingMember member : members) {
            boolean bFound = false;
            for (VoipMeetingMember groupMember : meetingGroup.mParticipantList) {
                if (groupMember != null && member.mUserId.equals(groupMember.mUserId)) {
                    groupMember.setUserStatus(status);
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                member.setUserStatus(status);
                meetingGroup.mParticipantList.add(member);
            }

            upsertMember(member.mUserId, member.mDomainId);
        }
    }

    /**
     * Updates avatar and show name on self, a group participant or the 1v1 peer; a null show name
     * is ignored. The member is re-synced and the view refreshed only when something changed and a
     * view listener exists.
     */
    public void updateMemberInfo(VoipMeetingMember member) {
        if (selfMember == null || (meetingGroup == null && peerMember == null) || member == null) {
            return;
        }

        VoipMeetingMember target = null;
        if (member.mUserId.equals(selfMember.mUserId)) {
            target = selfMember;
        } else if (meetingGroup != null) {
            for (VoipMeetingMember groupMember : meetingGroup.mParticipantList) {
                if (groupMember != null && member.mUserId.equals(groupMember.mUserId)) {
                    target = groupMember;
                    break;
                }
            }
        } else if (member.mUserId.equals(peerMember.mUserId)) {
            target = peerMember;
        }

        if (target == null) {
            return;
        }

        boolean bChanged = false;
        if (target.mAvatar != member.mAvatar) {
            target.mAvatar = member.mAvatar;
            bChanged = true;
        }

        if (member.mShowName != null && !member.mShowName.equals(target.mShowName)) {
            target.mShowName = member.mShowName;
            bChanged = true;
        }

        if (bChanged && getCallListener() != null) {
            upsertMember(member.mUserId, member.mDomainId);
            getCallListener().onCallConnected();
        }
    }

    @Override
    public void onSubjectChanged(String text) {
        if (getCallListener() != null) {
            getCallListener().showInfo(text);
        }
    }

    /**
     * Copies a changed avatar and name from the given group; the current group's name must be
     * non-null for the comparison.
     */
    public void updateGroupInfo(VoipMeetingGroup group) {
        if (meetingGroup == null || group == null) {
            return;
        }

        boolean bChanged = false;
        if (meetingGroup.mAvatar != group.mAvatar) {
            meetingGroup.mAvatar = group.mAvatar;
            bChanged = true;
        }

        if (!meetingGroup.mName.equals(group.mName)) {
            meetingGroup.mName = group.mName;
            bChanged = true;
        }

        if (bChanged && getCallListener() != null) {
            getCallListener().onCallConnected();
        }
    }

    /**
     * Reports the duration once: afterwards the call listener is null, so later finishCall calls
     * do nothing until a new listener is set. The app is brought back to the front only while a
     * user is logged in.
     */
    private void finishCall(int duration) {
        if (getCallCallback() == null) {
            return;
        }

        if (!StringUtils.isEmpty(AccountManager.getInstance().getLoginUserId(appContext))) {
            ActivityUtil.resumeApp();
        }

        getCallCallback().onCallFinished(duration);
        setCallListener(null);
    }

    /**
     * Self comes first, sharing the selfMember object; then engine users not yet listed (kept only
     * when fillMember succeeds); then group participants or the 1v1 peer. With no self the list is
     * empty.
     */
    private List<CallPeer> buildMemberList() {
        List<CallPeer> memberList = new ArrayList<>();
        if (selfMember == null) {
            return memberList;
        }

        CallPeer selfPeer = new CallPeer();
        selfPeer.setMember(selfMember);
        fillMember(selfMember.mUserId, selfMember.mDomainId, selfPeer);
        memberList.add(selfPeer);

        if (engine.isValid()) {
            long c = engine.getUserCount();
            for (int i = 0; i < c; i++) {
                IGNetTangUser u = engine.getUserAt(i);
                if (u == null) {
                    continue;
                }

                String userId = UserIdHelper.getUserId(u);
                if (findMemberByUserId(userId, memberList) == null) {
                    CallPeer peer = new CallPeer();
                    if (fillMember(userId, VoipCallHelper.getInstance().getMemberDomainId(conversationId, userId), peer)) {
                        memberList.add(peer);
                    }
                }
            }
        }

        if (meetingGroup != null) {
            for (VoipMeetingMember member : meetingGroup.mParticipantList) {
                if (findMemberByUserId(member.mUserId, memberList) == null) {
                    CallPeer peer = new CallPeer();
                    fillMember(member.mUserId, member.mDomainId, peer);
                    memberList.add(peer);
                }
            }
        } else if (peerMember != null && findMemberByUserId(peerMember.mUserId, memberList) == null) {
            CallPeer peer = new CallPeer();
            peer.setMember(peerMember);
            fillMember(peerMember.mUserId, peerMember.mDomainId, peer);
            memberList.add(peer);
        }

        return memberList;
    }

    private void removeMemberFromList(final String userId) {
        List<CallPeer> memberList = getMemberList();
        if (CollectionUtils.isEmpty(memberList)) {
            return;
        }

        CallPeer memberPeer = findMemberByUserId(userId, memberList);
        if (memberPeer != null) {
            memberList.remove(memberPeer);
        }
    }

    /**
     * Returns the first entry whose member has the given user id; null for a null list or no
     * match.
     */
    private @Nullable CallPeer findMemberByUserId(String userId, List<CallPeer> memberList) {
        if (memberList == null) {
            return null;
        }

        for (CallPeer peer : memberList) {
            if (peer != null && peer.getMember().mUserId.equals(userId)) {
                return peer;
            }
        }

        return null;
    }

    /**
     * Builds one CallPeer from app data and engine data, returning false when there is no self or
     * when a 1v1 call already has a different peer. The app member is self, a group participant in
     * group mode, or the 1v1 peer.
     */
    private boolean fillMember(final String userId, final String domainId, CallPeer member) {
        if (member == null) {
            return false;
        }

        if (selfMember == null) {
            return false;
        }

        VoipMeetingMember meetingMember = null;
        if (selfMember.mUserId.equals(userId)) {
            member.setSelf(true);
            meetingMember = selfMember;
        } else {
            member.setSelf(false);
            if (isVideoEnabled()) {
                for (VoipMeetingMember groupMember : meetingGroup.mParticipantList) {
                    if (groupMember.mUserId.equals(userId)) {
                        meetingMember = groupMember;
                        break;
                    }
                }
            } else if (peerMember != null && peerMember.mUserId.equals(userId)) {
                meetingMember = peerMember;
            }
        }

        // An unknown user gets a NotJoined Recipient placeholder while its info is requested; the
        // placeholder is added to the group, or becomes peerMember in a 1v1 call without one.
        if (meetingMember == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallCallback() != null) {
                        getCallCallback().requestMemberInfo(userId, domainId);
                    }
                }
            });

            meetingMember = new VoipMeetingMember(userId, domainId, CallRole.Recipient, userId, null, MemberStatus.UserStatus_NotJoined);
            if (meetingGroup != null) {
                meetingGroup.mParticipantList.add(meetingMember);
            } else {
                if (peerMember != null) {
                    return false;
                }

                peerMember = meetingMember;
            }
        } else if (meetingMember.mUserId == null || TextUtils.isEmpty(meetingMember.mShowName)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallCallback() != null) {
                        getCallCallback().requestMemberInfo(userId, domainId);
                    }
                }
            });
        }

        IGNetTangUser user = null;
        if (engine.isValid()) {
            user = engine.findUserByName(userId);
            if (user == null) {
                // When not found by id, the user is looked up again under the 1v1 peer's phone
                // number, which is how a peer joined by telephone appears.
                String phone = findPeerPhone(userId);
                user = engine.findUserByName(phone);
            }
        }

        if (user == null) {
            member.setSdkUserId(0);
            member.setMuted(false);
            member.setNumberType(NumberType.NONE);
            member.setSpeaking(false);
            member.setVideoShared(false);
            member.setDesktopSharing(false);

            if (meetingMember != null) {
                MemberStatus status = meetingMember.getUserStatus();
                // A member that was Joined but is gone from the engine becomes Left; NotJoined,
                // Rejected and other statuses are kept.
                if (status == MemberStatus.UserStatus_Joined) {
                    meetingMember.setUserStatus(MemberStatus.UserStatus_Left);
                } else {
                    meetingMember.setUserStatus(status);
                }
            }
        } else {
            member.setSdkUserId(user.getUserID());

            // audio status: 1~3 voip, 4~6 telephone
            long audioStatus = user.getAudioStatus();
            // Statuses 1 and 4 mean unmuted, 2, 3, 5 and 6 muted, and any other value gives type
            // NONE, unmuted.
            if (audioStatus == 1) {
                member.setNumberType(NumberType.VOIP);
                member.setMuted(false);
            } else if (audioStatus == 2) {
                member.setNumberType(NumberType.VOIP);
                member.setMuted(true);
            } else if (audioStatus == 3) {
                member.setNumberType(NumberType.VOIP);
                member.setMuted(true);
            } else if (audioStatus == 4) {
                member.setMuted(false);
                member.setNumberType(NumberType.TEL);
            } else if (audioStatus == 5) {
                member.setNumberType(NumberType.TEL);
                member.setMuted(true);
            } else if (audioStatus == 6) {
                member.setNumberType(NumberType.TEL);
                member.setMuted(true);
            } else {
                member.setNumberType(NumberType.NONE);
                member.setMuted(false);
            }

            CGNetTangVariant speaking = user.getProperty("isSpeaking");
            if (speaking != null && speaking.getUintVal() != 0) {
                member.setSpeaking(true);
            } else {
                member.setSpeaking(false);
            }

            CGNetTangVariant videoShare = user.getProperty("videoShareStatus");
            if (videoShare != null && videoShare.getIntVal() != 0) {
                member.setVideoShared(true);
            } else {
                member.setVideoShared(false);
            }

            if (isDesktopSharing() && user.getUserID() == shareUserId) {
                member.setDesktopSharing(true);
            } else {
                member.setDesktopSharing(false);
            }

            // Being present in the engine is what makes a member Joined.
            if (meetingMember != null) {
                meetingMember.setUserStatus(MemberStatus.UserStatus_Joined);
            }
        }

        // meetingMember is non-null here because a placeholder was created above; its fields are
        // copied into the CallPeer's own member object.
        member.getMember().mUserId = meetingMember.mUserId;
        member.getMember().mAvatar = meetingMember.mAvatar;
        member.getMember().mShowName = meetingMember.mShowName;
        member.getMember().setRole(meetingMember.getRole());
        member.getMember().setUserStatus(meetingMember.getUserStatus());

        return true;
    }

    /**
     * Returns 0 when the engine is invalid, there is no self, or self isn't in the engine yet;
     * callers treat 0 as not joined.
     */
    private long getSelfUserId() {
        if (engine.isValid() == false) {
            return 0;
        }

        if (selfMember == null) {
            return 0;
        }

        return getUserIdByName(selfMember.mUserId);
    }

    /**
     * Type 0 users match by user name; type 1 users match when named by the phone number that
     * findPeerPhone gives for this name, which only the 1v1 peer has. The first match ends the
     * loop, and no match gives 0.
     */
    private long getUserIdByName(String name) {
        long userId = 0;
        if (engine.isValid() == false) {
            return userId;
        }

        if (selfMember == null) {
            return userId;
        }

        long c = engine.getUserCount();
        for (int i = 0; i < c; i++) {
            IGNetTangUser u = engine.getUserAt(i);
            if (u == null) {
                continue;
            }

            if (u.getUserType() == 0) {
                if (u.getUserName().equals(name)) {
                    userId = u.getUserID();
                }
            } else if (u.getUserType() == 1) {
                String userId2 = findPeerPhone(name);
                if (!TextUtils.isEmpty(userId2) && u.getUserName().equals(userId2)) {
                    userId = u.getUserID();
                }
            }

            if (userId != 0) {
                break;
            }
        }

        return userId;
    }

    /**
     * Maps an engine id back to a user id through UserIdHelper; an unknown id gives "".
     */
    private String getUserIdName(long userId) {
        String userKey = "";
        if (engine.isValid() == false) {
            return userKey;
        }

        if (selfMember == null) {
            return userKey;
        }

        long c = engine.getUserCount();
        for (int i = 0; i < c; i++) {
            IGNetTangUser u = engine.getUserAt(i);
            if (u == null) {
                continue;
            }

            if (u.getUserID() == userId) {
                userKey = UserIdHelper.getUserId(u);
            }
        }

        return userKey;
    }

    /**
     * The per-state side effects run before the equality check, so they repeat on redundant calls:
     * Init cancels the duration timer and zeroes the time, Ended clears the meeting info, and
     * Calling marks the call as connected. Listeners, the tone and the shared call state change
     * only on a real change.
     */
    private void setCallState(CallState newState) {
        if (newState == CallState.CallState_Init) {
            cancelDurationTimer();
            elapsedSeconds = 0;
        } else if (newState == CallState.CallState_Ended) {
            resetConfig();
        } else if (newState == CallState.CallState_Calling) {
            wasConnected = true;
        }

        if (callState == newState) {
            return;
        }

        callState = newState;
        VoipCallHelper.getInstance().setCallState(newState);

        if (getCallListener() != null) {
            getCallListener().onCallStateChanged(newState);
        }

        /* 声音提示 */
        switch (newState) {
            case CallState_Init: {
                ToneManager.getInstance().play(1, -1);
            }
            break;

            case CallState_Calling: {
                if (getSelfMember().getRole() == CallRole.Originator) {
                    VibrationHelper.vibrate2(appContext, 100);
                }

                ToneManager.getInstance().play(3, 0);
            }
            break;

            // The Ended tone is skipped after a no-answer timeout, and the tone player is released
            // one second later.
            case CallState_Ended: {
                if (!callTimedOut) {
                    ToneManager.getInstance().play(3, 0);
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToneManager.getInstance().release();
                    }
                }, 1000);
            }
            break;

            default:
                break;
        }
    }


    /**
     * True when every member other than self is Left or Rejected, or there are no members. For
     * example, self plus a peer marked Left gives true, so endMeeting ends the conference instead
     * of leaving it.
     */
    public boolean isConfEmpty() {
        List<CallPeer> memberList = getMemberList();
        if (memberList == null || memberList.size() == 0) {
            return true;
        }

        boolean bEmpty = true;
        for (CallPeer peer : memberList) {
            if (peer == null) {
                continue;
            }

            if (peer.isSelf()) {
                continue;
            }

            if (peer.getStatus() == MemberStatus.UserStatus_Left || peer.getStatus() == MemberStatus.UserStatus_Rejected) {
                continue;
            }

            bEmpty = false;
            break;
        }

        return bEmpty;
    }

    //--------------------------------------------------------------------------------------------------------------------
    // call duration
    private long elapsedSeconds = 0;
    /**
     * Wall-clock start in seconds; updateElapsed subtracts it from the current time.
     */
    private long startTimeSeconds = 0;

    /**
     * Each timer lives on its own java.util.Timer thread, and its task posts back through mHandler
     * before touching call state.
     */
    private Timer durationTimer = null;
    private TimerTask durationTask = null;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    private Timer leaveTimer = null;
    private TimerTask leaveTask = null;

    private final int kNoAnswerTimeout = 1;

    /**
     * Restarts the clock from 0, shows 0 at once, then ticks every second from now.
     */
    private void startDurationTimer() {

        // first, stop
        cancelDurationTimer();

        durationTask = new ControllerStateTask(this, mHandler);

        durationTimer = new Timer();

        elapsedSeconds = 0;
        startTimeSeconds = System.currentTimeMillis() / 1000;
        if (getCallListener() != null) {
            getCallListener().setDuration(elapsedSeconds);
        }

        durationTimer.scheduleAtFixedRate(durationTask, 0, 1000);
    }

    /**
     * One tick of the duration timer (ControllerStateTask, on the main thread). The elapsed time
     * comes from the wall clock, not from counted ticks.
     */
    public void updateElapsed() {
        long nowSeconds = System.currentTimeMillis() / 1000;
        elapsedSeconds = nowSeconds - startTimeSeconds;

        if (getCallListener() != null) {

            getCallListener().setDuration(elapsedSeconds);
        }
    }

    /**
     * Cancels the task and then the timer, which stops its thread; the fields are set to null so a
     * later start makes new objects.
     */
    private void cancelDurationTimer() {
        if (null != durationTask) {
            durationTask.cancel();
            durationTask = null;
        }

        if (null != durationTimer) {
            durationTimer.purge();
            durationTimer.cancel();
            durationTimer = null;
        }
    }

    /**
     * Fires once after 60 seconds. If the call still hasn't reached Calling, it is marked as timed
     * out (so Ended plays no tone), a tone plays, the meeting ends and the call listener gets
     * onMeetingError; the timer is cancelled either way.
     */
    private void startNoAnswerTimer() {
        cancelNoAnswerTimer();

        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCallState() == CallState.CallState_Init ||
                                getCallState() == CallState.CallState_StartCall ||
                                getCallState() == CallState.CallState_Waiting) {
                            callTimedOut = true;
                            ToneManager.getInstance().play(2, 0);
                            endMeeting();

                            // dismiss
                            if (getCallCallback() != null) {
                                getCallCallback().onMeetingError();
                            }
                        }

                        cancelNoAnswerTimer();
                    }
                });
            }
        };

        timeoutTimer = new Timer();
        timeoutTimer.schedule(timeoutTask, 60000);
    }

    private void cancelNoAnswerTimer() {
        if (null != timeoutTask) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (null != timeoutTimer) {
            timeoutTimer.purge();
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Two seconds after endMeeting, a still-valid engine is treated as having left by itself
     * through onConfLeft and then released.
     */
    private void startLeaveTimer() {
        cancelLeaveTimer();

        leaveTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engine.isValid()) {
                            onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
                            engine.release();
                        }

                        cancelLeaveTimer();
                    }
                });
            }
        };

        leaveTimer = new Timer();
        leaveTimer.schedule(leaveTask, 2000);
    }

    private void cancelLeaveTimer() {
        if (null != leaveTask) {
            leaveTask.cancel();
            leaveTask = null;
        }

        if (null != leaveTimer) {
            leaveTimer.purge();
            leaveTimer.cancel();
            leaveTimer = null;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------

    private boolean cameraPermitted = false;

    /**
     * A granted permission is cached until resetState clears it; a denied one is checked again on
     * every call.
     */
    public boolean checkCameraPermission() {
        if (cameraPermitted) {
            return cameraPermitted;
        }

        if (!cameraPermitted) {
            cameraPermitted = CameraPermissionHelper.getCameraPermission();
        }

        return cameraPermitted;
    }

    //--------------------------------------------------------------------------------------------------------------------
    // call state

    private boolean wasConnected = false;

    /**
     * The single instance that getInstance creates.
     */
    private static VoipCallController instance;
    /**
     * Set by the no-answer timer and cleared by resetState; it only suppresses the Ended tone.
     */
    private boolean callTimedOut;
    /**
     * Used as the meeting id and as the key for member domain lookups; cleared when the call ends,
     * so getMeetingId() then returns "" and inviteMembers stops.
     */
    private String conversationId;

    /**
     * startCall clears these through resetState, so this has to come after startCall.
     */
    public void setupMeeting(String conversationId, MeetingInfo meetingInfo, VoipType voipType) {
        setConversationId(conversationId);
        setMeetingInfo(meetingInfo);
        setVoipType(voipType);
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * True from startCall until resetState clears selfMember.
     */
    @Override
    public boolean isInMeeting() {
        return selfMember != null;
    }

    @Override
    public String getMeetingId() {
        return conversationId;
    }

    public void setMeetingInfo(MeetingInfo meetingInfo) {
        mMeetingInfo = meetingInfo;
    }

    public MeetingInfo getMeetingInfo() {
        return mMeetingInfo;
    }

    public void setVoipType(VoipType voipType) {
        mVoipType = voipType;
    }

    public VoipType getVoipType() {
        return mVoipType;
    }

    /**
     * Starts engine audio, then dials the 1v1 peer's number when it has one; nothing happens
     * without a call handler.
     */
    public void switchToPhone() {
        CallHandler callHandler = engine.getCallHandler();
        if (callHandler != null) {
            callHandler.startAudio();
            dialPeerIfAny();
        }

    }

    public void dialPeerIfAny() {
        if (peerMember != null && !TextUtils.isEmpty(peerMember.getPhoneNumber())) {
            dialPeerPhone(peerMember.getPhoneNumber());
        }
    }

    /**
     * Dials with SDK user id 0, unlike dialPhone, which binds the dial to self's id; phoneState
     * isn't changed here.
     */
    public void dialPeerPhone(String phone) {
        if (engine.isValid() == false) {
            return;
        }

        CallHandler callHandler = engine.getCallHandler();
        if (callHandler != null) {
            PhoneCallNum called = new PhoneCallNum();
            called.setNUserID(0);
            called.setSPhoneNum(phone);
            phoneCallNumArray nums = new phoneCallNumArray(1);
            nums.setitem(0, called);
            callHandler.dial(nums, 1);
        }
    }

    /**
     * Only the 1v1 peer's phone number maps back to its user id; any other value gives "".
     */
    private String findPeerUserId(String phoneNum) {
        if (peerMember == null || TextUtils.isEmpty(phoneNum)) {
            return "";
        }

        if (phoneNum.equals(peerMember.getPhoneNumber())) {
            return peerMember.mUserId;
        }

        return "";
    }

    /**
     * Only the 1v1 peer's user id maps to its phone number; any other id gives "".
     */
    private String findPeerPhone(String userid) {
        if (peerMember == null || TextUtils.isEmpty(userid)) {
            return "";
        }

        if (userid.equals(peerMember.mUserId)) {
            return peerMember.getPhoneNumber();
        }

        return "";
    }

    /**
     * Acts only for the 1v1 peer with a phone number: both its app user and its phone user must be
     * in the engine before connectUsers links the first to the second.
     */
    public void sendCallRequest(String to) {
        String phone = findPeerPhone(to);
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (engine.isValid() == false) {
            return;
        }

        IGNetTangUser asUser = engine.findUserByName(to);
        long from = asUser != null ? asUser.getUserID() : 0;
        if (from == 0) {
            return;
        }

        asUser = engine.findUserByName(phone);
        long called = asUser != null ? asUser.getUserID() : 0;
        if (called == 0) {
            return;
        }

        CallHandler h = engine.getCallHandler();
        if (h != null) {
            h.connectUsers(from, called);
        }
    }

    /**
     * An app user (type 0) is checked for its phone counterpart and a phone user (type 1) for its
     * app counterpart; true when the engine lists that counterpart, which exists only for the 1v1
     * peer.
     */
    public boolean isUserInCall(IGNetTangUser user) {
        if (engine.isValid() == false) {
            return false;
        }

        String phone = "";
        if (user.getUserType() == 0) {
            phone = findPeerPhone(user.getUserName());
        } else if (user.getUserType() == 1) {
            phone = findPeerUserId(user.getUserName());
        }

        return (engine.findUserByName(phone) != null);
    }


    /**
     * Sends a text to the other side of the call (to: a user id; null for the 1v1 peer), such as
     * the quick reply a recipient answers with instead of picking up.
     */
    public void sendReply(String to, String msg) {
        // Empty text is dropped. An explicit target gets no domain id, while the default peer
        // brings its own; the org code comes from the meeting info when set. The session is
        // updated before the message is sent.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String target = to;
        String targetDomain = null;
        if (TextUtils.isEmpty(target)) {
            if (peerMember == null) {
                return;
            }
            target = peerMember.mUserId;
            targetDomain = peerMember.mDomainId;
        }
        String orgId = mMeetingInfo != null ? mMeetingInfo.mOrgCode : null;
        TextChatMessage message = TextChatMessage.newOutgoingMessage(appContext, msg, target, targetDomain, ChatType.User,
                orgId, null, false, -1L, -1L, null);
        ChatDataStore.getInstance().updateSession(message, false);
        ChatListManager.sendMessage(ChatDataStore.getInstance().getSession(target, null), message);
    }

    /**
     * Invites more people on the server; once it answers they show in the call as not joined yet.
     * A 1v1 call becomes a group call.
     */
    public void inviteMembers(final ArrayList<VoipMeetingMember> members) {
        // Users already in the member list are skipped and the rest are stamped with this
        // meeting's id; the request runs on the thread pool and its result comes back through
        // mHandler.
        final String meetingId = getMeetingId();
        if (TextUtils.isEmpty(meetingId) || members == null || members.isEmpty()) {
            return;
        }
        final List<VoipMeetingMember> invited = new ArrayList<>();
        for (VoipMeetingMember member : members) {
            if (findMemberByUserId(member.mUserId, getMemberList()) == null) {
                member.mMeetingId = meetingId;
                invited.add(member);
            }
        }
        if (invited.isEmpty()) {
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = VoipCallHelper.getInstance().inviteMembers(appContext, meetingId, invited);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!response.isSuccess() || !(response.responseJson instanceof InviteMembersResponseJson)) {
                            ToastUtils.showToast(R.string.voip_invite_failed);
                            return;
                        }
                        // The result is dropped if the meeting changed or ended in the meantime,
                        // since the call ending clears the meeting id.
                        if (!meetingId.equals(getMeetingId())) {
                            return;
                        }
                        // A 1v1 call is turned into a group here: getMeetingGroup() builds the
                        // two-person group and onGroupChanged switches modes before the invitees
                        // are added.
                        if (meetingGroup == null) {
                            onGroupChanged(getMeetingGroup());
                        }
                        ArrayList<VoipMeetingMember> joined = new ArrayList<>(((InviteMembersResponseJson) response.responseJson).toMeetingMembers(meetingId));
                        addMembers(joined);
                        VoipCallHelper.getInstance().watchMembersAnswer(joined);
                    }
                });
            }
        });
    }

    /**
     * Wipes all call data without notifying listeners or playing tones, since callState is set
     * directly. The listeners themselves are kept, and the duration timer is left to
     * setCallState(Init) or onConfLeft to cancel.
     */
    private void resetState() {
        Log.e("voip", "qsy sdk clear data");

        callTypeFlags = CallType.CallType_Audio.value() | CallType.CallType_Video.value();
        callState = CallState.CallState_Idle;
        VoipCallHelper.getInstance().setCallState(CallState.CallState_Idle);
        selfMember = null;
        peerMember = null;
        meetingGroup = null;
        callExtra = "";

        // The previous engine is released and replaced, so init must have created one before the
        // first call to this.
        engine.release();
        engine = new VoipEngine();

        memberList = null;
        speakerList = null;
        activeSpeakerId = "";
        activeSpeakerFlag = false;
        isOneToOne = false;
        conferenceActive = false;
        videoMemberList = null;
        cameraIndex = 1;
        phoneNumber = "";
        phoneState = PhoneState.PhoneState_Idle;


        // Binds to the looper of the thread running this; later posts and timer callbacks are
        // handled there.
        mHandler = new Handler();
        cameraPermitted = false;
        cancelNoAnswerTimer();
        cancelLeaveTimer();
        callTimedOut = false;

        resetConfig();

        shareUserId = 0;
    }

    /**
     * Clears the conversation id, meeting info and call type together; called on reaching Ended
     * and from resetState.
     */
    private void resetConfig() {
        setConversationId("");
        setMeetingInfo(null);
        setVoipType(null);
    }
}
