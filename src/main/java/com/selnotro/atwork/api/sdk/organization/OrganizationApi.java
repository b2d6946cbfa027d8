/*
 * Builds organization and employee API URLs, performs the HTTP call and attaches the decoded JSON
 * body to the returned ApiResponse. Each method fills an ApiConfig template with String.format,
 * with the current access token from AccountManager as the last argument. It then calls the shared
 * HttpClient and, on success, parses the body with NetGsonHelper.fromJson into a method-specific
 * response type. The methods return only after the HTTP call, so callers such as
 * OrgApplyingCheckApi run them on a background thread.
 */
package com.selnotro.atwork.api.sdk.organization;

import android.content.Context;
import android.net.Uri;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.organization.orgrefresh.OrgRefreshBatch;
import com.selnotro.atwork.api.sdk.organization.responseModel.CheckOrgsUpdateResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrganizationListResponse;
import com.selnotro.atwork.api.sdk.organization.responseModel.QueryOrgResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.RecursionEmpListResponseJson;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.response.ResponseHandler;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.Gson;

public class OrganizationApi extends ResponseHandler {
    private static final String TAG = OrganizationApi.class.getSimpleName();


    /**
     * Created eagerly. The class keeps no per-call state, so all callers share this one instance.
     */
    private static OrganizationApi instance = new OrganizationApi();

    private OrganizationApi() { }

    public static OrganizationApi getInstance() {
        return instance;
    }

    /**
     * 获取组织信息列表
     *
     */
    public ApiResponse fetchOrganizationList(Context context) {
        String url = String.format(ApiConfig.getInstance().getOrganizationListUrl(), AccountManager.getInstance().getAccessToken(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);

        // A failed call is returned as it is, with no responseJson set, so callers must check its
        // status before reading the body. On success, a body that fails to parse leaves
        // responseJson null, because fromJson returns null instead of throwing.
        if (!response.isSuccess()) {
            return response;
        }

        // 组织列表信息
        response.setResponseJson(NetGsonHelper.fromJson(response.result, OrganizationListResponse.class));

        return response;
    }

    /**
     * 刷新员工列表
     */
    public ApiResponse fetchEmployeesTree(Context context, String orgCode, boolean deletedStamp) {
        // orgCode goes into the URL without encoding, unlike key in fetchEmployeesTreeByKey, so it
        // must already be URL-safe.
        String url = String.format(ApiConfig.getInstance().getEmployeesTreeUrl(), orgCode, deletedStamp, AccountManager.getInstance().getAccessToken(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);

        if (!response.isSuccess()) {
            return response;
        }

        // 员工列表
        response.setResponseJson(NetGsonHelper.fromJson(response.result, EmployeesTreeResponseJson.class));

        return response;
    }

    public ApiResponse fetchEmployeesTreeByKey(Context context, String orgCode, String key, boolean deletedStamp) {
        // key sits between orgCode and deletedStamp and is URL-encoded first. String.format inserts
        // the arguments without further encoding.
        String url = String.format(ApiConfig.getInstance().getEmployeesTreeByKeyUrl(), orgCode, Uri.encode(key), deletedStamp, AccountManager.getInstance().getAccessToken(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);

        if (!response.isSuccess()) {
            return response;
        }

        // 员工列表
        response.setResponseJson(NetGsonHelper.fromJson(response.result, EmployeesTreeResponseJson.class));

        return response;
    }

    /**
     * The batch is serialized with a plain Gson that has no enum adapters and is sent as the POST
     * body; only the token goes into the URL.
     */
    public ApiResponse checkOrgsUpdate(Context context, OrgRefreshBatch batch) {
        String url = String.format(ApiConfig.getInstance().getCheckOrgsUpdateUrl(), AccountManager.getInstance().getAccessToken(context));

        String paramJson = new Gson().toJson(batch);
        ApiResponse response = HttpClient.getInstance().postHttp(url, paramJson);

        if (!response.isSuccess()) {
            return response;
        }

        response.setResponseJson(NetGsonHelper.fromJson(response.result, CheckOrgsUpdateResponseJson.class));

        return response;
    }

    /**
     * Takes the same arguments in the same URL order as fetchEmployeesTreeByKey, but uses the
     * recursion template and decodes into RecursionEmpListResponseJson.
     */
    public ApiResponse fetchRecursionEmployees(Context context, String orgCode, String key, boolean deletedStamp) {
        String url = String.format(ApiConfig.getInstance().getRecursionEmployeesUrl(), orgCode, Uri.encode(key), deletedStamp, AccountManager.getInstance().getAccessToken(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);

        if (!response.isSuccess()) {
            return response;
        }

        // 员工列表信息
        response.setResponseJson(NetGsonHelper.fromJson(response.result, RecursionEmpListResponseJson.class));

        return response;
    }

    /**
     *
     * 查询员工基本信息
     */
    public ApiResponse queryBasicInfo(Context context, String userIds) {
        // userIds is inserted unencoded. The body is decoded only as BasicResponseJSON, so callers
        // get just status and message from any payload.
        String urlТemplate = ApiConfig.getInstance().getQueryBasicInfoUrl();
        String url = String.format(urlТemplate, userIds, AccountManager.getInstance().getAccessToken(context));

        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if(!response.isSuccess()) {
            return response;
        }

        response.setResponseJson(NetGsonHelper.fromJson(response.result, BasicResponseJSON.class));
        return response;
    }

    /**
     * OrgApplyingCheckApi calls this on its pool thread and casts responseJson to
     * OrgApplyingCheckResponseJson, so the type decoded here must stay that class.
     */
    public ApiResponse fetchApplyingCheck(Context context) {
        String urlТemplate = ApiConfig.getInstance().getOrgApplyingCheckUrl();
        String url = String.format(urlТemplate, AccountManager.getInstance().getAccessToken(context));

        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if(!response.isSuccess()) {
            return response;
        }

        response.setResponseJson(NetGsonHelper.fromJson(response.result, OrgApplyingCheckResponseJson.class));
        return response;
    }

    /**
     * 查询组织信息
     */
    public ApiResponse queryOrg(Context context, String orgCode) {
        String urlТemplate = ApiConfig.getInstance().getQueryOrgUrl();
        // orgCode is inserted unencoded, ahead of the token.
        String url = String.format(urlТemplate, orgCode, AccountManager.getInstance().getAccessToken(context));

        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if(!response.isSuccess()) {
            return response;
        }

        response.setResponseJson(NetGsonHelper.fromJson(response.result, QueryOrgResponseJson.class));
        return response;

    }


}
