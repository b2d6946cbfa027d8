/*
 * Fetches a temporary token and a ticket from the API for the signed-in account, each in its own
 * AsyncTask run on the shared thread-pool executor. Both calls put the account's current access
 * token into the URL query, POST a JSON body in the background and hand the result to the callback
 * on the main thread through onPostExecute. A failed token request is passed to ResultDispatcher
 * with the callback, while a failed ticket request calls onTicket with an empty string. The
 * ticket's domain id comes from the argument, then BaseApplication.cachedDomainId, then the login
 * user's domain id.
 */
package com.selnotro.atwork.api.sdk.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.cordova.requestJson.TicketRequest;
import com.selnotro.atwork.api.sdk.cordova.responseJson.UserTicketResponseJSON;
import com.selnotro.atwork.api.sdk.cordova.responseJson.UserTokenResponseJSON;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.Gson;

/**
 * 获取ticket
 */

public class TicketTokenRequester {

    /**
     * Format string whose single %s is filled with the access token when a request is made.
     */
    private static String tokenUrl = AppConfig.API_URL + "token/temporary?access_token=%s";

    private String ticketUrl = AppConfig.API_URL + "tickets?access_token=%s";

    private Context context;

    public TicketTokenRequester(Context context) {
        this.context = context;
    }

    @SuppressLint("StaticFieldLeak")
    public void requestToken(final TokenCallback callback) {
        // The access token is read when this method is called, and the URL is built before the
        // task starts, so the background thread only sees this final string.
        final String url = String.format(tokenUrl, AccountManager.getInstance().getAccessToken(context));

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... v) {
                // request opens its own start/end pair inside this one, so the network call sits
                // within two nested pairs.
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = request(v);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            protected ApiResponse request(Void... v) {
                MobileDispatcher.IxnodorThreadStart();
                // The token endpoint gets an empty JSON object as its body.
                ApiResponse response = HttpClient.getInstance().postHttp(url, "{}");
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResponse(response);
            }

            protected void handleResponse(ApiResponse response) {
                // A token counts only if the HTTP call succeeded and the body parses with status
                // 0. A null parse or any other status, for example 1, clears the flag so the
                // response goes to dispatchResult instead of onToken.
                boolean respValid = response.isSuccess();

                if (respValid) {
                    UserTokenResponseJSON tokenResponseJSON = NetGsonHelper.fromJson(response.result, UserTokenResponseJSON.class);

                    if (tokenResponseJSON == null || tokenResponseJSON.status != 0) {
                        respValid = false;
                    } else {
                        callback.onToken(tokenResponseJSON.getToken());
                    }
                }

                if (!respValid) {
                    // dispatchResult receives the raw response, so the callback's BaseApiCallback
                    // side handles both HTTP failures and bad statuses.
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void requestTicket(final TicketCallback callback) {
        // Passing null leaves the domain choice to the fallback chain in requestTicketFor.
        requestTicketFor(null, callback);
    }

    @SuppressLint("StaticFieldLeak")
    public void requestTicketFor(@Nullable String domainId, final TicketCallback callback) {
        final String url = String.format(ticketUrl, AccountManager.getInstance().getAccessToken(context));

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... v) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = request(v);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            protected ApiResponse request(Void... v) {
                MobileDispatcher.IxnodorThreadStart();
                TicketRequest requestJSON = new TicketRequest();

                // An empty string counts as missing: with domainId "" the cached domain id is used
                // if set, otherwise the login user's domain id.
                if (!StringUtils.isEmpty(domainId)) {
                    requestJSON.domainId = domainId;

                } else {
                    if (!StringUtils.isEmpty(BaseApplication.cachedDomainId)) {

                        requestJSON.domainId = BaseApplication.cachedDomainId;
                    } else {

                        requestJSON.domainId = AccountManager.getInstance().getLoginUserDomainId(context);
                    }
                }

                String requestBody = new Gson().toJson(requestJSON);
                // The body is parsed here on the background thread, so handleResponse can read
                // responseJson without parsing on the main thread.
                ApiResponse response = HttpClient.getInstance().postWithTimeout(url, requestBody, 5_000);
                if (response.isSuccess()) {
                    response.setResponseJson(NetGsonHelper.fromJson(response.result, UserTicketResponseJSON.class));
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResponse(response);
            }

            protected void handleResponse(ApiResponse response) {
                // handleResponse relies on hasValidResponse before casting responseJson to
                // UserTicketResponseJSON.
                boolean respValid = response.hasValidResponse();

                if (respValid) {
                    UserTicketResponseJSON ticketResponseJSON = (UserTicketResponseJSON) response.responseJson;
                    final String responseString = ticketResponseJSON.getTicket();

                    if (!StringUtils.isEmpty(responseString)) {

                        callback.onTicket(ticketResponseJSON.getTicket());
                        return;
                    }

                }

                // Reached for an invalid response and for an empty ticket alike, so callers must
                // check for "" because no error callback is made.
                callback.onTicket("");

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The token result comes through onToken. Failures go through the BaseApiCallback methods
     * reached via ResultDispatcher.
     */
    public interface TokenCallback extends BaseApiCallback {

        void onToken(String token);
    }

    /**
     * The ticket result comes through onTicket. A failure is reported as an empty string.
     */
    public interface TicketCallback extends BaseApiCallback {

        void onTicket(String ticket);
    }
}
