/*
 * Item click handler that reports its four arguments through MobileDispatcher.monitorListener and
 * then forwards them unchanged to OrganizationTreeFragment.onTreeItemClick.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeItemSelectListener implements AdapterView.OnItemClickListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeItemSelectListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(OrganizationTreeFragment fragment) {
        return new EmployeeItemSelectListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        // Position and id are boxed so all four arguments fit in one List<Object>, in the same
        // order as the method's parameters.
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        // Reporting comes before forwarding, so it still happens if onTreeItemClick throws.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeTreeFragment$$Lambda$6", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        fragment.onTreeItemClick(parent, view, position, id);
    }

}
