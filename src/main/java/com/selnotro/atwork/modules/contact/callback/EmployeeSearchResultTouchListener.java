/*
 * Touch listener on the employee result list that reports each view and MotionEvent to
 * MobileDispatcher.monitorListener, then calls hideKeyboardOnTouch. Any touch on the list
 * therefore dismisses the soft keyboard.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EmployeeSearchResultTouchListener implements View.OnTouchListener {

    private final EmployeeSearchFragment fragment;

    private EmployeeSearchResultTouchListener(EmployeeSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(EmployeeSearchFragment fragment) {
        return new EmployeeSearchResultTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(v);
        args.add(event);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/EmployeeSearchFragment$$Lambda$1", "onTouch",
                "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // hideKeyboardOnTouch always returns false, so the touch is never consumed here and the
        // list keeps scrolling and delivering item clicks.
        return fragment.hideKeyboardOnTouch(v, event);
    }
}
