/*
 * A web tab fragment that loads its tab URL two seconds after a load is scheduled, through a
 * Handler posting LoadAppPortalRunnable.
 */
package com.selnotro.atwork.tab.webpage;

import android.os.Handler;

public class AppPortalPageFragment extends BaseWebPageFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    void loadAppPortal(){
        loadUrl(getTabUrl());
    }

    @Override
    protected void scheduleLoad() {
        new Handler().postDelayed(LoadAppPortalRunnable.create(this),2000);
    }
}
