package com.ixnodor.agent.app.mobile.delegate;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that, when a page has finished, has it report its load timing to the agent's
 * bridge (see CWWebViewUtil). Pages without the bridge or without JavaScript report nothing.
 */
public class CWWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            view.evaluateJavascript(CWWebViewUtil.TIMING_SCRIPT, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
