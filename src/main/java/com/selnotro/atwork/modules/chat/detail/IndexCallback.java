package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class IndexCallback implements ResultCallback {
    private final ChatListFragment fragment;

    private IndexCallback(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(ChatListFragment fragment) {
        return new IndexCallback(fragment);
    }

    @Override
    public void onResult(Object result) {
        // result must be an Integer or null. Any other type throws ClassCastException before
        // onIndexResult runs.
        this.fragment.onIndexResult((Integer) result);
    }
}
