/*
 * Wraps a QsyFloatCallView and a CallState so that showCall can be passed wherever a Runnable is
 * taken; instances are made only through create.
 */
package com.selnotro.atwork.modules.voip.component.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.voip.CallState;

final class ShowCallTask implements Runnable {

    private final QsyFloatCallView view;
    /**
     * The CallState given to create is held in this field and passed to showCall each time run is
     * called.
     */
    private final CallState call;

    private ShowCallTask(final QsyFloatCallView view, final CallState call) {
        this.view = view;
        this.call = call;
    }

    public static Runnable create(final QsyFloatCallView view, final CallState call) {
        return new ShowCallTask(view, call);
    }

    @Override
    public void run() {
        // The IxnodorThreadStart/End pair brackets the call for MobileDispatcher.
        MobileDispatcher.IxnodorThreadStart();
        view.showCall(call);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
