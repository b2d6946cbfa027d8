/*
 * Forwards row taps from the selection list adapter to the fragment's onItemClicked.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.modules.bing.adapter.BingSelectListAdapter;

final class ItemClickListener implements BingSelectListAdapter.SelectItemListener {
    private final ContactCommonListFragment fragment;

    private ItemClickListener(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static BingSelectListAdapter.SelectItemListener create(final ContactCommonListFragment fragment) {
        return new ItemClickListener(fragment);
    }

    @Override
    public void onPositionClick(final int position) {
        // The position indexes the fragment's displayItems, which may be a filtered subset of the
        // loaded members.
        this.fragment.onItemClicked(position);
    }
}
