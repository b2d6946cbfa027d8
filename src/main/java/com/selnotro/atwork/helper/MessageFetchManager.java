package com.selnotro.atwork.helper;

import android.content.Context;

import com.selnotro.atwork.api.sdk.bing.BingMessages;
import com.selnotro.atwork.api.sdk.message.MessageBatch;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Fetches the bing messages kept for the login user while offline, page by page, and hands every
 * message to a receiver. Each fetch gets a new request id; pages of an older fetch that arrive
 * after a newer fetch started are dropped.
 */
public class MessageFetchManager {

    private static final MessageFetchManager sInstance = new MessageFetchManager();

    private final AtomicLong currentRequestId = new AtomicLong();

    public static MessageFetchManager getInstance() {
        return sInstance;
    }

    /**
     * Starts fetching the offline messages newer than sinceTimestamp (-1 for all).
     */
    public long fetchOfflineMessages(Context context, long sinceTimestamp, MessageReceiver receiver) {
        long requestId = currentRequestId.incrementAndGet();
        BingMessages.loadBingOfflineMessages(context, ReceiverCallback.create(this, requestId, context, receiver), sinceTimestamp);
        return requestId;
    }

    /**
     * One page arrived (on the main thread). A full page means the server may hold more, so the
     * next page is asked for from the last message's time.
     */
    void onMessagesFetched(long requestId, Context context, MessageReceiver receiver, MessageBatch batch, long nextRequestId) {
        if (requestId != currentRequestId.get() || batch == null) {
            return;
        }
        for (ChatMessage2 message : batch.messages) {
            receiver.onMessageReceived(message);
        }
        ChatMessage2 last = batch.getLastMessage();
        if (batch.hasMore && last != null && batch.messages.size() >= AppConfig.MESSAGE_PAGE_SIZE && last.deliveryTime != nextRequestId) {
            BingMessages.loadBingOfflineMessages(context, ReceiverCallback.create(this, requestId, context, receiver), last.deliveryTime);
        }
    }
}
