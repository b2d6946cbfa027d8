package com.ixnodor.agent.app.mobile.events;

import android.content.Context;

import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.UUID;

/**
 * The current use session. A session ends after SESSION_TIMEOUT without activity lifecycle steps
 * (or when finished after a crash); the next step opens a new one.
 */
public class SessionObserver {

    public static final long SESSION_TIMEOUT = 30 * 1000L;

    private String sessionId;
    private long sessionStartTime;
    private long lastActiveTime;
    /** 1 when the session began with the app's main entry (a launch), else 0. */
    private int sessionStartup;
    private boolean finished;

    public SessionObserver() {
        start(1, IxnodorTimer.getIxnodorTimeMilli());
    }

    private void start(int startup, long time) {
        sessionId = UUID.randomUUID().toString();
        sessionStartTime = time;
        lastActiveTime = time;
        sessionStartup = startup;
        finished = false;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized int getSessionStartup() {
        return sessionStartup;
    }

    public synchronized long getSessionStartTime() {
        return sessionStartTime;
    }

    public synchronized void addActivityLifecycleEvent(Context context, boolean isMainEntryActivity, String className, String action, long time) {
        if (finished || time - lastActiveTime > SESSION_TIMEOUT) {
            start(isMainEntryActivity ? 1 : 0, time);
        }
        if (time > lastActiveTime) {
            lastActiveTime = time;
        }
    }

    public synchronized void updateTime() {
        long now = IxnodorTimer.getIxnodorTimeMilli();
        if (finished || now - lastActiveTime > SESSION_TIMEOUT) {
            start(0, now);
        }
        lastActiveTime = now;
    }

    /**
     * Starts a new session at once (after a recorded crash).
     */
    public synchronized void reset() {
        start(0, IxnodorTimer.getIxnodorTimeMilli());
    }

    /**
     * Ends the current session; the next lifecycle step opens a new one.
     */
    public synchronized void finishSession() {
        finished = true;
        lastActiveTime = IxnodorTimer.getIxnodorTimeMilli();
    }
}
