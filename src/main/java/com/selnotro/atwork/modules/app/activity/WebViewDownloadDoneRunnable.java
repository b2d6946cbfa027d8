/*
 * Wraps a page-download callback so its UI-thread handler can be queued as a plain Runnable;
 * instances come only from the static factory, since the constructor is private.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs callback.handleOnUiThread between MobileDispatcher start and end markers, so the call is
 * traced as Runnable.run.
 */
final class WebViewDownloadDoneRunnable implements Runnable {
    private final WebViewActivity.PageDownloadCallback callback;

    private WebViewDownloadDoneRunnable(WebViewActivity.PageDownloadCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(WebViewActivity.PageDownloadCallback callback) {
        return new WebViewDownloadDoneRunnable(callback);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.callback.handleOnUiThread();
        // This end marker runs only if handleOnUiThread returns normally, because no finally block
        // guards it.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
