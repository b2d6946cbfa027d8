package com.selnotro.atwork.modules.common.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * One light-notice subscription: the URL that answers the notice of an app (or of a configured
 * item, keyed like an app), and the sessions (tabs, the home session...) whose unread marks it
 * counts in.
 */
public class NoticeRequest {

    private final String mNoticeUrl;

    private final List<String> mSessionIds;

    private final String mAppId;

    NoticeRequest(String noticeUrl, List<String> sessionIds, String appId) {
        this.mNoticeUrl = noticeUrl;
        this.mSessionIds = null == sessionIds ? new ArrayList<String>() : sessionIds;
        this.mAppId = appId;
    }

    public String getNoticeUrl() {
        return mNoticeUrl;
    }

    public List<String> getSessionIds() {
        return mSessionIds;
    }

    /**
     * The first session of the request; null when it has none.
     */
    public String getSessionId() {
        return mSessionIds.isEmpty() ? null : mSessionIds.get(0);
    }

    public String getAppId() {
        return mAppId;
    }
}
