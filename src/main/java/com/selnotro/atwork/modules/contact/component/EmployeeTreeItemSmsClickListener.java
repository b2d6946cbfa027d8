/*
 * Click handler for the SMS control of an employee tree row. It reports the click to
 * MobileDispatcher and then calls onSmsClick on the EmployeeTreeItemView given to create.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeTreeItemSmsClickListener implements View.OnClickListener {
    private final EmployeeTreeItemView treeItemView;

    private EmployeeTreeItemSmsClickListener(EmployeeTreeItemView treeItemView) {
        this.treeItemView = treeItemView;
    }

    public static View.OnClickListener create(EmployeeTreeItemView treeItemView) {
        return new EmployeeTreeItemSmsClickListener(treeItemView);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/component/EmployeeTreeItemView$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        // Only the clicked view is passed; any confirmation step is left to onSmsClick.
        this.treeItemView.onSmsClick(v);
    }
}
