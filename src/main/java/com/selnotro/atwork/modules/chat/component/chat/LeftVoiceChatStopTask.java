/*
 * The Runnable counterpart of the start task: it calls stopAnimation on one LeftVoiceChatItemView
 * between MobileDispatcher thread start and end calls.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class LeftVoiceChatStopTask implements Runnable {

    private final LeftVoiceChatItemView itemView;

    private LeftVoiceChatStopTask(final LeftVoiceChatItemView itemView) {
        this.itemView = itemView;
    }

    public static Runnable create(final LeftVoiceChatItemView itemView) {
        return new LeftVoiceChatStopTask(itemView);
    }

    @Override
    public void run() {
        // Marks the start before stopAnimation, so the end call at the close pairs with it.
        MobileDispatcher.IxnodorThreadStart();
        itemView.stopAnimation();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
