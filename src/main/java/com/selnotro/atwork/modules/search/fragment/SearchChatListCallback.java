/*
 * Bridges ChatSearchManager.BingSearchListener to the search result handler: the list captured in
 * createChatListCallback is passed to onChatSearchResult, ahead of the found string and list, on
 * each onItemsFound call.
 */
package com.selnotro.atwork.modules.search.fragment;

import com.selnotro.atwork.modules.chat.search.ChatSearchManager;

import java.util.List;

final class SearchChatListCallback implements ChatSearchManager.BingSearchListener {
    private final SearchFragment.SearchResultHandler owner;
    private final List items;

    private SearchChatListCallback(SearchFragment.SearchResultHandler owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    public static ChatSearchManager.BingSearchListener createChatListCallback(SearchFragment.SearchResultHandler owner, List items) {
        return new SearchChatListCallback(owner, items);
    }

    @Override
    public void onItemsFound(String str, List list) {
        owner.onChatSearchResult(items, str, list);
    }

}
