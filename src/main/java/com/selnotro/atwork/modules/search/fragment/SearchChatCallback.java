/*
 * Carries a ChatSession and a list, both captured in createChatCallback, into a
 * ChatMessageService.SessionMessagesCallback: when onMessagesLoaded fires, onSessionMessagesResult
 * receives the two captured values followed by the loaded string and list.
 */
package com.selnotro.atwork.modules.search.fragment;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.util.List;

final class SearchChatCallback implements ChatMessageService.SessionMessagesCallback {
    private final SearchFragment.SearchResultHandler owner;
    private final ChatSession fragmentModel;
    /**
     * Only the reference is stored, so onSessionMessagesResult sees any changes the caller makes
     * to this list before the callback fires.
     */
    private final List items;

    private SearchChatCallback(SearchFragment.SearchResultHandler owner, ChatSession fragmentModel, List items) {
        this.owner = owner;
        this.fragmentModel = fragmentModel;
        this.items = items;
    }

    public static ChatMessageService.SessionMessagesCallback createChatCallback(SearchFragment.SearchResultHandler owner, ChatSession fragmentModel, List items) {
        return new SearchChatCallback(owner, fragmentModel, items);
    }

    @Override
    public void onMessagesLoaded(String str, List list) {
        owner.onSessionMessagesResult(fragmentModel, items, str, list);
    }

}
