/*
 * Forwards item operations from BingReplyListAdapter to BingDetailFragment.onReplyClick, passing
 * the adapter position unchanged. This class does no bounds checking on that position.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;

final class BingReplyItemListener implements BingReplyListAdapter.ReplyOperationListener {

    private final BingDetailFragment fragment;

    private BingReplyItemListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static BingReplyListAdapter.ReplyOperationListener create(BingDetailFragment fragment) {
        return new BingReplyItemListener(fragment);
    }

    @Override
    public void onItemOperated(int itemPosition) {
        this.fragment.onReplyClick(itemPosition);
    }
}
