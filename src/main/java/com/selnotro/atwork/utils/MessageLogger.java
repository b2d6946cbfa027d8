package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

/**
 * Logs the messages that pass through the chat dispatch, under the IM socket's tag.
 */
public class MessageLogger {

    private static final String TAG = "IM_SOCKET:";

    public static void logMessage(ChatMessage2 message) {
        if (null == message) {
            return;
        }
        LogUtil.i(TAG, "dispatch " + message.getClass().getSimpleName() + " -> " + message);
    }
}
