/*
 * Holds one shared, stateless ResultCallback from the api.sdk package, so every caller of
 * getInstance receives the same object.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.api.sdk.ResultCallback;

final class BingDetailApiCallback implements ResultCallback {

    private static final BingDetailApiCallback instance = new BingDetailApiCallback();

    private BingDetailApiCallback() {
    }

    public static ResultCallback getInstance() {
        return instance;
    }
}
