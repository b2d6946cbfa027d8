/*
 * Long-click listener bound to one BingReplyListAdapter and one ReplyItemViewHolder. Each long
 * press reports the view to MobileDispatcher.monitorListener and then returns the result of the
 * adapter's onRootLongClick.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ReplyItemRootLongClickListener implements View.OnLongClickListener {

    private final BingReplyListAdapter adapter;

    private final BingReplyListAdapter.ReplyItemViewHolder holder;

    private ReplyItemRootLongClickListener(BingReplyListAdapter adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Returns a new instance per call, tied to the given adapter and holder.
     */
    public static View.OnLongClickListener create(BingReplyListAdapter adapter, BingReplyListAdapter.ReplyItemViewHolder holder) {
        return new ReplyItemRootLongClickListener(adapter, holder);
    }

    @Override
    public boolean onLongClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/adapter/BingReplyListAdapter$$Lambda$5", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The adapter's boolean is returned unchanged; under Android's contract, true consumes the
        // long press and false lets the view go on to handle it as a click.
        return adapter.onRootLongClick(holder, view);
    }
}
