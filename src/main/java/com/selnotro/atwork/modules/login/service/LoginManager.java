package com.selnotro.atwork.modules.login.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.agreement.AgreementApi;
import com.selnotro.atwork.api.sdk.agreement.responseJson.AgreementStatusResponse;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrganizationListResponse;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.service2.OrganizationService;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.login.listener.LoginCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The password login: asks the server for a token with the user's credentials, then loads the
 * user, registers this device's login endpoint, and stores the domain settings and the user's
 * organizations, so that the screens opened next (change password, gesture setup, main) find
 * what they read. The network work runs off the main thread; the callback runs on it.
 */
public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * The client type and grant type of the token request.
     */
    public static final String CLIENT_TYPE = "android";
    public static final String GRANT_TYPE = "password";

    /**
     * The screen that asks the user to accept the domain's agreement answers this action
     * (LoginSignAgreementActivity).
     */
    public static final String ACTION_SIGN_AGREEMENT = "com.selnotro.atwork.action.SIGN_AGREEMENT";

    private final Context mContext;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public LoginManager(Context context) {
        this.mContext = context;
    }

    /**
     * @param secureCode the captcha typed by the user, empty while none is asked for
     * @param version    the app version logging in
     */
    public void login(final String username, final String password, final String secureCode, final String version, final LoginCallback callback) {
        LogUtil.d(TAG, "login " + username + " with app version " + version + (TextUtils.isEmpty(secureCode) ? "" : " and a captcha"));
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                doLogin(username, password, secureCode, callback);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    private void doLogin(String username, String password, String secureCode, LoginCallback callback) {
        ApiResponse tokenResponse = AuthApi.loginByClient(username, password, CLIENT_TYPE, GRANT_TYPE, secureCode);
        if (!tokenResponse.hasValidResponse()) {
            postFail(tokenResponse, callback);
            return;
        }
        LoginToken token = ((LoginTokenResponseJSON) tokenResponse.responseJson).token;
        AccountManager.getInstance().saveLoginToken(mContext, token);

        ApiResponse userResponse = UserService.getInstance().queryCurrentUser(mContext);
        if (!userResponse.hasValidResponse() || null == ((QueryUserResponseJson) userResponse.responseJson).user) {
            AccountManager.getInstance().clear(mContext);
            postFail(userResponse, callback);
            return;
        }
        User user = ((QueryUserResponseJson) userResponse.responseJson).user;
        AccountManager.getInstance().saveLoginUser(mContext, user.mUserId, user.mDomainId, username.toLowerCase(), user.mUsername, user.mName, user.mAvatar);
        AccountManager.getInstance().savePassword(mContext, password);

        ApiResponse endpointResponse = AuthApi.loginEndpoint(mContext, new LoginEndpointPostJson());
        if (!endpointResponse.hasValidResponse() || !((LoginEndpointResponseJSON) endpointResponse.responseJson).isValid()) {
            AccountManager.getInstance().clear(mContext);
            postFail(endpointResponse, callback);
            return;
        }
        ((LoginEndpointResponseJSON) endpointResponse.responseJson).persist(mContext);

        boolean agreementEnabled = false;
        ApiResponse domainResponse = OrganizationService.getInstance().fetchDomainSettings(mContext, user.mDomainId);
        if (null != domainResponse) {
            DomainSettings domainSettings = JsonUtil.fromJson(ResponseBodyReader.readResult(domainResponse.result), DomainSettings.class);
            if (null != domainSettings) {
                DomainSettingsManager.getInstance().saveDomainSettings(mContext, domainSettings);
                agreementEnabled = null != domainSettings.userSettings && domainSettings.userSettings.userAgreementEnabled;
            }
        }

        // The user's orgs and the user's relation to each; the current org stays when the user
        // is still in it, else it is the first org in their natural order.
        String orgCode = OrgManager.getInstance().getCurrentOrgCode(mContext);
        ApiResponse orgResponse = OrganizationApi.getInstance().fetchOrganizationList(mContext);
        if (orgResponse.hasValidResponse() && null != ((OrganizationListResponse) orgResponse.responseJson).organizations) {
            List<Organization> organizations = new ArrayList<>(((OrganizationListResponse) orgResponse.responseJson).organizations);
            OrganizationCache.getInstance().saveOrganizations(organizations);
            OrganizationCache.getInstance().saveOrgRelationshipsOfType(user.mUserId, 0, OrgRelationship.buildRelationships(user.mUserId, 0, organizations));
            if (!containsOrg(organizations, orgCode)) {
                Collections.sort(organizations);
                orgCode = organizations.isEmpty() ? "" : organizations.get(0).mOrgCode;
            }
        }

        // The org the main screen opens with; its settings load when the main screen starts
        // after the login.
        OrgManager.getInstance().setCurrentOrg(mContext, orgCode);

        final boolean needSignAgreement = agreementEnabled && !isAgreementConfirmed();
        final boolean needResetToken = token.initialPassword;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                callback.onLoginResult(CLIENT_TYPE, needResetToken);
                // The agreement opens over whatever screen the login continues to; it is
                // accepted there or the user logs out.
                if (needSignAgreement) {
                    openAgreement();
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    private void openAgreement() {
        Intent intent = new Intent(ACTION_SIGN_AGREEMENT);
        intent.setPackage(mContext.getPackageName());
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (null != intent.resolveActivity(mContext.getPackageManager())) {
            mContext.startActivity(intent);
        }
    }

    private boolean isAgreementConfirmed() {
        ApiResponse response = AgreementApi.getAgreementStatus(mContext);
        if (response.hasValidResponse()) {
            AgreementStatusResponse status = (AgreementStatusResponse) response.responseJson;
            boolean confirmed = null != status.result && status.result.agreementConfirmed;
            OrgManager.getInstance().setAgreementAccepted(mContext, confirmed);
            return confirmed;
        }
        // Unknown: the agreement is asked for again.
        return false;
    }

    private static boolean containsOrg(List<Organization> organizations, String orgCode) {
        if (TextUtils.isEmpty(orgCode)) {
            return false;
        }
        for (Organization organization : organizations) {
            if (orgCode.equals(organization.mOrgCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The failure as ResultDispatcher reports it: a connection error with its status, an HTTP
     * error with its code, a server answer with its status and message.
     */
    private void postFail(final ApiResponse response, final LoginCallback callback) {
        final int code;
        final String message;
        if (response.isError()) {
            code = response.status;
            message = response.error;
        } else if (response.isHttpError()) {
            code = response.statusCode;
            message = null;
        } else if (null != response.responseJson) {
            code = response.responseJson.status;
            message = response.responseJson.message;
        } else {
            code = -3;
            message = null;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                callback.onFail(code, message);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }
}
