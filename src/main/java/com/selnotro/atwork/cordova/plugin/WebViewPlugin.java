/*
 * Takes page commands from Cordova and requires the hosting activity to be a WebViewBaseActivity
 * before acting on any of them. Simple settings are applied at once and answered immediately. View
 * changes (title, right buttons, orientation, toolbar, message) store their callback in an
 * identity map keyed by the parsed argument array and post a task holding that same array to the
 * UI thread, where the matching apply method removes the callback and answers it. openWebView and
 * releaseBack queue their callback and ask the container to call back through
 * WebViewPluginCallback, which polls the queue in arrival order. interceptBack keeps one open
 * callback that onBackPressed reports presses to until releaseBack ends it.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Pair;

import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.cordova.plugin.model.ScreenOrientationConfig;
import com.selnotro.atwork.cordova.plugin.model.WebAppConfigJson;
import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.activity.WebViewBaseActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The page's hold on the web container it runs in (WebViewBaseActivity): its title, title-bar
 * buttons, toolbar, orientation, messages, other pages, and the back key.
 */
public class WebViewPlugin extends CordovaPlugin {

    /**
     * Run by the web container on its main thread once it has done what the plugin asked.
     */
    public interface WebViewPluginCallback {
        /**
         * The implementations in this package forward to openPendingWebView or releaseBack, each
         * of which takes one queued request.
         */
        void onCall();
    }

    /**
     * Compared with equals against Cordova's action string, and an action matching none of them
     * makes execute return false.
     */
    private static final String ACTION_TITLE = "title";
    private static final String ACTION_NAVIGATION_TITLE = "navigationTitle";
    private static final String ACTION_RIGHT_BUTTONS = "rightButtons";
    private static final String ACTION_CLEAR_RIGHT_BUTTONS = "clearRightButtons";
    private static final String ACTION_ORIENTATION = "changeOrientation";
    private static final String ACTION_TOOLBAR = "toolbar";
    private static final String ACTION_SHOW_MESSAGE = "showMessage";
    private static final String ACTION_REFRESH_ENABLED = "refreshEnabled";
    private static final String ACTION_LOAD_URL = "loadUrl";
    private static final String ACTION_CALL_JS = "callJs";
    private static final String ACTION_CALLBACK = "callback";
    private static final String ACTION_OPEN_WEB_VIEW = "openWebView";
    private static final String ACTION_EXIT = "exit";
    private static final String ACTION_INTERCEPT_BACK = "interceptBack";
    private static final String ACTION_RELEASE_BACK = "releaseBack";

    /**
     * The page's back-key listener (interceptBack): told of each back press until released.
     */
    private CallbackContext mBackCallbackContext;

    /**
     * Keyed by identity rather than JSONArray equality, so two requests with equal arguments keep
     * separate callbacks. The apply methods must receive the very instance stored here, which the
     * tasks capture at creation. The map is synchronized because execute puts entries while the
     * posted tasks remove them on the UI thread.
     */
    private final Map<JSONArray, CallbackContext> mArrayCallbacks = Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * One entry per accepted openWebView request, taken first-in first-out by openPendingWebView;
     * a container callback with no entry left opens nothing.
     */
    private final Queue<Pair<WebAppConfigJson, CallbackContext>> mPendingOpens = new ConcurrentLinkedQueue<>();

    /**
     * Callbacks of releaseBack requests, answered oldest first by releaseBack.
     */
    private final Queue<CallbackContext> mPendingReleases = new ConcurrentLinkedQueue<>();

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        // Every action needs the web container; from any other activity the page gets an error,
        // and true is still returned so Cordova does not treat the action as unknown.
        Activity activity = cordova.getActivity();
        if (!(activity instanceof WebViewBaseActivity)) {
            PluginResultUtils.sendError("no web view", callbackContext);
            return true;
        }
        WebViewBaseActivity host = (WebViewBaseActivity) activity;
        // Null or empty args give an empty array, so firstObject yields an empty object and the
        // opt getters fall back to their defaults; for example, refreshEnabled with no args
        // enables refresh.
        JSONArray array = StringUtils.isEmpty(args) ? new JSONArray() : new JSONArray(args);

        if (ACTION_TITLE.equals(action)) {
            // Stored before the task is posted, so the entry is already there when the UI thread
            // runs applyTitle.
            mArrayCallbacks.put(array, callbackContext);
            activity.runOnUiThread(WebViewTitleTask.create(this, array));

        } else if (ACTION_NAVIGATION_TITLE.equals(action)) {
            // Set on the calling thread without posting to the UI thread, and answered at once; a
            // missing title becomes the empty string.
            host.setNavigationTitle(firstObject(array).optString("title"));
            callbackContext.success();

        } else if (ACTION_RIGHT_BUTTONS.equals(action)) {
            mArrayCallbacks.put(array, callbackContext);
            activity.runOnUiThread(WebViewRightButtonsTask.create(this, array));

        } else if (ACTION_CLEAR_RIGHT_BUTTONS.equals(action)) {
            // Only a WebViewActivity has right buttons; other containers still get a success
            // answer with nothing changed.
            if (host instanceof WebViewActivity) {
                ((WebViewActivity) host).setRightButtons(new JSONArray());
            }
            callbackContext.success();

        } else if (ACTION_ORIENTATION.equals(action)) {
            mArrayCallbacks.put(array, callbackContext);
            activity.runOnUiThread(WebViewOrientationTask.create(this, array));

        } else if (ACTION_TOOLBAR.equals(action)) {
            mArrayCallbacks.put(array, callbackContext);
            activity.runOnUiThread(WebViewToolbarTask.create(this, array));

        } else if (ACTION_SHOW_MESSAGE.equals(action)) {
            mArrayCallbacks.put(array, callbackContext);
            activity.runOnUiThread(WebViewMessageTask.create(this, array));

        } else if (ACTION_REFRESH_ENABLED.equals(action)) {
            // A missing "enabled" key counts as true.
            host.setRefreshEnabled(firstObject(array).optBoolean("enabled", true));
            callbackContext.success();

        } else if (ACTION_LOAD_URL.equals(action)) {
            // optString gives "" for a missing key, so a request without a url is rejected here.
            String url = firstObject(array).optString("url");
            if (StringUtils.isEmpty(url)) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
            } else {
                host.loadPageUrl(url);
                callbackContext.success();
            }

        } else if (ACTION_CALL_JS.equals(action)) {
            // [function, arguments...]: the container calls function(arguments...) in the page.
            if (0 == array.length()) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
            } else {
                host.callJsWithArray(array);
                callbackContext.success();
            }

        } else if (ACTION_CALLBACK.equals(action)) {
            // [function, result]: the container hands result to function(result) in the page.
            if (0 == array.length()) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
            } else {
                host.callJsWithResult(array);
                callbackContext.success();
            }

        } else if (ACTION_OPEN_WEB_VIEW.equals(action)) {
            // Parsed from the raw args string rather than from the array; a null result or an
            // empty mUrl is rejected.
            WebAppConfigJson openConfig = NetGsonHelper.fromCordovaJson(args, WebAppConfigJson.class);
            if (null == openConfig || StringUtils.isEmpty(openConfig.mUrl)) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
            } else {
                // Queued before openPlugin so the entry is there when the container calls back;
                // the page is answered only after the new activity has been started.
                mPendingOpens.add(new Pair<>(openConfig, callbackContext));
                host.openPlugin(activity, WebViewOpenCallback.create(this));
            }

        } else if (ACTION_EXIT.equals(action)) {
            // Answered before finishing, while the activity and its web view are still running.
            callbackContext.success();
            activity.runOnUiThread(activity::finish);

        } else if (ACTION_INTERCEPT_BACK.equals(action)) {
            // A second interceptBack replaces the stored listener, and the earlier callback is
            // sent nothing more.
            mBackCallbackContext = callbackContext;
            // NO_RESULT with keep-callback leaves the page's callback open without firing it, so
            // later OK results from onBackPressed and releaseBack still reach it.
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);

        } else if (ACTION_RELEASE_BACK.equals(action)) {
            mPendingReleases.add(callbackContext);
            host.closePlugin(activity, WebViewReleaseBackCallback.create(this));

        } else {
            // False tells Cordova that this plugin does not handle the action.
            return false;
        }
        return true;
    }

    /**
     * A missing first element, or one that is not an object, gives an empty JSONObject, so callers
     * never handle null.
     */
    private static JSONObject firstObject(JSONArray array) {
        JSONObject object = array.optJSONObject(0);
        return null == object ? new JSONObject() : object;
    }

    /**
     * Casts without a check; the apply methods run only after execute has confirmed the activity
     * type.
     */
    private WebViewBaseActivity host() {
        return (WebViewBaseActivity) cordova.getActivity();
    }

    /**
     * title: [{"title": "..."}] fixes the container's title.
     */
    void applyTitle(JSONArray array) {
        // Removes the entry for this exact array instance, then sets the title and answers the
        // page.
        CallbackContext callbackContext = mArrayCallbacks.remove(array);
        host().setPageTitle(firstObject(array).optString("title"));
        callbackContext.success();
    }

    /**
     * rightButtons: [[entry...], ...], one inner list per button (more entries make a drop-down);
     * entry {"title", "type": "js"|"url"|"system", "value", "fontColor", "disable"}.
     */
    void applyRightButtons(JSONArray array) {
        CallbackContext callbackContext = mArrayCallbacks.remove(array);
        // The first argument must itself be an array, and it is passed to setRightButtons
        // unchanged; anything else is rejected as invalid arguments.
        JSONArray buttons = array.optJSONArray(0);
        if (null == buttons) {
            PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
            return;
        }
        WebViewBaseActivity host = host();
        if (host instanceof WebViewActivity) {
            ((WebViewActivity) host).setRightButtons(buttons);
        }
        callbackContext.success();
    }

    /**
     * changeOrientation: [{"landscape": bool, "lock": bool}]; unlocked follows the sensor.
     */
    void applyOrientation(JSONArray array) {
        CallbackContext callbackContext = mArrayCallbacks.remove(array);
        // The whole argument array is parsed into the config, and a null result falls back to a
        // new default ScreenOrientationConfig.
        ScreenOrientationConfig config = NetGsonHelper.fromJsonArray(array, ScreenOrientationConfig.class);
        if (null == config) {
            config = new ScreenOrientationConfig();
        }
        int orientation;
        // For example, lock true with landscape false gives PORTRAIT, lock false with landscape
        // true gives SENSOR_LANDSCAPE, and lock false with landscape false gives SENSOR.
        if (config.lock) {
            orientation = config.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = config.landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        cordova.getActivity().setRequestedOrientation(orientation);
        callbackContext.success();
    }

    /**
     * toolbar: [{"visible": bool, "menuVisible": bool}].
     */
    void applyToolbar(JSONArray array) {
        CallbackContext callbackContext = mArrayCallbacks.remove(array);
        JSONObject config = firstObject(array);
        // Both flags default to true when missing.
        host().setToolbarVisible(config.optBoolean("visible", true), config.optBoolean("menuVisible", true));
        callbackContext.success();
    }

    /**
     * showMessage: [{"error": bool, "title", "description"}].
     */
    void showMessage(JSONArray array) {
        CallbackContext callbackContext = mArrayCallbacks.remove(array);
        JSONObject message = firstObject(array);
        // error defaults to false, and a missing title or description becomes the empty string.
        host().showPluginMessage(message.optBoolean("error", false), message.optString("title"), message.optString("description"));
        callbackContext.success();
    }

    /**
     * The container is ready to open the page that openWebView asked for.
     */
    void openPendingWebView() {
        // poll returns null on an empty queue, so a container callback with nothing pending does
        // nothing.
        Pair<WebAppConfigJson, CallbackContext> pending = mPendingOpens.poll();
        if (null != pending) {
            WebAppConfigJson config = pending.first;
            WebViewControlAction action = WebViewControlAction.newAction()
                    .setUrl(config.mUrl)
                    .setTitle(config.mTitle)
                    .setFullScreen(ScreenMode.FullScreen == config.displayMode);
            Activity activity = cordova.getActivity();
            activity.startActivity(WebViewActivity.createIntent(activity, action));
            pending.second.success();
        }
    }

    /**
     * The container let go of the back key (releaseBack).
     */
    void releaseBack() {
        // "released" is sent without keep-callback, which closes the page's back listener;
        // clearing the field makes onBackPressed return false from then on.
        if (null != mBackCallbackContext) {
            mBackCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "released"));
            mBackCallbackContext = null;
        }
        // Answers the oldest queued releaseBack request.
        mPendingReleases.poll().success();
    }

    /**
     * Whether the page listens to the back key; if so it is told of this press.
     */
    public boolean onBackPressed() {
        // False means no page listener was told of this press.
        if (null == mBackCallbackContext) {
            return false;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, "back");
        // Keep-callback so the same listener also receives later presses.
        result.setKeepCallback(true);
        mBackCallbackContext.sendPluginResult(result);
        return true;
    }
}
