/*
 * Sends a click on the org-switch view to AppFragment.onOrgSwitchClick. The click is reported to
 * the monitoring agent first, so the report is made even if the handler throws, and only create
 * builds instances.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;

final class AppFragmentOrgSwitchClickListener implements View.OnClickListener {
    private final AppFragment fragment;

    private AppFragmentOrgSwitchClickListener(AppFragment appFragment) {
        this.fragment = appFragment;
    }

    public static View.OnClickListener create(AppFragment appFragment) {
        return new AppFragmentOrgSwitchClickListener(appFragment);
    }

    public void onClick(View view) {
        // The agent takes the listener's arguments as a list, and here that list holds only the
        // clicked view.
        ArrayList arrayList = new ArrayList();
        arrayList.add(view);
        // report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(arrayList, "com/selnotro/atwork/modules/app/fragment/AppFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        this.fragment.onOrgSwitchClick(view);
    }
}
