/*
 * Runs wallet server calls off the main thread and hands their outcome back through callbacks.
 * Every public method except checkPayPasswordSet starts an AsyncTask on the ThreadPool executor.
 * Its background step wraps one or two WalletApi calls between MobileDispatcher.IxnodorThreadStart
 * and IxnodorThreadEnd. Its onPostExecute then calls onSuccess on a valid response, or passes the
 * response and callback to ResultDispatcher.dispatchResult. checkPayPasswordSet reads the points
 * account cached by OrgManager first and goes to the server through queryWalletAccount only when
 * that cache is missing or has no phone; loadWalletAccount writes each successful fetch back to
 * the same cache.
 */
package com.selnotro.atwork.modules.wallet.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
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
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

/**
 * Holds no fields of its own; the only state these methods share is the OrgManager points-account
 * cache and AtworkApplication.appContext, which stands in for a Context since none is passed in.
 */
public class WalletTasks {

    /**
     * With a cached account that has a phone, onPaySettingResult(true) fires at once on the
     * caller's thread and onLoading is never called. Otherwise onLoading fires first, and the
     * answer arrives later from queryWalletAccount's onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void checkPayPasswordSet(WalletStateCallback walletStateCallback) {
        Context context = AtworkApplication.appContext;
        // The cache is read synchronously on the caller's thread, before any background task
        // exists.
        PointsAccount pointsAccount = OrgManager.getInstance().getPointsAccount(context);
        // A null cache, such as before any successful fetch, and a cached account whose hasPhone()
        // is false both take the server path, so an account without a phone is fetched again on
        // every call.
        if (pointsAccount == null || !pointsAccount.hasPhone()) {
            walletStateCallback.onLoading();
            // cached account missing or incomplete, ask the server
            queryWalletAccount(new ApiCallback<PointsAccount>() {
                @Override
                public void onSuccess(PointsAccount pointsAccount) {
                    handleAccount(pointsAccount);
                }

                public void handleAccount(PointsAccount pointsAccount) {
                    // The value reported is the fresh account's hasPhone(). loadWalletAccount has
                    // already saved this account, so once it has a phone, later calls take the
                    // synchronous branch.
                    walletStateCallback.onPaySettingResult(pointsAccount.hasPhone());
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Any failure is reported as false with the error code and message dropped, so
                    // the caller cannot tell a failed fetch from an account without a phone.
                    walletStateCallback.onPaySettingResult(false);
                }
            });
        } else {
            walletStateCallback.onPaySettingResult(true);
        }
    }

    /**
     * Sends request through WalletApi.submitWalletOperation and tells the callback only success or
     * failure; no response body is passed on. The StaticFieldLeak suppression here and on each
     * later method covers the anonymous AsyncTask, which in a static method captures only its
     * final arguments.
     */
    @SuppressLint("StaticFieldLeak")
    public static void requestWalletAction(final PasswordCaptchaRequest request, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Every return path of doInBackground must reach IxnodorThreadEnd after this
                // start, so keep the two paired when adding early returns.
                MobileDispatcher.IxnodorThreadStart();
                // Runs on a ThreadPool executor thread rather than AsyncTask's default executor,
                // so the blocking network call stays off the main thread.
                ApiResponse response = WalletApi.submitWalletOperation(AtworkApplication.appContext, request);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }


            @Override
            protected void onPostExecute(ApiResponse r) {
                // onPostExecute runs on the main thread, so callbacks may touch UI. Any response
                // without a valid body goes to ResultDispatcher.dispatchResult together with the
                // callback.
                if (r.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Fetches gain details for one red envelope and gives the callback only the result field of
     * the response JSON, not the wrapper around it.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryRedEnvelopeGainDetail(final EnvelopeIdRequest envelopeIdRequest, final ApiCallback<QueryRedEnvelopeGainDetailResponseJson.GainDetail> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = WalletApi.queryRedEnvelopeGainDetail(AtworkApplication.appContext, envelopeIdRequest);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    // The cast assumes a valid response carries this JSON type; any other type
                    // would throw ClassCastException on the main thread.
                    QueryRedEnvelopeGainDetailResponseJson responseJson = (QueryRedEnvelopeGainDetailResponseJson) r.responseJson;
                    callback.onSuccess(responseJson.result);
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Takes a bare envelope id string instead of a request object, and hands the caller the whole
     * GrabRedEnvelopeResponseJson.
     */
    @SuppressLint("StaticFieldLeak")
    public static void grabRedEnvelope(final String envelopeId, final ApiCallback<GrabRedEnvelopeResponseJson> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = WalletApi.grabRedEnvelope(AtworkApplication.appContext, envelopeId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    GrabRedEnvelopeResponseJson responseJson = (GrabRedEnvelopeResponseJson) r.responseJson;
                    callback.onSuccess(responseJson);
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());


    }

    /**
     * Posts the SendRedEnvelopeRequest through WalletApi.sendRedEnvelope; the callback learns only
     * success or failure.
     */
    @SuppressLint("StaticFieldLeak")
    public static void requestWalletBinding(SendRedEnvelopeRequest request, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = WalletApi.sendRedEnvelope(AtworkApplication.appContext, request);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }


            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Submits resetPasswordRequest via WalletApi.resetPassword in a single call; unlike
     * resetPayPassword, no secure-code verification runs first on the client.
     */
    @SuppressLint("StaticFieldLeak")
    public static void requestWalletOperation(ResetPasswordRequest resetPasswordRequest, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = WalletApi.resetPassword(AtworkApplication.appContext, resetPasswordRequest);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }


            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Sets the pay password using a captcha key the caller already holds, for example
     * result.captchaKey from verifyMobileSecureCode.
     */
    @SuppressLint("StaticFieldLeak")
    public static void setPayPassword(final CaptchaPasswordRequest captchaPasswordRequest, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = WalletApi.setPasswordByCaptcha(AtworkApplication.appContext, captchaPasswordRequest);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Chains two server calls in one background task: it verifies the phone code, then uses the
     * returned captcha key to set newPassword. The callback sees a single outcome, either the
     * verification error or the password call's result, and the captcha key is never exposed to
     * it.
     */
    @SuppressLint("StaticFieldLeak")
    public static void resetPayPassword(final String newPassword, final PhoneCodeRequest phoneCodeRequest, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = WalletApi.verifyMobileSecureCode(AtworkApplication.appContext, phoneCodeRequest);
                // On a failed verification setPasswordByCaptcha is never called, and the
                // verification response itself is returned below, so its error is what
                // ResultDispatcher receives.
                if (response.hasValidResponse()) {
                    // the verified code yields a captcha key used to set the new password
                    VerifyWalletMobileSecureCodeResponseJson responseJson = (VerifyWalletMobileSecureCodeResponseJson) response.responseJson;
                    CaptchaPasswordRequest request = CaptchaPasswordRequest.create()
                            .setCaptchaKey(responseJson.result.captchaKey)
                            .setNewPassword(newPassword);
                    // Runs synchronously on the same worker thread, so both calls finish before
                    // onPostExecute sees passwordResponse.
                    ApiResponse passwordResponse = WalletApi.setPasswordByCaptcha(AtworkApplication.appContext, request);
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return passwordResponse;
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }


            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Asks the server to send a secure code to phone; the PhoneRequest is built inside the
     * background step, and success carries no data back.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendSecureCode(final String phone, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                PhoneRequest request = PhoneRequest.create()
                        .setPhone(phone);
                ApiResponse response = WalletApi.sendMobileSecureCode(AtworkApplication.appContext, request);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Makes the same call as the first step of resetPayPassword, but returns the whole response
     * JSON so the caller can read result.captchaKey and pass it to setPayPassword later.
     */
    @SuppressLint("StaticFieldLeak")
    public static void verifyMobileSecureCode(final PhoneCodeRequest request, final ApiCallback<VerifyWalletMobileSecureCodeResponseJson> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = WalletApi.verifyMobileSecureCode(AtworkApplication.appContext, request);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    VerifyWalletMobileSecureCodeResponseJson responseJson = (VerifyWalletMobileSecureCodeResponseJson) r.responseJson;
                    callback.onSuccess(responseJson);
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Delivers the account field of the fetched response. Caching happens inside loadWalletAccount
     * on the worker thread, so the OrgManager copy is already updated when onSuccess runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryWalletAccount(final ApiCallback<PointsAccount> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = loadWalletAccount();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse r) {
                if (r.hasValidResponse()) {
                    QueryWalletAccountResponse response = (QueryWalletAccountResponse) r.responseJson;
                    callback.onSuccess(response.account);
                } else {
                    ResultDispatcher.dispatchResult(r, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    // fetches the account from the server and caches it on success
    @NonNull
    private static ApiResponse loadWalletAccount() {
        Context context = AtworkApplication.appContext;
        ApiResponse response = WalletApi.getWalletAccount(context);
        // Only a valid response is saved, so a failed fetch leaves any earlier cached account in
        // place instead of clearing it.
        if (response.hasValidResponse()) {
            QueryWalletAccountResponse accountResponse = (QueryWalletAccountResponse) response.responseJson;
            OrgManager.getInstance().savePointsAccount(context, accountResponse.account);
        }
        return response;
    }

    /**
     * Receives checkPayPasswordSet's outcome; onLoading comes before onPaySettingResult only when
     * a server fetch is needed.
     */
    public interface WalletStateCallback {
        /**
         * isPaySettingSet is the fetched account's hasPhone() after a fetch, true for a cached
         * account with a phone, and false on any fetch error.
         */
        void onPaySettingResult(boolean isPaySettingSet);

        void onLoading();
    }
}
