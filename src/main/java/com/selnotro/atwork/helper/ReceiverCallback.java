/*
 * Adapts MessageApi.Callback so that each received message batch goes to
 * MessageFetchManager.onMessagesFetched, together with the request id, context and receiver
 * captured when it was created.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.api.sdk.message.MessageBatch;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

final class ReceiverCallback implements MessageApi.Callback {

    private final MessageFetchManager dispatcher;
    /**
     * The id of the request this callback was built for, passed back unchanged alongside the next
     * request id from the API.
     */
    private final long requestId;
    private final Context context;
    private final MessageReceiver receiver;


    private ReceiverCallback(MessageFetchManager dispatcher, long requestId, Context context, MessageReceiver receiver) {
        this.dispatcher = dispatcher;
        this.requestId = requestId;
        this.context = context;
        this.receiver = receiver;
    }

    public static MessageApi.Callback create(MessageFetchManager dispatcher, long requestId, Context context, MessageReceiver receiver) {
        return new ReceiverCallback(dispatcher, requestId, context, receiver);
    }

    @Override
    public void onMessageBatch(MessageBatch messages, long nextRequestId) {
        // Runs once per batch the API delivers; this class keeps no state between batches.
        dispatcher.onMessagesFetched(requestId, context, receiver, messages, nextRequestId);
    }
}
