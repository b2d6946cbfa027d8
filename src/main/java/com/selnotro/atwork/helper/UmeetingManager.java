/*
 * Runs the join in two blocking server calls on the shared thread pool: join with the password,
 * then query the meeting. It passes the query's reply to the main thread, which either shows a
 * toast or builds a voice-call group from the reply and opens the call screen through
 * VoipCallUtils.startCall. All network work and reply decoding go through VoipCallHelper, and this
 * class keeps no state beyond its single instance.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.service.ServiceCallbacks;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Joins the meeting of a discussion's meeting notice (a QSY meeting) straight away: the meeting
 * server checks the password (the host's or the attendees'), then the call screen opens in the
 * meeting.
 */
public class UmeetingManager {

    private static final String TAG = "UmeetingManager";

    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final UmeetingManager sInstance = new UmeetingManager();

    public static UmeetingManager getInstance() {
        return sInstance;
    }

    /**
     * Off the main thread; a refused or unknown meeting shows a toast. The tag marks the request
     * (it is logged).
     */
    public void joinMeeting(final Context context, final int meetingId, final String displayName, final String password,
                            final ServiceCallbacks.RequestTag tag) {
        // The numeric meeting id is turned into the string form that every VoipCallHelper meeting
        // call and startCall expect.
        final String id = String.valueOf(meetingId);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse joined = VoipCallHelper.getInstance().joinMeeting(context, id, password);
                // The query runs only after a successful join. When the join fails, its own
                // response is carried on as queried, so one check below covers both steps; a wrong
                // password, for example, ends in the toast without any query.
                final ApiResponse queried = joined.isSuccess() ? VoipCallHelper.getInstance().queryMeeting(context, id) : joined;
                // The display name is only written to this log line; the join itself sends just
                // the id and the password.
                LogUtil.e(TAG, "join meeting " + id + " as " + displayName + " (" + tag + ") -> " + queried.status);
                VoipCallHelper.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed response and a reply of any other type both end in the same
                        // toast, and the instanceof test keeps the cast below from throwing.
                        if (!queried.isSuccess() || !(queried.responseJson instanceof CreateOrQueryMeetingResponseJson)) {
                            ToastUtils.showToast(R.string.voip_join_meeting_failed);
                            return;
                        }
                        CreateOrQueryMeetingResponseJson json = (CreateOrQueryMeetingResponseJson) queried.responseJson;
                        // The group is built with VoipType.VOICE, and the call below is started as
                        // VOICE too.
                        VoipMeetingGroup group = json.toVoipMeetingGroup(VoipType.VOICE);
                        VoipCallUtils.startCall(null, group.mMeetingInfo, VoipType.VOICE, true, group.mParticipantList,
                                true, id, group, null, group.mCreator);
                    }
                });
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }
}
