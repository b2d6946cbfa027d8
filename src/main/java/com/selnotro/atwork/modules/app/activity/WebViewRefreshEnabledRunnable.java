/*
 * Built only through the static create factory, it forwards the stored flag to
 * setRefreshEnabledOnUiThread inside the dispatcher's thread start and end calls.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Defers activity.setRefreshEnabledOnUiThread. The flag is fixed at creation, so a different value needs a new
 * instance.
 */
final class WebViewRefreshEnabledRunnable implements Runnable {
    private final WebViewActivity activity;
    private final boolean flag;

    private WebViewRefreshEnabledRunnable(WebViewActivity webViewActivity, boolean flag) {
        this.activity = webViewActivity;
        this.flag = flag;
    }

    public static Runnable create(WebViewActivity webViewActivity, boolean flag) {
        return new WebViewRefreshEnabledRunnable(webViewActivity, flag);
    }

    @Override
    public void run() {
        // An exception from setRefreshEnabledOnUiThread leaves run before IxnodorThreadEnd is
        // called.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.setRefreshEnabledOnUiThread(this.flag);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
