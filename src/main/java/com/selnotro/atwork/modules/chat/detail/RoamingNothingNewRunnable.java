package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs onNothingNewLoaded on a ChatDetailActionsInner, not on the outer actions, inside a
 * monitoring span.
 */
final class RoamingNothingNewRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions;

    private RoamingNothingNewRunnable(ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions) {
        this.actions = actions;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions) {
        return new RoamingNothingNewRunnable(actions);
    }

    @Override
    public void run() {
        // ThreadEnd is reached only if onNothingNewLoaded returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.actions.onNothingNewLoaded();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
