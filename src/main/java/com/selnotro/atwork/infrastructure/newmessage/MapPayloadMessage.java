package com.selnotro.atwork.infrastructure.newmessage;

import com.selnotro.atwork.infrastructure.support.AppConfig;

import java.util.Map;

public abstract class MapPayloadMessage extends  AbstractMessage{



    public abstract Map<String,Object> toPayloadMap();

    public boolean isPersistent() {
        return AppConfig.PERSIST_MESSAGE;
    }

    /**
     * Whether the encoder encrypts this message on the socket; the handshake never is.
     */
    public boolean needEncrypt() {
        return false;
    }
}
