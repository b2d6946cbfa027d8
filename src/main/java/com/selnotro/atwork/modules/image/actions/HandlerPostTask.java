/*
 * A Runnable that passes its stored Handler to ImageViewerFragment.postHandlerTask when run, with
 * MobileDispatcher thread start and end calls placed before and after that call.
 */
package com.selnotro.atwork.modules.image.actions;

import android.os.Handler;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class HandlerPostTask implements Runnable {
    private final Handler handler;

    private HandlerPostTask(Handler handler) {
        this.handler = handler;
    }


    public static Runnable create(Handler handler) {
        return new HandlerPostTask(handler);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        ImageViewerFragment.postHandlerTask(handler);
        // The end call names the Runnable interface and its run method.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
