/*
 * Performs blocking HTTP calls for QR-code features and turns each reply into a typed model. Each
 * method fills a URL template from ApiConfig with its arguments and the current access token via
 * String.format, sends it through the shared HttpClient, and on success parses response.result
 * with NetGsonHelper and attaches the model with setResponseJson, so callers read it from the same
 * ApiResponse. A failed response is returned untouched, with no model attached. fetchOrgQrUrl
 * differs: it returns a plain string rather than an ApiResponse. Each call blocks, so it must run
 * off the Android main thread, as QrCodeService arranges.
 */
package com.selnotro.atwork.api.sdk.qrcode;

import android.content.Context;

import com.ixnodor.agent.app.mobile.g2.JSONObjectInjector;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.GetDiscussionJoinQrcodeResponseJson;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.GetQrCodeJoinInfoResponse;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.PersonalQrcodeResponseJson;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.ResponseHandler;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码相关的网络同步请求
 */
public class QrCodeNetService extends ResponseHandler {
    /**
     * Set once in the private constructor; the URL templates are read from it on each call, not
     * cached.
     */
    private ApiConfig urlConfig = null;
    private static QrCodeNetService sInstance = null;
    private static final Object sLock = new Object();

    public static QrCodeNetService getInstance() {
        // Lazy singleton guarded by sLock, so two threads asking at once for the first time still
        // get one shared instance.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new QrCodeNetService();
            }
            return sInstance;
        }
    }


    private QrCodeNetService() {
        urlConfig = ApiConfig.getInstance();
    }

    /**
     * 用于加入群组等应用
     * @param domainId
     * @param pinCode
     * @return
     */
    public ApiResponse fetchJoinInfo(Context context, String domainId, String pinCode) {
        // The argument order must match the placeholders in the join-info template: domain, pin
        // code, then access token.
        String url = String.format(urlConfig.getQrcodeJoinInfoUrl(), domainId, pinCode, AccountManager.getInstance().getAccessToken(context));
        ApiResponse response =  HttpClient.getInstance().getHttp(url);
        if (!response.isSuccess()) {
            return response;
        }

        GetQrCodeJoinInfoResponse json = NetGsonHelper.fromJson(response.result, GetQrCodeJoinInfoResponse.class);
        response.setResponseJson(json);
        return response;
    }

    /**
     * 获取多人二维码的接口
     * @param context
     * @param domainId
     * @param responseType
     * @param discussionId
     * @return
     */
    public ApiResponse fetchDiscussionJoinQrcode(Context context, String domainId, String responseType, String discussionId) {
        // Four placeholders in order: domain, response type, discussion id, access token.
        String url = String.format(urlConfig.getDiscussionJoinQrcodeUrl(), domainId, responseType, discussionId, AccountManager.getInstance().getAccessToken(context));
        ApiResponse response =  HttpClient.getInstance().getHttp(url);
        if (!response.isSuccess()) {
            return response;
        }

        GetDiscussionJoinQrcodeResponseJson json = NetGsonHelper.fromJson(response.result, GetDiscussionJoinQrcodeResponseJson.class);
        response.setResponseJson(json);
        return response;
    }

    /**
     * 个人二维码接口
     *
     * @param context
     * @param domainId
     * @return
     */
    public ApiResponse fetchPersonalQrcode(Context context, String domainId) {
        String type = "image";
        // Here the token comes before the type, and type is fixed to "image", so the content that
        // comes back is what QrCodeService decodes as a Base64 bitmap.
        String url = String.format(ApiConfig.getInstance().getPersonalQrcodeUrl(), domainId, AccountManager.getInstance().getAccessToken(context), type);
        ApiResponse response =  HttpClient.getInstance().getHttp(url);
        if (!response.isSuccess()) {
            return response;
        }

        PersonalQrcodeResponseJson json = NetGsonHelper.fromJson(response.result, PersonalQrcodeResponseJson.class);
        response.setResponseJson(json);
        return response;
    }

    public ApiResponse submitQrAction(Context context, String requestJson) {
        String url = String.format(urlConfig.getQrcodeActionUrl(), AccountManager.getInstance().getAccessToken(context));
        // The body is posted as given; QrCodeService builds it by serializing a QrCodeRequest with
        // Gson.
        ApiResponse response = HttpClient.getInstance().postHttp(url, requestJson);
        if (!response.isSuccess()) {
            return response;
        }
        // Only the basic response fields are parsed, since this call only needs to report success
        // or failure.
        BasicResponseJSON json = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
        response.setResponseJson(json);
        return response;
    }

    public String fetchOrgQrUrl(Context context, String orgId) {
        String urlModel = ApiConfig.getInstance().getOrgQrcodeUrl();
        // The login user's mName is URL-encoded so spaces and non-ASCII characters survive as a
        // query value; the third slot gets "url" where the personal QR call passes "image".
        String url = String.format(urlModel, orgId, AccountManager.getInstance().getAccessToken(context), "url", URLEncoder.encode(AccountManager.getInstance().getLoginUser(context).mName));

        ApiResponse response = HttpClient.getInstance().getHttp(url);

        // Failure yields null, which callers can tell apart from the empty string returned when
        // parsing fails or the content key is absent.
        if (isFailed(response)) {
            return null;
        }

        String responseBody = ResponseBodyReader.readResult(response.result);

        String content = "";
        try {
            JSONObject resultJson = JSONObjectInjector.JSONObjectInjector(responseBody,
                    "com/selnotro/atwork/api/sdk/qrcode/QrcodeSyncNetService", "getOrgQrUrl");
            // optString returns an empty string when "content" is missing.
            content = resultJson.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return content;
    }
}
