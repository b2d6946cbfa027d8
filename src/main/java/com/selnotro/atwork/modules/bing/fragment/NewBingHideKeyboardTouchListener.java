package com.selnotro.atwork.modules.bing.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fragment because handleTouch is an instance method; each fragment needs its own
 * listener.
 */
final class NewBingHideKeyboardTouchListener implements View.OnTouchListener {

    private final NewBingFragment fragment;

    private NewBingHideKeyboardTouchListener(NewBingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(NewBingFragment fragment) {
        return new NewBingHideKeyboardTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Report the event to the Ixnodor monitoring agent before handling it
        List<Object> list = new ArrayList<>();
        list.add(v);
        list.add(event);
        // Both arguments are listed in call order, matching the signature string.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/fragment/NewBingFragment$$Lambda$4",
                "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // Android treats a true return as the event being consumed, so the fragment's result
        // decides whether the view handles it too.
        return this.fragment.hideKeyboardOnTouch(v, event);
    }
}
