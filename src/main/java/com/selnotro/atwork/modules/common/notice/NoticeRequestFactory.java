/*
 * Lets code outside this package build NoticeRequests, whose constructor is package-private. The
 * list overload passes its list straight through. The single-id overload wraps the id in a new
 * list.
 */
package com.selnotro.atwork.modules.common.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds NoticeRequests for apps (several sessions) and for configured items (one session).
 */
public class NoticeRequestFactory {

    public static NoticeRequest createNoticeRequest(String noticeUrl, List<String> sessionIds, String appId) {
        return new NoticeRequest(noticeUrl, sessionIds, appId);
    }

    /**
     * A null sessionId still yields a one-element list holding null, so getSessionIds is not empty
     * even though getSessionId returns null.
     */
    public static NoticeRequest createNoticeRequest(String noticeUrl, String sessionId, String appId) {
        List<String> sessionIds = new ArrayList<>();
        sessionIds.add(sessionId);
        return new NoticeRequest(noticeUrl, sessionIds, appId);
    }
}
