/*
 * Static helpers that build each wallet endpoint URL and send the call through the shared
 * NetworkClient. The URL comes from ApiConfig's template, with AppConfig.API_URL first and then
 * values read on every call. The account query and both red envelope POST and GET calls pass only
 * the login domain, with the envelope id before the domain for the last two. The code, password
 * and wallet operation calls pass the login user id and then the domain. POST calls send the
 * request object as the JSON body, while GET calls send no body.
 */
package com.selnotro.atwork.api.sdk.wallet;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.NetworkClient;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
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
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Static wrappers over the wallet endpoints. Each fills an ApiConfig wallet template with String.format and
 * sends the call. Only on success does it parse the body into the matching response class and
 * attach it to the returned ApiResponse. On failure, no parsed response is attached, so callers
 * check isSuccess before reading it.
 */
public class WalletApi {

    /**
     * 查询钱包账户信息
     */
    public static ApiResponse getWalletAccount(Context context) {
        String url = String.format(ApiConfig.getInstance().getWalletAccountUrl(), AppConfig.API_URL, AccountManager.getInstance().getLoginUserDomainId(context));

        ApiResponse response = NetworkClient.getInstance().get(url);

        // On failure response.result is left as received and no response JSON is set, so
        // getResponseJson-style readers get nothing parsed.
        if (response.isSuccess()) {
            QueryWalletAccountResponse queryWalletAccountResponse = NetGsonHelper.fromJson(response.result, QueryWalletAccountResponse.class);
            response.setResponseJson(queryWalletAccountResponse);
        }

        return response;
    }

    /**
     * 发送短信验证码
     */
    public static ApiResponse sendMobileSecureCode(Context context, PhoneRequest request) {
        // User and domain are looked up from AccountManager on every call, so the URL always uses
        // whoever is logged in at that moment.
        String user = AccountManager.getInstance().getLoginUserId(context);
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        // Argument order is base URL, user id, domain, so the template's placeholders must appear
        // in that order.
        String url = String.format(ApiConfig.getInstance().getSendMobileSecureCodeUrl(), AppConfig.API_URL, user, domain);

        // JsonUtil serializes the whole request object as the POST body. Only its fields reach the
        // server, and the phone number is not in the URL.
        ApiResponse response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            SendWalletMobileSecureCodeResponseJson sendWalletMobileSecureCodeResponseJson = NetGsonHelper.fromJson(response.result, SendWalletMobileSecureCodeResponseJson.class);
            response.setResponseJson(sendWalletMobileSecureCodeResponseJson);
        }

        return response;
    }

    /**
     * 验证短信验证码
     */
    public static ApiResponse verifyMobileSecureCode(Context context, PhoneCodeRequest request) {
        String user = AccountManager.getInstance().getLoginUserId(context);
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        String url = String.format(ApiConfig.getInstance().getVerifyMobileSecureCodeUrl(), AppConfig.API_URL, user, domain);

        ApiResponse response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            // Parsed into the verify-specific type, whose fields hold the server's verdict on the
            // code.
            VerifyWalletMobileSecureCodeResponseJson verifyWalletMobileSecureCodeResponseJson = NetGsonHelper.fromJson(response.result, VerifyWalletMobileSecureCodeResponseJson.class);
            response.setResponseJson(verifyWalletMobileSecureCodeResponseJson);
        }

        return response;
    }

    /**
     * Shares the user-then-domain URL shape of the code endpoints. The request carries password
     * and captcha data.
     */
    public static ApiResponse submitWalletOperation(Context context, PasswordCaptchaRequest request) {
        String user = AccountManager.getInstance().getLoginUserId(context);
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        String url = String.format(ApiConfig.getInstance().getWalletOperationUrl(), AppConfig.API_URL, user, domain);

        ApiResponse response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            // Success is parsed only as the base BasicResponseJSON, so no endpoint-specific result
            // fields are exposed to callers.
            BasicResponseJSON basicResponseJson = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
            response.setResponseJson(basicResponseJson);
        }

        return response;
    }

    /**
     * Same URL shape and body handling as submitWalletOperation, differing only in the template
     * and the request type.
     */
    public static ApiResponse setPasswordByCaptcha(Context context, CaptchaPasswordRequest request) {
        String user = AccountManager.getInstance().getLoginUserId(context);
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        String url = String.format(ApiConfig.getInstance().getCaptchaPasswordUrl(), AppConfig.API_URL, user, domain);

        ApiResponse response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            BasicResponseJSON basicResponseJson = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
            response.setResponseJson(basicResponseJson);
        }

        return response;
    }

    /**
     * 找回密码
     */
    public static ApiResponse resetPassword(Context context, ResetPasswordRequest request) {
        // Uses the same user-then-domain URL as the other password calls. The reset data travels
        // in ResetPasswordRequest as the POST body.
        String user = AccountManager.getInstance().getLoginUserId(context);
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        String url = String.format(ApiConfig.getInstance().getResetPasswordUrl(), AppConfig.API_URL, user, domain);

        ApiResponse response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            BasicResponseJSON basicResponseJson = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
            response.setResponseJson(basicResponseJson);
        }

        return response;
    }

    /**
     * 发红包
     */
    public static ApiResponse sendRedEnvelope(Context context, SendRedEnvelopeRequest request) {
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        // Only base URL and domain go into the URL, so the template must take exactly two
        // placeholders. Envelope details such as amount travel in the request body.
        String url = String.format(ApiConfig.getInstance().getSendRedEnvelopeUrl(), AppConfig.API_URL, domain);

        ApiResponse response = NetworkClient.getInstance().post(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            BasicResponseJSON basicResponseJson = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
            response.setResponseJson(basicResponseJson);
        }

        return response;
    }

    /**
     * 抢红包
     */
    public static ApiResponse grabRedEnvelope(Context context, String envelopeId) {
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        // envelopeId is placed before domain and inserted verbatim by String.format, with no URL
        // encoding.
        String url = String.format(ApiConfig.getInstance().getGrabRedEnvelopeUrl(), AppConfig.API_URL, envelopeId, domain);

        // A GET with no body, so the URL alone identifies the envelope and domain.
        ApiResponse response = NetworkClient.getInstance().get(url);

        if (response.isSuccess()) {
            GrabRedEnvelopeResponseJson grabRedEnvelopeResponseJson = NetGsonHelper.fromJson(response.result, GrabRedEnvelopeResponseJson.class);
            response.setResponseJson(grabRedEnvelopeResponseJson);
        }

        return response;
    }

    /**
     * 查看领取列表
     */
    public static ApiResponse queryRedEnvelopeGainDetail(Context context, EnvelopeIdRequest request) {
        String domain = AccountManager.getInstance().getLoginUserDomainId(context);
        // The envelope id is read from the request object's field into the URL. The request object
        // itself is never serialized, since this is a GET.
        String url = String.format(ApiConfig.getInstance().getRedEnvelopeGainDetailUrl(), AppConfig.API_URL, request.envelopeId, domain);

        ApiResponse response = NetworkClient.getInstance().get(url);

        if (response.isSuccess()) {
            // Parsed into the detail type that lists who received parts of the envelope.
            QueryRedEnvelopeGainDetailResponseJson queryRedEnvelopeGainDetailResponseJson = NetGsonHelper.fromJson(response.result, QueryRedEnvelopeGainDetailResponseJson.class);
            response.setResponseJson(queryRedEnvelopeGainDetailResponseJson);
        }

        return response;
    }
}
