package com.selnotro.atwork.api.sdk.net;

import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

/**
 * HttpClient for the wallet endpoints, whose URL templates carry no token: the login user's access
 * token is added as the access_token query parameter.
 */
public class NetworkClient {

    private static final NetworkClient sInstance = new NetworkClient();

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        return sInstance;
    }

    public ApiResponse get(String url) {
        return HttpClient.getInstance().getHttp(withToken(url));
    }

    public ApiResponse post(String url, String body) {
        return HttpClient.getInstance().postHttp(withToken(url), body);
    }

    private static String withToken(String url) {
        String token = AccountManager.getInstance().getAccessToken(BaseApplication.appContext);
        return url + (url.contains("?") ? "&" : "?") + "access_token=" + (token == null ? "" : token);
    }
}
