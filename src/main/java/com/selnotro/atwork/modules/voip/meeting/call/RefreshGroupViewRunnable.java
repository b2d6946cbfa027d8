package com.selnotro.atwork.modules.voip.meeting.call;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.voip.call.VoipCallController;

/**
 * Holds the controller so a refresh can be handed to an executor or handler as a plain Runnable.
 */
public final class RefreshGroupViewRunnable implements Runnable {

    private final VoipCallController controller;

    private RefreshGroupViewRunnable(VoipCallController controller) {
        this.controller = controller;
    }

    /**
     * gets a Runnable object that calls {@link VoipCallController#refreshGroupView()}
     * @param controller the controller to call
     * @return the refreshing task
     */
    public static Runnable create(VoipCallController controller) {
        return new RefreshGroupViewRunnable(controller);
    }

    @Override
    public void run() {
        // The end marker is reached only if refreshGroupView returns normally.
        MobileDispatcher.IxnodorThreadStart();
        controller.refreshGroupView();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
