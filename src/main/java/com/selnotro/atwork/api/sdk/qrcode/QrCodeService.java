/*
 * Runs the blocking calls of QrCodeNetService on background threads and reports results on the
 * main thread through callback interfaces. Each request method starts an AsyncTask whose
 * doInBackground wraps the network call in MobileDispatcher start and end markers and whose
 * onPostExecute checks hasValidResponse, casts responseJson to the model the matching fetch method
 * attached, and calls the success method. Otherwise ResultDispatcher.dispatchResult hands the
 * response to the same callback, which is why every callback type extends BaseApiCallback. The org
 * URL request is the exception: it always delivers a string, possibly null or empty, to
 * onUrlReceived.
 */
package com.selnotro.atwork.api.sdk.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.qrcode.request.QrCodeRequest;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.GetQrCodeJoinInfoResponse;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.PersonalQrcodeResponseJson;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.google.gson.Gson;

/**
 * 二维码相关的异步网络服务
 */
public class QrCodeService {
    private static QrCodeService sInstance = null;
    private static final Object sLock = new Object();

    public static QrCodeService getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new QrCodeService();
            }
            return sInstance;
        }
    }

    private QrCodeService() {

    }

    /**
     * 异步获取二维码加入群组或工作台等信息
     * @param domainId
     * @param pinCode
     * @param callback
     */
    public void requestJoinInfo(final Context context, final String domainId, final String pinCode, final JoinInfoCallback callback) {
        // Submitted to THREAD_POOL_EXECUTOR so this task runs in parallel rather than on
        // AsyncTask's default serial queue.
        new AsyncTask<Void, Void, ApiResponse>(){
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // IxnodorThreadStart and IxnodorThreadEnd are paired around the background
                // work and tagged with the AsyncTask class and method name.
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = QrCodeNetService.getInstance().fetchJoinInfo(context, domainId, pinCode);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                // onPostExecute runs on the main thread, so callbacks may touch UI; the cast holds
                // because fetchJoinInfo attaches a GetQrCodeJoinInfoResponse on success.
                if (apiResponse.hasValidResponse()) {
                    GetQrCodeJoinInfoResponse response = (GetQrCodeJoinInfoResponse) apiResponse.responseJson;
                    callback.onJoinInfo(response);
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 提交二维码操作行为
     * @param context
     * @param qrCodeId
     * @param action
     * @param callback
     */
    public void submitQrAction(final Context context, final String qrCodeId, final String action, final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>(){
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // Built inside doInBackground, so the current org code is read on the worker
                // thread when the task runs, not when submitQrAction is called.
                QrCodeRequest qrcodeRequest = new QrCodeRequest();
                qrcodeRequest.mAction = action;
                qrcodeRequest.qrCodeId = qrCodeId;
                qrcodeRequest.mOrgId = OrgManager.getInstance().getCurrentOrgCode(context);
                ApiResponse response =  QrCodeNetService.getInstance().submitQrAction(context, new Gson().toJson(qrcodeRequest));
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取个人二维码
     *
     * @param context
     * @param userId
     * @param callback
     */
    public void requestPersonalQrCode(final Context context, final String userId, final PersonalQrCodeCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = QrCodeNetService.getInstance().fetchPersonalQrcode(context, userId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.hasValidResponse()) {
                    PersonalQrcodeResponseJson responseJson = (PersonalQrcodeResponseJson) response.responseJson;
                    // A valid response alone is not enough: if decoding the content yields a null
                    // bitmap, control falls through to dispatchResult just as for a failed
                    // request.
                    Bitmap qrCodeBm = BitmapUtils.decodeBase64Bitmap(responseJson.result.mContent);
                    if (null != qrCodeBm) {
                        // survivalSeconds is an int in the model and widens to the long the
                        // callback takes.
                        callback.onQrCode(qrCodeBm, responseJson.result.survivalSeconds);
                        return;
                    }

                }
                ResultDispatcher.dispatchResult(response, callback);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());

    }

    /**
     * 异步获取组织二维码的链接
     * @param orgId
     * @param callback
     */
    public void requestOrgQrUrl(final Context context, final String orgId, final UrlCallback callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                String json =  QrCodeNetService.getInstance().fetchOrgQrUrl(context, orgId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return json;
            }

            @Override
            protected void onPostExecute(String url) {
                // The url handed over is null when the request failed and empty when the reply
                // held no content, so receivers must handle both.
                if (callback != null) {
                    callback.onUrlReceived(url);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    public interface PersonalQrCodeCallback extends BaseApiCallback {
        /**
         * seconds carries the survivalSeconds value from the personal QR reply.
         */
        void onQrCode(Bitmap qrCode, long seconds);
    }

    public interface SuccessCallback extends BaseApiCallback {
        void  success();
    }

    public interface JoinInfoCallback extends BaseApiCallback {
        void onJoinInfo(GetQrCodeJoinInfoResponse response);
    }

    public interface UrlCallback extends BaseApiCallback {
        void onUrlReceived(String url);
    }

}
