/*
 * Click handler for the email control of an employee tree row. It reports the click to
 * MobileDispatcher and then calls onEmailClick on the EmployeeTreeItemView given to create.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeTreeItemEmailClickListener implements View.OnClickListener {
    private final EmployeeTreeItemView treeItemView;

    private EmployeeTreeItemEmailClickListener(EmployeeTreeItemView treeItemView) {
        this.treeItemView = treeItemView;
    }

    public static View.OnClickListener create(EmployeeTreeItemView treeItemView) {
        return new EmployeeTreeItemEmailClickListener(treeItemView);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The report is sent before onEmailClick, so it is recorded even if that call throws.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/component/EmployeeTreeItemView$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        this.treeItemView.onEmailClick(v);
    }
}
