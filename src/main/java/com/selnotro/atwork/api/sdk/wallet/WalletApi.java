package com.selnotro.atwork.api.sdk.wallet;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiUrls;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.NetworkClient;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.util.ResponseJsonParser;
import com.selnotro.atwork.api.sdk.wallet.request.CaptchaPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.request.EnvelopeIdRequest;
import com.selnotro.atwork.api.sdk.wallet.request.PasswordCaptchaRequest;
import com.selnotro.atwork.api.sdk.wallet.request.PhoneCodeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.PhoneRequest;
import com.selnotro.atwork.api.sdk.wallet.request.ResetPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.request.SendRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GrabRedEnvelopeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryWalletAccountResponse;
import com.selnotro.atwork.api.sdk.wallet.responseJson.SendWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Static wrappers over the wallet endpoints. Each fills an ApiUrls template with String.format and
 * sends the call. Only on success does it parse the body into the matching response class and
 * attach it to the returned HttpResult. On failure, no parsed response is attached, so callers
 * check isSuccess before reading it.
 */
public class WalletApi {

    /**
     * 查询钱包账户信息
     */
    public static HttpResult getWalletAccount(Context context) {
        // This template takes the API base URL, then the login user's domain. The argument order
        // must match the template's placeholders.
        String url = String.format(ApiUrls.getInstance().getWalletAccountUrl(), AppConfig.API_URL, LoginUserInfo.getInstance().getLoginUserDomain(context));

        HttpResult response = NetworkClient.getInstance().get(url);

        if (response.isSuccess()) {
            QueryWalletAccountResponse queryWalletAccountResponse = ResponseJsonParser.parse(response.result, QueryWalletAccountResponse.class);
            response.setResultResponse(queryWalletAccountResponse);
        }

        return response;
    }

    /**
     * 发送短信验证码
     */
    public static HttpResult sendMobileSecureCode(Context context, PhoneRequest request) {
        String user = LoginUserInfo.getInstance().getLoginUserId(context);
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        // The arguments go base URL, user id, domain. The other per-user endpoints below use the
        // same order.
        String url = String.format(ApiUrls.getInstance().getSendMobileSecureCodeUrl(), AppConfig.API_URL, user, domain);

        // The request object is serialized to JSON as the POST body.
        HttpResult response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            SendWalletMobileSecureCodeResponseJson sendWalletMobileSecureCodeResponseJson = ResponseJsonParser.parse(response.result, SendWalletMobileSecureCodeResponseJson.class);
            response.setResultResponse(sendWalletMobileSecureCodeResponseJson);
        }

        return response;
    }

    /**
     * 验证短信验证码
     */
    public static HttpResult verifyMobileSecureCode(Context context, PhoneCodeRequest request) {
        String user = LoginUserInfo.getInstance().getLoginUserId(context);
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        String url = String.format(ApiUrls.getInstance().getVerifyMobileSecureCodeUrl(), AppConfig.API_URL, user, domain);

        HttpResult response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            VerifyWalletMobileSecureCodeResponseJson verifyWalletMobileSecureCodeResponseJson = ResponseJsonParser.parse(response.result, VerifyWalletMobileSecureCodeResponseJson.class);
            response.setResultResponse(verifyWalletMobileSecureCodeResponseJson);
        }

        return response;
    }

    /**
     * Posts a PasswordCaptchaRequest. Only the generic BasicResponseJSON fields are parsed from
     * the reply.
     */
    public static HttpResult submitWalletOperation(Context context, PasswordCaptchaRequest request) {
        String user = LoginUserInfo.getInstance().getLoginUserId(context);
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        String url = String.format(ApiUrls.getInstance().getWalletOperationUrl(), AppConfig.API_URL, user, domain);

        HttpResult response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            BasicResponseJSON basicResponseJson = ResponseJsonParser.parse(response.result, BasicResponseJSON.class);
            response.setResultResponse(basicResponseJson);
        }

        return response;
    }

    /**
     * Same flow as submitWalletOperation, but with a CaptchaPasswordRequest sent to the
     * captcha-password endpoint.
     */
    public static HttpResult submitWalletOperationB(Context context, CaptchaPasswordRequest request) {
        String user = LoginUserInfo.getInstance().getLoginUserId(context);
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        String url = String.format(ApiUrls.getInstance().getCaptchaPasswordUrl(), AppConfig.API_URL, user, domain);

        HttpResult response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            BasicResponseJSON basicResponseJson = ResponseJsonParser.parse(response.result, BasicResponseJSON.class);
            response.setResultResponse(basicResponseJson);
        }

        return response;
    }

    /**
     * 找回密码
     */
    public static HttpResult submitWalletOperationE(Context context, ResetPasswordRequest request) {
        String user = LoginUserInfo.getInstance().getLoginUserId(context);
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        String url = String.format(ApiUrls.getInstance().getResetPasswordUrl(), AppConfig.API_URL, user, domain);

        HttpResult response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            BasicResponseJSON basicResponseJson = ResponseJsonParser.parse(response.result, BasicResponseJSON.class);
            response.setResultResponse(basicResponseJson);
        }

        return response;
    }

    /**
     * 发红包
     */
    public static HttpResult submitWalletOperationC(Context context, SendRedEnvelopeRequest request) {
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        // Unlike the per-user endpoints, this URL carries only the base URL and the domain. The
        // user id is not placed in it.
        String url = String.format(ApiUrls.getInstance().getSendRedEnvelopeUrl(), AppConfig.API_URL, domain);

        HttpResult response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            BasicResponseJSON basicResponseJson = ResponseJsonParser.parse(response.result, BasicResponseJSON.class);
            response.setResultResponse(basicResponseJson);
        }

        return response;
    }

    /**
     * 抢红包
     */
    public static HttpResult grabRedEnvelope(Context context, String envelopeId) {
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        // envelopeId goes before the domain in the template. This call is a GET with no body.
        String url = String.format(ApiUrls.getInstance().getGrabRedEnvelopeUrl(), AppConfig.API_URL, envelopeId, domain);

        HttpResult response = NetworkClient.getInstance().get(url);

        if (response.isSuccess()) {
            GrabRedEnvelopeResponseJson grabRedEnvelopeResponseJson = ResponseJsonParser.parse(response.result, GrabRedEnvelopeResponseJson.class);
            response.setResultResponse(grabRedEnvelopeResponseJson);
        }

        return response;
    }

    /**
     * 查看领取列表
     */
    public static HttpResult queryRedEnvelopeGainDetail(Context context, EnvelopeIdRequest request) {
        String domain = LoginUserInfo.getInstance().getLoginUserDomain(context);
        // Only request.envelopeId is used, placed in the URL. The request object itself is not
        // sent, since this is a GET.
        String url = String.format(ApiUrls.getInstance().getRedEnvelopeGainDetailUrl(), AppConfig.API_URL, request.envelopeId, domain);

        HttpResult response = NetworkClient.getInstance().get(url);

        if (response.isSuccess()) {
            QueryRedEnvelopeGainDetailResponseJson queryRedEnvelopeGainDetailResponseJson = ResponseJsonParser.parse(response.result, QueryRedEnvelopeGainDetailResponseJson.class);
            response.setResultResponse(queryRedEnvelopeGainDetailResponseJson);
        }

        return response;
    }
}
