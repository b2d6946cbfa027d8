/*
 * Click handler that AppListAdapter attaches once per view holder in onCreateViewHolder. It keeps
 * the adapter and the holder rather than a position, so the adapter reads the holder's current
 * position at click time. Each click first hands the view to MobileDispatcher.monitorListener with
 * fixed identifying strings, then calls onItemClick.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AppItemClickListener implements View.OnClickListener {

    private final AppListAdapter adapter;
    private final AppListAdapter.AppViewHolder holder;

    private AppItemClickListener(final AppListAdapter adapter, final AppListAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(final AppListAdapter adapter, final AppListAdapter.AppViewHolder holder) {
        return new AppItemClickListener(adapter, holder);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/app/adapter/AppListAdapter$$Lambda$1",
                "onClick", "onClick(Landroid/view/View;)V");
        adapter.onItemClick(holder, view);
    }
}
