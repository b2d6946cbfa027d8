package com.selnotro.atwork.infrastructure.newmessage;

import java.util.HashMap;
import java.util.Map;

/**
 * A socket message whose body is plain JSON (chat packets of type 2, call packets of type 5); the
 * decoder fills the parsed body into payload.
 */
public abstract class BaseChatMessage extends AbstractMessage {

    public Map<String, Object> payload = new HashMap<>();
}
