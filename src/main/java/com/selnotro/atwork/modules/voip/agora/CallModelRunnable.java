/*
 * Carries one call state to the fragment as a postable Runnable: run passes the stored CallState
 * to dispatchCallState between MobileDispatcher's thread start and end markers.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.voip.CallState;

final class CallModelRunnable implements Runnable {

    private final AgoraCallFragment controller;

    /**
     * The reference is fixed at creation, and run hands this same object to dispatchCallState
     * however late the task runs.
     */
    private final CallState callModel;

    private CallModelRunnable(AgoraCallFragment controller, CallState callModel) {
        this.controller = controller;
        this.callModel = callModel;
    }

    public static Runnable create(AgoraCallFragment controller, CallState callModel) {
        return new CallModelRunnable(controller, callModel);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.dispatchCallState(callModel);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
