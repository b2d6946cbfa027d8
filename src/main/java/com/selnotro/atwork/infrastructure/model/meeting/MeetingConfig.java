/*
 * Gathers meeting launch settings (URL, app key, meeting and user ids, display name and a Zoom
 * token) through a fluent builder. Each setter assigns one field and returns the same instance, so
 * calls can be chained after create().
 */
package com.selnotro.atwork.infrastructure.model.meeting;

public class MeetingConfig {
    public String mUrl;
    public String mAppKey;

    public String meetingId;
    public String userId;
    public String displayName;

    public String zoomToken;

    /**
     * Equivalent to the constructor, with every field null until a setter runs.
     */
    public static MeetingConfig create() {
        return new MeetingConfig();
    }

    public MeetingConfig setAppKey(String appKey) {
        mAppKey = appKey;
        return this;
    }

    public MeetingConfig setMeetingId(String meetingId) {
        this.meetingId = meetingId;
        return this;
    }

    public MeetingConfig setZoomToken(String zoomToken) {
        this.zoomToken = zoomToken;
        return this;
    }

    public MeetingConfig setUrl(String url) {
        mUrl = url;
        return this;
    }

    public MeetingConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public MeetingConfig setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }
}
