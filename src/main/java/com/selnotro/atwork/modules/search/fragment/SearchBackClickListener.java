/*
 * Turns each view click into a call to SearchFragment.handleBackClick: createBackClickListener
 * builds the listener, and onClick first hands a one-element list holding the clicked view to the
 * monitoring dispatcher, then forwards that same view.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports each click, then forwards it to the owner's handleBackClick.
 */
final class SearchBackClickListener implements View.OnClickListener {
    private final SearchFragment owner;

    private SearchBackClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener createBackClickListener(SearchFragment owner) {
        return new SearchBackClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the Ixnodor monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/search/fragment/SearchFragment$$Lambda$2",
                "onClick", "onClick(Landroid/view/View;)V");
        // This runs after the report, so the dispatcher has recorded the click even if
        // handleBackClick throws.
        owner.handleBackClick(view);
    }

}
