/*
 * Click listener on the search dialog's root layout. After reporting the view to
 * MobileDispatcher.monitorListener, it calls onCancelClick, which dismisses the dialog only when
 * AppConfig.dismissOnOutsideClick is true.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeSearchCancelListener implements View.OnClickListener {

    private final EmployeeSearchFragment fragment;

    private EmployeeSearchCancelListener(EmployeeSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EmployeeSearchFragment fragment) {
        return new EmployeeSearchCancelListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeSearchFragment$$Lambda$5", "onClick",
                "onClick(Landroid/view/View;)V");
        // With the flag off, a root-layout click is still reported but leaves the dialog open.
        fragment.onCancelClick(v);
    }
}
