/*
 * Builds each request URL by filling an ApiConfig template with String.format, with the logged-in
 * user's id from AccountManager as the last argument. It sends the request through the shared
 * HttpClient and blocks until it returns. Only on success is the body parsed with NetGsonHelper
 * into a model that fits that call, and that model is attached to the same ApiResponse. A failed
 * response is returned as it came, so callers read the error from ApiResponse itself.
 */
package com.selnotro.atwork.api.sdk.Employee;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.Employee.query.EmployeeQuery;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeResponseJson;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryOrgAndEmpListResponse;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.response.ResponseHandler;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.Gson;

import java.util.List;

/**
 * Eagerly created singleton with a private constructor; it keeps no per-call state, and every
 * input arrives as a parameter.
 */
public class EmployeeApi extends ResponseHandler {

    private static final String TAG = EmployeeApi.class.getSimpleName();
    private static EmployeeApi instance = new EmployeeApi();

    private EmployeeApi() {

    }

    public static EmployeeApi getInstance() {
        return instance;
    }

    /**
     * GETs one employee; the template's placeholders take org code, employee id and user id in
     * that order, so the argument order must match it.
     */
    public ApiResponse queryEmployee(Context context, String orgCode, String employeeId) {
        String url = String.format(ApiConfig.getInstance().getQueryEmployeeUrl(), orgCode, employeeId, AccountManager.getInstance().getLoginUserId(context));

        ApiResponse result = HttpClient.getInstance().getHttp(url);
        if (result.isSuccess()) {
            QueryEmployeeResponseJson response = NetGsonHelper.fromJson(result.result, QueryEmployeeResponseJson.class);
            result.setResponseJson(response);
        }
        return result;
    }


    /**
     * GETs an organisation together with its employees, parsed as a list of org/employee pairs.
     */
    public ApiResponse queryOrgAndEmployees(Context context, String orgCode) {
        String currentUserId = AccountManager.getInstance().getLoginUserId(context);
        String url = String.format(ApiConfig.getInstance().getQueryOrgAndEmployeesUrl(), orgCode, currentUserId);
        ApiResponse result = HttpClient.getInstance().getHttp(url);
        if (result.isSuccess()) {
            QueryOrgAndEmpListResponse response = NetGsonHelper.fromJson(result.result, QueryOrgAndEmpListResponse.class);
            result.setResponseJson(response);
        }
        return result;
    }


    /**
     * POSTs the query serialized by a default Gson, so its fields go out under org_codes, query
     * and filter_senior and null fields are left out; the user id is the only URL argument.
     */
    public ApiResponse searchEmployees(Context context, EmployeeQuery employeeQuery) {
        String currentUserId = AccountManager.getInstance().getLoginUserId(context);
        String url = String.format(ApiConfig.getInstance().getSearchEmployeesUrl(), currentUserId);
        String jsonString = new Gson().toJson(employeeQuery);
        ApiResponse result = HttpClient.getInstance().postHttp(url, jsonString);
        if (result.isSuccess()) {
            QueryEmployeeListResponse response = NetGsonHelper.fromJson(result.result, QueryEmployeeListResponse.class);
            result.setResponseJson(response);
        }
        return result;
    }


    /**
     * POSTs the caller's JSON string unchanged; a success is parsed only into the base response,
     * with no employee payload read.
     */
    public ApiResponse submitEmployee(Context context, String orgCode, String employeeId, String json) {
        String currentUserId = AccountManager.getInstance().getLoginUserId(context);
        String url = String.format(ApiConfig.getInstance().getSubmitEmployeeUrl(), orgCode, employeeId, currentUserId);
        ApiResponse result = HttpClient.getInstance().postHttp(url, json);
        if (result.isSuccess()) {
            BasicResponseJSON response = NetGsonHelper.fromJson(result.result, BasicResponseJSON.class);
            result.setResponseJson(response);
        }
        return result;
    }

    public ApiResponse queryEmployeesByOrgs(Context context, List<String> orgCodes, String domainId) {

        // Puts a comma after every code: ["A","B"] becomes "A,B," and an empty list becomes an
        // empty string, while a null list throws NullPointerException in this loop.
        StringBuilder param = new StringBuilder();
        for(String orgCode : orgCodes) {
            param.append(orgCode).append(",");
        }

        String currentUserId = AccountManager.getInstance().getLoginUserId(context);
        // Placeholder order here is domain id, then the joined codes, then user id.
        String url = String.format(ApiConfig.getInstance().getQueryEmployeesByOrgsUrl(), domainId, param.toString(), currentUserId);
        ApiResponse httpResult = HttpClient.getInstance().getHttp(url);
        if(httpResult.isSuccess()) {
            QueryEmployeeListResponse response = NetGsonHelper.fromJson(httpResult.result, QueryEmployeeListResponse.class);
            httpResult.setResponseJson(response);
        }
        return httpResult;
    }
}
