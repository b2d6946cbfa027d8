/*
 * Root message type: subclasses return a type code, and messageTableName builds a quoted name,
 * e.g. suffix "a" gives 'message_a'.
 */
package com.selnotro.atwork.infrastructure.newmessage;

import java.io.Serializable;

public abstract class AbstractMessage implements Serializable {

    public static String messageTableName(String tableSuffix) {
        return "'message_" + tableSuffix + "'";
    }

    /**
     * 消息类型标识
     */
    public abstract int getMessageType();

}
