/*
 * Maps four actions to four loaders, each queued on Cordova's thread pool through a task that
 * holds this plugin and the callback. loadUserInfo and loadUserSession read local account state
 * and answer straight away. loadUserToken and loadUserTicket ask TicketTokenRequester and answer
 * from its callback. Successes go through PluginResultUtils.sendSuccess, and failures are
 * FailureResult JSON strings passed to callbackContext.error.
 */
package com.selnotro.atwork.cordova.plugin;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.cordova.TicketTokenRequester;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.cordova.plugin.model.ApiCredentials;
import com.selnotro.atwork.cordova.plugin.model.FailureResult;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * The login user for a web app: who it is, a temporary token, a one-time ticket (optionally for
 * another domain) and the session (server, token, user, org). The work runs on Cordova's threads.
 */
public class UserAuthPlugin extends CordovaPlugin {

    private static final String ACTION_GET_USER_INFO = "getUserInfo";
    private static final String ACTION_GET_USER_TOKEN = "getUserToken";
    private static final String ACTION_GET_USER_TICKET = "getUserTicket";
    private static final String ACTION_GET_USER_SESSION = "getUserSession";

    /**
     * Only the ticket action passes args on; the other three ignore them.
     */
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_GET_USER_INFO.equals(action)) {
            cordova.getThreadPool().execute(UserAuthInfoTask.create(this, callbackContext));
        } else if (ACTION_GET_USER_TOKEN.equals(action)) {
            cordova.getThreadPool().execute(UserAuthTokenTask.create(this, callbackContext));
        } else if (ACTION_GET_USER_TICKET.equals(action)) {
            cordova.getThreadPool().execute(UserAuthTicketTask.create(this, args, callbackContext));
        } else if (ACTION_GET_USER_SESSION.equals(action)) {
            cordova.getThreadPool().execute(UserAuthSessionTask.create(this, callbackContext));
        } else {
            return false;
        }
        // Reached only for the four known actions; unknown ones returned false above.
        return true;
    }

    /**
     * Looks up the stored User for the login id and domain; when there is none, it answers an
     * error rather than sending a null user.
     */
    void loadUserInfo(CallbackContext callbackContext) {
        String userId = AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext);
        String domainId = AccountManager.getInstance().getLoginUserDomainId(AtworkApplication.appContext);
        User user = UserManager.getInstance().getUserById(AtworkApplication.appContext, userId, domainId);
        if (null == user) {
            callbackContext.error(new Gson().toJson(FailureResult.failure("no login user")));
            return;
        }
        // mLoginName is overwritten with the username on this object before it is serialised, so
        // both fields carry the same value.
        user.mLoginName = user.mUsername;
        PluginResultUtils.sendSuccess(user, callbackContext);
    }

    /**
     * callbackContext is final so that the anonymous callback can capture it; the answer is sent
     * only when the requester calls onToken or onError.
     */
    void loadUserToken(final CallbackContext callbackContext) {
        new TicketTokenRequester(AtworkApplication.appContext).requestToken(new TicketTokenRequester.TokenCallback() {
            @Override
            public void onToken(String token) {
                PluginResultUtils.sendSuccess(new TokenResult(token), callbackContext);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The message is "code:message", so 401 with "expired" becomes "401:expired"
                // inside the FailureResult JSON.
                callbackContext.error(new Gson().toJson(FailureResult.failure(errorCode + ":" + errorMsg)));
            }
        });
    }

    /**
     * argument: [{"domain": "..."}] asks a ticket for that domain; none: the user's own domain.
     */
    void loadUserTicket(String argument, final CallbackContext callbackContext) {
        ApiCredentials credentials = NetGsonHelper.fromCordovaJson(argument, ApiCredentials.class);
        // If args are missing, fail to parse or lack a domain, domainId is null, and it is passed
        // to the requester unchanged.
        String domainId = null == credentials ? null : credentials.domain;
        new TicketTokenRequester(AtworkApplication.appContext).requestTicketFor(domainId, new TicketTokenRequester.TicketCallback() {
            @Override
            public void onTicket(String ticket) {
                PluginResultUtils.sendSuccess(new TicketResult(ticket), callbackContext);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callbackContext.error(new Gson().toJson(FailureResult.failure(errorCode + ":" + errorMsg)));
            }
        });
    }

    /**
     * Every value is read fresh from AppConfig, AccountManager and OrgManager at each call;
     * nothing is cached between calls.
     */
    void loadUserSession(CallbackContext callbackContext) {
        SessionResult session = new SessionResult();
        session.apiUrl = AppConfig.API_URL;
        session.accessToken = AccountManager.getInstance().getAccessToken(AtworkApplication.appContext);
        session.userId = AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext);
        session.domainId = AccountManager.getInstance().getLoginUserDomainId(AtworkApplication.appContext);
        session.orgCode = OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
        PluginResultUtils.sendSuccess(session, callbackContext);
    }

    /**
     * Serialises as {"user_token": token}.
     */
    public static class TokenResult {
        @SerializedName("user_token")
        public String token;

        TokenResult(String token) {
            this.token = token;
        }
    }

    /**
     * Serialises as {"user_ticket": ticket}.
     */
    public static class TicketResult {
        @SerializedName("user_ticket")
        public String ticket;

        TicketResult(String ticket) {
            this.ticket = ticket;
        }
    }

    /**
     * Serialised with snake-case keys: api_url, access_token, user_id, domain_id and org_code.
     */
    public static class SessionResult {
        @SerializedName("api_url")
        public String apiUrl;
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("domain_id")
        public String domainId;
        @SerializedName("org_code")
        public String orgCode;
    }
}
