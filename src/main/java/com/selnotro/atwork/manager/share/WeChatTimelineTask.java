/*
 * Runnable holding a WeChatTimelineShare and its message so that share can run shareWebpage on its
 * own thread. create hides the constructor and returns a plain Runnable.
 */
package com.selnotro.atwork.manager.share;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

final class WeChatTimelineTask implements Runnable {
    private final WeChatTimelineShare owner;
    private final ChatMessage message;

    private WeChatTimelineTask(WeChatTimelineShare owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    public static Runnable create(WeChatTimelineShare owner, ChatMessage message) {
        return new WeChatTimelineTask(owner, message);
    }

    @Override
    public void run() {
        // Wraps the share between the MobileDispatcher thread start and end calls, in that order.
        MobileDispatcher.IxnodorThreadStart();
        owner.shareWebpage(message);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
