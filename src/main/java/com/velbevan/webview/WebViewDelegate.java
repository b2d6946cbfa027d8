/*
 * Turns on cookie acceptance for web views, and applies an optional JSON style to a view before
 * loading a URL into it when the view is a WebView.
 */
package com.velbevan.webview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What WebViewHelper does: makes web views keep cookies, and styles a web view from a JSON style
 * ({"backgroundColor": "#RRGGBB", "scrollBar": bool}) before it shows webViewUrl.
 */
class WebViewDelegate {

    private WebViewDelegate() {
    }

    static void init(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is shared by the whole app, so this holds for every web view, not just
        // one.
        cookieManager.setAcceptCookie(true);
    }

    static void applyWebViewStyle(View view, String webViewUrl, String jsonStr) {
        // A bad style is logged and skipped: a JSONException from parsing or an
        // IllegalArgumentException from parseColor stops the styling, yet the URL below still
        // loads.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject style = new JSONObject(jsonStr);
                // optString gives an empty string when the key is absent, so no background is set
                // then.
                String backgroundColor = style.optString("backgroundColor");
                if (!TextUtils.isEmpty(backgroundColor)) {
                    view.setBackgroundColor(Color.parseColor(backgroundColor));
                }
                // Scroll bars change only when the key is present, and both directions take the
                // same value.
                if (style.has("scrollBar")) {
                    boolean scrollBar = style.optBoolean("scrollBar");
                    view.setVerticalScrollBarEnabled(scrollBar);
                    view.setHorizontalScrollBarEnabled(scrollBar);
                }
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // A view that is not a WebView is only styled.
        if (view instanceof WebView && !TextUtils.isEmpty(webViewUrl)) {
            ((WebView) view).loadUrl(webViewUrl);
        }
    }
}
