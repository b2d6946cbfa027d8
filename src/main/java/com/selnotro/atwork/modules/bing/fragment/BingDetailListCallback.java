/*
 * Forwards a ResultCallback payload to BingDetailFragment.appendReplies as a List.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.manager.callback.ResultCallback;

import java.util.List;

final class BingDetailListCallback implements ResultCallback {

    private final BingDetailFragment fragment;

    private BingDetailListCallback(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(BingDetailFragment fragment) {
        return new BingDetailListCallback(fragment);
    }

    @Override
    public void onResult(Object payload) {
        // The payload is cast to a raw List without a check, so a payload of another type throws
        // ClassCastException here.
        this.fragment.appendReplies((List) payload);
    }
}
