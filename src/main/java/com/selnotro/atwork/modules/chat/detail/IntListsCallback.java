/*
 * Binds an int position at creation. When filtering finishes, that position and both result lists
 * go to onMessagesLoadedAt.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.util.List;

final class IntListsCallback implements ChatMessageService.MessagesFilterCallback {
    private final ChatDetailFragment controller;
    private final int position;

    private IntListsCallback(ChatDetailFragment controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    public static ChatMessageService.MessagesFilterCallback create(ChatDetailFragment controller, int position) {
        return new IntListsCallback(controller, position);
    }

    /**
     * Argument order differs between the two methods: the callback receives the two lists, and the
     * fragment method takes the position first, then messages, then noBurnMessages.
     */
    @Override
    public void onFiltered(List messages, List noBurnMessages) {
        this.controller.onMessagesLoadedAt(this.position, messages, noBurnMessages);
    }
}
