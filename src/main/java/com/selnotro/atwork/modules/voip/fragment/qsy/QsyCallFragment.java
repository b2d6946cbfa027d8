/*
 * Drives the in-call screen for one-to-one and group calls, both voice and video, on top of the
 * VoipCallController singleton, which does the call work and calls back into this fragment through
 * the VoipMeetingListener methods. The callMode field picks one of five layouts, and
 * switchCallMode sets it before any layout code runs, because that code reads it. A shared Timer
 * sends one-second ticks into mHandler to drive the auto-hide of the controls and the
 * wait-for-answer countdown. Video surfaces are handed out and taken back per user id through
 * getExtra and putExtra. Several controller callbacks are moved onto the UI thread with
 * runOnUiThread before they touch views.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallPeer;
import com.selnotro.atwork.infrastructure.model.voip.CallRole;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.NumberType;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.ManufacturerUtils;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.infrastructure.utils.AppOpsUtils;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.SwitchVoiceActivity;
import com.selnotro.atwork.modules.voip.adapter.qsy.MeetingMemberAdapter;
import com.selnotro.atwork.modules.voip.adapter.qsy.VideoPagerAdapter;
import com.selnotro.atwork.modules.voip.component.qsy.DesktopViewer;
import com.selnotro.atwork.modules.voip.component.qsy.LazyViewPager;
import com.selnotro.atwork.modules.voip.component.qsy.TangVideoView;
import com.selnotro.atwork.modules.voip.history.VoipSelectModeFragment;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.meeting.listener.MeetingGroupListener;
import com.selnotro.atwork.modules.voip.meeting.listener.VoipMeetingListener;
import com.selnotro.atwork.modules.voip.model.CallMode;
import com.selnotro.atwork.modules.voip.prompt.DisplayUtil;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The listener roles work together: clicks run the call controls, touches on the video areas show
 * or hide the top and bottom bars, page changes move the dot indicator, and the meeting listener
 * methods let the controller push state, member and video-surface changes into the view.
 */
public class QsyCallFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, LazyViewPager.OnPageChangeListener, VoipMeetingListener {

    /**
     * A width/height ratio of 9/16 = 0.5625. Dividing a width by it gives a height of 16/9 of that
     * width, so a 1080 px wide screen gets a 1920 px tall video, and the 90 dp picture-in-picture
     * view gets 160 dp.
     */
    private static float videoAspectRatio = 9 / 16f;

    private LazyViewPager videoPager = null;
    /**
     * One video view per page of the group pager, in page order. These indexes must line up with
     * dotViews, because onPageSelected highlights a dot by page position.
     */
    private List<TangVideoView> videoViews = new ArrayList<>(0);
    /**
     * The same group video views keyed by user id. getExtra, setMemberState and the page-removal
     * paths look up a member's view here, and its size stands for the number of pages that are
     * left.
     */
    private Map<String, TangVideoView> videoViewMap = new HashMap<>();
    /**
     * Each dot carries its user id as its tag, which addDotView uses to refuse duplicates and
     * removeDotView uses to find the dot to drop.
     */
    private List<ImageView> dotViews = new ArrayList<>();  // 视频页指示器
    private VideoPagerAdapter videoPagerAdapter = null;

    /**
     * Both flags are static, so they are shared by every instance of this fragment.
     * pendingSpeakerOn is consumed by shouldShowVideoButton the first time a video layout turns
     * the speaker on. delayedConnectPending makes the Calling state wait one second before
     * enabling the controls.
     */
    private static boolean pendingSpeakerOn = false;
    private static boolean delayedConnectPending = false;

    /**
     * While true, onClick ignores every button, so a tap on a faded-out bar cannot trigger an
     * action. showControls and hideControls flip it.
     */
    private boolean controlsHidden = false;
    /**
     * Set when the user leaves group video for the member list with the view-all button.
     * startVideoFlow then returns to group video without enabling conference speaking again, and
     * setupVideoGroupLayout skips building the pager again.
     */
    private boolean viewAllMode = false;
    private OrientationEventListener orientationListener = null;
    /**
     * Only a starting value; onCreateView sets portrait right away, and the orientation listener
     * compares sensor readings against this field.
     */
    private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    private SurfaceView surfaceView = null;
    /**
     * reconnecting is set by the ReConnecting state. reconnectAttempts counts retryCall and
     * retryCallOnError calls and is capped at 6 in updateCallState.
     */
    private boolean reconnecting = false;
    private int reconnectAttempts = 0;

    private int savedPageIndex = -1;
    private boolean registeredCallback = false;

    /**
     * 窗口自动隐藏参数（5秒）
     */
    private int autoHideCountdown = 5;
    /**
     * Seconds that the no-answer prompt stays up before the call is dropped. The originator counts
     * down 60 - 30 = 30 ticks, sees the prompt, and hangs up 30 s later, about 60 s in total. A
     * recipient counts the full 60 ticks with no prompt.
     */
    private int noAnswerPromptDelay = 30;
    private int waitAnswerCountdown = 60 - noAnswerPromptDelay;


    private VoipType mVoipType = VoipType.VOICE;

    /**
     * Null means no lock is held. acquireWakeLock and releaseWakeLock use that to stay idempotent
     * across the repeated lifecycle calls.
     */
    private PowerManager.WakeLock wakeLock;
    private Animation loadingAnimation;

    /**
     * Created in initCallState and cancelled in release. Both periodic tasks run on it, and their
     * run methods only post messages so that the view changes happen on mHandler's thread.
     */
    private Timer timer;
    private TimerTask autoHideTask;
    private TimerTask waitAnswerTask;
    /**
     * Fires noAnswerPromptDelay seconds after the originator's no-answer prompt appears. It hides
     * the prompt and ends the call. cancelNoAnswerPrompt removes it once the call connects or the
     * fragment is released.
     */
    private Runnable noAnswerRunnable = new Runnable() {
        @Override
        public void run() {
            noAnswerLayout.setVisibility(View.GONE);
            onNoAnswerTimeout();
        }
    };

    /**
     * Message 1 is the auto-hide tick and message 2 the wait-answer tick, both sent once a second
     * from timer tasks. The no-argument Handler binds to the looper of the creating thread, so the
     * view changes below run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1: {
                    // With the countdown at 5 and the task firing at 0 s, 1 s, 2 s and so on, the
                    // ticks at 0 to 4 s bring it from 5 to 0 and the tick at 5 s hides the bars.
                    // resetAutoHideTimer then cancels the task, so it hides only once per start.
                    if (autoHideCountdown > 0) {
                        --autoHideCountdown;
                    } else {
                        // 播放动画重置标志，防止一直在播放动画
                        if (!controlsHidden) {
                            hideControls();
                        }
                        resetAutoHideTimer();
                    }
                }
                break;
                case 2: {
                    // An originator starts at 30, so the tick at 30 s expires it. A recipient
                    // starts at 60 and expires at 60 s.
                    if (waitAnswerCountdown > 0) {
                        LogUtil.e("voip", "waitting answer second left : " + waitAnswerCountdown);
                        --waitAnswerCountdown;
                    } else {
                        // Only the caller gets the visible prompt and a grace period through
                        // noAnswerRunnable; a recipient whose call never connected is dropped at
                        // once.
                        if (CallRole.Originator.equals(getSelfMember().getRole())) {

                            noAnswerLayout.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(noAnswerRunnable, noAnswerPromptDelay * 1000);

                        } else {
                            onNoAnswerTimeout();
                        }

                        // Cancelling the task after expiry keeps the prompt and the delayed
                        // runnable from being posted again on later ticks.
                        stopWaitAnswerTimer();
                    }
                    break;
                }
                default:
                    break;
            }

        }

    };
    private FrameLayout groupVideoContainer;
    private FrameLayout p2pVideoContainer;
    private LinearLayout dotsContainer;
    private ImageView avatarView;
    private TextView preCallTipText;
    private ViewGroup usernameContainer;
    private TextView videoUserNameText;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private RelativeLayout topBar;
    private LinearLayout bottomArea;
    private ImageView minimizeButton;
    private TextView chatStatusText;
    private Button inviteButton;
    private RelativeLayout hangupLayout;
    private RelativeLayout pickupLayout;
    private LinearLayout controlLayout;
    private RelativeLayout videoEnterArea;
    private TextView videoEnterText;
    private RelativeLayout deskShareEnterArea;
    private RelativeLayout videoEnterButton;
    private RelativeLayout deskShareEnterButton;
    private ImageView hangupIcon;
    private TextView hangupText;
    private ImageView pickupIcon;
    private ImageView muteButton;
    private ImageView speakerButton;
    private ImageView videoButton;
    private Button audioButton;
    private ImageView cameraSwitchButton;
    private ImageView viewAllButton;
    private TextView muteDescText;
    private TextView speakerDescText;
    private TextView videoDescText;
    private TextView audioDescText;
    private TextView userNameText;
    private LinearLayout speakingLayout;
    private TextView speakingNameText;
    private RelativeLayout desktopViewRootLayout;
    private LinearLayout enterArea;
    private RelativeLayout noAnswerLayout;
    private RelativeLayout networkPoorLayout;
    private LinearLayout coverLayout;
    private RelativeLayout audioContentLayout;
    private ListView audioUserList;
    private LinearLayout audioSingleUserLayout;
    private ImageView audioStateIcon;
    private LinearLayout replyMsgArea;
    private ImageView replyMsgButton;
    private ImageView waitingIcon;


    /**
     * 语音音视频会议界面使用
     */
    // 用户数据适配器
    private MeetingMemberAdapter audioAdapter;
    private CallMode callMode;

    /**
     * 桌面共享视图
     */
    private DesktopViewer desktopShareView;

    /**
     * p2p视频界面使用
     */
    private TangVideoView mainVideoView;
    private TangVideoView pipVideoView;
    private boolean mainVideoIsFirst = true;
    float touchDownY = 0;
    float touchMoveY = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The views are bound before the listeners are attached, because setupListeners
        // dereferences every field that bindViews fills. Portrait is forced here, and only the
        // desktop-share path lets the sensor rotate the screen later.
        View rootView = inflater.inflate(R.layout.fragment_call_qsy, container, false);
        bindViews(rootView);
        setupListeners();

        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        return rootView;

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // initCallState needs both the bound views and the fragment arguments, so it runs here
        // rather than in onCreate. The wake lock is taken so that the screen stays bright from the
        // start of the call.
        super.onActivityCreated(savedInstanceState);
        initCallState();
        acquireWakeLock();
    }


    @Override
    public void onResume() {
        super.onResume();
        acquireWakeLock();
    }


    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    @Override
    public void onDestroy() {
        release();
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both request codes recheck the overlay permission on return, and
        // minimizeToFloatingWindow uses code 2. If the user did not grant it, nothing happens and
        // the full call screen stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (1 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    showFloatingWindow();
                }
            } else if (2 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    showFloatingWindow();
                }
            }
        }
    }

    /**
     * Leaves the full-screen call UI. It clears the activity's opening flag, suspends video
     * through the controller, and reports onMeetingEnded to the registered callback.
     */
    public void showFloatingWindow() {
        CallActivity.isOpening = false;
        LogUtil.e("voip", "set IsOpening");
        VoipCallController.getInstance().suspendVideo(-1);
        VoipCallController.getInstance().getCallCallback().onMeetingEnded();
    }

    @Override
    protected boolean onBackPressed() {
        minimizeToFloatingWindow();
        return true;
    }

    /**
     * Builds the fragment and registers it as the controller's view listener before it has a view.
     * registeredCallback tells release to unregister it again, so the controller does not keep
     * calling a destroyed fragment.
     */
    public static QsyCallFragment newInstance(final Context context) {
        QsyCallFragment callFragment = new QsyCallFragment();
        VoipCallController.getInstance().init(context, FilePaths.getInstance().getVoipDir());

        VoipCallController.getInstance().setViewListener(callFragment);
        callFragment.registeredCallback = true;

        return callFragment;
    }

    /**
     * 拨打点对点电话
     *
     * @param calltype
     * @param selfMember
     * @param peerMember
     */
    public void startP2pCall(final int calltype, final VoipMeetingMember selfMember, final VoipMeetingMember peerMember) {
        // A null peer does nothing. Otherwise the displayed name is refreshed 10 ms later on
        // mHandler, and the static flags make the first video layout turn on the speaker and make
        // the connect step wait one second before enabling the controls.
        if (peerMember != null) {
            mHandler.postDelayed(RefreshPeerNameRunnable.create(this), 10);
            pendingSpeakerOn = true;
            delayedConnectPending = true;
            VoipCallController.getInstance().startCall(calltype, selfMember, peerMember);
        }
    }

    /**
     * Reads the peer back from the controller rather than from a parameter, so it shows whatever
     * startCall stored there.
     */
    void refreshPeerName() {
        VoipMeetingMember pm = VoipCallController.getInstance().getPeerMember();
        if (pm != null) {
            String pnumber = pm.mShowName;

            userNameText.setText(pnumber);
            AvatarLoader.showUserHandleAvatar(pm, this.avatarView);
        }
    }

    /**
     * 发起会议
     *
     * @param callType
     * @param selfMember
     * @param group
     */
    public void startGroupCall(final int callType, final VoipMeetingMember selfMember, final VoipMeetingGroup group) {
        // Same sequence as startP2pCall, with the group's name shown instead of a peer's. A null
        // group is ignored.
        if (group != null) {
            mHandler.postDelayed(RefreshGroupNameRunnable.create(this), 10);
            pendingSpeakerOn = true;
            delayedConnectPending = true;
            VoipCallController.getInstance().startCall(callType, selfMember, group);
        }
    }

    /**
     * 刷新群组名
     */
    void refreshGroupName() {
        VoipMeetingGroup mg = VoipCallController.getInstance().getMeetingGroup3();
        if (mg != null) {
            userNameText.setText(mg.mName);
        }
    }

    public void setCallListener(final MeetingGroupListener listener) {
        VoipCallController.getInstance().setCallListener(listener);
    }

    public void sendReplyText(final String msg) {
        VoipCallController.getInstance().sendReply(null, msg);
    }

    public void inviteMembers(final ArrayList<VoipMeetingMember> members) {
        VoipCallController.getInstance().inviteMembers(members);
    }

    /**
     * The parameter is the changed member, not necessarily the local user. With video enabled (the
     * group case) only the member list refreshes. Otherwise the name and avatar change only when
     * the member is the current peer.
     */
    public void onMemberChanged(VoipMeetingMember selfMember) {
        if (getSelfMember() != null) {
            VoipCallController.getInstance().updateMemberInfo(selfMember);
            if (VoipCallController.getInstance().isVideoEnabled()) {
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            } else {
                if (getPeerMember() != null && selfMember.mUserId.equals(getPeerMember().mUserId)) {
                    userNameText.setText(selfMember.mShowName);
                    AvatarLoader.showUserHandleAvatar(selfMember, avatarView);
                }
            }
        }
    }

    /**
     * The group info is pushed to the controller every time, and the name and avatar are shown
     * only when user info was supplied.
     */
    public void onMemberInfoUpdated(VoipMeetingGroup meetingGroup, UserHandleInfo info) {
        VoipCallController.getInstance().updateGroupInfo(meetingGroup);
        if (info != null) {
            userNameText.setText(info.mShowName);
            AvatarLoader.showUserHandleAvatar(info, avatarView);
        }
    }

    public VoipMeetingMember getSelfMember() {
        return VoipCallController.getInstance().getSelfMember();
    }

    public VoipMeetingMember getPeerMember() {
        return VoipCallController.getInstance().getPeerMember();
    }

    public VoipMeetingGroup getMeetingGroup() {
        return VoipCallController.getInstance().getMeetingGroup3();
    }

    public MeetingGroupListener getCallAction() {
        return VoipCallController.getInstance().getCallCallback();
    }

    /**
     * Must run before setupListeners and before any layout switch, since every later method
     * dereferences these fields without null checks. The member list and the cover start hidden,
     * and the cover is shown later by hangUp, onNoAnswerTimeout and the Ended state.
     */
    private void bindViews(final View root) {
        topBar = (RelativeLayout) root.findViewById(R.id.common_top_bar);
        minimizeButton = (ImageView) root.findViewById(R.id.btn_minimize_window);
        chatStatusText = (TextView) root.findViewById(R.id.common_chat_status);
        inviteButton = (Button) root.findViewById(R.id.invite_btn);
        cameraSwitchButton = (ImageView) root.findViewById(R.id.video_mode_camera_switch_btn);
        viewAllButton = (ImageView) root.findViewById(R.id.video_group_mode_viewall_btn);

        hangupLayout = (RelativeLayout) root.findViewById(R.id.rl_hangup_call);
        pickupLayout = (RelativeLayout) root.findViewById(R.id.rl_pickup_call);
        hangupIcon = (ImageView) root.findViewById(R.id.iv_hangup_call);
        hangupText = (TextView) root.findViewById(R.id.tv_hangup_call);
        pickupIcon = (ImageView) root.findViewById(R.id.iv_pickup_call);

        bottomArea = (LinearLayout) root.findViewById(R.id.buttom_area);

        enterArea = (LinearLayout) root.findViewById(R.id.enter_video_and_deskshare_area);
        videoEnterArea = (RelativeLayout) root.findViewById(R.id.video_enter_area);
        videoEnterButton = (RelativeLayout) root.findViewById(R.id.video_enter_btn);
        videoEnterText = (TextView) root.findViewById(R.id.video_enter_tv);
        deskShareEnterArea = (RelativeLayout) root.findViewById(R.id.desk_share_enter_area);
        deskShareEnterButton = (RelativeLayout) root.findViewById(R.id.desk_share_enter_btn);

        desktopViewRootLayout = (RelativeLayout) root.findViewById(R.id.desktopViewRoot);

        controlLayout = (LinearLayout) root.findViewById(R.id.ll_control);
        muteButton = (ImageView) root.findViewById(R.id.btn_mute);
        speakerButton = (ImageView) root.findViewById(R.id.speaker_button);
        videoButton = (ImageView) root.findViewById(R.id.video_button);
        audioButton = (Button) root.findViewById(R.id.audio_btn);
        muteDescText = (TextView) root.findViewById(R.id.mute_checkbox_desc);
        speakerDescText = (TextView) root.findViewById(R.id.speaker_checkbox_desc);
        videoDescText = (TextView) root.findViewById(R.id.video_checkbox_desc);
        audioDescText = (TextView) root.findViewById(R.id.audio_btn_desc);

        userNameText = (TextView) root.findViewById(R.id.tv_user_name);

        // 无应答提示layout
        noAnswerLayout = (RelativeLayout) root.findViewById(R.id.no_answer_prompt_lay);
        // 网络差提示layout
        networkPoorLayout = (RelativeLayout) root.findViewById(R.id.rl_network_poor_prompt);

        coverLayout = (LinearLayout) root.findViewById(R.id.ll_cover);
        coverLayout.setVisibility(View.GONE);

        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tangsdk_rotate_loading);


        initFadeAnimations();

        waitingIcon = (ImageView) root.findViewById(R.id.img_waiting);


        p2pVideoContainer = (FrameLayout) root.findViewById(R.id.video_p2p_lay);
        groupVideoContainer = (FrameLayout) root.findViewById(R.id.video_group_lay);
        dotsContainer = (LinearLayout) root.findViewById(R.id.viewpager_dots_container);
        usernameContainer = (ViewGroup) root.findViewById(R.id.viewpager_video_username_container);
        videoUserNameText = (TextView) root.findViewById(R.id.video_user_name);
        avatarView = (ImageView) root.findViewById(R.id.iv_avatar);
        preCallTipText = (TextView) root.findViewById(R.id.tv_pre_call_tip);

        audioContentLayout = (RelativeLayout) root.findViewById(R.id.audio_content_lay);
        audioUserList = (ListView) root.findViewById(R.id.audio_user_listview);
        audioUserList.setVisibility(View.GONE);
        audioSingleUserLayout = (LinearLayout) root.findViewById(R.id.audio_single_user_lay);
        audioStateIcon = (ImageView) root.findViewById(R.id.img_audio_state);

        replyMsgArea = (LinearLayout) root.findViewById(R.id.reply_msg_area);
        replyMsgButton = (ImageView) root.findViewById(R.id.reply_msg_btn);

        speakingLayout = (LinearLayout) root.findViewById(R.id.video_group_speaking_lay);
        speakingNameText = (TextView) root.findViewById(R.id.speaking_name_tv);
    }

    /**
     * Builds the group video pager: one page for the local user, then one page per other video
     * member, plus a matching dot for each. It then opens the page of the active speaker. The
     * pager is reused if it already exists, but it is added to the container again on each call.
     */
    private void setupVideoGroupPager() {
        boolean firstDotSelected = true;
        if (videoPager == null) {
            videoPager = new LazyViewPager(getActivity());
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        // Full screen width with a 16:9 portrait height, for example 720 px wide giving 1280 px
        // high, centred in the container.
        int sh = (int) (sw / videoAspectRatio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sw, sh);
        params.gravity = Gravity.CENTER;
        groupVideoContainer.addView(videoPager, params);

        List<CallPeer> list = VoipCallController.getInstance().getVideoMembers();
        if (list != null) {
            // 自己排在第一个
            String selfUserId = getSelfMember().mUserId;
            int pageCount;
            int currentIndex = 0;
            // The local user gets a page only when their own video button is on or the controller
            // reports an active speaker flag. Otherwise the pages start with the first other
            // member, and that member's dot becomes the selected one.
            if (!videoButton.isSelected() && !VoipCallController.getInstance().getActiveSpeakerFlag()) {
                pageCount = 0;
            } else {
                TangVideoView view = createVideoView(selfUserId);
                videoViews.add(view);
                videoViewMap.put(selfUserId, view);

                // 添加视频页对应的指示器
                addDotView(getSelfMember().mUserId, true);

                // Showing the local camera page implies local video is on, so the button state is
                // brought in line with it.
                if (!videoButton.isSelected()) {
                    setVideoState(true);
                }
                pageCount = 1;
                firstDotSelected = false;
                currentIndex = VoipCallController.getInstance().getActiveSpeakerId().equals(selfUserId) ? 0 : currentIndex;
            }

            int size = list.size();
            // The search starts again at the first page, and the loop below moves it to the active
            // speaker's page among the other members. With pages [self, A, B] and B speaking,
            // pageCount reaches 3 at B, so currentIndex becomes 2.
            currentIndex = 0;
            for (int i = 0; i < size; i++) {
                CallPeer peer = list.get(i);
                String id = peer.getUserId();
                // The local user already has the first page or was left out on purpose, so their
                // id in the member list is skipped to avoid a second page.
                if (!id.equals(selfUserId)) {
                    TangVideoView view = createVideoView(id);
                    videoViews.add(view);
                    videoViewMap.put(id, view);

                    // 添加视频页对应的指示器，只有第一个被选中
                    addDotView(peer.getMember().mUserId, firstDotSelected);
                    firstDotSelected = false;

                    pageCount++;
                    // 定位到活动发言人所在页
                    currentIndex = VoipCallController.getInstance().getActiveSpeakerId().equals(id) ? (pageCount - 1) : currentIndex;
                }
            }

            videoPagerAdapter = new VideoPagerAdapter(videoViews);
            videoPagerAdapter.notifyDataSetChanged();
            videoPager.setAdapter(videoPagerAdapter);
            videoPager.setOnPageChangeListener(this);
            // setCurrentItem is skipped when no page was created, for example when the local user
            // has no video and the member list has no one else in it.
            if (videoViews.size() > 0) {
                videoPager.setCurrentItem(currentIndex);
            }

            // The swipe hint appears only once two or more pages exist in group video mode, and
            // only until DisplayUtil records that it has been shown.
            if (videoViews.size() >= 2 && callMode == CallMode.VIDEO_GROUP && !DisplayUtil.isPromptShown(getActivity())) {
                DisplayUtil.showPrompt(getActivity());
            }
        }
    }

    /**
     * Group pages take touches so that a tap on the video can toggle the bars; see onTouch.
     */
    private TangVideoView createVideoView(final String id) {
        TangVideoView view = new TangVideoView(getActivity(), id, false);
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * A dot whose tag already equals this user id makes the call a no-op, which keeps one dot per
     * member when showTip or startVideoCall reports a user twice. A selected dot has no left
     * margin and an unselected one 9 dp, so the first selected dot sits flush at the start.
     */
    private void addDotView(final String userID, final boolean selected) {
        if (dotViews != null) {
            int size = dotViews.size();
            for (int i = 0; i < size; i++) {
                if ((dotViews.get(i)).getTag().equals(userID)) {
                    return;
                }
            }
        }

        ImageView dot = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(getActivity(), 8), (int) DisplayUtil.dpToPx(getActivity(), 8));

        if (selected) {
            dot.setImageResource(R.mipmap.tangsdk_dot_selected);
        } else {
            dot.setImageResource(R.mipmap.tangsdk_dot_unselect);
            params.leftMargin = (int) DisplayUtil.dpToPx(getActivity(), 9);
        }

        dot.setTag(userID);
        dotViews.add(dot);
        dotsContainer.addView(dot, params);
    }

    private void removeDotView(final String userID) {
        if (dotViews != null) {
            // The method returns right after removing, so the for-each loop never advances an
            // iterator over the modified list, which would throw ConcurrentModificationException.
            for (ImageView dotView : dotViews) {
                if (userID.equals(dotView.getTag())) {
                    dotsContainer.removeView(dotView);
                    dotViews.remove(dotView);
                    return;
                }
            }
        }
    }

    /**
     * Replaces any previous main view with a full-width 16:9 view in the one-to-one container. It
     * keeps the main surface under the picture-in-picture surface, so the small view, if there is
     * one, draws on top.
     */
    private TangVideoView createMainVideoView(final String id) {
        removeMainVideoView();
        FragmentActivity activity = getActivity();
        mainVideoView = new TangVideoView(activity, id, false);


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        int sh = (int) (sw / videoAspectRatio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sw, sh);
        params.gravity = Gravity.CENTER;

        p2pVideoContainer.addView(mainVideoView, params);

        mainVideoView.getSurfaceView().setZOrderOnTop(false);
        if (pipVideoView != null) {

            SurfaceView pipSurface = (SurfaceView) pipVideoView.getChildAt(0);
            if (pipSurface != null) {
                pipSurface.setZOrderMediaOverlay(true);
                pipSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            }
        }
        mainVideoView.setOnTouchListener(this);
        // The tap handler is attached only in one-to-one mode. When the views are swapped, so that
        // the main view is the small one, a tap on it swaps them back.
        if (!VoipCallController.getInstance().isVideoEnabled()) {
            mainVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!mainVideoIsFirst) {
                        swapVideoViews(mainVideoIsFirst);
                    }
                }
            });
        }

        return mainVideoView;
    }

    /**
     * Places a 90 × 160 dp view at the right edge, vertically centred with a 10 dp margin. Its
     * surface is marked as a media overlay with a transparent format so that it draws above the
     * main surface.
     */
    private TangVideoView createPipVideoView(final String id) {
        removePipVideoView();
        FragmentActivity activity = getActivity();
        pipVideoView = new TangVideoView(activity, id, true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) DisplayUtil.dpToPx(activity, 90),
                (int) DisplayUtil.dpToPx(activity, 90 / videoAspectRatio));
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = (int) DisplayUtil.dpToPx(getActivity(), 10);
        p2pVideoContainer.addView(pipVideoView, params);

        if (mainVideoView != null) {
            mainVideoView.getSurfaceView().setZOrderOnTop(false);
        }

        pipVideoView.getSurfaceView().setZOrderMediaOverlay(true);
        pipVideoView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

        pipVideoView.setOnTouchListener(this);
        pipVideoView.setOnClickListener(ViewClickListener.create(this));

        return pipVideoView;
    }

    /**
     * Click target of the picture-in-picture view. It swaps only when the main view is the large
     * one; otherwise the small view is the main view, whose own click handler swaps back.
     */
    void onVideoContainerClicked(View v) {
        if (mainVideoIsFirst) {
            swapVideoViews(mainVideoIsFirst);
        }
    }

    /**
     * 置换两个视频
     *
     * @param mainVideoIsFirst
     */
    private void swapVideoViews(boolean mainVideoIsFirst) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        String userId = "";
        if (!mainVideoIsFirst) {
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mainVideoView.getLayoutParams();
            params2.width = dm.widthPixels;
            params2.height = (int) (dm.widthPixels / videoAspectRatio);
            params2.rightMargin = 0;
            params2.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) pipVideoView.getLayoutParams();
            params3.width = (int) DisplayUtil.dpToPx(getActivity(), 90);
            params3.height = (int) DisplayUtil.dpToPx(getActivity(), 90 / videoAspectRatio);
            params3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params3.rightMargin = (int) DisplayUtil.dpToPx(getActivity(), 10);

            // Removing both views and adding them back in this order fixes the draw order.
            // Changing only the layout params would leave the large view above the small one
            // whenever the large one had been added last.
            p2pVideoContainer.removeAllViews();
            p2pVideoContainer.addView(mainVideoView, params2);
            p2pVideoContainer.addView(pipVideoView, params3);

            if (mainVideoView != null) {
                mainVideoView.getSurfaceView().setZOrderOnTop(false);
                userId = mainVideoView.getBindUserID();
                VoipCallController.getInstance().resetMemberView(userId, mainVideoView.getSurfaceView());
            }
            pipVideoView.getSurfaceView().setZOrderMediaOverlay(true);
            pipVideoView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

            userId = pipVideoView.getBindUserID();
            VoipCallController.getInstance().resetMemberView(userId, pipVideoView.getSurfaceView());

            this.mainVideoIsFirst = true;
        } else {
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) pipVideoView.getLayoutParams();
            params2.width = dm.widthPixels;
            params2.height = (int) (dm.widthPixels / videoAspectRatio);
            params2.rightMargin = 0;
            params2.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) mainVideoView.getLayoutParams();
            params3.width = (int) DisplayUtil.dpToPx(getActivity(), 90);
            params3.height = (int) DisplayUtil.dpToPx(getActivity(), 90 / videoAspectRatio);
            params3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params3.rightMargin = (int) DisplayUtil.dpToPx(getActivity(), 10);

            p2pVideoContainer.removeAllViews();
            p2pVideoContainer.addView(pipVideoView, params2);
            p2pVideoContainer.addView(mainVideoView, params3);

            if (pipVideoView != null) {
                pipVideoView.getSurfaceView().setZOrderOnTop(false);
                userId = pipVideoView.getBindUserID();
                VoipCallController.getInstance().resetMemberView(userId, pipVideoView.getSurfaceView());
            }
            mainVideoView.getSurfaceView().setZOrderMediaOverlay(true);
            mainVideoView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

            userId = mainVideoView.getBindUserID();
            VoipCallController.getInstance().resetMemberView(userId, mainVideoView.getSurfaceView());

            this.mainVideoIsFirst = false;
        }
    }

    /**
     * Acts only in one-to-one mode (video not enabled). In group mode the group pages own the
     * views and nothing is removed here.
     */
    private void removeMainVideoView() {
        if (!VoipCallController.getInstance().isVideoEnabled()) {
            if (mainVideoView != null) {

                mainVideoView.setVisibility(View.INVISIBLE);

                if (mainVideoView.getParent() != null) {
                    ((ViewGroup) mainVideoView.getParent()).removeView(mainVideoView);
                }

                mainVideoView = null;
            }
        }
    }

    private void removePipVideoView() {
        if (!VoipCallController.getInstance().isVideoEnabled()) {
            if (pipVideoView != null) {

                pipVideoView.setVisibility(View.INVISIBLE);

                if (pipVideoView.getParent() != null) {
                    ((ViewGroup) pipVideoView.getParent()).removeView(pipVideoView);
                }

                pipVideoView = null;
            }
        }
    }

    /**
     * Every call control goes to the shared onClick. Both video containers get touch handling so
     * that a tap on an empty video area can still show or hide the bars.
     */
    private void setupListeners() {


        minimizeButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        hangupIcon.setOnClickListener(this);
        pickupIcon.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        replyMsgButton.setOnClickListener(this);
        deskShareEnterButton.setOnClickListener(this);
        videoEnterButton.setOnClickListener(this);

        p2pVideoContainer.setOnTouchListener(this);
        groupVideoContainer.setOnTouchListener(this);
    }

    @Override
    public void onClick(final View v) {
        resetAutoHideTimer();
        if (!controlsHidden) {
            int id = v.getId();
            if (R.id.btn_minimize_window == id) {
                minimizeToFloatingWindow();
            } else if (R.id.invite_btn == id) {
                if (getCallAction() != null) getCallAction().onMeetingLeft();
            } else if (R.id.iv_hangup_call == id) {
                hangUp();
            } else if (R.id.iv_pickup_call == id) {
                pickUp();
            } else if (R.id.btn_mute == id) {
                // The new mute value is the opposite of the button's selected state, which
                // setMuteState keeps in step with the actual state.
                VoipCallController.getInstance().setSpeakerMute(muteButton.isSelected() ? false : true);
            } else if (R.id.speaker_button == id) {
                toggleSpeaker();
            } else if (R.id.video_button == id) {
                //防止快速点击
                if (!KeyboardUtil.isFastClick(1000)) {
                    // 动态申请摄像头权限
                    PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{
                            Manifest.permission.CAMERA
                    }, new PermissionCallback() {

                        @Override
                        public void onAllPermissionsGranted() {
                            setVideoButtonEnabled(false);
                            toggleVideo();
                            setVideoButtonEnabled(true);
                        }

                        @Override
                        public void onPermissionDenied(String deniedPermission) {
                            KeyboardUtil.showPermissionDenied(getContext(), deniedPermission);
                        }
                    });
                }
            } else if (R.id.audio_btn == id) {
                Intent switchVoiceIntent = new Intent(getActivity(), SwitchVoiceActivity.class);
                startActivity(switchVoiceIntent);
                getActivity().overridePendingTransition(R.anim.tangsdk_push_bottom_in, 0);
            } else if (R.id.video_mode_camera_switch_btn == id) {
                VoipCallController.getInstance().switchCamera();
            } else if (R.id.video_group_mode_viewall_btn == id) {
                // The view-all button leaves group video for the member list and remembers that
                // through viewAllMode, so the video enter button can later return to video without
                // setting up speaking again.
                viewAllMode = true;
                switchCallMode(CallMode.AUDIO_GROUP);
            } else if (R.id.reply_msg_btn == id) {
                showReplyDialog();
            } else if (R.id.desk_share_enter_btn == id) {
                startDeskShareFlow();
            } else if (R.id.video_enter_btn == id) {
                startVideoFlow();
            }
        }
    }

    /**
     * 最小化到悬浮窗
     */
    public void minimizeToFloatingWindow() {
        if (ManufacturerUtils.isMeizu() || ManufacturerUtils.isXiaomiAboveLollipop()) {
            boolean hasPopPermission = AppOpsUtils.hasPopPermission(getActivity());
            if (hasPopPermission) {
                showFloatingWindow();
            } else {

                CommonAlertDialog popPermissionDialog = new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.CLASSIC);
                popPermissionDialog.setTitleRes(R.string.float_windows_no_permission_alert_title);
                popPermissionDialog.setContentText(getString(R.string.float_windows_no_permission_alert_content, getString(R.string.app_name), getString(R.string.app_name)));
                popPermissionDialog.hideLeftButton();

                popPermissionDialog.show();
            }


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, 2);
        } else {
            showFloatingWindow();
        }

    }

    /**
     * 切换扬声器
     */
    private void toggleSpeaker() {
        // Flips relative to the button's selected state, which setSpeakerState keeps in step with
        // the speaker.
        VoipCallController.getInstance().setSpeakerphone(!speakerButton.isSelected());
    }

    /**
     * 切换视频
     */
    private void toggleVideo() {
        // Without a network only a toast appears. On Wi-Fi the local video is toggled at once. On
        // other networks a confirm dialog warns first, and its continue path reaches
        // onVideoConfirmed.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
        } else {
            if (NetworkUtils.isWifiConnected(getActivity())) {
                if (videoButton.isSelected()) {
                    stopVideoCall();
                } else {
                    startVideoCall();
                }
            } else {
                DisplayUtil.showConfirmDialog(getString(R.string.tangsdk_prompt_text),
                        getString(R.string.tangsdk_not_wifi_prompt),
                        getString(R.string.tangsdk_continue_btn_text),
                        null,
                        getActivity(),

                        VideoConfirmListener.create(this),
                        VideoCancelListener.instance(),
                        true);
            }

        }
    }

    /**
     * The cancel button of the confirm dialogs: the dialog just closes.
     */
    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Group video is shown again: the remembered speaker is dropped (DropActiveSpeakerRunnable).
     */
    static void dropActiveSpeaker() {
        VoipCallController.getInstance().resumeVideo(false);
    }

    static void showToastText(String text) {
        ToastUtils.showToast(text);
    }

    /**
     * Takes the dialog arguments of a confirm click and performs the same toggle as the Wi-Fi
     * branch of toggleVideo.
     */
    void onVideoConfirmed(DialogInterface d, int i) {
        if (videoButton.isSelected()) {
            stopVideoCall();
        } else {
            startVideoCall();
        }
    }

    private void startDeskShareFlow() {
        // Same network gate as toggleVideo: no network gives a toast, Wi-Fi starts the desktop
        // viewer directly, and anything else asks first.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
        } else {
            if (NetworkUtils.isWifiConnected(getActivity())) {
                startDesktopShare();
            } else {
                DisplayUtil.showConfirmDialog(getString(R.string.tangsdk_prompt_text),
                        getString(R.string.tangsdk_not_wifi_prompt),
                        getString(R.string.tangsdk_continue_btn_text),
                        null,
                        getActivity(),
                        DeskShareConfirmListener.create(this),
                        DeskShareCancelListener.instance(),
                        true);
            }

        }
    }

    void onDeskShareConfirmed(DialogInterface d, int i) {
        startDesktopShare();
    }

    private void startVideoFlow() {
        //视频会议观看视频不设置 conf speak
        if (viewAllMode) {
            switchCallMode(CallMode.VIDEO_GROUP);
            viewAllMode = false;
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();

        } else {
            if (NetworkUtils.isWifiConnected(getActivity())) {
                // Conference speaking is enabled before the layout changes. Video enabled means a
                // group call, which switches to the pager; a one-to-one call goes through
                // startVideoP2p.
                VoipCallController.getInstance().enableConfSpeak();

                if (VoipCallController.getInstance().isVideoEnabled()) {
                    switchToVideoGroup();
                } else {
                    startVideoP2p();
                }

            } else {
                DisplayUtil.showConfirmDialog(getString(R.string.tangsdk_prompt_text),
                        getString(R.string.tangsdk_not_wifi_prompt),
                        getString(R.string.tangsdk_continue_btn_text),
                        null,
                        getActivity(),
                        VideoSwitchConfirmListener.create(this),
                        VideoSwitchCancelListener.instance(),
                        true);
            }

        }
    }

    /**
     * Continue path of the non-Wi-Fi dialog in startVideoFlow, with the same steps as its Wi-Fi
     * branch.
     */
    void onVideoSwitchConfirmed(DialogInterface d, int i) {
        VoipCallController.getInstance().enableConfSpeak();

        if (VoipCallController.getInstance().isVideoEnabled()) {
            switchToVideoGroup();
        } else {
            startVideoP2p();
        }
    }

    /**
     * 挂断电话
     */
    private void hangUp() {
        // The cover goes up first so that no further control can be pressed while the controller
        // ends the call.
        coverLayout.setVisibility(View.VISIBLE);
        VoipCallController.getInstance().endCall();
    }

    /**
     * The same cover step as hangUp, but it ends the call through the controller's hangUp rather
     * than endCall.
     */
    private void onNoAnswerTimeout() {
        coverLayout.setVisibility(View.VISIBLE);
        VoipCallController.getInstance().hangUp();
    }

    private void pickUp() {
        // The call is accepted before the layout changes. With video enabled the screen shows the
        // group member list, otherwise the single-peer voice layout.
        VoipCallController.getInstance().acceptCall();
        if (VoipCallController.getInstance().isVideoEnabled()) {
            switchCallMode(CallMode.AUDIO_GROUP);

        } else {
            switchCallMode(CallMode.AUDIO_P2P);
        }
    }

    /**
     * 启动点对点视频，并设置对端为发言方
     */
    private void startVideoP2p() {
        // With no speakers yet, the screen first switches to the one-to-one video layout. With
        // exactly one speaker, switchSpeaker is called for the local user. The peer is then always
        // passed to switchSpeaker, and getExtra places the surfaces that the controller then
        // requests.
        int count = VoipCallController.getInstance().countSpeakers();
        if (count == 0) {
            switchCallMode(CallMode.VIDEO_P2P);
        } else if (count == 1) {
            VoipCallController.getInstance().switchSpeaker(getSelfMember().mUserId);
        }

        VoipCallController.getInstance().switchSpeaker(getPeerMember().mUserId);
    }

    /**
     * 切换到视频会议
     */
    private void switchToVideoGroup() {
        if (getCallMode() != CallMode.VIDEO_GROUP) {
            switchCallMode(CallMode.VIDEO_GROUP);
        }
    }

    /**
     * 启动视频会议
     */
    private void startVideoCall() {
        // In view-all mode the camera check is skipped, because this path only shows video again.
        // Otherwise a missing camera permission stops here with a toast.
        if (!viewAllMode && !VoipCallController.getInstance().checkCameraPermission()) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_no_camera_permission_prompt), Toast.LENGTH_SHORT).show();
        } else {
            VoipCallController.getInstance().enableConfSpeak();

            String id = getSelfMember().mUserId;
            if (VoipCallController.getInstance().isVideoEnabled()) {
                setVideoState(true);
                // In group video with a pager, the local user's page is appended and opened. With
                // the local user plus two other members the map holds 3 views, so page 2 is shown.
                // Without a pager the layout switch builds one from scratch.
                if (getCallMode() == CallMode.VIDEO_GROUP && videoPagerAdapter != null) {
                    TangVideoView view = createVideoView(id);
                    videoViewMap.put(id, view);
                    videoPagerAdapter.addVideo(id, view);

                    // 添加视频页对应的指示器
                    addDotView(id, false);

                    videoPager.setCurrentItem(videoViewMap.size() - 1);
                    cameraSwitchButton.setVisibility(View.VISIBLE);

                    if (VoipCallController.getInstance().countSpeakers() >= 2) {
                        if (callMode == CallMode.VIDEO_GROUP && !DisplayUtil.isPromptShown(getActivity())) {
                            DisplayUtil.showPrompt(getActivity());
                        }
                    }
                } else {
                    switchCallMode(CallMode.VIDEO_GROUP);
                }
            } else {
                if (getCallMode() != CallMode.VIDEO_P2P) {
                    switchCallMode(CallMode.VIDEO_P2P);
                }
                // When nobody is speaking yet, the first other member in the video list is passed
                // to switchSpeaker, and the local user follows below. An empty peerMember means no
                // other member was found, and that call is skipped.
                if (VoipCallController.getInstance().countSpeakers() == 0) {
                    List<CallPeer> members = VoipCallController.getInstance().getVideoMembers();
                    // 设置对端为活动发言人
                    String peerMember = "";
                    if (members != null) {
                        for (CallPeer peer : members) {
                            if (peer == null) {
                                continue;
                            }
                            if (!peer.getMember().mUserId.equals(getSelfMember().mUserId)) {
                                peerMember = peer.getMember().mUserId;
                                break;
                            }
                        }
                    }
                    if (peerMember.length() > 0) {
                        VoipCallController.getInstance().switchSpeaker(peerMember);
                    }
                }

                VoipCallController.getInstance().switchSpeaker(id);
                setVideoState(true);
                cameraSwitchButton.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * 停止视频会议
     */
    private void stopVideoCall() {
        // In group mode the local user's page and dot are removed and the controller detaches
        // their view. When no page is left, conference speaking is disabled and view-all mode
        // ends. A missing pager returns before the buttons are reset.
        String id = getSelfMember().mUserId;
        if (callMode == CallMode.VIDEO_GROUP) {
            if (videoPagerAdapter == null) {
                return;
            }
            int position = videoPagerAdapter.getItemPosition(videoViewMap.get(id));
            if (position >= 0) {
                // 删除对应的指示器
                removeDotView(id);

                videoViewMap.remove(id);
                videoPagerAdapter.removeByUserId(id);
            }

            VoipCallController.getInstance().updateMemberViewById(id, true);

            if (videoViewMap.size() == 0) {
                VoipCallController.getInstance().disableConfSpeak();
                viewAllMode = false;
            }
        } else if (callMode == CallMode.VIDEO_P2P) {
            VoipCallController.getInstance().updateMemberViewById(id, true);
        }
        setVideoState(false);
        cameraSwitchButton.setVisibility(View.GONE);
    }

    @Override
    public Object getExtra(final String key) {
        boolean isSelf = key.equals(getSelfMember().mUserId);
        SurfaceView surface = null;
        if (VoipCallController.getInstance().isVideoEnabled()) {
            TangVideoView view = videoViewMap.get(key);
            surface = view.getSurfaceView();
            if (surface != null) {
                view.setVisibility(View.VISIBLE);
                surface.setVisibility(View.VISIBLE);
                if (key.equals(getSelfMember().mUserId)) {
                    view.getCoverView().setVisibility(View.INVISIBLE);
                }
            }
        } else {
            int count = VoipCallController.getInstance().countSpeakers();
            if (count == 0) {
                TangVideoView view = createMainVideoView(key);
                surface = view.getSurfaceView();
                if (!key.equals(getSelfMember().mUserId)) {
                    // A remote user's main view keeps its cover until setMemberState reports their
                    // first video. The local preview is shown at once, without cover or progress
                    // bar.
                    view.showCover();
                } else {
                    surface.setVisibility(View.VISIBLE);

                    view.getCoverView().setVisibility(View.INVISIBLE);
                    view.setProgressBarVisible(View.GONE);
                }
            } else if (count >= 1) {
                if (isSelf
                        && mainVideoIsFirst
                        && VoipCallController.getInstance().hasMemberView(getPeerMember().mUserId)) {
                    TangVideoView view = createPipVideoView(key);
                    surface = view.getSurfaceView();
                } else {
                    TangVideoView view = createMainVideoView(key);
                    surface = view.getSurfaceView();
                    if (!key.equals(getSelfMember().mUserId)) {
                        view.showCover();
                    } else {
                        surface.setVisibility(View.VISIBLE);

                        view.getCoverView().setVisibility(View.INVISIBLE);
                        view.setProgressBarVisible(View.GONE);
                    }
                }
            }
        }

        return surface;
    }

    @Override
    public void putExtra(final String key, final Object data) {
        SurfaceView surface = (SurfaceView) data;
        if (surface != null) {
            if (surface.getParent() instanceof TangVideoView) {
                TangVideoView view = (TangVideoView) surface.getParent();
                if (view != null) {
                    view.hideCover();
                    surface.setVisibility(View.INVISIBLE);
                    view.setVisibility(View.INVISIBLE);
                    if (VoipCallController.getInstance().isVideoEnabled()) {
                        if (surface.getParent() != null) {
                            ((ViewGroup) surface.getParent()).removeView(surface);
                        }
                    } else {
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);

                            // 自己退出的时候，大窗口切换到小窗口
                            // 对端退出的时候，大窗口不发生变化
                            if (!mainVideoIsFirst && key.equals(getSelfMember().mUserId)) {
                                DisplayMetrics dm = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mainVideoView.getLayoutParams();
                                params2.width = dm.widthPixels;
                                params2.height = (int) (dm.widthPixels / videoAspectRatio);
                                params2.rightMargin = 0;
                                params2.gravity = Gravity.CENTER;

                                p2pVideoContainer.removeAllViews();
                                p2pVideoContainer.addView(mainVideoView, params2);

                                mainVideoView.getSurfaceView().setZOrderOnTop(false);

                                mainVideoIsFirst = true;

                                String userId = mainVideoView.getBindUserID();
                                VoipCallController.getInstance().resetMemberView(userId, mainVideoView.getSurfaceView());
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    private void setFullScreen(final boolean flag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (flag) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            prefs.edit().putBoolean("fullScreen", true).commit();
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            prefs.edit().putBoolean("fullScreen", false).commit();
        }

    }

    public void applyOrientation(final int newOrientation) {
        // Outside desktop sharing the screen is always forced back to portrait and full screen is
        // turned off. While the desktop viewer shows, the requested orientation follows the
        // sensor, with full screen for both landscape orientations.
        if (!isDesktopShowing()) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setFullScreen(false);
            }
        } else {
            if (newOrientation != currentOrientation) {
                currentOrientation = newOrientation;
                getActivity().setRequestedOrientation(currentOrientation);
                if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    setFullScreen(true);
                } else {
                    setFullScreen(false);
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void toggleOrientationListener(final boolean flag) {
        if (orientationListener == null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(final int orientation) {
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        // Portrait switches at 60–120° and 240–300°, and landscape returns to
                        // portrait only at 320° and above or at 0–40°. The gaps between these
                        // ranges keep a tilted device from flipping back and forth. The unknown
                        // value -1 matches no range.
                        if (orientation >= 60 && orientation <= 120) {
                            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else if (orientation >= 240 && orientation <= 300) {
                            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }

                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        if (orientation >= 320 || (orientation >= 0 && orientation <= 40)) {
                            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (orientation >= 240 && orientation <= 300) {
                            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        if (orientation >= 320 || (orientation >= 0 && orientation <= 40)) {
                            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (orientation >= 60 && orientation <= 120) {
                            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                }
            };
        }

        if (flag) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the call screen is
     * resumed. The early return keeps a held lock from being replaced and leaked.
     */
    private void acquireWakeLock() {
        if (wakeLock != null) {
            return;
        }
        PowerManager powermanager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powermanager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CallFragment");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void release() {
        // Tears down everything that could outlive the view: the desktop viewer and orientation
        // listener, both countdown tasks and the no-answer runnable, then the Timer itself, and
        // the controller registration. Called from onDestroy and from the Ended state, so each
        // step tolerates running twice.
        stopDesktopShare();
        toggleOrientationListener(false);
        resetAutoHideTimer();
        stopWaitAnswerTimer();
        cancelNoAnswerPrompt();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        autoHideTask = null;
        waitAnswerTask = null;
        if (registeredCallback) {
            VoipCallController.getInstance().setViewListener(null);
            registeredCallback = false;
        }
        stopWaitingAnimation();
    }

    /**
     * 显示回复消息列表对话框
     */
    private void showReplyDialog() {
        // Builds the choice list from the callback's member names with the cancel label appended
        // as the last entry. onReplyChosen relies on that last position. A null name list shows no
        // dialog.
        if (getCallAction() != null) {
            List<String> messages = new ArrayList<>();

            ArrayList<String> list = getCallAction().getMemberNames();
            if (list != null) {
                messages.addAll(list);
                messages.add(getString(R.string.tangsdk_cancel_btn_title));

                if (messages.isEmpty()) {
                    Log.e("CallFragment", "messages is null");
                } else {
                    DisplayUtil.showListDialog(null,
                            messages,
                            getActivity(),
                            ListChoiceListener.create(this, (ArrayList) messages));
                }
            }
        }
    }

    void onReplyChosen(List<String> messages, Dialog dialog, int which) {
        // The last index is the appended cancel entry: with two names, which == 2 only closes the
        // dialog. Any other index is reported to the callback through onCountChanged and ends the
        // call.
        if (which == messages.size() - 1) {
            dialog.dismiss();
        } else {
            if (getCallAction() != null) {
                getCallAction().onCountChanged(which);
                hangUp();

                dialog.dismiss();
            }
        }
    }

    private void startWaitingAnimation() {
        waitingIcon.setVisibility(View.VISIBLE);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        waitingIcon.startAnimation(loadingAnimation);
    }

    private void stopWaitingAnimation() {
        waitingIcon.setVisibility(View.INVISIBLE);
        waitingIcon.clearAnimation();
    }

    /**
     * 根据当前通话状态刷新UI
     */
    private void initCallState() {

        this.mVoipType = (VoipType) getArguments().getSerializable("extra_voip_type");

        timer = new Timer();

        VoipMeetingMember selfMember = VoipCallController.getInstance().getSelfMember();

        if (selfMember != null) {
            // 发起会话或呼叫
            updateCallUi();

            // A caller sees the voice layout at once. A recipient sees the answer screen only
            // while the call is still in its Init state, for example when the screen opens before
            // answering, and the voice layout once it has connected.
            if (selfMember.getRole() == CallRole.Originator) {
                switchCallMode(VoipCallController.getInstance().isVideoEnabled() ? CallMode.AUDIO_GROUP : CallMode.AUDIO_P2P);
            } else if (selfMember.getRole() == CallRole.Recipient) {
                if (VoipCallController.getInstance().getCallState() == CallState.CallState_Init) {
                    switchCallMode(CallMode.RECEIVE_CALL);
                } else {
                    if (VoipCallController.getInstance().isVideoEnabled()) {
                        switchCallMode(CallMode.AUDIO_GROUP);
                    } else {
                        switchCallMode(CallMode.AUDIO_P2P);
                    }
                }
            }

            // Reopening the screen while video is already running restores it: group video with an
            // active speaker goes straight to the pager, and one-to-one video goes back to its
            // video layout and calls resumeVideo(true). Otherwise the group shows its member list.
            if (VoipCallController.getInstance().isVideoEnabled()) {
                // 初始由语音会议切换为视频会议
                if (VoipCallController.getInstance().hasActiveSpeaker()) {
                    switchCallMode(CallMode.VIDEO_GROUP);
                    if (videoPager != null) {
                        // Group video drops the remembered speaker 100 ms after the pager is set
                        // up, while P2P switches back to it.
                        videoPager.postDelayed(DropActiveSpeakerRunnable.instance(), 100);
                    }
                } else {
                    audioAdapter = new MeetingMemberAdapter(getActivity(), VoipCallController.getInstance().getMemberList());
                    audioUserList.setAdapter(audioAdapter);
                }
            } else {
                // 初始由语音对话切换为视频对话
                if (VoipCallController.getInstance().hasActiveSpeaker()) {
                    switchCallMode(CallMode.VIDEO_P2P);
                    VoipCallController.getInstance().resumeVideo(true);
                }
            }

            // Posted 10 ms later on mHandler, so the member lookup and the refresh in
            // onCallConnected run after the layout above has been applied.
            mHandler.postDelayed(InvitePeerRunnable.create(this), 10);

            // init db
            new LoadDbTask().execute();

        }

    }

    void inviteCurrentPeer() {
        // A group call sends its group to the callback and a one-to-one call asks for the peer's
        // info. Either way onCallConnected then refreshes the member views on the UI thread.
        if (getCallAction() != null) {
            if (VoipCallController.getInstance().isVideoEnabled()) {
                if (getMeetingGroup() != null) {
                    getCallAction().onGroupUpdated(getMeetingGroup());
                }
            } else {
                if (getPeerMember() != null) {
                    getCallAction().requestMemberInfo(getPeerMember().mUserId, getPeerMember().mDomainId);
                }
            }

            onCallConnected();
        }
    }

    @Override
    public void onCallConnected() {
        if (isAdded()) {
            getActivity().runOnUiThread(UserListUpdatedRunnable.create(this));
        }
    }

    /**
     * Refreshes the member list, and when the call has turned into a group call it moves the
     * screen along: voice becomes the group list, and one-to-one video becomes group video. In a
     * one-to-one call it updates the peer's audio icon afterwards.
     */
    void onUserListUpdated() {
        Log.d("CallFragment", "CallFragment::onUserListUpdated");

        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }

        boolean videoEnabled = VoipCallController.getInstance().isVideoEnabled();
        if (videoEnabled) {
            // 由p2p切换为视频
            if (audioAdapter == null) {
                audioAdapter = new MeetingMemberAdapter(getActivity(), VoipCallController.getInstance().getMemberList());
                audioUserList.setAdapter(audioAdapter);
            }
            if (callMode == CallMode.AUDIO_P2P) {
                switchCallMode(CallMode.AUDIO_GROUP);
            } else if (callMode == CallMode.VIDEO_P2P) {
                // Before group video takes over, both one-to-one views are detached from their
                // users in the controller and removed, so their surfaces are free for the group
                // pages.
                String userId = "";
                if (pipVideoView != null) {
                    userId = pipVideoView.getBindUserID();
                    VoipCallController.getInstance().updateMemberViewById(userId, false);

                    pipVideoView.setVisibility(View.GONE);

                    if (pipVideoView.getParent() != null) {
                        ((ViewGroup) pipVideoView.getParent()).removeView(pipVideoView);
                    }
                }
                if (mainVideoView != null) {
                    userId = mainVideoView.getBindUserID();
                    VoipCallController.getInstance().updateMemberViewById(userId, false);

                    mainVideoView.setVisibility(View.GONE);

                    if (mainVideoView.getParent() != null) {
                        ((ViewGroup) mainVideoView.getParent()).removeView(mainVideoView);
                    }
                }
                switchCallMode(CallMode.VIDEO_GROUP);
            }
        }

        updateCallUi();
        if (!videoEnabled) {
            CallPeer peer = VoipCallController.getInstance().upsertMember(getPeerMember().mUserId, getPeerMember().mDomainId);
            if (peer == null) {
                Log.e("CallFragment", "mPeer data is null");
            } else {
                updateAudioStateIcon(peer.getNumberType(), peer.isMuted());
            }
        }
    }

    @Override
    public void showInfo(final String info) {
        if (isAdded()) {
            getActivity().runOnUiThread(ShowToastTextRunnable.create(info));
        }
    }

    /**
     * Once connected, the controls mirror the local user: mute is disabled for a TEL number and
     * enabled for VOIP, and the speaker button follows the controller. Before the call connects
     * the control row and the invite button are hidden, and in any other state the controls are
     * disabled.
     */
    private void updateCallUi() {
        CallState status = VoipCallController.getInstance().getCallState();
        if (status == CallState.CallState_Calling) {
            CallPeer peer = VoipCallController.getInstance().upsertMember(getSelfMember().mUserId, getSelfMember().mDomainId);
            setMuteState(peer.isMuted());
            if (peer.getNumberType() == NumberType.TEL) {
                setMuteEnabled(false);
            } else if (peer.getNumberType() == NumberType.VOIP) {
                setMuteEnabled(true);
            }
            setAudioEnabled(true);
            inviteButton.setEnabled(true);


            setSpeakerState(VoipCallController.getInstance().isSpeakerphoneOn2());
        } else if (status == CallState.CallState_Idle || status == CallState.CallState_Init || status == CallState.CallState_StartCall
                || status == CallState.CallState_Waiting) {
            controlLayout.setVisibility(View.GONE);
            inviteButton.setVisibility(View.INVISIBLE);
        } else {
            setControlsEnabled(false);
        }
    }

    @Override
    public void setMuted(final boolean muted) {
        setSpeakerState(muted);
    }

    @Override
    public void showWarning(final String msg) {
        if (callMode == CallMode.VIDEO_GROUP && VoipCallController.getInstance().isVideoEnabled()) {
            Log.d("CallFragment", "CallFragment::onIsSpeakingChanged");

            if (TextUtils.isEmpty(msg)) {
                speakingLayout.setVisibility(View.GONE);
            } else {
                speakingLayout.setVisibility(View.VISIBLE);
                speakingNameText.setText(msg);
            }
        } else {
            speakingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDuration(final long duration) {
        formatDuration(duration);
    }

    private void updateAudioStateIcon(final NumberType numberType, final boolean mute) {
        // Mute takes priority, so a muted TEL or VOIP member shows the mute icon. NONE hides the
        // icon, and a type outside these checks leaves the icon unchanged.
        if (mute) {
            audioStateIcon.setVisibility(View.VISIBLE);
            audioStateIcon.setImageResource(R.mipmap.tangsdk_mute_state_icon);
        } else if (numberType == NumberType.TEL) {
            audioStateIcon.setVisibility(View.VISIBLE);
            audioStateIcon.setImageResource(R.mipmap.tangsdk_tel_normal_icon);
        } else if (numberType == NumberType.VOIP) {
            audioStateIcon.setVisibility(View.VISIBLE);
            audioStateIcon.setImageResource(R.mipmap.tangsdk_voip_normal_icon);
        } else if (numberType == NumberType.NONE) {
            audioStateIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setSpeakerState(final boolean enable) {
        // The null check allows a call before bindViews has run.
        if (speakerButton != null) {
            int resId;
            if (enable) {
                resId = R.mipmap.tangsdk_hand_free_pressed;
            } else {
                resId = R.mipmap.tangsdk_hand_free_normal;
            }

            speakerButton.setImageResource(resId);
            speakerButton.setSelected(enable);
        }
    }

    private void setMuteState(final boolean enable) {
        int resId;
        if (enable) {
            resId = R.mipmap.tangsdk_mute_button_pressed;
        } else {
            resId = R.mipmap.tangsdk_mute_button_normal;
        }

        muteButton.setImageResource(resId);
        muteButton.setSelected(enable);
    }

    private void setVideoState(final boolean enable) {
        int resId;
        if (enable) {
            resId = R.mipmap.tangsdk_btn_video_switch_pressed;
        } else {
            resId = R.mipmap.tangsdk_btn_video_switch_normal;
        }

        videoButton.setImageResource(resId);
        videoButton.setSelected(enable);
    }

    private void setVideoButtonEnabled(final boolean enable) {
        // Disabling shows the dedicated disabled image. Enabling restores the pressed or normal
        // image from the selected state, so the on/off state survives a disable.
        if (enable) {
            if (videoButton.isSelected()) {
                videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_pressed);
            } else {
                videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_normal);
            }
        } else {
            videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_disabled);
        }
        videoButton.setEnabled(enable);
    }

    private void setSpeakerEnabled(final boolean enable) {
        if (enable) {
            if (speakerButton.isSelected()) {
                speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_pressed);
            } else {
                speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_normal);
            }
        } else {
            speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_disabled);
        }
        speakerButton.setEnabled(enable);
    }

    private void setMuteEnabled(final boolean enable) {
        if (enable) {
            if (muteButton.isSelected()) {
                muteButton.setImageResource(R.mipmap.tangsdk_mute_button_pressed);
            } else {
                muteButton.setImageResource(R.mipmap.tangsdk_mute_button_normal);
            }
        } else {
            muteButton.setImageResource(R.mipmap.tangsdk_mute_button_diabled);
        }
        muteButton.setEnabled(enable);
    }

    private void setAudioEnabled(final boolean enable) {
        audioButton.setEnabled(enable);
    }

    @Override
    public void showTip(final String id) {
        int count = VoipCallController.getInstance().countSpeakers();
        if (count >= 1 && callMode == CallMode.VIDEO_GROUP && !DisplayUtil.isPromptShown(getActivity())) {
            DisplayUtil.showPrompt(getActivity());
        }

        if (VoipCallController.getInstance().isVideoEnabled()) {
            if (id.equals(getSelfMember().mUserId)) {
                if (videoPagerAdapter != null) {
                    TangVideoView view = createVideoView(id);
                    videoViewMap.put(id, view);
                    videoPagerAdapter.addVideo(id, view);

                    // 添加视频页对应的指示器
                    addDotView(id, false);
                    // 自动选中第一个指示器
                    dotViews.get(0).setImageResource(R.mipmap.tangsdk_dot_selected);

                    int index = videoPager.getCurrentItem();
                    VoipCallController.getInstance().switchSpeaker(videoViews.get(index).getBindUserID());
                }

                return;
            } else if (videoPagerAdapter != null) {
                TangVideoView view = createVideoView(id);
                videoViewMap.put(id, view);
                videoPagerAdapter.addVideo(id, view);

                // 添加视频页对应的指示器
                addDotView(id, false);
            }
        }

        updateControlsVisibility();
    }

    private void updateControlsVisibility() {
        // The video enter button appears only in a voice layout when some other member has video,
        // and its label depends on view-all mode. The desktop-share button follows the
        // controller's sharing flag, and their shared row is hidden when neither shows.
        boolean showVideoBtnFlag = false;

        List<CallPeer> list = VoipCallController.getInstance().getVideoMembers();
        boolean containOtherMembers = false;
        if (list != null) {
            for (CallPeer peer : list) {
                if (peer == null) {
                    continue;
                }
                if (!peer.getMember().mUserId.equals(getSelfMember().mUserId)) {
                    containOtherMembers = true;
                    break;
                }
            }
        }
        if ((callMode == CallMode.AUDIO_P2P || callMode == CallMode.AUDIO_GROUP) && containOtherMembers) {
            showVideoBtnFlag = true;
        }

        boolean showDeskBtnFlag = VoipCallController.getInstance().isDesktopSharing();

        enterArea.setVisibility((!showVideoBtnFlag && !showDeskBtnFlag) ? View.GONE : View.VISIBLE);

        if (showVideoBtnFlag) {
            videoEnterArea.setVisibility(View.VISIBLE);
            if (viewAllMode) {
                videoEnterText.setText(getString(R.string.tangsdk_view_video_text));
            } else {
                videoEnterText.setText(getString(R.string.tangsdk_receive_video_text));
            }
        } else {
            videoEnterArea.setVisibility(View.GONE);
        }

        if (showDeskBtnFlag) {
            deskShareEnterArea.setVisibility(View.VISIBLE);
            deskShareEnterButton.setVisibility(View.VISIBLE);
        } else {
            deskShareEnterArea.setVisibility(View.GONE);
            deskShareEnterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTipOnLeft(final String id) {
        if (VoipCallController.getInstance().isVideoEnabled()) {
            if (videoPagerAdapter != null && videoPager != null) {
                int position = videoPagerAdapter.getItemPosition(videoViewMap.get(id));
                if (position >= 0) {
                    // 删除对应的指示器
                    removeDotView(id);

                    videoViewMap.remove(id);
                    videoPagerAdapter.removeByUserId(id);
                }

                if (videoViewMap.size() == 0) {
                    VoipCallController.getInstance().disableConfSpeak();
                }
            }
        }

        updateControlsVisibility();
    }

    @Override
    public void onCallEnded() {
        resetAutoHideTimer();
        if (VoipCallController.getInstance().isVideoEnabled()) {
            switchCallMode(CallMode.AUDIO_GROUP);
            if (videoPager != null) {
                if (videoPager.getParent() != null) {
                    videoPager.setVisibility(View.GONE);
                    ((ViewGroup) videoPager.getParent()).removeView(videoPager);
                }
                videoPager = null;
            }

            if (videoPagerAdapter != null) {
                videoPagerAdapter.clear();
                videoPagerAdapter = null;
            }
            if (videoViews != null) {
                videoViews.clear();
            }
            if (videoViewMap != null) {
                videoViewMap.clear();
            }
            dotViews.clear();
            dotsContainer.removeAllViews();
        } else {
            switchCallMode(CallMode.AUDIO_P2P);
        }

        if (controlsHidden) {
            showControls();
        }
    }

    @Override
    public void onDesktopShared() {
        updateControlsVisibility();
    }

    @Override
    public void onCallFailed() {
        stopDesktopShare();
        updateControlsVisibility();

    }

    @Override
    public void onCallStarted() {
        if (desktopShareView != null) {
            desktopShareView.onShown();
        }
    }

    @Override
    public void onDesktopViewerStopped() {
        stopDesktopShare();
        updateControlsVisibility();
    }

    private boolean isDesktopShowing() {
        // Used by applyOrientation to decide whether the sensor may rotate the screen.
        return desktopShareView != null && desktopShareView.isVisible();

    }

    @Override
    public void setMemberState(final String id, final String domain) {
        if (VoipCallController.getInstance().isVideoEnabled()) {
            if (videoViewMap.size() > 0) {
                TangVideoView view = videoViewMap.get(id);
                if (view != null) {
                    view.hideCover();

                    updateUsernameText(id, domain);

                    setUsernameVisible(true);

                }
            }
        } else {
            if (mainVideoView != null) {
                mainVideoView.hideCover();
            }
        }
    }

    @Override
    public void onCallFailedUi() {
        networkPoorLayout.setVisibility(View.VISIBLE);
        networkPoorLayout.postDelayed(HideNetworkPoorRunnable.create(this), 3000);
    }

    void hideNetworkPoor() {
        networkPoorLayout.setVisibility(View.GONE);
    }

    @Override
    public void setVideoEnabled(final boolean enabled) {
        if (enabled) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_switch_to_phone_call_success), Toast.LENGTH_SHORT).show();
        } else {
            VoipCallController.getInstance().switchToPhone();
            Toast.makeText(getActivity(), getString(R.string.tangsdk_switch_to_phone_call_failed), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void handleEvent(final PhoneState event) {
        if (event == PhoneState.PhoneState_Disconnect) {
            hangUp();
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        if (dotViews != null) {
            int i = 0;
            int size = dotViews.size();
            for (; i < size; i++) {
                if (i == position) {
                    (dotViews.get(i)).setImageResource(R.mipmap.tangsdk_dot_selected);
                } else {
                    (dotViews.get(i)).setImageResource(R.mipmap.tangsdk_dot_unselect);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int i) {
        setUsernameVisible(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 点对点视频中的小窗口不处理触摸
        if (callMode == CallMode.VIDEO_P2P && mainVideoIsFirst && pipVideoView != null && (v.hashCode() == pipVideoView.hashCode())) {
            return false;
        }

        resetAutoHideTimer();
        // A tap counts only inside a band from 85 dp to 385 dp from the top of the touched view,
        // so touches near the bars do not toggle them. At a density of 3 the band runs from 255 px
        // to 1155 px.
        int topHiddenY = (int) DisplayUtil.dpToPx(getActivity(), 85);
        int bottomHiddenY = (int) DisplayUtil.dpToPx(getActivity(), 385);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchMoveY = event.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchMoveY = touchDownY;
                break;

            case MotionEvent.ACTION_UP:
                // 小于阈值认为是一次点击事件
                if (Math.abs(touchMoveY-touchDownY) < 20.0f && touchDownY > topHiddenY && touchDownY < bottomHiddenY) {
                    if (controlsHidden) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
                break;
        }
        // Returning true consumes the touch in group mode. In one-to-one mode false lets the
        // view's click listener, the swap handler, still receive the tap.
        return VoipCallController.getInstance().isVideoEnabled();
    }

    private CallMode getCallMode() {
        return callMode;
    }

    private void switchCallMode(final CallMode mode) {
        // The mode is stored before the layout code runs, because the layout code,
        // shouldShowVideoButton and updateControlsVisibility all read it.
        callMode = mode;
        switch (mode) {
            case AUDIO_P2P:
                setupAudioP2pLayout();
                break;
            case AUDIO_GROUP:
                setupAudioGroupLayout();
                break;
            case VIDEO_P2P:
                setupVideoP2pLayout();
                break;
            case VIDEO_GROUP:
                setupVideoGroupLayout();
                break;
            case RECEIVE_CALL:
                setupReceiveCallLayout();
                break;
            default:
                break;
        }

        // Called for its side effects too: it updates the video button and, on the first video
        // layout, turns on the speaker. The returned value sets the camera-switch button,
        // overriding what the layout method set.
        boolean showCameraSwitchButton = shouldShowVideoButton();
        cameraSwitchButton.setVisibility(showCameraSwitchButton ? View.VISIBLE : View.GONE);

        updateControlsVisibility();
    }

    /**
     * Voice layout for one peer. It starts the waiting spinner and refreshes the status text from
     * the current call state. The peer-specific parts are set only when the controller has a peer.
     */
    private void setupAudioP2pLayout() {
        minimizeButton.setVisibility(View.VISIBLE);
        cameraSwitchButton.setVisibility(View.GONE);
        viewAllButton.setVisibility(View.GONE);
        p2pVideoContainer.setVisibility(View.GONE);

        startWaitingAnimation();
        updateCallState(VoipCallController.getInstance().getCallState());

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserList.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.VISIBLE);

        VoipMeetingMember peer = VoipCallController.getInstance().getPeerMember();

        if (peer != null) {
            userNameText.setText(peer.mShowName);
            replyMsgArea.setVisibility(View.GONE);
            pickupLayout.setVisibility(View.GONE);
            updateHangupButton(true);
            groupVideoContainer.setVisibility(View.GONE);
            dotsContainer.setVisibility(View.GONE);
            speakingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Voice layout for a group: the member list replaces the single-user block, and the video and
     * waiting views are hidden.
     */
    private void setupAudioGroupLayout() {
        minimizeButton.setVisibility(View.VISIBLE);
        cameraSwitchButton.setVisibility(View.GONE);
        viewAllButton.setVisibility(View.GONE);

        updateCallState(VoipCallController.getInstance().getCallState());

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserList.setVisibility(View.VISIBLE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupLayout.setVisibility(View.GONE);
        updateHangupButton(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingIcon.setVisibility(View.INVISIBLE);
        groupVideoContainer.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
    }

    /**
     * One-to-one video layout: only the one-to-one container stays visible. The video views
     * themselves come later, through getExtra.
     */
    private void setupVideoP2pLayout() {
        minimizeButton.setVisibility(View.VISIBLE);
        p2pVideoContainer.setVisibility(View.VISIBLE);
        viewAllButton.setVisibility(View.GONE);

        updateCallState(VoipCallController.getInstance().getCallState());

        audioContentLayout.setVisibility(View.GONE);
        audioUserList.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupLayout.setVisibility(View.GONE);
        updateHangupButton(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingIcon.setVisibility(View.INVISIBLE);
        groupVideoContainer.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);

    }

    /**
     * Group video layout. The pager is built here unless the user is coming back from view-all,
     * when the pager built before is still there. The auto-hide countdown starts so the bars fade
     * off the video.
     */
    private void setupVideoGroupLayout() {
        minimizeButton.setVisibility(View.VISIBLE);
        viewAllButton.setVisibility(View.VISIBLE);

        updateCallState(VoipCallController.getInstance().getCallState());

        audioContentLayout.setVisibility(View.GONE);
        audioUserList.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupLayout.setVisibility(View.GONE);
        updateHangupButton(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingIcon.setVisibility(View.INVISIBLE);
        groupVideoContainer.setVisibility(View.VISIBLE);
        p2pVideoContainer.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.VISIBLE);

        if (!viewAllMode) {
            setupVideoGroupPager();
        }

        startAutoHideTimer();
    }

    /**
     * Incoming call screen: the answer and reject buttons, the quick-reply entry and the spinner.
     * The minimize and invite buttons are hidden, since the call is not accepted yet.
     */
    private void setupReceiveCallLayout() {
        minimizeButton.setVisibility(View.GONE);
        cameraSwitchButton.setVisibility(View.GONE);
        viewAllButton.setVisibility(View.GONE);

        updateCallState(VoipCallController.getInstance().getCallState());
        inviteButton.setVisibility(View.GONE);

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserList.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.VISIBLE);
        pickupLayout.setVisibility(View.VISIBLE);
        updateHangupButton(false);
        audioStateIcon.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.VISIBLE);
        waitingIcon.setVisibility(View.VISIBLE);
        groupVideoContainer.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);

        startWaitingAnimation();
    }

    /**
     * The label reads cancel while the local user's outgoing call is still in its Init state, hang
     * up for any other outgoing state, and reject on the incoming screen.
     */
    private void updateHangupButton(final boolean outCall) {
        hangupLayout.setVisibility(View.VISIBLE);
        if (outCall) {
            if (CallState.CallState_Init == VoipCallController.getInstance().getCallState() && CallRole.Originator == getSelfMember().getRole()) {
                hangupText.setText(R.string.cancel);
            } else {
                hangupText.setText(R.string.hand_up);
            }
        } else {
            hangupText.setText(R.string.reject);
        }
    }

    /**
     * The viewer is reused only while it reports loaded, otherwise a new one is made. The screen
     * is first set to portrait before the sensor listener starts, so rotation always begins from a
     * known state.
     */
    private void startDesktopShare() {
        if (desktopViewRootLayout != null) {
            desktopViewRootLayout.setVisibility(View.VISIBLE);
            if (desktopShareView == null || !desktopShareView.isLoaded()) {
                desktopShareView = new DesktopViewer();
            }
            desktopShareView.attach(this, desktopViewRootLayout, true);
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            toggleOrientationListener(true);
        }
    }

    /**
     * Reverses startDesktopShare. The viewer is dropped, so isDesktopShowing turns false and the
     * forced portrait below takes effect.
     */
    private void stopDesktopShare() {
        if (desktopShareView != null) {
            desktopShareView.hide(false);
            desktopShareView = null;
            toggleOrientationListener(false);
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            desktopViewRootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallStateChanged(final CallState callState) {
        if (isAdded()) {
            getActivity().runOnUiThread(CallModelRunnable.create(this, callState));
        }
    }

    void dispatchCallState(CallState callState) {
        updateCallState(callState);
    }

    /**
     * 根据会话状态更新UI
     *
     * @param callState
     */
    private void updateCallState(final CallState callState) {
        // Returns early before the views are bound or when the controller has no local user.
        if (chatStatusText == null || getSelfMember() == null) {
            return;
        }

        CallRole role = getSelfMember().getRole();
        boolean videoEnabled = VoipCallController.getInstance().isVideoEnabled();
        Log.i("CallFragment", "callState->" + callState.name());
        switch (callState) {
            case CallState_Init:
                //初始化开始计时
                if (CallRole.Originator.equals(getSelfMember().getRole())) {
                    waitAnswerCountdown = 60 - noAnswerPromptDelay;
                } else {
                    waitAnswerCountdown = 60;
                }
                this.stopWaitAnswerTimer();
                startWaitAnswerTimer();
                if (videoEnabled) {
                    if (CallRole.Originator == role) {
                        this.showStatusMessage(R.string.tangsdk_connecting_msg);
                    } else {
                        if (VoipType.VIDEO.equals(this.mVoipType)) {
                            showPreCallTip(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            showPreCallTip(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                } else {

                    if (CallRole.Originator == role) {
                        showPreCallTip(R.string.voip_tip_wait_peer_accept);
                    } else {
                        if (VoipType.VIDEO.equals(this.mVoipType)) {
                            showPreCallTip(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            showPreCallTip(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                }
                LogUtil.e("qsy", "qsy voip init call time -> " + System.currentTimeMillis());
                break;
            case CallState_StartCall:
                this.showStatusMessage(R.string.tangsdk_connecting_msg);
                break;
            case CallState_Waiting:
                if (CallRole.Originator == role) {
                    this.showStatusMessage(R.string.tangsdk_waitting_peer_answer);
                }
                break;
            case CallState_Calling:
                cancelNoAnswerPrompt();
                this.stopWaitAnswerTimer();
                // Set by startP2pCall or startGroupCall. The controls are then enabled one second
                // later through onCallResumed, which also starts local video for a video call, and
                // the flag is cleared so a later reconnect enables them at once.
                if (delayedConnectPending) {
                    mHandler.postDelayed(CallResumedRunnable.create(this), 1000);
                } else {
                    setControlsEnabled(true);
                }
                delayedConnectPending = false;
                this.stopWaitingAnimation();
                reconnecting = false;
                reconnectAttempts = 0;

                // 关闭选择通话方式界面
                if (CallRole.Originator == role) {
                    VoipSelectModeFragment.sendFinishBroadcast();
                }
                LogUtil.e("qsy", "qsy voip connect success time -> " + System.currentTimeMillis());
                break;
            case CallState_Disconnected:
                // The first disconnect shows a toast and retries in 5 s. The retry counts toward
                // reconnectAttempts, and the controller reports ReConnecting to set the
                // reconnecting flag.
                setControlsEnabled(false);
                if (!reconnecting) {
                    Toast.makeText(getActivity(), getString(R.string.tangsdk_chat_audio_reconnect_msg), Toast.LENGTH_SHORT).show();

                    mHandler.postDelayed(RetryCallRunnable.create(this), 5000);
                } else {
                    // Each further disconnect while reconnecting retries in 5 s until six retries
                    // in total have run. With attempts 1 to 5 it retries again, and once attempts
                    // reaches 6 the next disconnect ends the call and resets both fields.
                    if (reconnectAttempts < 6) {
                        mHandler.postDelayed(RetryCallOnErrorRunnable.create(this), 5000);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.tangsdk_reconnect_failed), Toast.LENGTH_SHORT).show();
                        hangUp();
                        reconnecting = false;
                        reconnectAttempts = 0;
                    }
                }
                break;
            case CallState_ReConnecting:
                setControlsEnabled(false);
                reconnecting = true;
                break;
            case CallState_Ended:
                // The controls are disabled and covered, the ending message is shown, and the
                // fragment tears itself down before finishing the activity.
                setControlsEnabled(false);
                coverLayout.setVisibility(View.VISIBLE);
                showStatusMessage(R.string.tangsdk_call_will_soon_end);
                release();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs one second after the first connect. A call started as video turns on the local camera
     * once the controls are live.
     */
    void onCallResumed() {
        setControlsEnabled(true);
        if (VoipType.VIDEO.equals(this.mVoipType)) {
            startVideoCall();
        }
    }

    /**
     * Both retry paths do the same: ask the controller to reconnect and count the attempt that
     * updateCallState compares against 6.
     */
    void retryCall() {
        VoipCallController.getInstance().reconnectConf();
        reconnectAttempts += 1;
    }

    void retryCallOnError() {
        VoipCallController.getInstance().reconnectConf();
        reconnectAttempts += 1;
    }

    @SuppressWarnings("deprecation")
    private void setControlsEnabled(final boolean enabled) {
        if (enabled) {
            controlLayout.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);

            updateHangupButton(true);
        }

        inviteButton.setEnabled(enabled);
        setSpeakerEnabled(enabled);
        setMuteEnabled(enabled);
        setVideoButtonEnabled(enabled);
        setAudioEnabled(enabled);

        speakerDescText.setAlpha(enabled ? 1.0f : 0.35f);
        muteDescText.setAlpha(enabled ? 1.0f : 0.35f);
        videoDescText.setAlpha(enabled ? 1.0f : 0.35f);
        audioDescText.setAlpha(enabled ? 1.0f : 0.35f);
    }

    private boolean shouldShowVideoButton() {
        // True only in a video layout when the local user is among the video members, the
        // controller reports an active speaker flag, or the local user's page is the current group
        // page. The first time a video layout runs with no wired headset, the speaker is turned on
        // and pendingSpeakerOn is cleared.
        boolean showVideoBtnFlag = false;

        if (callMode == CallMode.VIDEO_P2P || callMode == CallMode.VIDEO_GROUP) {
            if (pendingSpeakerOn) {
                if (!speakerButton.isSelected() && !isWiredHeadsetOn()) {
                    toggleSpeaker();
                    pendingSpeakerOn = false;
                }
            }

            List<CallPeer> list = VoipCallController.getInstance().getVideoMembers();
            boolean containSelf = false;
            if (list != null) {
                for (CallPeer peer : list) {
                    if (peer == null) {
                        continue;
                    }
                    if (peer.getMember().mUserId.equals(getSelfMember().mUserId)) {
                        containSelf = true;
                        break;
                    }
                }
            }

            boolean selfIsFocusView = false;
            if (callMode == CallMode.VIDEO_GROUP && videoPager != null) {
                int page = videoPager.getCurrentItem();

                TangVideoView focus = null;
                if (page >= 0 && page < videoViews.size()) {
                    focus = videoViews.get(page);
                }
                if (focus != null) {
                    selfIsFocusView = focus.getBindUserID().equals(getSelfMember().mUserId);
                }
            }
            if (containSelf || VoipCallController.getInstance().getActiveSpeakerFlag() || selfIsFocusView) {
                showVideoBtnFlag = true;
            }
        }

        // Only a connected call gets a usable video button that reflects the result; in any other
        // state the button is disabled.
        CallState status = VoipCallController.getInstance().getCallState();
        if (status == CallState.CallState_Calling) {
            setVideoState(showVideoBtnFlag);
        } else {
            setVideoButtonEnabled(false);
        }

        return showVideoBtnFlag;
    }

    private boolean isWiredHeadsetOn() {
        // Treats a detached fragment as having no headset.
        return getActivity() == null ? false : ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    private void initFadeAnimations() {
        // Both animations last 300 ms and keep their final alpha. Their end callbacks set the real
        // visibility of the bars, and a finished fade-in in a video mode starts the auto-hide
        // countdown again.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                topBar.setVisibility(View.VISIBLE);
                bottomArea.setVisibility(View.VISIBLE);

                if (callMode == CallMode.VIDEO_P2P || callMode == CallMode.VIDEO_GROUP) {
                    startAutoHideTimer();
                }
            }
        });

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                topBar.setVisibility(View.GONE);
                bottomArea.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showControls() {
        // The same animation runs on both bars, so they fade together. The flag changes at once,
        // not when the fade ends.
        bottomArea.startAnimation(fadeInAnimation);
        topBar.startAnimation(fadeInAnimation);

        controlsHidden = false;
    }

    private void hideControls() {
        bottomArea.startAnimation(fadeOutAnimation);
        topBar.startAnimation(fadeOutAnimation);

        controlsHidden = true;
    }

    private void formatDuration(final long duration) {
        // The duration is taken as seconds. 3725 gives 1 hour, 2 minutes and 5 seconds, shown as
        // "1:02:05", and 65 gives "01:05", with no hour part under one hour.
        long hours = duration / 3600;
        long minutes = (duration % 3600) / 60;
        long seconds = (duration % 3600) % 60;
        showStatusText((hours > 0 ? hours + ":" : "") + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    // 启动自动隐藏窗口定时
    private void startAutoHideTimer() {
        // A fresh TimerTask is needed each time, because a cancelled task cannot be scheduled
        // again. It ticks at once and then every second, and the tick posts message 1 to mHandler.
        // Nothing is scheduled when the timer is null, before initCallState or after release.
        autoHideTask = new TimerTask() {

            @Override
            public void run() {
                Message message = mHandler.obtainMessage(1);
                mHandler.sendMessage(message);
            }
        };
        if (timer != null) {
            timer.scheduleAtFixedRate(autoHideTask, 0, 1000);
        }
    }

    /**
     * 重置自动隐藏窗口定时
     */
    public void resetAutoHideTimer() {
        // Restoring 5 and cancelling the task means the countdown only runs again after
        // startAutoHideTimer, which is called by the group video layout and at the end of the
        // fade-in.
        autoHideCountdown = 5;
        if (autoHideTask != null) {
            autoHideTask.cancel();
            autoHideTask = null;
        }
    }

    // 启动等待应答定时
    private void startWaitAnswerTimer() {
        // Unlike startAutoHideTimer this dereferences timer directly, so it may only run after
        // initCallState created it and before release cleared it.
        waitAnswerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = mHandler.obtainMessage(2);
                mHandler.sendMessage(message);
            }
        };
        timer.scheduleAtFixedRate(waitAnswerTask, 0, 1000);
    }

    /**
     * 停止等待应答定时
     */
    public void stopWaitAnswerTimer() {
        if (waitAnswerTask != null) {
            waitAnswerTask.cancel();
            waitAnswerTask = null;
        }
    }

    /**
     * 取消无应答提示
     */
    public void cancelNoAnswerPrompt() {
        // Removes the pending hang-up and hides the prompt. Called once the call connects and in
        // release.
        mHandler.removeCallbacks(noAnswerRunnable);
        noAnswerLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the raw resource into the app's database path when no file exists there or the
     * existing one cannot be opened read-write, creating the parent folder first. The copy runs
     * through a 1024-byte buffer, and any failure is only logged.
     */
    public void initDatabase(final String databaseName, final int version, final int databaseResId) {
        boolean dbReady = false;
        try {
            Context context = getActivity();

            String dbPath = context.getDatabasePath(databaseName).getAbsolutePath();
            File parentPath = new File(dbPath.substring(0, dbPath.lastIndexOf(File.separatorChar)));

            if (!parentPath.exists()) {
                parentPath.mkdir();
            }

            File dbFile = new File(dbPath);
            if (dbFile.exists()) {
                dbReady = isDatabaseReady(databaseName, version);
            }

            if (!dbReady) {
                InputStream inStream = context.getResources().openRawResource(databaseResId);
                FileOutputStream outStream = new FileOutputStream(dbFile);
                BufferedInputStream inBuff = new BufferedInputStream(inStream);
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = inBuff.read(buff)) != -1) {
                    outStream.write(buff, 0, len);
                }

                outStream.close();
                inBuff.close();
                inStream.close();
            } else {
                Log.i("CallFragment", "initDB->\u6570\u636e\u5e93\u6587\u4ef6\u5df2\u5b58\u5728");
            }
        } catch (Exception e) {
            Log.e("CallFragment", "initDB->\u62f7\u8d1d\u5931\u8d25,failedReason=" + e.getMessage());
        }
    }

    public boolean isDatabaseReady(final String databaseName, final int version) {
        // Ready means the file opens read-write. A SQLiteException counts as not ready, and the
        // connection is closed in every case.
        SQLiteDatabase conn = null;
        boolean isReady = false;

        Context context = getActivity();
        try {
            String dbPath = context.getDatabasePath(databaseName).getAbsolutePath();
            Log.d("CallFragment", "checkDBReady->dbPath=" + dbPath);

            conn = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            isReady = conn != null;
        } catch (SQLiteException e) {
            // db not exists
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

        return isReady;
    }

    private void setUsernameVisible(boolean visible) {
        // Showing works only from a hidden state, so repeated calls do not stack fade-outs. After
        // 5 seconds the posted runnable calls fadeOutUsername. Hiding cuts any running fade and
        // hides the name at once.
        if (visible) {
            if (usernameContainer.getVisibility() != View.VISIBLE) {
                usernameContainer.clearAnimation();
                usernameContainer.setAlpha(1f);
                usernameContainer.setVisibility(View.VISIBLE);

                usernameContainer.postDelayed(FadeOutUsernameRunnable.create(this), 5000);
            }
        } else {
            if (usernameContainer.getVisibility() != View.GONE) {

                usernameContainer.clearAnimation();
                usernameContainer.setAlpha(0f);
                usernameContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The fade runs 5 seconds after the name appeared, so a missing container or an activity that
     * is gone or finishing ends it early.
     */
    void fadeOutUsername() {
        if(usernameContainer == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Animation fa = AnimationUtils.loadAnimation(activity, R.anim.tangsdk_hide_view_gradually);
        if (fa != null) {
            usernameContainer.setAnimation(fa);
            usernameContainer.setVisibility(View.GONE);
        }
    }

    private void updateUsernameText(final String id, final String domain) {
        if (videoViews == null || videoPager == null) {
            return;
        }

        // The shown name falls back to the user id when the display name is empty. If both are
        // empty the previous text stays.
        CallPeer speaker = VoipCallController.getInstance().upsertMember(id, domain);
        if (speaker != null) {
            String username = speaker.getMember().mShowName;
            if (TextUtils.isEmpty(username)) {
                username = speaker.getMember().mUserId;
            }
            if (!TextUtils.isEmpty(username)) {
                videoUserNameText.setText(username);
            }
        }
    }


    private void showStatusMessage(final int strId) {
        // The status line and the pre-call tip share the header: setting one always clears the
        // other.
        showStatusText(getString(strId));
    }

    private void showPreCallTip(final int strId) {
        setPreCallTipText(getString(strId));
    }


    private void setPreCallTipText(String text) {
        chatStatusText.setText("");
        preCallTipText.setText(text);
    }


    /**
     * 显示通话状态文字
     *
     * @param text
     */
    private void showStatusText(String text) {
        chatStatusText.setText(text);
        preCallTipText.setText("");
    }

    /**
     * Copies the bundled database off the UI thread, because initDatabase does file and SQLite
     * I/O.
     */
    class LoadDbTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            initDatabase("tangsdkui.db", 1, R.raw.tangsdkui);
            return null;
        }
    }

}
