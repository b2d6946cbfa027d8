/*
 * Builds a placeholder post message of type HistoryDivider that carries empty content and title,
 * starts as read, and cannot be deleted, revoked or edited.
 */
package com.selnotro.atwork.modules.chat.builder;

import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;

import java.util.Map;
import java.util.UUID;

public class HistoryDividerMessage extends PostMessage {

    public HistoryDividerMessage() {
        // A random UUID gives each divider its own delivery id, and the delivery time is taken at
        // construction.
        deliveryId = UUID.randomUUID().toString();
        deliveryTime = DateUtils.getCurrentTimeWithOffset();
        read = ReadStatus.AbsolutelyRead;
    }

    @Override
    public Map<String, Object> getExtras() {
        // Callers must not ask a divider for extras: this always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getContent() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public MessageType getType() {
        return MessageType.HistoryDivider;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
