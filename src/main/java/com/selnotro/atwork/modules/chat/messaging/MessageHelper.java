package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.MessageParser;

import java.util.List;

/**
 * Messages loaded from the server (history, roaming) get the local state received ones have.
 */
public class MessageHelper {

    public static void prepareMessages(List<? extends PostMessage> messages) {
        if (null == messages) {
            return;
        }
        for (PostMessage message : messages) {
            MessageParser.prepare(AtworkApplication.appContext, message);
        }
    }
}
