/*
 * A Runnable that calls startAnimation on one LeftVoiceChatItemView, bracketed by MobileDispatcher
 * thread start and end calls.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class LeftVoiceChatStartTask implements Runnable {

    private final LeftVoiceChatItemView itemView;

    private LeftVoiceChatStartTask(final LeftVoiceChatItemView itemView) {
        this.itemView = itemView;
    }

    public static Runnable create(final LeftVoiceChatItemView itemView) {
        return new LeftVoiceChatStartTask(itemView);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        itemView.startAnimation();
        // Reached only when startAnimation returns normally. The labels name the interface and the
        // method being run.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
