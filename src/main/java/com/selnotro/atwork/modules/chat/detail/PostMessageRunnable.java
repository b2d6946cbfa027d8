/*
 * Wraps a call to updateLastMessage on the ChatDetailFragment as a Runnable. The PostMessage fixed
 * at creation is passed each time, between IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

final class PostMessageRunnable implements Runnable {
    private final ChatDetailFragment controller;
    private final PostMessage message;

    private PostMessageRunnable(ChatDetailFragment controller, PostMessage message) {
        this.controller = controller;
        this.message = message;
    }

    public static Runnable create(ChatDetailFragment controller, PostMessage message) {
        return new PostMessageRunnable(controller, message);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.controller.updateLastMessage(this.message);
        // Reached only if updateLastMessage returns normally. If it throws, the end call is
        // skipped.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
