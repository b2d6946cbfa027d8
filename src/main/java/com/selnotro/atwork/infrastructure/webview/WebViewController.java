/*
 * Declares what a web view host offers: loading and reloading URLs, evaluating scripts, toolbar
 * setup, back navigation, swipe toggling, and registering a PageCallback and a WebViewListener.
 */
package com.selnotro.atwork.infrastructure.webview;

import java.io.Serializable;

public interface WebViewController extends Serializable {

    void loadUrl(String url);

    void setPageCallback(PageCallback callback);

    void setBridgeListener(WebViewListener webViewListener);

    void reload();

    interface PageCallback {

        void onCompleted();
    }

    void evaluateScript(String script);

    void configureToolbar(boolean showTitle, String title, String titleUrl, String titleRightIconUrl);

    boolean backHistory();

    void setSwipeEnabled(boolean enabled);

    boolean canGoBack();

    String getCurrentUrl();

}
