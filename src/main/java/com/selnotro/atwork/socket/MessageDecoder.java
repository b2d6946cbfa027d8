/*
 * Turns a message number and its raw body into a MapPayloadMessage.
 */
package com.selnotro.atwork.socket;

import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;

public interface MessageDecoder {
    public MapPayloadMessage decode(int msgNum, byte[] body);
}
