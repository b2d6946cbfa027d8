package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

/**
 * One place for the errors that API callbacks report. The codes are the ones ResultDispatcher
 * hands on: -1 for a request that failed with an exception (no connection, timeout), an HTTP
 * status for an HTTP failure, or the status of the server's JSON answer.
 * <p>
 * Common errors are acted on here whatever the request was: a refused or expired access token
 * (HTTP 401, which also sends {@link #ACTION_TOKEN_EXPIRE} so the app signs out), no permission
 * (HTTP 403) and server failures (HTTP 5xx). Any other code is the caller's, and so is no
 * connection (-1): callers fall back to their stored data or say so themselves.
 */
public class ErrorHandler {

    /**
     * Local broadcast sent when the server refuses the access token.
     */
    public static final String ACTION_TOKEN_EXPIRE = "TOKEN_EXPIRE";

    public static final int CODE_NETWORK_ERROR = -1;

    public static final int HTTP_UNAUTHORIZED = 401;

    public static final int HTTP_FORBIDDEN = 403;

    /**
     * What a request was for, choosing the message of errors that are not common.
     */
    public enum ErrorType {
        App(R.string.error_app),
        Group(R.string.error_group),
        ChangePwd(R.string.error_change_password),
        WalletSetInfo(R.string.error_wallet_set_info),
        WalletPay(R.string.error_wallet_pay),
        Qrcode(R.string.error_qrcode),
        Login(R.string.error_login),
        Dropbox(R.string.error_dropbox);

        final int messageRes;

        ErrorType(int messageRes) {
            this.messageRes = messageRes;
        }
    }

    /**
     * The message resource of a common error, or 0 when the code is not one.
     */
    static int commonMessageRes(int errorCode) {
        if (CODE_NETWORK_ERROR == errorCode) {
            return R.string.network_not_good;
        }
        if (HTTP_UNAUTHORIZED == errorCode) {
            return R.string.error_token_expired;
        }
        if (HTTP_FORBIDDEN == errorCode) {
            return R.string.error_no_permission;
        }
        if (500 <= errorCode && errorCode < 600) {
            return R.string.error_server;
        }
        return 0;
    }

    public static boolean handleError(int errorCode) {
        return handleError(errorCode, null);
    }

    /**
     * Acts on a common error (toast; a refused token also signs out) and returns true; returns
     * false, doing nothing, for any other code and for a network error.
     */
    public static boolean handleError(int errorCode, String errorMsg) {
        int messageRes = commonMessageRes(errorCode);
        if (0 == messageRes || CODE_NETWORK_ERROR == errorCode) {
            return false;
        }
        Context context = BaseApplication.appContext;
        if (HTTP_UNAUTHORIZED == errorCode) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_TOKEN_EXPIRE));
        }
        toast(context.getString(messageRes));
        return true;
    }

    /**
     * A common error as handleError(code, msg) does; a network error shows its common message; any
     * other error shows the server's message, or the type's message when there is none. Always
     * shows something, so it returns true.
     */
    public static boolean handleError(ErrorType type, int errorCode, String errorMsg) {
        if (handleError(errorCode, errorMsg)) {
            return true;
        }
        Context context = BaseApplication.appContext;
        toast(StringUtils.isEmpty(errorMsg) || CODE_NETWORK_ERROR == errorCode ? getErrorMsg(context, type, errorCode) : errorMsg);
        return true;
    }

    /**
     * The text for an error of a request of the given type.
     */
    public static String getErrorMsg(Context context, ErrorType type, int errorCode) {
        int messageRes = commonMessageRes(errorCode);
        return context.getString(0 == messageRes ? type.messageRes : messageRes);
    }

    private static void toast(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils.showToast(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(message);
                }
            });
        }
    }
}
