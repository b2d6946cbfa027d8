/*
 * Hosts a web page described by the WebViewControlAction from the intent, binding a
 * WorkPlusWebView to a Cordova web view that has the plugins from config.xml. The title bar,
 * drop-down menu, bottom toolbar and page-defined buttons all end in doSystemAction, loadUrl or
 * script evaluation. Calls from the page's plugin can arrive off the UI thread and are passed to
 * it through small Runnables that call the matching OnUiThread method. PageClient and
 * PageChromeClient drive the title, progress bar and close button as pages load. Lifecycle events
 * go to Cordova and the share popup, and files the page links to are fetched on a worker thread,
 * then opened.
 */
package com.selnotro.atwork.modules.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.component.WebSharePopupWindow;
import com.selnotro.atwork.component.WorkPlusWebView;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.cordova.plugin.WebViewPlugin;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.bridge.BridgeHelper;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.component.WebTitleBarRightButtonView;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.SystemWebViewClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The web container: shows a page (WebViewControlAction: url, title, share, refresh, full screen,
 * title bar) with its title bar, drop-down menu, bottom toolbar and the page's own title-bar buttons,
 * and runs the page's Cordova plugins (res/xml/config.xml).
 */
public class WebViewActivity extends WebViewBaseActivity implements WebTitleBarRightButtonView.EntryClickListener,
        WebTitleBarRightButtonView.ButtonClickListener {

    /**
     * Key of the Parcelable action extra; when it is absent, onCreate uses a new default action.
     */
    public static final String DATA_WEBVIEW_CONTROL_ACTION = "DATA_WEBVIEW_CONTROL_ACTION";

    /**
     * The service name of WebViewPlugin in config.xml.
     */
    public static final String WEB_VIEW_PLUGIN = "WebView";

    /**
     * Action names used by the drop-down menu and by "System" title-bar entries; close is reached
     * only through an entry, since the menu never adds it.
     */
    private static final String SYSTEM_SHARE = "share";
    private static final String SYSTEM_REFRESH = "refresh";
    private static final String SYSTEM_BROWSER = "browser";
    private static final String SYSTEM_COPY_LINK = "copyLink";
    private static final String SYSTEM_CLOSE = "close";

    private View mRootView;
    private View mTitleBar;
    private View mBackView;
    private TextView mCloseView;
    private TextView mTitleView;
    private WebTitleBarRightButtonView mRightButtonView;
    private ProgressBar mProgressBar;
    private WorkPlusWebView mWebView;
    private View mTransparentView;
    private View mToolbar;
    private View mToolbarBack;
    private View mToolbarForward;
    private View mToolbarRefresh;
    private View mToolbarMenu;

    private CordovaInterfaceImpl mCordovaInterface;
    private CordovaWebViewImpl mCordovaWebView;

    private BridgeHelper.ActionListener mBridgeListener;

    private WebViewControlAction mAction;

    /**
     * The title the page fixed (title action or the caller); empty: the page's own title shows.
     */
    private String mFixedTitle;

    /**
     * Starts from the action's refresh flag and can be changed by the page; it decides both the
     * menu's refresh item and the toolbar's refresh button.
     */
    private boolean mRefreshEnabled;

    /**
     * The menu visibility the page last set for the toolbar, read through isToolbarMenuVisible.
     */
    private boolean mMenuVisible = true;

    /**
     * Organisations loaded in initData; it stays null until that load answers, and a share then
     * loads them itself.
     */
    private List mOrganizationList;

    /**
     * The open drop-down, or null once dismissed; showMenu builds a new one each time.
     */
    private PopUpView mPopUpView;

    /**
     * The menu entries of the drop-down shown now, by position.
     */
    private final List<String> mMenuActions = new ArrayList<>();

    private WebSharePopupWindow mSharePopupWindow;

    /**
     * Root height last applied to full-screen pages; it is 0 at first, so the first positive
     * height is always applied.
     */
    private int mUsableHeight;

    /**
     * Text the page gave the close button; when not empty it keeps close visible even with no back
     * history.
     */
    private String mNavigationTitle;

    public static Intent createIntent(Context context, WebViewControlAction action) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(DATA_WEBVIEW_CONTROL_ACTION, action);
        // A non-Activity context, such as the application, has no task to join, so starting the
        // activity from it needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getParcelableExtra(DATA_WEBVIEW_CONTROL_ACTION);
        if (null == mAction) {
            mAction = WebViewControlAction.newAction();
        }
        // Full screen also hides the title bar in initData and turns on the keyboard handling in
        // onGlobalLayoutChanged.
        if (mAction.mFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_webview);
        // Order matters: views are found before the web view and data use them, and the clients
        // are set before the first loadUrl, so its start and finish reach them.
        initViews();
        initWebView();
        initData();
        registerListener();

        // With no url nothing loads; the page's plugin can still load one later through
        // loadPageUrl.
        if (!StringUtils.isEmpty(mAction.mUrl)) {
            mWebView.loadUrl(mAction.mUrl);
        }
    }

    private void initViews() {
        mRootView = findViewById(R.id.web_view_root);
        mTitleBar = findViewById(R.id.web_title_bar);
        mBackView = findViewById(R.id.web_title_back);
        mCloseView = (TextView) findViewById(R.id.web_title_close);
        mTitleView = (TextView) findViewById(R.id.web_title_text);
        mRightButtonView = (WebTitleBarRightButtonView) findViewById(R.id.web_title_right_buttons);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progress);
        mWebView = (WorkPlusWebView) findViewById(R.id.web_view);
        mTransparentView = findViewById(R.id.web_transparent_view);
        mToolbar = findViewById(R.id.web_toolbar);
        mToolbarBack = findViewById(R.id.web_toolbar_back);
        mToolbarForward = findViewById(R.id.web_toolbar_forward);
        mToolbarRefresh = findViewById(R.id.web_toolbar_refresh);
        mToolbarMenu = findViewById(R.id.web_toolbar_menu);
    }

    private void initWebView() {
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // Cordova gets the plugin entries parsed from res/xml/config.xml; onBackPressed looks up
        // WEB_VIEW_PLUGIN in this same engine.
        mCordovaInterface = new CordovaInterfaceImpl(this);
        mCordovaWebView = new CordovaWebViewImpl(mWebView);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        mCordovaWebView.init(mCordovaInterface, parser.getPluginEntries());

        mBridgeListener = WebViewBridgeListener.create(this);
        // PageClient extends Cordova's SystemWebViewClient and calls its super methods, so Cordova
        // still sees each page start and finish.
        mWebView.setWebViewClient(new PageClient(mCordovaWebView));
        mWebView.setWebChromeClient(new PageChromeClient());
        // The fetch blocks, so it runs on the thread pool; the file name is worked out here from
        // the URL, Content-Disposition and mime type.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                ThreadPool.getExecutor().execute(new PageDownloadCallback(url, contentDisposition, mimeType)));
    }

    private void initData() {
        mFixedTitle = mAction.mTitle;
        // A null or empty title shows blank; the page's own title then fills the bar as it loads.
        mTitleView.setText(StringUtils.isEmpty(mFixedTitle) ? "" : mFixedTitle);
        mRefreshEnabled = mAction.mNeedRefresh;
        // Either hiding the title or full screen removes the bar.
        mTitleBar.setVisibility(mAction.mHideTitle || mAction.mFullScreen ? View.GONE : View.VISIBLE);
        mRightButtonView.setEntryClickListener(this);
        mRightButtonView.setDropDownListener(this);

        String lightAppId = mAction.mLightAppId;
        if (!StringUtils.isEmpty(lightAppId) && !StringUtils.isEmpty(mAction.mSessionId)) {
            // The light app is being looked at: its notice is read.
            UnreadNoticeCache.getInstance().removeUnread(mAction.mSessionId, lightAppId);
            UnreadNoticeCache.getInstance().sendUpdateBroadcast(mAction.mSessionId);
        }

        // The organisations are loaded up front, so a later share can show its sheet without
        // waiting for them.
        OrganizationManager.getInstance().loadVisibleOrganizations(this, WebViewListListener.create(this));
    }

    private void registerListener() {
        mBackView.setOnClickListener(WebViewBackClickListener.create(this));
        mCloseView.setOnClickListener(WebViewCloseClickListener.create(this));
        View.OnClickListener toolbarListener = WebViewToolbarClickListener.create(this);
        mToolbarBack.setOnClickListener(toolbarListener);
        mToolbarForward.setOnClickListener(toolbarListener);
        mToolbarRefresh.setOnClickListener(toolbarListener);
        mToolbarMenu.setOnClickListener(toolbarListener);
        // The decor view's layout listener fires on every layout pass, including when the soft
        // keyboard opens or closes.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(WebViewLayoutListener.create(this));
    }

    public WorkPlusWebView getWebView() {
        return mWebView;
    }

    public CordovaWebViewImpl getCordovaWebView() {
        return mCordovaWebView;
    }

    // ---- title bar, toolbar, menu ----

    void onBackClick(View view) {
        // Back walks the page history first and leaves only from its first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The close button: leaves the container whatever page history it has.
     */
    void onCloseClick(View view) {
        finish();
    }

    /**
     * The bottom toolbar's buttons.
     */
    void onToolbarClick(View view) {
        int id = view.getId();
        // Back and forward do nothing when there is no history in that direction.
        if (id == R.id.web_toolbar_back) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (id == R.id.web_toolbar_forward) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (id == R.id.web_toolbar_refresh) {
            doRefresh();
        } else if (id == R.id.web_toolbar_menu) {
            showMenu(view);
        }
    }

    /**
     * The title bar's drop-down button (the page set no buttons of its own).
     */
    @Override
    public void onButtonClick(View view) {
        showMenu(view);
    }

    private void showMenu(View anchor) {
        // The menu is rebuilt each time so share and refresh follow the current flags; with share
        // off and refresh on, refresh sits at 0, copy link at 1 and browser at 2.
        mMenuActions.clear();
        mPopUpView = new PopUpView(this);
        if (mAction.mNeedShare) {
            addMenuItem(SYSTEM_SHARE, R.string.web_share);
        }
        if (mRefreshEnabled) {
            addMenuItem(SYSTEM_REFRESH, R.string.web_refresh);
        }
        addMenuItem(SYSTEM_COPY_LINK, R.string.web_copy_link);
        addMenuItem(SYSTEM_BROWSER, R.string.web_open_in_browser);
        mPopUpView.setPopItemOnClickListener(WebViewPopUpListener.create(this, mPopUpView));
        mPopUpView.getPopupWindow().setOnDismissListener(WebViewMenuDismissListener.create(this));
        mPopUpView.toggle(anchor);
    }

    private void addMenuItem(String action, int textRes) {
        // An item's id and order are both its index in mMenuActions, so the clicked position maps
        // straight back to its action name.
        mPopUpView.addItemFromResource(mMenuActions.size(), textRes, mMenuActions.size());
        mMenuActions.add(action);
    }

    void onPopItemSelected(PopUpView popUpView, String title, int position) {
        popUpView.dismiss();
        // Positions outside the current list are ignored after the dismiss.
        if (0 <= position && position < mMenuActions.size()) {
            doSystemAction(mMenuActions.get(position));
        }
    }

    void onMenuDismiss() {
        // Drops the reference once the menu is gone; showMenu builds a fresh one.
        mPopUpView = null;
    }

    private void doSystemAction(String action) {
        if (SYSTEM_SHARE.equals(action)) {
            // After the menu has gone, so the share sheet is the only popup.
            mWebView.post(WebViewChatSendRunnable.create(this, pageChatMessage(), BusinessCardChatMessage.ChatBodyType.Link.ordinal()));
        } else if (SYSTEM_REFRESH.equals(action)) {
            mWebView.post(WebViewRefreshRunnable.create(this));
        } else if (SYSTEM_COPY_LINK.equals(action)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies currentUrl, which is the web view's url or, before any page has loaded, the
            // action's url.
            clipboard.setPrimaryClip(ClipData.newPlainText("url", currentUrl()));
            ToastUtils.showToast(getString(R.string.web_link_copied));
        } else if (SYSTEM_BROWSER.equals(action)) {
            try {
                // When nothing can handle ACTION_VIEW for the url, a toast shows instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl())));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(getString(R.string.web_no_browser));
            }
        } else if (SYSTEM_CLOSE.equals(action)) {
            finish();
        }
    }

    void doRefresh() {
        mWebView.reload();
    }

    private String currentUrl() {
        String url = mWebView.getUrl();
        // getUrl can be empty before a page has loaded; the action's url is used then.
        return StringUtils.isEmpty(url) ? mAction.mUrl : url;
    }

    /**
     * What a share of this page sends: the caller's message, else the page's link.
     */
    private ChatMessage pageChatMessage() {
        if (null != mAction.mChatMessage) {
            return mAction.mChatMessage;
        }
        // The built message takes the title bar's text, repeats the url as its summary and takes
        // its cover from the web view.
        ChatMessage message = new ChatMessage();
        message.url = currentUrl();
        message.title = mTitleView.getText().toString();
        message.summary = message.url;
        message.mCoverUrl = mWebView.getCoverUrl();
        return message;
    }

    // ---- share ----

    void onOrganizationsResult(List list) {
        mOrganizationList = list;
    }

    /**
     * Shares chatMessage (as the ChatBodyType of that ordinal) through the share sheet.
     */
    void sendChatMessage(ChatMessage chatMessage, int value) {
        // Uses the cached organisations when present; otherwise it loads them and goes on in
        // onChatOrganizationsResult.
        if (null != mOrganizationList) {
            onChatOrganizationsResult(chatMessage, value, mOrganizationList);
        } else {
            OrganizationManager.getInstance().loadVisibleOrganizations(this, WebViewChatResultListener.create(this, chatMessage, value));
        }
    }

    void onChatOrganizationsResult(ChatMessage chatMessage, int value, List list) {
        // The load can answer after the screen began closing; no sheet is shown then.
        if (isFinishing()) {
            return;
        }
        mOrganizationList = list;
        // value must be a ChatBodyType ordinal, such as Link's ordinal from the share action; any
        // other number makes this indexing throw.
        BusinessCardChatMessage.ChatBodyType type = BusinessCardChatMessage.ChatBodyType.values()[value];
        mSharePopupWindow = new WebSharePopupWindow(this, null, list, chatMessage, type);
        mSharePopupWindow.setOnDismissListener(WebViewShareDismissListener.create(this));
        mSharePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The transparent view shows while the share sheet is up; onShareDismiss hides it again.
        mTransparentView.setVisibility(View.VISIBLE);
    }

    void onShareDismiss() {
        mTransparentView.setVisibility(View.GONE);
    }

    // ---- the page's title-bar buttons ----

    /**
     * [[entry...], ...]: the page's buttons (an empty array brings back the drop-down button).
     */
    public void setRightButtons(JSONArray buttons) {
        // Plugin calls can arrive off the UI thread, so the buttons are built and set there.
        runOnUiThread(WebViewRightButtonsRunnable.create(this, buttons));
    }

    void setRightButtonsOnUiThread(JSONArray array) {
        List<List<AppEntryConfig>> buttons = new ArrayList<>();
        // Each element is a button: an array of entries, or a single entry object; anything else
        // is skipped. [{"title":"A"},[{"title":"B"},{"title":"C"}]] gives two buttons, with one
        // and two entries.
        for (int i = 0; i < array.length(); i++) {
            JSONArray entries = array.optJSONArray(i);
            if (null == entries) {
                JSONObject single = array.optJSONObject(i);
                if (null == single) {
                    continue;
                }
                entries = new JSONArray().put(single);
            }
            List<AppEntryConfig> button = new ArrayList<>();
            for (int j = 0; j < entries.length(); j++) {
                JSONObject json = entries.optJSONObject(j);
                // Non-object entries are dropped, so a button can end up with no entries.
                if (null != json) {
                    button.add(toEntry(json));
                }
            }
            buttons.add(button);
        }
        mRightButtonView.setButtons(buttons);
    }

    private static AppEntryConfig toEntry(JSONObject json) {
        AppEntryConfig entry = new AppEntryConfig();
        entry.mTitle = json.optString("title");
        // A missing type means "js"; the target is "value", else "url", else empty; no fontColor
        // gives null, and "disable" defaults to false.
        entry.mType = json.optString("type", "js");
        entry.entryType = AppEntryConfig.AppEntryType.fromString(entry.mType);
        entry.url = json.optString("value", json.optString("url"));
        entry.fontColor = json.optString("fontColor", null);
        entry.disabled = json.optBoolean("disable", false);
        return entry;
    }

    @Override
    public void onEntryClick(AppEntryConfig entry) {
        // JS entries run their url field as script, Url entries load it, System entries use it as
        // a doSystemAction name, and other types are ignored.
        switch (entry.entryType) {
            case JS:
                // After the drop-down has gone.
                mWebView.post(WebViewEntryScriptRunnable.create(this, new JSONArray().put(entry.url)));
                break;
            case Url:
                mWebView.loadUrl(entry.url);
                break;
            case System:
                doSystemAction(entry.url);
                break;
            default:
                break;
        }
    }

    /**
     * [script]: runs a title-bar entry's script in the page.
     */
    void runEntryScript(JSONArray array) {
        String script = array.optString(0);
        // An empty or missing script does nothing.
        if (!StringUtils.isEmpty(script)) {
            mCordovaWebView.evaluate(script);
        }
    }

    // ---- WebViewBaseActivity: what the page's WebViewPlugin asks ----

    @Override
    public void callJsWithResult(JSONArray resultMsg) {
        // Evaluation has to happen on the UI thread, so the call is handed there.
        runOnUiThread(WebViewJsResultRunnable.create(this, resultMsg));
    }

    /**
     * [function, result]: function(result) in the page.
     */
    void callJsWithResultOnUiThread(JSONArray array) {
        String function = array.optString(0);
        if (StringUtils.isEmpty(function)) {
            return;
        }
        Object result = array.opt(1);
        // Strings become quoted JavaScript string literals and other values use toString;
        // ["cb","ok"] evaluates cb("ok"), ["cb",3] evaluates cb(3), and a missing result gives
        // cb(null).
        String argument = null == result ? "null" : (result instanceof String ? JSONObject.quote((String) result) : result.toString());
        mCordovaWebView.evaluate(function + "(" + argument + ");");
    }

    @Override
    public void callJsWithArray(JSONArray result) {
        runOnUiThread(WebViewJsArrayRunnable.create(this, result));
    }

    /**
     * [function, argument...]: function(argument...) in the page.
     */
    void callJsWithArrayOnUiThread(JSONArray array) {
        String function = array.optString(0);
        if (StringUtils.isEmpty(function)) {
            return;
        }
        StringBuilder script = new StringBuilder(function).append("(");
        // Arguments from index 1 on are joined with commas; ["f","a",2] gives f("a",2), ["f"]
        // gives f(), and a missing value prints as null.
        for (int i = 1; i < array.length(); i++) {
            if (1 < i) {
                script.append(",");
            }
            Object argument = array.opt(i);
            script.append(argument instanceof String ? JSONObject.quote((String) argument) : String.valueOf(argument));
        }
        mCordovaWebView.evaluate(script.append(");").toString());
    }

    @Override
    public void loadPageUrl(String url) {
        runOnUiThread(WebViewLoadUrlRunnable.create(this, url));
    }

    void loadPageUrlOnUiThread(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void setPageTitle(String title) {
        runOnUiThread(WebViewTitleRunnable.create(this, title));
    }

    void setPageTitleOnUiThread(String title) {
        // An empty title clears the fixed title, so later page titles show again; until then the
        // current page's title fills the bar.
        mFixedTitle = title;
        if (StringUtils.isEmpty(title)) {
            WebView view = mWebView;
            mTitleView.setText(StringUtils.isEmpty(view.getTitle()) ? "" : view.getTitle());
        } else {
            mTitleView.setText(title);
        }
    }

    /**
     * The text of the navigation (close) button next to back; empty hides it.
     */
    @Override
    public void setNavigationTitle(String title) {
        runOnUiThread(() -> {
            mNavigationTitle = title;
            // An empty title brings back the default close text; visibility then depends on back
            // history alone.
            mCloseView.setText(StringUtils.isEmpty(title) ? getString(R.string.web_close) : title);
            updateCloseView();
        });
    }

    @Override
    public void showPluginMessage(boolean isError, String title, String description) {
        runOnUiThread(WebViewMessageRunnable.create(this, isError, title, description));
    }

    void showMessageOnUiThread(boolean isError, String title, String description) {
        // No dialog is shown once the screen is finishing.
        if (isFinishing()) {
            return;
        }
        final CommonAlertDialog dialog = new CommonAlertDialog(this, CommonAlertDialog.Style.SIMPLE);
        // Only an error with no title gets the default error title; any other title shows as
        // given, even an empty one.
        dialog.setTitleText(StringUtils.isEmpty(title) && isError ? getString(R.string.web_error) : title);
        dialog.setContentText(description);
        dialog.setPositiveListener(callbacks -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {
        runOnUiThread(WebViewRefreshEnabledRunnable.create(this, refreshEnabled));
    }

    void setRefreshEnabledOnUiThread(boolean refreshEnabled) {
        mRefreshEnabled = refreshEnabled;
        // The menu's refresh item follows this flag the next time showMenu builds the menu.
        mToolbarRefresh.setVisibility(refreshEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setToolbarVisible(boolean visible, boolean isMenuVisible) {
        runOnUiThread(WebViewToolbarVisibleRunnable.create(this, visible, isMenuVisible));
    }

    void setToolbarVisibleOnUiThread(boolean visible, boolean isMenuVisible) {
        mMenuVisible = isMenuVisible;
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mToolbarMenu.setVisibility(isMenuVisible ? View.VISIBLE : View.GONE);
        // Refresh is shown again only if it is enabled, so showing the toolbar never brings back a
        // refresh the page turned off.
        mToolbarRefresh.setVisibility(mRefreshEnabled ? View.VISIBLE : View.GONE);
    }

    public boolean isToolbarMenuVisible() {
        return mMenuVisible;
    }

    @Override
    public void openPlugin(Activity activity, WebViewPlugin.WebViewPluginCallback pluginCallback) {
        // The plugin can belong to another screen; its callback then runs on that activity's UI
        // thread, and only calls for this screen hide the keyboard first.
        if (activity == this) {
            runOnUiThread(WebViewPluginOpenRunnable.create(this, pluginCallback));
        } else {
            activity.runOnUiThread(WebViewOtherPluginOpenRunnable.create(this, pluginCallback));
        }
    }

    void doOpenPlugin(WebViewPlugin.WebViewPluginCallback callback) {
        // What opens next takes the keyboard's place.
        KeyboardUtil.hideKeyboard(this);
        callback.onCall();
    }

    /**
     * For a plugin of another screen: only its callback runs.
     */
    void doOpenOtherPlugin(WebViewPlugin.WebViewPluginCallback callback) {
        callback.onCall();
    }

    @Override
    public void closePlugin(Activity activity, WebViewPlugin.WebViewPluginCallback pluginCallback) {
        if (activity == this) {
            runOnUiThread(WebViewPluginCloseRunnable.create(this, pluginCallback));
        } else {
            activity.runOnUiThread(WebViewOtherPluginCloseRunnable.create(this, pluginCallback));
        }
    }

    void doClosePlugin(WebViewPlugin.WebViewPluginCallback callback) {
        callback.onCall();
    }

    void doCloseOtherPlugin(WebViewPlugin.WebViewPluginCallback callback) {
        callback.onCall();
    }

    // ---- page state ----

    void onBridgeAction(boolean loading) {
        runOnUiThread(WebViewLoadingRunnable.create(this, loading));
    }

    /**
     * The page is loading (true) or has loaded (false).
     */
    void setLoadingOnUiThread(boolean loading) {
        // Runs on both start and finish, so close appears as soon as there is history to go back
        // through.
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        updateCloseView();
    }

    /**
     * Close shows once back would only go to an earlier page, or when the page named it.
     */
    private void updateCloseView() {
        // After one followed link canGoBack is true and close shows; on the first page with no
        // navigation title it is hidden.
        mCloseView.setVisibility(mWebView.canGoBack() || !StringUtils.isEmpty(mNavigationTitle) ? View.VISIBLE : View.GONE);
    }

    /**
     * Full screen pages: the soft keyboard does not resize the window, so the page is shrunk to
     * what stays visible above it.
     */
    void onGlobalLayoutChanged() {
        // Only full-screen pages are resized here.
        if (!mAction.mFullScreen) {
            return;
        }
        Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        // A visible frame from top 0 to bottom 1920 gives 1920; when the keyboard opens and the
        // bottom becomes 1100, the root is set to 1100, and later passes at 1100 change nothing.
        // Heights of 0 or less are ignored.
        int usableHeight = rect.bottom - rect.top;
        if (usableHeight != mUsableHeight && 0 < usableHeight) {
            mUsableHeight = usableHeight;
            ViewGroup.LayoutParams params = mRootView.getLayoutParams();
            params.height = usableHeight;
            mRootView.requestLayout();
        }
    }

    @Override
    public void onBackPressed() {
        // The WebViewPlugin gets the first chance to handle back; when it declines, page history
        // and then leaving follow.
        CordovaPlugin plugin = mCordovaWebView.getPluginManager().getPlugin(WEB_VIEW_PLUGIN);
        if (plugin instanceof WebViewPlugin && ((WebViewPlugin) plugin).onBackPressed()) {
            return;
        }
        onBackClick(mBackView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to Cordova first, so a plugin that started an activity gets its answer; the
        // base class gets only the ones Cordova does not handle.
        if (!mCordovaInterface.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cordova and its plugins are told of resume and pause with the activity, and so is the
        // share popup when one exists.
        mCordovaWebView.handleResume(true);
        if (null != mSharePopupWindow) {
            mSharePopupWindow.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCordovaWebView.handlePause(true);
        if (null != mSharePopupWindow) {
            mSharePopupWindow.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mSharePopupWindow) {
            mSharePopupWindow.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The share popup is torn down first, then Cordova's engine, then the WebView itself;
        // super runs last.
        if (null != mSharePopupWindow) {
            mSharePopupWindow.onDestroy();
            mSharePopupWindow.dismiss();
        }
        mCordovaWebView.handleDestroy();
        mWebView.destroy();
        super.onDestroy();
    }

    private class PageClient extends SystemWebViewClient {

        PageClient(CordovaWebViewImpl parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Page start and finish go to the bridge listener as loading true and false.
            mBridgeListener.onAction(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mBridgeListener.onAction(false);
            // A fixed title wins; otherwise a non-empty page title replaces the bar's text.
            if (StringUtils.isEmpty(mFixedTitle) && !StringUtils.isEmpty(view.getTitle())) {
                mTitleView.setText(view.getTitle());
            }
        }
    }

    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Same rule as onPageFinished, except that an empty received title also replaces the
            // bar's text.
            if (StringUtils.isEmpty(mFixedTitle)) {
                mTitleView.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar's value tracks the page's progress, and setLoadingOnUiThread shows or hides
            // it.
            mProgressBar.setProgress(newProgress);
        }
    }

    /**
     * A file the page links to: fetched into the user's file folder, then opened.
     */
    class PageDownloadCallback implements Runnable {

        private final String mUrl;
        private final String mMimeType;
        private final String mFilePath;
        private boolean mSuccess;

        PageDownloadCallback(String url, String contentDisposition, String mimeType) {
            mUrl = url;
            mMimeType = mimeType;
            // Two downloads that guess the same name write to the same path in the user's file
            // folder.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            mFilePath = FilePaths.getInstance().getFilePath(WebViewActivity.this) + File.separator + fileName;
        }

        @Override
        public void run() {
            // The parent folder is made first, in case the file folder does not exist yet.
            new File(mFilePath).getParentFile().mkdirs();
            ApiResponse response = FileTransferClient.getInstance().downloadFile(mUrl, mUrl, null, mFilePath, false);
            // A null response counts as failure; handleOnUiThread reads the flag after the post.
            mSuccess = null != response && response.isSuccess();
            runOnUiThread(WebViewDownloadDoneRunnable.create(this));
        }

        void handleOnUiThread() {
            if (!mSuccess) {
                ToastUtils.showToast(getString(R.string.web_download_fail));
                return;
            }
            ToastUtils.showToast(getString(R.string.web_download_done, new File(mFilePath).getName()));
            // The file opens with the mime type the server reported for the download.
            CameraUtil.openFile(WebViewActivity.this, mFilePath, mMimeType);
        }
    }
}
