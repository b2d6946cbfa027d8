/*
 * Forwards a click to the grid item this listener was built for, after handing the clicked view to
 * MobileDispatcher.monitorListener with fixed class, method and signature strings.
 */
package com.selnotro.atwork.component.beeworks;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BeeWorksGridItemClickListener implements View.OnClickListener {

    private final BeeWorksGridAdapter.BeeWorksGridItem gridItem;

    private BeeWorksGridItemClickListener(final BeeWorksGridAdapter.BeeWorksGridItem gridItem) {
        this.gridItem = gridItem;
    }

    public static View.OnClickListener create(final BeeWorksGridAdapter.BeeWorksGridItem viewHolder) {
        return new BeeWorksGridItemClickListener(viewHolder);
    }

    @Override
    public void onClick(View v) {
        // Report the click to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/component/beeworks/BeeWorksGridAdapter$BeeWorksGridItem$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // The item's handler runs only after monitorListener returns, so an exception from the
        // dispatcher call would stop the click from reaching the item.
        gridItem.onItemClick(v);
    }
}
