package com.selnotro.atwork.api.sdk;

/**
 * Error side of every API callback. errorCode is the body's status, the HTTP status code, -1 for a
 * transport error or -3 for an unreadable body (see ResultDispatcher); errorMsg may be null.
 */
public interface BaseApiCallback {

    void onError(int errorCode, String errorMsg);
}
