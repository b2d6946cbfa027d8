/*
 * Builds and sends the authentication and sync requests and turns each reply into a typed response
 * object. Each method builds its URL from ApiConfig, filling in the logged-in user's ids from
 * AccountManager where the template needs them. It then serializes any body with Gson and sends it
 * through the shared HttpClient, waiting for the reply. Only on success does it parse
 * apiResponse.result with NetGsonHelper and attach the result with setResponseJson. Otherwise the
 * ApiResponse is returned without calling setResponseJson.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.auth.model.AuthPostJson;
import com.selnotro.atwork.api.sdk.auth.model.AuthResponseJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenJSON;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionListResponseJson;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.Gson;

public class AuthApi {

    /**
     * 通过 clientId 获取 access token
     */
    public static ApiResponse loginByClient(String clientId, String secret, String clientType, String grantType) {
        // Delegates with a null captcha, which the five-argument overload treats the same as an
        // empty one.
        return loginByClient(clientId, secret, clientType, grantType, null);
    }

    /**
     * With the captcha the user typed (empty or null: none).
     */
    public static ApiResponse loginByClient(String clientId, String secret, String clientType, String grantType, String captcha) {
        LoginTokenJSON loginTokenJSON = new LoginTokenJSON();
        loginTokenJSON.clientId = clientId;
        loginTokenJSON.secret = secret;
        loginTokenJSON.grantType = grantType;
        loginTokenJSON.clientType = clientType;
        // Empty captchas become null, so Gson, which skips null fields by default, leaves the
        // captcha key out of the body instead of sending an empty string.
        loginTokenJSON.captcha = TextUtils.isEmpty(captcha) ? null : captcha;

        String data = new Gson().toJson(loginTokenJSON);
        String url = ApiConfig.getInstance().getTokenUrl();
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, data);
        if(apiResponse.isSuccess()) {
            // Only a successful reply is parsed, and callers read the token response from
            // apiResponse.responseJson.
            LoginTokenResponseJSON tokenRes = NetGsonHelper.fromJson(apiResponse.result, LoginTokenResponseJSON.class);
            apiResponse.setResponseJson(tokenRes);
        }

        return apiResponse;
    }

    /**
     * 校验用户认证信息
     */
    public static ApiResponse authenticate(Context context, String uuid) {
        AuthPostJson postJson = new AuthPostJson();
        // The uuid argument travels in the body's secret field.
        postJson.secret = uuid;
        String data = new Gson().toJson(postJson);
        // The authenticate URL template is filled with the logged-in user's id.
        String url = String.format(ApiConfig.getInstance().getAuthenticateUrl(), AccountManager.getInstance().getLoginUserId(context));
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, data);
        if(apiResponse.isSuccess()) {
            AuthResponseJson responseJson = NetGsonHelper.fromJson(apiResponse.result, AuthResponseJson.class);
            apiResponse.setResponseJson(responseJson);
        }

        return apiResponse;
    }

    /**
     * 登录
     */
    public static ApiResponse loginEndpoint(Context context, LoginEndpointPostJson postJson) {
        // Same user-id fill as authenticate; postJson is serialized as given, with no fields
        // changed here.
        String url = String.format(ApiConfig.getInstance().getLoginEndpointUrl(), AccountManager.getInstance().getLoginUserId(context));
        String data = new Gson().toJson(postJson);
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, data);
        if(apiResponse.isSuccess()) {
            LoginEndpointResponseJSON responseJSON = NetGsonHelper.fromJson(apiResponse.result, LoginEndpointResponseJSON.class);
            apiResponse.setResponseJson(responseJSON);
        }

        return apiResponse;
    }

    /**
     * 同步群聊列表
     */
    public static ApiResponse fetchDiscussions(Context context) {
        String url = ApiConfig.getInstance().getDiscussionListUrl();
        AccountManager accountManager = AccountManager.getInstance();
        String userId = accountManager.getLoginUserId(context);
        // The template expects the domain id first and the user id second. Swapping the arguments
        // builds a different path.
        url = String.format(url, accountManager.getLoginUserDomainId(context), userId);
        // Discussion sync is a GET with no body.
        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);
        if(apiResponse.isSuccess()) {
            DiscussionListResponseJson responseJSON = NetGsonHelper.fromJson(apiResponse.result, DiscussionListResponseJson.class);
            apiResponse.setResponseJson(responseJSON);
        }

        return apiResponse;
    }

    /**
     * 同步联系人列表
     */
    public static ApiResponse fetchContacts(Context context) {
        String url = ApiConfig.getInstance().getContactSyncUrl();
        AccountManager accountManager = AccountManager.getInstance();
        String userId = accountManager.getLoginUserId(context);
        // Uses the same domain-then-user argument order as the discussion list URL.
        url = String.format(url, accountManager.getLoginUserDomainId(context), userId);
        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);
        if(apiResponse.isSuccess()) {
            // Parsed as ContactSyncResponse, which AuthTasks.fetchContacts hands unchanged to its
            // callback.
            ContactSyncResponse responseJSON = NetGsonHelper.fromJson(apiResponse.result, ContactSyncResponse.class);
            apiResponse.setResponseJson(responseJSON);
        }

        return apiResponse;
    }
}
