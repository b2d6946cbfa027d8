/*
 * Runnable that calls WebViewActivity.doRefresh with no arguments, bracketed by IxnodorThreadStart
 * and IxnodorThreadEnd. It holds no state beyond the activity, so one instance can be reused for
 * repeated refreshes.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class WebViewRefreshRunnable implements Runnable {
    private final WebViewActivity activity;

    private WebViewRefreshRunnable(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public static Runnable create(WebViewActivity webViewActivity) {
        return new WebViewRefreshRunnable(webViewActivity);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.activity.doRefresh();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
