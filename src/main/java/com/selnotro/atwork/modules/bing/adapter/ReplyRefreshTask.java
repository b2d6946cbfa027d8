package com.selnotro.atwork.modules.bing.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runnable that calls showPlayIcon on BingReplyListAdapter.ReplyVoiceListener for one holder.
 */
final class ReplyRefreshTask implements Runnable {

    private final BingReplyListAdapter.ReplyVoiceListener adapter;

    private final BingReplyListAdapter.ReplyItemViewHolder holder;

    private ReplyRefreshTask(BingReplyListAdapter.ReplyVoiceListener adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Factory used in place of the private constructor.
     */
    public static Runnable create(BingReplyListAdapter.ReplyVoiceListener adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        return new ReplyRefreshTask(adapter, holder);
    }

    @Override
    public void run() {
        // The start and end calls bracket the work so that MobileDispatcher covers the whole run.
        // Keep showPlayIcon between them.
        MobileDispatcher.IxnodorThreadStart();
        adapter.showPlayIcon(holder);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
