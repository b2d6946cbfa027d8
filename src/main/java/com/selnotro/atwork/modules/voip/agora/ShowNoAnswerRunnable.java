/*
 * Lets the fragment's showNoAnswer be posted as a Runnable; run makes that one call between
 * MobileDispatcher's thread start and end markers, reporting the end as Runnable.run.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ShowNoAnswerRunnable implements Runnable {

    private final AgoraCallFragment controller;

    private ShowNoAnswerRunnable(AgoraCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(AgoraCallFragment controller) {
        return new ShowNoAnswerRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.showNoAnswer();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
