/*
 * Runnable that defers WebViewActivity.sendChatMessage. It uses the message and int captured at
 * creation, so the send can run later wherever the runnable is handed.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

final class WebViewChatSendRunnable implements Runnable {
    private final WebViewActivity activity;
    private final ChatMessage chatMessage;
    private final int value;

    private WebViewChatSendRunnable(WebViewActivity webViewActivity, ChatMessage chatMessage, int value) {
        this.activity = webViewActivity;
        this.chatMessage = chatMessage;
        this.value = value;
    }

    public static Runnable create(WebViewActivity webViewActivity, ChatMessage chatMessage, int value) {
        return new WebViewChatSendRunnable(webViewActivity, chatMessage, value);
    }

    @Override
    public void run() {
        // IxnodorThreadStart and IxnodorThreadEnd bracket the send. The end call is not in a
        // finally block, so if sendChatMessage throws, IxnodorThreadEnd is not reached.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.sendChatMessage(this.chatMessage, this.value);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
