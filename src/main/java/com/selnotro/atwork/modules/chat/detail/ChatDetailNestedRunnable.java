/*
 * Wraps a call to runNested on a ChatDetailActionsInner as a Runnable. The call is bracketed by
 * IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatDetailNestedRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions;

    private ChatDetailNestedRunnable(ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions) {
        this.actions = actions;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions) {
        return new ChatDetailNestedRunnable(actions);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.actions.runNested();
        // Reached only if runNested returns normally. If it throws, the end call is skipped.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
