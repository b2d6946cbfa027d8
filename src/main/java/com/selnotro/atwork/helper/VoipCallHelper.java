/*
 * Holds the app-wide call state in one instance: the current call, the meeting history groups,
 * per-call sets and two keyed timer schedulers. This state is shared by whichever engine
 * AppConfig.voipSdkType selects: VoipCallController for QSY, VoipCallManager otherwise. init
 * registers a receiver whose meeting notices go through onMeetingMessage, which either rings an
 * invitation through VoipCallUtils.startCall or updates members and ends the call, the latter two
 * through runOnMainThread. The blocking server calls post JSON to ApiConfig URLs formatted with
 * the access token and decode the reply through parse. History groups live in a map backed by
 * MeetingRecordDao and are stored on the thread pool after each change.
 */
package com.selnotro.atwork.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMembersResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.JoinConfResponseJson;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.MeetingPostMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ProductType;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;
import com.selnotro.atwork.modules.voip.notify.MeetingHelper;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.utils.ToastUtils;
import com.velbevan.db.service.dao.MeetingRecordDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The call state both engines and the call screens share, the meetings of the call history, and
 * the meeting side of a call: the server's meeting calls (create, join, reject, leave, invite)
 * and the meeting notices that come over the IM link (a call to me, members joining, refusing or
 * leaving, the meeting ending).
 */
public class VoipCallHelper {

    private static final String TAG = "VoipCallHelper";

    /** Operations of the meeting notices (MeetingPostMessage.mOperation). */
    public static final String OPERATION_CREATE = "CREATE";
    public static final String OPERATION_INVITE = "INVITE";
    public static final String OPERATION_JOIN = "JOIN";
    public static final String OPERATION_REJECT = "REJECT";
    public static final String OPERATION_LEAVE = "LEAVE";
    public static final String OPERATION_END = "END";

    /** Seconds an invited member of a group call has to join before counting as not answered. */
    private static final int MEMBER_ANSWER_TIMEOUT_SECONDS = 60;

    private static final VoipCallHelper sInstance = new VoipCallHelper();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The engines write this and it is read from any thread, hence volatile; setCallState also
     * reacts to the new value.
     */
    private volatile CallState mCallState = CallState.CallState_Idle;

    /**
     * Set through setCurrentCall or startQsyCall and cleared by release; null means no call, which
     * getCurrentMeeting turns into an empty info.
     */
    private VoipCallInfo mCurrentCall;

    /**
     * Maps a meeting id to its history group. Every access synchronizes on the map itself, and
     * getMeetingGroup fills it from MeetingRecordDao on a miss, so it also serves as a cache of
     * stored records.
     */
    private final Map<String, VoipMeetingGroup> mMeetingGroups = new HashMap<>();

    /**
     * User ids whose video was set up during the current call; release clears it, so the next call
     * starts with none.
     */
    private final Set<String> mVideoInitializedUsers = new HashSet<>();

    private final VoipConfig mVoipConfig = new VoipConfig();

    /**
     * Each scheduler owns its own single worker thread, so tasks of one never wait behind tasks of
     * the other.
     */
    private final TaskScheduler mTaskScheduler = new TaskScheduler();

    private final TaskScheduler mGroupTaskScheduler = new TaskScheduler();

    /**
     * Whatever startQsyCall stored, read back by the QSY screen through the getters; these stay
     * set until the next startQsyCall, and release does not touch them.
     */
    private VoipMeetingGroup mPendingQsyGroup;
    private VoipMeetingMember mPendingQsySelf;
    private VoipMeetingMember mPendingQsyPeer;

    /**
     * Guarded by the synchronized init, so the receiver is registered at most once however often
     * init runs.
     */
    private boolean mInitialized = false;

    /**
     * Only MeetingPostMessage notices are passed on, and always with the application context
     * rather than a screen's.
     */
    private final MessageReceiver mMeetingReceiver = new MessageReceiver() {
        @Override
        public void onMessageReceived(ChatMessage2 chatMessage2) {
            if (chatMessage2 instanceof MeetingPostMessage) {
                onMeetingMessage(AtworkApplication.appContext, (MeetingPostMessage) chatMessage2);
            }
        }
    };

    private VoipCallHelper() {
    }

    public static VoipCallHelper getInstance() {
        return sInstance;
    }

    /**
     * Starts listening for the meeting notices of the IM link. Runs once.
     */
    public synchronized void init(Context context) {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        ChatListManager.registerReceiver(mMeetingReceiver);
    }

    // ---------------------------------------------------------------- call state

    public CallState getCallState() {
        return mCallState;
    }

    /**
     * Moving to CallState_Calling while a call is set marks that meeting's history group as
     * connected; any other state is only stored. onCallConnected ignores repeats, so this method
     * and notifyCallConnected may both fire for one call.
     */
    public void setCallState(CallState callState) {
        mCallState = callState;
        if (null != mCurrentCall) {
            if (CallState.CallState_Calling == callState) {
                onCallConnected(mCurrentCall.meetingId);
            }
        }
    }

    /**
     * The logged-in user as a member of the running call; null without a call.
     */
    @Nullable
    public VoipMeetingMember getCurrentUser() {
        // Asks only the engine that AppConfig.voipSdkType selects; the other engine's self member
        // is never consulted.
        if (ProductType.QSY == AppConfig.voipSdkType) {
            return VoipCallController.getInstance().getSelfMember();
        }
        return VoipCallManager.getInstance().getSelfMember();
    }

    /**
     * The domain of a member of the meeting; the logged-in user's domain when the meeting does
     * not know the member (yet).
     */
    public String getMemberDomainId(String meetingId, String userId) {
        VoipMeetingGroup group = getMeetingGroup(meetingId);
        VoipMeetingMember member = null == group ? null : group.findMember(userId);
        // A known member whose domain is empty also falls through to the login user's domain.
        if (null != member && !TextUtils.isEmpty(member.mDomainId)) {
            return member.mDomainId;
        }
        return AccountManager.getInstance().getLoginUserDomainId(AtworkApplication.appContext);
    }

    public boolean isVideoInitialized(String userId) {
        return mVideoInitializedUsers.contains(userId);
    }

    public void setVideoInitialized(String userId) {
        mVideoInitializedUsers.add(userId);
    }

    /**
     * The call got through: the history keeps it as connected, the originator's mode screen closes
     * and the ongoing-call notice shows.
     */
    public void notifyCallConnected(Activity activity, String userId) {
        // Works on a single read of mCurrentCall; without a running call nothing happens, not even
        // the notification.
        VoipCallInfo call = mCurrentCall;
        if (null == call) {
            return;
        }
        onCallConnected(call.meetingId);
        // The given activity is used when there is one, else the application context.
        VoipNotificationManager.getInstance().showCallNotification(null != activity ? activity : AtworkApplication.appContext, -1);
    }

    private void onCallConnected(String meetingId) {
        VoipMeetingGroup group = getMeetingGroup(meetingId);
        // Only the first switch to SUCCESS sets mCallTime and stores the group. A second connect
        // signal for the same call therefore keeps the original start time, which release measures
        // the duration from.
        if (null != group && CallResult.SUCCESS != group.mStatus) {
            group.mStatus = CallResult.SUCCESS;
            group.mCallTime = System.currentTimeMillis();
            saveMeetingRecord(group);
        }
    }

    /**
     * The running call: its meeting id and members. Never null; without a call the info is empty.
     */
    @NonNull
    public VoipCallInfo getCurrentMeeting() {
        VoipCallInfo call = mCurrentCall;
        // Without a running call each call returns a fresh empty info, so callers can read fields
        // without a null check, but changes made to that info are not kept.
        return null != call ? call : new VoipCallInfo();
    }

    public void setCurrentCall(VoipCallInfo callInfo) {
        mCurrentCall = callInfo;
    }

    public VoipConfig getVoipConfig() {
        return mVoipConfig;
    }

    /** Per-call timers (the channel join, ...); all cancelled when the call ends. */
    public TaskScheduler getTaskScheduler() {
        return mTaskScheduler;
    }

    /** Timers of a group call: one per invited member who has not joined yet. */
    public TaskScheduler getGroupTaskScheduler() {
        return mGroupTaskScheduler;
    }

    /**
     * The call is over: the history keeps its length, and the per-call state is dropped.
     */
    public void release() {
        // Stores the final record before dropping the call. The length is measured only for a
        // connected call with a start time: mCallTime 100000 and now 160000 give mDuration 60000
        // ms. A call that never connected is stored with its status unchanged.
        VoipCallInfo call = mCurrentCall;
        if (null != call) {
            VoipMeetingGroup group = getMeetingGroup(call.meetingId);
            if (null != group) {
                if (CallResult.SUCCESS == group.mStatus && group.mCallTime > 0) {
                    group.mDuration = System.currentTimeMillis() - group.mCallTime;
                }
                saveMeetingRecord(group);
            }
        }
        // Per-call state is reset whether or not a call was running: the current call, the video
        // set, the float-window flag and every pending member-answer timer.
        mCurrentCall = null;
        mVideoInitializedUsers.clear();
        mVoipConfig.setEnabled(false);
        mGroupTaskScheduler.cancelAll();
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued on the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    // ---------------------------------------------------------------- the call history

    /**
     * Keeps a meeting of the history (in memory and stored).
     */
    public void addMeetingGroup(VoipMeetingGroup group) {
        // A group without a meeting id has no key, so it is dropped without being stored.
        if (null == group || TextUtils.isEmpty(group.mMeetingId)) {
            return;
        }
        synchronized (mMeetingGroups) {
            mMeetingGroups.put(group.mMeetingId, group);
        }
        // A group without a call time takes its create time, or the current time when the create
        // time is 0 as well; a call time that is already set is kept.
        if (0 == group.mCallTime) {
            group.mCallTime = 0 == group.mCreateTime ? System.currentTimeMillis() : group.mCreateTime;
        }
        saveMeetingRecord(group);
    }

    @Nullable
    public VoipMeetingGroup getMeetingGroup(String meetingId) {
        // An empty id returns null without looking anywhere.
        if (TextUtils.isEmpty(meetingId)) {
            return null;
        }
        synchronized (mMeetingGroups) {
            VoipMeetingGroup group = mMeetingGroups.get(meetingId);
            if (null != group) {
                return group;
            }
        }
        // Runs outside the map's lock. A record found in storage is put into the map so later
        // lookups stay in memory; a miss in both places returns null and caches nothing.
        VoipMeetingGroup stored = MeetingRecordDao.getInstance().queryMeetingRecord(meetingId);
        if (null != stored) {
            synchronized (mMeetingGroups) {
                mMeetingGroups.put(meetingId, stored);
            }
        }
        return stored;
    }

    /**
     * The write and the history list refresh both run on the shared thread pool, in that order, so
     * callers return before the record is written.
     */
    private void saveMeetingRecord(final VoipMeetingGroup group) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                MeetingRecordDao.getInstance().saveMeetingRecord(group);
                VoipHistoryFragment.refresh();
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    // ---------------------------------------------------------------- the QSY screen's call

    /**
     * Keeps the call the QSY screen starts when it opens (QsyCallActivity takes it).
     */
    public void startQsyCall(VoipMeetingGroup group, VoipMeetingMember self, @Nullable VoipMeetingMember peer) {
        // Also builds mCurrentCall from the group, replacing any call held before.
        mPendingQsyGroup = group;
        mPendingQsySelf = self;
        mPendingQsyPeer = peer;
        VoipCallInfo call = new VoipCallInfo();
        call.meetingId = group.mMeetingId;
        call.mMeetingInfo = group.mMeetingInfo;
        call.mVoipType = group.mVoipType;
        call.firstMember = self;
        call.secondMember = peer;
        // Only a call without a peer is a group call, and only then does it carry the group.
        call.group = null == peer ? group : null;
        call.mCaller = group.mCreator;
        // The caller is the meeting's creator, and the callee is the other one of the pair. With
        // creator A, self B and peer A the callee is B; with creator B, self B and peer A the
        // callee is A. Without a peer the callee is null.
        call.mCallee = null != peer && null != group.mCreator && peer.mUserId.equals(group.mCreator.mUserId) ? self : peer;
        mCurrentCall = call;
    }

    public VoipMeetingGroup getPendingQsyGroup() {
        return mPendingQsyGroup;
    }

    public VoipMeetingMember getPendingQsySelf() {
        return mPendingQsySelf;
    }

    public VoipMeetingMember getPendingQsyPeer() {
        return mPendingQsyPeer;
    }

    // ---------------------------------------------------------------- the server's meeting calls

    /**
     * Creates a meeting on the server; the server invites the other members over the IM link.
     * Blocking: call it off the main thread.
     */
    public ApiResponse createMeeting(Context context, MeetingInfo meetingInfo, VoipType voipType, List<VoipMeetingMember> members) {
        // Meeting info is sent only when given, and its type goes as the enum name, or as null
        // when the info has no type.
        JsonObject body = new JsonObject();
        if (null != meetingInfo) {
            JsonObject info = new JsonObject();
            info.addProperty("id", meetingInfo.mId);
            info.addProperty("type", null == meetingInfo.mType ? null : meetingInfo.mType.name());
            info.addProperty("org_code", meetingInfo.mOrgCode);
            info.addProperty("avatar", meetingInfo.mAvatar);
            body.add("meeting_info", info);
        }
        // A null voip type is sent as VOICE.
        body.addProperty("voip_type", null == voipType ? VoipType.VOICE.name() : voipType.name());
        body.add("members", toJson(members));
        // The create URL template takes only the access token; the reply is decoded as
        // CreateOrQueryMeetingResponseJson.
        String url = String.format(ApiConfig.getInstance().getCreateMeetingUrl(), AccountManager.getInstance().getAccessToken(context));
        ApiResponse response = HttpClient.getInstance().postHttp(url, body.toString());
        return parse(response, CreateOrQueryMeetingResponseJson.class);
    }

    public ApiResponse queryMeeting(Context context, String meetingId) {
        // The query URL takes the meeting id and then the token, in that order.
        String url = String.format(ApiConfig.getInstance().getQueryMeetingUrl(), meetingId, AccountManager.getInstance().getAccessToken(context));
        return parse(HttpClient.getInstance().getHttp(url), CreateOrQueryMeetingResponseJson.class);
    }

    /**
     * Joins the meeting; the result's token is what the engine joins the conference with.
     */
    public ApiResponse joinMeeting(Context context, String meetingId) {
        // Same as the password form with no password, so the posted body is an empty object.
        return joinMeeting(context, meetingId, null);
    }

    /**
     * Joins a meeting that asks for a password (a meeting of a discussion notice).
     */
    public ApiResponse joinMeeting(Context context, String meetingId, String password) {
        JsonObject body = new JsonObject();
        // Without a password the key is left out entirely rather than sent as null.
        if (null != password) {
            body.addProperty("password", password);
        }
        return parse(meetingAction(context, meetingId, "join", body), JoinConfResponseJson.class);
    }

    public ApiResponse rejectMeeting(Context context, String meetingId) {
        return parse(meetingAction(context, meetingId, "reject", new JsonObject()), BasicResponseJSON.class);
    }

    public ApiResponse leaveMeeting(Context context, String meetingId) {
        return parse(meetingAction(context, meetingId, "leave", new JsonObject()), BasicResponseJSON.class);
    }

    public ApiResponse inviteMembers(Context context, String meetingId, List<VoipMeetingMember> members) {
        JsonObject body = new JsonObject();
        body.add("members", toJson(members));
        String url = String.format(ApiConfig.getInstance().getInviteMeetingMembersUrl(), meetingId, AccountManager.getInstance().getAccessToken(context));
        return parse(HttpClient.getInstance().postHttp(url, body.toString()), InviteMembersResponseJson.class);
    }

    /**
     * Join, reject and leave share one URL template, filled with the meeting id, the action word
     * and the token in that order. Each posts a JSON body, which is empty when there is nothing to
     * send.
     */
    private ApiResponse meetingAction(Context context, String meetingId, String action, JsonObject body) {
        String url = String.format(ApiConfig.getInstance().getMeetingActionUrl(), meetingId, action, AccountManager.getInstance().getAccessToken(context));
        return HttpClient.getInstance().postHttp(url, body.toString());
    }

    /**
     * Only a reply that succeeded at the HTTP level is decoded; a failed one passes through
     * untouched. The decoded object is attached even when the reply then fails. An unreadable body
     * fails with a fixed message. A nonzero status in the body fails with the body's message and
     * copies that status into statusCode, so only a body with status 0 stays successful.
     */
    private static ApiResponse parse(ApiResponse response, Class<? extends BasicResponseJSON> type) {
        if (response.isSuccess()) {
            BasicResponseJSON json = NetGsonHelper.fromJson(response.result, type);
            response.setResponseJson(json);
            if (null == json) {
                response.failWithError("unreadable reply");
            } else if (0 != json.status) {
                response.failWithError(json.message);
                response.statusCode = json.status;
            }
        }
        return response;
    }

    /**
     * A null list becomes an empty array, so the body always carries a members key; each member is
     * sent as user id, domain, name and avatar.
     */
    private static JsonArray toJson(List<VoipMeetingMember> members) {
        JsonArray array = new JsonArray();
        if (null != members) {
            for (VoipMeetingMember member : members) {
                JsonObject user = new JsonObject();
                user.addProperty("user_id", member.mUserId);
                user.addProperty("domain_id", member.mDomainId);
                user.addProperty("name", member.mShowName);
                user.addProperty("avatar", member.mAvatar);
                array.add(user);
            }
        }
        return array;
    }

    /**
     * Leaves a meeting off the main thread and reports on the main thread.
     */
    public static void leaveMeeting(final Context context, final String orgCode, final String domainId, final String meetingId,
                                    final String userId, final OnLeaveListener listener) {
        // An empty meeting id is reported at once, on the calling thread, with code -1 and no
        // server call.
        if (TextUtils.isEmpty(meetingId)) {
            if (null != listener) {
                listener.onFail(-1, "no meeting");
            }
            return;
        }
        // Only the application context is passed to the background task, and a null context falls
        // back to AtworkApplication.appContext.
        final Context appContext = null != context ? context.getApplicationContext() : AtworkApplication.appContext;
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                final ApiResponse response = getInstance().leaveMeeting(appContext, meetingId);
                LogUtil.e(TAG, "leave meeting " + meetingId + " of " + userId + " (" + domainId + "/" + orgCode + ") -> " + response.status);
                // The result is delivered through runOnMainThread. With a null listener the server
                // call still happens, and only the report is skipped.
                getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == listener) {
                            return;
                        }
                        if (response.isSuccess()) {
                            listener.onSuccess();
                        } else {
                            // A failure at the HTTP level reports the HTTP status code; any other
                            // failure reports the response's status field.
                            listener.onFail(response.isHttpError() ? response.statusCode : response.status, response.error);
                        }
                    }
                });
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    // ---------------------------------------------------------------- meeting notices of the IM link

    /**
     * A meeting notice came in: a call to me, or a change of the meeting I am in.
     */
    public void onMeetingMessage(Context context, MeetingPostMessage message) {
        // Notices without a meeting id, without a logged-in user or without meeting info are
        // ignored.
        if (null == message || TextUtils.isEmpty(message.mMeetingId)) {
            return;
        }
        String loginUserId = AccountManager.getInstance().getLoginUserId(context);
        if (TextUtils.isEmpty(loginUserId) || null == message.mMeetingInfo) {
            return;
        }
        MeetingHelper.syncVoipType(message);
        // A notice the user caused is recognized by its operator's user id.
        boolean fromMe = null != message.mOperator && loginUserId.equals(message.mOperator.mUserId);
        boolean current = MeetingHelper.isCurrentMeetingGroup(message);
        // Matching of the operation ignores case, and a missing operation becomes an empty string
        // that matches none of the constants.
        String operation = null == message.mOperation ? "" : message.mOperation.toUpperCase();

        // Create and invite notices either add members to the meeting already in progress, or ring
        // when someone else invited this user to another meeting; the user's own invitations to a
        // meeting other than the current one are dropped.
        if (OPERATION_CREATE.equals(operation) || OPERATION_INVITE.equals(operation)) {
            if (current) {
                onMembersAdded(context, message);
            } else if (!fromMe && isInvited(message, loginUserId)) {
                onInvited(context, message);
            }
            return;
        }
        // Every later operation applies only to the current meeting, and only when someone else
        // caused it.
        if (!current || fromMe) {
            return;
        }
        // The operator is copied into a fresh member of this meeting, with its domain filled in
        // when the notice leaves it empty.
        VoipMeetingMember operator = toMember(context, message, message.mOperator);
        if (OPERATION_JOIN.equals(operation)) {
            updateMemberStatus(operator, MemberStatus.UserStatus_Joined);
        } else if (OPERATION_REJECT.equals(operation) || OPERATION_LEAVE.equals(operation)) {
            MemberStatus status = OPERATION_REJECT.equals(operation) ? MemberStatus.UserStatus_Rejected : MemberStatus.UserStatus_Left;
            // When MeetingHelper.canOperateMeeting holds, a reject or leave ends the call with a
            // toast; otherwise only that member's status changes to rejected or left.
            if (MeetingHelper.canOperateMeeting(context, message)) {
                // the other side of a one-to-one call is gone: the call is over
                ToastUtils.showToast(OPERATION_REJECT.equals(operation) ? R.string.voip_meeting_has_rejected_peer : R.string.voip_meeting_end_tip_peer);
                endCurrentCall();
            } else {
                updateMemberStatus(operator, status);
            }
        } else if (OPERATION_END.equals(operation)) {
            // An end notice hangs up the selected engine's call, with no toast.
            endCurrentCall();
        }
    }

    private boolean isInvited(MeetingPostMessage message, String loginUserId) {
        // A member list without the login user's id means the notice is not an invitation for this
        // user.
        for (VoipMeetingMember member : message.mMemberList) {
            if (loginUserId.equals(member.mUserId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A call to me. While another call runs it is refused as busy; otherwise it rings.
     */
    private void onInvited(final Context context, final MeetingPostMessage message) {
        // While another call is being handled, the invitation does not ring; it is rejected on the
        // thread pool, and the result of that reject is not looked at.
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    rejectMeeting(context, message.mMeetingId);
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            });
            return;
        }
        MeetingHelper.createMeetingGroup(message, false);
        // The group is looked up after MeetingHelper.createMeetingGroup; when neither memory nor
        // storage has it, nothing rings.
        VoipMeetingGroup group = getMeetingGroup(message.mMeetingId);
        if (null == group) {
            return;
        }
        // The notice's creator is used only when it has a user id; otherwise whoever sent the
        // notice counts as the creator.
        group.mCreator = null != message.mCreator && !TextUtils.isEmpty(message.mCreator.mUserId) ? message.mCreator : message.mOperator;
        for (VoipMeetingMember member : group.mParticipantList) {
            MeetingHelper.assignDomainFromMember(context, message, member);
        }
        // Only a meeting of type USER rings as one-to-one; any other type rings as a group call.
        boolean isGroup = null == message.mMeetingInfo || !MeetingInfo.MeetingType.USER.equals(message.mMeetingInfo.mType);
        VoipCallUtils.startCall(null, message.mMeetingInfo, message.mGateWay.mVoipType, isGroup, group.mParticipantList,
                false, message.mMeetingId, group, message.mOperator, group.mCreator);
    }

    private void onMembersAdded(Context context, MeetingPostMessage message) {
        // Each added member is marked not joined and gets its domain filled in, and is prepared
        // for the engine only outside QSY. The whole batch then goes to the selected engine before
        // each member gets an answer timer.
        ArrayList<VoipMeetingMember> added = new ArrayList<>();
        for (VoipMeetingMember member : message.mMemberList) {
            MeetingHelper.assignDomainFromMember(context, message, member);
            member.setUserStatus(MemberStatus.UserStatus_NotJoined);
            if (ProductType.QSY != AppConfig.voipSdkType) {
                member.prepareForVoipSdk();
            }
            added.add(member);
        }
        if (ProductType.QSY == AppConfig.voipSdkType) {
            VoipCallController.getInstance().onMembersUpdated(added);
        } else {
            VoipCallManager.getInstance().onMembersUpdated(added);
        }
        watchMembersAnswer(added);
    }

    /**
     * Members of a group call who do not join in time count as not answered.
     */
    public void watchMembersAnswer(List<VoipMeetingMember> members) {
        // Members already past not joined get no timer. Each timer is keyed by user id, so
        // inviting the same user again restarts the 60 second wait (60 * 1000 = 60000 ms) rather
        // than adding a second timer.
        for (final VoipMeetingMember member : members) {
            if (MemberStatus.UserStatus_NotJoined != member.getUserStatus()) {
                continue;
            }
            mGroupTaskScheduler.schedule(member.mUserId, new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    // Checked again when the timer fires on the scheduler's thread. A member who
                    // joined in the meantime is left alone, and one still waiting is marked
                    // rejected through the main thread.
                    if (MemberStatus.UserStatus_NotJoined == member.getUserStatus()) {
                        updateMemberStatus(member, MemberStatus.UserStatus_Rejected);
                    }
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            }, MEMBER_ANSWER_TIMEOUT_SECONDS * 1000L);
        }
    }

    private void updateMemberStatus(final VoipMeetingMember member, final MemberStatus status) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any status other than not joined cancels the member's answer timer; setting not
                // joined keeps the timer running.
                if (MemberStatus.UserStatus_NotJoined != status) {
                    mGroupTaskScheduler.cancel(member.mUserId);
                }
                // The QSY engine updates the member itself. For the other engine the member is
                // changed here, and its previous status is passed along so the engine gets both
                // the old and the new status.
                if (ProductType.QSY == AppConfig.voipSdkType) {
                    VoipCallController.getInstance().updateMember(member, status);
                } else {
                    MemberStatus old = member.getUserStatus();
                    member.setUserStatus(status);
                    VoipCallManager.getInstance().onMemberStatusChanged(member, old);
                }
            }
        });
    }

    private void endCurrentCall() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the runnable runs, so an end that arrives after
                // the call is gone does nothing; the engine is hung up only if it reports being in
                // a meeting.
                if (!VoipCallUtils.isHandlingVoipMeeting()) {
                    return;
                }
                if (ProductType.QSY == AppConfig.voipSdkType) {
                    if (VoipCallController.getInstance().isInMeeting()) {
                        VoipCallController.getInstance().hangUp();
                    }
                } else if (VoipCallManager.getInstance().isInMeeting()) {
                    VoipCallManager.getInstance().hangUp();
                }
            }
        });
    }

    /**
     * Never returns null: a null user still yields a member that carries only the meeting id.
     */
    private VoipMeetingMember toMember(Context context, MeetingPostMessage message, com.selnotro.atwork.infrastructure.model.user.UserHandleInfo user) {
        VoipMeetingMember member = new VoipMeetingMember();
        if (null != user) {
            member.mUserId = user.mUserId;
            member.mDomainId = user.mDomainId;
            member.mShowName = user.mShowName;
            member.mAvatar = user.mAvatar;
            if (TextUtils.isEmpty(member.mDomainId)) {
                MeetingHelper.assignDomainFromMember(context, message, member);
            }
        }
        member.mMeetingId = message.mMeetingId;
        return member;
    }

    // ---------------------------------------------------------------- nested types

    /**
     * Reports the end of leaveMeeting.
     */
    public interface OnLeaveListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    /**
     * Joins the engine's channel of a meeting (run through ChannelJoinTask).
     */
    public interface CallJoiner {
        void join(String channelId, Context appContext);
    }

    /**
     * Settings of the running call: enabled while it is minimized to the float window.
     */
    public static class VoipConfig {
        /**
         * Volatile, so a write made on one thread is seen by readers on other threads.
         */
        private volatile boolean mEnabled;

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }
    }

    /**
     * Delayed tasks by key; a new task replaces a pending one of the same key.
     */
    public static class TaskScheduler {
        /**
         * One worker thread per scheduler, so its tasks run one at a time in order of their due
         * time, and a long task delays the rest.
         */
        private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
        /**
         * Maps each key to the last future scheduled under it; a finished task stays here until
         * its key is cancelled or reused.
         */
        private final Map<String, ScheduledFuture> mTasks = new HashMap<>();

        /**
         * Cancels before putting, under the same lock, so each key has at most one pending task.
         */
        public synchronized void schedule(String key, Runnable task, long delayMillis) {
            cancel(key);
            mTasks.put(key, mExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
        }

        /**
         * Joins the engine's channel of the meeting now, on the scheduler's thread.
         */
        public void join(CallJoiner joiner, String channelId, Context appContext) {
            // A zero delay runs the join as soon as the worker is free, and keying it by channel
            // drops a join of the same channel that is still waiting.
            schedule("join:" + channelId, ChannelJoinTask.create(joiner, channelId, appContext), 0);
        }

        public synchronized void cancel(String key) {
            ScheduledFuture future = mTasks.remove(key);
            if (null != future) {
                // cancel(false) stops a task that has not started yet; a task already running is
                // not interrupted.
                future.cancel(false);
            }
        }

        public synchronized void cancelAll() {
            for (ScheduledFuture future : mTasks.values()) {
                future.cancel(false);
            }
            // The map is emptied after cancelling, so later cancels of old keys find nothing.
            mTasks.clear();
        }
    }
}
