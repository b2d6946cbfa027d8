/*
 * Holds one shared, stateless ResultCallback from the api.sdk package, so every caller of
 * getInstance receives the same object.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.api.sdk.ResultCallback;

final class NewBingApiCallback implements ResultCallback {

    private static final NewBingApiCallback instance = new NewBingApiCallback();

    private NewBingApiCallback() {
    }

    public static ResultCallback getInstance() {
        return instance;
    }
}
