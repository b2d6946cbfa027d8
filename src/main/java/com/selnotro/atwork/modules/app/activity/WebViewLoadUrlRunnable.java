/*
 * Lets callers hand off a page load as a Runnable. The activity and text are bound once through
 * the static create factory, since the constructor is private.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Defers activity.loadPageUrlOnUiThread, using the text captured at creation. The text is passed as given,
 * including null.
 */
final class WebViewLoadUrlRunnable implements Runnable {
    private final WebViewActivity activity;
    private final String text;

    private WebViewLoadUrlRunnable(WebViewActivity webViewActivity, String text) {
        this.activity = webViewActivity;
        this.text = text;
    }

    public static Runnable create(WebViewActivity webViewActivity, String text) {
        return new WebViewLoadUrlRunnable(webViewActivity, text);
    }

    @Override
    public void run() {
        // The dispatcher start and end calls bracket the load. IxnodorThreadEnd is reached only if
        // loadPageUrlOnUiThread returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.loadPageUrlOnUiThread(this.text);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
