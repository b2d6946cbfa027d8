/*
 * Runs BingDetailFragment.showWithAnimation on a view fixed at creation, between MobileDispatcher
 * thread start and end calls. The end call runs only if showWithAnimation returns normally.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class BingDetailViewRunnable implements Runnable {

    private final BingDetailFragment fragment;

    private final View view;

    private BingDetailViewRunnable(BingDetailFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static Runnable create(BingDetailFragment fragment, View view) {
        return new BingDetailViewRunnable(fragment, view);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.showWithAnimation(this.view);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
