/*
 * Fetches a light notice for the logged-in user from a given base URL and hands the parsed result
 * back through a callback. fetchLightNotice runs an AsyncTask on the shared thread pool. Its
 * background step builds the URL from the login user, the current org and the token, issues a GET,
 * and parses a successful body into LightNoticeJson. onPostExecute then passes either that object
 * or the failure to the callback on the main thread. getInstance hands out a single instance that
 * is created eagerly.
 */
package com.selnotro.atwork.api.sdk.colleague;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

public class LightNoticeLoader {

    private static LightNoticeLoader instance = new LightNoticeLoader();

    //url请求参数格式化模板
    private static final String urlFormat = "%s?tenantId=" + AppConfig.TENANT_ID
            + "&username=%s&ticket=%s";

    public static LightNoticeLoader getInstance() {
        return instance;
    }

    /**
     * Receives the parsed notice on success; every other outcome goes through ResultDispatcher,
     * using the BaseApiCallback side of this interface.
     */
    public interface LightNoticeCallback extends BaseApiCallback {
        void onLightNotice(LightNoticeJson lightNoticeJson);
    }

    public void fetchLightNotice(final Context context, final String baseUrl, final String token, final
    LightNoticeCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = requestNotice(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask",  "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                deliverResult(apiResponse);
            }


            protected ApiResponse requestNotice(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                String url = null;

                //当前用户
                LoginUser loginUser = AccountManager.getInstance().getLoginUser(context);

                //组装URL
                try {
                    // A base URL equal to AppConfig.workplusWebUrl, ignoring case, selects the
                    // notify path; an empty configured value never matches.
                    boolean isFromWorkPlusWeb = false;
                    if (!TextUtils.isEmpty(AppConfig.workplusWebUrl)
                            && AppConfig.workplusWebUrl.equalsIgnoreCase(baseUrl)) {
                        isFromWorkPlusWeb = true;
                    }
                    if (isFromWorkPlusWeb) {
                        url = String.format("%snotify/?ticket=%s&domainId=%s&orgId=%s&username=%s&userId=%s", baseUrl, token, loginUser.mDomainId, OrgManager.getInstance().getCurrentOrgCode(context), loginUser
                                .mUsername, loginUser.mUserId);
                    } else {
                        StringBuffer sb = new StringBuffer(baseUrl);
                        if (baseUrl.contains("?")) {
                            sb.append("&");
                        } else {
                            sb.append("?");
                        }
                        // baseUrl and tenantId are passed as a format argument, so any '%' in
                        // them is kept as it is.
                        url = String.format("%s&username=%s&ticket=%s&userId=%s&domainId=%s&orgId=%s", sb.append("tenantId=")
                                .append(AppConfig.TENANT_ID).toString(), loginUser.mUsername, token, loginUser.mUserId, loginUser.mDomainId,
                                OrgManager.getInstance().getCurrentOrgCode(context));
                    }
                } catch (Exception e) {
                    // Any exception here, such as a missing login user, is only printed, and url
                    // keeps its null value for the request below.
                    e.printStackTrace();
                }

                ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);

                // Parsing happens only on success; deliverResult then uses hasValidResponse to
                // decide whether responseJson can be cast to LightNoticeJson.
                if (apiResponse.isSuccess()) {
                    apiResponse.setResponseJson(NetGsonHelper.fromJson(apiResponse.result,
                            LightNoticeJson.class));
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask",  "doInBackground");
                return apiResponse;
            }

            protected void deliverResult(ApiResponse apiResponse) {
                // Runs on the main thread through onPostExecute; a response without a valid result
                // goes to ResultDispatcher instead of onLightNotice.
                if (apiResponse.hasValidResponse()) {
                    callback.onLightNotice((LightNoticeJson) apiResponse.responseJson);
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);

    }
}
