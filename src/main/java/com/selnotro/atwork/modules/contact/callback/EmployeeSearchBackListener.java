/*
 * Click listener that EmployeeSearchFragment.bindListeners attaches to the back button. It reports
 * the view to MobileDispatcher.monitorListener and then calls onBackClick, which hides the
 * keyboard and dismisses the dialog.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeSearchBackListener implements View.OnClickListener {

    private final EmployeeSearchFragment fragment;

    private EmployeeSearchBackListener(EmployeeSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EmployeeSearchFragment fragment) {
        return new EmployeeSearchBackListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeSearchFragment$$Lambda$4", "onClick",
                "onClick(Landroid/view/View;)V");
        // Closing here is unconditional, unlike the root-layout listener, which closes only when a
        // config flag is set.
        fragment.onBackClick(v);
    }
}
