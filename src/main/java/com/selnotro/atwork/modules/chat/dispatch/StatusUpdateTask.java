/*
 * Runs as the delayed check queued by ChatMessageHandler.scheduleStatusUpdate, ten seconds after a
 * message is dispatched. It reads the message's status once: a message still sending triggers a
 * reconnect broadcast, otherwise an unlocked post message is marked sent. The list is then
 * refreshed, and a post message is written to storage.
 */
package com.selnotro.atwork.modules.chat.dispatch;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;

final class StatusUpdateTask implements Runnable {

    private final ChatMessage2 message;

    private StatusUpdateTask(ChatMessage2 message) {
        this.message = message;
    }

    public static Runnable create(ChatMessage2 message) {
        return new StatusUpdateTask(message);
    }

    @Override
    public void run() {

        MobileDispatcher.IxnodorThreadStart();

        // still sending after the delay: ask the IM connection to reconnect
        if (MessageStatus.Sending.equals(message.chatStatus)) {
            Intent intent = new Intent("ACTION_IM_RECONNECT");
            // LocalBroadcastManager delivers the intent only to receivers registered inside this
            // app process; the message's status is left as Sending.
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);

        } else if (message instanceof PostMessage) {
            PostMessage postMessage = (PostMessage) message;
            // Any status other than Sending on an unlocked post message is replaced by Sended; a
            // locked message keeps whatever status it has.
            if (!postMessage.isStatusLocked()) {
                message.chatStatus = MessageStatus.Sended;
            }
        }

        ChatHelper.refreshMessageList();

        // The stored copy takes the status, whatever the outcome, including the still-sending case.
        if (message instanceof PostMessage) {
            ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, (PostMessage) message);
        }

        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

}
