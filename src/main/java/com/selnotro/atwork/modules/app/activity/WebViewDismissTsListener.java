package com.selnotro.atwork.modules.app.activity;

import android.widget.PopupWindow;

/**
 * On dismiss it calls onPopupWindowDismiss. WebViewDismissUsListener calls onPopupDismiss instead.
 */
final class WebViewDismissTsListener implements PopupWindow.OnDismissListener {
    private final WebViewActivity activity;

    private WebViewDismissTsListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public static PopupWindow.OnDismissListener create(WebViewActivity webViewActivity) {
        return new WebViewDismissTsListener(webViewActivity);
    }

    @Override
    public void onDismiss() {
        this.activity.onPopupWindowDismiss();
    }
}
