package com.selnotro.atwork.modules.meeting.util;

import android.text.TextUtils;

import com.selnotro.atwork.helper.UmeetingManager;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingRequest;
import com.selnotro.atwork.infrastructure.model.meeting.ZoomMeetingRequest;
import com.selnotro.atwork.infrastructure.service.ServiceCallbacks;

/**
 * Joins or starts a meeting asked for by a meeting link or a web app (UmeetingPlugin), through
 * the meeting server (UmeetingManager). 0 means the request went out; -1 that the request names
 * no meeting (or no screen to start from).
 */
public class MeetingHelper {

    public static final int RESULT_OK = 0;

    public static final int RESULT_INVALID = -1;

    /**
     * Joins as an attendee.
     */
    public static int joinMeeting(MeetingRequest request) {
        return join(request.mContext, request.meetingId, request.mDisplayName, null);
    }

    /**
     * Starts the meeting as its host: the host's token stands for the host password.
     */
    public static int startMeeting(ZoomMeetingRequest request) {
        return join(request.mContext, request.meetingId, request.mDisplayName, request.zoomToken);
    }

    private static int join(android.content.Context context, String meetingId, String displayName, String password) {
        if (null == context || TextUtils.isEmpty(meetingId) || !TextUtils.isDigitsOnly(meetingId)) {
            return RESULT_INVALID;
        }
        int id;
        try {
            id = Integer.parseInt(meetingId);
        } catch (NumberFormatException e) {
            return RESULT_INVALID;
        }
        UmeetingManager.getInstance().joinMeeting(context, id, displayName, password, new ServiceCallbacks.RequestTag() {
        });
        return RESULT_OK;
    }
}
