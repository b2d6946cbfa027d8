package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the select-all text. It reports the view with a fixed identifier to the
 * monitoring dispatcher, then toggles selection on the fragment.
 */
final class SelectAllClickListener implements View.OnClickListener {
    private final ContactCommonListFragment fragment;

    private SelectAllClickListener(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final ContactCommonListFragment fragment) {
        return new SelectAllClickListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Reporting comes first, so the click is recorded even if the fragment's handler throws.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/bing/fragment/ContactCommonListFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        this.fragment.onSelectAllClicked(view);
    }
}
