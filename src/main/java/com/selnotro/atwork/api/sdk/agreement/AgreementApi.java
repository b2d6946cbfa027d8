/*
 * Builds agreement endpoint URLs for the current employee and makes the confirm and status
 * requests. When a request succeeds, the methods attach a parsed JSON body to the returned
 * ApiResponse. Each method reads the employee id from AccountManager and fills it into a format
 * template taken from ApiConfig. AgreementSubmitter calls confirmAgreement from a background task
 * and hands the result to a callback.
 */
package com.selnotro.atwork.api.sdk.agreement;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.agreement.responseJson.AgreementStatusResponse;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

public class AgreementApi {

    /**
     * Only builds a URL and makes no request. The template takes two arguments,
     * AppConfig.AGREEMENT_URL_ARG first and the employee id second, so their order must match the
     * template's placeholders.
     */
    public static String getAgreementUrl(Context context) {
        String employeeId = AccountManager.getInstance().getEmployeeId(context);
        String url = String.format(ApiConfig.getInstance().getAgreementUrl(), AppConfig.AGREEMENT_URL_ARG, employeeId);

        return url;
    }

    public static ApiResponse confirmAgreement(Context context) {
        String tenantId = AppConfig.TENANT_ID;
        String employeeId = AccountManager.getInstance().getEmployeeId(context);
        // This template takes the tenant id first and the employee id second.
        String url = String.format(ApiConfig.getInstance().getConfirmAgreementUrl(), tenantId, employeeId);
        // Posts with a null body, so the tenant and employee ids travel only in the URL.
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, null);

        // On failure the response is returned without a parsed body, so callers must check success
        // before reading the response JSON.
        if (apiResponse.isSuccess()) {

            BasicResponseJSON basicResponseJSON = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResponseJson(basicResponseJSON);
        }

        return apiResponse;
    }


    public static ApiResponse getAgreementStatus(Context context) {
        String configUrl = ApiConfig.getInstance().getAgreementStatusUrl();
        String employeeId = AccountManager.getInstance().getEmployeeId(context);
        // Unlike the other two templates, this one takes only the employee id.
        String url = String.format(configUrl, employeeId);

        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);
        if (apiResponse.isSuccess()) {
            AgreementStatusResponse response = NetGsonHelper.fromJson(apiResponse.result, AgreementStatusResponse.class);
            apiResponse.setResponseJson(response);
        }


        return apiResponse;
    }
}
