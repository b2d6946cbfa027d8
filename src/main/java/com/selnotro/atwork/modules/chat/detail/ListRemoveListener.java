/*
 * Adapts a ChatMessageService filter result to the fragment by passing both lists from onFiltered
 * unchanged to onNewMessagesLoaded.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.util.List;

final class ListRemoveListener implements ChatMessageService.MessagesFilterCallback {
    private final ChatDetailFragment presenter;

    private ListRemoveListener(ChatDetailFragment presenter) {
        this.presenter = presenter;
    }

    public static ChatMessageService.MessagesFilterCallback create(ChatDetailFragment presenter) {
        return new ListRemoveListener(presenter);
    }

    @Override // com.selnotro.atwork.modules.chat.search.ChatMessageService.MessagesFilterCallback
    public void onFiltered(List filteredOutTo, List filteredOutNot) {
        // ListUpdateListener implements the same callback; which of the two is handed to the
        // service decides whether results reach onNewMessagesLoaded or onMessagesLoaded.
        this.presenter.onNewMessagesLoaded(filteredOutTo, filteredOutNot);
    }
}
