/*
 * Delays clearing a meeting member's speaking flag by three seconds, and restarts the delay each
 * time the same id is scheduled again. scheduleRemoval keeps one pending future per id in
 * pendingRemovals. Each future runs a MemberRemovalTask, which calls expireMember on a pool
 * thread.
 */
package com.selnotro.atwork.modules.voip.service;

import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CallTimeoutScheduler {

    private ScheduledExecutorService scheduler;

    private HashMap<String, ScheduledFuture> pendingRemovals;

    public CallTimeoutScheduler() {
        scheduler = Executors.newScheduledThreadPool(AppConfig.threadPoolSize);
        pendingRemovals = new HashMap<>();
    }

    /**
     * Rescheduling resets the timer: calls at 0 s and 2 s for one id clear the flag at 5 s, not 3
     * s.
     */
    public void scheduleRemoval(String id) {
        ScheduledFuture future = pendingRemovals.get(id);
        if (future != null){
            future.cancel(true);
            pendingRemovals.remove(id);
        }

        // Drops finished futures for other ids so the map does not keep every id ever scheduled.
        Iterator<ScheduledFuture> it = pendingRemovals.values().iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
            }
        }

        future = scheduler.schedule(MemberRemovalTask.create(id), 3 * 1000, TimeUnit.MILLISECONDS);
        pendingRemovals.put(id, future);
    }

    // Clears the member's flag once its timer has run out and notifies the state listener.
    static void expireMember(String id) {
        // If no member with that id is found at expiry, nothing changes and the UI is not
        // refreshed.
        VoipMeetingMember member = VoipCallManager.getInstance().findMemberById(id);
        if (member != null) {
            member.speaking = false;
            if (VoipCallManager.getInstance().getStateListener() != null){
                VoipCallManager.getInstance().getStateListener().refreshUi();
            }
        }
    }

    public void cancelAll() {
        for (ScheduledFuture future : pendingRemovals.values()) {
            // Cancels with interruption but leaves the scheduler running, so scheduleRemoval still
            // works afterwards.
            future.cancel(true);
        }
        pendingRemovals.clear();
    }
}
