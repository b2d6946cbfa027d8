package com.selnotro.atwork.modules.app.activity;

import android.widget.PopupWindow;

/**
 * On dismiss it calls onPopupDismiss. WebViewDismissTsListener calls onPopupWindowDismiss instead.
 */
final class WebViewDismissUsListener implements PopupWindow.OnDismissListener {
    private final WebViewActivity activity;

    private WebViewDismissUsListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public static PopupWindow.OnDismissListener create(WebViewActivity webViewActivity) {
        return new WebViewDismissUsListener(webViewActivity);
    }

    @Override
    public void onDismiss() {
        this.activity.onPopupDismiss();
    }
}
