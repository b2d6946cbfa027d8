/*
 * Runnable that carries a flag and two strings, fixed at creation, to
 * WebViewActivity.showMessageOnUiThread in the same order. The call is wrapped between the
 * dispatcher's thread start and end calls.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class WebViewMessageRunnable implements Runnable {
    private final WebViewActivity activity;
    /**
     * Passed first, then text, then detail. Since both strings share a type, swapping text and
     * detail at create time compiles without complaint and swaps them in the activity call.
     */
    private final boolean flag;
    private final String text;
    private final String detail;

    private WebViewMessageRunnable(WebViewActivity webViewActivity, boolean flag, String text, String detail) {
        this.activity = webViewActivity;
        this.flag = flag;
        this.text = text;
        this.detail = detail;
    }

    public static Runnable create(WebViewActivity webViewActivity, boolean flag, String text, String detail) {
        return new WebViewMessageRunnable(webViewActivity, flag, text, detail);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.activity.showMessageOnUiThread(this.flag, this.text, this.detail);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
