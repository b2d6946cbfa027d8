/*
 * A web tab fragment that loads its tab URL two seconds after a load is scheduled, through a
 * Handler posting LoadWorkPortalRunnable.
 */
package com.selnotro.atwork.tab.webpage;

import android.os.Handler;

public class WorkPortalPageFragment extends BaseWebPageFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void scheduleLoad() {
        new Handler().postDelayed(LoadWorkPortalRunnable.create(this),2000);
    }

    void loadWorkPortal(){
        loadUrl(getTabUrl());
    }
}
