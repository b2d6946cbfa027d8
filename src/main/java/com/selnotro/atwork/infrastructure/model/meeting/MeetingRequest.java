/*
 * Carries a meeting id and display name, which Gson serialises under snake_case keys, along with
 * an Android Context. It is built fluently: create() and then chained setters that each return
 * this.
 */
package com.selnotro.atwork.infrastructure.model.meeting;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class MeetingRequest {
    /**
     * The Context has no SerializedName; Gson would use its field name if it tried to serialise
     * it.
     */
    public Context mContext;

    @SerializedName("meeting_id")
    public String meetingId;

    @SerializedName("display_name")
    public String mDisplayName;

    /**
     * All fields start null.
     */
    public static MeetingRequest create() {
        return new MeetingRequest();
    }

    public MeetingRequest setContext(Context context) {
        mContext = context;
        return this;
    }

    public MeetingRequest setMeetingId(String meetingId) {
        this.meetingId = meetingId;
        return this;
    }

    public MeetingRequest setDisplayName(String displayName) {
        mDisplayName = displayName;
        return this;
    }
}
