/*
 * Wraps a PostMessage in a Runnable whose run passes it to ChatListManager.updateMessage.
 */
package com.selnotro.atwork.modules.chat.dispatch;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

final class PostMessageTask implements Runnable {

    private final PostMessage message;

    private PostMessageTask(PostMessage message) {
        this.message = message;
    }

    public static Runnable create(PostMessage message) {
        return new PostMessageTask(message);
    }

    @Override
    public void run() {
        // The update is bracketed by paired MobileDispatcher start and end calls; the end call
        // names the interface and method being run.
        MobileDispatcher.IxnodorThreadStart();

        ChatListManager.updateMessage(message);

        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

}
