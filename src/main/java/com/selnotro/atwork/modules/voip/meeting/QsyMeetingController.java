/*
 * Handles a Tang call's meeting events for VoipCallController. Server join, reject and leave
 * requests run on the shared thread pool, and the join result comes back on the main thread.
 * Cancel, reject, no-answer and finish all end in callOver, which clears the call notification,
 * removes the float window and releases the helper's call. The controller also serves the call
 * screen's lists (quick replies, member titles, the user's numbers) and fetches missing member
 * names. It opens the invite picker or minimizes through a weakly held activity.
 */
package com.selnotro.atwork.modules.voip.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.voip.responseJson.JoinConfResponseJson;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipNotificationManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.service.CallService;
import com.selnotro.atwork.modules.voip.tone.ToneManager;
import com.selnotro.atwork.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The meeting side of a Tang (QSY) call, VoipCallController's call listener: joins the meeting on
 * the server and the conference with its answer, tells the server who refuses or leaves, loads the
 * members' names, and does what the call screen's buttons ask (invite, minimize, quick reply).
 */
public class QsyMeetingController implements com.selnotro.atwork.modules.voip.meeting.listener.MeetingGroupListener {

    private static final String TAG = "qsy";

    /** Request code of the people picker the invite button opens. */
    public static final int REQUEST_INVITE = 11;

    private final Context mContext;

    /**
     * Held weakly so the controller does not keep a closed call screen from being collected; every
     * use must handle it being gone.
     */
    private final WeakReference<Activity> mActivity;

    public QsyMeetingController(Activity activity) {
        // Server calls and resources use the application context, which stays valid after the
        // activity closes.
        mContext = activity.getApplicationContext();
        mActivity = new WeakReference<>(activity);
    }

    /**
     * The controller forgets its meeting once the call ends (before the end callbacks run); the
     * call kept in VoipCallHelper lasts until callOver.
     */
    private String meetingId() {
        String meetingId = VoipCallController.getInstance().getMeetingId();
        // TextUtils.isEmpty means an empty id, not only null, switches to the helper's meeting.
        return TextUtils.isEmpty(meetingId) ? VoipCallHelper.getInstance().getCurrentMeeting().getMeetingId() : meetingId;
    }

    @Override
    public void requestJoinMeeting() {
        final String meetingId = meetingId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = VoipCallHelper.getInstance().joinMeeting(mContext, meetingId);
                VoipCallHelper.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JoinConfResponseJson json = response.responseJson instanceof JoinConfResponseJson ? (JoinConfResponseJson) response.responseJson : null;
                        // A failed request, a body of another type, or a missing or empty token
                        // all count as failure: a toast shows and the call is hung up.
                        if (!response.isSuccess() || null == json || null == json.result || TextUtils.isEmpty(json.result.token)) {
                            LogUtil.e(TAG, "join meeting " + meetingId + " failed: " + response.error);
                            ToastUtils.showToast(R.string.voip_start_call_failed);
                            VoipCallController.getInstance().hangUp();
                            return;
                        }
                        // The token is passed on only if the call still has the same meeting; a
                        // late answer for an old meeting is dropped.
                        if (meetingId.equals(meetingId())) {
                            VoipCallController.getInstance().notifyMessage(response.result, json.result.token);
                        }
                    }
                });
            }
        });
    }

    /**
     * The invite button: the people picker opens with the call's members chosen already; the call
     * screen hands the picked people to the controller.
     */
    @Override
    public void onMeetingLeft() {
        Activity activity = mActivity.get();
        // Nothing opens if the activity is gone or closing.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Current members are preselected in a copied list; the result comes back to the activity
        // under REQUEST_INVITE.
        List<ShowListItem> members = new ArrayList<ShowListItem>(VoipCallController.getInstance().getMembers());
        Intent intent = UserSelectActivity.createSelectActionIntent(activity, UserSelectActivity.SelectAction.VOIP, members, CallActivity.TAG);
        activity.startActivityForResult(intent, REQUEST_INVITE);
    }

    /**
     * Minimize: the call goes on in the float window and the call screen closes.
     */
    @Override
    public void onMeetingEnded() {
        VoipCallHelper.getInstance().getVoipConfig().setEnabled(true);
        CallService.showFloatView();
        // The screen is closed last, and only if it is still held.
        Activity activity = mActivity.get();
        if (null != activity) {
            activity.finish();
        }
    }

    @Override
    public void onCallAccepted() {
        // Answering silences the ring tone.
        ToneManager.getInstance().stopPlaying();
    }

    @Override
    public void onCallCanceled() {
        // Canceling leaves the meeting on the server and then ends the call here.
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
        // callOver runs at once on this thread and does not wait for the server reject to finish.
        callOver();
    }

    /**
     * Nobody answered in time: the call is over for everyone who was called.
     */
    @Override
    public void onMeetingError() {
        ToastUtils.showToast(R.string.voip_calling_expired);
        // The toast shows first, then the same leave as a cancel follows.
        leave(meetingId());
    }

    @Override
    public ArrayList<String> getMemberNames() {
        // Builds a new list on each call from the quick reply string array, in its order;
        // onCountChanged indexes into it.
        return new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.voip_quick_replies)));
    }

    @Override
    public ArrayList<String> getGroupNames() {
        ArrayList<String> names = new ArrayList<>();
        // Titles come in the controller's member order, one per member.
        for (VoipMeetingMember member : VoipCallController.getInstance().getMembers()) {
            names.add(member.getTitle());
        }
        return names;
    }

    @Override
    public void requestMemberInfo(final String userId, final String domainId) {
        // No request is made for an empty user id; the domain id is passed on as given.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserManager.getInstance().fetchUserById(mContext, userId, domainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // A fresh member with only id, domain, display name and avatar set is what
                // updateMemberInfo receives.
                VoipMeetingMember member = new VoipMeetingMember();
                member.mUserId = user.mUserId;
                member.mDomainId = user.mDomainId;
                member.mShowName = user.getShowName();
                member.mAvatar = user.mAvatar;
                VoipCallController.getInstance().updateMemberInfo(member);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed lookup is only logged and nothing is updated.
                LogUtil.e(TAG, "member " + userId + " not loaded: " + errorCode);
            }
        });
    }

    @Override
    public void onGroupUpdated(VoipMeetingGroup group) {
        if (null == group) {
            return;
        }
        // Only members without a display name are looked up, one request each; then all
        // participants are watched for answers.
        for (VoipMeetingMember member : group.mParticipantList) {
            if (TextUtils.isEmpty(member.mShowName)) {
                requestMemberInfo(member.mUserId, member.mDomainId);
            }
        }
        VoipCallHelper.getInstance().watchMembersAnswer(group.mParticipantList);
    }

    @Override
    public void onCallFinished(int duration) {
        leave(meetingId());
    }

    /**
     * A recipient answers with the chosen quick reply instead of picking up.
     */
    @Override
    public void onCountChanged(int which) {
        List<String> replies = getMemberNames();
        // Out-of-range indexes are ignored: with three replies, which 3 or -1 sends nothing, while
        // which 0 sends the first.
        if (which >= 0 && which < replies.size()) {
            VoipCallController.getInstance().sendReply(null, replies.get(which));
        }
    }

    @Override
    public void showToast(String txt) {
        // Fills the given text into the calling-phone string before the toast.
        ToastUtils.showToast(mContext.getString(R.string.tangsdk_calling_phone, txt));
    }

    @Override
    public ArrayList<String> getPhoneNumbers() {
        ArrayList<String> numbers = new ArrayList<>();
        User user = AtworkApplication.getLoginUser();
        // The first entry is always the VoIP-type label, so the list is never empty.
        numbers.add(mContext.getString(R.string.tangsdk_voice_voip_type));
        if (!TextUtils.isEmpty(user.mMobile)) {
            numbers.add(user.mMobile);
        }
        // mPhone is added only if it is set and differs from mMobile; when both hold the same
        // number it appears once, giving a two-entry list.
        if (!TextUtils.isEmpty(user.mPhone) && !user.mPhone.equals(user.mMobile)) {
            numbers.add(user.mPhone);
        }
        return numbers;
    }

    private void leave(final String meetingId) {
        // Without a meeting id the server is not told, but callOver still runs.
        if (!TextUtils.isEmpty(meetingId)) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    VoipCallHelper.getInstance().leaveMeeting(mContext, meetingId);
                }
            });
        }
        callOver();
    }

    /**
     * The call ended here: its notice and float window go, the history keeps it.
     */
    private void callOver() {
        // The notification and the float go before the helper's call is released.
        VoipNotificationManager.getInstance().cancelCallNotification(mContext);
        CallService.killFloatView();
        VoipCallHelper.getInstance().release();
    }

    private static void runInBackground(final Runnable runnable) {
        // Runs the task on the shared thread pool between MobileDispatcher's thread start and end
        // calls; the method itself returns at once.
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
