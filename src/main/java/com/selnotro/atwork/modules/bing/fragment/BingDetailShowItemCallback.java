/*
 * Casts a ResultCallback payload to ShowListItem and passes it to
 * BingDetailFragment.onSelectedItem. A payload of another type throws ClassCastException, while
 * null passes through the cast unchanged.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.manager.callback.ResultCallback;

final class BingDetailShowItemCallback implements ResultCallback {

    private final BingDetailFragment fragment;

    private BingDetailShowItemCallback(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(BingDetailFragment fragment) {
        return new BingDetailShowItemCallback(fragment);
    }

    @Override
    public void onResult(Object payload) {
        this.fragment.onSelectedItem((ShowListItem) payload);
    }
}
