package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;

/**
 * Defers activity.setRightButtonsOnUiThread. It keeps the array reference rather than a copy, so edits made
 * before run are seen.
 */
final class WebViewRightButtonsRunnable implements Runnable {
    private final WebViewActivity activity;
    private final JSONArray array;

    private WebViewRightButtonsRunnable(WebViewActivity webViewActivity, JSONArray array) {
        this.activity = webViewActivity;
        this.array = array;
    }

    public static Runnable create(WebViewActivity webViewActivity, JSONArray array) {
        return new WebViewRightButtonsRunnable(webViewActivity, array);
    }

    @Override
    public void run() {
        // The markers bracket the call, so it is traced as Runnable.run.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.setRightButtonsOnUiThread(this.array);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
