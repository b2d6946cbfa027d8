/*
 * Click handler that reports the clicked view through MobileDispatcher.monitorListener with a
 * fixed label and then forwards the click to OrganizationTreeFragment.onBackClick.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeViewClickListener implements View.OnClickListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeViewClickListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(OrganizationTreeFragment fragment) {
        return new EmployeeViewClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Reporting comes first, so it still happens if the fragment's handler throws.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeTreeFragment$$Lambda$11", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onBackClick(v);
    }

}
