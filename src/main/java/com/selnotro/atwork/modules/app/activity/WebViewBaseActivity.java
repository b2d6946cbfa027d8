/*
 * Declares what an activity showing a web page must provide to WebViewPlugin. This covers pushing
 * JSON arrays back to page script, loading URLs, setting page and navigation titles, showing
 * plugin messages, toggling refresh and the toolbar, and opening or closing plugins for a given
 * callback. Concrete subclasses of AtworkBaseActivity must supply every method.
 */
package com.selnotro.atwork.modules.app.activity;

import android.app.Activity;

import com.selnotro.atwork.cordova.plugin.WebViewPlugin;
import com.selnotro.atwork.support.AtworkBaseActivity;

import org.json.JSONArray;

public abstract class WebViewBaseActivity extends AtworkBaseActivity {

    public abstract void callJsWithResult(JSONArray resultMsg);

    public abstract void loadPageUrl(String url);

    public abstract void openPlugin(Activity activity, WebViewPlugin.WebViewPluginCallback pluginCallback);

    public abstract void callJsWithArray(JSONArray result);

    public abstract void setPageTitle(String title);

    public abstract void showPluginMessage(boolean isError, String title, String description);

    public abstract void setNavigationTitle(String title);

    public abstract void setRefreshEnabled(boolean refreshEnabled);

    public abstract void closePlugin(Activity activity, WebViewPlugin.WebViewPluginCallback pluginCallback);

    public abstract void setToolbarVisible(boolean visible, boolean isMenuVisible);
}
