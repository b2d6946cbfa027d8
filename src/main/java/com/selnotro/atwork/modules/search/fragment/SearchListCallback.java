/*
 * Adapts UserManager.UserListCallback for search: createListCallback captures the handler and a
 * list, and each onUsersLoaded call hands that captured list plus the loaded string and list to
 * onUsersResult.
 */
package com.selnotro.atwork.modules.search.fragment;

import com.selnotro.atwork.cache.UserManager;

import java.util.List;

final class SearchListCallback implements UserManager.UserListCallback {
    private final SearchFragment.SearchResultHandler owner;
    /**
     * Every onUsersLoaded call receives this same list object.
     */
    private final List items;

    private SearchListCallback(SearchFragment.SearchResultHandler owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    public static UserManager.UserListCallback createListCallback(SearchFragment.SearchResultHandler owner, List items) {
        return new SearchListCallback(owner, items);
    }

    @Override
    public void onUsersLoaded(String str, List list) {
        owner.onUsersResult(items, str, list);
    }

}
