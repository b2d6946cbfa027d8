package com.selnotro.atwork.infrastructure.newmessage;

/**
 * A socket message without a body (system, ping and control packets): its packet type says it
 * all.
 */
public abstract class BaseSystemMessage extends AbstractMessage {

    @Override
    public String toString() {
        return "[message] type " + getMessageType();
    }
}
