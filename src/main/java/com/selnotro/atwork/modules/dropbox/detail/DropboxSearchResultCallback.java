/*
 * Bridges a ChatPushService search to a DropboxSearchFragment callback. The static factory wraps
 * the target, and each onLoaded call then goes straight to onSearchResult.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.helper.ChatPushService.SearchCallback;

import java.util.List;

/**
 * Adapts a SearchCallback to the search callback. Keyword and result list pass through
 * unchanged.
 */
final class DropboxSearchResultCallback implements SearchCallback {

    private final DropboxSearchFragment.DropboxSearchCallback callback;

    private DropboxSearchResultCallback(DropboxSearchFragment.DropboxSearchCallback callback) {
        this.callback = callback;
    }
    /**
     * Returns the wrapper typed as SearchCallback. With the constructor private, this factory is
     * the only way to get an instance.
     */
    public static SearchCallback create(DropboxSearchFragment.DropboxSearchCallback callback) {
        return new DropboxSearchResultCallback(callback);
    }

    @Override
    public void onLoaded(String keyword, List result) {
        // There is no null check, so a null callback passed to create fails here on the first
        // load, not at construction.
        callback.onSearchResult(keyword, result);
    }
}
