/*
 * Wraps a call to showViewAnimated on the ChatDetailFragment as a Runnable. The View fixed at
 * creation is passed each time, between IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ViewActionRunnable implements Runnable {
    private final ChatDetailFragment controller;
    private final View anchorView;

    private ViewActionRunnable(ChatDetailFragment controller, View view) {
        this.controller = controller;
        this.anchorView = view;
    }

    public static Runnable create(ChatDetailFragment controller, View view) {
        return new ViewActionRunnable(controller, view);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.controller.showViewAnimated(this.anchorView);
        // Reached only if showViewAnimated returns normally. If it throws, the end call is
        // skipped.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
