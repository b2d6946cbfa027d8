/*
 * Fetches domain and organization settings with blocking HTTP GETs and hands back the raw
 * ApiResponse. Returns null instead when the request hit an HTTP error, reported an error, or
 * carried a non-zero status. OrganizationSettingsLoader calls fetchOrganizationSettings from a
 * background task and treats null as a signal to fall back to cached settings.
 */
package com.selnotro.atwork.api.sdk.service2;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;

public class OrganizationService {
    public static final String TAG = OrganizationService.class.getSimpleName();
    private static OrganizationService instance = new OrganizationService();


    public static OrganizationService getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new OrganizationService();
            }
            return instance;
        }
    }


    public ApiResponse fetchDomainSettings(Context context, String domain) {
        // The template is filled with the tenant id first and the domain second, so this argument
        // order must match the placeholders in getDomainSettingsUrl.
        ApiResponse response = HttpClient.getInstance().getHttp(String.format(ApiConfig.getInstance().getDomainSettingsUrl(), new Object[]{AppConfig.TENANT_ID, domain}));
        if (response.isHttpError() || response.isError() || response.status != 0) {
            return null;
        }
        return response;
    }

    public ApiResponse fetchOrganizationSettings(Context context, String orgCode, long version) {

        String deviceId = AccountManager.getInstance().getDeviceId(context);
        String endpoint = ApiConfig.getInstance().getOrgSettingsUrl();
        // Arguments go in the order organization code, device id, version, and the version is
        // boxed to Long for the format call.
        ApiResponse response = HttpClient.getInstance().getHttp(String.format(endpoint, new Object[]{orgCode, deviceId, Long.valueOf(version)}));
        if (response.isHttpError() || response.isError() || response.status != 0) {
            return null;
        }
        return response;
    }
}
