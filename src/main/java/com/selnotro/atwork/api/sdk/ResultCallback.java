package com.selnotro.atwork.api.sdk;

/**
 * An ApiCallback2 for callers that do not act on the error: implementations override nothing.
 */
public interface ResultCallback extends ApiCallback2 {

    @Override
    default void onError(int errorCode, String errorMsg) {
    }
}
