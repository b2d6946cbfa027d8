/*
 * Passes every integer from a connection-state callback, unchanged, to the target
 * BingDetailFragment's onKeyboardHeightChanged, with no monitoring report in between.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.listener.ConnectionStateListener;

final class IndexChangeListener implements ConnectionStateListener {
    private final BingDetailFragment target;

    private IndexChangeListener(final BingDetailFragment target) {
        this.target = target;
    }

    public static ConnectionStateListener create(final BingDetailFragment target) {
        return new IndexChangeListener(target);
    }

    @Override
    public void onStateChanged(final int value) {
        this.target.onKeyboardHeightChanged(value);
    }
}
