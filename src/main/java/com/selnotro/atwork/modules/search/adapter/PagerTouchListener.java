/*
 * Touch listener set on the list of each results page. It packs the view and the event into a list
 * and passes them, with fixed class, method and descriptor strings, to
 * MobileDispatcher.monitorListener. It then returns what SearchPagerAdapter.onPagerTouch returns,
 * which decides whether the touch is consumed.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PagerTouchListener implements View.OnTouchListener {
    private final SearchPagerAdapter pager;

    private PagerTouchListener(SearchPagerAdapter pager) {
        this.pager = pager;
    }

    public static View.OnTouchListener create(SearchPagerAdapter pager) {
        return new PagerTouchListener(pager);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        args.add(event);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/search/adapter/SearchResultPagerAdapter$$Lambda$1", "onTouch",
                "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        return pager.onPagerTouch(v, event);
    }
}
