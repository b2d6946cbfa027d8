package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class IntegerCallback implements ResultCallback {
    private final ChatListFragment fragment;

    private IntegerCallback(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(ChatListFragment fragment) {
        return new IntegerCallback(fragment);
    }

    @Override
    public void onResult(Object result) {
        // result must be an Integer or null. Any other type throws ClassCastException before
        // onIntegerResult runs.
        this.fragment.onIntegerResult((Integer) result);
    }
}
