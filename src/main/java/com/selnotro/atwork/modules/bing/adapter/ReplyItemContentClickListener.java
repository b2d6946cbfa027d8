/*
 * Click listener bound to one BingReplyListAdapter and one ReplyItemViewHolder. Each click reports
 * the clicked view to MobileDispatcher.monitorListener and then passes the holder and view to the
 * adapter's onContentClick.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ReplyItemContentClickListener implements View.OnClickListener {

    private final BingReplyListAdapter adapter;

    private final BingReplyListAdapter.ReplyItemViewHolder holder;

    private ReplyItemContentClickListener(BingReplyListAdapter adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Returns a new instance per call, tied to the given adapter and holder; the private
     * constructor leaves this factory as the only way to build one.
     */
    public static View.OnClickListener create(BingReplyListAdapter adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        return new ReplyItemContentClickListener(adapter, holder);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The report comes before the adapter call and carries the view in a one-element list,
        // plus fixed descriptor strings.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/adapter/BingReplyListAdapter$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        adapter.onContentClick(holder, view);

    }
}
