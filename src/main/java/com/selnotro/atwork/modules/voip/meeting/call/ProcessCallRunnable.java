/*
 * Wraps a ControllerStateTask so that its processCall can be handed to a thread or executor as a
 * plain Runnable. The private constructor means instances come only from the static factory.
 */
package com.selnotro.atwork.modules.voip.meeting.call;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ProcessCallRunnable implements Runnable {

    private final ControllerStateTask controller;

    private ProcessCallRunnable(ControllerStateTask controller) {
        this.controller = controller;
    }

    /**
     * @param controller the task to call
     * @return a Runnable that calls {@link ControllerStateTask#processCall()}
     */
    public static Runnable create(ControllerStateTask controller) {
        return new ProcessCallRunnable(controller);
    }

    @Override
    public void run() {
        // These markers bracket the call, but with no finally the end marker is reached only when
        // processCall returns normally.
        MobileDispatcher.IxnodorThreadStart();
        controller.processCall();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
