/*
 * Click listener for the fragment's "@all members" row: it reports the clicked view with a fixed
 * identifier to the monitoring dispatcher, then calls onAllMembersClicked on the
 * ContactCommonListFragment it was built for.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AllMembersClickListener implements View.OnClickListener {
    private final ContactCommonListFragment fragment;

    private AllMembersClickListener(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final ContactCommonListFragment fragment) {
        return new AllMembersClickListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/bing/fragment/ContactCommonListFragment$$Lambda$7", "onClick",
                "onClick(Landroid/view/View;)V");
        // The report comes first because onAllMembersClicked selects every member and then
        // finishes the screen.
        this.fragment.onAllMembersClicked(view);
    }
}
