package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;

/**
 * Defers activity.callJsWithResultOnUiThread. It keeps the array reference rather than a copy, so later edits
 * to that array are seen at run time.
 */
final class WebViewJsResultRunnable implements Runnable {
    private final WebViewActivity activity;
    private final JSONArray array;

    private WebViewJsResultRunnable(WebViewActivity webViewActivity, JSONArray array) {
        this.activity = webViewActivity;
        this.array = array;
    }

    public static Runnable create(WebViewActivity webViewActivity, JSONArray array) {
        return new WebViewJsResultRunnable(webViewActivity, array);
    }

    @Override
    public void run() {
        // The markers bracket the call, so it is traced as Runnable.run.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.callJsWithResultOnUiThread(this.array);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
