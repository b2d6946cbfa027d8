/*
 * A posted task that calls AgoraCallFragment.updateCallUi with the controller and activity given
 * to create, holding both by strong reference; run brackets that call between MobileDispatcher's
 * thread start and end calls.
 */
package com.selnotro.atwork.modules.voip.agora;

import android.support.v4.app.FragmentActivity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * The activity is captured at creation, so updateCallUi gets that same activity however late the
 * task runs.
 */
final class UpdateCallUiRunnable implements Runnable {

    private final AgoraCallFragment controller;

    private final FragmentActivity activity;

    private UpdateCallUiRunnable(AgoraCallFragment controller, FragmentActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    /**
     * The only way to build one; each call makes a new, separate task.
     */
    public static Runnable create(AgoraCallFragment controller, FragmentActivity activity) {
        return new UpdateCallUiRunnable(controller, activity);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.updateCallUi(activity);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
