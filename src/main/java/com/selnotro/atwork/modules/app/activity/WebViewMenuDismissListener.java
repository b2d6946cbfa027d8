/*
 * Relays a popup window's dismissal straight to the activity, with no dispatcher markers around
 * the call, unlike the runnables beside it.
 */
package com.selnotro.atwork.modules.app.activity;

import android.widget.PopupWindow;

/**
 * On dismiss it calls onMenuDismiss. WebViewShareDismissListener calls onShareDismiss instead.
 */
final class WebViewMenuDismissListener implements PopupWindow.OnDismissListener {
    /**
     * A strong reference, so the activity stays reachable for as long as this listener is.
     */
    private final WebViewActivity activity;

    private WebViewMenuDismissListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public static PopupWindow.OnDismissListener create(WebViewActivity webViewActivity) {
        return new WebViewMenuDismissListener(webViewActivity);
    }

    @Override
    public void onDismiss() {
        this.activity.onMenuDismiss();
    }
}
