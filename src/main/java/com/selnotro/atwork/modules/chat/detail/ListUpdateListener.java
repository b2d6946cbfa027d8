/*
 * Adapts a ChatMessageService filter result to the fragment by passing both lists, in the same
 * order, to onMessagesLoaded.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.util.List;

final class ListUpdateListener implements ChatMessageService.MessagesFilterCallback {
    private final ChatDetailFragment presenter;

    private ListUpdateListener(ChatDetailFragment presenter) {
        this.presenter = presenter;
    }

    public static ChatMessageService.MessagesFilterCallback create(ChatDetailFragment presenter) {
        return new ListUpdateListener(presenter);
    }

    @Override // com.selnotro.atwork.modules.chat.search.ChatMessageService.MessagesFilterCallback
    public void onFiltered(List filteredOutTo, List filteredOutNot) {
        // The raw List types carry no element type, so the fragment gets whatever the service put
        // in filteredOutTo and filteredOutNot.
        this.presenter.onMessagesLoaded(filteredOutTo, filteredOutNot);
    }
}
