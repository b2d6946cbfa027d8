/*
 * Adapts an AppLoader.GroupAppsCallback to the search result handler: the private constructor is
 * reached only through createAppCallback, and each onLoaded call passes its string and list
 * unchanged to onAppsResult.
 */
package com.selnotro.atwork.modules.search.fragment;

import com.selnotro.atwork.modules.app.loader.AppLoader;

import java.util.List;

final class SearchAppCallback implements AppLoader.GroupAppsCallback {
    private final SearchFragment.SearchResultHandler owner;

    private SearchAppCallback(SearchFragment.SearchResultHandler owner) {
        this.owner = owner;
    }

    public static AppLoader.GroupAppsCallback createAppCallback(SearchFragment.SearchResultHandler owner) {
        return new SearchAppCallback(owner);
    }

    @Override
    public void onLoaded(String str, List list) {
        owner.onAppsResult(str, list);
    }

}
