/*
 * Routes touch events to SearchFragment.handleTouch after reporting them. onTouch puts the view
 * and then the MotionEvent into a list for the monitoring dispatcher, then returns whatever
 * handleTouch returns.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SearchTouchListener implements View.OnTouchListener {
    private final SearchFragment owner;

    private SearchTouchListener(SearchFragment owner) {
        this.owner = owner;
    }

    public static View.OnTouchListener createTouchListener(SearchFragment owner) {
        return new SearchTouchListener(owner);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Reports the touch event to the Ixnodor monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        list.add(event);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/search/fragment/SearchFragment$$Lambda$1",
                "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // Android reads this boolean as whether the listener consumed the touch. Returning true
        // keeps the event from reaching the view's own onTouchEvent.
        return owner.handleTouch(view, event);
    }

}
