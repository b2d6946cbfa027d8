/*
 * Binds a ChatDetailActionsInner, a chat id and an int index at creation. Each run calls
 * processIndexed with those two values, between IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatDetailIndexedRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions;
    private final String chatId;
    private final int index;

    private ChatDetailIndexedRunnable(ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions, String chatId, int index) {
        this.actions = actions;
        this.chatId = chatId;
        this.index = index;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions.ChatDetailActionsInner actions, String chatId, int index) {
        return new ChatDetailIndexedRunnable(actions, chatId, index);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The arguments are the ones captured by create, so running the same instance twice
        // repeats the identical call, for example processIndexed with the same id and 3 both
        // times.
        this.actions.processIndexed(this.chatId, this.index);
        // Skipped if processIndexed throws, because nothing here catches the exception.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
