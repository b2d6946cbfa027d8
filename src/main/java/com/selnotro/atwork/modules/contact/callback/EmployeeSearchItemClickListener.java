/*
 * Item-click listener on the employee result list. It packs parent, view, position and id into the
 * report for MobileDispatcher.monitorListener, then passes the same four values to
 * handleItemClick, which acts only when the row holds an Employee.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeSearchItemClickListener implements AdapterView.OnItemClickListener {

    private final EmployeeSearchFragment fragment;

    private EmployeeSearchItemClickListener(EmployeeSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(EmployeeSearchFragment fragment) {
        return new EmployeeSearchItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(view);
        // position and id are autoboxed to Integer and Long so they fit the Object list.
        args.add(position);
        args.add(id);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeSearchFragment$$Lambda$3", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        fragment.handleItemClick(parent, view, position, id);
    }
}
