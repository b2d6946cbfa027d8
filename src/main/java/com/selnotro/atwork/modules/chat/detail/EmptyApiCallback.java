/*
 * Stateless ResultCallback that declares no methods of its own. getInstance always returns one
 * shared object.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.api.sdk.ResultCallback;

final class EmptyApiCallback implements ResultCallback {
    private static final EmptyApiCallback instance = new EmptyApiCallback();

    private EmptyApiCallback() {
    }

    public static ResultCallback getInstance() {
        return instance;
    }
}
