/*
 * Turns the text of a scanned QR code into an app action, and fetches the image of a discussion's
 * join code. handleScanResult picks a branch by the first path marker found in the text and pulls
 * the id and from values out with extractId and extractParam. It then asks QrCodeService about the
 * code and opens a chat, a join screen, a profile or a login screen. Callers follow progress
 * through ActionCallback: onLoading before the request, then onComplete, onFailed or onInvalid.
 * The handler keeps no state besides its single shared instance.
 */
package com.selnotro.atwork.modules.qrcode.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeNetService;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeService;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.GetDiscussionJoinQrcodeResponseJson;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.GetQrCodeJoinInfoResponse;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.cache.DiscussionCache;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.activity.DiscussionScanAddActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.qrcode.activity.QrLoginActivity;
import com.selnotro.atwork.modules.qrcode.dialog.QrcodeDialogUtils;


public class QrCodeHandler {

    private static QrCodeHandler instance;
    private static final Object sLock = new Object();

    /**
     * Creates the one instance lazily; the lock keeps two threads from each building one on first
     * use.
     */
    public static QrCodeHandler getInstance() {
        synchronized (sLock) {
            if (null == instance) {
                instance = new QrCodeHandler();
            }
        }
        return instance;
    }

    private QrCodeHandler() {

    }

    /**
     * Progress events for handleScanResult. onDismiss is not called here; the callback is handed
     * to QrcodeDialogUtils with each error dialog.
     */
    public interface ActionCallback {
        void onLoading();

        void onComplete();

        void onInvalid();

        void onFailed();

        void onDismiss();
    }


    /**
     * Requests a discussion's join code on a pool thread and reports back on the main thread. A
     * decoded Bitmap and its expiry go to callback.onQrCode, and any other outcome goes through
     * ResultDispatcher. THREAD_POOL_EXECUTOR lets this run beside other tasks instead of queueing
     * behind them on the serial default executor.
     */
    public void fetchDiscussionQrcode(final Context context, final String discussionIdentifier, final String orgId, final QrCodeService.PersonalQrCodeCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = requestQrcode(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResponse(apiResponse);
            }

            protected ApiResponse requestQrcode(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // The code comes as an image (Base64) for the discussion's domain, which callers pass as orgId.
                ApiResponse apiResponse = QrCodeNetService.getInstance().fetchDiscussionJoinQrcode(context, orgId, "image", discussionIdentifier);

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void handleResponse(ApiResponse apiResponse) {
                // A valid response whose Base64 content does not decode into a Bitmap also falls
                // through to ResultDispatcher instead of reaching onQrCode.
                if (apiResponse.hasValidResponse()) {
                    GetDiscussionJoinQrcodeResponseJson resultJson = (GetDiscussionJoinQrcodeResponseJson) apiResponse.responseJson;
                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(resultJson.result.content);

                    if (null != bitmap) {
                        // expiry time: current time plus the returned lifetime in seconds
                        callback.onQrCode(bitmap, DateUtils.getCurrentTimeWithOffset() + resultJson.result.expireSeconds * 1000l);
                        return;
                    }

                }
                ResultDispatcher.dispatchResult(apiResponse, callback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Branches are tested in order and the first contained marker wins, so a text holding both
     * /#/DISCUSSION and /#/USER is treated as a discussion. Matching is case-sensitive, and a text
     * with none of the three markers only gets onInvalid.
     */
    public void handleScanResult(final Activity activity, final String contents, final ActionCallback callback) {



        if (contents.contains("/#/DISCUSSION")) {

            // For a discussion code the id value serves as a pin code; it is copied into the
            // returned info, and that info object is later passed to the join screen.
            final String key = extractId(contents);
            final String from = extractParam(contents, "from=");

            callback.onLoading();
            QrCodeService.getInstance().requestJoinInfo(activity, from, key, new QrCodeService.JoinInfoCallback() {
                @Override
                public void onJoinInfo(GetQrCodeJoinInfoResponse result) {

                    WorkplusQrCodeInfo qrCodeInfo = result.result.info;
                    qrCodeInfo.pinCode = key;
                    String discussionId = qrCodeInfo.discussionId;
                    // A null result from the local cache leads to the join screen with the
                    // pin-carrying info, while a loaded discussion opens its chat directly; either
                    // way onComplete follows.
                    DiscussionCache.getInstance().loadDiscussion(discussionId, discussion -> handleDiscussion(qrCodeInfo, activity, callback, discussion));
                }

                void handleDiscussion(WorkplusQrCodeInfo qrCodeInfo, Activity activity, ActionCallback callback, Discussion discussion) {
                    if (null == discussion) {
                        joinDiscussion(qrCodeInfo, activity);
                        callback.onComplete();

                    } else {
                        DiscussionManager.getInstance().openChat(activity, discussion);
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // onFailed ends the loading state before the error dialog is shown.
                    callback.onFailed();
                    QrcodeDialogUtils.showConfirmDialog(activity, errorCode, errorMsg, callback);
                }
            });
        } else if (contents.contains("/#/USER")) {

            final String id = extractId(contents);
            final String from = extractParam(contents, "from=");

            callback.onLoading();
            QrCodeService.getInstance().requestJoinInfo(activity, from, id, new QrCodeService.JoinInfoCallback() {
                @Override
                public void onJoinInfo(GetQrCodeJoinInfoResponse result) {
                    WorkplusQrCodeInfo qrCodeInfo = result.result.info;
                    // The locally stored user is preferred. If there is none, a minimal User is
                    // built from the id, avatar, name and domain in the code info, so the profile
                    // screen still has something to show.
                    User user = UserManager.getInstance().getUserByIdLocal(qrCodeInfo.userId);
                    if (user == null) {
                        user = new User();
                        user.mUserId = qrCodeInfo.userId;
                        user.mAvatar = qrCodeInfo.avatar;
                        user.mName = qrCodeInfo.name;
                        user.mDomainId = qrCodeInfo.domainId;
                    }
                    // Unlike the discussion branch, this one finishes the scanning activity after
                    // opening the profile, so the scanner is not left on the back stack.
                    activity.startActivity(PersonalInfoActivity.newIntent(activity, user));
                    callback.onComplete();
                    activity.finish();

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onFailed();
                    QrcodeDialogUtils.showConfirmDialog(activity, errorCode, errorMsg, callback);
                }
            });
        } else if (contents.contains("/#/qr-login")) {
            final String id = extractId(contents);
            final String from = extractParam(contents, "from=");

            callback.onLoading();
            // The login code's id is submitted before the confirmation screen opens. On success no
            // ActionCallback method is called; instead the activity is replaced by
            // QrLoginActivity, which receives the id and from values.
            QrCodeService.getInstance().submitQrAction(activity, id, "", new QrCodeService.SuccessCallback() {
                @Override
                public void success() {
                    Intent intent = QrLoginActivity.newIntent(activity, id, from);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    activity.finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onFailed();
                    QrcodeDialogUtils.showConfirmDialog(activity, errorCode, errorMsg, callback);
                }
            });
        } else {
            callback.onInvalid();
        }
    }

    /**
     * Opens the join screen with a slide-from-right transition and leaves the current activity
     * running.
     */
    private void joinDiscussion(WorkplusQrCodeInfo qrCodeInfo, Activity activity) {
        activity.startActivity(DiscussionScanAddActivity.newIntent(activity, qrCodeInfo));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    // value between "id=" and the next "&", or the end of the content
    @NonNull
    private String extractId(String contents) {
        // For .../#/USER?id=u42&from=org1, start points just past id= and end at the &, giving
        // u42.
        int start = contents.indexOf("id=") + 3;
        int end = contents.indexOf("&", start);
        return contents.substring(start, -1 == end ? contents.length() : end);
    }

    // value after the last occurrence of key, up to the next "&"; empty when key is absent
    private String extractParam(String contents, String key) {
        // The last occurrence is used, so ...?from=a&x=1&from=b gives b, and from=org1 at the end
        // of the text gives org1.
        int keyIndex = contents.lastIndexOf(key);
        if (-1 == keyIndex) {
            return "";
        }
        String tempStr = contents.substring(keyIndex + key.length());
        int nextDivider = tempStr.indexOf("&");
        if (-1 != nextDivider) {
            tempStr = tempStr.substring(0, nextDivider);
        }

        return tempStr;
    }


}
