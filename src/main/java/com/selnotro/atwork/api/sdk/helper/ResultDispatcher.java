/*
 * Reports a failed ApiResponse to the callback as one onError call, and does nothing if either
 * argument is null. Transport errors pass status and error, and HTTP errors pass the status code
 * with a null message. Otherwise the parsed body's status and message are passed, or -3 when no
 * body was parsed.
 */
package com.selnotro.atwork.api.sdk.helper;

import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.response.ApiResponse;

public class ResultDispatcher {

    public static void  dispatchResult(ApiResponse response, BaseApiCallback callback) {
        if(null == response || null == callback) {
            return;
        }

        if (response.isError()) {
            callback.onError(response.status, response.error);

        } else if (response.isHttpError()) {
            callback.onError(response.statusCode, null);

        } else {
            if (null != response.responseJson) {
                callback.onError(response.responseJson.status, response.responseJson.message);
            }else {
                callback.onError(-3, null);
            }
        }
    }
}
