/*
 * Click listener on the search box's clear icon. It reports the view to
 * MobileDispatcher.monitorListener, then calls clearSearch, which empties both the input text and
 * the result adapter.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeSearchClearListener implements View.OnClickListener {

    private final EmployeeSearchFragment fragment;

    private EmployeeSearchClearListener(EmployeeSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EmployeeSearchFragment fragment) {
        return new EmployeeSearchClearListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeSearchFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        // Emptying the text also fires the fragment's text watcher, which hides this icon and
        // issues a fresh search token.
        fragment.clearSearch(v);
    }
}
