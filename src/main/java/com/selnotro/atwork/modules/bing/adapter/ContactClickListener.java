/*
 * Click handler for one row of BingSelectListAdapter. Each click first passes the clicked view,
 * with fixed class and method name strings, to MobileDispatcher.monitorListener. It then forwards
 * the row's view holder and the view to adapter.onItemClick. Instances come only from create,
 * since the constructor is private.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactClickListener implements View.OnClickListener {
    private final BingSelectListAdapter adapter;
    private final BingSelectListAdapter.SelectItemViewHolder item;

    private ContactClickListener(BingSelectListAdapter adapter, BingSelectListAdapter.SelectItemViewHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    public static View.OnClickListener create(BingSelectListAdapter adapter, BingSelectListAdapter.SelectItemViewHolder item) {
        return new ContactClickListener(adapter, item);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/bing/adapter/ContactCommonListAdapter$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        adapter.onItemClick(item, v);
    }
}
