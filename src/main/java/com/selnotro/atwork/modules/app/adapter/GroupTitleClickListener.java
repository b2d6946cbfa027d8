/*
 * Supplies the click handler that AppGroupAdapter.getView attaches to each group title row,
 * holding only a reference to that adapter. A new instance is made on every bind of a title row,
 * and since it keeps no other state, every instance behaves the same.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the click to MobileDispatcher, then calls onGroupTitleClick, which turns edit mode off.
 */
final class GroupTitleClickListener implements View.OnClickListener {

    private final AppGroupAdapter adapter;

    private GroupTitleClickListener(final AppGroupAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(final AppGroupAdapter adapter) {
        return new GroupTitleClickListener(adapter);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/app/adapter/AppsAdapter$$Lambda$1",
                "onClick", "onClick(Landroid/view/View;)V");
        adapter.onGroupTitleClick(view);
    }
}
