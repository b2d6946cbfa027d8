/*
 * Binds a long timestamp at creation. When filtering finishes, that timestamp and both result
 * lists go to onMessagesLoaded.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.util.List;

final class LongListsCallback implements ChatMessageService.MessagesFilterCallback {
    private final ChatDetailFragment controller;
    private final long timestamp;

    private LongListsCallback(ChatDetailFragment controller, long timestamp) {
        this.controller = controller;
        this.timestamp = timestamp;
    }

    public static ChatMessageService.MessagesFilterCallback create(ChatDetailFragment controller, long timestamp) {
        return new LongListsCallback(controller, timestamp);
    }

    @Override
    public void onFiltered(List messages, List noBurnMessages) {
        // The bound timestamp goes first, then messages, then noBurnMessages, so callers must pass
        // create the value onMessagesLoaded expects as its first argument.
        this.controller.onMessagesLoaded(this.timestamp, messages, noBurnMessages);
    }
}
