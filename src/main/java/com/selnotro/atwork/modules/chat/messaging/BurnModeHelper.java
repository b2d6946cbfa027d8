package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Burn-after-reading mode of the open chat: while it is on, the messages sent burn after being
 * read, the input and rows take the dark skin and no link preview is made.
 */
public class BurnModeHelper {

    private static volatile boolean sBurnMode = false;

    public static boolean isBurnMode() {
        return sBurnMode;
    }

    public static void setBurnMode(boolean burnMode) {
        sBurnMode = burnMode;
    }

    public static void toggleBurnMode() {
        sBurnMode = !sBurnMode;
    }

    /**
     * A received burn-after-reading message that counts down once opened.
     */
    public static boolean isTimedBurn(PostMessage message) {
        return null != message && message.isBurnEnabled() && ChatSendType.RECEIVER.equals(message.chatSendType)
                && 0 < message.getBurnSeconds();
    }

    /**
     * The burn-after-reading messages whose deletion time passed are gone for good.
     */
    public static boolean isBurnExpired(PostMessage message) {
        return message.isBurnEnabled() && 0 < message.mDeletionOn && message.mDeletionOn <= DateUtils.getCurrentTimeWithOffset();
    }

    /**
     * The messages to show: with excludeBurn, burn-after-reading messages are left out; expired ones
     * never show.
     */
    public static List<PostMessage> filterMessages(List<PostMessage> messages, boolean excludeBurn) {
        List<PostMessage> result = new ArrayList<>();
        if (null == messages) {
            return result;
        }
        for (PostMessage message : messages) {
            if (isBurnExpired(message)) {
                continue;
            }
            if (excludeBurn && message.isBurnEnabled()) {
                continue;
            }
            result.add(message);
        }
        return result;
    }

    /**
     * Burn-after-reading messages loaded from the server that expired are hidden.
     */
    public static void handleBurnMessages(List<? extends PostMessage> messages) {
        if (null == messages) {
            return;
        }
        for (PostMessage message : messages) {
            if (isBurnExpired(message)) {
                message.chatStatus = MessageStatus.Hide;
            }
        }
    }
}
