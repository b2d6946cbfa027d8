package com.selnotro.atwork.api.sdk;

/**
 * Callback of a request whose success carries no data.
 */
public interface RequestCallback extends BaseApiCallback {

    void onSuccess();
}
