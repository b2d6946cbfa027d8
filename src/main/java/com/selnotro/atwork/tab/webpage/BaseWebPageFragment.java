/*
 * Gives the tab's page a Cordova web container. onCreateView inflates the layout and wires the
 * WebView to Cordova, with plugins from the config parser, a Cordova web client and a progress
 * bar. onViewCreated then calls scheduleLoad once for that view, and the subclass later calls
 * loadUrl, often with getTabUrl. The fragment's resume, pause and view destruction are passed on
 * to Cordova. The back key first walks the page history.
 */
package com.selnotro.atwork.tab.webpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkPlusWebView;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTabInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.support.BaseTabFragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.SystemWebViewClient;

/**
 * A main-screen tab that shows a web page (a portal) with the Cordova plugins of the web container.
 * Subclasses say when and what to load (scheduleLoad, then loadUrl); the page loads once each
 * time the tab's view is created.
 */
public abstract class BaseWebPageFragment extends BaseTabFragment {

    protected WorkPlusWebView mWebView;

    private ProgressBar mProgressBar;

    private CordovaWebViewImpl mCordovaWebView;

    /**
     * Guards scheduleLoad to once per view; onDestroyView clears it so a recreated view loads
     * again.
     */
    private boolean mLoadScheduled = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        mWebView = (WorkPlusWebView) view.findViewById(R.id.web_page_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.web_page_progress);
        initWebView();
        return view;
    }

    private void initWebView() {
        // Turns on DOM storage so pages can use localStorage and sessionStorage.
        mWebView.getSettings().setDomStorageEnabled(true);
        mCordovaWebView = new CordovaWebViewImpl(mWebView);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        // The plugin entries parsed from the app's Cordova config are the plugins the page can
        // call.
        mCordovaWebView.init(new CordovaInterfaceImpl(getActivity()), parser.getPluginEntries());
        mWebView.setWebViewClient(new SystemWebViewClient(mCordovaWebView));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible below 100; for example, at 40 it shows 40 and at 100 it is
                // hidden.
                mProgressBar.setVisibility(100 <= newProgress ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mLoadScheduled) {
            mLoadScheduled = true;
            scheduleLoad();
        }
    }

    /**
     * Arranges the first load of the page.
     */
    protected abstract void scheduleLoad();

    /**
     * Does nothing before the view exists or for an empty url.
     */
    public void loadUrl(String url) {
        if (null == mWebView || StringUtils.isEmpty(url)) {
            return;
        }
        mWebView.loadUrl(url);
    }

    /**
     * The url that the settings file gives this tab.
     */
    protected String getTabUrl() {
        // Null before the fragment is attached or before the main screen set mId, and also when no
        // tab with that id is in the settings.
        if (null == mActivity || StringUtils.isEmpty(mId)) {
            return null;
        }
        BeeWorksTabInfo tab = AppHolder.getInstance().getTab(mActivity, mId);
        return null == tab ? null : tab.url;
    }

    public WorkPlusWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mCordovaWebView) {
            mCordovaWebView.handleResume(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mCordovaWebView) {
            mCordovaWebView.handlePause(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Cordova is told to destroy first, while the WebView its plugins use still exists; then
        // the WebView itself is destroyed.
        if (null != mCordovaWebView) {
            mCordovaWebView.handleDestroy();
        }
        if (null != mWebView) {
            mWebView.destroy();
        }
        mLoadScheduled = false;
        super.onDestroyView();
    }

    /**
     * When the page has no history left, this returns false without closing the host, unlike
     * BaseFragment's default.
     */
    @Override
    protected boolean onBackPressed() {
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
