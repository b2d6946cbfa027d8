package com.selnotro.atwork.modules.image.actions;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

/**
 * Wraps decodeWithLoading with a fixed loading controller and text so the call can be posted to
 * run later.
 */
final class DecodeRunnable implements Runnable {
    private final ImageLongPressHandler discussionManager;
    private final LoadingController loadingController;
    private final String text;

    private DecodeRunnable(ImageLongPressHandler discussionManager, LoadingController loadingController, String str) {
        this.discussionManager = discussionManager;
        this.loadingController = loadingController;
        this.text = str;
    }

    public static Runnable create(ImageLongPressHandler discussionManager, LoadingController loadingController, String str) {
        return new DecodeRunnable(discussionManager, loadingController, str);
    }

    @Override // java.lang.Runnable
    public void run() {
        // The start and end calls bracket the decode so the monitor attributes its work to this
        // run. Keep the decode between them.
        MobileDispatcher.IxnodorThreadStart();
        this.discussionManager.decodeWithLoading(this.loadingController, this.text);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
