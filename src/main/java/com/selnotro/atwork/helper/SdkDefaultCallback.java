/*
 * Shared ResultCallback that adds no members of its own; its private constructor leaves the eager
 * instance as the only one.
 */
package com.selnotro.atwork.helper;

import com.selnotro.atwork.api.sdk.ResultCallback;

final class SdkDefaultCallback implements ResultCallback {

    private static final SdkDefaultCallback INSTANCE = new SdkDefaultCallback();

    private SdkDefaultCallback() {
    }

    public static ResultCallback getInstance() {
        return INSTANCE;
    }
}
