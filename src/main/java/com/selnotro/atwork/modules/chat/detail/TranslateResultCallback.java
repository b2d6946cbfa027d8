/*
 * Binds a TextChatMessage at creation. When translation delivers a result string, the message and
 * that string go to showTranslateResult.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.translate.TranslateCallback;

final class TranslateResultCallback implements TranslateCallback {
    private final ChatDetailFragment controller;
    private final TextChatMessage message;

    private TranslateResultCallback(ChatDetailFragment controller, TextChatMessage textChatMessage) {
        this.controller = controller;
        this.message = textChatMessage;
    }

    public static TranslateCallback create(ChatDetailFragment controller, TextChatMessage textChatMessage) {
        return new TranslateResultCallback(controller, textChatMessage);
    }

    @Override
    public void onResult(String result) {
        // Every result from this callback is tied to the one message given to create, so a
        // separate instance is needed per message.
        this.controller.showTranslateResult(this.message, result);
    }
}
