/*
 * Forwards a popup's dismissal to the activity that built it: the instance made by create is set
 * on a popup window, and each dismiss reaches that activity's onShareDismiss.
 */
package com.selnotro.atwork.modules.app.activity;

import android.widget.PopupWindow;

/**
 * On dismiss it calls onShareDismiss. WebViewMenuDismissListener calls onMenuDismiss instead.
 */
final class WebViewShareDismissListener implements PopupWindow.OnDismissListener {
    private final WebViewActivity activity;

    private WebViewShareDismissListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    /**
     * The constructor is private, so every listener comes from here and keeps one activity for its
     * whole life.
     */
    public static PopupWindow.OnDismissListener create(WebViewActivity webViewActivity) {
        return new WebViewShareDismissListener(webViewActivity);
    }

    @Override
    public void onDismiss() {
        this.activity.onShareDismiss();
    }
}
