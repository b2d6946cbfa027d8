package com.ixnodor.agent.app.mobile.delegate;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * Page-load timing for web views. addJavascriptInterface gives the page the agent's bridge
 * object; CWWebViewClient asks the loaded page for its navigation timing through it, which is
 * stored as a "webview" event under the class that owns the view (callers pass it in slash form;
 * it is stored dotted) and the page URL.
 */
public class CWWebViewUtil {

    /** The name the bridge object has in the page's window. */
    public static final String BRIDGE_NAME = "IxnodorAgent";

    /**
     * The page script CWWebViewClient runs once a page has finished: after the load event it
     * reports location and load time (navigationStart to loadEventEnd) to the bridge, if the page
     * has both.
     */
    static final String TIMING_SCRIPT = "(function(){if(!window." + BRIDGE_NAME + "||!window.performance||!performance.timing){return;}"
            + "setTimeout(function(){var t=performance.timing;if(t.loadEventEnd>0){"
            + BRIDGE_NAME + ".onPageTiming(location.href,t.navigationStart,t.loadEventEnd-t.navigationStart);}},0);})();";

    public static void addJavascriptInterface(WebView webView, String className) {
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(new Bridge(className == null ? webView.getClass().getName() : className.replace('/', '.')), BRIDGE_NAME);
    }

    static class Bridge {
        private final String className;

        Bridge(String className) {
            this.className = className;
        }

        @JavascriptInterface
        public void onPageTiming(String url, long navigationStart, long loadMillis) {
            if (loadMillis < 0) {
                return;
            }
            long start = navigationStart > 0 ? navigationStart : IxnodorTimer.getIxnodorTimeMilli() - loadMillis;
            MobileDispatcher.insertCommonEvent(start, loadMillis, className, url, "webview");
        }
    }
}
