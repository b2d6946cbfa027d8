/*
 * Checks the request and its app_id on the calling thread, queues the callback and posts a task
 * with the params to the UI thread. processParams then takes the oldest queued callback and asks
 * the install manager to add or remove the single app. Callbacks and params are paired only by
 * order, so each accepted execute must lead to one processParams call, in the same order. On
 * success, the org's apps are reloaded before the page is told; on failure, the page gets
 * "code:message".
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.helper.AppSyncHelper;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The app store page adds an app to the user's app list or removes one (installApp / removeApp:
 * [{"app_id": "..."}], in the current org unless "org_id" says another); the app tab then reloads
 * its apps from the server.
 */
public class AppStorePlugin_New extends CordovaPlugin {

    private static final String ACTION_INSTALL_APP = "installApp";
    private static final String ACTION_REMOVE_APP = "removeApp";

    /**
     * Concurrent because execute adds to it and the UI-thread task removes from it.
     */
    private final Queue<CallbackContext> mPendingCallbacks = new ConcurrentLinkedQueue<>();

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        boolean install = ACTION_INSTALL_APP.equals(action);
        if (!install && !ACTION_REMOVE_APP.equals(action)) {
            return false;
        }
        // Empty args count as no params and then fail the check below as invalid arguments.
        JSONArray array = StringUtils.isEmpty(args) ? new JSONArray() : new JSONArray(args);
        JSONObject params = array.optJSONObject(0);
        if (null == params || StringUtils.isEmpty(params.optString("app_id"))) {
            PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
            return true;
        }
        // The chosen action travels inside params for processParams to read back.
        params.put("install", install);
        mPendingCallbacks.add(callbackContext);
        cordova.getActivity().runOnUiThread(AppStoreObjectTask.create(this, params));
        return true;
    }

    void processParams(JSONObject params) {
        final CallbackContext callbackContext = mPendingCallbacks.poll();
        // A missing org_id falls back to the org currently selected in the app.
        final String orgId = params.optString("org_id", OrgManager.getInstance().getCurrentOrgCode(cordova.getActivity()));
        List<String> appIds = new ArrayList<>();
        appIds.add(params.optString("app_id"));
        new AppInstallManager(cordova.getActivity()).installOrRemoveApps(cordova.getActivity(), orgId, appIds, params.optBoolean("install"),
                new AppInstallManager.InstallCallback() {
                    @Override
                    public void onInstalled(InstallOrRemoveAppResponseJson appList) {
                        // Reloads the apps of the org that was changed, which need not be the
                        // current one.
                        AppSyncHelper.loadAppsAsync(orgId, true);
                        callbackContext.success();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        PluginResultUtils.sendError(errorCode + ":" + errorMsg, callbackContext);
                    }
                });
    }
}
