package com.selnotro.atwork.modules.app.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;

/**
 * Forwards a "more" click to AppFragment.onAppStoreClick. The click is reported to the monitoring
 * agent first, so it is recorded even if the handler throws.
 */
final class AppFragmentMoreClickListener implements View.OnClickListener {
    private final AppFragment fragment;

    private AppFragmentMoreClickListener(AppFragment appFragment) {
        this.fragment = appFragment;
    }

    public static View.OnClickListener create(AppFragment appFragment) {
        return new AppFragmentMoreClickListener(appFragment);
    }

    public void onClick(View view) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(view);
        // report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(arrayList, "com/selnotro/atwork/modules/app/fragment/AppFragment$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
        this.fragment.onAppStoreClick(view);
    }
}
