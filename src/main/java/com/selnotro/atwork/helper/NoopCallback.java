/*
 * Hands out one shared ResultCallback instance through getInstance; the class adds no members of
 * its own.
 */
package com.selnotro.atwork.helper;

import com.selnotro.atwork.api.sdk.ResultCallback;

final class NoopCallback implements ResultCallback {
    private static final NoopCallback INSTANCE = new NoopCallback();

    private NoopCallback() {
    }

    public static ResultCallback getInstance() {
        return INSTANCE;
    }
}
