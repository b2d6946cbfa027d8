/*
 * Adapts BridgeHelper.ActionListener to WebViewActivity by passing each onAction flag unchanged to
 * onBridgeAction. The activity is bound once through create.
 */
package com.selnotro.atwork.modules.app.activity;

import com.selnotro.atwork.helper.bridge.BridgeHelper;

final class WebViewBridgeListener implements BridgeHelper.ActionListener {
    private final WebViewActivity activity;

    private WebViewBridgeListener(WebViewActivity activity) {
        this.activity = activity;
    }

    public static BridgeHelper.ActionListener create(WebViewActivity webViewActivity) {
        return new WebViewBridgeListener(webViewActivity);
    }

    @Override
    public void onAction(boolean flag) {
        this.activity.onBridgeAction(flag);
    }
}
