/*
 * Exposes user identity data to Cordova web pages. execute maps each action string to a handler:
 * token, ticket and user-info work goes to the Cordova thread pool, while access-token and
 * server-info replies are built inline. Token and ticket requests go through TicketTokenRequester
 * callbacks. Their results are wrapped in small Gson models that serialize only @Expose fields,
 * nulls included. Each handler answers through the passed CallbackContext, with failures
 * serialized as FailureResult JSON, except the overdue-token action, which only broadcasts
 * TOKEN_EXPIRE locally and records a note via FileSender.
 */
package com.selnotro.atwork.cordova.plugin;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.cordova.TicketTokenRequester;
import com.selnotro.atwork.cordova.plugin.model.FailureResult;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.utils.FileSender;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class UserAuthPlugin_Old extends CordovaPlugin {

    private static final String ACTION_GET_USER_INFO = "getUserInfo"; //获取用户信息
    private static final String ACTION_GET_USER_TOKEN = "getUserToken"; //获取用户token信息
    private static final String ACTION_GET_USER_TICKET = "getUserTicket"; //获取用户ticket信息

    private static final String ACTION_GET_SERVER_INFO = "getServerInfo"; //获取服务器信息

    private static final String ACTION_ON_ACCESS_TOKEN_OVERDUE = "onAccessTokenOverdue"; //通知主应用token过期

    private static final String ACTION_GET_ACCESS_TOKEN = "getAccessToken"; //获取shared token

    @Override
    public boolean execute(String action, String userID, CallbackContext callbackContext) throws JSONException {

        if (ACTION_GET_USER_INFO.equals(action)) {//返回用户信息
            cordova.getThreadPool().execute(LegacyUserAuthTask.create(this, callbackContext));

        } else if (ACTION_GET_USER_TOKEN.equals(action)) {
            cordova.getThreadPool().execute(UserAuthQueryTask.create(this, callbackContext));

        } else if (ACTION_GET_USER_TICKET.equals(action)) {
            cordova.getThreadPool().execute(UserAuthStartTask.create(this, callbackContext));

        } else if (ACTION_ON_ACCESS_TOKEN_OVERDUE.equals(action)) {//token过期

            // Any local receiver registered for "TOKEN_EXPIRE" reacts to this; no reply is sent to
            // the callback for this action.
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("TOKEN_EXPIRE"));

            FileSender.sendFile(AtworkApplication.appContext, "token error came from old cordova, then clear, action = onAccessTokenOverdue");

        } else {
            if (ACTION_GET_ACCESS_TOKEN.equals(action)) {//返回shared token
                // Read using the current Activity as context, unlike the other handlers, which use
                // the application context.
                AccessTokenResult result = new AccessTokenResult(AccountManager.getInstance().getAccessToken(cordova.getActivity()));
                // serializeNulls keeps the key in the output when no token is stored, so the page
                // always sees it, e.g. {"result":"OK","access_token":null}.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();

                callbackContext.sendPluginResult(new PluginResult(
                        PluginResult.Status.OK, gson.toJson(result)));
                callbackContext.success();
                return true;
            }

            if (ACTION_GET_SERVER_INFO.equals(action)) {//返回API域名
                ServerInfo serverInfo = new ServerInfo();
                // Comes from static config, so every call returns the same value for the life of
                // the process.
                serverInfo.apiUrl = AppConfig.API_URL;

                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();

                callbackContext.sendPluginResult(new PluginResult(
                        PluginResult.Status.OK, gson.toJson(serverInfo)));
                callbackContext.success();
                return true;
            }

            return false;
        }

        return true;
    }


    /**
     * These three package-visible methods just forward to the private loaders. userInfo completes
     * on the calling thread, while token and ticket replies arrive from the requester callbacks.
     */
    void userInfo(CallbackContext callbackContext) {
        loadUserInfo(callbackContext);
    }

    void userToken(CallbackContext callbackContext) {
        loadUserToken(callbackContext);
    }


    void userTicket(CallbackContext callbackContext) {
        loadUserTicket(callbackContext);
    }

    public class TokenResult {
        @Expose
        private String result = "OK";
        @Expose
        @SerializedName("user_token")
        public String token;

        public TokenResult(String token) {
            this.token = token;
        }
    }

    /**
     * Same shape as TokenResult, with the value under the key "user_ticket".
     */
    public class TicketResult {
        @Expose
        private String result = "OK";
        @Expose
        @SerializedName("user_ticket")
        public String ticket;

        public TicketResult(String ticket) {
            this.ticket = ticket;
        }
    }

    private void loadUserToken(CallbackContext callbackContext) {
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();


       new TicketTokenRequester(AtworkApplication.appContext).requestToken(new TicketTokenRequester.TokenCallback() {
            @Override
            public void onToken(String token) {
                TokenResult result = new TokenResult(token);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, gson.toJson(result));
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.success();
            }

            @Override
            public void onError(int variable, String msg) {
                // The code and message are joined with a colon, so code 401 with "expired"
                // produces the failure text "401:expired".
                FailureResult failureResult = FailureResult.failure(variable + ":" + msg);

                callbackContext.error(gson.toJson(failureResult));
            }
        });
    }

    private void loadUserInfo(CallbackContext callbackContext) {

        // The user is looked up by the logged-in user id and domain id together.
        User user = UserManager.getInstance().getUserById(AtworkApplication.appContext, AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext), AccountManager.getInstance().getLoginUserDomainId(AtworkApplication.appContext));
        // A plain Gson is used here, so every non-transient field of User is serialized, not only
        // @Expose ones.
        Gson gson = new Gson();

        try {
            // Copies the username into mLoginName before serializing, so both fields carry the
            // same value in the JSON.
            user.mLoginName = user.mUsername;
            callbackContext.sendPluginResult(new PluginResult(
                    PluginResult.Status.OK, gson.toJson(user)));
            callbackContext.success();
        } catch (Exception e) {
            LogUtil.e("error!", e.getMessage(), e);

            callbackContext.error(gson.toJson(FailureResult.failure(e.getLocalizedMessage())));
        }
    }

    private void loadUserTicket(CallbackContext callbackContext) {
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();

        new TicketTokenRequester(AtworkApplication.appContext).requestTicket(new TicketTokenRequester.TicketCallback() {
            @Override
            public void onTicket(String ticket) {
                // Exceptions while building or sending the ticket reply are only printed, and the
                // page then gets no reply from this path.
                try{
                    TicketResult result = new TicketResult(ticket);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, gson.toJson(result));
                    callbackContext.sendPluginResult(pluginResult);
                    callbackContext.success();
                }catch(Exception e){e.printStackTrace();}

            }

            @Override
            public void onError(int variable, String msg) {
                FailureResult failureResult = FailureResult.failure(variable + ":" + msg);

                callbackContext.error(gson.toJson(failureResult));
            }
        });
    }

    public class ServerInfo {
        /**
         * Has no constructor; execute sets apiUrl after creating the object.
         */
        @SerializedName("api_url")
        @Expose
        public String apiUrl;
    }

    public class AccessTokenResult {
        @Expose
        private String result = "OK";
        @Expose
        @SerializedName("access_token")
        public String accessToken;

        public AccessTokenResult(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
