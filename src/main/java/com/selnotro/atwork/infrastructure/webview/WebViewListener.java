/*
 * Declares callbacks for script calls by method and data, title, icon, and page start and finish.
 */
package com.selnotro.atwork.infrastructure.webview;

public interface WebViewListener {

    void onJsCall(String method, String data);

    void onReceivedTitle(String title);

    void onReceivedIcon(String url);

    void onPageStarted();

    void onPageFinished();
}
