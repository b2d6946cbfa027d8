/*
 * Routes a click on one floating-menu row to MainFabAdapter.onItemClicked, passing the row holder
 * captured at creation.
 */
package com.selnotro.atwork.modules.main.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class FabItemClickListener implements View.OnClickListener {
    private final MainFabAdapter adapter;
    /**
     * There is one listener per holder, so the adapter learns which row was clicked without
     * looking the view up.
     */
    private final MainFabAdapter.FabItemHolder holder;

    private FabItemClickListener(MainFabAdapter adapter, MainFabAdapter.FabItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(MainFabAdapter adapter, MainFabAdapter.FabItemHolder holder) {
        return new FabItemClickListener(adapter, holder);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view is reported in a one-element list with a fixed identifier before the adapter
        // handles the click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/main/adapter/MainFabBottomPopAdapter$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        adapter.onItemClicked(holder, view);
    }
}
