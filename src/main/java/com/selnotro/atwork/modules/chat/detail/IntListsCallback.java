package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.util.List;

/**
 * Like LongListsCallback, but carries an int position into onMessagesLoadedAt in place of a
 * timestamp; both lists pass through unchanged.
 */
final class IntListsCallback implements ChatMessageService.MessagesFilterCallback {
    private final ChatDetailFragment controller;
    private final int position;

    private IntListsCallback(ChatDetailFragment controller, int i) {
        this.controller = controller;
        this.position = i;
    }

    public static ChatMessageService.MessagesFilterCallback create(ChatDetailFragment controller, int i) {
        return new IntListsCallback(controller, i);
    }

    @Override
    public void onFiltered(List list, List list2) {
        this.controller.onMessagesLoadedAt(this.position, list, list2);
    }
}
