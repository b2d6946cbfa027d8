/*
 * Touch listener that reports each view and MotionEvent pair to MobileDispatcher.monitorListener,
 * then delegates the same pair to ContactListFragment.onHeaderTouch. Instances are built only
 * through create and hold one fragment reference.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentTouchListener implements View.OnTouchListener {

    private final ContactListFragment fragment;

    private ContactFragmentTouchListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(ContactListFragment fragment) {
        return new ContactFragmentTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(v);
        args.add(event);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$6", "onTouch",
                "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // The fragment's boolean is returned unchanged, so it alone decides whether the touch is
        // consumed; returning false lets the view's own handling continue.
        return fragment.onHeaderTouch(v, event);
    }
}
