package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class IndexCallback implements ResultCallback {
    private final ContentClickListener fragment;

    private IndexCallback(ContentClickListener fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(ContentClickListener fragment) {
        return new IndexCallback(fragment);
    }

    @Override
    public void onCallback(Object obj) {
        // obj must be an Integer or null. Any other type throws ClassCastException before
        // onIndexResult runs.
        this.fragment.onIndexResult((Integer) obj);
    }
}
