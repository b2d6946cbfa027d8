/*
 * Sends a click on the AppListFragment back button to its onBackClick, which finishes the
 * fragment, after reporting the click to the monitoring agent. AppListFragment.bindListeners
 * installs it through create.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;

final class AppListBackClickListener implements View.OnClickListener {
    private final AppListFragment fragment;

    private AppListBackClickListener(AppListFragment appListFragment) {
        this.fragment = appListFragment;
    }

    public static View.OnClickListener create(AppListFragment appListFragment) {
        return new AppListBackClickListener(appListFragment);
    }

    public void onClick(View view) {
        // The agent receives the clicked view in a one-element list.
        ArrayList arrayList = new ArrayList();
        arrayList.add(view);
        // report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(arrayList, "com/selnotro/atwork/modules/app/fragment/AppListFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        this.fragment.onBackClick(view);
    }
}
