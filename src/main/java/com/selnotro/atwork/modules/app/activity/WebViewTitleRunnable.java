/*
 * Lets a title change be handed off as a Runnable. The activity and text are bound through the
 * static create factory, since the constructor is private.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Defers activity.setPageTitleOnUiThread, using the text captured at creation. The text is passed as given,
 * including null.
 */
final class WebViewTitleRunnable implements Runnable {
    private final WebViewActivity activity;
    private final String text;

    private WebViewTitleRunnable(WebViewActivity webViewActivity, String text) {
        this.activity = webViewActivity;
        this.text = text;
    }

    public static Runnable create(WebViewActivity webViewActivity, String text) {
        return new WebViewTitleRunnable(webViewActivity, text);
    }

    @Override
    public void run() {
        // The end call runs only if setPageTitleOnUiThread returns normally; an exception skips
        // it.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.setPageTitleOnUiThread(this.text);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
