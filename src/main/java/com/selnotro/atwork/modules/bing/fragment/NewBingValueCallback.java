package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class NewBingValueCallback implements ResultCallback {

    private final NewBingValueHandler owner;

    private NewBingValueCallback(NewBingValueHandler owner) {
        this.owner = owner;
    }

    public static ResultCallback create(NewBingValueHandler owner) {
        return new NewBingValueCallback(owner);
    }

    @Override
    public void onResult(Object value) {
        // The payload must be an Integer; any other type throws ClassCastException at this cast.
        this.owner.onCountLoaded((Integer) value);
    }
}
