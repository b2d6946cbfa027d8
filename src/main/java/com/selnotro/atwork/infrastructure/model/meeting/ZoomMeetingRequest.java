/*
 * Carries a Zoom meeting join request with the meeting id, display name, user id, token and a user
 * type. Gson maps these under snake_case keys; the Context travels alongside them.
 */
package com.selnotro.atwork.infrastructure.model.meeting;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ZoomMeetingRequest {
    public Context mContext;

    @SerializedName("meeting_id")
    public String meetingId;

    @SerializedName("display_name")
    public String mDisplayName;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("zoom_token")
    public String zoomToken;

    /**
     * Defaults to 99 unless set.
     */
    @SerializedName("user_type")
    public int userType = 99;

    /**
     * Only the Context has a chained setter; the other fields are assigned directly.
     */
    public ZoomMeetingRequest setContext(Context context) {
        mContext = context;
        return this;
    }

}
