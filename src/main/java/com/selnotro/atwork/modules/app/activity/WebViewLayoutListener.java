/*
 * Global-layout listener that forwards every layout pass of the observed view tree to
 * WebViewActivity.onGlobalLayoutChanged with no arguments. Any sizes needed must be read by the
 * activity itself.
 */
package com.selnotro.atwork.modules.app.activity;

import android.view.ViewTreeObserver;

final class WebViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final WebViewActivity activity;

    private WebViewLayoutListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(WebViewActivity webViewActivity) {
        return new WebViewLayoutListener(webViewActivity);
    }

    @Override
    public void onGlobalLayout() {
        this.activity.onGlobalLayoutChanged();
    }
}
