package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs callback.handleOnUiThread between MobileDispatcher start and end markers, so the call is
 * traced as Runnable.run.
 */
final class WebViewUvRunnable implements Runnable {
    private final WebViewActivity$1 callback;

    private WebViewUvRunnable(WebViewActivity$1 callback) {
        this.callback = callback;
    }

    public static Runnable create(WebViewActivity$1 callback) {
        return new WebViewUvRunnable(callback);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.callback.handleOnUiThread();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
