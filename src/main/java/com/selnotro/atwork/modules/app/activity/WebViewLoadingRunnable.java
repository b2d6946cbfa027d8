/*
 * Packages a loading-state change for WebViewActivity as a Runnable. The activity and flag are
 * bound through the static create factory, since the constructor is private.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Defers activity.setLoadingOnUiThread. The flag is fixed at creation, so a different value needs a new
 * instance.
 */
final class WebViewLoadingRunnable implements Runnable {
    private final WebViewActivity activity;
    private final boolean flag;

    private WebViewLoadingRunnable(WebViewActivity webViewActivity, boolean flag) {
        this.activity = webViewActivity;
        this.flag = flag;
    }

    public static Runnable create(WebViewActivity webViewActivity, boolean flag) {
        return new WebViewLoadingRunnable(webViewActivity, flag);
    }

    @Override
    public void run() {
        // The dispatcher start and end calls wrap the update. An exception from
        // setLoadingOnUiThread leaves run before IxnodorThreadEnd is called.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.setLoadingOnUiThread(this.flag);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
