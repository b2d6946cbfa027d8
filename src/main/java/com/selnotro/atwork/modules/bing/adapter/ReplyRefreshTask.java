package com.selnotro.atwork.modules.bing.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runnable that calls refreshReply on BingReplyListAdapter$2 for one holder.
 */
final class ReplyRefreshTask implements Runnable {

    private final BingReplyListAdapter$2 adapter;

    private final BingReplyListAdapter.ReplyItemViewHolder holder;

    private ReplyRefreshTask(BingReplyListAdapter$2 adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Factory used in place of the private constructor.
     */
    public static Runnable create(BingReplyListAdapter$2 adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        return new ReplyRefreshTask(adapter, holder);
    }

    @Override
    public void run() {
        // The start and end calls bracket the work so that MobileDispatcher covers the whole run.
        // Keep refreshReply between them.
        MobileDispatcher.IxnodorThreadStart();
        adapter.refreshReply(holder);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
