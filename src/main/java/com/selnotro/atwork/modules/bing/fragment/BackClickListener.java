/*
 * Click listener for the fragment's back button: it reports the clicked view with a fixed
 * identifier to the monitoring dispatcher, then forwards the click to onBackClicked on its
 * ContactCommonListFragment.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BackClickListener implements View.OnClickListener {
    private final ContactCommonListFragment fragment;

    private BackClickListener(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final ContactCommonListFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/bing/fragment/ContactCommonListFragment$$Lambda$4", "onClick",
                "onClick(Landroid/view/View;)V");
        // onBackClicked goes through onBackPressed, which finishes the screen, so the report above
        // is the last step taken while the screen is still open.
        this.fragment.onBackClicked(view);
    }
}
