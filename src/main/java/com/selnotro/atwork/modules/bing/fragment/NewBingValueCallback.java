/*
 * Casts the ResultCallback payload to Integer and passes it to NewBingFragment.navigateToBingList.
 * A payload of any other type throws ClassCastException before navigation.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class NewBingValueCallback implements ResultCallback {

    private final NewBingFragment owner;

    private NewBingValueCallback(NewBingFragment owner) {
        this.owner = owner;
    }

    public static ResultCallback create(NewBingFragment owner) {
        return new NewBingValueCallback(owner);
    }

    @Override
    public void onResult(Object value) {
        this.owner.navigateToBingList((Integer) value);
    }
}
