/*
 * Touch handler that reports the view and event through MobileDispatcher.monitorListener and then
 * lets OrganizationTreeFragment.onSearchTouch handle the touch.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeTouchListener implements View.OnTouchListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeTouchListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(OrganizationTreeFragment fragment) {
        return new EmployeeTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // View and event go into the list in parameter order.
        list.add(event);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeTreeFragment$$Lambda$5", "onTouch",
                "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // The fragment's return value decides whether the touch counts as consumed, as
        // View.OnTouchListener defines.
        return fragment.onSearchTouch(v, event);
    }

}
