/*
 * Blocking client for an org's app endpoints, meant to run off the main thread. Each call fills an
 * ApiConfig URL template with the org id and the login user's access token and sends it through
 * the shared HttpClient. It then either attaches the parsed reply to the ApiResponse as
 * responseJson or returns a parsed value directly, with null standing for a failed request.
 * checkAppExists and fetchAppStatusCode instead take full URLs from the caller and add no token.
 */
package com.selnotro.atwork.api.sdk.app;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.CheckAppUpdateResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.QueryAppResponse;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking app requests of an org; run them off the main thread. App replies are parsed with the
 * Gson that knows the app enums (NetGsonHelper.fromJsonMaybeAdapted).
 */
public class AppService {

    /**
     * Created eagerly and holds no state, so all callers share it.
     */
    private static final AppService sInstance = new AppService();

    private AppService() {
    }

    public static AppService getInstance() {
        return sInstance;
    }

    /**
     * The token is read afresh for each request, so a refreshed token is used by the next call.
     */
    private static String token(Context context) {
        return AccountManager.getInstance().getAccessToken(context);
    }

    /** responseJson is an AppListResponseJson. */
    public ApiResponse queryAppList(Context context, String orgId) {
        String url = String.format(ApiConfig.getInstance().getAppListUrl(), orgId, token(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);
        // responseJson is set only for a successful request, and callers must check isSuccess
        // before reading it.
        if (response.isSuccess()) {
            response.setResponseJson(NetGsonHelper.fromJsonMaybeAdapted(response.result, true, AppListResponseJson.class));
        }
        return response;
    }

    /** responseJson is a QueryAppResponse. */
    public ApiResponse queryApp(Context context, String appId, String orgId) {
        String url = String.format(ApiConfig.getInstance().getQueryAppUrl(), orgId, appId, token(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if (response.isSuccess()) {
            response.setResponseJson(NetGsonHelper.fromJsonMaybeAdapted(response.result, true, QueryAppResponse.class));
        }
        return response;
    }

    /**
     * The menus of the org's service apps, or null when the request fails.
     */
    public List<ServiceApp.ServiceMenu> queryServiceMenus(Context context, String orgId) {
        String url = String.format(ApiConfig.getInstance().getServiceMenusUrl(), orgId, token(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if (!response.isSuccess()) {
            return null;
        }
        // The status is checked before the result is read, so an error body never reaches the list
        // parse.
        BasicResponseJSON basic = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
        if (basic == null || basic.status != 0) {
            return null;
        }
        String result = ResponseBodyReader.readResult(response.result);
        // A status 0 reply without a result gives an empty list, which callers can tell apart from
        // the null of a failed request.
        if (result == null) {
            return new ArrayList<>();
        }
        // Unlike the advertisement fetch, a result that Gson cannot parse throws out of this
        // method instead of returning null.
        return new Gson().fromJson(result, new TypeToken<List<ServiceApp.ServiceMenu>>() {
        }.getType());
    }

    /**
     * Sends the ids of the apps held locally; responseJson is a CheckAppUpdateResponseJson with
     * the new, changed and deleted ones.
     */
    public ApiResponse checkAppUpdate(Context context, List<App> accessApps, List<App> adminApps, String orgId) {
        String url = String.format(ApiConfig.getInstance().getCheckAppUpdateUrl(), orgId, token(context));
        // Both lists are always sent, and a null argument becomes an empty list. For example,
        // accessApps null and adminApps [a1] give {"access_list":[],"admin_list":["a1"]}.
        Map<String, List<String>> body = new HashMap<>();
        body.put("access_list", appIds(accessApps));
        body.put("admin_list", appIds(adminApps));
        ApiResponse response = HttpClient.getInstance().postHttp(url, new Gson().toJson(body));
        if (response.isSuccess()) {
            response.setResponseJson(NetGsonHelper.fromJsonMaybeAdapted(response.result, true, CheckAppUpdateResponseJson.class));
        }
        return response;
    }

    /**
     * Keeps the order of apps and any duplicates; every element must be non-null, since its appId
     * is read directly.
     */
    private static List<String> appIds(List<App> apps) {
        List<String> ids = new ArrayList<>();
        if (apps != null) {
            for (App app : apps) {
                ids.add(app.appId);
            }
        }
        return ids;
    }

    /**
     * Installs (install true) or removes the apps for the org; null when the request fails.
     */
    public InstallOrRemoveAppResponseJson installOrRemoveApps(Context context, String orgId, List<String> appIds, boolean install) {
        String url = String.format(ApiConfig.getInstance().getInstallAppsUrl(), orgId, token(context));
        Map<String, List<String>> body = new HashMap<>();
        body.put("app_ids", appIds);
        String json = new Gson().toJson(body);
        // Install and remove POST the same body; removal differs only by the remove=true flag
        // appended to the URL.
        ApiResponse response = install ? HttpClient.getInstance().postHttp(url, json)
                : HttpClient.getInstance().postHttp(url + "&remove=true", json);
        if (!response.isSuccess()) {
            return null;
        }
        // A successful transfer is parsed whatever its status, so the caller must check status to
        // know whether the change was made.
        return NetGsonHelper.fromJson(response.result, InstallOrRemoveAppResponseJson.class);
    }

    /**
     * Whether the app service at baseUrl knows appId (a status 0 reply).
     */
    public Boolean checkAppExists(String baseUrl, String appId) {
        // Adds app_id as the first or a further query parameter. For example, base?x=1 becomes
        // base?x=1&app_id=A, and base becomes base?app_id=A.
        String url = baseUrl + (baseUrl.contains("?") ? "&" : "?") + "app_id=" + appId;
        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if (!response.isSuccess()) {
            // A failed request gives false, the same answer as an app the service does not know.
            return false;
        }
        BasicResponseJSON basic = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
        return basic != null && basic.status == 0;
    }

    /**
     * POSTs body to url and gives the HTTP status code, or -1 when no answer came.
     */
    public Integer fetchAppStatusCode(String url, String body) {
        ApiResponse response = HttpClient.getInstance().postHttp(url, body);
        // Any answered request gives its status code, including non-2xx ones, so callers can tell
        // a 404 from no connection.
        return response.isError() ? -1 : response.statusCode;
    }
}
