package com.selnotro.atwork.api.sdk;

/**
 * A BaseApiCallback for callers that do not act on the error: implementations override nothing.
 */
public interface ResultCallback extends BaseApiCallback {

    @Override
    default void onError(int errorCode, String errorMsg) {
    }
}
