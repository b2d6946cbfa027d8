/*
 * Click handler for an organization tree row. It reports the click to MobileDispatcher and then
 * calls onSelectClick on the OrganizationTreeItemView given to create.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class OrganizationTreeItemClickListener implements View.OnClickListener {
    private final OrganizationTreeItemView treeItemView;

    private OrganizationTreeItemClickListener(OrganizationTreeItemView treeItemView) {
        this.treeItemView = treeItemView;
    }

    public static View.OnClickListener create(OrganizationTreeItemView treeItemView) {
        return new OrganizationTreeItemClickListener(treeItemView);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/component/OrganizationTreeItemView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // The clicked view is passed straight through; this listener keeps no selection state of
        // its own.
        this.treeItemView.onSelectClick(v);
    }

}
