package com.selnotro.atwork.modules.search.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports each click, then forwards it to the owner's handleClearClick rather than handleBackClick.
 */
final class SearchClearClickListener implements View.OnClickListener {
    private final SearchFragment owner;

    private SearchClearClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener createClearClickListener(SearchFragment owner) {
        return new SearchClearClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the Ixnodor monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Keep this name string distinct from the other click listeners' so reports stay separate.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/search/fragment/SearchFragment$$Lambda$3",
                "onClick", "onClick(Landroid/view/View;)V");
        owner.handleClearClick(view);
    }

}
