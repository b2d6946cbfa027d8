/*
 * Static pass-through that forwards initialisation and web-view styling calls unchanged to
 * WebViewDelegate.
 */
package com.velbevan.webview;

import android.content.Context;
import android.view.View;

public class WebViewHelper {

  public static void init(Context context) {
    WebViewDelegate.init(context);
  }

  public static void applyWebViewStyle(View view, String webViewUrl, String jsonStr) {
    WebViewDelegate.applyWebViewStyle(view, webViewUrl, jsonStr);
  }

}
