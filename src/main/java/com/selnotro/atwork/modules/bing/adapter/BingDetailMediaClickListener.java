/*
 * Click listener bound to one BingAttachmentAdapter and one of its AttachmentViewHolder objects.
 * On each click it first reports the clicked view to MobileDispatcher.monitorListener and then
 * hands the holder and view to the adapter's onItemClick.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BingDetailMediaClickListener implements View.OnClickListener {

    private final BingAttachmentAdapter adapter;

    private final BingAttachmentAdapter.AttachmentViewHolder holder;

    private BingDetailMediaClickListener(BingAttachmentAdapter adapter, BingAttachmentAdapter.AttachmentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Each call returns a new listener tied to the given adapter and holder; the private
     * constructor leaves this factory as the only way to build one.
     */
    public static View.OnClickListener create(BingAttachmentAdapter adapter, BingAttachmentAdapter.AttachmentViewHolder holder) {
        return new BingDetailMediaClickListener(adapter, holder);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The report comes before the adapter call and carries a one-element list holding the
        // clicked view, plus fixed descriptor strings.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/adapter/BingDetailMediaAttachAdapter$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        adapter.onItemClick(holder, view);

    }
}
