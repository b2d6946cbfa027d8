/*
 * Drives the in-call screen of a voice or video call: it starts or answers the session, then
 * redraws itself whenever VoipCallManager reports a new call state, an elapsed-time tick or a
 * message. onActivityCreated reads the arguments, starts or answers the call, picks a CallMode
 * from the member's role and the manager's flags, and takes a screen wake lock. Listener callbacks
 * are pushed onto the UI thread before they touch views. From there handleCallState arms the
 * no-answer timers, counts reconnects and enables controls. Button taps either call the manager
 * directly or first ask for a runtime permission. The chosen CallMode decides which panels are
 * visible.
 */
package com.selnotro.atwork.modules.voip.agora;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallRole;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.AppOpsUtils;
import com.selnotro.atwork.infrastructure.utils.ManufacturerUtils;
import com.selnotro.atwork.modules.voip.adapter.agora.GroupMemberAdapter;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;
import com.selnotro.atwork.modules.voip.model.CallMode;
import com.selnotro.atwork.modules.voip.support.agora.listener.CallEventListener;
import com.selnotro.atwork.modules.voip.support.agora.listener.CallStateListener;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.modules.voip.history.VoipSelectModeFragment;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is both the click handler for every control it binds and the CallStateListener that
 * receives state, time and message callbacks; those callbacks only post work to the UI thread
 * while the fragment is added.
 */
public class AgoraCallFragment extends BaseFragment implements View.OnClickListener, CallStateListener {

    public static final String TAG = AgoraCallFragment.class.getName();

    /**
     * Static, so the flag is shared by every instance of this class and outlives a single
     * fragment. startCallSetup sets it when this screen starts or answers the call, and the first
     * CallState_Calling clears it. While it is set, currentCallMode returns only audio modes and
     * the Calling handler runs its one-time speaker, mute and delayed-enable steps.
     */
    private static boolean callJustStarted = false;

    private CallMode callMode = CallMode.RECEIVE_CALL;
    private VoipType voipType = VoipType.VOICE;
    private boolean startFromOutside = false;
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the fragment; the delayed connect and finish steps posted here run on that thread.
     */
    private Handler handler = new Handler();
    private PowerManager.WakeLock wakeLock;

    /**
     * A single worker thread runs the no-answer timeout, so that timeout fires off the UI thread.
     * onDestroy shuts it down, and after that it accepts no new tasks.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture   timeoutFuture;
    /**
     * Second stage of the originator's no-answer wait: how long the no-answer panel stays visible
     * before noAnswerRunnable ends the call.
     */
    private int ringTimeoutSeconds = 30;
    /**
     * First stage of the no-answer wait. With a ring time of 30, this is 60 - 30 = 30 seconds, so
     * an originator waits 30 + 30 = 60 seconds in total. handleCallState resets it to that value
     * for an originator and to 60 for a recipient each time the Init state arrives.
     */
    private int callTimeoutSeconds = 60 - ringTimeoutSeconds;
    /**
     * The inviting user read from the arguments; updateCallUi shows this user's name and avatar
     * only while the mode is RECEIVE_CALL and video is enabled.
     */
    private UserHandleInfo inviter =  null;
    /**
     * Counts ReConnecting states seen after a disconnect. Together with the flag below it decides
     * when handleCallState gives up; both are reset by CallState_Calling.
     */
    private int reconnectCount = 0;
    /**
     * Set by CallState_Disconnected and cleared only by CallState_Calling. Once it is set, every
     * later ReConnecting adds one to reconnectCount.
     */
    private boolean disconnected = false;
    private long elapsedTime = 0;

    private RelativeLayout pickupLayout;
    private RelativeLayout hangupLayout;
    private RelativeLayout handsFreeLayout;
    private RelativeLayout cancelLayout;
    private RelativeLayout minimizeLayout;
    private RelativeLayout silenceLayout;
    private RelativeLayout inviteLayout;
    private RelativeLayout videoLayout;

    private TextView silenceText;
    private TextView handsFreeText;
    private TextView videoText;
    private ImageView silenceIcon;
    private ImageView handsFreeIcon;
    private ImageView videoIcon;
    private ImageView inviteIcon;
    private TextView inviteText;
    private ImageView minimizeIcon;
    private ImageView cancelIcon;
    private ImageView pickupIcon;
    private ImageView hangupIcon;
    private TextView hangupText;
    private LinearLayout avatarArea;
    private LinearLayout statusTipArea;
    private TextView callingStatusTip;
    private TextView preCallTip;
    private LinearLayout callInitArea;
    private LinearLayout initControlArea;
    private GridLayout callingControlArea;
    private RelativeLayout noAnswerLayout;
    private TextView voiceWarnTip;
    private TextView videoWarnTip;

    private TextView userName;
    private ImageView avatar;
    private RecyclerView groupMembersView;
    private GroupMemberAdapter groupMemberAdapter;

    private HorizontalScrollView videoSmallScroll;
    private LinearLayout videoSmallContainer;
    private MeetingVideoModeMainBigView videoBigView;

    private RelativeLayout videoStatusBar;
    private TextView videoTimeText;
    private ImageView switchCameraIcon;
    private FrameLayout controlArea;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment framework
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_call_agora, container, false);
        // Binding must come before the listeners are set, because setClickListeners dereferences
        // every bound field.
        bindViews(view);
        setClickListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order of these steps matters. The arguments supply voipType and startFromOutside,
        // which startCallSetup reads. startCallSetup may set callJustStarted, which
        // currentCallMode in initCallState depends on. The wake lock is taken last, once the call
        // has been started or answered.
        readArguments();
        startCallSetup();
        updateButtonStates();
        initCallState();
        acquireWakeLock();
    }

    @Override
    public void onResume() {
        super.onResume();
        // acquireWakeLock releases any lock it already holds first, so getting here right after
        // onActivityCreated does not stack two locks.
        acquireWakeLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen is only kept bright while the fragment is resumed; onResume takes the lock
        // back.
        releaseWakeLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both no-answer timers before the scheduler is shut down, so no pending no-answer
        // step runs after destruction.
        releaseResources();
        // shutdownNow also interrupts the worker if a timeout task is running.
        scheduler.shutdownNow();
        releaseWakeLock();
    }

    /**
     * Each lookup is cast to the widget type the layout is expected to hold; a mismatched type in
     * the XML fails here with a ClassCastException.
     */
    private void bindViews(View view) {
        // panels
        this.callInitArea = (LinearLayout) view.findViewById(R.id.rl_call_init_control_area);
        this.controlArea = (FrameLayout) view.findViewById(R.id.fl_control_area);
        this.initControlArea = (LinearLayout) view.findViewById(R.id.rl_call_init_control_area);

        // layouts
        this.pickupLayout = (RelativeLayout) view.findViewById(R.id.rl_pickup_call);
        this.pickupIcon = (ImageView) view.findViewById(R.id.iv_pickup_call);

        this.hangupLayout = (RelativeLayout) view.findViewById(R.id.rl_hangup_call);
        this.hangupIcon = (ImageView) view.findViewById(R.id.iv_hangup_call);
        this.hangupText = (TextView) view.findViewById(R.id.tv_hangup_call);

        this.callingControlArea = (GridLayout) view.findViewById(R.id.gl_calling_control_area);

        this.minimizeLayout = (RelativeLayout) view.findViewById(R.id.rl_minmize);
        this.minimizeIcon = (ImageView) view.findViewById(R.id.iv_minmize);
        this.cancelLayout = (RelativeLayout) view.findViewById(R.id.rl_cancel);
        this.cancelIcon = (ImageView) view.findViewById(R.id.iv_cancel);

        this.inviteLayout = (RelativeLayout) view.findViewById(R.id.rl_invite);
        this.inviteIcon = (ImageView) view.findViewById(R.id.iv_invite);
        this.inviteText = (TextView) view.findViewById(R.id.tv_invite);

        this.videoLayout = (RelativeLayout) view.findViewById(R.id.rl_video);
        this.videoIcon = (ImageView) view.findViewById(R.id.iv_video);

        this.handsFreeLayout = (RelativeLayout) view.findViewById(R.id.rl_hang_free);
        this.handsFreeIcon = (ImageView) view.findViewById(R.id.iv_hang_free);

        this.silenceLayout = (RelativeLayout) view.findViewById(R.id.rl_silence);
        this.silenceIcon = (ImageView) view.findViewById(R.id.iv_silence);

        // texts
        this.videoText = (TextView) view.findViewById(R.id.tv_video);
        this.handsFreeText = (TextView) view.findViewById(R.id.tv_hang_free);
        this.silenceText = (TextView) view.findViewById(R.id.tv_silence);

        // status
        this.statusTipArea = (LinearLayout) view.findViewById(R.id.ll_status_calling_tip_area);
        this.callingStatusTip = (TextView) view.findViewById(R.id.tv_calling_status_tip);
        this.voiceWarnTip = (TextView) view.findViewById(R.id.tv_warn_tip_voice);

        // views
        this.avatarArea = (LinearLayout) view.findViewById(R.id.ll_avatar_area);
        this.preCallTip = (TextView) view.findViewById(R.id.tv_pre_call_tip);
        this.userName = (TextView) view.findViewById(R.id.tv_user_name);
        this.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        this.groupMembersView = (RecyclerView) view.findViewById(R.id.rv_group_members);
        this.noAnswerLayout = (RelativeLayout) view.findViewById(R.id.rl_no_answer);

        this.videoBigView = (MeetingVideoModeMainBigView) view.findViewById(R.id.view_video_big);
        this.videoSmallScroll = (HorizontalScrollView) view.findViewById(R.id.hs_video_small);
        this.videoSmallContainer = (LinearLayout) view.findViewById(R.id.ll_video_small);
        this.videoStatusBar = (RelativeLayout) view.findViewById(R.id.rl_vedio_status_bar);
        this.videoTimeText = (TextView) view.findViewById(R.id.tv_time_video_status);
        this.switchCameraIcon = (ImageView) view.findViewById(R.id.iv_switch_camera);
        this.videoWarnTip = (TextView) view.findViewById(R.id.tv_warn_tip_video);
    }


    /**
     * Both the row layouts and their icons get this listener, but onClick only has cases for the
     * icon ids, the switch-camera icon and the big video view; any other view id reaches the
     * default branch and does nothing.
     */
    private void setClickListeners() {
        // layout

        pickupLayout.setOnClickListener(this);
        hangupLayout.setOnClickListener(this);
        handsFreeLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        minimizeLayout.setOnClickListener(this);
        silenceLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);

        // Icons
        pickupIcon.setOnClickListener(this);
        hangupIcon.setOnClickListener(this);
        handsFreeIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        minimizeIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);
        inviteIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);

        switchCameraIcon.setOnClickListener(this);

        videoBigView.setOnClickListener(this);
    }


    /**
     * Requires arguments to have been set. A missing "extra_start_from_outside" key reads as
     * false, and a missing voip type or inviter leaves the field null; the equality checks
     * elsewhere treat a null voipType as "not video".
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        this.voipType = (VoipType) bundle.getSerializable("extra_voip_type");
        this.startFromOutside = bundle.getBoolean("extra_start_from_outside");
        this.inviter =  bundle.getParcelable("extra_inviter");
    }

    /**
     * For a voice call this always sets the speakerphone to off; a video call keeps whatever
     * speaker state enableVideo set.
     */
    private void resetHandsFreeForVoice() {
        if (VoipType.VOICE.equals(this.voipType) ) {
            VoipCallManager.getInstance().setSpeakerphone(false);
        }
    }

    /**
     * Chooses the first layout. The originator goes straight to the mode that currentCallMode
     * computes. A recipient whose call is still in Init gets the pickup/hangup screen, and a
     * recipient in any later state gets the computed mode. When the manager has no self member,
     * nothing is laid out and no camera is requested.
     */
    private void initCallState() {
        VoipMeetingMember currentMember = VoipCallManager.getInstance().getSelfMember();
        if (null != currentMember) {
            if (CallRole.Originator == currentMember.getRole()) {
                switchCallMode(currentCallMode());
            } else if (CallRole.Recipient == currentMember.getRole()) {
                if (getCallState() == CallState.CallState_Init) {
                    switchCallMode(CallMode.RECEIVE_CALL);
                } else {
                    switchCallMode(currentCallMode());
                }
            }
            openCameraIfVideo();
            refreshUi();
        }
    }

    /**
     * When the call does not come from outside, the video flag follows the requested call type,
     * and the session's direction decides between answering and starting. When it does come from
     * outside, no call is started; the video flag is taken from isUidAssigned and callJustStarted
     * stays untouched.
     */
    private void startCallSetup() {
        if (!startFromOutside) {
            VoipCallManager.getInstance().enableVideo(VoipType.VIDEO == this.voipType);
            if (VoipCallManager.getInstance().getCallSession().isIncoming()) {
                VoipCallManager.getInstance().answerCall();
            } else {
                VoipCallManager.getInstance().startCall();
            }
            callJustStarted = true;
        } else {
            VoipCallManager.getInstance().enableVideo(VoipCallManager.getInstance().isUidAssigned());
        }
    }

    /**
     * Maps the manager's flags onto a mode: isVideoEnabled picks a GROUP mode, and isUidAssigned
     * picks VIDEO over AUDIO, except right after start, when audio is forced. For example, with
     * callJustStarted false, the uid assigned and video enabled, the result is VIDEO_GROUP. With
     * callJustStarted true and the same flags, the result is AUDIO_GROUP.
     */
    public CallMode currentCallMode() {
        if (callJustStarted) {
            return VoipCallManager.getInstance().isVideoEnabled() ?
                    CallMode.AUDIO_GROUP : CallMode.AUDIO_P2P;
        } else {
            if (VoipCallManager.getInstance().isUidAssigned() ) {
                return VoipCallManager.getInstance().isVideoEnabled() ?
                        CallMode.VIDEO_GROUP : CallMode.VIDEO_P2P;
            } else {
                return VoipCallManager.getInstance().isVideoEnabled() ?
                        CallMode.AUDIO_GROUP : CallMode.AUDIO_P2P;
            }
        }
    }

    /**
     * Requests the camera with switchMode false, so the layout chosen in initCallState is kept.
     */
    private void openCameraIfVideo() {
        if (VoipCallManager.getInstance().isUidAssigned()) {
            openCamera(true, false);
        }
    }

    /**
     * Replaces timeoutFuture without cancelling the old one. handleCallState calls cancelTimeout
     * just before this so that only one first-stage timer is pending.
     */
    private void scheduleNoAnswerTimeout() {
        timeoutFuture = scheduler.schedule(TimeoutRunnable.create(this), callTimeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * The originator is not dropped at once: the no-answer panel is shown on the UI thread and the
     * second-stage timer is started. A recipient's call is ended directly. The isAdded check stops
     * getActivity from being used after the fragment is detached.
     */
    void onTimeout() {
        if (com.selnotro.atwork.infrastructure.model.voip.CallRole.Originator == getCurrentMember().getRole()) {
            if (isAdded()) {
                getActivity().runOnUiThread(ShowNoAnswerRunnable.create(this));
            }
        } else {
            endCall();
        }
    }

    /**
     * Starts the second stage of the originator's wait; hideNoAnswer cancels it if the call
     * connects or the user hangs up.
     */
    void showNoAnswer() {
        noAnswerLayout.setVisibility(View.VISIBLE);
        postNoAnswerTimeout();
    }

    /**
     * cancel(true) interrupts a timeout task that is already running. Nulling the field makes a
     * second call a no-op.
     */
    public void cancelTimeout() {
        if (null != timeoutFuture) {
            timeoutFuture.cancel(true);
            timeoutFuture = null;
        }
    }

    /**
     * A single field instance, so postNoAnswerTimeout and hideNoAnswer post and remove the same
     * Runnable; removeCallbacks matches by identity and would miss a fresh copy.
     */
    Runnable noAnswerRunnable = new Runnable() {
        @Override
        public void run() {
            MobileDispatcher.IxnodorThreadStart();
            noAnswerLayout.setVisibility(View.GONE);
            toast(R.string.voip_calling_expired);
            endCall();
            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
        }
    };

    /**
     * The second stage is timed from the moment the panel appears: 30 * 1000 = 30000 ms with the
     * default ring time.
     */
    private void postNoAnswerTimeout() {
        noAnswerLayout.postDelayed(noAnswerRunnable, ringTimeoutSeconds * 1000);
    }

    /**
     * Both the pending end-call step and the panel are cleared; calling this when nothing is
     * pending is harmless.
     */
    public void hideNoAnswer() {
        noAnswerLayout.removeCallbacks(noAnswerRunnable);
        noAnswerLayout.setVisibility(View.GONE);
    }

    /**
     * Back is always consumed. It minimizes only once the call has left Idle and Init; in those
     * two states a back press does nothing.
     */
    @Override
    protected boolean onBackPressed() {
        if (CallState.CallState_Init != getCallState() && CallState.CallState_Idle !=getCallState()) {
            onBackOrMinimize();
        }
        return true;
    }

    /**
     * Each tap is first reported to MobileDispatcher.monitorListener with the view as its only
     * argument, and only then dispatched by id.
     */
    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/voip/fragment/agora/AgoraCallFragment",
                "onClick", "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.iv_pickup_call:
                // isFastClick(500) drops a repeat tap that arrives within 500 ms, so a double tap
                // cannot answer, hang up or toggle twice; mute and speaker taps skip this guard.
                if (!KeyboardUtil.isFastClick(500)) {
                    requestRecordAndStartCall();
                }
                break;
            case R.id.iv_hangup_call:
                if (!KeyboardUtil.isFastClick(500)) {
                    if (CallRole.Originator == getCurrentMember().getRole()) {
                        toast(R.string.voip_meeting_has_canceled_self);
                        hideNoAnswer();
                    } else {
                        toast(R.string.voip_meeting_has_rejected_self);
                    }
                    hangupCall();
                }
                break;
            case R.id.iv_cancel:
                if (!KeyboardUtil.isFastClick(500)) {
                    toast(R.string.voip_meeting_end_tip_self);
                    hangupCall();
                }
                break;
            case R.id.iv_minmize:
                if (!KeyboardUtil.isFastClick(500)) {
                    onBackOrMinimize();
                }
                break;
            case R.id.iv_silence:
                // The icon's selected state mirrors the current mute state, so the request asks
                // for the opposite. The UI is redrawn only when the manager reports success.
                if (VoipCallManager.getInstance().muteLocalAudio(!silenceIcon.isSelected())) {
                    refreshUi();
                }
                break;
            case R.id.iv_hang_free:
                // setHandsFree updates the icon only on success, so after a failure the icon still
                // shows the old speaker state alongside the toast.
                if (!setHandsFree(!handsFreeIcon.isSelected())) {
                    ToastUtils.showToast(R.string.switch_loud_speak_failed);
                }
                break;
            case R.id.iv_invite:
                if (!KeyboardUtil.isFastClick(500)) {
                    // The invite is suppressed when the member list size equals the configured
                    // maximum, and also when no event listener is registered.
                    boolean cantInvite = (AppConfig.VOIP_MEMBER_COUNT_MAX == VoipCallManager.getInstance().getMembers().size());
                    if (getMeetingController() != null) {
                        if (!cantInvite) {
                            getMeetingController().onInviteMembers();
                        }
                    }
                }
                break;
            case R.id.iv_video:
                if (!KeyboardUtil.isFastClick(500)) {
                    requestCameraAndToggleVideo();
                }
                break;
            case R.id.iv_switch_camera:
                if (!KeyboardUtil.isFastClick(500)) {
                    VoipCallManager.getInstance().switchCamera();
                }
                break;
            // Tapping the big video view shows or hides the in-call control grid, so the picture
            // can fill the screen.
            case R.id.view_video_big:
                if (callingControlArea.isShown()) {
                    callingControlArea.setVisibility(View.GONE);
                } else {
                    callingControlArea.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the manager's result so callers can report a failed speaker switch; the icon is
     * changed only when the switch took effect.
     */
    public boolean setHandsFree(boolean on) {
        boolean ok = VoipCallManager.getInstance().setSpeakerphone(on);
        if (ok) {
            setHandsFreeState(on);
        }
        return ok;
    }

    /**
     * The toggle runs only after the camera permission is granted; on denial a notice names the
     * denied permission and the video state is left unchanged.
     */
    public void requestCameraAndToggleVideo() {
        PermissionManager.getInstance().requestPermissions(getActivity(),
                new String[] { Manifest.permission.CAMERA },
                new PermissionCallback() {
                    @Override
                    public void onAllPermissionsGranted() {
                        toggleVideo();
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        KeyboardUtil.showPermissionDenied(getContext(), permission);
                    }
                });
    }

    /**
     * Switches the layout before the engine call. When enabling video fails, the video layout
     * stays up while the icon keeps its old state, because refreshUi is skipped. For example, with
     * video enabled, the icon unselected and enableVideo failing, the mode becomes VIDEO_GROUP and
     * a failure toast is shown.
     */
    public void toggleVideo() {
        boolean videoOn = !videoIcon.isSelected();   // toggle switch
        boolean ok = false;
        // isVideoEnabled picks the GROUP or P2P variant here, the same mapping currentCallMode
        // uses.
        if (VoipCallManager.getInstance().isVideoEnabled()) {
            if (videoOn) {
                switchCallMode(CallMode.VIDEO_GROUP);
            } else {
                switchCallMode(CallMode.AUDIO_GROUP);
            }
        } else {
            if (videoOn) {
                switchCallMode(CallMode.VIDEO_P2P);
            } else {
                switchCallMode(CallMode.AUDIO_P2P);
            }
        }
        if (videoOn) {
            ok = enableVideo(true);
            if (!ok) {
                ToastUtils.showToast(R.string.open_video_failed);
            }
        } else {
            // Turning video off clears the video bindings and every small tile before telling the
            // manager, so no tile stays bound to a stream that has stopped.
            VoipCallManager.getInstance().setupVideoForUid(-1);
            removeAllMemberVideos();
            ok = VoipCallManager.getInstance().enableVideo(false);
        }
        if (ok) {
            refreshUi();
        }
    }

    /**
     * enable is passed through to enableVideo. With switchMode true, the layout moves to a video
     * mode after the camera is set up: VIDEO_GROUP when isVideoEnabled is true, VIDEO_P2P
     * otherwise. Both steps run only after the camera permission is granted.
     */
    public void openCamera(final boolean enable, final boolean switchMode) {
        PermissionManager.getInstance().requestPermissions(getActivity(),
                new String[] { Manifest.permission.CAMERA },
                new PermissionCallback() {
                    @Override
                    public void onAllPermissionsGranted() {
                        boolean ok = enableVideo(enable);
                        if (ok) {
                        }
                        if (switchMode) {
                            if (VoipCallManager.getInstance().isVideoEnabled()) {
                                switchCallMode(CallMode.VIDEO_GROUP);
                            } else {
                                switchCallMode(CallMode.VIDEO_P2P);
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        KeyboardUtil.showPermissionDenied(getContext(), permission);
                    }
                });
    }

    public boolean enableVideo(boolean enable) {
        boolean ok = VoipCallManager.getInstance().enableVideo(enable);
        // The speaker is switched on and the local preview started only the first time video comes
        // on for this user. VoipCallHelper records that so later toggles skip it.
        if (ok && !VoipCallHelper.getInstance().isVideoInitialized(currentUserId())) {
            setHandsFree(true);
            VoipCallManager.getInstance().setFrontCamera();
            VoipCallHelper.getInstance().setVideoInitialized(currentUserId());
        }
        // The big view always shows the call's main uid: it takes that member, uses the uid as its
        // tag for later lookups in refreshVideoViews, and is bound to that uid's video before it
        // redraws.
        int targetUid = VoipCallManager.getInstance().getCallUid();
        videoBigView.setMember(VoipCallManager.getInstance().findMemberByUid(targetUid));
        videoBigView.setTag(targetUid);
        VoipCallManager.getInstance().setupVideoForUid(targetUid);
        videoBigView.refresh();

        refreshSmallVideoViews();
        return ok;
    }

    /**
     * Adds a tile for each joined member except the one shown in the big view, and only when no
     * tile with that uid tag exists yet, so repeated calls do not create duplicates.
     * findViewWithTag compares tags with equals, so the boxed Integer uid matches the tag set
     * here. Tiles of members who have left are not removed here; refreshVideoViews does that.
     */
    public void refreshSmallVideoViews() {
        List<VoipMeetingMember> members = VoipCallManager.getInstance().getJoinedMembers();
        int mainMemberUid = VoipCallManager.getInstance().getCallUid();
        boolean bModified = false;
        for (VoipMeetingMember member : members) {
            if (mainMemberUid == member.getUid()) {
                continue;
            }
            MeetingVideoModeItemView memberView = (MeetingVideoModeItemView) videoSmallContainer.findViewWithTag(member.getUid());
            if (null == memberView) {
                bModified = true;
                memberView = new MeetingVideoModeItemView(getActivity());
                memberView.setTag(member.getUid());
                memberView.setMember(member);
                memberView.setOnClickListener(ViewClickListener.create(this, memberView));
                videoSmallContainer.addView(memberView);
                memberView.refresh();
            }
        }
        // The scroll is posted 100 ms later so it runs after the new tiles have been laid out;
        // scrolling at once would use the old content width.
        if (bModified) {
            videoSmallScroll.postDelayed(ScrollSmallViewsRunnable.create(this), 100);
        }
    }

    /**
     * Delegates the swap between the big view and the tapped tile to the manager; the clicked view
     * argument is not used.
     */
    void onSmallViewClick(MeetingVideoModeItemView memberView, View v) {
        VoipCallManager.getInstance().swapVideoViews(videoBigView, memberView);
    }

    void scrollSmallViewsRight() {
        videoSmallScroll.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Each member in the manager's list is passed to setupVideoForUid before the container is
     * emptied, so later calls to refreshSmallVideoViews rebuild all tiles from scratch.
     */
    public void removeAllMemberVideos() {
        List<VoipMeetingMember> members = VoipCallManager.getInstance().getMembers();
        for (VoipMeetingMember member : members) {
            VoipCallManager.getInstance().setupVideoForUid(member.getUid());
        }
        videoSmallContainer.removeAllViews();
    }

    /**
     * Selected means the member limit has been reached: the icon and text change to the "max"
     * style. updateButtonStates passes true when the member count is at or above the limit.
     */
    private void setInviteState(boolean selected) {
        if (selected) {
            inviteIcon.setImageResource(R.mipmap.voip_invite_max);
            inviteText.setText(R.string.had_to_max);
            inviteText.setTextColor(Color.parseColor("#4B5F71"));
        } else {
            inviteIcon.setImageResource(R.mipmap.voip_invite);
            inviteText.setText(R.string.label_invite);
            inviteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        inviteIcon.setSelected(selected);
    }

    /**
     * When the user's own video is off, a different icon tells them that another member currently
     * has video on.
     */
    private void setVideoState(boolean selected) {
        if (selected) {
            videoIcon.setImageResource(R.mipmap.voip_video_open);
            videoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
        } else {
            if (VoipCallManager.getInstance().anyMemberVideoOn()) {
                videoIcon.setImageResource(R.mipmap.voip_video_notice);
            } else {
                videoIcon.setImageResource(R.mipmap.voip_video_close);
            }
            videoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        videoIcon.setSelected(selected);
    }

    /**
     * Only updates the icon and label; it never changes the audio route itself, so callers set the
     * speaker first and mirror the result here.
     */
    private void setHandsFreeState(boolean selected) {
        if (selected) {
            handsFreeIcon.setImageResource(R.mipmap.voip_hangup_open);
            handsFreeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
        } else {
            handsFreeIcon.setImageResource(R.mipmap.voip_hangup_close);
            handsFreeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        handsFreeIcon.setSelected(selected);
    }

    /**
     * As with the speaker, only the display changes; onClick reads the selected state back to
     * decide the next mute request.
     */
    private void setSilenceState(boolean selected) {
        if (selected) {
            silenceIcon.setImageResource(R.mipmap.voip_silence_open);
            silenceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
        } else {
            silenceIcon.setImageResource(R.mipmap.voip_silence_close);
            silenceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        silenceIcon.setSelected(selected);
    }

    /**
     * The label changes only while the call is in Init: an originator sees Cancel and a recipient
     * sees Reject. In any other state the existing text is left as it is.
     */
    private void updateHangupLabel() {
        if (CallState.CallState_Init == getCallState()) {
            if (CallRole.Originator == getCurrentMember().getRole()){
                hangupText.setText(R.string.cancel);
            } else {
                hangupText.setText(R.string.reject);
            }
        }
    }

    /**
     * Hang-up is delegated to the manager; the screen closes later, when the Ended state arrives
     * and handleCallState schedules the finish.
     */
    public void hangupCall() {
        VoipCallManager.getInstance().hangUp();
    }

    /**
     * Reached when a no-answer timer runs out. An originator reports no answer to the event
     * listener, if one is set, before the meeting is ended. A recipient's meeting is ended without
     * that report. With no self member, or a role other than these two, nothing happens.
     */
    public void endCall() {
        VoipMeetingMember currentMember = getCurrentMember();
        if (null != currentMember) {
            if (CallRole.Originator == currentMember.getRole()) {
                if (getMeetingController() != null) {
                    getMeetingController().onNoAnswer();
                }
                VoipCallManager.getInstance().endMeeting();
            } else if (CallRole.Recipient == currentMember.getRole()) {
                if (null != getMeetingController() && VoipCallManager.getInstance().isVideoEnabled()) {
                }
                VoipCallManager.getInstance().endMeeting();
            }
        }
    }

    /**
     * The manager is initialized with the activity only after the microphone permission is
     * granted, so the call is never answered without audio access; a denial shows a permission
     * dialog and leaves the call ringing.
     */
    private void requestRecordAndStartCall() {
        PermissionManager.getInstance().requestPermissions(getActivity(),
                new String[] { Manifest.permission.RECORD_AUDIO },
                new PermissionCallback() {
                    @Override
                    public void onAllPermissionsGranted() {
                        VoipCallManager.getInstance().init(getActivity());
                        onCallStarted();
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        KeyboardUtil.createPermissionDialog(getActivity(), permission).show();
                    }
                });
    }

    /**
     * Without an event listener nothing happens, not even the layout change. With one, the
     * listener is told the call was accepted and started, and the screen switches to the audio
     * layout: the GROUP variant when video is enabled, P2P otherwise.
     */
    private void onCallStarted() {
        if (getMeetingController() != null) {
            getMeetingController().onAcceptCall();
            getMeetingController().onCallStarted();
            if (VoipCallManager.getInstance().isVideoEnabled()) {
                switchCallMode(CallMode.AUDIO_GROUP);
            } else {
                switchCallMode(CallMode.AUDIO_P2P);
            }
            refreshUi();
        }
    }

    /**
     * The mode is stored before its layout is drawn, because the layout helpers call
     * updateControlVisibility and showCallStatus, which read callMode.
     */
    private void switchCallMode(CallMode callMode) {
        this.callMode = callMode;
        switch (callMode) {
            case RECEIVE_CALL:
                showReceiveCallLayout();
                break;
            case AUDIO_GROUP:
                showAudioGroupLayout();
                break;
            case AUDIO_P2P:
                showAudioP2PLayout();
                break;
            case VIDEO_GROUP:
                showVideoGroupLayout();
                break;
            case VIDEO_P2P:
                showVideoP2PLayout();
                break;
        }
    }

    /**
     * The video layouts hide the avatar and member grid and give the control grid a
     * 70%-transparent background so it can sit over the video.
     */
    private void showVideoGroupLayout() {
        avatarArea.setVisibility(View.GONE);
        groupMembersView.setVisibility(View.GONE);
        videoBigView.setVisibility(View.VISIBLE);
        videoSmallScroll.setVisibility(View.VISIBLE);
        videoStatusBar.setVisibility(View.VISIBLE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent_70));
        updateControlVisibility();
        showElapsedTime(VoipCallManager.getInstance().getElapsedSeconds());
        updateWarnTips();
    }

    private void showVideoP2PLayout() {
        avatarArea.setVisibility(View.GONE);
        groupMembersView.setVisibility(View.GONE);
        videoBigView.setVisibility(View.VISIBLE);
        videoSmallScroll.setVisibility(View.VISIBLE);
        videoStatusBar.setVisibility(View.VISIBLE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent_70));
        updateControlVisibility();
        showElapsedTime(VoipCallManager.getInstance().getElapsedSeconds());
        updateWarnTips();
    }

    /**
     * The P2P audio layout brings back the single avatar; the member grid's visibility is not
     * changed here.
     */
    private void showAudioP2PLayout() {
        avatarArea.setVisibility(View.VISIBLE);
        videoBigView.setVisibility(View.GONE);
        videoSmallScroll.setVisibility(View.GONE);
        videoStatusBar.setVisibility(View.GONE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        updateHangupLabel();
        updateControlVisibility();
        showElapsedTime(VoipCallManager.getInstance().getElapsedSeconds());
        updateWarnTips();
    }

    /**
     * The group audio layout swaps the single avatar for the member grid that updateCallUi fills.
     */
    private void showAudioGroupLayout() {
        avatarArea.setVisibility(View.GONE);
        groupMembersView.setVisibility(View.VISIBLE);
        videoBigView.setVisibility(View.GONE);
        videoSmallScroll.setVisibility(View.GONE);
        videoStatusBar.setVisibility(View.GONE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        updateHangupLabel();
        updateControlVisibility();
        showElapsedTime(VoipCallManager.getInstance().getElapsedSeconds());
        updateWarnTips();
    }

    /**
     * While the connection is ReConnecting or Disconnected, one warning is shown: the video one
     * when isAudioMuted is true, the voice one otherwise. In all other states both warnings are
     * hidden.
     */
    private void updateWarnTips() {
        if (CallState.CallState_ReConnecting == getCallState() ||
                CallState.CallState_Disconnected == getCallState()) {
            if (VoipCallManager.getInstance().isAudioMuted()) {
                videoWarnTip.setVisibility(View.VISIBLE);
            } else {
                voiceWarnTip.setVisibility(View.VISIBLE);
            }
        } else {
            voiceWarnTip.setVisibility(View.GONE);
            videoWarnTip.setVisibility(View.GONE);
        }
    }

    /**
     * In Init, only the init row with the hangup button is shown, and pickup is hidden. When the
     * manager's pending flag is set, the calling grid replaces the init row and the pre-call tip
     * is cleared. In any other case visibility is left unchanged.
     */
    private void updateControlVisibility() {
        if (CallState.CallState_Init == getCallState()) {
            callingControlArea.setVisibility(View.GONE);
            initControlArea.setVisibility(View.VISIBLE);
            pickupLayout.setVisibility(View.GONE);
            hangupLayout.setVisibility(View.VISIBLE);
        } else if (VoipCallManager.getInstance().isPendingFlag()) {
            if (CallMode.VIDEO_P2P == callMode || CallMode.VIDEO_GROUP == callMode) {
                callingControlArea.setVisibility(View.VISIBLE);
            } else {
                callingControlArea.setVisibility(View.VISIBLE);
            }
            initControlArea.setVisibility(View.GONE);
            preCallTip.setText("");
        }
    }

    /**
     * Unlike updateControlVisibility's Init branch, this layout shows the pickup button, so an
     * incoming call can be answered.
     */
    private void showReceiveCallLayout() {
        initControlArea.setVisibility(View.VISIBLE);
        hangupLayout.setVisibility(View.VISIBLE);
        pickupLayout.setVisibility(View.VISIBLE);
        avatarArea.setVisibility(View.VISIBLE);
        videoStatusBar.setVisibility(View.GONE);
        callingControlArea.setVisibility(View.GONE);
        updateHangupLabel();
    }

    private void acquireWakeLock() {
        // only one wake lock is held at a time
        releaseWakeLock();
        // The lock is created with PowerManager.SCREEN_BRIGHT_WAKE_LOCK, which keeps the screen on
        // and bright for as long as it is held, and is tagged with this class name.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }

    /**
     * Nulling the field after release lets onPause and onDestroy both call this without releasing
     * the same lock twice.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Safe to call from any thread: the redraw is posted to the UI thread, and it is skipped when
     * the fragment is detached or no meeting is active.
     */
    @Override
    public void refreshUi() {
        if (isAdded() && isMeetingActive()) {
            final FragmentActivity activity = getActivity();
            activity.runOnUiThread(UpdateCallUiRunnable.create(this, activity));
        }
    }

    /**
     * Runs on the UI thread. Button states are refreshed first. Then, with video enabled, the
     * member grid is filled, or the inviter is shown while still in RECEIVE_CALL. With video
     * disabled, the single peer is shown. The video tiles are reconciled last.
     */
    void updateCallUi(FragmentActivity activity) {
        updateButtonStates();
        if (VoipCallManager.getInstance().isVideoEnabled()) {
            // With video enabled, a P2P mode is promoted to its GROUP variant: AUDIO_P2P becomes
            // AUDIO_GROUP and VIDEO_P2P becomes VIDEO_GROUP.
            if (CallMode.RECEIVE_CALL != callMode) {
                if (CallMode.AUDIO_P2P == callMode) {
                    switchCallMode(CallMode.AUDIO_GROUP);
                } else if (CallMode.VIDEO_P2P == callMode) {
                    switchCallMode(CallMode.VIDEO_GROUP);
                }
                if (null != groupMemberAdapter) {
                    groupMemberAdapter.refresh();
                } else {
                    // The adapter is created once, with a four-column grid over the current
                    // meeting group's participant list. Later refreshes only call refresh on it.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
                    groupMemberAdapter = new GroupMemberAdapter(activity, VoipCallManager.getInstance().getCurrentMeetingGroup().mParticipantList);
                    groupMembersView.setLayoutManager(layoutManager);
                    groupMembersView.setAdapter(groupMemberAdapter);
                }
            } else {
                if (null != inviter) {
                    userName.setText(inviter.mShowName);
                    AvatarLoader.showUserHandleAvatar(inviter, this.avatar);
                }
            }
        } else {
            // With video disabled the screen shows the one peer member. If the manager has no peer
            // yet, the name and avatar keep their previous values.
            VoipMeetingMember voipMeetingMember = VoipCallManager.getInstance().getPeerMember();
            if (null != voipMeetingMember) {
                this.userName.setText(voipMeetingMember.mShowName);
                AvatarLoader.showUserHandleAvatar(voipMeetingMember, this.avatar);
            }
        }
        refreshVideoViews();
    }

    /**
     * Reconciles the tiles with the joined members, and does nothing unless isAudioMuted is true.
     * If the big view's member has left, the big view falls back to the local user. Tiles of
     * members who have left are removed. When the big view was just reset, the local user's tile
     * is removed too, so that user does not appear twice. Removals are collected first and applied
     * after the loop so that child indices do not shift during iteration. refreshSmallVideoViews
     * then adds tiles for any joined member still missing.
     */
    public void refreshVideoViews() {
        if (VoipCallManager.getInstance().isAudioMuted()) {
            videoBigView.refresh();
            int childCount = videoSmallContainer.getChildCount();
            List<VoipMeetingMember> members = VoipCallManager.getInstance().getJoinedMembers();
            List<MeetingVideoModeItemView> removeViews = new ArrayList<>();
            boolean bigViewFixed = false;
            // The tag check guards against a big view that has never been assigned a member.
            if (null != videoBigView.getTag() && !VoipCallManager.getInstance().isMemberJoined((int) videoBigView.getTag())) {
                videoBigView.setTag(getCurrentMember().getUid());
                videoBigView.setMember(getCurrentMember());
                VoipCallManager.getInstance().setupVideoForUid(getCurrentMember().getUid());
                videoBigView.refresh();
                bigViewFixed = true;
            }
            for (int index = 0; index < childCount; index ++ ) {
                View view = videoSmallContainer.getChildAt(index);
                if (view instanceof MeetingVideoModeItemView) {
                    MeetingVideoModeItemView memberView = (MeetingVideoModeItemView) view;
                    int tag = (int) memberView.getTag();
                    if (VoipCallManager.getInstance().isMemberJoined(tag)) {
                        // Example: the big view's member leaves, so the big view becomes the local
                        // user with bigViewFixed true; the local user's small tile is then queued
                        // for removal instead of refreshed.
                        if (bigViewFixed && (tag == getCurrentMember().getUid())) {
                            removeViews.add(memberView);
                        } else {
                            memberView.refresh();
                        }
                    } else {
                        removeViews.add(memberView);
                    }
                }
            }
            for (MeetingVideoModeItemView memberView: removeViews) {
                videoSmallContainer.removeView(memberView);
            }
            refreshSmallVideoViews();
        }
    }

    /**
     * On Meizu devices and on Xiaomi above Lollipop, the app-ops pop-up permission is checked, and
     * without it only an alert is shown. Elsewhere, Android M and later need the overlay
     * permission; if it is missing, the system settings screen is opened with request code 2, and
     * onActivityResult minimizes once the permission has been granted.
     */
    public void onBackOrMinimize() {
        if (ManufacturerUtils.isMeizu() || ManufacturerUtils.isXiaomiAboveLollipop()) {
            if (AppOpsUtils.hasPopPermission(getActivity())) {
                minimizeWindow();
            } else {
                new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.CLASSIC)
                        .setTitleRes(R.string.float_windows_no_permission_alert_title)
                        .setContentText(getString(R.string.float_windows_no_permission_alert_content,  getString(R.string.app_name), getString(R.string.app_name)))
                        .hideLeftButton()
                        .show();
            }
        } else {
            // Below Android M there is no runtime overlay permission, so the window is minimized
            // at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" +  getActivity().getPackageName()));
                startActivityForResult(overlayIntent, 2);
            } else {
                minimizeWindow();
            }
        }
    }

    /**
     * The activity's foreground flag is cleared before the event listener is told to minimize.
     */
    public void minimizeWindow() {
        CallActivity.isForeground = false;
        getMeetingController().onMinimize();
    }

    /**
     * Runs on the UI thread through dispatchCallState. It is ignored until the views are bound and
     * while no meeting is active. Each state first sets how enabled the controls are, then does
     * its own timer, tip or reconnect work.
     */
    private void handleCallState(CallState callState) {
        if ((null != callingStatusTip) && isMeetingActive()) {
            CallRole role = getCurrentMember().getRole();
            boolean video = VoipCallManager.getInstance().isVideoEnabled();
            Log.i(TAG, "callState->" + callState.name());
            switch (callState) {
                case CallState_Init:
                    setControlsEnabled(false);
                    // Each Init state re-arms the first no-answer stage: 30 seconds for an
                    // originator, which is then followed by the 30-second panel, and 60 seconds
                    // for a recipient, whose call simply ends when it runs out.
                    if (com.selnotro.atwork.infrastructure.model.voip.CallRole.Originator == getCurrentMember().getRole()) {
                        callTimeoutSeconds = 60 - ringTimeoutSeconds;
                    } else {
                        callTimeoutSeconds = 60;
                    }
                    // Cancelling before scheduling keeps at most one first-stage timer pending
                    // when Init arrives more than once.
                    cancelTimeout();
                    scheduleNoAnswerTimeout();
                    // With video enabled, the originator sees a connecting message in the status
                    // line, while a recipient sees a join invitation that matches the requested
                    // call type.
                    if (video) {
                        if (com.selnotro.atwork.infrastructure.model.voip.CallRole.Originator == role) {
                            showConnectingTip(R.string.tangsdk_connecting_msg);
                        } else {
                            if (VoipType.VIDEO.equals(this.voipType)) {
                                showTipText(R.string.voip_tip_invite_join_video_meeting);
                            } else {
                                showTipText(R.string.voip_tip_invite_join_audio_meeting);
                            }
                        }
                    } else {
                        if (com.selnotro.atwork.infrastructure.model.voip.CallRole.Originator == role) {
                            showTipText(R.string.voip_tip_wait_peer_accept);
                        } else {
                            if (VoipType.VIDEO.equals(this.voipType)) {
                                showTipText(R.string.voip_tip_invite_join_video_meeting);
                            } else {
                                showTipText(R.string.voip_tip_invite_join_audio_meeting);
                            }
                        }
                    }
                    break;
                // On connect, both no-answer stages are stopped, the controls are refreshed, and
                // the reconnect bookkeeping is reset. The originator also sends the finish
                // broadcast from VoipSelectModeFragment.
                case CallState_Calling:
                    hideNoAnswer();
                    cancelTimeout();
                    // On the first connect after this screen started the call, a voice call goes
                    // back to the earpiece and the microphone is unmuted, whatever state was left
                    // over from before.
                    if (callJustStarted) {
                        resetHandsFreeForVoice();
                        VoipCallManager.getInstance().muteLocalAudio(false);
                    }
                    updateControlVisibility();
                    updateButtonStates();
                    updateWarnTips();
                    // After a fresh start, enabling the controls and opening the camera wait 1000
                    // ms; a reconnect enables the controls at once.
                    if (callJustStarted) {
                        handler.postDelayed(CallConnectedRunnable.create(this), 1000);
                    } else {
                        setControlsEnabled(true);
                    }
                    // Clearing the flag here makes later Calling states, such as after a
                    // reconnect, skip the one-time steps above.
                    callJustStarted = false;
                    reconnectCount = 0;
                    disconnected = false;

                    if (com.selnotro.atwork.infrastructure.model.voip.CallRole.Originator == role) {
                        VoipSelectModeFragment.sendFinishBroadcast();
                    }
                    VoipCallHelper.getInstance().notifyCallConnected(getActivity(), currentUserId());
                    break;
                // ReConnecting states are counted only after a Disconnected. For example, one
                // disconnect followed by ten ReConnecting states brings the count to 10 and hangs
                // up; without a prior disconnect the count never moves.
                case CallState_ReConnecting:
                    setControlsEnabled(false);
                    if (disconnected) {
                        reconnectCount++;
                    }
                    // give up after ten reconnect attempts
                    if (10 <= reconnectCount) {
                        onReconnectFailed();
                    }
                    break;
                // Only marks the disconnect; reconnectCount is advanced by the ReConnecting states
                // that follow.
                case CallState_Disconnected:
                    setControlsEnabled(false);
                    updateWarnTips();
                    disconnected = true;
                    break;
                // The end buttons are also made unclickable, so the call cannot be hung up twice
                // during the 1000 ms before the screen finishes.
                case CallState_Ended:
                    setControlsEnabled(false);
                    setEndButtonsClickable(false);
                    handler.postDelayed(FinishActivityRunnable.create(this), 1000);
                    break;
            }
        }
    }

    /**
     * Runs one second after the first connect. For a requested video call, the camera is then
     * opened with switchMode true, so the layout moves to a video mode.
     */
    void onCallConnected() {
        setControlsEnabled(true);
        if (VoipType.VIDEO.equals(this.voipType)) {
            openCamera(true, true);
        }
    }

    /**
     * The isAdded check covers a fragment that is detached before the delayed finish runs.
     */
    void finishActivity() {
        if (isAdded()) {
            finish();
        }
    }

    /**
     * Only the in-call control rows are affected; the hangup and pickup icons are handled
     * separately by setEndButtonsClickable.
     */
    private void setControlsEnabled(boolean enabled) {
        silenceLayout.setEnabled(enabled);
        handsFreeLayout.setEnabled(enabled);
        videoLayout.setEnabled(enabled);
        inviteLayout.setEnabled(enabled);
        minimizeLayout.setEnabled(enabled);
    }

    /**
     * Uses clickability rather than the enabled state, so the buttons keep their look while taps
     * are ignored.
     */
    private void setEndButtonsClickable(boolean clickable) {
        hangupIcon.setClickable(clickable);
        pickupIcon.setClickable(clickable);
    }

    /**
     * The pre-call tip and the status line never show text at the same time; each setter clears
     * the other.
     */
    private void showTipText(int resId) {
        preCallTip.setText(resId);
        callingStatusTip.setText("");
    }

    /**
     * Writes to the status line instead of the pre-call tip, for the originator's "connecting"
     * message.
     */
    private void showConnectingTip(int resId) {
        callingStatusTip.setText(resId);
        preCallTip.setText("");
    }

    /**
     * Elapsed time is only shown once the call is connected or recovering. Audio modes write it
     * into the status line and video modes into the video status bar, clearing the other. In
     * RECEIVE_CALL no case matches and only the pre-call tip is cleared.
     */
    private void showCallStatus(String text) {
        if (CallState.CallState_Calling == getCallState() || CallState.CallState_ReConnecting ==getCallState() ||
                CallState.CallState_Disconnected ==getCallState()) {
            switch (callMode) {
                case AUDIO_GROUP:
                case AUDIO_P2P:
                    this.callingStatusTip.setText(text);
                    videoTimeText.setText("");
                    break;
                case VIDEO_GROUP:
                case VIDEO_P2P:
                    this.callingStatusTip.setText("");
                    videoTimeText.setText(text);
                    break;
            }
            preCallTip.setText("");
        }
    }

    /**
     * Reads the signed-in user from VoipCallHelper; enableVideo uses this id to tell whether video
     * has already been set up for this user.
     */
    private String  currentUserId() {
        return  VoipCallHelper.getInstance().getCurrentUser().getUserId();
    }

    /**
     * The call state lives in VoipCallHelper, not in this fragment, so every check reads the
     * shared value at the time of the call.
     */
    public CallState getCallState() {
        return VoipCallHelper.getInstance().getCallState();
    }

    private boolean isMeetingActive() {
        return VoipCallManager.getInstance().isInMeeting();
    }

    public VoipMeetingMember getCurrentMember() {
        return VoipCallManager.getInstance().getSelfMember();
    }

    /**
     * May be null when no listener is registered; the callers that use it mostly check first.
     */
    public CallEventListener getMeetingController() {
        return VoipCallManager.getInstance().getEventListener();
    }

    /**
     * Static and free of view access, so it can be posted for a toast without keeping a reference
     * to the fragment.
     */
    static void showToastText(String text) {
        ToastUtils.showToast(text);
    }

    /**
     * Messages that arrive while the fragment is detached are dropped, not queued.
     */
    @Override
    public void showMessage(String text) {
        if (isAdded()) {
            getActivity().runOnUiThread(ShowToastTextRunnable.create(text));
        }
    }

    /**
     * State changes are posted to the UI thread and dropped while detached, so handleCallState
     * always runs on the main thread.
     */
    @Override
    public void onCallStateChanged(CallState callState) {
        if (isAdded()) {
            getActivity().runOnUiThread(CallModelRunnable.create(this, callState));
        }
    }

    void dispatchCallState(CallState callState) {
        handleCallState(callState);
    }

    /**
     * The latest value is stored before the display update is posted to the UI thread.
     */
    @Override
    public void onTimeUpdated(long elapsedTime) {
        if (isAdded()) {
            this.elapsedTime = elapsedTime;
            getActivity().runOnUiThread(TimestampRunnable.create(this, elapsedTime));
        }
    }

    void updateElapsedTime(long elapsedTime) {
        showElapsedTime(elapsedTime);
    }

    /**
     * Tells AgoraCallActivity, when it hosts this fragment, not to reconnect again before hanging
     * up; with any other host the call is simply hung up.
     */
    private void onReconnectFailed() {
        ToastUtils.showToast(R.string.voip_reconnect_failed);
        if (getActivity() instanceof AgoraCallActivity) {
            ((AgoraCallActivity)getActivity()).setNeedReconnect(false);
        }
        hangupCall();
    }

    /**
     * Both request codes lead to the same step: if the overlay permission was granted in the
     * settings screen, the window is minimized; otherwise nothing happens. Below Android M the
     * result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (1 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    minimizeWindow();
                }
            } else if (2 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    minimizeWindow();
                }
            }
        }
    }

    /**
     * While Calling, the speaker, mute, video and invite icons are synced from the manager and the
     * self member. In Idle, Init, StartCall and Waiting, the calling grid is hidden. Any other
     * state disables the controls.
     */
    private void updateButtonStates() {
        CallState callState = getCallState();
        if (CallState.CallState_Calling == callState) {
            setHandsFreeState(VoipCallManager.getInstance().isSpeakerphoneOn(mActivity));
            setSilenceState(getCurrentMember().isMuted);
            setVideoState(getCurrentMember().isVideoOn);
            setInviteState(AppConfig.VOIP_MEMBER_COUNT_MAX <= VoipCallManager.getInstance().getMembers().size());
        } else if (CallState.CallState_Idle == callState || CallState.CallState_Init == callState ||
                CallState.CallState_StartCall == callState || CallState.CallState_Waiting == callState) {
            callingControlArea.setVisibility(View.GONE);
        } else {
            setControlsEnabled(false);
        }
    }

    /**
     * VoipCallUtils.formatDuration turns the elapsed count into display text; showCallStatus then
     * decides where it appears, or drops it outside the connected states.
     */
    private void showElapsedTime(long elapsedTime) {
        String timeValue = VoipCallUtils.formatDuration(elapsedTime);
        showCallStatus(timeValue);
    }

    /**
     * Stops both no-answer stages at once: the pending panel callback and the scheduled
     * first-stage task.
     */
    public void releaseResources() {
        hideNoAnswer();
        cancelTimeout();
    }
}
