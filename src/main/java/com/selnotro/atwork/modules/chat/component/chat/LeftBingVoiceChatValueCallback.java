/*
 * Wraps LeftBingVoiceChatItemView.onVoiceResult as a ResultCallback, keeping the tag given to
 * create so that every result is reported together with it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class LeftBingVoiceChatValueCallback implements ResultCallback {

    private final LeftBingVoiceChatItemView chatItemView;
    private final String tag;

    private LeftBingVoiceChatValueCallback(LeftBingVoiceChatItemView chatItemView, String tag) {
        this.chatItemView = chatItemView;
        this.tag = tag;
    }

    public static ResultCallback create(LeftBingVoiceChatItemView chatItemView, String tag) {
        return new LeftBingVoiceChatValueCallback(chatItemView, tag);
    }

    @Override
    public void onResult(Object o) {
        // The result object is cast to Boolean, so a result of any other type throws
        // ClassCastException here.
        chatItemView.onVoiceResult(this.tag, (Boolean) o);
    }
}
