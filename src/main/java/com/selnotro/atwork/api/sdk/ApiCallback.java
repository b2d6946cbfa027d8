package com.selnotro.atwork.api.sdk;

/**
 * Callback of a request that delivers one parsed result.
 */
public interface ApiCallback<T> extends BaseApiCallback {

    void onSuccess(T result);
}
