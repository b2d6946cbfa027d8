/*
 * Wraps a call to the handler's decodeWithLoading with a loading controller and text, so that the
 * work can be handed to anything that runs a Runnable. The call is bracketed by MobileDispatcher
 * thread start and end calls.
 */
package com.selnotro.atwork.modules.image.actions;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class DecodeRunnable implements Runnable {
    private final ImageLongPressHandler handler;
    private final LoadingController loadingController;
    private final String text;

    private DecodeRunnable(ImageLongPressHandler handler, LoadingController loadingController, String text) {
        this.handler = handler;
        this.loadingController = loadingController;
        this.text = text;
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and it returns
     * just the Runnable type.
     */
    public static Runnable create(ImageLongPressHandler handler, LoadingController loadingController, String text) {
        return new DecodeRunnable(handler, loadingController, text);
    }

    @Override // java.lang.Runnable
    public void run() {
        // The start call comes before the handler call, and the end call after it names the
        // Runnable interface and its run method.
        MobileDispatcher.IxnodorThreadStart();
        this.handler.decodeWithLoading(this.loadingController, this.text);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
