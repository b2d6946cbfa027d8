/*
 * Receives the loaded display items from ShowListUtils.loadShowList and passes them to the
 * fragment's onDataLoaded.
 */
package com.selnotro.atwork.modules.bing.fragment;

import java.util.List;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class ShowListCallback implements ResultCallback {
    private final ContactCommonListFragment fragment;

    private ShowListCallback(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(final ContactCommonListFragment fragment) {
        return new ShowListCallback(fragment);
    }

    @Override
    public void onResult(final Object data) {
        // The raw cast is unchecked; elements are treated as ShowListItem only when the fragment
        // reads them.
        this.fragment.onDataLoaded((List)data);
    }
}
