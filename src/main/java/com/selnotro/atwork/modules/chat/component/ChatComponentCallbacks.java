package com.selnotro.atwork.modules.chat.component;

/**
 * Callbacks the chat components hand their results through.
 */
public final class ChatComponentCallbacks {

    private ChatComponentCallbacks() {
    }

    /**
     * A text worked out in the background (such as the content of a QR code found in a picture).
     */
    public interface StringResultCallback {
        void onStringResult(String result);
    }
}
