/*
 * Packages a toolbar visibility change as a Runnable, built only through create. It forwards both
 * stored flags inside the dispatcher's thread start and end calls.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Defers activity.setToolbarVisibleOnUiThread. Both flags are fixed at creation and passed in constructor order,
 * first flag then secondFlag.
 */
final class WebViewToolbarVisibleRunnable implements Runnable {
    private final WebViewActivity activity;
    private final boolean flag;
    /**
     * Goes second in the call. Since both fields are plain booleans, swapping the arguments at
     * create time compiles without complaint and reverses their effect.
     */
    private final boolean secondFlag;

    private WebViewToolbarVisibleRunnable(WebViewActivity webViewActivity, boolean flag, boolean secondFlag) {
        this.activity = webViewActivity;
        this.flag = flag;
        this.secondFlag = secondFlag;
    }

    public static Runnable create(WebViewActivity webViewActivity, boolean flag, boolean secondFlag) {
        return new WebViewToolbarVisibleRunnable(webViewActivity, flag, secondFlag);
    }

    @Override
    public void run() {
        // IxnodorThreadEnd is skipped if setToolbarVisibleOnUiThread throws.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.setToolbarVisibleOnUiThread(this.flag, this.secondFlag);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
