package com.selnotro.atwork.modules.main.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.common.notice.NoticeRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The light notices (unread hints) of apps and configured items, and which sessions count them
 * as unread. A session is a tab of the main screen, the home session, or one of the notice keys;
 * a notice is filed under its app id (or item key). Sessions whose unread marks change are told
 * with ACTION_UNREAD_NOTICE_UPDATE (EXTRA_SESSION_ID).
 */
public class UnreadNoticeCache {

    public static final String ACTION_UNREAD_NOTICE_UPDATE = "ACTION_UNREAD_NOTICE_UPDATE";

    public static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";

    private static final String KEY_FOUND_COLLEAGUE = "FOUND_COLLEAGUE_";

    private static final String KEY_EMAIL = "EMAIL_NOTICE";

    private static final UnreadNoticeCache sInstance = new UnreadNoticeCache();

    private final Map<String, LightNoticeJson> mNotices = new ConcurrentHashMap<>();

    private final Map<String, Set<String>> mUnread = new ConcurrentHashMap<>();

    public static UnreadNoticeCache getInstance() {
        return sInstance;
    }

    // ---- unread marks ----

    public void addUnreadToSession(String sessionId, String appId) {
        if (null == sessionId || null == appId) {
            return;
        }
        Set<String> apps = mUnread.get(sessionId);
        if (null == apps) {
            apps = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            mUnread.put(sessionId, apps);
        }
        apps.add(appId);
    }

    public void addUnreadToAll(List<String> sessionIds, String appId) {
        for (String sessionId : sessionIds) {
            addUnreadToSession(sessionId, appId);
        }
    }

    public void removeUnread(String sessionId, String appId) {
        Set<String> apps = mUnread.get(sessionId);
        if (null != apps) {
            apps.remove(appId);
        }
    }

    /**
     * The app is gone: its notice and its marks in every session.
     */
    public void removeFromAll(String appId) {
        mNotices.remove(appId);
        for (Set<String> apps : mUnread.values()) {
            apps.remove(appId);
        }
    }

    public void clearSession(String sessionId) {
        mUnread.remove(sessionId);
    }

    public boolean hasUnread(String sessionId) {
        Set<String> apps = mUnread.get(sessionId);
        if (null == apps) {
            return false;
        }
        for (String appId : apps) {
            if (mNotices.containsKey(appId)) {
                return true;
            }
        }
        return false;
    }

    // ---- notices ----

    public LightNoticeJson getNotice(String appId) {
        return mNotices.get(appId);
    }

    /**
     * The app's notice when the session counts it as unread, else null.
     */
    public LightNoticeJson getNoticeForSession(String sessionId, String appId) {
        Set<String> apps = mUnread.get(sessionId);
        if (null == apps || !apps.contains(appId)) {
            return null;
        }
        return mNotices.get(appId);
    }

    /**
     * Whether the notice differs from the one kept for the app (none kept counts as changed).
     */
    public boolean isNoticeChanged(String appId, LightNoticeJson notice) {
        LightNoticeJson cached = mNotices.get(appId);
        if (null == cached || null == notice) {
            return cached != notice;
        }
        Gson gson = new Gson();
        return !gson.toJson(cached).equals(gson.toJson(notice));
    }

    /**
     * Keeps the fetched notice and tells the request's sessions.
     */
    public void updateNotice(NoticeRequest request, LightNoticeJson notice) {
        if (null == notice) {
            mNotices.remove(request.getAppId());
        } else {
            mNotices.put(request.getAppId(), notice);
        }
        addUnreadToAll(request.getSessionIds(), request.getAppId());
        for (String sessionId : request.getSessionIds()) {
            sendUpdateBroadcast(sessionId);
        }
    }

    public void sendUpdateBroadcast(String sessionId) {
        Intent intent = new Intent(ACTION_UNREAD_NOTICE_UPDATE);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    // ---- keys of the "me" page ----

    /**
     * The notice key of the colleague circle of the current org.
     */
    public String getFoundColleagueAction(Context context) {
        return KEY_FOUND_COLLEAGUE + OrgManager.getInstance().getCurrentOrgCode(context);
    }

    /**
     * The notice key of the mail entry.
     */
    public String getEmailIdKey() {
        return KEY_EMAIL;
    }

    /**
     * Logout: nothing of the user is kept.
     */
    public void clear() {
        mNotices.clear();
        mUnread.clear();
    }
}
