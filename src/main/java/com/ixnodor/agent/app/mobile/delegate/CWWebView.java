package com.ixnodor.agent.app.mobile.delegate;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that carries the agent's bridge from the start (CWWebViewUtil), under the class of the
 * screen that made it, so a CWWebViewClient can report its page loads.
 */
public class CWWebView extends WebView {

    public CWWebView(Context context) {
        super(context);
        CWWebViewUtil.addJavascriptInterface(this, context.getClass().getName());
    }

    public CWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CWWebViewUtil.addJavascriptInterface(this, context.getClass().getName());
    }
}
