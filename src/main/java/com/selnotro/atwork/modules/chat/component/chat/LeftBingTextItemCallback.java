/*
 * Wraps a LeftBingTextChatItemView and a shareTo string as a ResultCallback, so that a later
 * result goes back to that item view together with the shareTo value fixed when create was called.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class LeftBingTextItemCallback implements ResultCallback {
    private final LeftBingTextChatItemView chatItemView;
    private final String shareTo;

    private LeftBingTextItemCallback(LeftBingTextChatItemView leftBingTextChatItemView, String shareTo) {
        this.chatItemView = leftBingTextChatItemView;
        this.shareTo = shareTo;
    }

    public static ResultCallback create(LeftBingTextChatItemView leftBingTextChatItemView, String shareTo) {
        return new LeftBingTextItemCallback(leftBingTextChatItemView, shareTo);
    }

    @Override
    public void onResult(Object result) {
        // The cast means any non-Boolean result throws ClassCastException here, while a null
        // result passes the cast as a null Boolean.
        this.chatItemView.handleResult(this.shareTo, (Boolean) result);
    }
}
