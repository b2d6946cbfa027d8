package com.selnotro.atwork.modules.voip.service;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Calls expireMember between the IxnodorThreadStart and IxnodorThreadEnd calls; if
 * expireMember throws, the end call is skipped.
 */
final class MemberRemovalTask implements Runnable {

    private final String memberId;

    private MemberRemovalTask(String memberId) {
        this.memberId = memberId;
    }

    public static Runnable create(String memberId) {
        return new MemberRemovalTask(memberId);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        CallTimeoutScheduler.expireMember(memberId);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
