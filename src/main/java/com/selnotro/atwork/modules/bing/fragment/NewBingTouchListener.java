/*
 * Touch listener for a NewBingFragment view: it reports both the view and the motion event with a
 * fixed identifier to the monitoring dispatcher, then lets the fragment's onScrollTouch decide.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NewBingTouchListener implements View.OnTouchListener {
    private final NewBingFragment fragment;

    private NewBingTouchListener(final NewBingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(final NewBingFragment fragment) {
        return new NewBingTouchListener(fragment);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        list.add(event);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/fragment/NewBingFragment$$Lambda$14",
                "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // Per View.OnTouchListener, returning true consumes the event, so whatever onScrollTouch
        // returns decides whether the view's own touch handling still runs.
        return this.fragment.onScrollTouch(view, event);
    }
}
