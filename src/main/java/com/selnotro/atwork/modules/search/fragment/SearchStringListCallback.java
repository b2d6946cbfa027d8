/*
 * Relays DiscussionCache results to the search result handler: each onDiscussionsLoaded call
 * passes its string and list straight to onDiscussionsResult, and the class keeps no state beyond
 * the handler reference.
 */
package com.selnotro.atwork.modules.search.fragment;

import com.selnotro.atwork.cache.DiscussionCache;

import java.util.List;

final class SearchStringListCallback implements DiscussionCache.DiscussionListCallback {
    private final SearchFragment.SearchResultHandler owner;

    private SearchStringListCallback(SearchFragment.SearchResultHandler owner) {
        this.owner = owner;
    }

    public static DiscussionCache.DiscussionListCallback createStringListCallback(SearchFragment.SearchResultHandler owner) {
        return new SearchStringListCallback(owner);
    }

    @Override
    public void onDiscussionsLoaded(String str, List list) {
        owner.onDiscussionsResult(str, list);
    }

}
